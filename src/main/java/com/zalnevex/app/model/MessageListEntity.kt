/*
 * Message list row extending MultiPageEntity; every string may be null, while type is a non-null
 * Int.
 */
package com.zalnevex.app.model

data class MessageListEntity(
    val id: String?,
    val userid: String?,
    val createDate: String?,
    val phone: String?,
    val message: String?,
    val carInformationRecord: String?,
    val type: Int
) : MultiPageEntity()
