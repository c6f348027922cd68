/*
 * Binds each CarListEntity to a row showing a rounded car image, the car title, and the carPricefw
 * value followed by 万.
 */
package com.zalnevex.app.adapter

import android.content.Context
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.network.fileBaseUrl

/**
 * 车辆列表适配器
 *
 * 职责：将CarListEntity数据模型绑定到包含车辆图片、车名和价格的列表条目
 */
class CarListAdapter(context: Context, data: ArrayList<CarListEntity>, layout: Int)
  : CommonAdapter<CarListEntity>(context, data, layout) {
  /**
   * 绑定单行车辆列表数据
   * @param holder ViewHolder实例
   * @param car 当前车辆数据实体
   * @param position 列表位置索引
   */
  override fun convert(holder: ViewHolder, car: CarListEntity, position: Int) {
    // The image path in carImage is appended to the string returned by fileBaseUrl.
    holder.setRoundImageUrl(R.id.iv_car_image, fileBaseUrl("http://www.truckshop.example/") + car.carImage, R.drawable.default_image_place, 4)
    holder.setText(R.id.tv_car_name, car.catTitle)
    // The price is shown as stored, without formatPrice; for example, 12.5 gives 12.5万.
    holder.setText(R.id.tv_car_price, "${car.carPricefw}万")
  }
}
