package com.zalnevex.app.model

import java.util.ArrayList

/**
 * 车辆发布数据
 */
data class CarPublishEntity(
        val v1: ArrayList<String>?,
        val v2: ArrayList<String>?,
        val v3: ArrayList<String>?
)
