/*
 * Boots the app. On process start it publishes itself through a static field and sets up logging,
 * the LiteDao database with LiteDaoConfig, CacheManager and Bugly crash reporting. It then keeps
 * track of the most recently resumed activity. Other classes read the static instance (UserSession
 * builds its preferences from it) and call getCurrentActivity to get a foreground activity.
 */
package com.zalnevex.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.support.multidex.MultiDexApplication

import com.renvafen.litedao.LiteDao
import com.renvafen.utils.LogUtils
import com.zalnevex.app.cache.CacheManager
import com.zalnevex.app.model.AppConfigEntity
import com.tencent.bugly.Bugly

import java.lang.ref.WeakReference

/**
 * 应用全局Application类
 *
 * 职责：
 * - 保存全局实例引用，供其他模块通过companion object访问
 * - 持有在线配置信息和当前Activity弱引用，供全局使用
 * - 在生命周期早期初始化日志工具、数据库DAO和崩溃上报SDK
 * - 注册Activity生命周期回调以追踪当前前台Activity
 */
class CarApplication : MultiDexApplication() {

  /** 全局静态实例引用，应用其他类可通过 CarApplication.instance 直接引用 */
  companion object {
    var instance: CarApplication? = null
  }

  /** 应用在线配置信息实体 */
  var appConfig: AppConfigEntity? = null

  var city: String? = null

  var sessionToken: String? = null

  /** 当前前台Activity弱引用 */
  private var currentActivity: WeakReference<Activity>? = null

  override fun onCreate() {
    super.onCreate()
    // Set before the modules below, so anything they reach through CarApplication.instance (such
    // as UserSession, and through it LiteDaoConfig's database name) sees a non-null context.
    instance = this
    // 初始化日志工具：日志级别设为0
    LogUtils.logLevel = 0
    // 初始化LiteDao数据库模块，绑定自定义配置
    LiteDao.initialize(this, LiteDaoConfig())
    CacheManager.init(this)
    // 初始化Bugly崩溃上报，false表示非调试模式
    Bugly.init(this, "YOUR_BUGLY_APP_ID", false)
    // 注册Activity生命周期回调：仅监听onResumed，捕获当前前台Activity
    registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
      override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {}
      override fun onActivityStarted(activity: Activity?) {}
      override fun onActivityResumed(activity: Activity?) {
        if (activity != null) {
          // Replaced on every resume and never cleared on pause or destroy, so it holds the last
          // resumed activity. The weak reference still lets that activity be collected, after
          // which getCurrentActivity returns null.
          currentActivity = WeakReference(activity)
        }
      }

      override fun onActivityPaused(activity: Activity?) {}
      override fun onActivityStopped(activity: Activity?) {}
      override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}
      override fun onActivityDestroyed(activity: Activity?) {}
    })
  }

  /** 获取当前前台Activity，可能为空 */
  fun getCurrentActivity(): Activity? = currentActivity?.get()
}
