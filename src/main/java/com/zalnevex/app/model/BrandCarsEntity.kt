package com.zalnevex.app.model

import java.util.ArrayList

/**
 * 品牌车型数据
 */
data class BrandCarsEntity (
    val v1: ArrayList<CarListEntity>?,
    val v2: ArrayList<CarListEntity>?,
    val v3: ArrayList<CarListEntity>?,
    val v4: ArrayList<CarListEntity>?
)
