/*
 * Shows a dialog listing employees that are fetched by offset and filter, and hands the chosen one
 * back to the caller's listener. The dialog listens to its own content view and top bar. onCreate
 * builds a background frame, adds and sizes the content view, then schedules the first fetch at
 * offset 0. Each fetch runs in an IO coroutine, pushes its records to the view and appends them to
 * cbCustomerList. A selection dismisses the dialog and forwards a matching record from that list.
 */
package com.torsabex.quanticpos.dialogs.employee.list

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.model.datamodels.MPEmployeeDM
import com.torsabex.quanticpos.views.employee.EmployeeListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MPEmployeeListDialog(private val ctx: Context,private val listener: EmployeeListener) :
    MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener, EmployeeListener {

    private var contentView: MPEmployeeListDialogView? = null
    private lateinit var mainLayout: FrameLayout

    /**
     * Gathers the records from every fetch so far and is never cleared, so one employee can appear
     * more than once; onEmployeeSelect reads from it.
     */
    var cbCustomerList: ArrayList<MPEmployeeDM> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    this.mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPEmployeeListDialogView(ctx,this, this)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
        // Posted to the main looper with a 100 ms delay, so the first fetch starts only after
        // onCreate has returned.
        Handler(Looper.getMainLooper()).postDelayed({
            onCustomerRefresh(0)
        }, 100)
    }

    private fun setFrameOfView() {
        // The size comes from scaling the frame's measured size by the ratio; for example, 1000 px
        // times a ratio of 0.8 gives 800 px.
        val width: Int = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val height: Int = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView?.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        contentView?.setFrameOfActivityView()
    }

    override fun onCustomerRefresh(offSet: Int, filterStr: String) {
        CoroutineScope(Dispatchers.IO).launch {
            // The callback's result is a pair-like value, and only its first component is used.
            MPEmployeeManager.getAllEmployees(offSet,filterStr) { customersList ->
                contentView?.updateList(customersList.first)
                // Records are appended rather than replaced, so records from earlier offsets can
                // still be selected.
                cbCustomerList.addAll(customersList.first)
                QMessage.hideLoader()
            }
        }
    }

    override fun onEmployeeSelect(customerDM: MPEmployeeDM) {
        // The dialog is dismissed before the caller's listener is notified.
        dismiss()
        // Swaps in the most recently fetched record whose employeeID matches the selected one;
        // last throws if no fetched record matches.
        listener.onEmployeeSelect(cbCustomerList.last { it.employeeID == customerDM.employeeID  })
    }

    override fun onAddEmployeeClicked() {
        MPDialogManager.showEditCustomerDialog(null,{ editedCustomerDM ->
        })
    }

    override fun onCloseDialog() {
        dismiss()
    }
}
