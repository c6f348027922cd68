/*
 * Binds each car entry in a recycler list to a row with its rounded image, title, formatted price
 * and update date, and routes the row's delete, edit and refresh buttons to one CarActionListener.
 * The listener is supplied from outside through setListener; until then those button taps do
 * nothing, because each handler calls it through a null-safe reference.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.view.View

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.ViewUtils
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.network.fileBaseUrl

class CarManageAdapter(context: Context, data: ArrayList<CarListEntity>,
                       layoutResId: Int) : CommonAdapter<CarListEntity>(context, data, layoutResId) {

    /**
     * Nullable so rows can be bound before a listener exists; it is read when a button is tapped,
     * so setting it later also affects rows already on screen.
     */
    private var listener: CarActionListener? = null

    /**
     * Runs for each bound row; the click handlers capture this row's item, so a recycled row gets
     * fresh handlers pointing at its new item.
     */
    override fun convert(viewHolder: ViewHolder, item: CarListEntity, position: Int) {
        viewHolder.setRoundImageUrl(R.id.iv_car_image,
                fileBaseUrl("http://www.image-host.example/") + item.carImage,
                R.drawable.default_image_place, 10)
        viewHolder.setText(R.id.tv_car_name, item.catTitle)
        viewHolder.setText(R.id.tv_car_price, ViewUtils.formatPrice(item.carPrice) + "万")
        viewHolder.setText(R.id.tv_update_date, "更新时间: " + item.updateDate)

        viewHolder.setOnClickListener(R.id.tv_menu_delete, View.OnClickListener {
            listener?.onDelete(item)
        })
        viewHolder.setOnClickListener(R.id.tv_menu_edit, View.OnClickListener {
            listener?.onEdit(item)
        })
        viewHolder.setOnClickListener(R.id.tv_menu_refresh, View.OnClickListener {
            listener?.onRefresh(item)
        })
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    fun setListener(listener : CarActionListener){
        this.listener = listener
    }


    interface CarActionListener {
        fun onDelete(entity: CarListEntity)
        fun onEdit(entity: CarListEntity)
        fun onRefresh(entity: CarListEntity)
    }
}
