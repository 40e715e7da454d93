package com.torsabex.quanticpos.managers

/**
 * Same call as autoCloseDrawerOnClockout: passes an empty drawer ID for empID.
 */
suspend fun closeAllCashManagementDocument(empID: String) {
    MPExecutionManager.updateCashDrawerIDToEmployee("", empID)
    return
}
