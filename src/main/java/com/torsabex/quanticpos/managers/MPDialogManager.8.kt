package com.torsabex.quanticpos.managers

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.dialogs.additem.addcategory.MPAddCategoryDialog
import com.torsabex.quanticpos.dialogs.additem.addcategory.MPAddCategoryDialogView
import com.torsabex.quanticpos.dialogs.additem.additemupc.MPAddItemUPCDialog
import com.torsabex.quanticpos.dialogs.additem.addsubcategory.MPAddSubCategoryDialog
import com.torsabex.quanticpos.dialogs.additem.addsubcategory.MPAddSubCategoryDialogView
import com.torsabex.quanticpos.dialogs.bartab.MPBarTabDialog
import com.torsabex.quanticpos.dialogs.camerascanner.MPCameraScannerDialog
import com.torsabex.quanticpos.dialogs.customer.citycheers.MPCityCheersExpressDialog
import com.torsabex.quanticpos.dialogs.customer.como.MPComoDialog
import com.torsabex.quanticpos.dialogs.customer.genericthirdparty.MPGenericTpcDialog
import com.torsabex.quanticpos.dialogs.customer.skandata.MPSkanDataDialog
import com.torsabex.quanticpos.dialogs.multimerchant.MPMultiMerchantDialog
import com.torsabex.quanticpos.dialogs.ship.MPShipDialog
import com.torsabex.quanticpos.dialogs.ship.ShipListener
import com.torsabex.quanticpos.dialogs.takeout.MPTakeoutDialog
import com.torsabex.quanticpos.dialogs.test.MPTestDialog
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.model.MPDeliveryEnterInfoPopupDM
import com.torsabex.quanticpos.model.MPServiceAreaSelectedModel
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea

// Opens and shows the app's dialogs.
object MPDialogManager {

    fun showBarTabDialog(order: CBOrder?, listener: ShipListener, isFromTable: Boolean) {
        // Dialogs that need an Activity window are built on whatever activity is on top. When
        // there is none, nothing is shown and the listener is never called.
        val activity = MPUtility.getTopActivity()
        activity?.let {
            val shipOrDeliveryDialog = MPBarTabDialog(order, activity, listener, isFromTable)
            shipOrDeliveryDialog.apply {
                // Window features must be requested before the dialog's content is set or shown,
                // so this stays first in the setup block.
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                // A transparent window background lets the dialog's own layout draw its shape.
                // Without it the platform's default frame shows behind the content.
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.attributes?.gravity = Gravity.CENTER
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // A full-screen window lets the layout decide where the visible card sits, so
                // gravity only matters if the content is smaller than the window.
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                // The dialog is not cancelable, so back press and outside taps do not close it. It
                // closes only through its own controls.
                setCancelable(false)
            }
            shipOrDeliveryDialog.showOnce("showBarTabDialog")
        }
    }

    fun showShipOrDeliveryDialog(serviceAreaID: String, dm: MPDeliveryEnterInfoPopupDM?, listener: ShipListener) {
        val activity = MPUtility.getTopActivity()
        activity?.let {
            val shipOrDeliveryDialog = MPShipDialog(serviceAreaID, dm, activity, listener)
            shipOrDeliveryDialog.apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // Anchored to the top so input fields stay above the soft keyboard area.
                window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                // With ADJUST_PAN the window shifts to keep the focused field visible instead of
                // being resized.
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                setCancelable(false)
            }

            shipOrDeliveryDialog.showOnce("showShipOrDeliveryDialog")
        }
    }

    fun showTakeoutDialog(dm: MPServiceAreaSelectedModel?, serviceArea: CBServiceArea, listener: ShipListener) {
        val activity = MPUtility.getTopActivity()
        activity?.let {
            val shipOrDeliveryDialog = MPTakeoutDialog(dm, serviceArea, activity, listener)
            shipOrDeliveryDialog.apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                setCancelable(false)
            }
            shipOrDeliveryDialog.showOnce("showTakeoutDialog")
        }
    }

    /**
     * Uses the caller's context instead of the top activity. The context must be able to host a
     * dialog window, or showing it fails.
     */
    fun showAddCategory(ctx: Context, handler: (data: MPAddCategoryDialogView.MPAddCategoryViewDM) -> Unit) {
        val addCategoryDialog = MPAddCategoryDialog(ctx, handler)
        addCategoryDialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setCancelable(false)
        }
        addCategoryDialog.showOnce("showAddCategory")
    }



    fun showExpressCheckDialog(ctx: Context) {
        val cityCheersExpressDialog = MPCityCheersExpressDialog(ctx)
        cityCheersExpressDialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setCancelable(false)
        }
        cityCheersExpressDialog.showOnce("showExpressCheckDialog")
    }

    fun showComoDialog(ctx: Context, comoParams: Map<String, Any>? = null) {
        val comoDialog = MPComoDialog(ctx, comoParams)
        comoDialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setCancelable(false)
        }
        comoDialog.showOnce("showComoDialog")
    }

    fun showSkanDataDialog(ctx: Context, skanDataParams: Map<String, Any>? = null) {
        val skanDataDialog = MPSkanDataDialog(ctx, skanDataParams)
        skanDataDialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setCancelable(false)
        }
        skanDataDialog.showOnce("showSkanDataDialog")
    }

    // GENERIC DATA
    fun showGenericTpcDialog(ctx: Context, genericDataParams: Map<String, Any>? = null) {
        val skanDataDialog = MPGenericTpcDialog(ctx, genericDataParams)
        skanDataDialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setCancelable(false)
        }
        skanDataDialog.showOnce("showGenericTpcDialog")
    }

    fun showSubAddCategory(parentID: String, ctx: Context, handler: (data: MPAddSubCategoryDialogView.MPAddSubCategoryViewDM) -> Unit) {
        val addSubcategoryDialog = MPAddSubCategoryDialog(parentID, ctx, handler)
        addSubcategoryDialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setCancelable(false)
        }
        addSubcategoryDialog.showOnce("showSubAddCategory")
    }


    fun showCameraScanDialog(
        ctx: Context,
        listener: (String) -> Unit,
        dismissHandler: (() -> Unit)? = null,
        acceptExternalScanner: Boolean = false
    ) {
        // On an internal PAX device the hardware scanner is used instead of the camera dialog. The
        // cache flag is set first so other code can tell the PAX scanner is up. The early return
        // means none of the dialog setup below applies.
        if (MPUtility.isRunningOnInternalPax) {
            MPCacheManager.setPaxScannerOpened(true)
            MPPaxHelperManager.openPaxScanner(
                ctx,
                { scannedValue -> listener(scannedValue) },
                { dismissHandler?.invoke() }
            )
            return
        }

        // Both handlers are wrapped in lambdas so a null dismissHandler becomes a no-op. The
        // dialog then always receives non-null callbacks.
        val cameraDialog = MPCameraScannerDialog(ctx, { listener(it) }, { dismissHandler?.invoke() }, acceptExternalScanner)
        cameraDialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            // dismissHandler runs on every dismissal of the camera dialog, not only after a
            // successful scan.
            setOnDismissListener { dismissHandler?.invoke() }
            setCancelable(false)
        }
        cameraDialog.showOnce("showCameraScanDialog")
    }

    private var isAddItemDialogOpen = false
    /**
     * Guards against a second add-item dialog. It is shared app-wide because this is a singleton
     * object. It is set just before showing and cleared only by this dialog's dismiss listener. No
     * other path in this file resets it.
     */
    fun showAddItemUPCDialog(upc: String, parentCategoryID: String?, listener: (item: CBItem) -> Unit) {
        val activity = MPUtility.getTopActivity()
        activity?.let {

            // This check runs only when a top activity exists. With no activity the call returns
            // without touching the flag or calling the listener.
            if (isAddItemDialogOpen) return
            val addItemDialog = MPAddItemUPCDialog(upc, parentCategoryID, activity, listener)
            addItemDialog.apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.attributes?.gravity = Gravity.CENTER
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                setCancelable(false)
                // Clearing the flag on dismiss is what lets the next scan open a new dialog. If
                // the dialog is closed without going through dismiss, later calls return early.
                setOnDismissListener {
                    this@MPDialogManager.isAddItemDialogOpen = false
                }
            }
            // The flag is set before showOnce, so a call made re-entrantly while the dialog is
            // being shown already sees it as open.
            isAddItemDialogOpen = true

            addItemDialog.showOnce("showAddItemUPCDialog")
        }

    }

    /**
     * This takes an Activity directly, so it does not depend on what is currently on top.
     */
    fun showMerchantListDialog(ctx: Activity, listener: CommonListeners) {
        val merchantListDialog = MPMultiMerchantDialog(ctx, listener)
        merchantListDialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setCancelable(false)
        }
        merchantListDialog.showOnce("showMerchantListDialog")
    }

    fun showTestDialog(ctx: Context) {
        // The timestamp is taken before construction, so the logged time includes building the
        // dialog, the window setup and the show itself.
        val startTime: Long = System.currentTimeMillis()
        val testDlg = MPTestDialog(ctx)

        testDlg.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setCancelable(false)

            setOnShowListener(object : DialogInterface.OnShowListener {
                override fun onShow(dialog: DialogInterface?) {
                    // Time from creating the test dialog until it is shown
                    Log.d("MPDialogManager", "Test dialog shown after ${System.currentTimeMillis() - startTime} ms")
                }
            })

        }

        testDlg.showOnce("showTestDialog")

    }

}
