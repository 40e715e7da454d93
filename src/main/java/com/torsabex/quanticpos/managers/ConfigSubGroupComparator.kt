/*
 * Orders pairs ascending by their CBConfig's subGroup groupID, ignoring the first element; a
 * missing subGroup or groupID sorts first.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBConfig

import kotlin.comparisons.compareValues

class ConfigSubGroupComparator : Comparator<Pair<Any, CBConfig>> {
    override fun compare(o1: Pair<Any, CBConfig>, o2: Pair<Any, CBConfig>): Int {
        return compareValues(o1.second.subGroup?.groupID, o2.second.subGroup?.groupID)
    }
}
