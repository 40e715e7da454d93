/*
 * Sets the given employee's cash drawer ID to an empty string through MPExecutionManager.
 */
package com.torsabex.quanticpos.managers

suspend fun autoCloseDrawerOnClockout(empID: String) {
    MPExecutionManager.updateCashDrawerIDToEmployee("", empID)
    return
}
