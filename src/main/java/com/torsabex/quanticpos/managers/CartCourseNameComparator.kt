/*
 * Orders two cart course cells by courseName; a non-cell argument throws a ClassCastException, and
 * a null name sorts first.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.datamodels.CBCartTableCellCourseDM
import kotlin.comparisons.compareValues

public class CartCourseNameComparator<T> : Comparator<T> {
    override fun compare(item1: T, item2: T): Int {
        return compareValues((item1 as CBCartTableCellCourseDM).courseName, (item2 as CBCartTableCellCourseDM).courseName)
    }
}
