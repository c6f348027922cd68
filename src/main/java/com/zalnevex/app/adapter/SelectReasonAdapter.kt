/*
 * Lists reason strings through ArrayAdapterBase, showing each one in a single text view and
 * returning the same string as the item's text.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.zalnevex.app.R
import com.zalnevex.app.widget.ArrayAdapterBase

/**
 * 选择原因适配器
 *
 */
class SelectReasonAdapter(context: Context, data: ArrayList<String>, layoutId: Int) : ArrayAdapterBase<String>(context, data, layoutId) {
    /**
     * Inflates a fresh view with no parent on every call, so no view is reused between positions.
     */
    override fun getView(position: Int): View {
        val view = inflater.inflate(layoutId, null)
        val tvSelectReason = view.findViewById<TextView>(R.id.tv_select_reason)
        tvSelectReason.text = getItem(position)
        return view
    }

    override fun getItemText(position: Int): String {
        return getItem(position)
    }
}
