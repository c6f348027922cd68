/*
 * Shows each relative image path as one image, prefixed with the file base URL and falling back to
 * the default placeholder while it loads.
 */
package com.zalnevex.app.adapter

import android.content.Context
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.network.fileBaseUrl

/**
 * @describe 图片列表
 */

class ImageUrlAdapter(context: Context, data: ArrayList<String>, layoutId: Int) : CommonAdapter<String>(context, data, layoutId) {

    override fun convert(viewHolder: ViewHolder, item: String, position: Int) {
        viewHolder.setImageUrl(R.id.iv_car_image, fileBaseUrl("http://www.server.example/") + item, R.drawable.default_image_place)
    }
}
