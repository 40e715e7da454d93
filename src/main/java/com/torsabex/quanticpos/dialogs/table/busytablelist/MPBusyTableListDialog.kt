/*
 * A dialog that shows the busy-table list view on the common dialog background. When the view
 * reports a chosen table layout, the dialog dismisses itself and then passes that layout to
 * didUpdateCallBack. onCreate builds the frame, adds and sizes the content view, and only then
 * starts the data fetch. Closing from the top bar hides the keyboard and dismisses without calling
 * the callback.
 */
package com.torsabex.quanticpos.dialogs.table.busytablelist

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.hideKeyboard
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout

class MPBusyTableListDialog(
    private val ctx: Context,
    private val didUpdateCallBack: (CBTableLayout) -> Unit
) : MPBaseDialog(ctx), CommonListeners, MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var contentView: MPBusyTableListDialogView
    private lateinit var mainLayout: FrameLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        // The dialog is dismissed before the caller's callback runs with the selected layout.
        contentView = MPBusyTableListDialogView(ctx, {
            this@MPBusyTableListDialog.dismiss()
            didUpdateCallBack(it)
        }, this)

        this.setContentView(mainLayout)
        this.mainLayout.addView(contentView)
        this.setFrameOfView()

        // Data is fetched only after the content view has been sized and laid out.
        contentView.fetchDataToDisplay()
    }

    private fun setFrameOfView() {
        // Width and height are fractions of the frame's measured size, set by the dialog-ratio
        // helpers.
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultSmallWidthRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()

        // The status bar height is subtracted so the centred content fits below it.
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height - MPUtility.screenStatusBarHeight) as ViewGroup.LayoutParams
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    override fun onCloseDialog() {
        ctx.hideKeyboard()
        this.dismiss()
    }
}
