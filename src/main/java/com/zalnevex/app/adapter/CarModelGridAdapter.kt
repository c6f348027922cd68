/*
 * Binds car models for a grid. Each cell shows an image loaded from the fileBaseUrl result
 * followed by the relative carImage path, with a default drawable as placeholder, and the model
 * name below it.
 */
package com.zalnevex.app.adapter

import android.content.Context
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.model.CarTypeEntity
import com.zalnevex.app.network.fileBaseUrl

class CarModelGridAdapter (context: Context, data: ArrayList<CarTypeEntity.CarModel>, layoutId: Int):
		CommonAdapter<CarTypeEntity.CarModel>(context, data, layoutId) {


	override fun convert(viewHolder: ViewHolder, item: CarTypeEntity.CarModel, position: Int) {
		viewHolder.setImageUrl(R.id.iv_model_image, "${fileBaseUrl("http://www.carsite.example/")}${item.carImage}", R.drawable.default_image_place)
		viewHolder.setText(R.id.tv_model_name, item.name)
	}

}
