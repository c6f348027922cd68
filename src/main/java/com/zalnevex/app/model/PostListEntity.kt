/*
 * Immutable post record with nullable text fields and a required Int total of views, sharing the
 * MultiPageEntity supertype with the other list records.
 */
package com.zalnevex.app.model

/**
 * The effect fields keep date, name, phone, effeccolor and effeccx as separate nullable strings,
 * so any of them may be missing independently.
 */
data class PostListEntity(
    val id: String?,
    val createDate: String?,//发布时间
    val updateDate: String?,
    val postTitle: String?,//标题
    val postContent: String?,//内容
    val remarks: String?,//备注
    val postType: String?,
    val wantCattype: String?,
    val effectDate: String?,//生效时间
    val effectname: String?,//生效人员姓名
    val effecttel: String?,//生效人员电话
    val effeccolor: String?,
    val effeccx: String?,
    val browsingNub: Int//总浏览量
) : MultiPageEntity()
