/*
 * Binds each VideoListEntity to a row showing its cover image, its remarks as the title, and the
 * update time. The refresh and delete buttons are forwarded to the listener set by
 * setVideoItemListener.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.view.View
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.model.VideoListEntity

/**
 * 视频列表适配器
 *
 * 职责：将VideoListEntity数据模型绑定到视频条目布局，
 * 展示视频封面图、标题、更新时间和操作按钮。
 *
 * 支持的操作：
 * - 刷新视频
 * - 删除视频
 */
class VideoListAdapter(
    context: Context, data: ArrayList<VideoListEntity>, layout: Int
) : CommonAdapter<VideoListEntity>(context, data, layout) {

    /** 视频列表操作监听器 */
    interface VideoItemListener {
        /** 刷新视频操作回调 */
        fun onRefreshClick(entity: VideoListEntity)

        /** 删除视频操作回调 */
        fun onDeleteClick(entity: VideoListEntity)
    }

    /** 外部设置的监听器引用 */
    private var listener: VideoItemListener? = null

    /**
     * 绑定单行视频条目数据
     * @param holder ViewHolder实例
     * @param video 当前视频数据实体
     * @param position 列表位置索引
     */
    override fun convert(holder: ViewHolder, video: VideoListEntity, position: Int) {
        // Unlike the car adapters, imageurl is used as is, with no base prefix.
        holder.setRoundImageUrl(R.id.iv_video_thumb, video.imageurl, R.drawable.default_image_place, 10)
        holder.setText(R.id.tv_video_title, video.remarks)
        // Prefixes the raw updateDate with the 更新时间 label; the date itself is not reformatted.
        holder.setText(R.id.tv_update_date, "更新时间: " + video.updateDate)
        // Both handlers are rebound on each bind to capture the current video and read the
        // listener at click time, so with no listener set, taps do nothing.
        holder.setOnClickListener(R.id.tv_menu_delete, View.OnClickListener {
            listener?.onDeleteClick(video)
        })
        holder.setOnClickListener(R.id.tv_menu_refresh, View.OnClickListener {
            listener?.onRefreshClick(video)
        })
    }

    /** 设置视频条目的刷新和删除监听器 */
    fun setVideoItemListener(listener: VideoItemListener) {
        this.listener = listener
    }
}
