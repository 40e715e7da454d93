/*
 * Wraps the send-to-kitchen cart view in a dialog and relays its confirm or cancel choice to the
 * caller's listeners. The dialog passes itself to the view as both its CommonListeners and its
 * top-bar listener, so every button in the view lands here first. Positive and negative choices
 * dismiss the dialog and then forward to the outer listeners, while back and close only dismiss.
 */
package com.torsabex.quanticpos.dialogs.cartsendkitchen

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility

class MPCartSendKitchenDialog(private val ctx: Context, val listeners: CommonListeners) :
    MPBaseDialog(ctx), CommonListeners, MPCommonDialogTopBar.MPCommonTopBarDialogListener {
    private lateinit var contentView: MPCartSendKitchenDialogView
    private lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must come before setContentView, because Android rejects window features that are
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPCartSendKitchenDialogView(ctx, this, this)
        // A color of 0 is fully transparent, which replaces the background set by the common
        // helper.
        mainLayout.setBackgroundColor(0)
        setContentView(mainLayout)
        mainLayout.addView(contentView)

        setFrameOfView()
    }

    private fun setFrameOfView() {
        val maxWidth = (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, maxWidth)

        val frameParam = (contentView.layoutParams) as? FrameLayout.LayoutParams
        frameParam?.gravity = Gravity.CENTER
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

    override fun onBackClicked() {
        dismiss()
    }

    override fun onCloseDialog() {
        dismiss()
    }
}
