package com.torsabex.quanticpos.managers

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.activity.result.ActivityResultCaller
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.dialogs.alert.MPAccountExpryAlertDialog
import com.torsabex.quanticpos.dialogs.connectpay.MPConnectPayDialog
import com.torsabex.quanticpos.dialogs.connectscanner.MPConnectBCScannerDialog
import com.torsabex.quanticpos.dialogs.costabove.MPCostAboveDialog
import com.torsabex.quanticpos.dialogs.creditdebit.MPCreditDebitDialog
import com.torsabex.quanticpos.dialogs.deposit.depositredeem.MPDepositRedeemListDialog
import com.torsabex.quanticpos.dialogs.deposit.takedeposit.MPDepositInfoDialog
import com.torsabex.quanticpos.dialogs.exactchange.MPExactChangeDialog
import com.torsabex.quanticpos.dialogs.extracharge.MPExtraChargeDialog
import com.torsabex.quanticpos.dialogs.failedprint.MPFailedPrintListDialog
import com.torsabex.quanticpos.dialogs.incomingcalls.MPIncomingCallsDialog
import com.torsabex.quanticpos.dialogs.syvivia.MPSyviviaScanDialog
import com.torsabex.quanticpos.dialogs.syvivia.MPSyviviaScanDialogView
import com.torsabex.quanticpos.dialogs.modifier.dialog.MPModifierDetailDialog
import com.torsabex.quanticpos.dialogs.pricecheck.MPPriceCheckDialog
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBCustomerDeposit
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.model.datamodels.MPModifierCollectionCellDM
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap

/**
 * Process-wide singleton, so every flag and map entry below outlives any single activity. Each
 * show method does nothing when MPUtility.getTopActivity() returns null.
 */
object MPDialogManager {

    private lateinit var messageDialog: MPBaseDialog
    private var isAddItemDialogOpen = false // Flag to track if dialog is open
    private var callerIdDialog: MPIncomingCallsDialog? = null
    private var isSyviviaScanDialogShowing = false // Flag to track MPSyviviaScanDialog
    private var isExtraChargeDialogShowing = false // Flag to track MPExtraChargeDialog
    private var isSplitDialogShowing = false // Flag to track MPSplitDialog
    /**
     * Keyed by a fixed per-method string, so the map never grows past one entry per show method.
     * Entries are overwritten, never removed, and a collected dialog just reads back as null.
     */
    private val activeDialogRefs = mutableMapOf<String, WeakReference<Dialog>>()

    /**
  * Shows a dialog only if no dialog with same key is currently visible.
  * Keeps only a WeakReference to the shown dialog.
  */
    private fun showOnce(dialog: Dialog, dialogKey: String) {
        // The check and the replacement happen under one lock, so two threads with the same key
        // cannot both pass the isShowing test.
        synchronized(activeDialogRefs) {
            val existing = activeDialogRefs[dialogKey]?.get()
            // Only a dialog that is still showing blocks a new one. A dismissed or
            // garbage-collected dialog under the same key is replaced.
            if (existing?.isShowing == true) return
            // The weak reference keeps this map from holding a dismissed dialog, and through it
            // the activity, in memory.
            activeDialogRefs[dialogKey] = WeakReference(dialog)
        }
        // show() runs outside the lock so the lock is never held while the window is added.
        dialog.show()
    }

    /**
  * DialogFragment variant — uses a String tag so FragmentManager tracks it internally.
  */
    private fun showOnce(
        dialogFragment: DialogFragment,
        fragmentManager: FragmentManager,
        dialogKey: String
    ) {
        // Any fragment already added under this tag blocks the call, whether or not its dialog is
        // visible. The key also serves as the fragment tag.
        val alreadyExists = fragmentManager.findFragmentByTag(dialogKey) != null
        if (alreadyExists) return
        dialogFragment.show(fragmentManager, dialogKey)
    }

    /**
     * Skipped while a cost-above dialog from an earlier call is still showing.
     */
    fun showCostAboveDialog() {
        MPUtility.getTopActivity()?.let { activity ->
            showOnce(MPCostAboveDialog(activity), "showCostAboveDialog")
        }
    }

    fun showPriceCheckDialog(item: CBItem, scannedUPC: String) {
        MPUtility.getTopActivity()?.let { activity ->
            showOnce(MPPriceCheckDialog(activity, item, scannedUPC), "showPriceCheckDialog")
        }
    }

    /**
     * Not routed through showOnce, so each call opens another alert even if one is already up.
     */
    fun showAccountExpAlertDialog() {
        MPUtility.getTopActivity()?.let { activity ->
            MPAccountExpryAlertDialog(activity).apply {
                // Back press and outside taps cannot dismiss the alert, so it closes only from its
                // own controls.
                setCancelable(false)
                show()
            }
        }
    }

    fun showConnectPayReaderDialog(listener: CommonListeners) {
        MPUtility.getTopActivity()?.let { activity ->
            MPConnectPayDialog(activity, listener).apply {
                // Window features must be requested before show(). Requesting them after content
                // is added throws.
                requestWindowFeature(Window.FEATURE_NO_TITLE) // Removes the default title bar
                window?.attributes?.windowAnimations =
                    R.style.CustomDialogAnimation // Apply custom dialog animations
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Makes dialog background transparent (for rounded corners)
                window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL // Position at top
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation // Enter and exit animation
                window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // Back press and outside taps are ignored, so the dialog closes only from its own
                // controls.
                this.setCancelable(false)
                // A second call while this dialog is showing builds a new instance but never shows
                // it.
                showOnce(this, "showConnectPayReaderDialog")
            }
        }
    }

    /**
     * The same window setup as the connect-pay dialog, under its own showOnce key.
     */
    fun showModifierDetailDialog(
        obj: MPModifierCollectionCellDM,
        callback: ((HashMap<String, Any>) -> Unit)
    ) {
        MPUtility.getTopActivity()?.let { activity ->
            MPModifierDetailDialog(activity, callback, obj).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE) // Removes the default title bar
                window?.attributes?.windowAnimations =
                    R.style.CustomDialogAnimation // Apply custom dialog animations
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Makes dialog background transparent (for rounded corners)
                window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL // Position at top
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation // Enter and exit animation
                window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                this.setCancelable(false)
                showOnce(this, "showModifierDetailDialog")
            }
        }
    }

    /**
     * The same window setup as the connect-pay dialog, under its own showOnce key.
     */
    fun showFailedPrintDialog(listener: ((MPTransactionObject) -> Unit)) {
        MPUtility.getTopActivity()?.let { activity ->
            MPFailedPrintListDialog(activity, listener).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE) // Removes the default title bar
                window?.attributes?.windowAnimations =
                    R.style.CustomDialogAnimation // Apply custom dialog animations
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Makes dialog background transparent (for rounded corners)
                window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL // Position at top
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation // Enter and exit animation
                window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                this.setCancelable(false)
                showOnce(this, "showFailedPrintDialog")
            }
        }
    }

    /**
     * aryCards is passed straight to the dialog, and the callback receives the chosen
     * CBCustomerDeposit.
     */
    fun showDepositRedeemDialog(aryCards: ArrayList<CBCustomerDeposit>, callback: ((CBCustomerDeposit) -> Unit)) {
        MPUtility.getTopActivity()?.let { activity ->
            MPDepositRedeemListDialog(activity, aryCards, callback).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE) // Removes the default title bar
                window?.attributes?.windowAnimations =
                    R.style.CustomDialogAnimation // Apply custom dialog animations
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Makes dialog background transparent (for rounded corners)
                window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL // Position at top
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation // Enter and exit animation
                window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                this.setCancelable(false)
                showOnce(this, "showDepositRedeemDialog")
            }
        }
    }


    /**
     * currentCBCustomer may be null and is forwarded to the dialog as is.
     */
    fun showCustomerDepositDialog(currentCBCustomer: CBCustomer?) {
        MPUtility.getTopActivity()?.let { activity ->
            MPDepositInfoDialog(activity, currentCBCustomer).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE) // Removes the default title bar
                window?.attributes?.windowAnimations =
                    R.style.CustomDialogAnimation // Apply custom dialog animations
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Makes dialog background transparent (for rounded corners)
                window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL // Position at top
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation // Enter and exit animation
                window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                this.setCancelable(false)
                showOnce(this, "showCustomerDepositDialog")
            }
        }
    }

    fun showConnectBarCodeReaderDialog(listener: CommonListeners) {
        MPUtility.getTopActivity()?.let { activity ->
            MPConnectBCScannerDialog(activity, listener).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE) // Removes the default title bar
                window?.attributes?.windowAnimations =
                    R.style.CustomDialogAnimation // Apply custom dialog animations
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Makes dialog background transparent (for rounded corners)
                window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL // Position at top
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation // Enter and exit animation
                window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                this.setCancelable(false)
                showOnce(this, "showConnectBarCodeReaderDialog")
            }
        }
    }

    /**
     * Unlike the top-anchored dialogs above, this one and the scan, exact-change and extra-charge
     * dialogs are centered.
     */
    fun showCreditDebitDialog(
        debitTxt: String,
        creditTxt: String,
        isCDS: Boolean,
        listener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
    ) {
        MPUtility.getTopActivity()?.let { activity ->
            MPCreditDebitDialog(debitTxt, creditTxt, activity, isCDS, listener).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE) // Removes the default title bar
                window?.attributes?.windowAnimations =
                    R.style.CustomDialogAnimation // Apply custom dialog animations
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Makes dialog background transparent (for rounded corners)
                window?.attributes?.gravity = Gravity.CENTER // Position at center
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation // Enter and exit animation
                window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                this.setCancelable(false)
                showOnce(this, "showCreditDebitDialog")
            }
        }
    }

    fun showExactChangeDialog(listenerExact: () -> Unit, listenerChange: () -> Unit) {
        MPUtility.getTopActivity()?.let { activity ->
            MPExactChangeDialog(activity, listenerExact, listenerChange).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE) // Removes the default title bar
                window?.attributes?.windowAnimations =
                    R.style.CustomDialogAnimation // Apply custom dialog animations
                window?.attributes?.gravity = Gravity.CENTER // Position at center
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation // Enter and exit animation
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Makes dialog background transparent (for rounded corners)
                window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                this.setCancelable(false)
                showOnce(this, "showExactChangeDialog")
            }
        }
    }

    fun showSyviviaScanDialog(
        caller: ActivityResultCaller? = null,
        listener: (MPSyviviaScanDialogView.MPSyviviaScanDM) -> Unit
    ) {
        // This flag is a second guard on top of showOnce. It is checked before any dialog is
        // built, so repeat calls create nothing.
        if (isSyviviaScanDialogShowing) return
        MPUtility.getTopActivity()?.let { activity ->
            isSyviviaScanDialogShowing = true
            MPSyviviaScanDialog(caller, activity, listener).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE) // Removes the default title bar
                window?.attributes?.windowAnimations =
                    R.style.CustomDialogAnimation // Apply custom dialog animations
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Makes dialog background transparent (for rounded corners)
                // With ADJUST_PAN the window shifts up instead of resizing when the keyboard
                // opens, so the input field stays visible.
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) // Pan content when the keyboard opens
                window?.attributes?.gravity = Gravity.CENTER // Position at center
                window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                this.setCancelable(false)
                // Clearing the flag on dismiss lets the next call show a new scan dialog. Without
                // it the flag would stay true and block every later call.
                setOnDismissListener { isSyviviaScanDialogShowing = false }
                // Because the dialog is not cancelable, cancel happens only through code. This
                // listener still clears the flag on that path.
                setOnCancelListener { isSyviviaScanDialogShowing = false }
                showOnce(this, "showSyviviaScanDialog")
            }
        }
    }

    fun showExtraChargeDialog(listener: () -> Unit) {
        // Same guard as the scan dialog: it is checked before building, set once an activity is
        // found, and cleared by the dismiss and cancel listeners.
        if (isExtraChargeDialogShowing) return
        MPUtility.getTopActivity()?.let { activity ->
            isExtraChargeDialogShowing = true
            MPExtraChargeDialog(activity, listener).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE) // Removes the default title bar
                window?.attributes?.windowAnimations =
                    R.style.CustomDialogAnimation // Apply custom dialog animations
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Makes dialog background transparent (for rounded corners)
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) // Pan content when the keyboard opens
                window?.attributes?.gravity = Gravity.CENTER // Position at center
                window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                this.setCancelable(false)
                // Without this reset, isExtraChargeDialogShowing would stay true after the first
                // dialog closes and no extra-charge dialog could open again.
                setOnDismissListener { isExtraChargeDialogShowing = false }
                setOnCancelListener { isExtraChargeDialogShowing = false }
                showOnce(this, "showExtraChargeDialog")
            }
        }
    }

}
