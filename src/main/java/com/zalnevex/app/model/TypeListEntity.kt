/*
 * Holds a type label and value with a mutable selection flag.
 */
package com.zalnevex.app.model

data class TypeListEntity(
        val type: String?,
        val typeValue: String?,
        var isSelected:Boolean
)
