/*
 * Keeps the logged-in user's record in memory in front of LiteDao, loading the last stored
 * UserInfoEntity on first access and writing changes back through saveUser. The login check does
 * not use this cache but UserSession's login flag, which LoginGuardListener reads once
 * hookClickListener has wrapped a view's click handler. clearUser and isEmpty act on the memory
 * cache only.
 */
package com.zalnevex.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager

import com.renvafen.litedao.crud.DataSupport
import com.renvafen.utils.LogUtils
import com.zalnevex.app.model.UserInfoEntity
import com.zalnevex.app.ui.LoginActivity

/**
 * 用户信息管理单例
 *
 * 职责：
 * - 缓存当前登录用户信息，避免重复查询数据库
 * - 通过LiteDao从数据库中查询/持久化用户信息
 * - 提供登录跳转、登录状态检查、View点击拦截等全局便捷功能
 *
 * 设计要点：
 * - 使用object关键字实现单例，通过缓存变量cachedUser避免重复DB查询
 * - hookClickListener通过反射修改View的OnClickListener，
 *   在用户执行受保护操作前拦截未登录状态并跳转登录页
 */
object UserManager {

  /** 当前登录用户信息缓存，为null时表示尚未加载或未登录 */
  private var cachedUser: UserInfoEntity? = null

  /**
   * 获取当前登录用户信息
   *
   * 优先返回内存缓存，缓存为空时通过LiteDao查询最近一条用户数据
   * 若数据库也无数据，返回一个空的UserInfoEntity实例
   */
  fun getUser(): UserInfoEntity {
    if (cachedUser == null) {
      try {
        // Only reached while the cache is empty; a failed query leaves it null, so the next call
        // queries again.
        cachedUser = DataSupport.findLast(UserInfoEntity::class.java)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
    // The empty fallback is not cached, so each call returns a new instance and isEmpty stays
    // true.
    return cachedUser ?: UserInfoEntity()
  }

  /**
   * 跳转至登录页面
   *
   * 启动LoginActivity并执行自定义转场动画
   */
  fun navigateToLogin(context: Context) {
    context.startActivity(Intent(context, LoginActivity::class.java))
    (context as Activity).overridePendingTransition(R.anim.activity_open_pop_enter, R.anim.activity_open_pop_exit)
  }

  /**
   * 拦截View的OnClickListener，添加登录状态检查
   *
   * 背后原理：
   * - 通过反射获取View内部持有的ListenerInfo对象中的mOnClickListener字段
   * - 将原有的点击监听器替换为LoginGuardListener包装层
   * - 当用户未登录时，点击该View将跳转至登录页而非执行原逻辑
   */
  fun hookClickListener(context: Context, target: View) {
    try {
      // 反射获取ListenerInfo对象
      val listenerInfoMethod = View::class.java.getDeclaredMethod("getListenerInfo")
      listenerInfoMethod.isAccessible = true
      val listenerInfo = listenerInfoMethod.invoke(target)
      // 反射获取内部的mOnClickListener字段
      val clickListenerField =
              Class.forName("android.view.View\$ListenerInfo").getDeclaredField("mOnClickListener")
      clickListenerField.isAccessible = true
      // The view must already have a click listener: with none the cast throws, the catch only
      // logs, and the view stays unguarded, so call this after setOnClickListener.
      val originalListener = clickListenerField.get(listenerInfo) as View.OnClickListener
      // 将劫持后的新监听器写入
      clickListenerField.set(listenerInfo, LoginGuardListener(context, originalListener))
    } catch (e: Exception) {
      LogUtils.logError("hook OnClickListener failed>>>" + e.message)
    }
  }

  /** 保存或更新用户信息到缓存和数据库 */
  fun saveUser(user: UserInfoEntity) {
    // Cached before the write, so the in-memory user changes even when saveOrUpdate throws.
    cachedUser = user
    try {
      // 根据userid保存或更新
      user.saveOrUpdate("userid = ?", user.userId)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /** 获取当前登录用户的ID */
  fun getUserId(): String? {
    return getUser().userId
  }

  /** 清除WebView中所有Cookie */
  fun clearCookies(context: Context) {
    try {
      // createInstance has to run first, since CookieSyncManager.getInstance throws if no instance
      // has been created.
      CookieSyncManager.createInstance(context)
      CookieManager.getInstance().removeAllCookie()
      CookieSyncManager.getInstance().sync()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /** 获取当前登录用户的Token */
  fun getUserToken(): String? {
    return getUser().userToken
  }

  /**
   * 清除缓存的用户信息
   *
   * 仅清除内存缓存，不删除数据库记录
   */
  fun clearUser() {
    // The database row remains, so the next getUser call reloads the last stored user.
    cachedUser = null
  }

  /** 判断当前是否无缓存用户信息 */
  fun isEmpty(): Boolean {
    return cachedUser == null
  }

  /**
   * 登录守卫点击监听器
   *
   * 包装原始的OnClickListener，在转发点击事件前检查登录状态：
   * - 已登录：直接调用原始监听器
   * - 未登录：跳转至登录页，不执行原始逻辑
   */
  private class LoginGuardListener(
    private val context: Context,
    private val delegate: View.OnClickListener?
  ) : View.OnClickListener {
    override fun onClick(v: View) {
      if (UserSession.getInstance()?.isLogin() != true) {
        navigateToLogin(context)
      } else {
        delegate?.onClick(v)
      }
    }
  }
}
