/*
 * Binds each dealer as a row with a circular logo, the company name and a count of the models it
 * has on sale.
 */
package com.zalnevex.app.adapter

import android.content.Context
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.model.DealerListEntity

/**
 * 经销商数据列表适配器
 */
class DealerListAdapter (context: Context, data: ArrayList<DealerListEntity>, layoutId: Int):
		CommonAdapter<DealerListEntity>(context, data, layoutId){
	override fun convert(viewHolder: ViewHolder, item: DealerListEntity, position: Int) {
		viewHolder.setCircleImageUrl(R.id.iv_dealer_avatar, item.userLogo, R.drawable.default_image_place)
		viewHolder.setText(R.id.tv_dealer_name, item.companyName)
		// For example, carNumber 5 gives "当前有5款车型正在出售", meaning that 5 models are currently for
		// sale.
		viewHolder.setText(R.id.tv_model_amount, "当前有${item.carNumber}款车型正在出售")
	}
}
