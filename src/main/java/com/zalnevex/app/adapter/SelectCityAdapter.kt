/*
 * Lists the chosen cities by writing each SelectCityEntity's cityName into one text view; no
 * clicks or other fields are bound.
 */
package com.zalnevex.app.adapter

import android.content.Context
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.model.SelectCityEntity

class SelectCityAdapter(context: Context, data: ArrayList<SelectCityEntity>, layoutId: Int) :
        CommonAdapter<SelectCityEntity>(context, data, layoutId) {

    override fun convert(viewHolder: ViewHolder, item: SelectCityEntity, position: Int) {
        viewHolder.setText(R.id.tv_city_name, item.cityName)
    }
}
