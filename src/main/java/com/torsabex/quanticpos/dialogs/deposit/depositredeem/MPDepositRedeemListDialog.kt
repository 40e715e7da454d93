/*
 * Shows a dialog that lists customer deposits and returns the one the user picks. onCreate builds
 * a transparent frame, puts an MPDepositRedeemListDialogView for the given list into it and sizes
 * that view from the frame. Picking a deposit closes the dialog first and then passes the deposit
 * to the caller's callback.
 */
package com.torsabex.quanticpos.dialogs.deposit.depositredeem

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBCustomerDeposit

class MPDepositRedeemListDialog(
    private val ctx: Context,
    private val aryCards: ArrayList<CBCustomerDeposit>,
    private val callback: (CBCustomerDeposit) -> Unit,
) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private var contentView: MPDepositRedeemListDialogView? = null
    private lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        // The selection callback is wrapped so the dialog is dismissed before the caller receives
        // the chosen deposit.
        contentView = MPDepositRedeemListDialogView(ctx, aryCards, this, callback = {
            onCloseDialog()
            callback(it)
        });

        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)

        setFrameOfView()

    }




    private fun setFrameOfView() {


        val kSharedUtility = MPUtility;

        // The content size is the frame's measured size scaled by the large dialog width and
        // height ratios, and it is placed a small padding below the top.
        val width = (mainLayout.measuredWidth * kSharedUtility.kDefaultWidthLargeRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight * kSharedUtility.kDefaultHeightRatioForDialog()).toInt()

        contentView?.layoutParams = MPUtility.getFrameLayoutParam(0, kSharedUtility.kDefaultExtraSmallMediumPadding() , width, height)
        contentView?.setLayoutParams();

    }

    /**
     * Hides the keyboard tied to the content view before dismissing; the wrapped selection
     * callback above also ends here.
     */
    override fun onCloseDialog() {
        contentView?.let { MPUtility.hideKeyboard(it) }
        dismiss()
    }
}
