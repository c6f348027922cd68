/*
 * Binds menu entries to rows with an icon and a title, choosing per entry between a bundled
 * drawable and a remotely loaded image.
 */
package com.zalnevex.app.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.model.MenuListEntity

class MenuListAdapter(context: Context,
                      data: ArrayList<MenuListEntity>, layoutResId: Int) : CommonAdapter<MenuListEntity>(context, data, layoutResId) {


    override fun convert(viewHolder: ViewHolder, item: MenuListEntity, position: Int) {
        // Only a null imgurl selects the resource id in image; any non-null url, even an empty
        // one, goes to the remote loader with the placeholder.
        if (item.imgurl == null) {
            viewHolder.setImageResource(R.id.iv_menu_image, item.image)
        } else {
            viewHolder.setImageUrl(R.id.iv_menu_image, item.imgurl, R.drawable.default_image_place)
        }
        viewHolder.setText(R.id.tv_menu_title, item.name)
    }
}
