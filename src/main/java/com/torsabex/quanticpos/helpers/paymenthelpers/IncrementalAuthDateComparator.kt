/*
 * Sorts transaction details in ascending natural order of dateCreated using compareValues, which
 * puts null before any value.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail

class IncrementalAuthDateComparator : Comparator<CBTransactionDetail> {
    override fun compare(first: CBTransactionDetail, second: CBTransactionDetail): Int {
        return compareValues(
            first.dateCreated,
            second.dateCreated,
        )
    }
}
