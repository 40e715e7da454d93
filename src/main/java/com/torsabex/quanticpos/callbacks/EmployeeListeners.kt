/*
 * Callbacks for employee screens: search, role and clock-in/out dialogs, adding, deleting and
 * selecting employees, shift-summary printing and PIN entry. Every method has an empty default
 * body, so each screen overrides only the events it raises.
 */
package com.torsabex.quanticpos.callbacks

import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.model.cbmodels.CBClockInOut
import com.torsabex.quanticpos.model.datamodels.DMChangeServer
import com.torsabex.quanticpos.model.datamodels.MPSelectEmployeeListDM

interface EmployeeListeners {

    fun onSearchEmployee(text: String) {}
    fun onShowRoleDialog() {}
    /**
     * cbClockInOut may be null, and showFromEmpPinScreen tells the handler whether the request
     * came from the PIN screen.
     */
    fun onShowClockInOut(roleID: String, cbClockInOut: CBClockInOut?, showFromEmpPinScreen: Boolean) {}
    fun onClockInOutUpdate() {}
    fun onClockedIn() {}
    fun onAddEmployeeScreen() {}
    fun onAddEmployee(firstName: String, lastName: String, pin: String, selectedRolePosition: Int) {}
    fun onProceedToNextScreen() {}
    fun onPrintShiftSummary() {}
    fun refreshEmployeeList() {}
    fun onBackClicked() {}
    fun onCloseDialog() {}
    fun onDeleteEmployee(id: String?) {}
    /**
     * onEmployeeSelect is overloaded on two nullable types, so passing a bare null literal is
     * ambiguous and needs a typed value.
     */
    fun onEmployeeSelect(dm: MPSelectEmployeeListDM?) {}
    fun didSelectCallback(action: MPEmployeeManager.MPClockInActionType) {}
    fun onEmployeeSelect(dm: DMChangeServer?) {}
    fun clickDelegateToCode(pin: String) {}

}
