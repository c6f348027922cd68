/*
 * Binds a car summary row: a rounded image from the file base URL plus the car's image path, then
 * its title, brand name and price.
 */
package com.zalnevex.app.adapter

import android.content.Context
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.ViewUtils
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.network.fileBaseUrl

/**
 * 汽车摘要列表
 *
 */

class CarSummaryAdapter(context: Context, data: ArrayList<CarListEntity>, layoutId: Int) : CommonAdapter<CarListEntity>(context, data, layoutId) {

    override fun convert(viewHolder: ViewHolder, item: CarListEntity, position: Int) {
        // Radius 4 and the four corner flags go straight to the holder's setRoundImageUrl.
        viewHolder.setRoundImageUrl(R.id.iv_car_image, fileBaseUrl("http://www.server.example/") + item.carImage, R.drawable.default_image_place, 4, true, true, false, false)
        viewHolder.setText(R.id.tv_car_name, item.catTitle)
        viewHolder.setText(R.id.tv_car_brand, item.carBrand?.name)
        // The price is formatted by ViewUtils.formatPrice and then suffixed with 万.
        viewHolder.setText(R.id.tv_car_price, ViewUtils.formatPrice(item.carPrice) + "万")
    }

}
