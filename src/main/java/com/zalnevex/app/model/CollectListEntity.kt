/*
 * Pairs a creation date with a nested car summary and extends MultiPageEntity; carPrice is the
 * only non-nullable field.
 */
package com.zalnevex.app.model

data class CollectListEntity(
    val createDate: String?               ,
    val carInformationRecord: Car?
): MultiPageEntity() {
    data class Car(
        val id: String?                   ,
        val catTitle: String?             ,
        val carImage: String?             ,
        val carPrice: Double
    )
}
