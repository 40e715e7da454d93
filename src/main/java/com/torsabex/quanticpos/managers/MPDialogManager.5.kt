package com.torsabex.quanticpos.managers

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.dialogs.cashmanagment.addpaypayout.MPCashDrawerAddPayInPayOutDialog
import com.torsabex.quanticpos.dialogs.cashmanagment.mediacount.MPMediaCountDialog
import com.torsabex.quanticpos.dialogs.confirmation.MPConfirmDialog
import com.torsabex.quanticpos.dialogs.confirmation.MPSmallConfirmDialog
import com.torsabex.quanticpos.dialogs.duplicatetransaction.MPDuplicateTransDialog
import com.torsabex.quanticpos.dialogs.editsmalltext.MPEditSmallTextDialog
import com.torsabex.quanticpos.dialogs.editsmalltext.MPEditSmallTextDialogView
import com.torsabex.quanticpos.dialogs.entercard.CardNumberListener
import com.torsabex.quanticpos.dialogs.entercard.MPEnterCardDialog
import com.torsabex.quanticpos.dialogs.guestcount.MPGuestCountDialog
import com.torsabex.quanticpos.dialogs.guestcount.MPGuestCountDialogView
import com.torsabex.quanticpos.dialogs.managerpin.MPManagerPinDialog
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.dialogs.printerreroute.MPReroutePrinterDialog
import com.torsabex.quanticpos.dialogs.printerreroute.PrinterRerouteDisplayItem
import com.torsabex.quanticpos.dialogs.receiptoptions.MPReceiptOptionsDialog
import com.torsabex.quanticpos.dialogs.selectguestcount.MPSelectGuestCountDialog
import com.torsabex.quanticpos.dialogs.transcancelled.MPTransCancelledDialog
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.ReceiptOptions
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBCashManagement
import com.torsabex.quanticpos.model.cbmodels.CBCurrency
import com.torsabex.quanticpos.model.cbmodels.CBCurrencyBreakdown
import java.util.ArrayList

// MPDialogManager opens the app's dialogs on the top activity and shows each of them once.
// These members are declared in the other parts of this object:
//   private fun Dialog.showOnce(dialogKey: String)
//   private fun DialogFragment.showOnce(fragmentManager: FragmentManager, dialogKey: String)
//   fun showConfirmationDialogWithThirdBtn(positiveTxt: String, negativeTxt: String, thirdBtnTxt: String, message: String, title: String, listeners: ConfirmationListeners)
object MPDialogManager {

    //region shows singleton object dialogs

    fun showManagerPinPadDialog(priv:String,type:Int,listener: ManagerPinListener) {
        // Without a top activity nothing is shown and the call returns silently, because the
        // dialog needs an activity context to attach its window.
        MPUtility.getTopActivity()?.let {
            val dialog =  MPManagerPinDialog(priv,type,it, listener)
            // Must run before showOnce: requestWindowFeature has to come before the dialog's
            // content is set, which happens when it is first shown.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            // A transparent window background removes the default dialog frame, so the custom
            // layout set to MATCH_PARENT below draws across the whole screen.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.window?.setGravity(Gravity.CENTER)
            // Back presses and outside touches cannot dismiss it, so the listener is the only way
            // out.
            dialog.setCancelable(false)
            // Each method passes its own name as the key, so one kind of dialog is never blocked
            // by another.
            dialog.showOnce("showManagerPinPadDialog")
        }
    }

    fun showEnterCardDialog(precision: Int, ctx: Context?, callback: CardNumberListener) {
        // An explicit context wins; the top activity is used only when ctx is null, and nothing is
        // shown if both are null.
        val context = ctx ?: MPUtility.getTopActivity()
        context?.let {
            val dialog = MPEnterCardDialog(it, precision, callback)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            dialog.showOnce("showEnterCardDialog")
        }
    }

    /**
     * Unlike the others, this uses show() directly with no showOnce key and no window setup, so
     * every call opens a new dialog with the default look.
     */
    fun showTransactionCancelDialog(positiveTxt:String, message:String, listeners: CommonListeners){
        MPUtility.getTopActivity()?.let{
            val dialog = MPTransCancelledDialog(positiveTxt,message,it, listeners)
            dialog.setDismissOnClickBack(true)
            dialog.show()
        }
    }

    fun showEditSmallTextDialog(obj: MPEditSmallTextDialogView.MPEditTextObject, listeners: CommonListeners) {
        MPUtility.getTopActivity()?.let {
            val dialog = MPEditSmallTextDialog(obj, it, listeners)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Anchored to the top and centred horizontally, unlike the centred dialogs elsewhere
            // in this object.
            dialog.window?.attributes?.gravity = Gravity.TOP.or(Gravity.CENTER_HORIZONTAL)
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            dialog.showOnce("showEditSmallTextDialog")
        }

    }

    fun showConfirmationDialog(positiveTxt: String, negativeTxt: String, message: String, title: String, listeners: CommonListeners) {

        // This early return is what lets the !! below hold; both read the top activity separately.
        if (MPUtility.getTopActivity() == null || MPUtility.getTopActivity() == null) return

        val dialog = MPConfirmDialog(positiveTxt, negativeTxt, message, title, MPUtility.getTopActivity()!!, listeners)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.setCancelable(false)
        dialog.showOnce("showConfirmationDialog")
    }

    /**
     * Returns the created dialog so the caller can act on it later, or null when there is no top
     * activity.
     */
    fun showPrinterRerouteDialog(
        printerItems: List<PrinterRerouteDisplayItem>,
        listeners: CommonListeners,
        onRerouteOnce: () -> Unit
    ): MPReroutePrinterDialog? {
        // A var captured by the lambda can't be smart-cast, hence the ?. calls on it.
        var dialog: MPReroutePrinterDialog? = null
        MPUtility.getTopActivity()?.let {
            dialog = MPReroutePrinterDialog(
                printerItems,
                it,
                listeners,
                onRerouteOnce
            )
            dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog?.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog?.window?.setGravity(Gravity.CENTER)
            dialog?.setCancelable(false)
            dialog?.let { shownDialog -> shownDialog.showOnce("showPrinterRerouteDialog") }
        }

        return dialog
    }

    /**
     * The button texts default to the localized yes and no, so callers usually pass only message,
     * title and listeners.
     */
    fun showSmallConfirmationDialog(positiveTxt: String = localizedString(R.string.yes), negativeTxt: String = localizedString(R.string.no), message: String, title: String, listeners: CommonListeners) {

        MPUtility.getTopActivity()?.let {

            val dialog = MPSmallConfirmDialog(positiveTxt, negativeTxt, message, title, it, listeners)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.window?.setGravity(Gravity.CENTER)
            dialog.setCancelable(false)
            dialog.showOnce("showSmallConfirmationDialog")
        }
    }

    //endregion

    //region shows customizable dialogs

    fun showDuplicatePromptDialog(ctx: Context, listener: (String) -> Unit) {
        // The caller's context is used as given, with no top-activity fallback and no null check.
        val dialog = MPDuplicateTransDialog(ctx, listener)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        // No transparent background is set here, so the default dialog window background stays.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.showOnce("showDuplicatePromptDialog")
    }

    fun showAddPayInPayOutDialog(title: String, type: Int, drawer: CBCashManagement, callback: () -> Unit) {
        MPUtility.getTopActivity()?.let {
            val dialog = MPCashDrawerAddPayInPayOutDialog(title, type, drawer, callback, it)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            dialog.showOnce("showAddPayInPayOutDialog")
        }
    }

    /**
     * prefillCurrency may be null and is handed to the dialog unchanged.
     */
    fun showMediaCountDialog(isForTill: Boolean, prefillCurrency: ArrayList<CBCurrency>?, callback: (CBCurrencyBreakdown, Double) -> Unit) {
        MPUtility.getTopActivity()?.let {
            val dialog = MPMediaCountDialog(isForTill, prefillCurrency, callback, it)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            dialog.showOnce("showMediaCountDialog")
        }
    }

    fun showGuestCountDialog(listener: MPGuestCountDialogView.MPDiningGuestCountViewStartTabCallBack) {
        MPUtility.getTopActivity()?.let {
            val dialog = MPGuestCountDialog(it,listener)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            dialog.showOnce("showGuestCountDialog")
        }
    }

    fun showSelectGuestCountDialog(listener: MPGuestCountDialogView.MPDiningGuestCountViewStartTabCallBack) {
        MPUtility.getTopActivity()?.let {
            val dialog = MPSelectGuestCountDialog(it,listener)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            dialog.showOnce("showSelectGuestCountDialog")
        }
    }

    /**
     * The callback receives the chosen ReceiptOptions together with a String.
     */
    fun showCDSReceiptOptionDialog(callback: (ReceiptOptions, String) -> Unit) {
        MPUtility.getTopActivity()?.let {
            val dialog = MPReceiptOptionsDialog(it, callback)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            dialog.showOnce("showCDSReceiptOptionDialog")
        }
    }

    //endregion

}
