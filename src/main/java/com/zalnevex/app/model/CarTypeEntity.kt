/*
 * Holds car lookup lists, all nullable: models, brands, and two separate lists that share one
 * parameter shape.
 */
package com.zalnevex.app.model

data class CarTypeEntity(
    val v1: ArrayList<CarModel>?,
    val v2: ArrayList<CarBrand>?,
    val v3: ArrayList<CarParams>?,
    val v4: ArrayList<CarParams>?
) {
    data class CarModel(
        val id: String?                   ,
        val name: String?                 ,
        val carImage: String?
    )

    data class CarBrand(
        val id: String?,
        val name: String?,
        val carImage: String?
    )

    /**
     * Pairs a name with its value; both v3 and v4 reuse this shape.
     */
    data class CarParams(
        val name: String?,
        val namevalue: String?
    )
}
