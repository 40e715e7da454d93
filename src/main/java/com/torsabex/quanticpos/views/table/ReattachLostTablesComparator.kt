/*
 * Sorts orders by dateCreated in descending order by comparing the second argument against the
 * first.
 */
package com.torsabex.quanticpos.views.table

import com.torsabex.quanticpos.model.cbmodels.CBOrder

internal class ReattachLostTablesComparator : Comparator<CBOrder>
{
    override fun compare(o: CBOrder, t: CBOrder): Int = compareValues(t.dateCreated, o.dateCreated)
}
