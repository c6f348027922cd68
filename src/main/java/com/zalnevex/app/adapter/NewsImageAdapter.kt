package com.zalnevex.app.adapter

import android.content.Context
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R

/**
 * 图片列表适配器
 *
 * 职责：将String类型的图片URL绑定到图片条目布局。
 *
 * 设计要点：
 * - 数据单元为String（图片URL），无需自定义Entity类
 * - 使用占位图
 */
class NewsImageAdapter(context: Context, data: ArrayList<String>, layout: Int)
  : CommonAdapter<String>(context, data, layout) {

  /**
   * 绑定单张图片数据
   * @param holder ViewHolder实例
   * @param item 图片URL地址
   * @param position 列表位置索引
   */
  override fun convert(holder: ViewHolder, item: String, position: Int) {
    // The string is used as-is as the image URL. Unlike the car rows it is not rounded, and the
    // placeholder shows while loading.
    holder.setImageUrl(R.id.iv_news_image, item, R.drawable.default_image_place)
  }
}
