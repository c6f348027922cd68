package com.zalnevex.app.model

/**
 * Describe：支持多类型分页列表
 */
open class MultiPageEntity(val autoId: Int = 0)
