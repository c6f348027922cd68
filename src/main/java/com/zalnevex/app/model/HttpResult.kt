/*
 * Generic response wrapper in which data and isCache stay mutable after construction.
 */
package com.zalnevex.app.model

data class HttpResult<T>(
    val message: String?,
    val code: Int,
    var data: T?,
    var isCache: Boolean
) {
    /**
     * Only a code of exactly 0 counts as success; message is not checked.
     */
    val isSuccess: Boolean
        get() = this.code == 0
}
