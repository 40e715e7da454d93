package com.torsabex.quanticpos.managers

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.dialog.MPCommonListDialog
import com.torsabex.quanticpos.commonui.dialog.MPCommonSelectListDialog
import com.torsabex.quanticpos.dialogs.busytabllist.MPBusyTabListDialog
import com.torsabex.quanticpos.dialogs.multiselect.MPMultiSelectDialog
import com.torsabex.quanticpos.dialogs.openorderlist.MPOpenOrderListDialog
import com.torsabex.quanticpos.dialogs.reservations.MPCreateReservationDialog
import com.torsabex.quanticpos.dialogs.reservations.MPCreateReservationDialogView
import com.torsabex.quanticpos.dialogs.search.MPSearchListDialog
import com.torsabex.quanticpos.dialogs.table.busytablelist.MPBusyTableListDialog
import com.torsabex.quanticpos.dialogs.table.common.MPSelectTableLayoutCell
import com.torsabex.quanticpos.dialogs.table.reservationcheckin.MPReservationCheckInDialog
import com.torsabex.quanticpos.dialogs.table.tableselect.MPSelectTableLayoutDialog
import com.torsabex.quanticpos.dialogs.taboptionlist.MPTabOptionListDialog
import com.torsabex.quanticpos.dialogs.taboptionlist.MPTabOptionListDialogView
import com.torsabex.quanticpos.dialogs.test.MPTestDialogAdapterXML
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBReservation
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import com.torsabex.quanticpos.model.datamodels.MPMerchantDM
import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM
import com.torsabex.quanticpos.model.datamodels.MPOrderDM

/**
 * Holds no state. Every call builds a fresh dialog and gives it the same window setup: no title,
 * the custom animation, a transparent full-screen window and no cancel.
 */
object MPDialogManager {

    fun showTestDialogXML(ctx: Context) {

        // Taken before the dialog and its 500 rows are built, so the logged time covers
        // construction, list setup and the first show.
        val benchmarkStart = System.currentTimeMillis()

        val dialog = Dialog(ctx)
        // The no-title feature must be requested before setContentView, because Android throws if
        // a window feature is requested after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(com.torsabex.quanticpos.R.layout.dialog_test_layout)
        // Back presses and outside taps do not dismiss this dialog, so btnClose is its only way to
        // close.
        dialog.setCancelable(false)

        // Declared non-null, so a missing id in dialog_test_layout fails here with a
        // NullPointerException instead of later.
        val rvDialog: RecyclerView = dialog.findViewById(com.torsabex.quanticpos.R.id.rvTest)
        val btnClose: MaterialButton = dialog.findViewById(com.torsabex.quanticpos.R.id.btnClose)

        // The attributes object is changed in place without setAttributes, so these edits take
        // effect only because they happen before the dialog is shown.
        dialog.window?.attributes?.windowAnimations = com.torsabex.quanticpos.R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        // Full screen with a transparent background, so only the layout's own views are visible
        // and the platform's default dialog frame is gone.
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val testList = arrayListOf<MPMerchantDM>()
        // Names run from "Test 1" to "Test 500", one-based for display.
        for (i in 0 until 500) {
            val mdm = MPMerchantDM()
            mdm.setMerchantName("Test ${i+1}")
            testList.add(mdm)
        }

        rvDialog.adapter = MPTestDialogAdapterXML(testList)

        btnClose.setOnClickListener{
            dialog.dismiss()
        }

        dialog.setOnShowListener {
            val time = System.currentTimeMillis() - benchmarkStart
            println("MPB - Show Dialog = $time")
        }

        // Each call passes its own method name as the tag.
        showOnce(dialog, "showTestDialogXML")
    }

    /**
     * ctx must be able to host a window, such as an Activity. With an application context the
     * dialog fails when it is shown.
     */
    fun showCommonListDialog(list: List<String>, title: String, ctx: Context, listener: CommonListeners) {

        val dialog = MPCommonListDialog(list, title, ctx, listener)

        // Requested ahead of showing, because window features cannot be requested once the
        // dialog's content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = com.torsabex.quanticpos.R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        // Back presses and outside taps are ignored, so closing is left to the dialog itself.
        dialog.setCancelable(false)

        showOnce(dialog, "showCommonListDialog")
    }

    fun showCommonSelectListDialog(list: ArrayList<MPMultiSelectDM>, title: String, ctx: Context, titleMessage: String = "", listener: CommonListeners) {

        val dialog = MPCommonSelectListDialog(list, title, ctx, titleMessage, listener)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = com.torsabex.quanticpos.R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Pinned to the top edge instead of centered like most dialogs here. This only matters if
        // the window ends up smaller than the screen.
        dialog.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)

        showOnce(dialog, "showCommonSelectListDialog")
    }

    fun showSearchListDialog(list: ArrayList<MPMultiSelectDM>, title: String, listener: ((MPMultiSelectDM) -> Unit)) {
        // Without a top activity nothing is shown and the listener is never called, and the caller
        // gets no signal of it.
        val ctx = MPUtility.getTopActivity() ?: return

        val dialog = MPSearchListDialog(list, title, ctx, listener)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = com.torsabex.quanticpos.R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)

        showOnce(dialog, "showSearchListDialog")
    }

    fun showBusyTableDialog(listener: ((CBTableLayout) -> Unit)) {
        val ctx = MPUtility.getTopActivity() ?: return

        val dialog = MPBusyTableListDialog(ctx, listener)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = com.torsabex.quanticpos.R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)

        showOnce(dialog, "showBusyTableDialog")
    }

    fun showBusyTabListDialog(serviceAreaID: String, currentOrderID: String, listener: ((CBOrder) -> Unit)) {
        val ctx = MPUtility.getTopActivity() ?: return

        val dialog = MPBusyTabListDialog(serviceAreaID, currentOrderID, ctx, listener)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = com.torsabex.quanticpos.R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)

        showOnce(dialog, "showBusyTabListDialog")
    }

    fun showTabOptionListDialog(
        currentOrder: MPOrderDM,
        didCancelCallBack: ((MPTabOptionListDialogView) -> Unit),
        didSaveOrderCallBack: ((MPTabOptionListDialogView, String) -> Unit),
        didDeleteOrderCallBack: ((MPTabOptionListDialogView, MPOrderDM) -> Unit),
        didTransferOrderCallBack: ((MPTabOptionListDialogView, CBTableLayout) -> Unit),
        didMergeOrderCallBack: ((MPTabOptionListDialogView, CBOrder) -> Unit),
        didChargeCardOrderCallBack: ((MPTabOptionListDialogView, CBOrder) -> Unit)
    ) {
        // The same early return applies here. With no top activity, none of the six callbacks will
        // fire.
        val ctx = MPUtility.getTopActivity() ?: return

        val dialog = MPTabOptionListDialog(
            currentOrder = currentOrder,
            ctx = ctx,
            didCancelCallBack = didCancelCallBack,
            didSaveOrderCallBack = didSaveOrderCallBack,
            didDeleteOrderCallBack = didDeleteOrderCallBack,
            didTransferOrderCallBack = didTransferOrderCallBack,
            didMergeOrderCallBack = didMergeOrderCallBack,
            didChargeCardOrderCallBack = didChargeCardOrderCallBack
        )

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = com.torsabex.quanticpos.R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)

        showOnce(dialog, "showTabOptionListDialog")
    }

    fun showOpenOrderlisting(
        currentOrderID: String,
        serviceAreaID: String,
        listenerUpdate: ((CBOrder) -> Unit),
        listenerCancel: (() -> Unit)
    ) {
        // With no top activity, neither listenerUpdate nor listenerCancel is called.
        val ctx = MPUtility.getTopActivity() ?: return

        val dialog = MPOpenOrderListDialog(
            ctx = ctx,
            currentOrderID = currentOrderID,
            serviceAreaID = serviceAreaID,
            listenerUpdate = listenerUpdate,
            listenerCancel = listenerCancel
        )

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = com.torsabex.quanticpos.R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)

        showOnce(dialog, "showOpenOrderlisting")
    }

    fun showSelectTableDialog(ctx: Context, obj: MPCreateReservationDialogView.MPCreateReservationDM, listener: ((MPSelectTableLayoutCell.MPSelectTableLayoutDM) -> Unit)) {

        val dialog = MPSelectTableLayoutDialog(ctx, obj, listener)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = com.torsabex.quanticpos.R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)

        showOnce(dialog, "showSelectTableDialog")
    }

    fun showCreateEditReservationDialog(ctx: Context, obj: CBReservation?, listener: () -> Unit) {

        val dialog = MPCreateReservationDialog(ctx, obj, listener)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = com.torsabex.quanticpos.R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)

        showOnce(dialog, "showCreateEditReservationDialog")
    }

    fun showReservationCheckInDialog(checkInCallBack: () -> Unit, cancelCallBack: () -> Unit) {
        val ctx = MPUtility.getTopActivity() ?: return

        val dialog = MPReservationCheckInDialog(ctx = ctx, checkInCallBack = checkInCallBack, cancelCallBack = cancelCallBack)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = com.torsabex.quanticpos.R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)

        showOnce(dialog, "showReservationCheckInDialog")
    }

    fun showCommonMultiSelectListDialog(list: ArrayList<MPMultiSelectDM>, title: String, titleBtn: String, ctx: Context, listener: CommonListeners) {

        val dialog = MPMultiSelectDialog(list, title, titleBtn, ctx, listener)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = com.torsabex.quanticpos.R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)

        showOnce(dialog, "showCommonMultiSelectListDialog")
    }

}
