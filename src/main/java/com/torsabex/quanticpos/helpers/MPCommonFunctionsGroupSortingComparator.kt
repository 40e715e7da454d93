/*
 * Orders cart modifier associations by the integer groupSorting value parsed from their
 * "##"-separated extraFields text. Entries without that text sort as 0.
 */
package com.torsabex.quanticpos.helpers

import com.torsabex.quanticpos.model.cbmodels.CBCartModAssociation

class MPCommonFunctionsGroupSortingComparator : Comparator<CBCartModAssociation> {
    override fun compare(o1: CBCartModAssociation, o2: CBCartModAssociation): Int {
        val aSortA = if (o1.extraFields.isNullOrEmpty()) {
            0
        } else {
            val aDict = MPCommonFunctions.parsePlainTextIntoDictonary(o1.extraFields!!, "##")
            // A missing key or a non-integer value such as "2.5" becomes 0, so it ties with
            // entries that have no value.
            aDict["groupSorting"]?.toIntOrNull() ?: 0
        }
        val aSortB = if (o2.extraFields.isNullOrEmpty()) {
            0
        } else {
            val aDict = MPCommonFunctions.parsePlainTextIntoDictonary(o2.extraFields!!, "##")
            aDict["groupSorting"]?.toIntOrNull() ?: 0
        }
        return compareValues(aSortA, aSortB)
    }

}
