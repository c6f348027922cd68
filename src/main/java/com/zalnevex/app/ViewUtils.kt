/*
 * Top-level helpers for view visibility, price and date text, and list appending. The formatters
 * are created on first use and kept in private file-level fields. The ViewUtils object forwards to
 * these helpers for callers that expect a holder object.
 */
package com.zalnevex.app

import android.view.View

import java.util.Date

/**
 * View相关工具方法集合
 *
 * 包含常用的工具扩展和辅助函数：
 * - 视图可见性设置
 * - 价格格式化（去除多余小数位）
 * - 日期格式化（yyyy-MM-dd）
 * - 集合安全添加
 * - DecimalFormat实例缓存
 */

/** 延迟初始化的日期格式化实例，避免重复创建 */
private var dateFormat: java.text.SimpleDateFormat? = null

/** 延迟初始化的数字格式化实例 */
private var decimalFormat: java.text.DecimalFormat? = null

/**
 * 扩展函数：设置View可见性
 * @param visible true显示，false隐藏
 */
fun View.setVisible(visible: Boolean) {
  // GONE rather than INVISIBLE, so a hidden view takes no layout space.
  visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * 格式化价格，仅保留最大11位小数
 * @param price 原始价格值
 * @return 格式化后的字符串，null时返回"0"
 */
fun formatPrice(price: Double?): String? {
  if (price == null) {
    return "0"
  }
  return getDecimalFormat().format(price)
}

/**
 * 扩展函数：将Date对象格式化为"yyyy-MM-dd"字符串
 */
fun Date.formatDate(): String? {
  return getDateFormat().format(this)
}

/** 获取SimpleDateFormat实例（懒加载单例模式），格式：yyyy-MM-dd */
private fun getDateFormat(): java.text.SimpleDateFormat {
  // The default locale is read once, on first use.
  return dateFormat ?: java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).also {
    dateFormat = it
  }
}

/**
 * 扩展函数：向ArrayList安全追加集合元素
 * 仅在待添加列表非空时执行addAll
 */
fun <E> ArrayList<E>.addAllIfNotEmpty(items: List<E>?) {
  if (items != null && items.isNotEmpty()) {
    addAll(items)
  }
}

/** 获取DecimalFormat实例（懒加载单例模式），格式支持最多11位小数 */
private fun getDecimalFormat(): java.text.DecimalFormat {
  // No grouping and up to 11 optional fraction digits, so trailing zeros are dropped: 12.50 prints
  // 12.5 and 3.0 prints 3.
  return decimalFormat ?: java.text.DecimalFormat("###################.###########").also {
    decimalFormat = it
  }
}

/** 供以ViewUtils.x()形式调用的代码使用 */
object ViewUtils {
  fun setVisible(view: View?, visible: Boolean) = view?.setVisible(visible)

  /**
   * Package-qualified so the call reaches the top-level function instead of recursing into this
   * member.
   */
  fun formatPrice(price: Double?) = com.zalnevex.app.formatPrice(price)

  fun formatDate(date: Date) = date.formatDate()

  fun <E> addAll(list: ArrayList<E>, items: List<E>?) = list.addAllIfNotEmpty(items)
}
