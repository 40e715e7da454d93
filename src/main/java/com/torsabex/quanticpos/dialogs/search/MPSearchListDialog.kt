/*
 * Shows a list of MPMultiSelectDM items in a dialog and passes the picked item to a caller's
 * callback. onCreate builds a transparent frame, adds an MPSearchItemListView to it, sizes that
 * view, and only then fills it with the list. Picking an item dismisses the dialog before the
 * listener runs. onCloseDialog hides the keyboard and dismisses.
 */
package com.torsabex.quanticpos.dialogs.search

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.hideKeyboard
import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM

class MPSearchListDialog(
    private val list: ArrayList<MPMultiSelectDM>,
    private val title: String,
    private val ctx: Context,
    private val listener: (MPMultiSelectDM) -> Unit
) :
    MPBaseDialog(ctx), CommonListeners, MPCommonDialogTopBar.MPCommonTopBarDialogListener {
    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPSearchItemListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The dialog itself is passed as the view's close listener. The selection lambda dismisses
        // first, so the caller's listener runs after the dialog is closed.
        contentView = MPSearchItemListView(this.ctx, this.title, this) {
            this.dismiss()
            listener.invoke(it)
        }
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        this.setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
        contentView.updateList(this.list)
    }

    private fun setFrameOfView() {
        // Width and height are fractions of mainLayout's measured size, scaled by MPUtility ratios
        // and truncated to Int.
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        (contentView.layoutParams as FrameLayout.LayoutParams).topMargin = MPUtility.kDefaultExtraSmallPadding()
        contentView.setFrameOfActivityView()
    }

    override fun onCloseDialog() {
        this.ctx.hideKeyboard()
        this.dismiss()
    }
}
