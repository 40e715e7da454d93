/*
 * Orders strings lexicographically by character code, so "B" sorts before "a".
 */
package com.torsabex.quanticpos.dialogs.splitcheck

import kotlin.comparisons.compareValues

class MPSingleCheckViewStringComparator : Comparator<String> {
    override fun compare(a: String, b: String): Int = compareValues(a, b)
}
