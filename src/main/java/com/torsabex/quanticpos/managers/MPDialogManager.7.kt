package com.torsabex.quanticpos.managers

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.Window
import android.view.WindowManager
import androidx.core.graphics.drawable.toDrawable
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.addnote.MPAddNoteDialog
import com.torsabex.quanticpos.dialogs.customer.addcustomernote.MPAddCustomerNoteDialog
import com.torsabex.quanticpos.dialogs.customer.custnoteslookup.MPCustNotesLoopUpDialog
import com.torsabex.quanticpos.dialogs.customer.editcustomer.MPEditCustomerDialog
import com.torsabex.quanticpos.dialogs.doordashdeliverydetails.MPDoorDashDeliveryDetailsDialog
import com.torsabex.quanticpos.dialogs.doordashdeliverydetails.MPDoorDashDeliveryTrackDialog
import com.torsabex.quanticpos.dialogs.employee.addemployee.MPAddEmployeeDialog
import com.torsabex.quanticpos.dialogs.paymentlink.MPPaymentLinkDialog
import com.torsabex.quanticpos.dialogs.printlabel.MPPrintLabelDialog
import com.torsabex.quanticpos.dialogs.table.tableadd.MPTableAddDialog
import com.torsabex.quanticpos.dialogs.table.tableadd.advance.MPAdvanceTableAddDialog
import com.torsabex.quanticpos.dialogs.updatestock.MPUpdateStockDialog
import com.torsabex.quanticpos.dialogs.updatestock.MPUpdateStockDialogView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBCustomerNote
import com.torsabex.quanticpos.model.cbmodels.CBEmployee
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import com.torsabex.quanticpos.model.datamodels.MPCustomerNoteDM
import com.torsabex.quanticpos.views.customers.CustomerListener
import com.torsabex.quanticpos.views.delivery.MPThirdPartyDeliveryView
import com.torsabex.quanticpos.views.employee.EmployeeListener
import com.torsabex.quanticpos.views.table.MPTableCellView
import com.torsabex.quanticpos.views.table.MPTableEditView
import com.torsabex.quanticpos.views.table.TableListener
import java.util.ArrayList
import java.util.HashMap
import kotlin.Pair
import kotlin.Unit

/**
 * Builds, styles and shows the app's dialogs. Each dialog's window is configured before show() so
 * the settings apply when the window is first added.
 */
object MPDialogManager {

    fun showAddTableOptionsDialog(shape: MPTableEditView.MPTableShapeDM,
                                  aryTables: ArrayList<CBTableLayout>,
                                  currServiceArea: CBServiceArea?,
                                  currMovingTable: MPTableCellView?,
                                  listener: TableListener) {

        // Uses the top activity as the dialog's context. If there is no top activity, nothing is
        // shown and the listener is never called.
        MPUtility.topActivity?.let { context ->

            if (MPCommonFunctions.enableSplitPrintColorTable) {

                val dialog = MPAdvanceTableAddDialog(context, shape, aryTables, currServiceArea, currMovingTable, listener)
                dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                // 0.toDrawable() is a ColorDrawable with color 0, which is fully transparent. The
                // theme's default dialog frame is replaced, so only the dialog's own layout is
                // visible.
                dialog.window?.setBackgroundDrawable(0.toDrawable())
                dialog.window?.attributes?.gravity = Gravity.CENTER
                dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                dialog.window?.setBackgroundDrawable(0.toDrawable())
                dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
                // This dialog is cancelable, so back or an outside touch can dismiss it without
                // calling the listener.
                dialog.setCancelable(true)
                dialog.showOnce("showAddTableOptionsDialog")

            } else {
                val dialog = MPTableAddDialog(context, shape, aryTables, currServiceArea, currMovingTable, listener)
                dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                dialog.window?.setBackgroundDrawable(0.toDrawable())
                dialog.window?.attributes?.gravity = Gravity.CENTER
                dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                dialog.window?.setBackgroundDrawable(0.toDrawable())
                dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
                dialog.setCancelable(true)
                dialog.showOnce("showAddTableOptionsDialog")
            }

        }

    }

    fun showEditCustomerDialog(customer: CBCustomer?,
                               listener: (cs: CBCustomer)-> Unit) {

        // Unlike the other methods, this one uses MPUtility.commonContext rather than a passed
        // context or the top activity.
        val dialog = MPEditCustomerDialog(context = MPUtility.commonContext, customer, listener)
        // requestWindowFeature has to run before the dialog's content view is set and before it is
        // shown, so keep it first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(0.toDrawable())
        // ADJUST_PAN moves the window up instead of resizing it when the keyboard opens, so the
        // focused field stays visible without a relayout.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(0.toDrawable())
        // Anchors the window to the top edge, centred horizontally, rather than centring it
        // vertically as the table and note dialogs do.
        dialog.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        // Not cancelable, so back and outside touches are ignored. The dialog must close itself
        // through its own controls.
        dialog.setCancelable(false)

        dialog.showOnce("showEditCustomerDialog")
    }

    fun showAddEmployeeDialog(customer: CBEmployee?,
                              ctx: Context,
                              listener: EmployeeListener) {

        val dialog = MPAddEmployeeDialog(ctx, customer, listener)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(0.toDrawable())
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(0.toDrawable())
        dialog.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.setCancelable(false)

        dialog.showOnce("showAddEmployeeDialog")
    }

    /**
     * The listener receives the inventory value produced by MPUpdateStockDialogView.
     */
    fun showUpdateStockDialog(ctx: Context,
                              item: CBItem?,
                              listener: (inventory: MPUpdateStockDialogView.MPItnventoryDM) -> Unit) {

        val dialog = MPUpdateStockDialog(ctx, item, listener)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(0.toDrawable())
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(0.toDrawable())
        dialog.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.setCancelable(false)

        dialog.showOnce("showUpdateStockDialog")
    }

    fun showDoordashDeliveryTrackDialog(ctx: Context,
                                        url: String? = "")  {

        // A null url becomes an empty string because the dialog is given a non-null String.
        val dialog = MPDoorDashDeliveryTrackDialog(ctx, url ?: "")
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(0.toDrawable())
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(0.toDrawable())
        dialog.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.setCancelable(false)

        dialog.showOnce("showDoordashDeliveryTrackDialog")
    }

    fun showDoordashDeliveryDetailsDialog(ctx: Context,
                                          details: Pair<CBOrder, MPThirdPartyDeliveryView.MPTPDDemoModel>,
                                          aryThirdPartyDelivery: ArrayList<Pair<Boolean, HashMap<String, Any>>>) {

        val dialog = MPDoorDashDeliveryDetailsDialog(ctx, details, aryThirdPartyDelivery)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(0.toDrawable())
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(0.toDrawable())
        dialog.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.setCancelable(false)

        dialog.showOnce("showDoordashDeliveryDetailsDialog")
    }

    fun showPrintLabelDialog(ctx: Context,
                             item: CBItem? = null,
                             isMultiple: Boolean = false,
                             listener: ()-> Unit) {

        val dialog = MPPrintLabelDialog(ctx, item, isMultiple, listener)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(0.toDrawable())
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(0.toDrawable())
        dialog.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.setCancelable(false)

        dialog.showOnce("showPrintLabelDialog")
    }

    /**
     * The note and customer IDs are passed straight to the dialog, and results come back through
     * the CustomerListener.
     */
    fun showAddCustomerNoteDialog(noteID: String,
                                  customerID: String,
                                  ctx: Context,
                                  listener: CustomerListener) {

        val dialog = MPAddCustomerNoteDialog(noteID, customerID, ctx, listener)
        // This group sets no soft input mode, so the window keeps its theme's keyboard behaviour.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(0.toDrawable())
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.setCancelable(false)

        dialog.showOnce("showAddCustomerNoteDialog")
    }

    /**
     * Both lists are handed to the dialog as they are. callbackSave and callbackCancel are the
     * dialog's only way to report back to the caller.
     */
    fun showCustomerNoteLoopUpDialog(ary: ArrayList<MPCustomerNoteDM>,
                                     aryCustomerNotes: ArrayList<CBCustomerNote>,
                                     customer: CBCustomer,
                                     callbackSave: ()->Unit,
                                     callbackCancel: ()->Unit) {

        // If there is no top activity, the note lookup is skipped and neither callback runs.
        MPUtility.topActivity?.let { context ->

            val dialog = MPCustNotesLoopUpDialog(context, customer, ary, aryCustomerNotes, callbackSave, callbackCancel)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dialog.window?.setBackgroundDrawable(0.toDrawable())
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
            dialog.setCancelable(false)

            dialog.showOnce("showCustomerNoteLoopUpDialog")
        }
    }

    /**
     * preText is passed to the dialog unchanged, and the listener receives a String from it.
     */
    fun showAddOrderNoteDialog(preText: String, listener: (String)->Unit) {

        // If there is no top activity, the note dialog is skipped and the listener is never
        // called.
        MPUtility.topActivity?.let { context ->

            val dialog = MPAddNoteDialog(context, preText, listener)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dialog.window?.setBackgroundDrawable(0.toDrawable())
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
            dialog.setCancelable(false)

            dialog.showOnce("showAddOrderNoteDialog")
        }
    }

    /**
     * Takes an Activity directly instead of resolving the top activity.
     */
    fun showPaymentLinkDialog(qrBitmap: Bitmap, ctx: Activity) {
        val dialog = MPPaymentLinkDialog(qrBitmap, ctx)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(0.toDrawable())
        dialog.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.setCancelable(false)

        dialog.showOnce("showPaymentLinkDialog")
    }

}
