/*
 * Hosts MPConfigModuleDialogView in a common background frame and sizes it as a share of that
 * frame. onCreate builds the frame, adds the content view, then sizes it, so the content view is
 * already a child when its layout params are set. The dialog passes itself as the top bar
 * listener, and both its save and close handlers end by dismissing it.
 */
package com.torsabex.quanticpos.dialogs.configmodulebased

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
import com.torsabex.quanticpos.model.datamodels.MPSettingsConfigDM

class MPConfigModuleDialog(private val model: MPSettingsConfigDM, private val list: ArrayList<MPConfigModuleDM>, private val ctx: Context): MPBaseDialog(
    ctx), CommonListeners, MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var contentView: MPConfigModuleDialogView
    private lateinit var mainLayout: FrameLayout;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPConfigModuleDialogView(ctx= ctx, model = model, list = list, listenersTopBar = this)

        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
    }
    private fun setFrameOfView() {
        // The width and height are the frame's measured size times the dialog ratios. For example,
        // a measured width of 1000 with a ratio of 0.5 gives a 500-wide panel.
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()

        contentView.layoutParams = MPUtility.getFrameLayoutParam(left = 0, top = 0, width = width, height = height)
        val layoutParams = contentView.layoutParams as FrameLayout.LayoutParams
        layoutParams.gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }
    /**
     * Selections are already stored in the shared list items as rows are tapped, so saving only
     * closes the dialog.
     */
    override fun onSaveClicked() {
        onCloseDialog()
    }
    override fun onCloseDialog() {
        hideKeyboard(ctx)
        dismiss()
    }
}
