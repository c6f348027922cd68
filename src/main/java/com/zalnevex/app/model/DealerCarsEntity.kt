/*
 * Flat dealer car record in which every field, id and phone included, is a nullable String.
 */
package com.zalnevex.app.model

data class DealerCarsEntity(
    val id: String?               ,
    val carImage: String?          ,
    val carTitle: String?           ,
    val carPhone: String?        ,
    val setCarPricefw: String? ,
    val webDealerulr: String?
)
