/*
 * Shows a modifier's detail view as a dialog. onCreate puts an MPModifierDetailDialogView inside a
 * transparent frame, sizes it, and only then fills it from obj. When the content view reports a
 * result map, the dialog dismisses itself and then passes that map to callback. The dialog is also
 * handed to the content view as its top-bar listener, so a close request from there ends in
 * dismiss.
 */
package com.torsabex.quanticpos.dialogs.modifier.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPModifierCollectionCellDM
import com.torsabex.quanticpos.utils.MPTheme

class MPModifierDetailDialog(
    private val ctx: Context, private val callback: (collection: HashMap<String, Any>) -> Unit,
    private val obj: MPModifierCollectionCellDM,
) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var contentView: MPModifierDetailDialogView
    private lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        // Dismissal runs before callback, so the caller receives the map only after the dialog has
        // been closed.
        contentView = MPModifierDetailDialogView(context, { objct: HashMap<String, Any> ->
            onCloseDialog()
            callback(objct)
        }, this)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        // The view is attached first and sized second. createSpecifications runs after both steps,
        // so obj's data is built into a view that already has its final layout params.
        setFrameOfView()
        contentView.createSpecifications(obj)
    }

    private fun setFrameOfView() {
        // Width is the frame's measured width times one dialog ratio. Height is the measured
        // height times another ratio, minus the status bar height. For example, a height of 1000
        // with a ratio of 0.9 and a 50 px status bar gives 850.
        val rw = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog2()).toInt()
        val rh = ((mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()) - MPUtility.screenStatusBarHeight
        contentView.layoutParams =
            MPUtility.getFrameLayoutParam(0, 0, rw, rh)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER_VERTICAL
        (contentView.layoutParams as FrameLayout.LayoutParams).topMargin =
            MPUtility.kDefaultExtraSmallPadding()
        contentView.addCornerRadius(
            MPTheme.whiteColor,
            10.0f
        )
        contentView.setFrameOfActivityView()
    }

    /**
     * This is the top-bar listener hook. The result lambda also calls it before callback.
     */
    override fun onCloseDialog() {
        dismiss()
    }
}
