/*
 * Shows the duplicate-transaction prompt as a dialog. It wraps MPDuplicateTransDialogView in a
 * common background frame and sizes the view from that frame's measured size. When a button is
 * picked, the dialog dismisses itself and then passes the button's code string to listener.
 * Closing from the top bar dismisses the dialog without calling listener.
 */
package com.torsabex.quanticpos.dialogs.duplicatetransaction

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout

import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility

class MPDuplicateTransDialog(
    private val ctx: Context,
    val listener: (String) -> Unit
) : Dialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener{

    private var mContentView : MPDuplicateTransDialogView? = null
    lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Set Custom Background view
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The callback dismisses first and then forwards the choice string, so listener runs after
        // the dialog is gone.
        mContentView = MPDuplicateTransDialogView(ctx, {
            dismiss()
            listener(it)
        }, this)
        setContentView(mainLayout)
        mainLayout.addView(mContentView)
        setFrameOfView()
    }
    //SetFrame
    private fun setFrameOfView() {
        // The size is the frame's measured size scaled by the utility ratios; with a 1000 px width
        // and a ratio of 0.5, for example, the view would be 500 px wide.
        val wrapMaxWidth = (mainLayout.measuredWidth * MPUtility.kDefaultSmallWidthRatioForDialog()).toInt()
        val wrapMaxHeight = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        // The status bar height is taken off the height, and the view is placed at the frame's
        // origin.
        mContentView?.layoutParams = MPUtility.getFrameLayoutParam(0, 0, wrapMaxWidth, wrapMaxHeight - MPUtility.screenStatusBarHeight)
        // This must run after layoutParams is assigned, because the view reads its own
        // layoutParams width and height to lay out its children.
        mContentView?.setFrameOfActivityView()}

    override fun onCloseDialog() {
        dismiss()
    }
}
