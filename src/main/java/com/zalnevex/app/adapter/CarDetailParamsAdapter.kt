/*
 * Binds each CarParamsEntity as one row, writing its name and value into two text views with no
 * formatting and no state of its own.
 */
package com.zalnevex.app.adapter

import android.content.Context
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.model.CarParamsEntity

class CarDetailParamsAdapter(context: Context, data: ArrayList<CarParamsEntity>, layoutId: Int) :
		CommonAdapter<CarParamsEntity>(context, data, layoutId) {


	override fun convert(viewHolder: ViewHolder, item: CarParamsEntity, position: Int) {
		viewHolder.setText(R.id.tv_parameter_name, item.name)
		viewHolder.setText(R.id.tv_parameter_value, item.value)
	}


}
