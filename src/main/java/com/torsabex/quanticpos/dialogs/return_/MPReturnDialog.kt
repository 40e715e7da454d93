/*
 * Hosts the return flow in a dialog: onCreate puts an MPReturnDialogView inside the common frame
 * layout, sizes it and asks it to fetch reasons. The top bar's save and close events come back to
 * this dialog, which forwards save to the view, and the view's completion lambda closes the dialog
 * before calling listener.
 */
package com.torsabex.quanticpos.dialogs.return_

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.hideKeyboard
import com.torsabex.quanticpos.helpers.MPUtility

internal class MPReturnDialog(
    private val ctx: Context,
    private val listener: (() -> Unit)
): MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var contentView: MPReturnDialogView
    private lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPReturnDialogView(ctx, this) {
            onCloseDialog()
            listener()
        }

        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
        // Fetching starts only after the view has its size.
        contentView.fetchReasons()
    }

    // CALLBACKS
    override fun onCloseDialog() {
        hideKeyboard(ctx)
        dismiss()
    }

    override fun onSaveClicked() {
        contentView.clickDelegateTopViewSave()
    }

    // PRIVATES
    private fun setFrameOfView() {
        // Width is a fixed 80% of the frame, so a measured width of 1000 gives 800; the view is
        // then centred both ways with no margin.
        val w = (mainLayout.measuredWidth * 0.8f).toInt()
        val h = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()

        val contentParams = MPUtility.getFrameLayoutParam(0, 0, w, h)
        contentView.layoutParams = contentParams
        val contentLayoutParams = contentView.layoutParams as FrameLayout.LayoutParams
        contentLayoutParams.gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

}
