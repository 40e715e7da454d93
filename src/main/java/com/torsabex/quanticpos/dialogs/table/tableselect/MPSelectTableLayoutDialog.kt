/*
 * Shows a table-selection view inside a dialog and returns the chosen table to the caller. In
 * onCreate, a transparent frame is built, the content view is added, it is sized and centered, and
 * then it is given the reservation data. When the content view reports a pick, the dialog
 * dismisses and then invokes the caller's callback. Closing from the top bar hides the keyboard
 * and dismisses without a pick.
 */
package com.torsabex.quanticpos.dialogs.table.tableselect

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.dialogs.reservations.MPCreateReservationDialogView
import com.torsabex.quanticpos.dialogs.table.common.MPSelectTableLayoutCell
import com.torsabex.quanticpos.helpers.hideKeyboard
import com.torsabex.quanticpos.helpers.MPUtility

class MPSelectTableLayoutDialog(private val ctx: Context, private val obj: MPCreateReservationDialogView.MPCreateReservationDM, private val listeners: (MPSelectTableLayoutCell.MPSelectTableLayoutDM) -> Unit) : MPBaseDialog(ctx),
    CommonListeners,MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPSelectTableLayoutDialogView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The selection callback closes the dialog before it passes the picked cell data to the
        // caller.
        contentView = MPSelectTableLayoutDialogView(ctx, {
            dismiss()
            listeners.invoke(it)
        },this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
        contentView.setReservationDate(obj)
    }

    private fun setFrameOfView() {
        // The content box is the frame's measured width and height, each scaled by a ratio from
        // MPUtility.
        val w = (mainLayout.measuredWidth * MPUtility.kDefaultSmallWidthRatioForDialog()).toInt()
        val h = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, w, h)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        (contentView.layoutParams as FrameLayout.LayoutParams).topMargin =
            MPUtility.kDefaultExtraSmallPadding()

        // This runs after the layout params are assigned, so the content view can lay out its own
        // children.
        contentView.setFrameOfActivityView()
    }

    override fun onCloseDialog() {
        hideKeyboard(ctx)
        dismiss()
    }
}
