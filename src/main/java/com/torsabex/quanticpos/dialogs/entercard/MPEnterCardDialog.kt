/*
 * Hosts an MPEnterCardView inside a common dialog background frame and relays the view's result.
 * The dialog passes itself to the view as the listener. Each view callback therefore first
 * dismisses the dialog and then reaches the caller's listener.
 */
package com.torsabex.quanticpos.dialogs.entercard

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility

class MPEnterCardDialog(
    val ctx: Context,
    private val precision: Int,
    private val listener: CardNumberListener
) : MPBaseDialog(ctx), CardNumberListener {
    private var mContentView: MPEnterCardView? = null
    lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // precision goes to the view unchanged, and the view receives this dialog rather than the
        // outer listener.
        mContentView = MPEnterCardView(precision, this, ctx)
        setContentView(mainLayout)
        mainLayout.addView(mContentView)
        setFrameOfView()
    }

    override fun onCancelled() {
        dismiss()
        listener.onCancelled()  // Call listener's method
    }

    override fun onEnterCardNumber(enteredCardNumber: String) {
        dismiss()
        listener.onEnterCardNumber(enteredCardNumber)  // Call listener's method
    }

    private fun setFrameOfView() {
        // The content size is the frame's measured size scaled by the medium dialog ratios, and
        // the view is placed at origin 0,0.
        val newWidth = (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()
        val newHeight = (mainLayout.measuredHeight * MPUtility.kDefaultMediumHeightRatioForDialog()).toInt()
        mContentView?.layoutParams = MPUtility.getFrameLayoutParam(0, 0, newWidth, newHeight)
        mContentView?.setFrameOfActivityView()
    }
}
