/*
 * Shows a dialog that hosts an MPCityCheersExpressView inside a common framed background. onCreate
 * builds the frame, attaches the view, sizes it, then schedules the page load on the main thread,
 * and the top-bar close callback dismisses the dialog.
 */
package com.torsabex.quanticpos.dialogs.customer.citycheers

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility

class MPCityCheersExpressDialog(private val ctx: Context): MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mainLayout: FrameLayout
    private var contentView: MPCityCheersExpressView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(this.ctx)
        // The dialog passes itself in, and it implements the top-bar listener interface.
        this.contentView = MPCityCheersExpressView(this.ctx, this)

        this.setContentView(mainLayout)

        mainLayout.addView(this.contentView)

        this.setFrameOfView()

        // Load the page shortly after the dialog content has been set up
        val dialog = this
        // contentView is read when the callback runs, so the safe call skips loading if it is null
        // by then.
        Handler(Looper.getMainLooper()).postDelayed({
            dialog.contentView?.loadCityCheersUrl()
        }, 200)
    }

    private fun setFrameOfView() {
        // The size is the layout's measured size scaled by the default dialog ratios; for example,
        // a 1000-pixel width with a 0.8 ratio gives 800.
        val x = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val y = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()

        contentView?.layoutParams = MPUtility.getFrameLayoutParam(0, 0, x, y)
        contentView?.setFrameOfActivityView()
    }

    /**
     * Handles the top-bar close event by dismissing this dialog.
     */
    override fun onCloseDialog() {
        this.dismiss()
    }
}
