package com.zalnevex.app.adapter

import android.content.Context
import android.view.View
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.UserManager
import com.zalnevex.app.UserSession
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.network.fileBaseUrl

open class UsedCarListAdapter(context: Context, data: ArrayList<CarListEntity>, layoutId: Int) :
		CommonAdapter<CarListEntity>(context, data, layoutId) {
	// Read when a row is bound, so a later login or logout shows on the next bind. The
	// consult-price button shows only when there is no session or it is not logged in.
	private val hideConsultPrice: Boolean
		get() = UserSession.getInstance()?.isLogin() ?: false

	override fun convert(viewHolder: ViewHolder, item: CarListEntity, position: Int) {
		viewHolder.setRoundImageUrl(R.id.iv_car_image, "${fileBaseUrl("http://www.carsite.example/")}${item.carImage}", R.drawable.default_image_place, 10)
		viewHolder.setText(R.id.tv_car_name, item.catTitle)
		viewHolder.setText(R.id.tv_card_date, "${item.cardTime}上牌/")
		viewHolder.setText(R.id.tv_car_emission, "${item.carDischarge}/")
		viewHolder.setText(R.id.tv_car_power, "${item.carHorsepower}马力")
		viewHolder.setText(R.id.tv_update_date, "更新时间: ${item.updateDate}")
		viewHolder.setText(R.id.tv_car_price, "${item.carPrice}万")
		viewHolder.setVisible(R.id.tv_consult_price, !hideConsultPrice)
		// Both tags appear only when the flag is exactly the string "0"; any other value,
		// including null, hides them.
		viewHolder.setVisible(R.id.tv_person_tag, item.personalCar == "0")
		viewHolder.setVisible(R.id.tv_bargain_tag, item.bargaining== "0")
		viewHolder.setOnClickListener(R.id.tv_consult_price, object: View.OnClickListener{
			override fun onClick(v: View?) {
				UserManager.navigateToLogin(mContext)
			}
		})
	}
}
