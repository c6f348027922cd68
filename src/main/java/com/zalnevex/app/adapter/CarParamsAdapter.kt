/*
 * Binds each car parameter entry to one row whose text is the entry's name, with no image or click
 * handling.
 */
package com.zalnevex.app.adapter

import android.content.Context
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.model.CarTypeEntity

/**
 * @describe 汽车参数列表
 */

class CarParamsAdapter(context: Context, data: ArrayList<CarTypeEntity.CarParams>, layoutId: Int) : CommonAdapter<CarTypeEntity.CarParams>(context, data, layoutId) {

    override fun convert(viewHolder: ViewHolder, item: CarTypeEntity.CarParams, position: Int) {
        viewHolder.setText(R.id.tv_car_year, item.name)
    }
}
