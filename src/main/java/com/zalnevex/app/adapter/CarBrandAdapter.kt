/*
 * Binds each car brand row: the logo loads from the fileBaseUrl prefix joined directly to the
 * item's carImage path, and the brand name fills the text view.
 */
package com.zalnevex.app.adapter

import android.content.Context
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.model.CarTypeEntity
import com.zalnevex.app.network.fileBaseUrl

class CarBrandAdapter(context: Context, data: ArrayList<CarTypeEntity.CarBrand>, layoutId: Int) :
        CommonAdapter<CarTypeEntity.CarBrand>(context, data, layoutId) {

    override fun convert(viewHolder: ViewHolder, item: CarTypeEntity.CarBrand, position: Int) {
        // The path is appended with no separator, so carImage must fit onto the prefix as it
        // stands.
        viewHolder.setImageUrl(R.id.iv_brand_logo, "${fileBaseUrl("http://www.app-host.example/")}${item.carImage}", -1)
        viewHolder.setText(R.id.tv_brand_name, item.name)
    }
}
