package com.zalnevex.app.model

/**
 * APP配置信息
 */
data class AppConfigEntity(
    /** 用于判断是否支付  */
    val ispay: Int,
    /** 用于判断是否认证车主  */
    val iscar: Int,
    /** 用于判断视频是否支持下载  */
    val isvideo: Int,
    val islixi: Int,
    /** 视频录制倒计时 单位秒  */
    val videotime: Int,
    /** 消极评价标题文案  */
    val feedbackTitle: String?,
    /** 消极评价内容文案  */
    val feedbackContent: String?,
    /** 车主认证文案  */
    val iscarContent: String?,
    /** 是否需要上传图片  */
    val isupImg: Int,
    val newurl: String?,
    /** 热词  */
    val hotkey: String?
)
