/*
 * Orders CBCart values by dateCreated, oldest first; compareValues places a null date before any
 * non-null date.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.model.cbmodels.CBCart

import java.util.Comparator

import kotlin.comparisons.compareValues

class CBCartDateCreatedComparator : Comparator<CBCart> {
    override fun compare(o1: CBCart, o2: CBCart): Int {
        return compareValues(o1.dateCreated, o2.dateCreated)
    }
}
