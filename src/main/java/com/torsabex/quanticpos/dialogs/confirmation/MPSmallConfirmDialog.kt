/*
 * Shows a small, centered yes/no confirmation box with localized "yes", "no" and "confirm" texts
 * by default and an empty title. The dialog is the listener for its own MPSConfirmDialogView, so
 * button taps arrive here first. Each tap dismisses the dialog and then forwards to the caller's
 * listeners. In onCreate the view is added to mainLayout before setFrameOfView replaces its layout
 * params, and the texts are applied last.
 */
package com.torsabex.quanticpos.dialogs.confirmation

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.FrameLayout
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.dialogs.smallcomfirmation.MPSConfirmDialogView
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.MPUtility

class MPSmallConfirmDialog(
    private val positiveTxt: String = localizedString(R.string.yes),
    private val negativeTxt: String = localizedString(R.string.no),
    private val message: String = localizedString(R.string.confirm),
    private val title: String = "",
    private val ctx: Context,
    val listeners: CommonListeners
) : MPBaseDialog(ctx), CommonListeners {

    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPSConfirmDialogView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // Passing this, not listeners, routes the view's taps through onPositive and onNegative
        // below, so the dialog closes before the caller reacts.
        contentView = MPSConfirmDialogView(ctx, this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
        contentView.updateUI(positiveTxt, negativeTxt, title, message)
    }

    /**
     * The width comes from a fixed dimension resource, so it does not follow the window size.
     */
    private fun setFrameOfView() {
        val widthOfView = customSizeDimens(R.dimen._140sdp).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, widthOfView)
        // This is a safe cast: if the params are not FrameLayout params, gravity stays unset and
        // the view keeps its default placement.
        val lp = contentView.layoutParams as? FrameLayout.LayoutParams
        lp?.gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    override fun onNegative() {
        dismiss()
        listeners.onNegative()
    }

    override fun onPositive() {
        dismiss()
        listeners.onPositive()
    }

    /**
     * Back only closes the dialog, so the caller gets neither a positive nor a negative callback.
     */
    override fun onBackClicked() {
        dismiss()
    }
}
