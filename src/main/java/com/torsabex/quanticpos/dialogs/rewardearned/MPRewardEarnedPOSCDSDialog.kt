/*
 * Shows a reward-earned view in a dialog and turns its outcome into one of two caller callbacks.
 * onCreate puts the content view in a shared frame, sizes it from the frame's measured size, then
 * fills its data; every path that reports out dismisses first.
 */
package com.torsabex.quanticpos.dialogs.rewardearned

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.views.customers.CustomerListener

class MPRewardEarnedPOSCDSDialog(
    private val ctx: Context,
    private val listenerSkip: () -> Unit,
    private val listenerContinue: () -> Unit
) : MPBaseDialog(ctx), CustomerListener {

    private lateinit var contentView  : MPRewardEarnedPOSCDSDialogView
    private lateinit var mainLayout   : FrameLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = this.getContext()

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        // First callback continues and second skips, each after dismissing the dialog.
        contentView = MPRewardEarnedPOSCDSDialogView(
            ctx, {
                dismiss()
                listenerContinue()
            }, {
                dismiss()
                listenerSkip()
            }, false
        )
        setContentView(mainLayout)
        mainLayout.addView(contentView)

        // Must follow the assignment above: setFrameOfView reads lateinit contentView and would
        // throw if run earlier.
        this.setFrameOfView()
        contentView.setDatForScreen()
    }

    private fun setFrameOfView() {
        // Responsive design applied for dialog
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        // 70% of the measured height, e.g. 1000 px gives 700.
        val height = (mainLayout.measuredHeight * 0.7).toInt()

        contentView.layoutParams = MPUtility.getFrameLayoutParam(
            0,0,
            width,height
        )
        contentView.setFrameOfActivityView()
    }

    /**
     * Closes without calling either listener, unlike onCloseDialog.
     */
    override fun onRewardCancel() {
        dismiss()
    }

    override fun onCloseDialog() {
        dismiss()
        listenerSkip()
    }
}
