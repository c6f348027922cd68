/*
 * Pairs a nullable name with an integer type code.
 */
package com.zalnevex.app.model

data class SelectParamEntity(val name:String?, val type:Int)
