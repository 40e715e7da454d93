/*
 * Shows one employee's detail by keeping the current employee data model with its CBEmployee
 * record and filling a detail view that reports back to this view. Refresh events update the
 * stored pair, redraw the detail and are then passed to the outer listener.
 */
package com.torsabex.quanticpos.views.employee

import android.content.Context

import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.model.cbmodels.CBEmployee
import com.torsabex.quanticpos.model.datamodels.MPEmployeeDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.employee.detail.MPEmployeeDetailFragmentView

import java.lang.ref.WeakReference

class MPEmployeeManageView(private val ctx: Context, private val listener: EmployeeListener)
    : MPBaseView(ctx), EmployeeListener {
    private var currentCustomer: MPEmployeeDM? = null
    private var cbCustomer: CBEmployee? = null

    private val vwDetailView: MPEmployeeDetailFragmentView = MPEmployeeDetailFragmentView(ctx,this)

    /**
     * Held weakly, so refresh notifications are dropped once the referenced listener has been
     * collected.
     */
    private val listenerRef = WeakReference<EmployeeListener>(listener)
    init {
        setBackgroundColor(MPTheme.colorLightBG)
    }

    fun setFrameOfActivityView() {
        val x = layoutParams.width
        val y = layoutParams.height



        // Sizes the detail view only while it is a child, stretching it over this view's full
        // layout width and height, so layoutParams must already be set.
        if (indexOfChild(vwDetailView) != -1) {
            vwDetailView?.layoutParams = MPUtility.getConstraintLayoutParam(
                0,
                0,
                x,
                y - 0
            )
            vwDetailView?.setFrameOfActivityView()
        }

    }

    override fun onEmployeeSelect(customerDM: MPEmployeeDM) {
        currentCustomer = customerDM
        cbCustomer = null
        // Looks up by employee ID, or by an empty ID when that is null; a returned CBEmployee
        // rebuilds the data model, otherwise the passed model is kept with no record.
        var tmpCust = MPEmployeeManager.getEmployeeDetailForView(currentCustomer?.employeeID ?: "")
        if (tmpCust?.second != null) {
            currentCustomer = MPEmployeeManager.createEmployeeDM(tmpCust?.second ?: return)
            cbCustomer = tmpCust?.second
        }
        onEmployeeTabClicked()
    }

    fun loadDetailView(currentCustomer: MPEmployeeDM,cbCustomer: CBEmployee?){
        this.currentCustomer = currentCustomer
        this.cbCustomer = cbCustomer
        // Removing the detail view before re-adding it avoids adding a view that already has a
        // parent, which Android rejects with an exception.
        removeAllTopView()
        addView(vwDetailView)
        setFrameOfActivityView()
        vwDetailView?.updateDataForUi(currentCustomer, cbCustomer)
    }


    private fun removeAllTopView(){
        removeView(vwDetailView)
    }

    override fun onEmployeeTabClicked() {
        currentCustomer?.let {
            loadDetailView(it, cbCustomer)
        }
    }

    override fun onRefreshEmployee() {
        currentCustomer?.let { customer ->
            customer.employeeID?.let { employeeID ->
                MPEmployeeManager.getEmployeeDetailForView(employeeID)
                    .also {
                        // Both fields take the lookup result and the detail is redrawn only for a
                        // non-null model, but the outer listener is notified in every case.
                        currentCustomer = it.first
                        cbCustomer = it.second
                        currentCustomer?.let { it1 -> loadDetailView(it1,it.second) }
                    }
            }
        }
        listenerRef?.get()?.onRefreshEmployee()
    }

    override fun onRefreshSingleEmployee(customerDM: MPEmployeeDM, cbCustomer: CBEmployee) {
        this.currentCustomer = customerDM
        this.cbCustomer = cbCustomer
        currentCustomer?.let {
            loadDetailView(it,cbCustomer)
        }
        listenerRef?.get()?.onRefreshSingleEmployee(customerDM,cbCustomer)
    }



}
