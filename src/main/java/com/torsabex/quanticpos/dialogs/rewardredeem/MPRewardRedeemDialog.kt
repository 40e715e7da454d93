/*
 * Presents a reward-redeem view in a dialog and reports either a redeemed amount or a skip to the
 * caller. onCreate wraps the content view in the shared frame, sizes it from the frame's measured
 * size and then loads its data. contentView must be assigned before setFrameOfView runs, since
 * that method reads the lateinit field.
 */
package com.torsabex.quanticpos.dialogs.rewardredeem

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.views.customers.CustomerListener

class MPRewardRedeemDialog(
    private val ctx: Context,
    private val listener: (Double) -> Unit,
    private val listenerSkip: () -> Unit
) : MPBaseDialog(ctx), CustomerListener {

    private lateinit var contentView  : MPRewardRedeemDialogView
    private lateinit var mainLayout   : FrameLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = this.getContext()

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        // The view's first callback passes its points to listener (none: skip) and the second skips; both
        // dismiss before calling out.
        contentView = MPRewardRedeemDialogView(
            ctx, { d ->
                dismiss()
                // No points entered redeems nothing: the same as skipping.
                if (d != null) listener(d) else listenerSkip()
            }, {
                dismiss()
                listenerSkip()
            }
        )
        // Makes the frame's own background transparent, unlike MPRewardEarnedPOSCDSDialog, which
        // keeps it.
        mainLayout.setBackgroundColor(Color.TRANSPARENT)

        setContentView(mainLayout)
        mainLayout.addView(contentView)

        this.setFrameOfView()
        contentView.setDatForScreen()
    }

    private fun setFrameOfView() {
        // Responsive design applied for dialog
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        // Height is 70% of the frame's measured height, and width uses the shared dialog width
        // ratio; e.g. 1200 by 800 px with a ratio of 0.5 gives 600 by 560.
        val height = (mainLayout.measuredHeight * 0.7).toInt()

        contentView.layoutParams = MPUtility.getFrameLayoutParam(
            0,0,
            width,height
        )
        contentView.setFrameOfActivityView()
    }

    /**
     * Dismisses without reporting to either listener, so the caller gets neither an amount nor a
     * skip.
     */
    override fun onRewardCancel() {
        dismiss()
    }

    override fun onCloseDialog() {
        dismiss()
        listenerSkip()
    }
}
