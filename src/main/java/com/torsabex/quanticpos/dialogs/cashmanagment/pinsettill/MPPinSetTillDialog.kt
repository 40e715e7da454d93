/*
 * Shows a centered card dialog for setting a till amount and hands the entered amount, as text, to
 * the caller's callback. onCreate builds a transparent frame, adds the card view to it and then
 * sizes the card. The card reports a top-bar close through this dialog's listener methods and an
 * entered amount through the lambda passed to it.
 */
package com.torsabex.quanticpos.dialogs.cashmanagment.pinsettill

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility

class MPPinSetTillDialog(
    private val ctx: Context,
    private val callback: ((String) -> Unit)
) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var contentView: MPPinSetTillDialogView
    private lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(this.context)
        // The lambda dismisses this dialog before passing the amount string on, so the caller's
        // callback runs while the dialog is already closing.
        this.contentView = MPPinSetTillDialogView(this.ctx, { it ->
            this.dismiss()
            this.callback(it)
        }, this)
        this.mainLayout.setBackgroundColor(Color.TRANSPARENT)
        this.setContentView(this.mainLayout)
        this.mainLayout.addView(this.contentView)
        // Sizing runs after the card is added because it assigns the card's layout params and then
        // asks the card to lay out its children from them.
        this.setFrameOfView()
    }

    private fun setFrameOfView() {

        // Card width and height are fractions of the frame's measured size, taken from MPUtility
        // ratios.
        val contentViewWidth: Int = (this.mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog2()).toInt()
        val contentViewHeight: Int = (this.mainLayout.measuredHeight * MPUtility.kDefaultSmallHeightRatioForDialog()).toInt()
        this.contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, contentViewWidth, contentViewHeight)
        (this.contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        // Must come after the layout params are assigned, since setFrameOfActivityView reads its
        // width and height from them.
        this.contentView.setFrameOfActivityView()
    }

    /**
     * A top-bar close dismisses without calling the callback, so no amount is reported.
     */
    override fun onCloseDialog() {
        this.dismiss()
    }

    override fun onSaveClicked() {

    }

}
