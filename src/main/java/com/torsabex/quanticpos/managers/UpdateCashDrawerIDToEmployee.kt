/*
 * Passes the peripheral and the nullable employee ID to the Couchbase helper, which stores the
 * drawer on the employee.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper

fun updateCashDrawerIDToEmployee(peripheralID: String, cashEmployeeID: String?) {
    CouchbaseDBHelper.updateCashDrawerIDInEmployee(peripheralID, cashEmployeeID)
}
