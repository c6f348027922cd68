/*
 * Supplies city names to ArrayAdapterBase. The item itself is the display text, and each getView
 * call inflates a new row without a parent and fills tv_city_name.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.zalnevex.app.R
import com.zalnevex.app.widget.ArrayAdapterBase

class CityNameAdapter (context: Context, data: ArrayList<String>, layoutId: Int) : ArrayAdapterBase<String>(context, data, layoutId){

	override fun getItemText(position: Int): String {
		return getItem(position)
	}

	override fun getView(position: Int): View {
		// No recycled view is passed in, so every call inflates a fresh row.
		val convertView = inflater.inflate(layoutId, null)
		val tvCityName = convertView.findViewById<TextView>(R.id.tv_city_name)
		tvCityName.text = getItem(position)
		return convertView
	}

}
