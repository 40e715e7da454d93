/*
 * Hosts an employee add/edit form in a full-screen dialog. It sizes the form to a centered frame
 * and prefills it when an employee is passed in. Save on the top bar asks the form to validate.
 * The form then calls onAddEditCustomer, which updates or adds the employee, closes the dialog and
 * tells the listener to refresh. While the dialog is open, a keyboard listener resizes the form's
 * scroll view, and closing the dialog removes that listener.
 */
package com.torsabex.quanticpos.dialogs.employee.addemployee

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.dialogs.customer.addcustomeraddress.AddressListener
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.phoneHeight
import com.torsabex.quanticpos.helpers.phoneWidth
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.model.cbmodels.CBEmployee
import com.torsabex.quanticpos.utils.keyboardvisiblity.KeyboardVisibilityEvent
import com.torsabex.quanticpos.views.customers.CustomerListener
import com.torsabex.quanticpos.views.employee.EmployeeListener

class MPAddEmployeeDialog(
    private val ctx: Context,
    private var cbCustomer: CBEmployee?,
    private val listener: EmployeeListener
) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener, CustomerListener,
    AddressListener {

    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPAddEmployeeDialogView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setLayout(phoneWidth, phoneHeight)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView =
            MPAddEmployeeDialogView(
                ctx,
                this,
                this
            )
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        // Frame sizes come from mainLayout's measured size, so a 1000 px wide layout gives a 750
        // px wide form.
        setFrameOfView()
        // Must run after contentView is created, because it fills the form in edit mode.
        getAddress()
        observeKeyboard()
    }

    private fun setFrameOfView() {

        val frameWidth = (mainLayout.measuredWidth * 0.75f).toInt()
        val frameHeight = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams =
            MPUtility.getFrameLayoutParam(0, 0, frameWidth, frameHeight)
        val contentViewLayoutParam = contentView.layoutParams as ViewGroup.LayoutParams
        val params = contentViewLayoutParam as FrameLayout.LayoutParams
        // Centers the reduced frame inside mainLayout.
        params.gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    override fun onAddEditCustomer(addCustomerDM: MPAddEmployeeDialogView.MPCustomerAddDM) {
        cbCustomer?.let {
            // Edit mode: the listener is given only this employee's refreshed details, not a full
            // reload.
            contentView.onUpdateEmployee {
                onCloseDialog()
                val employeeDetailForView = MPEmployeeManager.getEmployeeDetailForView(
                    cbCustomer?.empID ?: ""
                )
                // The single-row refresh happens only when the second part of the returned pair is
                // non-null.
                employeeDetailForView.second?.let { it1 -> listener.onRefreshSingleEmployee(
                    employeeDetailForView.first,
                    it1
                ) }
            }
        } ?: run {
            contentView.onAddEmployee {
                onCloseDialog()
                listener.onRefreshEmployee()
            }
        }
    }

    private fun observeKeyboard() {
        // Computed once at registration, so every keyboard close restores the same height.
        val frameHeight = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        // Casts ctx to MPBaseScreen, so the cast throws if the dialog was built with any other
        // Context.
        KeyboardVisibilityEvent.setEventListener(ctx as MPBaseScreen) { isOpen ->
            val layoutParams = contentView.scrollView.layoutParams
            if (isOpen) {
                layoutParams.height = MPUtility.getKeyPadHeight(contentView)
                contentView.scrollView.layoutParams = layoutParams
            } else {
                layoutParams.height = frameHeight - MPUtility.getScreenTopBarHeight()
                contentView.scrollView.layoutParams = layoutParams
            }
        }
    }

    override fun inputScanResult(result: String) {
        contentView.setSwipedEmployeePin(result)
    }

    private fun getAddress() {
        cbCustomer?.let {
            contentView.updateCustomerUI(it)
        }
    }

    override fun onSaveClicked() {
        contentView.validateFields()
    }

    override fun onCloseDialog() {
        dismiss()
        // Removes the listener registered in observeKeyboard.
        KeyboardVisibilityEvent.unregisterListener()
    }
}
