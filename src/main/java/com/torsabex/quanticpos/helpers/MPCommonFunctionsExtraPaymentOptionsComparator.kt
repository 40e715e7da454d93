/*
 * Orders payment option entries by ascending sortingOrder through compareValues.
 */
package com.torsabex.quanticpos.helpers

import com.torsabex.quanticpos.model.datamodels.MPPayOptionDM

class MPCommonFunctionsExtraPaymentOptionsComparator : Comparator<MPPayOptionDM> {
    override fun compare(o1: MPPayOptionDM, o2: MPPayOptionDM): Int {
        return compareValues(o1.sortingOrder, o2.sortingOrder)
    }

}
