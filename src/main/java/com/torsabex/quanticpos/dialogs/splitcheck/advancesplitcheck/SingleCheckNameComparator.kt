/*
 * Orders strings in natural case-sensitive order, so "10" sorts before "9".
 */
package com.torsabex.quanticpos.dialogs.splitcheck.advancesplitcheck

class SingleCheckNameComparator: Comparator<String> {
    override fun compare(o1: String, o2: String): Int {
        return compareValues(o1, o2)
    }
}
