/*
 * Fills each row with the parameter's name, written into the view with id tv_car_price; no other
 * field or click handler is bound.
 */
package com.zalnevex.app.adapter

import android.content.Context
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.model.CarTypeEntity

class CarParamAdapter(context: Context, data: ArrayList<CarTypeEntity.CarParams>, layoutId: Int) :
        CommonAdapter<CarTypeEntity.CarParams>(context, data, layoutId) {

    override fun convert(viewHolder: ViewHolder, item: CarTypeEntity.CarParams, position: Int) {
        viewHolder.setText(R.id.tv_car_price, item.name)
    }
}
