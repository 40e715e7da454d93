/*
 * Sorts checks by checkName read as an integer; a non-numeric name counts as 0, so "2" precedes
 * "10".
 */
package com.torsabex.quanticpos.dialogs.splitcheck

import com.torsabex.quanticpos.model.cbmodels.CBCheck

import kotlin.comparisons.compareValues

class MPSplitCheckViewCheckNameComparator : Comparator<CBCheck> {
    override fun compare(a: CBCheck, b: CBCheck): Int = compareValues(a.checkName.toIntOrNull() ?: 0, b.checkName.toIntOrNull() ?: 0)
}
