package com.torsabex.quanticpos.managers

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.callbacks.EmployeeListeners
import com.torsabex.quanticpos.callbacks.MPPrinterListener
import com.torsabex.quanticpos.dialogs.MPClockInDialog
import com.torsabex.quanticpos.dialogs.clockinout.MPClockInOutDialog
import com.torsabex.quanticpos.dialogs.clockinout.shiftdetail.MPEmployeeShiftDetailDialog
import com.torsabex.quanticpos.dialogs.configmodulebased.MPConfigModuleDM
import com.torsabex.quanticpos.dialogs.configmodulebased.MPConfigModuleDialog
import com.torsabex.quanticpos.dialogs.customer.callinname.MPCallInNameDialog
import com.torsabex.quanticpos.dialogs.customer.list.MPCustomerListDialog
import com.torsabex.quanticpos.dialogs.insufficientqty.MPInsufficientQtyDialog
import com.torsabex.quanticpos.dialogs.invoice.share.MPInvoiceShareDialog
import com.torsabex.quanticpos.dialogs.invoice.viewinvoice.MPInvoiceDialog
import com.torsabex.quanticpos.dialogs.openitem.MPOpenItemAddWithPriceDialog
import com.torsabex.quanticpos.dialogs.openitem.MPOpenItemDialog
import com.torsabex.quanticpos.dialogs.printer.scan.MPPrinterScanDialog
import com.torsabex.quanticpos.dialogs.tablewating.MPAddTableWaitingDialog
import com.torsabex.quanticpos.dialogs.tablewating.MPAddTableWaitingDialogView
import com.torsabex.quanticpos.dialogs.waitsendalert.MPSendWaitingAlertDialog
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBClockInOut
import com.torsabex.quanticpos.model.cbmodels.CBEmployee
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.model.datamodels.MPNegativeInventoryViewDM
import com.torsabex.quanticpos.model.datamodels.MPOpenItemDM
import com.torsabex.quanticpos.model.datamodels.MPSettingsConfigDM
import com.torsabex.quanticpos.views.catalogue.CatalogueListener
import com.torsabex.quanticpos.views.customers.CustomerListener
import com.torsabex.quanticpos.views.waitlist.MPWaitListItemView
import java.util.ArrayList
import java.util.HashMap

/**
 * Builds and shows each app dialog with the same window setup: no title bar, the shared dialog
 * animation, a transparent background, full-screen layout, and no cancel by back press or outside
 * tap. Each dialog is shown through showOnce, keyed by the name of the method that shows it.
 */
object MPDialogManager {

    /**
     * ctx has to be an Activity-backed context, because a dialog shown from an application context
     * has no window token to attach to.
     */
    fun showConfigModuleSettingDialog(list: ArrayList<MPConfigModuleDM>, model: MPSettingsConfigDM, ctx: Context) {
        MPConfigModuleDialog(model,list, ctx).apply {
            // requestWindowFeature only works before the dialog's content is added, so it runs
            // first and before showOnce.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            // The transparent background removes the default dialog frame, so only the dialog's
            // own layout is visible across the full-screen window.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            // A non-cancelable dialog ignores back presses and outside taps, so it can only close
            // through its own controls or code.
            setCancelable(false)
            // The key matches this method's name. Keep the keys distinct per method when adding or
            // renaming dialogs.
            showOnce("showConfigModuleSettingDialog")
        }
    }

    fun showClockInOutDialog(
        employee: CBEmployee,
        cbClockInOut: CBClockInOut?,
        ctx: Context,
        clockFrom: String,
        listener: EmployeeListeners
    ) {
        // cbClockInOut may be null and is passed to the dialog unchanged.
        MPClockInOutDialog(employee, cbClockInOut, ctx, clockFrom, listener).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            setCancelable(false)
            showOnce("showClockInOutDialog")
        }
    }

    fun showClockInPinDialog(callback: (Boolean, MPEmployeeManager.MPClockInActionType) -> Unit) {
        // With no top activity there is no window to attach to. The method then returns without
        // showing anything, and callback is never invoked.
        val mActivity = MPUtility.getTopActivity() ?: return
        MPClockInDialog(mActivity, callback).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // TOP or CENTER_HORIZONTAL anchors the window to the top edge instead of the center
            // used by most dialogs here.
            window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            setCancelable(false)
            showOnce("showClockInPinDialog")
        }
    }

    fun showEmployeeSummaryDialog(ctx: Context) {
        MPEmployeeShiftDetailDialog(ctx).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            setCancelable(false)
            showOnce("showEmployeeSummaryDialog")
        }
    }

    fun showInSufficientQtyDialog(
        model: MPNegativeInventoryViewDM,
        ctx: Activity,
        listener: CatalogueListener
    ) {
        MPInsufficientQtyDialog(model, ctx, listener).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            // With ADJUST_PAN the soft keyboard pans the window so the focused field stays
            // visible. The full-screen layout is not resized.
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            setCancelable(false)
            showOnce("showInSufficientQtyDialog")
        }
    }

    fun showOpenItemDialog(model: MPOpenItemDM, ctx: Activity, listener: CatalogueListener) {
        MPOpenItemDialog(model, ctx, listener).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            setCancelable(false)
            showOnce("showOpenItemDialog")
        }
    }

    fun showOpenItemNamePriceDialog(
        model: MPOpenItemDM,
        ctx: Activity,
        listener: CatalogueListener
    ) {
        MPOpenItemAddWithPriceDialog(model, ctx, listener).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            setCancelable(false)
            showOnce("showOpenItemNamePriceDialog")
        }
    }

    /**
     * customFields may be null and is handed to the dialog as is.
     */
    fun showCustomerListDialog(ctx: Context, customFields: HashMap<String, Any>?, listener: CustomerListener) {
        MPCustomerListDialog(ctx, customFields, listener).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setCancelable(false)
            showOnce("showCustomerListDialog")
        }
    }

    /**
     * waitInfo defaults to null and is passed through unchanged. If no activity is on top, nothing
     * is shown and listener is never called.
     */
    fun showAddTableWaitDialog(listener: (MPAddTableWaitingDialogView.MPAddTableWaitingPopupDM) -> Unit, waitInfo: MPWaitListItemView.MPTableWaitingCellDM? = null) {
        val mActivity = MPUtility.getTopActivity() ?: return
        MPAddTableWaitingDialog(mActivity, listener, waitInfo).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            setCancelable(false)
            showOnce("showAddTableWaitDialog")
        }
    }

    fun showSendWaitingAlertDialog(obj: MPWaitListItemView.MPTableWaitingCellDM, listener: (MPWaitListItemView.MPTableWaitingCellDM) -> Unit) {
        // If there is no top activity, the method returns early, so obj is never shown and
        // listener is never called.
        val mActivity = MPUtility.getTopActivity() ?: return
        MPSendWaitingAlertDialog(mActivity, obj, listener).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            setCancelable(false)
            showOnce("showSendWaitingAlertDialog")
        }
    }

    /**
     * Unlike the activity-lookup variants, this uses the caller's ctx directly, so ctx must belong
     * to a live activity.
     */
    fun showCallInNameDialog(ctx: Context, serviceAreaType: MPServiceAreaType, listener: (String, CBServiceArea) -> Unit) {
        MPCallInNameDialog(ctx,serviceAreaType,  listener).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            setCancelable(false)
            showOnce("showCallInNameDialog")
        }
    }

    /**
     * orderID is handed to the dialog without any check here. An empty or unknown id is left to
     * MPInvoiceDialog to handle.
     */
    fun showInvoiceDialog(orderID: String, ctx: Activity, listener: CommonListeners) {
        MPInvoiceDialog(orderID, ctx, listener).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            setCancelable(false)
            showOnce("showInvoiceDialog")
        }
    }

    fun showInvoiceShareDialog(orderID: String, ctx: Activity) {
        MPInvoiceShareDialog(orderID, ctx).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            setCancelable(false)
            showOnce("showInvoiceShareDialog")
        }
    }

    fun showPrinterScanDialog(ctx: Context, listener: MPPrinterListener) {
        // MPPrinterScanDialog takes the listener before the context, the reverse of this method's
        // parameters.
        MPPrinterScanDialog(listener, ctx).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setCancelable(false)
            showOnce("showPrinterScanDialog")
        }
    }
}
