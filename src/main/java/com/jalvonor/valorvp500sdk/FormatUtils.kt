/*
 * Formats formatString with the first length entries of args, padding with nulls when length
 * exceeds args, and fails with message on a null result.
 */
package com.jalvonor.valorvp500sdk

import kotlin.jvm.internal.Intrinsics

object FormatUtils {
    @JvmStatic
    fun format(
        args: Array<Any?>,
        length: Int,
        formatString: String,
        message: String
    ): String {
        val s = String.format(formatString, *args.copyOf(length))
        Intrinsics.checkNotNullExpressionValue(s, message)
        return s
    }
}
