/*
 * Shows uploaded photos and sends taps to a PhotoActionListener for adding, choosing and deleting
 * photos. An entry whose source_type is -1 is drawn with the add-button layout. Every other entry
 * shows an image built from the fileBaseUrl prefix plus its source_url, a main-photo marker when
 * isSelected is true, and select and delete handlers.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.view.View
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewDelegate
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.model.SourceUpEntity
import com.zalnevex.app.network.fileBaseUrl

class SourceUpAdapter(context: Context, data: ArrayList<SourceUpEntity>, layoutId: Int) :
        CommonAdapter<SourceUpEntity>(context, data, layoutId) {

    interface PhotoActionListener {

        fun onAddPhoto()

        fun onSelectPhoto(item: SourceUpEntity)

        fun onDeletePhoto(item: SourceUpEntity)
    }

    private var listener: PhotoActionListener? = null

    fun setListener(listener: PhotoActionListener) {
        this.listener = listener
    }

    init {
        addItemType(object : ItemViewDelegate<SourceUpEntity> {
            override fun getItemViewLayoutId(): Int = R.layout.recycler_item_upload_photo_footer

            override fun convert(holder: ViewHolder, item: SourceUpEntity, position: Int) {
                bindAddButton(holder)
            }

            // Item is declared nullable here, so the null check comes before reading source_type.
            override fun isForViewType(item: SourceUpEntity?, position: Int): Boolean {
                return item != null && item.source_type == -1
            }
        })
    }

    private fun bindAddButton(holder: ViewHolder) {
        holder.setOnClickListener(R.id.iv_add_photo, object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onAddPhoto()
            }
        })
    }

    override fun convert(viewHolder: ViewHolder, item: SourceUpEntity, position: Int) {
        viewHolder.setImageUrl(R.id.iv_upload_photo, "${fileBaseUrl("http://www.app-host.example/")}${item.source_url}", R.drawable.default_image_place)
        // The marker is set on every bind, so a recycled row never keeps the marker of a photo it
        // showed earlier.
        viewHolder.setVisible(R.id.tv_main_photo, item.isSelected)
        viewHolder.setOnClickListener(R.id.iv_upload_photo, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each handler captures the item bound at this moment, so a tap reports that row's
                // entity rather than a position.
                listener?.onSelectPhoto(item)
            }
        })
        viewHolder.setOnClickListener(R.id.iv_delete_photo, object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onDeletePhoto(item)
            }
        })
    }
}
