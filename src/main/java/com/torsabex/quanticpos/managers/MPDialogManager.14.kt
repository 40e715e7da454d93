package com.torsabex.quanticpos.managers

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.callbacks.OrderListeners
import com.torsabex.quanticpos.dialogs.MPEditHouseAccountBalDialog
import com.torsabex.quanticpos.dialogs.advancesearchorder.MPAdvSearchOrderDialog
import com.torsabex.quanticpos.dialogs.advancesearchorder.MPAdvSearchOrderDialogView
import com.torsabex.quanticpos.dialogs.cashdrawer.MPCashDrawerDialog
import com.torsabex.quanticpos.dialogs.colorpicker.MPColorPickerDialog
import com.torsabex.quanticpos.dialogs.customer.customerservicearea.MPCustomerMServiceAreaListDialog
import com.torsabex.quanticpos.dialogs.customer.customerservicearea.MPCustomerMServiceAreaListDialogView
import com.torsabex.quanticpos.dialogs.customer.custprompt.MPCustomerPromptDialog
import com.torsabex.quanticpos.dialogs.customer.reorder.MPReorderDialog
import com.torsabex.quanticpos.dialogs.customer.reorder.MPReorderDialogView
import com.torsabex.quanticpos.dialogs.ebtbalance.MPEBTBalanceDialog
import com.torsabex.quanticpos.dialogs.refund.closeoption.MPRefundCloseOptionDialog
import com.torsabex.quanticpos.dialogs.servicearealist.MPServiceAreaListDialog
import com.torsabex.quanticpos.dialogs.table.tableoptions.MPTableOptionsDialog
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.views.table.MPTableCellView
import com.torsabex.quanticpos.views.table.TableListener
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.TimeZone

/**
 * Each entry holds its dialog weakly, so the map never keeps a dialog, or the activity behind it,
 * alive. A LinkedHashMap is not synchronized, so touch it from one thread only.
 */
object MPDialogManager {
//region Properties
    private val activeDialogRefs: MutableMap<String, WeakReference<Dialog>> = LinkedHashMap()
//endregion

    fun showAdvSearchOrderDialog(currentObj: MPAdvSearchOrderDialogView.MPOrderFilterObject?, listener: OrderListeners) {
        // With no top activity nothing is shown and the listener is never invoked.
        val _activity = MPUtility.topActivity
        if (_activity != null) {
            // This builds the dialog on the calling thread, so callers must already be on the main
            // thread.
            val dlg = MPAdvSearchOrderDialog(_activity, currentObj, listener)
            dlg.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            // A transparent window background lets the dialog's own layout draw its shape in place
            // of the default frame.
            dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // A dim amount of 1.0 with FLAG_DIM_BEHIND turns everything behind the dialog fully
            // black.
            dlg.window?.attributes?.dimAmount = 1.0f
            dlg.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            dlg.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            dlg.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // Back press and outside taps dismiss this dialog.
            dlg.setCancelable(true)
            dlg.showOnce("showAdvSearchOrderDialog")
        }
    }

    fun showTableOptionsDialog(view: MPTableCellView, listener: TableListener) {
        val _activity = MPUtility.topActivity
        if (_activity != null) {
            val dlg = MPTableOptionsDialog(_activity, view, listener)
            dlg.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dlg.window?.attributes?.gravity = Gravity.CENTER
            dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dlg.window?.attributes?.dimAmount = 1.0f
            dlg.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dlg.setCancelable(true)
            dlg.showOnce("showTableOptionsDialog")
        }
    }

    fun showCustomerServiceAreaOptionDialog(listner: (mView: MPCustomerMServiceAreaListDialogView,
                                                      object_: CBServiceArea) -> Unit) {
        val _activity = MPUtility.topActivity
        if (_activity != null) {
            val dlg = MPCustomerMServiceAreaListDialog(_activity, listner)
            dlg.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dlg.window?.attributes?.gravity = Gravity.CENTER
            dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dlg.window?.attributes?.dimAmount = 1.0f
            dlg.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dlg.setCancelable(true)
            dlg.showOnce("showCustomerServiceAreaOptionDialog")
        }
    }

    fun showServiceAreaListDialog(
        currentServiceArea: CBServiceArea,
        listner: (CBServiceArea) -> Unit
    ) {
        val _activity = MPUtility.topActivity
        if (_activity != null) {
            val dlg = MPServiceAreaListDialog(currentServiceArea, _activity, listner)
            dlg.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dlg.window?.attributes?.gravity = Gravity.CENTER
            dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dlg.window?.attributes?.dimAmount = 1.0f
            dlg.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dlg.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            dlg.setCancelable(true)
            dlg.showOnce("showServiceAreaListDialog")
        }
    }

    fun showReorderDialogView(cborder: CBOrder, listeners: (MPReorderDialogView.MPReorderViewDM) -> Unit) {
        val _activity = MPUtility.topActivity
        if (_activity != null) {
            val dlg = MPReorderDialog(cborder, _activity, listeners)
            dlg.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dlg.window?.attributes?.gravity = Gravity.CENTER
            dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dlg.window?.attributes?.dimAmount = 1.0f
            dlg.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dlg.setCancelable(true)
            dlg.showOnce("showReorderDialogView")
        }
    }

    /**
     * preColor is nullable, so an explicit null reaches the picker rather than the white default.
     */
    fun showColorPickedDialog(preColor: String? = "#ffffff", callback: (String) -> Unit) {
        val _activity = MPUtility.topActivity
        if (_activity != null) {
            val dlg = MPColorPickerDialog(_activity,preColor, callback)
            dlg.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dlg.window?.attributes?.gravity = Gravity.CENTER
            dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dlg.window?.attributes?.dimAmount = 1.0f
            dlg.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dlg.setCancelable(true)
            dlg.showOnce("showColorPickedDialog")
        }
    }

    fun showRefundCloseOptionDialog(listenerCancel: () -> Unit,
                                    listenerOpenOrder: () -> Unit,
                                    listenerCloseOrder: () -> Unit) {
        val _activity = MPUtility.topActivity
        if (_activity != null) {
            // Unlike the methods above, this posts to the UI thread, so it can be called from a
            // background thread; the dialog then appears asynchronously.
            _activity.runOnUiThread {
                val dlg = MPRefundCloseOptionDialog(_activity, listenerCancel, listenerOpenOrder, listenerCloseOrder)
                dlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dlg.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dlg.window?.attributes?.gravity = Gravity.CENTER
                // Pan keeps the focused field above the keyboard without resizing the full-screen
                // layout.
                dlg.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                dlg.window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // Back press and outside taps are ignored, so the dialog closes only through its
                // own buttons and the three listeners.
                dlg.setCancelable(false)
                dlg.showOnce("showRefundCloseOptionDialog")
            }
        }
    }

    fun showCashDrawerDialog(callback: (isOkay: Boolean) -> Unit) {
        val _activity = MPUtility.topActivity
        if (_activity != null) {
            _activity.runOnUiThread {
                val dlg = MPCashDrawerDialog(_activity, callback)
                dlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dlg.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dlg.window?.attributes?.gravity = Gravity.CENTER
                dlg.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

                dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dlg.window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                dlg.setCancelable(false)
                dlg.showOnce("showCashDrawerDialog")
            }
        }
    }

    fun showDatePickerPrevious(callback: (String, Calendar) -> Unit) {
        // The picker needs a FragmentManager, so this only shows when the top activity is an
        // MPBaseScreen.
        val mainActivity = MPUtility.topActivity as? MPBaseScreen
        val _activity = mainActivity
        if (_activity != null) {

            // Create default constraints
            var constraintsBuilder = CalendarConstraints.Builder()
            // Timestamp in milliseconds
            val now = MPUtility.getLocalCalender().timeInMillis
            val newDate = now
            // setEnd caps how far forward the calendar can page, measured from the current local
            // time.
            constraintsBuilder.setEnd(newDate) // Set max date constraint to newDate

            val builder = MaterialDatePicker.Builder.datePicker()
                .setCalendarConstraints(constraintsBuilder.build())
                .setTitleText("Select Date")

            val picker = builder.build()

            // Cancel, dismiss and the negative button do nothing, so callback fires only on a
            // positive click.
            picker.addOnCancelListener {
            }

            picker.addOnDismissListener {
            }

            // Reads the chosen date from the picker and reports it as local midnight
            val callbackObj: (Long?) -> Unit = { _ ->
                val selectedCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                selectedCalendar.timeInMillis = picker.selection ?: 0L
                val year = selectedCalendar.get(Calendar.YEAR)
                val month = selectedCalendar.get(Calendar.MONTH)
                val day = selectedCalendar.get(Calendar.DAY_OF_MONTH)
                val calendar = MPUtility.getLocalCalender()
                calendar.set(year, month, day, 0, 0, 0)
                calendar.set(Calendar.MILLISECOND,0)
                callback.invoke(
                    MPUtility.getDateOnly(
                        calendar.timeInMillis.toDouble(),
                        MPLocationManager.getLocationObject()?.getTimezone()
                    ),
                    calendar
                )
            }
            picker.addOnPositiveButtonClickListener { callbackObj(it) }

            picker.addOnNegativeButtonClickListener {
            }
            // topActivity is read again here; if it is no longer an MPBaseScreen, the !! throws
            // NullPointerException.
            picker.showOnce((MPUtility.topActivity as? MPBaseScreen)?.supportFragmentManager!!, "showDatePickerPrevious")
        }
    }

    fun showCustomerPromptDialog(listener: (isCancelled: String, phone: String, name: String, customer: CBCustomer) -> Unit) {
        val _activity = MPUtility.topActivity
        if (_activity != null) {
            val dlg = MPCustomerPromptDialog(_activity, listener)
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dlg.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dlg.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            dlg.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            dlg.setCancelable(false)
            dlg.showOnce("showCustomerPromptDialog")
        }
    }

    fun showEditHouseAccountBalanceDialog(cbCustomer: CBCustomer,callback: (isCancel: Boolean,amount: Double,comment: String) -> Unit) {
        val _activity = MPUtility.topActivity
        if (_activity != null) {
            val dlg = MPEditHouseAccountBalDialog( _activity,cbCustomer,callback)
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dlg.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            // With TOP gravity, y is the offset from the top edge: 10 px below it.
            dlg.window?.attributes?.y = 10
            dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dlg.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            dlg.setCancelable(false)
            dlg.showOnce("showCustomerPromptDialog")
        }
    }

    fun showEBTBalanceDialog(balance: Double, listener: (isOkay: Boolean) -> Unit) {
        val _activity = MPUtility.topActivity
        if (_activity != null) {
            val dlg = MPEBTBalanceDialog(_activity,balance,listener)
            // No window setup here, so this dialog keeps its own default background, animation and
            // cancel behaviour.
            dlg.showOnce("ebt_balance")
        }
    }

    /**
     * Returns null when the key is absent or the dialog has already been garbage-collected.
     */
    fun getDialogByKey(dialogKey: String): Dialog? {
        return activeDialogRefs[dialogKey]?.get()
    }

}
