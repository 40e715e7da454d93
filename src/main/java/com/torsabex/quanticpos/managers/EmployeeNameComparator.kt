/*
 * Compares two change-server entries by name, passing o before o1, so sorting yields ascending
 * order.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.datamodels.DMChangeServer

/** Orders employees by name (A-Z). */
private class EmployeeNameComparator : Comparator<DMChangeServer> {
    override fun compare(o: DMChangeServer, o1: DMChangeServer): Int =
        compareValues(o.name, o1.name)
}
