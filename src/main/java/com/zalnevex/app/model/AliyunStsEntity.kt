package com.zalnevex.app.model

/**
 * 阿里云sts数据
 */
data class AliyunStsEntity(
        val AccessKeyId: String?,
        val AccessKeySecret: String?,
        val SecurityToken: String?
)
