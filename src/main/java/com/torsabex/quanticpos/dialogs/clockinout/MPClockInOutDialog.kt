/*
 * Hosts the clock-in/out view in a transparent frame and serves as that view's listener for
 * employee and top-bar events. onCreate builds the frame, attaches the view, sizes it, then gives
 * it the employee and asks it to load its data. When the view reports a clock update, the record
 * is updated through the employee manager and a device log may be posted. The dialog then closes,
 * and either a shift summary follows a clock-out or the outer listener is told to proceed.
 * Selection, save and close events all dismiss the dialog, but only a selection is forwarded.
 */
package com.torsabex.quanticpos.dialogs.clockinout

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.EmployeeListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPDeviceLogAction
import com.torsabex.quanticpos.helpers.MPDeviceLogModule
import com.torsabex.quanticpos.helpers.MPDeviceLogType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.model.cbmodels.CBClockInOut
import com.torsabex.quanticpos.model.cbmodels.CBEmployee

class MPClockInOutDialog(private val employee: CBEmployee, private var cbClockInOut: CBClockInOut?, private val ctx: Context, private val clockFrom: String, private val listener: EmployeeListeners) : MPBaseDialog(ctx), EmployeeListeners, MPCommonDialogTopBar.MPCommonTopBarDialogListener  {

    private lateinit var contentView: MPClockInOutDialogView
    private lateinit var mainLayout: FrameLayout

    // Method for creating the dialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The dialog passes itself twice, as both the employee listener and the top-bar listener.
        contentView = MPClockInOutDialogView(ctx, this, this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
        updateUI()
    }

    //<editor-fold desc="Private methods">
    // Method for setting the frame of the view
    private fun setFrameOfView() {
        // Width and height are fractions of the frame's measured size; for example, a 1000-pixel
        // frame with a ratio of 0.8 gives 800.
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        val x = MPUtility.kDefaultExtraSmallPadding()
        val y = 0
        // Arguments are given as y, then x, and the status bar height is taken off the height.
        contentView.layoutParams = MPUtility.getFrameLayoutParam(y, x, width, height - MPUtility.screenStatusBarHeight)
        (contentView.layoutParams as FrameLayout.LayoutParams).apply {
            this.gravity = Gravity.CENTER
        }
        contentView.setFrameOfActivityView()
    }

    // Method for updating the UI
    private fun updateUI() {
        contentView.setEmployeeObject(employee)
        contentView.getDataForView()
    }
    //</editor-fold>

    // Method for updating the clock in/out
    override fun onClockInOutUpdate() {
        // The manager's return value replaces the record, so the status check below sees the
        // updated state.
        cbClockInOut = MPEmployeeManager.updateClockInOut(cbClockInOut, "")

        //region ~~~~ Post Log For clockIn ~~~~
        if(clockFrom.isNotEmpty()) {
            MPDeviceLogManager.makeMQTTDeviceLogEntry(MPDeviceLogType.CLOCK_IN, MPDeviceLogModule.TIME_MANAGEMENT, MPDeviceLogAction.CLOCKIN)
        }
        //endregion

        updateUI()
        this.dismiss()

        // A null record, or any status other than "clockOut", hands control to the outer listener.
        if(cbClockInOut?.status == "clockOut") {
            showShiftSummary()
        } else {
            listener.onProceedToNextScreen()
        }
    }

    private fun showShiftSummary() {
        // The summary needs this setting equal to 1 (it defaults to 0) and at least one of the two
        // privileges present with a non-zero value. For example, a setting of 1, a missing
        // clockOutSummary and a clockOutSaleWiseSummary of 1 shows the dialog.
        val isShowSummer = MPConfigurationManager.getConfigurationIntValueForKey("showEmployeeSummeryOnClockout", 0) == 1
        val cbCurrentPrivilegeClockOutSummer = MPEmployeeManager.findPrivilege("clockOutSummary")
        val cbCurrentPrivilegeClockoutSalewiseSummer = MPEmployeeManager.findPrivilege("clockOutSaleWiseSummary")

        if (isShowSummer && ((cbCurrentPrivilegeClockOutSummer != null && cbCurrentPrivilegeClockOutSummer.value != 0)
            || (cbCurrentPrivilegeClockoutSalewiseSummer != null && cbCurrentPrivilegeClockoutSalewiseSummer.value != 0))) {
            MPDialogManager.showEmployeeSummaryDialog(ctx)
        }
    }

    private fun callClockInApi() {
        // The validation result reaches the view only when the manager invokes the callback.
        MPEmployeeManager.validateClockInEntryUsingAPI(employee.empID) { result ->
            contentView.setClockInApi(result)
        }
    }

    //<editor-fold desc="Public methods">
    override fun didSelectCallback(action: MPEmployeeManager.MPClockInActionType) {
        // Closes this dialog before forwarding the chosen action to the outer listener.
        this.dismiss()
        listener.didSelectCallback(action)
    }

    // Method for saving the dialog
    override fun onSaveClicked() {
        this.dismiss()
    }

    // Method for closing the dialog
    override fun onCloseDialog() {
        this.dismiss()
    }
    //</editor-fold>
}
