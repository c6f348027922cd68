/*
 * Binds a plain list of city-name strings to recycler rows, writing each one into the row's
 * tv_city_name text view through the CommonAdapter base.
 */
package com.zalnevex.app.adapter

import android.content.Context

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R

class HotCityAdapter(context: Context, data: ArrayList<String>,
                       layoutResId: Int) : CommonAdapter<String>(context, data, layoutResId) {

    /**
     * Each item is the city name itself, shown unchanged.
     */
    override fun convert(viewHolder: ViewHolder, item: String, position: Int) {
        viewHolder.setText(R.id.tv_city_name, item)
    }


}
