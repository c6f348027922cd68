/*
 * Binds each publish parameter as a single row and writes only its name, into the view with the id
 * tv_parameter_value.
 */
package com.zalnevex.app.adapter

import android.content.Context
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.model.PubParamEntity

/**
 * 发布参数适配器
 */
class PubParamAdapter (context: Context, data: ArrayList<PubParamEntity>, layoutId: Int) :
		CommonAdapter<PubParamEntity>(context, data, layoutId) {
	override fun convert(viewHolder: ViewHolder, item: PubParamEntity, position: Int) {
		viewHolder.setText(R.id.tv_parameter_value, item.name)
	}
}
