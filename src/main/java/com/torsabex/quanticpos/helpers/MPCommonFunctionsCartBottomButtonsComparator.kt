/*
 * Orders bottom cart bar entries by ascending sortingOrder through compareValues.
 */
package com.torsabex.quanticpos.helpers

import com.torsabex.quanticpos.model.datamodels.MPBottomCartBar

class MPCommonFunctionsCartBottomButtonsComparator : Comparator<MPBottomCartBar> {
    override fun compare(o1: MPBottomCartBar, o2: MPBottomCartBar): Int {
        return compareValues(o1.sortingOrder, o2.sortingOrder)
    }
}
