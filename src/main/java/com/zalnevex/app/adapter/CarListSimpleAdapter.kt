package com.zalnevex.app.adapter

import android.content.Context
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.network.fileBaseUrl

/**
 * 车辆列表适配器
 */
class CarListSimpleAdapter(context: Context, data: ArrayList<CarListEntity>, layoutId: Int) :
		CommonAdapter<CarListEntity>(context, data, layoutId){

	/**
	 * Same row binding as UsedCarListAdapter but without the consult button and tags. The trailing
	 * slashes separate date, emission and horsepower on one line.
	 */
	override fun convert(viewHolder: ViewHolder, item: CarListEntity, position: Int) {
		viewHolder.setRoundImageUrl(R.id.iv_car_image, "${fileBaseUrl("http://www.carsite.example/")}${item.carImage}", R.drawable.default_image_place, 10)
		viewHolder.setText(R.id.tv_car_name, item.catTitle)
		viewHolder.setText(R.id.tv_card_date, "${item.cardTime}上牌/")
		viewHolder.setText(R.id.tv_car_emission, "${item.carDischarge}/")
		viewHolder.setText(R.id.tv_car_power, "${item.carHorsepower}马力")
		viewHolder.setText(R.id.tv_update_date, "更新时间: ${item.updateDate}")
		viewHolder.setText(R.id.tv_car_price, "${item.carPrice}万")
	}
}
