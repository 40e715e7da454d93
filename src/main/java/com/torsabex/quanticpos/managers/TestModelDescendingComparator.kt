/*
 * Orders TestModel items by count, highest first, by passing v2 before v1 to compareValues.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.TestModel
import kotlin.comparisons.compareValues

class TestModelDescendingComparator<T> : Comparator<TestModel> {

    override fun compare(v1: TestModel, v2: TestModel): Int {
        return compareValues(v2.count, v1.count)
    }
}
