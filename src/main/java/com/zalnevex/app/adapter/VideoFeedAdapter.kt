/*
 * Binds video feed entries: thumbnail, title, uploader avatar and name, plus a call button. The
 * class is open so other adapters can extend it. A tap on the call button passes the entry's phone
 * number to the OnPhoneCallListener, if one is set at that moment.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.view.View
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.model.VideoListEntity
import com.zalnevex.app.network.fileBaseUrl

/**
 * @describe 视频列表
 */

open class VideoFeedAdapter(context: Context, data: ArrayList<VideoListEntity>, layoutId: Int) : CommonAdapter<VideoListEntity>(context, data, layoutId) {

    interface OnPhoneCallListener {
        fun callPhone(tel: String?)
    }

    private var listener: OnPhoneCallListener? = null

    fun setOnPhoneCallListener(listener: OnPhoneCallListener) {
        this.listener = listener
    }

    override fun convert(viewHolder: ViewHolder, item: VideoListEntity, position: Int) {
        // The thumbnail URL is used exactly as given, while the avatar below is built from the
        // file base URL plus a fixed userLogo path.
        viewHolder.setRoundImageUrl(R.id.iv_video_thumb, item.imageurl, R.drawable.default_image_place, 10, true, true, false, false)
        viewHolder.setText(R.id.tv_video_title, item.remarks)
        viewHolder.setCircleImageUrl(R.id.iv_user_avatar, "${fileBaseUrl("http://www.server.example/")}uploadFile/image/userLogo/" + item.userlogo, R.drawable.default_image_place)
        viewHolder.setText(R.id.tv_user_name, item.username)
        viewHolder.setOnClickListener(R.id.iv_call_phone, View.OnClickListener {
            if (null != listener) {
                listener!!.callPhone(item.userTel)
            }
        })
    }

}
