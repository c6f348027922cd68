/*
 * Holds dealer profile data as nullable text fields plus two non-null integer counts.
 */
package com.zalnevex.app.model

data class DealerDetailEntity(
    val userLogo: String?,
    val companyName: String?,
    val companyProfile: String?,
    val address: String?,
    val usertel: String?,
    val carsNumber: Int,
    val stockcarsNumber: Int
)
