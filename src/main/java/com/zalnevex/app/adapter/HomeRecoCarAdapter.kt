/*
 * Binds each recommended car to a row showing its image with rounded corners, its title, and its
 * price followed by a fixed unit suffix.
 */
package com.zalnevex.app.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.network.fileBaseUrl

class HomeRecoCarAdapter(context: Context, data: ArrayList<CarListEntity>,
                      layoutResId: Int) : CommonAdapter<CarListEntity>(context, data, layoutResId) {

    override fun convert(viewHolder: ViewHolder, item: CarListEntity, position: Int) {
        // The image url is the file host followed by carImage.
        viewHolder.setRoundImageUrl(R.id.iv_car_image, fileBaseUrl("http://www.image-host.example/") + item.carImage,
                R.drawable.default_image_place, 10, true, true, false, false)
        viewHolder.setText(R.id.tv_car_name, item.catTitle)
        // The price is printed as stored, unlike CarManageAdapter, which passes it through
        // ViewUtils.formatPrice first.
        viewHolder.setText(R.id.tv_car_price, "${item.carPrice}万元")
    }

}
