/*
 * Sorts map-based tiers by their "priority" Double, ascending; a missing priority sorts first, and
 * a non-Double value throws ClassCastException.
 */
package com.torsabex.quanticpos.managers

class CustomerTierPriorityComparator<T> : Comparator<T> {

    override fun compare(obj1: T, obj2: T): Int = compareValues(
        (obj1 as HashMap<String, Any>)["priority"] as Double?,
        (obj2 as HashMap<String, Any>)["priority"] as Double?)
}
