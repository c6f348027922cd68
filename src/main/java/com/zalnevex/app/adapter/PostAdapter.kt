/*
 * Binds each post row's title, date, power, address and remarks. A tap on the call icon passes the
 * post's phone number to the registered listener, or does nothing if none is set.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.view.View
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.model.PostListEntity

class PostAdapter(context: Context, data: ArrayList<PostListEntity>, layoutId: Int) :
        CommonAdapter<PostListEntity>(context, data, layoutId) {

    interface OnPhoneClickListener {
        fun onPhoneClick(phoneNo: String?)
    }

    private var listener: OnPhoneClickListener? = null

    fun setListener(listener: OnPhoneClickListener) {
        this.listener = listener
    }

    override fun convert(viewHolder: ViewHolder, item: PostListEntity, position: Int) {
        viewHolder.setText(R.id.tv_car_name, item.postTitle)
        viewHolder.setText(R.id.tv_car_year, item.effectDate)

        val power = item.effeccx
        // A null or empty power shows an empty string rather than the suffix alone; for example,
        // "150" displays as 150 followed by the suffix.
        viewHolder.setText(R.id.tv_car_power, if (power != null && power.isNotEmpty()) "${item.effeccx}匹" else "")

        viewHolder.setText(R.id.tv_car_address, item.effectname)
        viewHolder.setText(R.id.tv_car_remark, item.remarks)
        viewHolder.setOnClickListener(R.id.iv_call_phone, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The number is passed as stored, so it may be null.
                listener?.onPhoneClick(item.effecttel)
            }
        })
    }
}
