package com.torsabex.quanticpos.managers

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.timepicker.TimePickerDialog
import com.torsabex.quanticpos.dialogs.cashcard.MPCashCardDialog
import com.torsabex.quanticpos.dialogs.cashdiscount.MPCashDiscountDialog
import com.torsabex.quanticpos.dialogs.quarterroundup.MPQuarterRoundUpDialog
import com.torsabex.quanticpos.dialogs.refund.MPRefundDialog
import com.torsabex.quanticpos.dialogs.table.tablechange.MPDiningChangeTableDialog
import com.torsabex.quanticpos.dialogs.table.tablefree.MPDiningFreeTableListDialog
import com.torsabex.quanticpos.dialogs.table.tablemerge.MPDiningMergeTableDialog
import com.torsabex.quanticpos.dialogs.table.tablemerge.advance.MPAdvanceDiningMergeTableDialog
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import com.torsabex.quanticpos.views.table.MPTableCellView
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone

/**
 * Builds, styles and shows the app's dialogs and pickers. Most entry points do nothing when
 * MPUtility.getTopActivity() returns null.
 */
object MPDialogManager {

    /**
     * When cal is given, the picker opens at its hour and minute and gets a minimum time. With
     * null, it opens on the picker's own default and has no lower limit. The callback gets the
     * formatted time and the millis of a calendar where only the hour and minute were set.
     */
    fun showDisableTimePicker(cal: Calendar?, callback: (String, Double) -> Unit) {
        val activity = MPUtility.getTopActivity()

        activity?.let {
            val timePickerDialog =
                if(cal != null) {
                    val hourOfDay = cal.get(Calendar.HOUR_OF_DAY)
                    val minute = cal.get(Calendar.MINUTE)
                    TimePickerDialog.newInstance({ _, hourOfDay, minute, _ ->
                        val calendar = MPUtility.getLocalCalender()
                        // Only hour and minute are overwritten, so date, seconds and millis keep
                        // whatever getLocalCalender returned.
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                        calendar.set(Calendar.MINUTE, minute)
                        // The displayed text uses the location's timezone when a location object
                        // exists. The millis come from the local calendar.
                        val time = MPUtility.getHourMinuteTime(timeMS = calendar.timeInMillis.toDouble(), locationTimezone = MPLocationManager.getLocationObject()?.timezone)
                        callback(time, calendar.timeInMillis.toDouble())
                    }, hourOfDay, minute,false)
                }else{
                    TimePickerDialog.newInstance({ _, hourOfDay, minute, _ ->
                        val calendar = MPUtility.getLocalCalender()
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                        calendar.set(Calendar.MINUTE, minute)
                        val time = MPUtility.getHourMinuteTime(timeMS = calendar.timeInMillis.toDouble(), locationTimezone = MPLocationManager.getLocationObject()?.timezone)
                        callback(time, calendar.timeInMillis.toDouble())
                    }, false)
                }

            if(cal != null) {
                //Set the minimum time
                timePickerDialog?.setMinTime(
                    cal.get(Calendar.HOUR),
                    cal.get(Calendar.MINUTE),
                    cal.get(Calendar.SECOND)
                )
            }
            timePickerDialog?.let {
                // The top activity must be an MPBaseScreen, or this cast throws
                // ClassCastException.
                showOnce(it as DialogFragment, (activity as MPBaseScreen).supportFragmentManager, "showDisableTimePicker")
            }
        }
    }

    fun showDatePicker(callback: (String, Double) -> Unit) {
        val activity = MPUtility.getTopActivity()
        activity?.let {
            if(activity is MPBaseScreen) {
                // The lower bound is local midnight at the start of yesterday, not today. Today's
                // selection value is today's UTC midnight, and west of UTC that falls before local
                // midnight today, so a bound at today would reject today. East of UTC, yesterday
                // also passes this bound.
                val currenttimestampMillis = MPUtility.getLocalCalender().apply {
                    add(Calendar.DAY_OF_MONTH, -1)
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }.timeInMillis

                // Create CalendarConstraints to apply the lower bound
                val constraintsBuilder = CalendarConstraints.Builder()
                // DateValidatorPointForward accepts any selection at or after this instant.
                // Earlier days are shown but disabled.
                val lowerBoundValidator = DateValidatorPointForward.from(currenttimestampMillis)
                constraintsBuilder.setValidator(lowerBoundValidator)

                val datePicker = MaterialDatePicker.Builder.datePicker()
                    .setTheme(R.style.CustomMaterialDatePicker) // change theme
                    .setCalendarConstraints(constraintsBuilder.build())
                    .setTitleText("Select Date")
                    .build()

                datePicker.addOnCancelListener {
                    // Respond to cancel button click.
                }

                datePicker.addOnDismissListener {
                    // Respond to dismiss events.
                }

                // The picker's selection is the chosen day's midnight in UTC, so the day is read
                // back in UTC and rebuilt in the local calendar. Read locally in a zone such as
                // UTC-5, a pick of 5 March would come out as 4 March at 19:00.
                datePicker.addOnPositiveButtonClickListener {
                    val venueCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                    // A null selection falls back to 0, which reads as 1 January 1970 in UTC.
                    venueCal.timeInMillis = datePicker.selection ?: 0
                    val year = venueCal.get(Calendar.YEAR)
                    val month = venueCal.get(Calendar.MONTH)
                    val date = venueCal.get(Calendar.DATE)
                    val timeHour = 0
                    val timeMin = 0
                    val calendar = MPUtility.getLocalCalender().apply {
                        set(year, month, date, timeHour, timeMin, 0)
                        set(Calendar.MILLISECOND, 0)
                    }
                    // Only year, month and day are copied, so the time passed to the callback is
                    // the selected date at whatever time of day getLocalCalender returned. It is
                    // not the midnight built just above.
                    val calendar2 = MPUtility.getLocalCalender().apply {
                        this.set(Calendar.YEAR, calendar[Calendar.YEAR])
                        this.set(Calendar.MONTH, calendar[Calendar.MONTH])
                        this.set(Calendar.DAY_OF_MONTH, calendar[Calendar.DAY_OF_MONTH])
                    }
                    callback(
                        MPUtility.getDateOnly(
                            timeMS = calendar2.timeInMillis.toDouble(),
                            locationTimezone = MPLocationManager.getLocationObject()?.timezone
                        ), calendar2.timeInMillis.toDouble()
                    )
                }
                datePicker.addOnNegativeButtonClickListener {
                }
                datePicker?.let {
                    // The fragment manager is read again from the current top activity. If that is
                    // not an MPBaseScreen, the !! throws.
                    showOnce(it, (MPUtility.getTopActivity() as? MPBaseScreen)?.supportFragmentManager!!, "showDatePicker")
                }
            }
        }
    }

    fun showMaxDatePicker(cal: Calendar, callback: (String, Double) -> Unit) {
        val activity = MPUtility.getTopActivity()
        activity?.let {
            if(activity is MPBaseScreen) {
                // Create CalendarConstraints to apply the upper bound
                val constraintsBuilder = CalendarConstraints.Builder()
                // setEnd limits which months can be scrolled to. With no validator set, days after
                // cal inside its own month can still be picked.
                constraintsBuilder.setEnd(cal.timeInMillis)

                val datePicker = MaterialDatePicker.Builder.datePicker()
                    .setCalendarConstraints(constraintsBuilder.build())
                    .setTitleText("Select Date")
                    .build()

                datePicker.addOnCancelListener {
                    // Respond to cancel button click.
                }

                datePicker.addOnDismissListener {
                    // Respond to dismiss events.
                }

                datePicker.addOnPositiveButtonClickListener {
                    val venueCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                    venueCal.timeInMillis = datePicker.selection ?: 0
                    val year = venueCal.get(Calendar.YEAR)
                    val month = venueCal.get(Calendar.MONTH)
                    val date = venueCal.get(Calendar.DATE)
                    val timeHour = 0
                    val timeMin = 0
                    val calendar = MPUtility.getLocalCalender().apply {
                        set(year, month, date, timeHour, timeMin, 0)
                        set(Calendar.MILLISECOND, 0)
                    }
                    // Unlike showDatePicker, the millis passed here are local midnight of the
                    // selected date.
                    callback(
                        MPUtility.getDateOnly(
                            timeMS = calendar.timeInMillis.toDouble(),
                            locationTimezone = MPLocationManager.getLocationObject()?.timezone
                        ), calendar.timeInMillis.toDouble()
                    )
                }
                datePicker.addOnNegativeButtonClickListener {
                }
                datePicker?.let {
                    showOnce((it as DialogFragment), (MPUtility.getTopActivity() as? MPBaseScreen)?.supportFragmentManager!!, "showMaxDatePicker")
                }
            }
        }
    }

    /**
     * Uses the passed context, not the top activity, to build the dialog.
     */
    fun showCashCardDialog(ctx: Context, showOtherOptionBtn: Boolean, listener: MPCommonDialogTopBar.MPCommonTopBarDialogListener) {
        val cBankCardDialog = MPCashCardDialog(
            ctx,
            showOtherOptionBtn,
            listener
        )
        // requestWindowFeature must run before the dialog's content is added, so it has to stay
        // ahead of showOnce.
        cBankCardDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        cBankCardDialog!!.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        // A transparent window background removes the default dialog frame, so only the dialog's
        // own layout is drawn over the screen.
        cBankCardDialog!!.window?.setBackgroundDrawable( ColorDrawable(Color.TRANSPARENT) )
        // The window fills the screen, so any visible card and margins come from the dialog's
        // layout.
        cBankCardDialog!!.window?.setLayout( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT )
        // Back press and outside touches will not dismiss it; it has to close itself through its
        // own controls.
        cBankCardDialog!!.setCancelable(false)
        showOnce(cBankCardDialog as Dialog, "showCashCardDialog")
    }

    /**
     * Does nothing when there is no top activity; the listener is then never called.
     */
    fun showCashDiscountDialog(tenderedAmount: Double?, listener: (Boolean) -> Unit) {
        MPUtility.getTopActivity()?.let { context ->
            val cCashCurrencyDialog = MPCashDiscountDialog(
                tenderedAmount,
                context,
                listener
            )

            cCashCurrencyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            cCashCurrencyDialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            cCashCurrencyDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            cCashCurrencyDialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            cCashCurrencyDialog.window?.setGravity(Gravity.CENTER)
            cCashCurrencyDialog.setCancelable(false)
            showOnce(cCashCurrencyDialog as Dialog, "showCashDiscountDialog")
            showOnce(cCashCurrencyDialog as Dialog, "showCashDiscountDialog")
        }
    }

    /**
     * Does nothing when there is no top activity; the listener is then never called.
     */
    fun showCashRoundUpDialog(tenderedAmount: Double?, listener: (Boolean) -> Unit) {
        MPUtility.getTopActivity()?.let { context ->
            val cCashCurrencyDialog = MPQuarterRoundUpDialog(
                tenderedAmount,
                context,
                listener
            )

            cCashCurrencyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            cCashCurrencyDialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            cCashCurrencyDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            cCashCurrencyDialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            cCashCurrencyDialog.window?.setGravity(Gravity.CENTER)
            cCashCurrencyDialog.setCancelable(false)
            showOnce(cCashCurrencyDialog as Dialog, "showCashRoundUpDialog")
            showOnce(cCashCurrencyDialog as Dialog, "showCashRoundUpDialog")
        }
    }

    fun showRefundDialog(ctx: Activity, empRoleAssoc: CBEmpRoleAssociation?, handler: (MPTransactionObject) -> Unit) {
        val cBankCardDialog = MPRefundDialog(ctx, empRoleAssoc, handler)
        cBankCardDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        cBankCardDialog!!.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        cBankCardDialog!!.window?.setBackgroundDrawable( ColorDrawable(Color.TRANSPARENT) )
        cBankCardDialog!!.window?.setBackgroundDrawable( ColorDrawable(Color.TRANSPARENT) )
        cBankCardDialog!!.window?.attributes?.gravity = Gravity.CENTER
        // ADJUST_PAN slides the window so the focused field stays visible above the keyboard
        // instead of resizing the full-screen layout.
        cBankCardDialog!!.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        cBankCardDialog!!.window?.setLayout( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT )
        cBankCardDialog!!.setCancelable(false)
        showOnce(cBankCardDialog as Dialog, "showRefundDialog")
    }

    fun showMergeTableListDialog(tableView: MPTableCellView,listener: (CBTableLayout) -> Unit) {
        val activity = MPUtility.getTopActivity()
        activity?.let {
            // The flag picks which merge dialog is used; both branches give the window the same
            // setup.
            if(MPCommonFunctions.enableSplitPrintColorTable) {
                val mergeTableListDialog = MPAdvanceDiningMergeTableDialog(
                    activity as Context, tableView,listener
                )
                mergeTableListDialog.window?.attributes?.windowAnimations =
                    R.style.CustomDialogAnimation
                mergeTableListDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                mergeTableListDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                mergeTableListDialog.window?.attributes?.gravity = Gravity.CENTER
                mergeTableListDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // With FLAG_DIM_BEHIND, a dim amount of 1.0 darkens everything behind the dialog
                // completely.
                mergeTableListDialog.window?.attributes?.dimAmount = 1.0f
                mergeTableListDialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                // Unlike the payment dialogs, this one can be dismissed by back press or an
                // outside touch.
                mergeTableListDialog.setCancelable(true)
                showOnce(mergeTableListDialog as Dialog, "showMergeTableListDialog")
            }else{
                val mergeTableListDialog = MPDiningMergeTableDialog(
                    activity as Context, tableView,listener
                )
                mergeTableListDialog.window?.attributes?.windowAnimations =
                    R.style.CustomDialogAnimation
                mergeTableListDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                mergeTableListDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                mergeTableListDialog.window?.attributes?.gravity = Gravity.CENTER
                mergeTableListDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                mergeTableListDialog.window?.attributes?.dimAmount = 1.0f
                mergeTableListDialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                mergeTableListDialog.setCancelable(true)
                showOnce(mergeTableListDialog as Dialog, "showMergeTableListDialog")
            }
        }
    }

    fun showChangeTableListDialog(tableView: MPTableCellView,listener: (CBTableLayout) -> Unit) {
        val activity = MPUtility.getTopActivity()
        activity?.let {
            val changeTableListDialog = MPDiningChangeTableDialog(
                activity as Context, tableView,listener
            )
            changeTableListDialog.window?.attributes?.windowAnimations =
                R.style.CustomDialogAnimation
            changeTableListDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            changeTableListDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            changeTableListDialog.window?.attributes?.gravity = Gravity.CENTER
            changeTableListDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            changeTableListDialog.window?.attributes?.dimAmount = 1.0f
            changeTableListDialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            changeTableListDialog!!.setCancelable(true)
            showOnce(changeTableListDialog as Dialog, "showChangeTableListDialog")
        }
    }

    fun showFreeTableDialog(saAreaID: String, title: String, alreadySelectedList: ArrayList<String>?, listener: (CBTableLayout) -> Unit) {
        val activity = MPUtility.getTopActivity()
        activity?.let {
            // The constructor takes title before saAreaID, the reverse of this function's
            // parameter order. alreadySelectedList is passed on as given, null included.
            val changeTableListDialog = MPDiningFreeTableListDialog(
                activity as Context, title, saAreaID, alreadySelectedList,listener
            )
            changeTableListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            changeTableListDialog.window?.attributes?.windowAnimations =
                R.style.CustomDialogAnimation
            changeTableListDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            changeTableListDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            changeTableListDialog.window?.attributes?.gravity = Gravity.CENTER
            changeTableListDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            changeTableListDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            changeTableListDialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            changeTableListDialog!!.setCancelable(false)
            showOnce(changeTableListDialog as Dialog, "showFreeTableDialog")
        }
    }

}
