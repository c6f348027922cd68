/*
 * Home banner item whose id, image and url strings are all nullable.
 */
package com.zalnevex.app.model

data class HomeBannerEntity(
    val id: String?,
    val carImage: String?,
    val url: String?
)
