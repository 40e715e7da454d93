/*
 * Shows a dialog with the signed-in employee's current shift: their name, their selected role, and
 * clock-in and clock-out times read from the stored clock record. onCreate builds the frame,
 * attaches the content view and sizes it, then runs updateUI. updateUI must load the clock record
 * before setData fills the labels from it. The loaded record stays in a field and is reused by
 * onPrintShiftSummary, which picks a report based on two employee settings.
 */
package com.torsabex.quanticpos.dialogs.clockinout.shiftdetail

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.EmployeeListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBClockInOut
import com.torsabex.quanticpos.receipts.MPPrintableData

class MPEmployeeShiftDetailDialog constructor(private val ctx: Context) : MPBaseDialog(ctx), EmployeeListeners, MPCommonDialogTopBar.MPCommonTopBarDialogListener {
    /**
     * Stays null when any lookup in getClockInClockOutDoc finds nothing; then no times are shown,
     * and printing neither prints nor dismisses.
     */
    private var currentClockObject: CBClockInOut? = null

    override fun onCloseDialog() {
        dismiss()
    }

    /**
     * Nothing is stored here; saving only closes the dialog, the same as onCloseDialog.
     */
    override fun onSaveClicked() {
        dismiss()
    }

    private lateinit var contentView: MPEmpShiftDetailDialogView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The dialog itself is passed twice, as the employee listener and as the top bar listener,
        // so print and close events come back to this class.
        contentView = MPEmpShiftDetailDialogView(ctx, this, this)
        setContentView(mainLayout)

        mainLayout.addView(contentView)
        setFrameOfView()
        updateUI()
    }

    private lateinit var mainLayout: FrameLayout

    private fun setFrameOfView() {
        // Dialog size is the frame's measured size scaled by the shared default width and height
        // ratios, then centered in the frame.
        val availableWidth = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val availableHeight = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams =
            MPUtility.getFrameLayoutParam(0, 0, availableWidth, availableHeight)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    private fun updateUI() {
        getClockInClockOutDoc()
        setData()
    }

    override fun onPrintShiftSummary() {
        currentClockObject?.let {

            val currentClockObject: CBClockInOut = it
            val isClockOutSummary = MPEmployeeManager.getIntValueForKey("clockOutSummary")

            // The sale-wise setting wins: if both settings are 1, only the clockout summary report
            // prints. If neither is 1, nothing prints but the dialog still closes. That report
            // uses the top activity as context when there is one.
            if (MPEmployeeManager.getIntValueForKey("clockOutSaleWiseSummary") == 1) {
                MPExecutionManager.printClockoutSummaryReport(
                    currentClockObject,
                    MPUtility.getTopActivity() ?: MPGlobalCache.globalContext
                )
            } else if (isClockOutSummary == 1) {
                MPPrintableData.printShiftSummaryReceipt(context, currentClockObject)
            }
            dismiss()
        }

    }

    private fun getClockInClockOutDoc() {
        // Needs a current employee with an ID and an active clock record; that record's timeID,
        // with the employee and location IDs, selects the last matching stored document.
        MPEmployeeManager.currentEmployee?.let {
            it.empID?.let { empID ->
                MPEmployeeManager.getEmpCurrentClockInOut()?.let {
                    CouchbaseDBHelper.getEmployeeClockInOutLast(
                        empID,
                        MPLocationManager.getLocationID(), it.timeID
                    )
                }?.let { currentClockObject = it }
            }
        }

    }

    private var startDate: String = ""
    private var endDate: String = ""

    private fun setData() {

        MPEmployeeManager.currentEmployee?.let {
            contentView.tvEmpName.text = it.firstName + " " + it.lastName
        }

        MPEmployeeManager.getSelectedRole()?.let {
            contentView.tvEmpRole.text = it.name
        }

        currentClockObject?.let {
            if (it.clockIn != null) {
                // Timestamps are converted to Double and formatted in the location's timezone, or
                // with a null timezone when no location object exists. Labels use a time-first
                // pattern, while startDate and endDate use a month-first one.
                val clockIn = it.clockIn!!.toDouble()
                contentView.tvClockedInValue.text = MPUtility.getDateTimeByFormat(
                    clockIn,
                    "hh:mm a dd/MM/yyyy", MPLocationManager.getLocationObject()?.timezone
                )

                startDate = MPUtility.getDateTimeByFormatExact(
                    clockIn,
                    "MM/dd/yyyy hh:mm a", MPLocationManager.getLocationObject()?.timezone
                )
            }

            if (it.clockOut != null) {
                val clockOut = it.clockOut!!.toDouble()
                contentView.tvClockedOutValue.text = MPUtility.getDateTimeByFormat(
                    clockOut,
                    "hh:mm a dd/MM/yyyy", MPLocationManager.getLocationObject()?.timezone
                )

                endDate = MPUtility.getDateTimeByFormatExact(
                    clockOut,
                    "MM/dd/yyyy hh:mm a", MPLocationManager.getLocationObject()?.timezone
                )
            }
        }

        // Lays the content view out again after the label texts change.
        contentView.setFrameOfActivityView()
    }

}
