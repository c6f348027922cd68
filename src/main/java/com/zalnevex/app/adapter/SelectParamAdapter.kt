/*
 * Lists the selected parameters by name, each with a delete icon whose tap passes the bound item
 * to the registered OnDeleteListener.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.view.View
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.model.SelectParamEntity

class SelectParamAdapter(context: Context, data: ArrayList<SelectParamEntity>, layoutId: Int) :
        CommonAdapter<SelectParamEntity>(context, data, layoutId) {

    interface OnDeleteListener {
        fun onDelete(item: SelectParamEntity)
    }

    private var listener: OnDeleteListener? = null

    fun setListener(listener: OnDeleteListener) {
        this.listener = listener
    }

    override fun convert(viewHolder: ViewHolder, item: SelectParamEntity, position: Int) {
        viewHolder.setText(R.id.tv_parameter_name, item.name)
        viewHolder.setOnClickListener(R.id.iv_delete_item, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Nothing is removed here; the list changes only if the listener edits the data
                // and refreshes the adapter.
                listener?.onDelete(item)
            }
        })
    }
}
