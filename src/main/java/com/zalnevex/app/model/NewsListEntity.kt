/*
 * Immutable article record: text fields are all nullable, while the three Int counters postzanNub,
 * browsingNub and forwardNub must be present.
 */
package com.zalnevex.app.model

/**
 * The generated equals, hashCode and copy cover the fifteen constructor properties only, not state
 * held in MultiPageEntity; isHot, iszonghe and isThreefigures are strings, not booleans.
 */
data class NewsListEntity(
    val id: String?,//文章id
    val createDate: String?,//发布时间
    val updateDate: String?,
    val postTitle: String?,//文章标题
    val postContent: String?,//文章内容
    val postImg: String?,//文章插图
    val postType: String?,//文章类型
    val remarks: String?,
    val webViewUrl: String?,//跳转链接
    val isHot: String?,
    val postzanNub: Int,
    val browsingNub: Int,
    val forwardNub: Int,
    val iszonghe: String?,
    val isThreefigures: String?//缩略图状态
) : MultiPageEntity()
