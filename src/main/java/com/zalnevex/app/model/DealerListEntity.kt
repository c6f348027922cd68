/*
 * One dealer list row that extends MultiPageEntity, so it inherits autoId, which defaults to 0.
 */
package com.zalnevex.app.model

data class DealerListEntity(
    val id: String?,
    val userLogo: String?,
    val companyName: String?,
    val carNumber: Int
) : MultiPageEntity()
