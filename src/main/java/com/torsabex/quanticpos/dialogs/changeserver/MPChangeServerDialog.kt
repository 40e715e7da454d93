/*
 * Builds a dialog that lists employees currently clocked in at the current location so one can be
 * chosen as server, and narrows that list with a debounced search box. On create, the list is
 * assembled from clock-in, employee, role-association and job-role documents, sorted by name,
 * stored in the employee manager and pushed to the view. Typing re-filters the cached list by name
 * or role. Selecting an employee dismisses the dialog and forwards the choice to the supplied
 * listener. The search job runs on a main-thread scope that is cancelled on close, and the job
 * itself on detach.
 */
package com.torsabex.quanticpos.dialogs.changeserver

import android.content.Context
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
import com.torsabex.quanticpos.helpers.textChangesFlow
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.datamodels.DMChangeServer
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class MPChangeServerDialog(
    private val ctx: Context,
    val listener: EmployeeListeners
) : MPBaseDialog(ctx), EmployeeListeners, AddressListener, MPCommonDialogTopBar.MPCommonTopBarDialogListener {
    private lateinit var mainLayout: FrameLayout
    private var disposable: Job? = null
    private lateinit var contentView: MPChangeServerDialogView
    /**
     * Full list of eligible employees built by getEmployeeDocument; each search filters this list,
     * never the narrowed list shown in the view.
     */
    private var aryEmployee = ArrayList<DMChangeServer>()
    /**
     * Copy of aryEmployee that is shown when the search text is empty.
     */
    private var aryDisplayEmployee = ArrayList<DMChangeServer>()
    /**
     * Main-dispatcher scope that owns the search collector; cancelling it in onCloseDialog stops
     * further search callbacks.
     */
    private val dialogScope = CoroutineScope(Dispatchers.Main + Job())
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The dialog passes itself as both listeners, so view events come back to
        // onSearchEmployee, onEmployeeSelect and onCloseDialog here.
        contentView = MPChangeServerDialogView(ctx, this, this)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
        // Loading runs before initSearching, so aryEmployee is filled before the first search
        // query can be handled.
        onEmployeeRefresh()
        initSearching()
    }

    private fun setFrameOfView() {
        val desiredWidth = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val desiredHeight = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, desiredWidth, desiredHeight)
        val layoutParams = contentView.layoutParams as FrameLayout.LayoutParams
        layoutParams.gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    private fun initSearching() {
        val weakReference = WeakReference(this)
        val activity = weakReference.get()
        activity?.let {
            val queryTextView = it.contentView.txtSearch.editText
            // Only the last text change in any 400 ms window reaches onSearchEmployee; typing "jo"
            // quickly yields a single search for "jo".
            disposable = queryTextView.textChangesFlow().debounce(400L).onEach { query: String ->
                onSearchEmployee(query)
            }.launchIn(dialogScope)
        }
    }

    private fun onEmployeeRefresh() {
        getEmployeeDocument()
    }

    override fun onSearchEmployee(text: String) {
        if (text.isNotEmpty()) {
            val employees = ArrayList<DMChangeServer>()
            for (e in aryEmployee) {
                // Case-insensitive substring match on name or role, so "serv" matches the role
                // "Server".
                if (MPUtility.containsIgnoreCase(e.name, text) || MPUtility.containsIgnoreCase(e.role, text)) {
                    employees.add(e)
                }
            }
            contentView.updateList(employees)
        } else {
            // Empty text restores the whole list.
            aryDisplayEmployee.clear()
            aryDisplayEmployee.addAll(aryEmployee)
            contentView.updateList(aryDisplayEmployee)
        }
    }

    private fun getEmployeeDocument() {
        val privileges = CouchbaseDBHelper.getPrivilegesForPrivKey("enableOnlyClockIn")
        aryEmployee.clear()
        aryDisplayEmployee.clear()

        val clockInTimeMgts = CouchbaseDBHelper.getClockInTimeManagmentDocument(MPLocationManager.getLocationID())

        // Employee IDs from every clock-in record at the location limit the employee and
        // role-association queries.
        val empIds = ArrayList<String?>()
        for (ck in clockInTimeMgts) {
            empIds.add(ck.empID)
        }

        val aryEmp = CouchbaseDBHelper.getEmployeeDocumentForSelectServer(MPLocationManager.getLocationID(), empIds)

        val aryEmpRoleAsso = CouchbaseDBHelper.getEmployeeRoleAssoForSelectServer(MPLocationManager.getLocationID(), empIds)
        val jobRoleIds = ArrayList<String?>()
        for (role in aryEmpRoleAsso) {
            jobRoleIds.add(role.roleID)
        }

        val aryEmpJobRole = CouchbaseDBHelper.getEmployeeJobRoleForSelectServer(MPLocationManager.getLocationID(), jobRoleIds)

        for (emp in aryEmp) {
            // The newest clock-in record decides; an employee whose latest record is not "clockIn"
            // is left out.
            val clockIn = clockInTimeMgts.filter { c -> c.empID == emp.empID }.sortedByDescending { it.clockIn }.firstOrNull()
            if (clockIn != null && clockIn.status == "clockIn") {
                val empRoleAsso = aryEmpRoleAsso.filter { c -> (c.empID == emp.empID && clockIn.roleID == c.roleID) }.firstOrNull()
                // Employees whose role association holds any privilege keyed "enableOnlyClockIn"
                // are skipped. Module privileges are merged into the association's privilege list
                // first, so the check covers both lists.
                if (empRoleAsso != null && privileges.isNotEmpty() && empRoleAsso.privilegeList != null) {
                    if (empRoleAsso.modulePrivilegeList != null) {
                        empRoleAsso.privilegeList?.addAll(empRoleAsso.modulePrivilegeList!!)
                    }

                    val havePrivilege = privileges.any { c -> empRoleAsso.privilegeList!!.contains(c.privilegeID) }
                    if (havePrivilege) {
                        continue
                    }
                }
                // The job role is matched through the role association chosen by the clock-in's
                // roleID; an employee with no matching job role is not listed.
                val empJobRole = aryEmpJobRole.filter { c -> c.roleID == empRoleAsso?.roleID }.firstOrNull()

                if (empJobRole != null) {
                    val dm = DMChangeServer()
                    dm.name = "${emp.firstName} ${emp.lastName}"
                    dm.role = empJobRole.name
                    dm.employeeJobRole = empJobRole
                    dm.employeeRoleAsso = empRoleAsso
                    dm.employee = emp
                    aryEmployee.add(dm)
                }
            }
        }
        aryEmployee.sortBy { it.name }
        // The sorted list also becomes the manager's logged-in employee list.
        MPEmployeeManager.setAryLogedInEmployee(aryEmployee)
        contentView.updateList(aryEmployee)
    }

    override fun onEmployeeSelect(dm: DMChangeServer?) {
        // The dialog is dismissed before the choice is forwarded to the outer listener.
        dismiss()
        listener.onEmployeeSelect(dm)
    }

    override fun onCloseDialog() {
        dismiss()
        dialogScope.cancel()
    }

    override fun onDetachedFromWindow() {
        try {
            // Stops the debounced search collector when the dialog leaves the window.
            disposable?.cancel()
        } catch (e: CancellationException) {
        }
        super.onDetachedFromWindow()
    }
}
