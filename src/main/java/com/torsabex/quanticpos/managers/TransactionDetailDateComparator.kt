/*
 * Sorts transaction details by creation date, oldest first; compareValues places null dates before
 * any non-null date.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import kotlin.comparisons.compareValues

internal class TransactionDetailDateComparator : Comparator<CBTransactionDetail> {
    override fun compare(o: CBTransactionDetail, o1: CBTransactionDetail): Int {
        return compareValues(o.dateCreated, o1.dateCreated)
    }
}
