/*
 * Shows the reward view inside a dialog frame and relays the user's choice. A redeemed reward is
 * passed on to the outer listener after the dialog is dismissed, while cancel and the top-bar
 * close only dismiss it. onCreate attaches the content, sizes it from the frame's measured size,
 * then fills it with data.
 */
package com.torsabex.quanticpos.dialogs.reward

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBRewardProgram
import com.torsabex.quanticpos.model.cbmodels.CBTransactionReward
import com.torsabex.quanticpos.views.customers.CustomerListener

class MPRewardDialog(val ctx: Context, val listener: CustomerListener): MPBaseDialog(ctx), CustomerListener,
    MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPRewardDialogView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // This dialog is passed in twice, as listener for both interfaces it implements, so the
        // content's events come back here before any reach the outer listener.
        contentView = MPRewardDialogView(ctx, this, this)

        setContentView(mainLayout)

        mainLayout.addView(contentView)
        setFrameOfView()

        this.updatePoints()
    }

    private fun setFrameOfView() {
        // The content size is a fixed fraction of the frame's measured size; with ratios of 0.8
        // and 0.7, a 1000 by 800 frame gives 800 by 560.
        val contentWidth = (mainLayout.measuredWidth * MPUtility.kDefaultWidthLargeRatioForDialog()).toInt()
        val contentHeight = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, contentWidth, contentHeight)
        contentView.setFrameOfActivityView()
    }

    override fun onRedeemRewardClicked(redeemedObj: CBTransactionReward, rewardProgram: CBRewardProgram) {
        // Dismissed first, so the dialog is already closing when the outer listener handles the
        // redeem.
        this.dismiss()
        listener.onRedeemRewardClicked(redeemedObj, rewardProgram)
    }

    /**
     * Cancel is not forwarded, so the outer listener is never told about it.
     */
    override fun onRewardCancel() {
        this.dismiss()
    }

    private fun updatePoints() {
        contentView.setDataForView()
    }

    override fun onCloseDialog() {
        dismiss()
    }
}
