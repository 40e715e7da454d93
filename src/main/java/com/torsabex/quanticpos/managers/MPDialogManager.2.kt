package com.torsabex.quanticpos.managers

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.additem.weighteditem.MPProductWeightDialog
import com.torsabex.quanticpos.dialogs.additem.weighteditem.MPProductWeightDialogView
import com.torsabex.quanticpos.dialogs.ageverification.MPAgeVerificationDialog
import com.torsabex.quanticpos.dialogs.customer.filter.MPCustomerFilteredListDialog
import com.torsabex.quanticpos.dialogs.customer.filter.MPEmployeeFilterDialog
import com.torsabex.quanticpos.dialogs.employee.filter.MPEmployeeFilteredListDialog
import com.torsabex.quanticpos.dialogs.failedprint.printpreview.MPPrintPreviewDialog
import com.torsabex.quanticpos.dialogs.failedprint.selectprintlist.MPSelectPrinterListDialog
import com.torsabex.quanticpos.dialogs.failedprint.selectprintlist.MPSelectPrinterListDialogView
import com.torsabex.quanticpos.dialogs.refund.refundamount.MPRefundAmountDialog
import com.torsabex.quanticpos.dialogs.resale.MPResaleCardCell
import com.torsabex.quanticpos.dialogs.resale.MPResaleCardDialog
import com.torsabex.quanticpos.dialogs.return_.MPReturnDialog
import com.torsabex.quanticpos.dialogs.userdefined.MPUserDefinedDialog
import com.torsabex.quanticpos.dialogs.userdefined.extrafields.MPUserDefinedExtraFieldDialog
import com.torsabex.quanticpos.dialogs.webviewreport.MPWebViewReportDialog
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.MPImageObject
import com.torsabex.quanticpos.model.cbmodels.CBUserDefinedPayment
import com.torsabex.quanticpos.model.datamodels.MPCustomerDM
import com.torsabex.quanticpos.model.datamodels.MPEmployeeDM
import com.torsabex.quanticpos.views.customers.CustomerListener
import com.torsabex.quanticpos.views.employee.EmployeeListener
import java.util.ArrayList
import java.util.HashMap

// Opens each kind of dialog on the top activity and sets up its window before showing it.
object MPDialogManager {

    // -------------------------------------------------------------------//
    // MARK: - Show product weight dialog
    // -------------------------------------------------------------------//
    fun showProductWeightDialog(model : MPAddItemModel, callback: (MPProductWeightDialogView, MPAddItemModel) -> Unit) {
        // Get the top activity to prevent crash
        val currentActivity = MPUtility.getTopActivity() ?: return

        // Reached only when a top activity exists. Otherwise the method has already returned
        // without showing anything, and callback is never called, so callers must not wait on it.
        val dialog = MPProductWeightDialog(model, currentActivity, callback)
        // Window features must be requested before any content is added to the dialog, so this
        // stays the first call after construction and well ahead of showing.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // ADJUST_PAN moves the window up to keep the focused field visible instead of resizing it,
        // so the full-screen layout keeps its height when the keyboard opens.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Gravity.TOP is 0x30 and Gravity.CENTER is 0x11, so the OR gives 0x31. TOP already holds
        // the vertical CENTER bit, so the result is top-aligned and only horizontally centred, not
        // fully centred.
        dialog.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER
        // setLayout writes width and height into the same attributes edited above and applies
        // them. All of this runs before showing, so the window opens with the final values.
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        
        // Not cancelable: the back key and touches outside do not dismiss it, so it closes only
        // through its own controls.
        dialog.setCancelable(false)
        // Each method passes its own name as the tag, so every dialog kind has a distinct tag. A
        // new method needs a tag of its own.
        showOnce(dialog, "showProductWeightDialog")
    }

    // -------------------------------------------------------------------//
    // MARK: - Show customer employee filter dialog
    // -------------------------------------------------------------------//
    fun showCustomerFilerDialog(callback: (HashMap<String, String>) -> Unit) {
        // Get the top activity to prevent crash
        val currentActivity = MPUtility.getTopActivity() ?: return

        // When no top activity exists the method has already returned, and callback never receives
        // a filter map.
        val dialog = MPEmployeeFilterDialog(currentActivity, callback)
        // Window features must be requested before content is added, so this call comes first and
        // before showing.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        // ColorDrawable(0) is fully transparent, the same as Color.TRANSPARENT used by other
        // dialogs here. It replaces the theme's framed background so only the dialog's own layout
        // is drawn.
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        dialog.setCancelable(false)
        showOnce(dialog, "showCustomerFilerDialog")
    }

    fun showCustomerFilerResultDialog(resultAry : ArrayList<MPCustomerDM>, listener: CustomerListener) {
        // Get the top activity to prevent crash
        val currentActivity = MPUtility.getTopActivity() ?: return

        // resultAry is handed over as is. With no top activity the method returned above and
        // listener gets no call.
        val dialog = MPCustomerFilteredListDialog(currentActivity, resultAry, listener)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        dialog.setCancelable(false)
        showOnce(dialog, "showCustomerFilerResultDialog")
    }

    fun showEmployeeFilerResultDialog(resultAry : ArrayList<MPEmployeeDM>, listener: EmployeeListener) {
        // Get the top activity to prevent crash
        val currentActivity = MPUtility.getTopActivity() ?: return

        // resultAry is handed over as is. With no top activity the method returned above and
        // listener gets no call.
        val dialog = MPEmployeeFilteredListDialog(currentActivity, resultAry, listener)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        dialog.setCancelable(false)
        showOnce(dialog, "showEmployeeFilerResultDialog")
    }

    // -------------------------------------------------------------------//
    // MARK: - Show user defined payment dialog
    // -------------------------------------------------------------------//
    fun showUserDefinedPaymentDialog(isFromCreditPay : Boolean, disSelectCallback: (CBUserDefinedPayment) -> Unit, disSaveCallback: (CBUserDefinedPayment) -> Unit) {
        // Get the top activity to prevent crash
        val currentActivity = MPUtility.getTopActivity() ?: return

        // Both callbacks go to the dialog. With no top activity neither is ever called.
        val dialog = MPUserDefinedDialog(currentActivity, isFromCreditPay, disSelectCallback, disSaveCallback)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        dialog.setCancelable(false)
        showOnce(dialog, "showUserDefinedPaymentDialog")
    }

    // -------------------------------------------------------------------//
    // MARK: - Show user defined extra field payment dialog
    // -------------------------------------------------------------------//
    fun showUserDefinedExtraFieldPaymentDialog(selectedPayment : CBUserDefinedPayment, disSaveCallback: (CBUserDefinedPayment) -> Unit) {
        // Get the top activity to prevent crash
        val currentActivity = MPUtility.getTopActivity() ?: return

        val dialog = MPUserDefinedExtraFieldDialog(currentActivity, selectedPayment, disSaveCallback)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        
        dialog.setCancelable(false)
        showOnce(dialog, "showUserDefinedExtraFieldPaymentDialog")
    }

    // -------------------------------------------------------------------//
    // MARK: - Show resale dialog
    // -------------------------------------------------------------------//
    fun showResaleDialog(callback: (MPResaleCardCell.MPResaleCardCellDM) -> Unit) {
        // Get the top activity to prevent crash
        val currentActivity = MPUtility.getTopActivity() ?: return

        val dialog = MPResaleCardDialog(currentActivity, callback)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        dialog.setCancelable(false)
        showOnce(dialog, "showResaleDialog")
    }

    // -------------------------------------------------------------------//
    // MARK: - Show return dialog
    // -------------------------------------------------------------------//
    fun showReturnDialog(callback: () -> Unit) {
        // Get the top activity to prevent crash
        val currentActivity = MPUtility.getTopActivity() ?: return

        // callback takes no arguments, so the caller learns only that the dialog reported back,
        // not any value from it.
        val dialog = MPReturnDialog(currentActivity, callback)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        dialog.setCancelable(false)
        showOnce(dialog, "showReturnDialog")
    }

    // -------------------------------------------------------------------//
    // MARK: - Show refund amount dialog
    // -------------------------------------------------------------------//
    fun showRefundAmountDialog(callback: () -> Unit) {
        // Get the top activity to prevent crash
        val currentActivity = MPUtility.getTopActivity() ?: return

        // The window is pinned to the top like the weight dialog, and callback carries no
        // arguments.
        val dialog = MPRefundAmountDialog(currentActivity, callback)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // As in the weight dialog, TOP (0x30) or CENTER (0x11) gives 0x31, which pins the window
        // to the top and centres it only horizontally.
        dialog.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        dialog.setCancelable(false)
        showOnce(dialog, "showRefundAmountDialog")
    }

    // -------------------------------------------------------------------//
    // MARK: - Show web view report view
    // -------------------------------------------------------------------//
    fun showWebViewReportView(htmlString: String, reportBitmap: MPImageObject? = null, reportBitmapWithLogo: MPImageObject? = null, title: String = localizedString(R.string.report), showPrintButton: Boolean = true, sizeFractionWidth: Float = 1.0f, sizeFractionHeight: Float = 1.0f, callback: (() -> Unit)? = null) {
        // Get the top activity to prevent crash
        val currentActivity = MPUtility.getTopActivity() ?: return

        // The size fractions go to the dialog unchanged. The window below is still set to
        // MATCH_PARENT, so these calls do not shrink the window by those fractions.
        val dialog = MPWebViewReportDialog(currentActivity, htmlString, reportBitmap, reportBitmapWithLogo, title, callback, showPrintButton, sizeFractionWidth, sizeFractionHeight)
        // This and the preview, printer and age dialogs leave the soft input mode at the window
        // default, unlike the dialogs above that pan.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        // dimAmount takes effect only together with FLAG_DIM_BEHIND, added next. 0.5f darkens what
        // lies behind by half. This is the only dialog in this file that sets the dim itself.
        dialog.window?.attributes?.dimAmount = 0.5f
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        dialog.setCancelable(false)
        showOnce(dialog, "showWebViewReportView")
    }

    // -------------------------------------------------------------------//
    // MARK: - Show print preview report view
    // -------------------------------------------------------------------//
    fun showPrintPreviewReportView(reportBitmap: MPImageObject? = null) {
        // Get the top activity to prevent crash
        val currentActivity = MPUtility.getTopActivity() ?: return

        // reportBitmap may be null, its default, and is passed to the dialog unchanged.
        val dialog = MPPrintPreviewDialog(currentActivity, reportBitmap)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        dialog.setCancelable(false)
        showOnce(dialog, "showPrintPreviewReportView")
    }

    // -------------------------------------------------------------------//
    // MARK: - Show printer select dialog
    // -------------------------------------------------------------------//
    fun showPrinterSelectDialog(listener: (MPSelectPrinterListDialogView.MPSelectPrinterListCellDM) -> Unit) {
        // Get the top activity to prevent crash
        val currentActivity = MPUtility.getTopActivity() ?: return

        val dialog = MPSelectPrinterListDialog(currentActivity, listener)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        dialog.setCancelable(false)
        showOnce(dialog, "showPrinterSelectDialog")
    }

    // -------------------------------------------------------------------//
    // MARK: - Show age verification dialog
    // -------------------------------------------------------------------//

    fun showAgeVerificationDialog(model: MPAddItemModel, callback: (MPAddItemModel) -> Unit) {
        // Get the top activity to prevent crash
        val currentActivity = MPUtility.getTopActivity() ?: return

        val dialog = MPAgeVerificationDialog(currentActivity, model, callback)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        dialog.setCancelable(false)
        showOnce(dialog, "showAgeVerificationDialog")
    }
}
