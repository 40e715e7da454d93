/*
 * Orders CBCheck objects ascending by the value that
 * MPAdvanceSingleCheckView.doCodeToSplitCheckIntoNewNumericName returns for each one.
 */
package com.torsabex.quanticpos.dialogs.splitcheck.advancesplitcheck

import com.torsabex.quanticpos.model.cbmodels.CBCheck

class NumericCheckNameComparator: Comparator<CBCheck> {
    override fun compare(o1: CBCheck, o2: CBCheck): Int {
        return compareValues(MPAdvanceSingleCheckView.doCodeToSplitCheckIntoNewNumericName(o1), MPAdvanceSingleCheckView.doCodeToSplitCheckIntoNewNumericName(o2))
    }
}
