/*
 * Fills each row of a car model list with the model's name only; no image, click handler or other
 * field is bound here.
 */
package com.zalnevex.app.adapter

import android.content.Context
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.model.CarTypeEntity

class CarModelAdapter(context: Context, data: ArrayList<CarTypeEntity.CarModel>, layoutId: Int) :
        CommonAdapter<CarTypeEntity.CarModel>(context, data, layoutId) {

    override fun convert(viewHolder: ViewHolder, item: CarTypeEntity.CarModel, position: Int) {
        viewHolder.setText(R.id.tv_model_name, item.name)
    }
}
