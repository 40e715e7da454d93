/*
 * Shows a centered dialog that lists other open orders and passes the user's choice back through
 * two callbacks. onCreate builds a background frame, puts an MPOpenOrderListDialogView inside it,
 * sizes that view and then asks it to load orders. The view's picked-order and cancel callbacks
 * each dismiss the dialog before passing the result on. The top bar's close action comes back
 * through onCloseDialog.
 */
package com.torsabex.quanticpos.dialogs.openorderlist

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.hideKeyboard
import com.torsabex.quanticpos.model.cbmodels.CBOrder

/**
 * Lets the user pick another open order. The picked order goes to listenerUpdate, and a cancel
 * goes to listenerCancel.
 */
class MPOpenOrderListDialog(
    private val ctx: Context,
    private val currentOrderID: String,
    private val serviceAreaID: String,
    private val listenerUpdate: (CBOrder) -> Unit,
    private val listenerCancel: () -> Unit
) : MPBaseDialog(ctx),
    CommonListeners,
    MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var contentView: MPOpenOrderListDialogView
    private lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        // Both wrapped callbacks call dismiss() first, so the caller's listener runs while the
        // dialog is already closing.
        contentView = MPOpenOrderListDialogView(
            ctx,
            listeners = {
                dismiss()
                listenerUpdate.invoke(it)
            },
            didCancelCallBack = {
                dismiss()
                listenerCancel.invoke()
            },
            this)

        setContentView(mainLayout)

        mainLayout.addView( contentView )
        // This must run after addView, because it replaces contentView's layout params. It must
        // also run before getAllOpenOrders, because the adapter that the load refreshes is
        // installed only inside setFrameOfActivityView.
        setFrameOfView()

        contentView.getAllOpenOrders(currentOrderID, serviceAreaID)

    }

    private fun setFrameOfView() {

        val actualWidth: Int = (mainLayout.getMeasuredWidth() * MPUtility.kDefaultSmallWidthRatioForDialog()).toInt()
        // The status bar height is taken off below, so the content is shorter than the height
        // ratio alone would give.
        val actualHeight: Int = (mainLayout.getMeasuredHeight() * MPUtility.kDefaultHeightRatioForDialog()).toInt()

        contentView.layoutParams = MPUtility.getFrameLayoutParam(
            0,
            0,
            actualWidth,
            actualHeight - MPUtility.getScreenStatusBarHeight()
        )
        // Gravity is set on the params object that was just assigned, which centers the content
        // inside the frame.
        val lp = contentView.layoutParams as FrameLayout.LayoutParams
        lp.gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    /**
     * Closing from the top bar hides the keyboard and dismisses the dialog without invoking
     * listenerCancel.
     */
    override fun onCloseDialog() {
        ctx.hideKeyboard()
        dismiss()
    }


}
