/*
 * Hosts the resale card view in a dialog and reports the outcome to the caller as a card item or
 * null. onCreate attaches the view to a common frame and sizes it. A default load then runs 100 ms
 * later on the main looper. A selection from the view dismisses the dialog and forwards the item;
 * closing from the top bar hides the keyboard and reports null.
 */
package com.torsabex.quanticpos.dialogs.resale

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.hideKeyboard

class MPResaleCardDialog(private val ctx: Context, private val callback: (MPResaleCardCell.MPResaleCardCellDM?) -> (Unit)) :
    MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var contentView: MPResaleCardDialogView
    private lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // Passing this makes the top bar's close call onCloseDialog. On selection the dialog is
        // dismissed before the item, which is nullable by type, goes to the caller.
        contentView = MPResaleCardDialogView(ctx, this, {
            dismiss()
            callback(it)
        })
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
    }

    private fun setFrameOfView() {
        val tWidth = (mainLayout.measuredWidth * MPUtility.kDefaultWidthLargeRatioForDialog()).toInt()
        val tHeight = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, tWidth, tHeight)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        contentView.setFrameForViews()

        // Posting with a 100 ms delay makes the load run after onCreate has returned, not inside
        // it.
        Handler(Looper.getMainLooper()).postDelayed({
            contentView.loadDefaultCartDataIfCustomerExit()
        }, 100)
    }

    /**
     * Close reports null so the caller can tell a cancel from a selection. Here the callback runs
     * before dismiss, the reverse of the selection path.
     */
    override fun onCloseDialog() {
        hideKeyboard(ctx)
        callback(null)
        dismiss()
    }
}
