/*
 * Describes one video entry, with image and video URLs, uploader name and avatar, and view count,
 * all as nullable strings.
 */
package com.zalnevex.app.model

data class VideoListEntity(
        val id: String?,
        val createDate: String?,
        val updateDate: String?,
        val imageurl: String?,
        val videourl: String?,
        val remarks: String?,
        val userlogo: String?,      //用户头像
        val username: String?,      //用户名
        val userTel: String?,
        val videoshow: String?,
        val videoHits: String?      //浏览量
) : MultiPageEntity()
