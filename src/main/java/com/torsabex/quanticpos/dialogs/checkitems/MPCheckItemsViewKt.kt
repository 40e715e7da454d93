/*
 * Formats a Double without trailing fractional zeros: 3.0 becomes "3", and 2.5 stays "2.5".
 */
package com.torsabex.quanticpos.dialogs.checkitems

private fun Double.trimTrailingZeros(): String {
    val s = toString()
    return if (s.contains('.')) s.trimEnd('0').trimEnd('.') else s
}
