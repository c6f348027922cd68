/*
 * Carries province and city lists, each as a name list beside a separate value list, all nullable.
 */
package com.zalnevex.app.model

data class CityListEntity(
    val hotPush: ArrayList<String>?       ,
    val hotpushValue: ArrayList<String>?     ,
    val province: ArrayList<Province>?
) {
    data class Province(
        val province: String?,
        val provinceValue: String?,
        val citys: ArrayList<String>?,
        val citysValue: ArrayList<String>?
    )
}
