/*
 * Binds each browsing-history record to a swipe row showing its creation date and the nested car's
 * image and title. Taps on the row body and its delete button go to the listener from
 * setOnRecordActionListener.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.view.View
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.model.RecordListEntity
import com.zalnevex.app.network.fileBaseUrl

/**
 * 浏览记录列表适配器
 *
 * 职责：将RecordListEntity（包含嵌套的RecordListEntity.Car实体）绑定到
 * 支持滑动删除的列表条目。
 *
 * 设计要点：
 * - 条目点击回调通过OnRecordActionListener接口暴露给外部
 */
class RecordListAdapter(
  context: Context, data: ArrayList<RecordListEntity>, layout: Int
) : CommonAdapter<RecordListEntity>(context, data, layout) {

  /** 浏览记录列表操作监听器 */
  interface OnRecordActionListener {
    /** 浏览记录条目点击回调 */
    fun onItemClick(entity: RecordListEntity)

    /** 浏览记录删除按钮点击回调 */
    fun onDeleteClick(entity: RecordListEntity)
  }

  /** 外部设置的监听器引用，处理条目的点击和删除动作 */
  private var listener: OnRecordActionListener? = null

  /**
   * 绑定单行浏览记录数据
   * @param holder ViewHolder实例
   * @param entity 当前浏览记录实体，内含嵌套的Car车辆信息
   * @param position 列表位置索引
   */
  override fun convert(holder: ViewHolder, entity: RecordListEntity, position: Int) {
    holder.setText(R.id.tv_create_date, entity.createDate)
    // May be null, in which case the title and image path are bound from null values.
    val car = entity.carInformationRecord
    holder.setRoundImageUrl(R.id.iv_car_image, fileBaseUrl("http://www.truckshop.example/") + car?.carImage, R.drawable.default_image_place, 10)
    holder.setText(R.id.tv_car_name, car?.catTitle)

    // Rebound on every bind so a recycled row reports the entity it now shows; with no listener
    // set, taps are ignored.
    holder.setOnClickListener(R.id.ll_swipe_main, View.OnClickListener {
      listener?.onItemClick(entity)
    })
    holder.setOnClickListener(R.id.tv_swipe_delete, View.OnClickListener {
      listener?.onDeleteClick(entity)
    })
  }

  /** 设置浏览记录条目的点击和删除监听器 */
  fun setOnRecordActionListener(listener: OnRecordActionListener) {
    // Only one listener is kept; a later call replaces the earlier one.
    this.listener = listener
  }
}
