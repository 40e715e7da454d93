package com.torsabex.quanticpos.managers

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.MPPrinterListener
import com.torsabex.quanticpos.dialogs.additem.MPAddItemDialog
import com.torsabex.quanticpos.dialogs.discount.MPDiscountDialog
import com.torsabex.quanticpos.dialogs.gratuity.MPGratuityDialog
import com.torsabex.quanticpos.dialogs.incomingcalls.MPIncomingCallsDialog
import com.torsabex.quanticpos.dialogs.loyaltyitem.MPPOSRedeemItemLevelDialog
import com.torsabex.quanticpos.dialogs.printer.add.MPAddPrinterDialog
import com.torsabex.quanticpos.dialogs.printer.detail.MPPrinterDetailDialog
import com.torsabex.quanticpos.dialogs.reward.MPRewardDialog
import com.torsabex.quanticpos.dialogs.rewardearned.MPRewardEarnedPOSCDSDialog
import com.torsabex.quanticpos.dialogs.rewardredeem.MPRewardRedeemDialog
import com.torsabex.quanticpos.dialogs.scancoupon.MPScanCouponDialog
import com.torsabex.quanticpos.dialogs.taxexempt.MPTaxExemptDialog
import com.torsabex.quanticpos.dialogs.voidcomp.MPVoidCompDialog
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.MPVoidCompViewType
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.datamodels.MPCallerIDCall
import com.torsabex.quanticpos.views.customers.CustomerListener

/**
 * Builds each dialog, gives it the same window setup (no title, CustomDialogAnimation, transparent
 * full-screen window, fixed cancelable flag), then hands it to showOnce with a name string.
 */
object MPDialogManager {

    /**
     * Takes an explicit Activity instead of looking up the top activity, so the caller decides
     * which screen owns the dialog.
     */
    fun showPrinterAddDialog(cbPeripheral: CBPeripheral, ctx: Activity, listener: MPPrinterListener) {
        val dialog = MPAddPrinterDialog(cbPeripheral, ctx, listener)

        // requestWindowFeature must run before the dialog's content is set, which happens when it
        // is shown, or Android throws. Keep it first in this setup.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The attributes are edited in place, without setAttributes. That only takes effect
        // because the window has not been added yet, so these lines must stay before showOnce.
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation;
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The add screen anchors to the top instead of the centre, so its form stays clear of the
        // on-screen keyboard.
        dialog.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        // Adjust-pan shifts the window so the focused field stays above the keyboard instead of
        // resizing the layout.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Fills the whole screen. With the transparent background, the dialog's own layout draws
        // any visible card and dimmed area.
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        // With cancelable set to false, back press and outside touches are ignored. The dialog has
        // to dismiss itself, normally through the listener paths.
        dialog.setCancelable(false)
        showOnce(dialog, "showPrinterAddDialog")

    }

    fun showPrinterDetailDialog(cbPeripheral: CBPeripheral, ctx: Activity, listener: MPPrinterListener) {
        val dialog = MPPrinterDetailDialog(cbPeripheral, ctx, listener)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation;
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        showOnce(dialog, "showPrinterDetailDialog")
    }

    fun showRewardDialog(listener: CustomerListener) {

        // If there is no top activity, nothing is shown and neither listener is ever invoked.
        // Callers must not wait on a callback in that case.
        MPUtility.getTopActivity()?.let { activity ->
            val dialog = MPRewardDialog(activity, listener)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation;
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            showOnce(dialog, "showRewardDialog")
        }
    }

    fun showRedeemItemLevelDialog(callBack: (Boolean) -> Unit) {

        // If there is no top activity, callBack is never called.
        MPUtility.getTopActivity()?.let { activity ->
            val dialog = MPPOSRedeemItemLevelDialog(activity, false, callBack)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation;
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            // This is the only cancelable dialog here, so back press or an outside touch can close
            // it without going through its own buttons.
            dialog.setCancelable(true)
            showOnce(dialog, "showRewardDialog")
        }
    }

    fun showRewardRedeemDialog(listener : (Double)->Unit ,listenerSkip:()->Unit ) {
        MPUtility.getTopActivity()?.let { activity ->
            val dialog = MPRewardRedeemDialog(activity, listener, listenerSkip)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation;
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            showOnce(dialog, "showRewardRedeemDialog")
        }
    }

    fun showRedeemEarnDialog(listener : ()->Unit,listenerSkip:()->Unit) {
        MPUtility.getTopActivity()?.let { activity ->
            val dialog = MPRewardEarnedPOSCDSDialog(activity,listenerSkip,listener)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation;
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            showOnce(dialog, "showRedeemEarnDialog")
        }
    }

    fun showScanCouponDialog() {
        MPUtility.getTopActivity()?.let { activity ->
            val dialog = MPScanCouponDialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation;
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            showOnce(dialog, "showScanCouponDialog")
        }
    }

    /**
     * Holds only the most recently built incoming-call dialog. Each call to showIncomingCallDialog
     * replaces it.
     */
    var callerIdDialog: MPIncomingCallsDialog? = null

    /**
     * Unlike the other dialogs, this one is built on the caller's context rather than the top
     * activity, and it is also kept in callerIdDialog.
     */
    fun showIncomingCallDialog(
        ctx: Context,
        callerLines: ArrayList<MPCallerIDCall>,
        onCallerSelected: (MPCallerIDCall, Long) -> Boolean,
        onDialogDismiss: () -> Boolean,
    ) {

        callerIdDialog = MPIncomingCallsDialog(
            ctx,
            callerLines,
            onCallerSelected,
            onDialogDismiss
        )

        callerIdDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        callerIdDialog?.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        callerIdDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        callerIdDialog?.window?.attributes?.gravity = Gravity.CENTER
        callerIdDialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        callerIdDialog?.setCancelable(false)
        // The let unwraps the nullable property so showOnce gets a non-null dialog.
        callerIdDialog?.let {
            showOnce(it, "showIncomingCallDialog")
        }
    }

    /**
     * empRoleAssoc may be null and is passed through unchanged to the dialog.
     */
    fun showVoidCompDialog(
        type: MPVoidCompViewType,
        empRoleAssoc: CBEmpRoleAssociation?,
        listener: (MPVoidCompViewType, Map<String, Any>) -> Unit,
        listenerClose: () -> Unit,
    ) {
        MPUtility.getTopActivity()?.let { activity ->
            val dialog = MPVoidCompDialog(
                activity,
                type,
                empRoleAssoc,
                listener,
                listenerClose
            )
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation;
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes?.gravity = Gravity.CENTER
            // Adjust-pan is set for the dialogs with text entry: void/comp, discount, gratuity,
            // tax exempt, add item and the printer screens.
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            showOnce(dialog, "showVoidCompDialog")
        }
    }

    fun showDiscountDialog(
        empRoleAssoc: CBEmpRoleAssociation?,
        listener: (HashMap<String, Any>) -> Unit,
    ) {
        MPUtility.getTopActivity()?.let { activity ->
            val dialog = MPDiscountDialog(
                activity,
                empRoleAssoc,
                listener
            )
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation;
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            showOnce(dialog, "showDiscountDialog")
        }
    }

    fun showGratuityDialog(
        listener: () -> Unit,
    ) {
        MPUtility.getTopActivity()?.let { activity ->
            val dialog = MPGratuityDialog(
                activity,
                listener
            )
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation;
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            showOnce(dialog, "showGratuityDialog")
        }
    }

    fun showTaxExemptDialog(
        empRoleAssoc: CBEmpRoleAssociation?,
        listener: () -> Unit
    ) {
        MPUtility.getTopActivity()?.let { activity ->
            val dialog = MPTaxExemptDialog(
                activity,
                empRoleAssoc,
                listener
            )
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation;
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            showOnce(dialog, "showTaxExemptDialog")
        }
    }

    fun showAddItemDialog(
        cbItem: CBItem,
        listener: (CBItem) -> Unit,
    ) {

        MPUtility.getTopActivity()?.let { activity ->
            val dialog = MPAddItemDialog(
                cbItem, activity, listener
            )
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation;
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            showOnce(dialog, "showAddItemDialog")
        }
    }

}
