/*
 * Wraps a named preferences file through PrefsHelper, holding the user id, the login and first-run
 * flags, and a search history stored as a JSON string array. Each getInstance call builds a fresh
 * wrapper over the same file, using CarApplication.instance as its context.
 */
package com.zalnevex.app

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.renvafen.utils.GsonUtils
import com.renvafen.utils.PrefsHelper

/**
 * 用户会话偏好管理类
 *
 * 职责：
 * - 基于SharedPreferences持久化存储用户ID、登录状态等键值对
 * - 管理搜索历史记录的缓存与读取
 */
class UserSession private constructor(context: Context?, name: String) :
  PrefsHelper(context, name) {

  /** 用户ID，未设置时返回默认值"temp" */
  fun getUserId(): String? {
    return getString("user_id", "temp")
  }

  fun setUserId(userId: String?) {
    put("user_id", userId)
  }

  /** 清除用户ID缓存 */
  fun clearUserId() {
    remove("user_id")
  }

  /**
   * 新增搜索历史记录
   *
   * 逻辑：
   * 1. 若该关键词已存在则先移除，再添加到队首
   * 2. 已满8条时先移除最后一条
   * 3. 使用Gson序列化为JSON字符串持久化
   */
  fun addSearchHistory(keyword: String?) {
    if (keyword.isNullOrEmpty()) {
      return
    }

    // Reads the stored list so the new keyword can be moved to the front; a parse failure yields
    // null and falls into the branch that starts a new list.
    val history = getSearchHistory()
    if (history == null || history.size == 0) {
      val newHistory = ArrayList<String>()
      newHistory.add(keyword ?: "")
      put("search_history", GsonUtils.getGson().toJson(newHistory))
    } else {
      if (history.contains(keyword)) {
        history.remove(keyword)
      }
      // Caps the list at 8 entries. With a to h stored, adding z drops h and then inserts z first.
      // Re-adding c only moves it to the front, because removing c already left 7 entries.
      if (history.size == 8) {
        history.removeAt(history.size - 1)
      }
      history.add(0, keyword ?: "")
      put("search_history", GsonUtils.getGson().toJson(history))
    }
  }

  /**
   * 获取搜索历史记录列表
   *
   * 使用Gson.fromJson + TypeToken反序列化，恢复ArrayList<String>，解析失败时返回null
   */
  fun getSearchHistory(): ArrayList<String>? {
    // A missing key reads as "[]", which parses to an empty list rather than null.
    val jsonString = getString("search_history", "[]")
    return try {
      GsonUtils.getGson().fromJson<ArrayList<String>>(jsonString, SearchHistoryType().type)
    } catch (e: Exception) {
      e.printStackTrace()
      null
    }
  }

  /** 清除搜索历史记录缓存 */
  fun clearSearchHistory() {
    remove("search_history")
  }

  /** 判断是否为首次运行应用 */
  fun isFirstRun(): Boolean {
    return getBoolean("app_first_run", true)
  }

  fun setFirstRun(isFirst: Boolean) {
    put("app_first_run", isFirst)
  }

  /** 判断用户是否已登录 */
  fun isLogin(): Boolean {
    return getBoolean("user_is_login")
  }

  fun setLogin(isLogin: Boolean) {
    put("user_is_login", isLogin)
  }

  /** 内部类型令牌类，用于Gson反序列化泛型ArrayList<String> */
  private class SearchHistoryType : TypeToken<ArrayList<String>>()

  companion object {
    /** 创建一个新的UserSession实例 */
    fun getInstance(): UserSession? {
      return  UserSession(CarApplication.instance, "car_user_prefs")
    }
  }
}
