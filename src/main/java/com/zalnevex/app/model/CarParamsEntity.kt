package com.zalnevex.app.model

/**
 * 车辆参数数据
 */
data class CarParamsEntity(
        val name: String?,
        val value: String?
)
