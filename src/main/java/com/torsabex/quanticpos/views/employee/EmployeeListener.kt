/*
 * Declares callbacks for the employee screens, each with an empty default body so an implementer
 * overrides only the events it handles; onCustomerRefresh defaults its filter to an empty string.
 */
package com.torsabex.quanticpos.views.employee

import com.torsabex.quanticpos.helpers.MPCustomerManageTab
import com.torsabex.quanticpos.model.cbmodels.CBEmployee
import com.torsabex.quanticpos.model.datamodels.MPEmployeeDM

interface EmployeeListener {
    fun onDrawerClicked(){}
    fun onBackClicked(){}

    fun onCustomerTabClicked(tab: MPCustomerManageTab){}

    fun onEmployeeSelect(customerDM: MPEmployeeDM){}

    fun onEmployeeTabClicked(){}

    fun onAddEmployeeClicked(){}

    fun onCloseDialog(){}

    fun onRefreshSingleEmployee(customerDM: MPEmployeeDM,cbCustomer: CBEmployee){}

    fun onRefreshEmployee(){}

    fun onCustomerRefresh(offSet: Int,filterStr: String = ""){}
}
