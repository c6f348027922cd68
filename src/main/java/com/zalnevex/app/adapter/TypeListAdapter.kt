/*
 * Renders each category as a label whose selected state and underline both follow the entry's
 * isSelected flag.
 */
package com.zalnevex.app.adapter

import android.content.Context
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.model.TypeListEntity

/**
 * 分类列表适配器
 *
 */
class TypeListAdapter(context: Context, data: ArrayList<TypeListEntity>, layoutId: Int) : CommonAdapter<TypeListEntity>(context, data, layoutId) {

    override fun convert(viewHolder: ViewHolder, item: TypeListEntity, position: Int) {
        // Toggling isSelected and rebinding switches both the label highlight and the underline
        // below.
        viewHolder.setSelected(R.id.tv_type_name, item.isSelected)
        viewHolder.setText(R.id.tv_type_name, item.type)
        viewHolder.setVisible(R.id.dl_line, item.isSelected)
    }
}
