/*
 * Describes the per-user LiteDao database: version 2, a single table for UserInfoEntity, and a
 * file name built from the id in UserSession; for example, id 1024 gives 1024_user.db, and with no
 * stored id the name is temp_user.db.
 */
package com.zalnevex.app

import com.renvafen.litedao.parser.LiteDaoModule
import com.zalnevex.app.model.UserInfoEntity

/**
 * LiteDao数据库配置模块
 *
 * 职责：
 * - 声明数据库文件名：按userId区分（{userId}_user.db）
 * - 声明数据库版本号
 * - 注册需要管理的Entity：目前仅管理UserInfoEntity（用户信息）
 */
class LiteDaoConfig : LiteDaoModule {

  /** 当前数据库版本号 */
  override fun getVersion(): Int {
    return 2
  }

  /** 注册该数据库需要管理的Entity类列表 */
  override fun getClassList(): List<Class<*>>? {
    val classList = ArrayList<Class<*>>()
    classList.add(UserInfoEntity::class.java)
    return classList
  }

  /**
   * 数据库文件名，包含当前用户ID
   * @return 格式为 {userId}_user.db
   */
  override fun getDbName(): String {
    return UserSession.getInstance()?.getUserId() + "_user.db"
  }
}
