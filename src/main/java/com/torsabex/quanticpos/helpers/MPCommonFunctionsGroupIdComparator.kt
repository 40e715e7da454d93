/*
 * Orders cart modifier associations by the groupID value parsed from their "##"-separated
 * extraFields text. Absent, empty or blank-valued ids count as empty strings, so they sort before
 * any real id.
 */
package com.torsabex.quanticpos.helpers

import com.torsabex.quanticpos.model.cbmodels.CBCartModAssociation

class MPCommonFunctionsGroupIdComparator : Comparator<CBCartModAssociation> {
    override fun compare(o1: CBCartModAssociation, o2: CBCartModAssociation): Int {
        val aGroupIdA = if (o1.extraFields.isNullOrEmpty()) {
            ""
        } else {
            // The text is parsed again on every comparison, so each item is parsed many times
            // during one sort.
            val aDict = MPCommonFunctions.parsePlainTextIntoDictonary(o1.extraFields!!, "##")
            if (aDict["groupID"].isNullOrEmpty()) {
                ""
            } else {
                aDict["groupID"]
            }
        }
        val aGroupIdB = if (o2.extraFields.isNullOrEmpty()) {
            ""
        } else {
            val aDict = MPCommonFunctions.parsePlainTextIntoDictonary(o2.extraFields!!, "##")
            if (aDict["groupID"].isNullOrEmpty()) {
                ""
            } else {
                aDict["groupID"]
            }
        }
        // Ids are compared as text, so "10" sorts before "9".
        return compareValues(aGroupIdA, aGroupIdB)
    }
}
