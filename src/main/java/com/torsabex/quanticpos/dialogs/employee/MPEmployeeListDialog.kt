/*
 * Shows a dialog listing employees whose role association and job role are found for
 * MPLocationManager.locationID, with search and selection. On create it builds a background frame,
 * adds the list view sized to a ratio of that frame, and loads the data. Loading reads employees,
 * role associations and job roles from Couchbase and joins them into DMChangeServer entries sorted
 * by name. It stores those entries in MPEmployeeManager and turns them into list rows. Search
 * filters those rows by name or role, and picking a row closes the dialog and passes the choice to
 * the caller's listener.
 */
package com.torsabex.quanticpos.dialogs.employee

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.EmployeeListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.customer.addcustomeraddress.AddressListener
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBJobRole
import com.torsabex.quanticpos.model.datamodels.DMChangeServer
import com.torsabex.quanticpos.model.datamodels.MPSelectEmployeeListDM

class MPEmployeeListDialog(val ctx: Activity, val listener : EmployeeListeners) : MPBaseDialog(ctx),
    EmployeeListeners, AddressListener, MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mainLayout : FrameLayout
    private lateinit var contentView : MPEmployeeListDialogView
    /**
     * Holds every row from the last load and is the only source that search filters.
     */
    private val aryEmployee = arrayListOf<MPSelectEmployeeListDM>()
    /**
     * Filled with the same rows on load and refilled with all of them when the search text is
     * empty; filtered results are never stored here.
     */
    private val aryDisplayEmployee = arrayListOf<MPSelectEmployeeListDM>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // This dialog serves as both callback arguments, so search, close and select events from
        // the view come back to its overrides.
        contentView = MPEmployeeListDialogView(ctx, this,this )
        setContentView(mainLayout)
        mainLayout.addView(contentView)

        setFrameOfView()

        // Data is loaded after the view is attached and sized, so updateList has a view to fill.
        onEmployeeRefresh()
    }

    //region------Set Frame Of View------

    private fun setFrameOfView() {
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    //endregion


    fun onEmployeeRefresh() {
            getEmployeeDocument()
    }

    override fun onSearchEmployee(text: String) {
        // A case-insensitive substring match on either name or role keeps a row; for example,
        // "ser" keeps a row whose role is "Server" even if the name does not match.
        if(text.isNotEmpty()) {
            val aryTemp = arrayListOf<MPSelectEmployeeListDM>()
            for(dm in aryEmployee) {
                if(MPUtility.containsIgnoreCase(dm.name, text) || MPUtility.containsIgnoreCase(dm.role,text)) {
                    aryTemp.add(dm)
                }
            }
            contentView.updateList(aryTemp)
        } else {
            aryDisplayEmployee.clear()
            aryDisplayEmployee.addAll(aryEmployee)

            contentView.updateList(aryDisplayEmployee)
        }
    }

    private fun getEmployeeDocument() {

        // Both arrays are emptied first, so each refresh replaces the rows rather than adding to
        // them.
        aryEmployee.clear()
        aryDisplayEmployee.clear()

        val aryLogedInEmployee = arrayListOf<DMChangeServer>()

        val aryEmployeeList = CouchbaseDBHelper.getAllEmployeeList()
        val aryEmpIDs = arrayListOf<String>()
        for (emp in aryEmployeeList) {
            aryEmpIDs.add(emp.empID)
        }

        val aryEmployeeAsso = CouchbaseDBHelper.getEmployeeRoleAssoForSelectServer(MPLocationManager.locationID, aryEmpIDs)
        val aryRoleIDs = arrayListOf<String>()
        for (asso in aryEmployeeAsso) {
            aryRoleIDs.add(asso.roleID)
        }

        val aryJobRoles = CouchbaseDBHelper.getEmployeeJobRoleForSelectServer(MPLocationManager.locationID, aryRoleIDs)
        for (emp in aryEmployeeList) {
            var role: CBJobRole? = null
            // Only the first association for an employee is used. An employee with no association,
            // or whose role is not among the fetched job roles, gets no entry.
            val asso = aryEmployeeAsso.filter { it.empID == emp.empID }.firstOrNull()
            if (asso != null)
                role = aryJobRoles.filter { it.roleID == asso.roleID }.firstOrNull()
            if (role != null) {
                val dmObj = DMChangeServer()
                dmObj.name = emp.firstName + " " + emp.lastName
                dmObj.role = role.name
                dmObj.employeeJobRole = role
                dmObj.employeeRoleAsso = asso
                dmObj.employee = emp
                aryLogedInEmployee.add(dmObj)
            }
        }

        aryDisplayEmployee.clear()
        aryEmployee.clear()

        // Sorting uses the raw "first last" name, before formatName is applied to the rows.
        if (aryLogedInEmployee.size > 1)
            aryLogedInEmployee.sortBy {
                it.name
            }

        // Shared state is replaced on every load.
        MPEmployeeManager.aryLogedInEmployee = aryLogedInEmployee

        for (dmObject in aryLogedInEmployee) {
            val obj = MPSelectEmployeeListDM()
            obj.employee = dmObject.employee
            obj.role = dmObject.role
            obj.employeeRoleAsso = dmObject.employeeRoleAsso
            obj.name = dmObject.name.formatName()
            obj.role = dmObject.role
            aryDisplayEmployee.add(obj)
            aryEmployee.add(obj)
        }
        contentView.updateList(aryEmployee)
    }

    override fun onCloseDialog() {
        this.dismiss()
    }

    /**
     * The dialog closes before the listener is called, and a null dm is passed on unchanged.
     */
    override fun onEmployeeSelect(dm: MPSelectEmployeeListDM?) {
            this.dismiss()
        listener.onEmployeeSelect(dm)
    }
}
