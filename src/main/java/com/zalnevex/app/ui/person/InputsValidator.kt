/*
 * A BiFunction that returns true only when both sequences are non-empty. The text is not trimmed,
 * so spaces alone count as input.
 */
package com.zalnevex.app.ui.person

import io.reactivex.functions.BiFunction

object InputsValidator : BiFunction<CharSequence, CharSequence, Boolean> {

    override fun apply(t1: CharSequence, t2: CharSequence): Boolean {
        return isValid(t1, t2)
    }

    private fun isValid(phone: CharSequence, code: CharSequence): Boolean {
        return phone.isNotEmpty() && code.isNotEmpty()
    }
}
