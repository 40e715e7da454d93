/*
 * Shows a centered dialog that lets the user pick one free dining table, optionally limited to a
 * single service area. onCreate builds a transparent frame, adds the list view, sizes it, and only
 * then asks the view to load tables, passing on the IDs that must appear disabled. When the view
 * reports a result, the dialog always dismisses itself first and forwards the table to the
 * listener only if it is non-null, so a null result just closes the dialog.
 */
package com.torsabex.quanticpos.dialogs.table.tablefree

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.hideKeyboard
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import com.torsabex.quanticpos.views.table.TableListener

class MPDiningFreeTableListDialog(private val ctx: Context,
                                  private val title: String,
                                  private val saAreaID: String? = null,
                                  private val alreadySelectedList: ArrayList<String>?,
                                  private val listener: (CBTableLayout) -> Unit): MPBaseDialog(ctx), TableListener, MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private var contentView: MPDiningFreeTableListDialogView? = null

    private lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPDiningFreeTableListDialogView(ctx, title, {
            this.dismiss()
            if (it != null) {
                this.listener(it)
            }
        }, this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        // Sizing must come after the view is attached, because the view's own layout step reads
        // the layoutParams assigned here.
        setFrameOfView()
        contentView?.fetchDataToDisplay(saAreaID, alreadySelectedList)
    }

    private fun setFrameOfView() {
        // Uses 30% of the frame's measured width and 80% of its measured height; for a 1000 by 800
        // frame the card gets 300 by 640.
        val widthOfView = mainLayout.measuredWidth * 0.3
        val heightOfView = mainLayout.measuredHeight * 0.8

        contentView?.layoutParams = MPUtility.getFrameLayoutParam(0,
            MPUtility.kDefaultExtraSmallMediumPadding(), widthOfView.toInt(), heightOfView.toInt())
        contentView?.setFrameOfActivityView()
        (contentView?.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
    }

    /**
     * Top bar close action: hides the keyboard before dismissing so it does not stay on screen
     * after the dialog is gone.
     */
    override fun onCloseDialog() {
        ctx.hideKeyboard()
        this.dismiss()
    }
}
