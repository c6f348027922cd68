/*
 * Binds dealer car rows. The image URL is used as given, without a fileBaseUrl prefix.
 */
package com.zalnevex.app.adapter

import android.content.Context
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.model.DealerCarsEntity

class DealerCarsAdapter (context: Context, data: ArrayList<DealerCarsEntity>, layoutId: Int) :
		CommonAdapter<DealerCarsEntity>(context, data, layoutId) {

	override fun convert(viewHolder: ViewHolder, item: DealerCarsEntity, position: Int) {
		viewHolder.setRoundImageUrl(R.id.iv_car_image, item.carImage, R.drawable.default_image_place, 10)
		viewHolder.setText(R.id.tv_car_name, item.carTitle)
		// A null price becomes empty text. The 万 unit is added only to ranges, so "10-15" shows as
		// "10-15万" and other values appear unchanged.
		var price: String = item.setCarPricefw ?: ""
		if (price.contains("-")) {
			price = price + "万"
		}
		viewHolder.setText(R.id.tv_car_price, price)
	}

}
