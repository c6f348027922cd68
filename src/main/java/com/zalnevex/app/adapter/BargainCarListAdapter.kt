/*
 * Binds a bargain car entry to a list row: image, title, a summary line of brand, model, engine
 * and stock count, update date, the original price struck through and the special price.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.graphics.Paint
import android.widget.TextView
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.ViewUtils
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.network.fileBaseUrl

/**
 * @describe 汽车列表
 */

class BargainCarListAdapter(context: Context, data: ArrayList<CarListEntity>, layoutId: Int) : CommonAdapter<CarListEntity>(context, data, layoutId) {

    override fun convert(viewHolder: ViewHolder, entity: CarListEntity, position: Int) {
        viewHolder.setImageUrl(R.id.iv_car_image, fileBaseUrl("http://www.server.example/") + entity.carImage, R.drawable.default_image_place)
        viewHolder.setText(R.id.tv_car_name, entity.catTitle)
        viewHolder.setText(R.id.tv_car_content, "" + entity.carBrand?.name + " " + entity.carModels?.name + " " + entity.carEngine + " " + entity.stockNub + "台")
        viewHolder.setText(R.id.tv_update_date, "更新时间: " + entity.updateDate)
        val tvOldPrice = viewHolder.getView<TextView>(R.id.tv_old_price)
        // Setting these flags draws the original price with a strike-through line.
        tvOldPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        // The original price goes through ViewUtils.formatPrice, while the special price below is
        // appended unformatted.
        tvOldPrice.text = String.format("原价%1s万", ViewUtils.formatPrice(entity.carPrice))
        viewHolder.setText(R.id.tv_bargain_price, "特价" + entity.carActualPrice + "万")
    }


}
