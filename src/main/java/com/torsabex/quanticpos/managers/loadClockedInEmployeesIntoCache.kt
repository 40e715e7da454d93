/*
 * Starts the execution manager's fetch of all clocked-in employees and returns nothing.
 */
package com.torsabex.quanticpos.managers

private fun loadClockedInEmployeesIntoCache() {
    MPExecutionManager.getAllClockedInEmployee()
}
