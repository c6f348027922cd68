/*
 * An RxJava Function that maps each Long to that value plus one. In LoginFragment it turns
 * interval ticks 0..59 into elapsed seconds 1..60.
 */
package com.zalnevex.app.ui.person

import io.reactivex.functions.Function

object IncrementMapper : Function<Long, Long> {

    @Throws(Exception::class)
    override fun apply(t: Long): Long {
        return increment(t)
    }

    private fun increment(value: Long): Long {
        return value + 1
    }
}
