/*
 * Binds each brand to a logo and a name, with the logo URL built from the file base URL plus the
 * brand's image path and a default placeholder while it loads.
 */
package com.zalnevex.app.adapter

import android.content.Context
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.model.CarBrandEntity
import com.zalnevex.app.network.fileBaseUrl

/**
 * @describe 品牌列表适配器
 */

class BrandAdapter(context: Context, data: ArrayList<CarBrandEntity.Brand>, layoutId: Int) : CommonAdapter<CarBrandEntity.Brand>(context, data, layoutId) {

    override fun convert(viewHolder: ViewHolder, item: CarBrandEntity.Brand, position: Int) {
        viewHolder.setImageUrl(R.id.iv_brand_logo, fileBaseUrl("http://www.server.example/") + item.carImage, R.drawable.default_image_place)
        viewHolder.setText(R.id.tv_brand_name, item.name)
    }
}
