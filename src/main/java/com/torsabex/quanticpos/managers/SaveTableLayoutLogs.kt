/*
 * Builds a table log record from the given text and function name. It also records the current
 * employee, role, location, check and order, sets docType 6 and logType "tableLayout", and passes
 * the record to MPDeviceLogManager.saveTableLogs.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBTableLogs

suspend fun saveTableLayoutLogs(text: String, functionName: String) {
    MPDeviceLogManager.saveTableLogs(CBTableLogs().apply {
        tableLogID = MPUtility.getUniqueUuid()
        docType = 6
        createdBy = MPEmployeeManager.getCurrentEmployeeID()
        dateCreated = MPUtility.getCurrentMilliSecond()
        locationID = MPLocationManager.getLocationID()
        checkID = MPAddOrderManager.getCurrentCheckID()
        // With no current order, orderID and orderRef stay null.
        orderID = MPAddOrderManager.getCurrentOrder()?.orderID
        orderRef = MPAddOrderManager.getCurrentOrder()?.refNumber
        this.text = text
        this.functionName = functionName
        // This is the same employee ID as createdBy.
        loginEmpID = MPEmployeeManager.getCurrentEmployeeID()
        loginRoleID = MPEmployeeManager.getCurrentEmployeeRoleID()
        logType = "tableLayout"
    })
}
