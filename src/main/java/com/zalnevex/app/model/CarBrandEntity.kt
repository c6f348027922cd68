/*
 * Describes car brands two ways: a flat Brand list in v1, and CodeBrand groups in v2 that each
 * pair a code with their own Brand list.
 */
package com.zalnevex.app.model

import java.util.ArrayList

/**
 * 车品牌
 */
data class CarBrandEntity(
        val v1: ArrayList<Brand>?,
        /** 分组品牌  */
        val v2: ArrayList<CarBrandEntity.CodeBrand>?
) {
    /**
     * Brand is used by both lists, and code is its only var, so code alone can be changed after
     * construction.
     */
    data class Brand(
            var code: String?,
            val name: String?,
            val carImage: String?,
            val namevalue: String?
    )

    /**
     * 分组品牌
     */
    data class CodeBrand(
        val code:String?,
        val codeVlaue:ArrayList<Brand>?
    )
}
