/*
 * Shows an MPCDSReceiptOptionsView filling a transparent, title-less dialog frame. When the view
 * reports a receipt option and its value, the dialog dismisses itself and then passes both to
 * listener. The dialog passes itself into the view, so it also serves as the view's AmountListener
 * and top-bar listener.
 */
package com.torsabex.quanticpos.dialogs.receiptoptions

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.cds.MPCDSCommonTopBar
import com.torsabex.quanticpos.cds.MPCDSReceiptOptionsView
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.ReceiptOptions

class MPReceiptOptionsDialog(
    private val ctx: Context,
    private val listener: (action: ReceiptOptions, value: String) -> Unit
) : MPBaseDialog(ctx),
    AmountListener, MPCDSCommonTopBar.MPCommonTopBarDialogListener {

    lateinit var mainLayout: FrameLayout

    private lateinit var amountView: MPCDSReceiptOptionsView
    /**
     * Keypad presence is read once, when the dialog is constructed, and isHavingKeyPad returns
     * that cached value.
     */
    private val isHavingKeyPad = MPUtility.isHavingKeypad()

    protected fun isHavingKeyPad(): Boolean {
        return isHavingKeyPad
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        amountView = MPCDSReceiptOptionsView(
            ctx,
            this,
            callback = { action, value ->
                this.dismiss()
                listener(action, value)
            }
        )

        // This replaces any background the shared frame came with.
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(amountView)

        setFrameOfView()
    }

    private fun setFrameOfView() {

        val dialogWidth = mainLayout.measuredWidth
        val dialogHeight = mainLayout.measuredHeight

        val x = 0
        val y = 0
        // Unlike the quest manual dialog, no ratio is applied here, so the view takes the frame's
        // full measured size.
        val width = dialogWidth
        val height = dialogHeight

        amountView.layoutParams = MPUtility.getFrameLayoutParam(x, y, width, height)

        (amountView.layoutParams as FrameLayout.LayoutParams).gravity  = Gravity.CENTER
        amountView.setFrameOfActivityView()
    }

    override fun onCloseDialog() {
    }
}
