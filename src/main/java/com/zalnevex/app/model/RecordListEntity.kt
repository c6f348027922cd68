/*
 * Immutable record entry that holds nested car details and a required Int type.
 */
package com.zalnevex.app.model

/**
 * carInformationRecord may be null, so callers must check it before reading the nested car fields.
 */
data class RecordListEntity(
    val id: String?,
    val createDate: String?,
    val catTel: String?,
    val carInformationRecord: Car?,
    val type: Int
) : MultiPageEntity() {
    /**
     * Nested car summary; all three fields are nullable strings.
     */
    data class Car(
        val id: String?,
        val catTitle: String?,
        val carImage: String?
    )
}
