/*
 * Binds each favourites record to a swipe row showing its creation date and the nested car's
 * image, title and price. Taps on the row body and on the delete button go to the listener set by
 * setOnCollectActionListener.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.view.View
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.formatPrice
import com.zalnevex.app.model.CollectListEntity
import com.zalnevex.app.network.fileBaseUrl

/**
 * 收藏列表适配器
 *
 * 职责：将CollectListEntity（包含嵌套的CollectListEntity.Car实体）绑定到
 * 支持滑动删除的列表条目。
 */
class CollectListAdapter(
  context: Context, data: ArrayList<CollectListEntity>, layout: Int
) : CommonAdapter<CollectListEntity>(context, data, layout) {

  /** 收藏列表操作监听器 */
  interface OnCollectActionListener {
    /** 收藏条目点击回调 */
    fun onItemClick(entity: CollectListEntity)

    /** 收藏条目删除按钮点击回调 */
    fun onDeleteClick(entity: CollectListEntity)
  }

  /** 外部设置的监听器引用，处理收藏条目的点击和删除动作 */
  private var listener: OnCollectActionListener? = null

  /**
   * 绑定单行收藏条目数据
   * @param holder ViewHolder实例
   * @param entity 当前收藏记录实体，内含嵌套的Car车辆信息
   * @param position 列表位置索引
   */
  override fun convert(holder: ViewHolder, entity: CollectListEntity, position: Int) {
    holder.setText(R.id.tv_create_date, entity.createDate)
    // May be null; the bindings below then pass null pieces, and formatPrice turns a null price
    // into 0, showing 0万.
    val car = entity.carInformationRecord
    holder.setRoundImageUrl(R.id.iv_car_image, fileBaseUrl("http://www.truckshop.example/") + car?.carImage, R.drawable.default_image_place, 10)
    holder.setText(R.id.tv_car_name, car?.catTitle)
    holder.setText(R.id.tv_car_price, formatPrice(car?.carPrice) + "万")

    // Listeners are rebound on every bind, so a recycled row reports its current entity. The
    // listener field is read at click time, so clicks before setOnCollectActionListener do
    // nothing.
    holder.setOnClickListener(R.id.ll_swipe_main, View.OnClickListener {
      listener?.onItemClick(entity)
    })
    holder.setOnClickListener(R.id.tv_swipe_delete, View.OnClickListener {
      listener?.onDeleteClick(entity)
    })
  }

  /** 设置收藏条目的点击和删除监听器 */
  fun setOnCollectActionListener(listener: OnCollectActionListener) {
    this.listener = listener
  }
}
