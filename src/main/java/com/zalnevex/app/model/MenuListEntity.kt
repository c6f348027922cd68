/*
 * Menu item in which every field has a default, so MenuListEntity() needs no arguments.
 */
package com.zalnevex.app.model

data class MenuListEntity(
    val name: String? = null, val image: Int = 0, val imgurl: String? = null,
    val url: String? = null, val link: String? = null
)
