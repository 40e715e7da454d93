/*
 * Shows a dialog that hosts an MPESSReportDialogView for a possibly null report layout
 * association. The view sits inside a common background frame and is sized to a fraction of that
 * frame. onCreate builds the frame, attaches the view, sizes it and then passes it the report
 * object. Save and close come back through the top-bar listener: save dismisses and then runs the
 * caller's callback, while close only dismisses.
 */
package com.torsabex.quanticpos.dialogs.essreport

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBReportLayoutAssoc
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

class MPESSReportDialog(private val ctx: Activity,
                        private val currentObject: CBReportLayoutAssoc?,
                        private val callback: () -> Unit)
    : MPBaseDialog(ctx), CatalogueListener, MPCommonDialogTopBar.MPCommonTopBarDialogListener {
    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPESSReportDialogView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        // The dialog passes itself as the view's listener, so the view's save and close actions
        // reach the two overrides below.
        contentView = MPESSReportDialogView(this.ctx, this@MPESSReportDialog)

        setContentView(mainLayout)

        mainLayout.addView(contentView)
        setFrameOfView()
        contentView.setReportObject(currentObject)
    }

    private fun setFrameOfView() {
        val widthSpec: Int = mainLayout.measuredWidth
        val heightSpec: Int = mainLayout.measuredHeight
        // Width and height are the frame's measured size times the shared dialog ratios, truncated
        // to whole pixels.
        val width: Int = (widthSpec * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val height: Int = (heightSpec * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)

        // This casts the params object assigned just above, so the centre gravity applies to the
        // content view's own frame params.
        val layoutParams: FrameLayout.LayoutParams = contentView.layoutParams as FrameLayout.LayoutParams
        layoutParams.gravity = Gravity.CENTER

        contentView.setFrameOfActivityView()
    }

    override fun onSaveClicked() {
        dismiss()
        // Runs only after dismiss has been called, so the caller reacts to a save with the dialog
        // already dismissed.
        callback()
    }

    override fun onCloseDialog() {
        dismiss()
    }

}
