package com.torsabex.quanticpos.managers

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.dialogs.additem.additemupc.MPAddItemTrackInventView
import com.torsabex.quanticpos.dialogs.authnet.MPAuthNetPaymentDialog
import com.torsabex.quanticpos.dialogs.authnet.MPAuthNetPaymentDialogView
import com.torsabex.quanticpos.dialogs.cashmanagment.pinsettill.MPPinSetTillDialog
import com.torsabex.quanticpos.dialogs.dejavoomanual.MPDejavooManualDialog
import com.torsabex.quanticpos.dialogs.dejavoomanual.MPDejavooManualDialogView
import com.torsabex.quanticpos.dialogs.essreport.MPESSReportDialog
import com.torsabex.quanticpos.dialogs.ibxpayment.MPIBXPaymentDialog
import com.torsabex.quanticpos.dialogs.paymentsuccess.MPPaySuccessDialog
import com.torsabex.quanticpos.dialogs.questmanual.MPQuestManualDialog
import com.torsabex.quanticpos.dialogs.questmanual.MPQuestManualDialogView
import com.torsabex.quanticpos.dialogs.serialnumber.addserialnumber.MPAddSerialNumberDialog
import com.torsabex.quanticpos.dialogs.serialnumber.addserialnumber.MPSerialNumberItemView
import com.torsabex.quanticpos.dialogs.serialnumber.enterserialnumber.MPEnterSerialNumberDialog
import com.torsabex.quanticpos.dialogs.tipadjust.MPTipAdjustDialog
import com.torsabex.quanticpos.dialogs.tipprompt.MPTipPromptDialog
import com.torsabex.quanticpos.dialogs.tipsignature.MPTipSignatureDialog
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.MPOrderPayment
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBReportLayoutAssoc
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.datamodels.MPIBXManualCreditWebViewObjectDM
import com.torsabex.quanticpos.model.datamodels.MPPrintReceiptDM
import com.torsabex.quanticpos.model.datamodels.MPTipDM

/**
 * Builds each modal dialog and shows it with one shared window setup: no title, custom animation,
 * transparent background, full-screen layout, and not cancelable. Most dialogs attach to the
 * current top activity, while the tip dialogs use the caller's context.
 */
object MPDialogManager {

    // Add Item Modal Dialogs
    fun showAddSerialNumberDialog(
        obj: MPAddItemTrackInventView.MPAddItemTrackInventViewDM,
        callbackRefresh: (ArrayList<MPSerialNumberItemView.MPAddSerialNumCellDM>) -> Unit,
        callback: (ArrayList<MPSerialNumberItemView.MPAddSerialNumCellDM>) -> Unit
    ) {
        // If there is no top activity, the method returns without showing anything, and neither
        // callback will ever fire. Callers waiting on a callback get no signal in that case.
        val topActivity = MPUtility.getTopActivity() ?: return
        // The constructor takes callback before callbackRefresh, which is the reverse of this
        // method's parameter order. Swapping them here would swap which list handler runs.
        val myDialog = MPAddSerialNumberDialog(obj, topActivity, callback, callbackRefresh)
        // The no-title feature has to be requested before the dialog's content is added, or
        // Android throws. That is why it comes straight after construction and well before
        // showOnce.
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        // The window background is made transparent so only the dialog's own layout is visible,
        // with no default frame around it. MATCH_PARENT then stretches the window over the whole
        // screen.
        myDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.window?.attributes?.gravity = Gravity.CENTER
        myDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        // With cancelable off, back presses and outside touches do not close the dialog. Only the
        // dialog's own controls close it, so its callbacks are the only way out.
        myDialog.setCancelable(false)
        // Every method here passes its own name as the showOnce key. Keep that pattern when adding
        // a dialog so keys stay one per dialog.
        myDialog.showOnce("showAddSerialNumberDialog")
    }

    fun showEnterSerialNumberDialog(obj: MPAddItemModel, callback: (MPAddItemModel) -> Unit) {
        val topActivity = MPUtility.getTopActivity() ?: return
        val myDialog = MPEnterSerialNumberDialog(obj, topActivity, callback)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        myDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // This dialog alone anchors to the top and centers horizontally, while every other dialog
        // here is centered on both axes.
        myDialog.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        myDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        myDialog.setCancelable(false)
        myDialog.showOnce("showEnterSerialNumberDialog")
    }

    fun showPinSetTillDialog(callback: (String) -> Unit) {
        val topActivity = MPUtility.getTopActivity() ?: return
        val myDialog = MPPinSetTillDialog(topActivity, callback)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        myDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.window?.attributes?.gravity = Gravity.CENTER
        myDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        myDialog.setCancelable(false)
        myDialog.showOnce("showPinSetTillDialog")
    }

    fun showESSReportForEmployee(currentObject: CBReportLayoutAssoc?, callback: () -> Unit) {
        val topActivity = MPUtility.getTopActivity() ?: return
        val myDialog = MPESSReportDialog(topActivity, currentObject, callback)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        myDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.window?.attributes?.gravity = Gravity.CENTER
        myDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        myDialog.setCancelable(false)
        myDialog.showOnce("showESSReportForEmployee")
    }

    fun showTipPromptDialog(
        payRequest: MPPaymentRequestObject,
        ctx: Activity,
        listener: TipPromptListener,
    ) {
        // The tip dialogs use the context the caller passes in rather than the top activity, so
        // there is no early return when no activity is showing.
        val myDialog = MPTipPromptDialog(payRequest, ctx, listener)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        myDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.window?.attributes?.gravity = Gravity.CENTER
        myDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        myDialog.setCancelable(false)
        myDialog.showOnce("showTipPromptDialog")
    }

    fun showTipSignatureDialog(
        modelObj: MPTransactionObject,
        ctx: Context,
        order: CBOrder?,
        payment: CBPayment?,
        currentTrans: CBTransaction?,
        checkID: String,
        listener: (CBOrder, CBPayment) -> Unit,
    ) {
        val myDialog =
            MPTipSignatureDialog(modelObj, ctx, order, payment, currentTrans, checkID, listener)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        myDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.window?.attributes?.gravity = Gravity.CENTER
        myDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        myDialog.setCancelable(false)
        myDialog.showOnce("showTipSignatureDialog")
    }

    fun showTipAdjustDialog(
        orderPay: MPOrderPayment,
        tipDM: MPTipDM,
        isEditTip: Boolean,
        ctx: Context,
        listener: TipPromptListener,
    ) {
        // The constructor order (ctx, orderPay, tipDM, listener, isEditTip) differs from this
        // method's parameter order, so match by type and name when editing.
        val myDialog = MPTipAdjustDialog(ctx, orderPay, tipDM, listener, isEditTip)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        myDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.window?.attributes?.gravity = Gravity.CENTER
        myDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        myDialog.setCancelable(false)
        myDialog.showOnce("showTipAdjustDialog")

    }

    /**
     * The [dismissHandler] callback is invoked when the dialog is dismissed.
     */
    fun showOrderSuccessDialog(
        receiptOptionObject: MPPrintReceiptDM,
        order: CBOrder?,
        payment: CBPayment?,
        orderID: String,
        checkID: String,
        transID: String,
        dismissHandler: (() -> Unit)? = null,
    ) {
        val topActivity = MPUtility.getTopActivity() ?: return
        // Transaction mode is switched on before the dialog is even built, and only the dismiss
        // listener below switches it off. Any way this dialog closes must go through dismiss, or
        // the mode stays on after the sale screen is gone.
        MPPaxHelperManager.setInTransactionMode(true)
        val myDialog =
            MPPaySuccessDialog(receiptOptionObject, topActivity, order, payment, orderID, checkID, transID)
        myDialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        myDialog.window?.attributes?.gravity = Gravity.CENTER
        myDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        myDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.setCancelable(false)
        myDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        // This is the one dialog here with a dismiss listener. Clearing the mode comes before
        // dismissHandler, so the handler already sees transaction mode off.
        myDialog.setOnDismissListener {
            MPPaxHelperManager.setInTransactionMode(false)
            dismissHandler?.invoke()
        }
        myDialog.showOnce("showOrderSuccessDialog")
    }

    /**
     * Display IBX payment [MPIBXPaymentDialog].
     */
    fun showIBXDialog(webUrl: String, listener: (MPIBXManualCreditWebViewObjectDM?) -> Unit) {
        val topActivity = MPUtility.getTopActivity() ?: return
        // The listener's result is nullable, so the listener must handle a null result.
        val myDialog = MPIBXPaymentDialog(topActivity, webUrl, listener)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Pan mode shifts the window so a focused input stays above the keyboard instead of
        // resizing the full-screen layout. Each payment-entry dialog below sets it the same way.
        myDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        myDialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        myDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.window?.attributes?.gravity = Gravity.CENTER
        myDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        myDialog.setCancelable(false)
        myDialog.showOnce("showIBXDialog")
    }

    /**
     * Callbacks will return a [MPAuthNetPaymentDialogView.MPAuthNetManualCreditWebViewObjectDM] so you can perform logic.
     */
    fun showAuthNetPaymentDialog(
        webUrl: String,
        payRequest: MPPaymentRequestObject,
        listener: ((MPAuthNetPaymentDialogView.MPAuthNetManualCreditWebViewObjectDM) -> Unit),
        cancelCallback: () -> Unit,
    ) {
        val topActivity = MPUtility.getTopActivity() ?: return
        // Unlike the IBX dialog, this one takes a separate cancelCallback, and its listener result
        // is non-null.
        val myDialog = MPAuthNetPaymentDialog(topActivity, webUrl, payRequest, listener, cancelCallback)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        myDialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        myDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.window?.attributes?.gravity = Gravity.CENTER
        myDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        myDialog.setCancelable(false)
        myDialog.showOnce("showAuthNetPaymentDialog")
    }

    /**
     * Display Quest payment [MPQuestManualDialog].
     */
    fun showQuestPaymentDialog(
        webUrl: String,
        payRequest: MPPaymentRequestObject,
        listener: (MPQuestManualDialogView.MPQuestManualObjectDM?) -> Unit,
        cancelCallback: () -> Unit,
    ) {
        val topActivity = MPUtility.getTopActivity() ?: return
        val myDialog = MPQuestManualDialog(topActivity, webUrl, payRequest, listener, cancelCallback)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        myDialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        myDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.window?.attributes?.gravity = Gravity.CENTER
        myDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        myDialog.setCancelable(false)
        myDialog.showOnce("showQuestPaymentDialog")
    }

    fun showDejavooPaymentDialog(
        webUrl: String,
        payRequest: MPPaymentRequestObject,
        listener: ((MPDejavooManualDialogView.MPDejavooManualWebViewDM) -> Unit),
        cancelCallback: (() -> Unit),
    ) {
        val topActivity = MPUtility.getTopActivity() ?: return
        val myDialog =
            MPDejavooManualDialog(topActivity, webUrl, payRequest, listener, cancelCallback)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        myDialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        myDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.window?.attributes?.gravity = Gravity.CENTER
        myDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        myDialog.setCancelable(false)
        myDialog.showOnce("showDejavooPaymentDialog")
    }

}
