package com.torsabex.quanticpos.managers

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.widget.ListPopupWindow
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.callbacks.EmployeeListeners
import com.torsabex.quanticpos.commonadapters.AdapterPopup
import com.torsabex.quanticpos.dialogs.additem.moreoptions.MPAddItemMoreOptionsDialog
import com.torsabex.quanticpos.dialogs.cardreader.MPCardReaderDialog
import com.torsabex.quanticpos.dialogs.changeserver.MPChangeServerDialog
import com.torsabex.quanticpos.dialogs.checkitems.MPCheckItemsDialog
import com.torsabex.quanticpos.dialogs.course.MPCourseDialog
import com.torsabex.quanticpos.dialogs.employee.MPEmployeeListDialog
import com.torsabex.quanticpos.dialogs.splitcheck.MPSplitCheckDialog
import com.torsabex.quanticpos.dialogs.splitcheck.MPSplitOptionDialog
import com.torsabex.quanticpos.dialogs.splitcheck.MPSplitOptionItemView
import com.torsabex.quanticpos.dialogs.splitcheck.MPSplitOptionView
import com.torsabex.quanticpos.dialogs.splitcheck.advancesplitcheck.MPAdvanceSplitCheckDialog
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPCoursePositionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.model.datamodels.MPCoursePositionDM
import com.torsabex.quanticpos.views.catalogue.CatalogueListener
import java.util.Calendar

/**
 * Process-wide singleton, so isSplitDialogShowing is shared by every screen that opens a split
 * dialog. Dialogs built here cannot be dismissed by back or an outside touch, so each must close
 * itself.
 */
object MPDialogManager {

    /**
     * True from just before a split dialog is built until its dismiss listener runs. Both split
     * variants set and clear the same flag.
     */
    private var isSplitDialogShowing = false

    fun showCardReaderDialog(
        listener: ((isSuccess: Boolean) -> Unit)
    ) {
        // With no top activity, nothing is shown and the listener is never called.
        MPUtility.getTopActivity()?.let { activity ->
            MPCardReaderDialog(activity, listener).apply {
                // Window features must be requested before the dialog's content is added, which is
                // why this runs before showOnce.
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                // A transparent window background lets the dialog's own layout draw its shape
                // instead of the default frame.
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.attributes?.gravity = Gravity.CENTER
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                // The window fills the screen; the visible card size comes from the dialog layout,
                // centred by the gravity above.
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                setCancelable(false)

                showOnce("showCardReaderDialog")
            }
        }
    }

    fun showCourseDialog(
        cbItem: CBItem?,
        currentObject: MPAddItemModel?,
        isForEdit: Boolean = false,
        type: MPCoursePositionType = MPCoursePositionType.NONE,
        currentCourse: MPCoursePositionDM? = null,
        currentPosition: MPCoursePositionDM? = null,
        listener: CatalogueListener
    ) {
        MPUtility.getTopActivity()?.let { activity ->
            MPCourseDialog(
                cbItem,
                currentObject,
                type,
                currentCourse,
                currentPosition,
                activity,
                isForEdit,
                listener
            ).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.attributes?.gravity = Gravity.CENTER
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                setCancelable(false)

                showOnce("showCourseDialog")
            }
        }
    }

    fun showAddItemMoreOptionsDialog(
        cbItem: CBItem,
        listener: ((item: CBItem?) -> Unit)
    ) {
        MPUtility.getTopActivity()?.let { activity ->
            MPAddItemMoreOptionsDialog(
                cbItem, activity, listener
            ).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.attributes?.gravity = Gravity.CENTER
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                setCancelable(false)

                showOnce("showAddItemMoreOptionsDialog")
            }
        }
    }

    /**
     * Uses the caller's activity rather than MPUtility.getTopActivity(), so it shows even if the
     * top-activity lookup would fail.
     */
    fun showEmployeeDialog(
        ctx: Activity,
        listener: EmployeeListeners
    ) {
        MPEmployeeListDialog(ctx, listener).apply {
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            // Called after the window attribute changes but still before showOnce, which is the
            // point where the feature request must already be in place.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

            setCancelable(false)

            showOnce("showEmployeeDialog")
        }
    }

    fun showChangServerDialog(
        listener: EmployeeListeners
    ) {
        MPUtility.getTopActivity()?.let { activity ->
            MPChangeServerDialog(activity, listener).apply {

                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.attributes?.gravity = Gravity.CENTER

                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                setCancelable(false)

                showOnce("showChangServerDialog")
            }
        }
    }

    fun showSplitOptionDialog(
        ctx: Activity,
        aryBlankCheck: ArrayList<CBCheck>,
        checkID: String,
        didSelectCallBack: ((splitOption: MPSplitOptionView, splitOptionType: MPSplitOptionItemView) -> Unit)
    ) {
        MPSplitOptionDialog(ctx, checkID, aryBlankCheck, didSelectCallBack).apply {
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setCancelable(false)

            showOnce("showSplitOptionDialog")
        }
    }

    /**
     * Read-only view of isSplitDialogShowing, so callers cannot change the flag directly.
     */
    fun splitDialogShowing(): Boolean {
        return isSplitDialogShowing
    }

    fun showSplitDialog(
        map: HashMap<String, Any>?,
        ctx: Context
    ) {
        // The feature flag picks between the advanced and simple split dialogs. Both take the same
        // map and context and share the tag "showSplitDialog".
        if (MPCommonFunctions.enableAdvanceSplitMerge) {
            isSplitDialogShowing = true
            MPAdvanceSplitCheckDialog(
                map, ctx
            ).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.attributes?.gravity = Gravity.CENTER
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

                setCancelable(false)
                // This is the only place the flag is cleared, so any path that closes the dialog
                // has to go through dismiss.
                setOnDismissListener {
                    isSplitDialogShowing = false
                }

                showOnce("showSplitDialog")
            }
        } else {
            isSplitDialogShowing = true
            MPSplitCheckDialog(map, ctx).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.attributes?.gravity = Gravity.CENTER
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                setCancelable(false)
                setOnDismissListener {
                    isSplitDialogShowing = false
                }

                showOnce("showSplitDialog")
            }
        }
    }

    fun showCheckItemsDialog(
        checkId: String?,
        ctx: Context
    ) {
        MPCheckItemsDialog(checkId, ctx).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setCancelable(false)

            showOnce("showCheckItemsDialog")
        }
    }

    fun showListPopup(
        ctx: Context,
        anchorView: View,
        array: Array<String>,
        callback: (index: Int, value: String) -> Unit
    ) {
        val popupWindow = ListPopupWindow(ctx)
        val adapter = AdapterPopup(array)
        popupWindow.setAdapter(adapter)
        popupWindow.anchorView = anchorView
        // Optional: You can adjust the vertical offset if needed
        popupWindow.verticalOffset = 25
        // The popup width is measured from the adapter's rows instead of taken from the anchor, so
        // long entries are not clipped.
        val contentWidth = MPUtility.measureContentWidth(adapter, ctx)
        popupWindow.width = contentWidth
        // Gravity.END lines up the popup's end edge with the anchor's end edge.
        popupWindow.setDropDownGravity(Gravity.END)

        // Handle popup item clicks
        popupWindow.setOnItemClickListener { _, _, index, _ ->
            callback(index, array[index])
            popupWindow.dismiss()
        }
        popupWindow.show()
    }

    /**
     * The picker starts at the current local time. The callback receives display text, an "HHmmss"
     * string and the calendar used to build both.
     */
    fun showTimePicker(callback: (normalTime: String, millisecondsTime: String, calender: Calendar) -> Unit) {
        val calendar = MPUtility.getLocalCalender()
        // Only MPBaseScreen activities can host the picker, because it needs their
        // supportFragmentManager. Any other activity gets no picker and no callback.
        MPUtility.getTopActivity()?.let { activity ->
            if (activity is MPBaseScreen) {
                MaterialTimePicker.Builder()
                    .setTimeFormat(TimeFormat.CLOCK_12H)
                    .setHour(calendar.get(Calendar.HOUR_OF_DAY))
                    .setMinute(calendar.get(Calendar.MINUTE))
                    .setTitleText(localizedString(R.string.select_time))
                    .build()
                    .apply {
                        // The cancel, dismiss and negative listeners do nothing, so the callback
                        // fires only on the positive button.
                        addOnCancelListener {
                        }
                        addOnDismissListener {}
                        addOnPositiveButtonClickListener {
                            // A fresh calendar is used; only hour and minute are overwritten, so
                            // the date and seconds keep the values getLocalCalender returned.
                            val calendar = MPUtility.getLocalCalender()
                            // The picker's hour is 0–23 even in 12-hour display mode, so
                            // HOUR_OF_DAY is the matching field.
                            calendar.set(Calendar.HOUR_OF_DAY, this.hour)
                            calendar.set(Calendar.MINUTE, this.minute)
                            val timestamp = calendar.timeInMillis
                            val currentTime = MPUtility.getHourMinuteTime(
                                timestamp.toDouble(),
                                MPLocationManager.getLocationObject()?.timezone
                            )
                            val formattedHour =
                                String.format("%02d", this.hour) // Ensures two-digit hour
                            val formattedMinute =
                                String.format("%02d", this.minute) // Ensures two-digit minute
                            // Seconds are always "00" because the picker has no seconds field.
                            val formattedSecond =
                                String.format("%02d", 0)

                            // For example, 9:05 PM gives hour 21 and minute 5, and the second
                            // argument becomes "210500".
                            callback.invoke(
                                currentTime,
                                "$formattedHour$formattedMinute$formattedSecond",
                                calendar
                            )
                        }
                        addOnNegativeButtonClickListener {
                        }
                        showOnce(activity.supportFragmentManager, "showTimePicker")
                    }
            }
        }
    }

    /**
     * cal only seeds the picker's initial hour and minute. Its date and other fields are not
     * carried into the result.
     */
    fun showCommonTimePicker(cal: Calendar, callback: (timeTxt: String, calValue: Double) -> Unit) {
        MPUtility.getTopActivity()?.let { activity ->
            if (activity is MPBaseScreen) {
                MaterialTimePicker.Builder()
                    .setTimeFormat(TimeFormat.CLOCK_12H)
                    .setHour(cal.get(Calendar.HOUR_OF_DAY))
                    .setMinute(cal.get(Calendar.MINUTE))
                    .setTitleText(localizedString(R.string.select_time))
                    .build()
                    .apply {
                        addOnCancelListener {
                        }
                        addOnDismissListener {}
                        addOnPositiveButtonClickListener {
                            // The result is built on a new local calendar, so calValue is today's
                            // date at the chosen time, not cal's date.
                            val calendar = MPUtility.getLocalCalender()
                            calendar.set(Calendar.HOUR_OF_DAY, this.hour)
                            calendar.set(Calendar.MINUTE, this.minute)
                            val timestamp = calendar.timeInMillis
                            val currentTime = MPUtility.getHourMinuteTime(
                                timestamp.toDouble(),
                                MPLocationManager.getLocationObject()?.timezone
                            )
                            // calValue is epoch milliseconds as a Double, the same timestamp that
                            // was formatted into timeTxt.
                            callback.invoke(currentTime, calendar.timeInMillis.toDouble())
                        }
                        addOnNegativeButtonClickListener {}
                        showOnce(activity.supportFragmentManager, "showCommonTimePicker")
                    }
            }
        }
    }

}
