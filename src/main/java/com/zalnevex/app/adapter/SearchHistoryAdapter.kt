/*
 * Supplies search history strings to ArrayAdapterBase. getView inflates a fresh row for every
 * position without reusing old views, and getItemText returns the same string that the row shows.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.zalnevex.app.R
import com.zalnevex.app.widget.ArrayAdapterBase

class SearchHistoryAdapter(context: Context, data: ArrayList<String>, layoutId: Int) :
        ArrayAdapterBase<String>(context, data, layoutId) {

    override fun getView(position: Int): View {
        val view = inflater.inflate(layoutId, null)
        val tvSearchTitle = view.findViewById<TextView>(R.id.tv_search_title)
        tvSearchTitle.text = getItem(position)
        return view
    }

    override fun getItemText(position: Int): String {
        return getItem(position)
    }
}
