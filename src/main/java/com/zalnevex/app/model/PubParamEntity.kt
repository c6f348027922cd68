/*
 * Plain id and name pair with no list supertype.
 */
package com.zalnevex.app.model

data class PubParamEntity(
    val id: String?,//参数id
    val name: String?//参数名称
)
