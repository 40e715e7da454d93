/*
 * Shows a centered, untitled dialog listing printer reroute items, building its view in onCreate
 * from the items held at that moment. The dialog passes itself to the view as the listener, so
 * positive and negative actions close it and then forward to the outer listeners. The reroute-once
 * action closes it and then runs the supplied callback.
 */
package com.torsabex.quanticpos.dialogs.printerreroute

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
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.customSizeDimens

class MPReroutePrinterDialog(
    private var printerItems: List<PrinterRerouteDisplayItem>,
    private val ctx: Context,
    private val listeners: CommonListeners,
    private val onRerouteOnce: () -> Unit
) : MPBaseDialog(ctx),
    CommonListeners {

    private lateinit var contentView: MPReroutePrinterDialogView
    private lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window feature has to be requested before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        contentView = MPReroutePrinterDialogView(
            ctx,
            this,
            {
                dismiss()
                onRerouteOnce()
            }
        )

        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)

        val dialogWidth = customSizeDimens(R.dimen._200sdp).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(
            0,
            0,
            dialogWidth
        )
        (contentView.layoutParams as? FrameLayout.LayoutParams)?.gravity = Gravity.CENTER

        contentView.updateUI(printerItems)
    }

    override fun onBackClicked() {
        // no-op
    }

    fun updateItems(items: List<PrinterRerouteDisplayItem>) {
        printerItems = items
        // Before onCreate the view is unset and reading it would throw, so early items are only
        // stored and shown once the view is built.
        if (::contentView.isInitialized) {
            contentView.updateUI(printerItems)
        }
    }

    override fun onPositive() {
        // Closes first so the outer listener acts after the dialog is gone.
        dismiss()
        listeners.onPositive()
    }

    override fun onNegative() {
        dismiss()
        listeners.onNegative()
    }
}
