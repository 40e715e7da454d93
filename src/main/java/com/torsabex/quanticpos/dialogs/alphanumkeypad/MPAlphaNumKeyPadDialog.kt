/*
 * Hosts an MPCDSKeyBoardView inside a transparent frame as a dialog for entering amounts or
 * alphanumeric text. The dialog registers itself with the keyboard view as both its AmountListener
 * and its top-bar listener. It forwards each entered value to the caller's listener and dismisses
 * itself. A save tap on the top bar is handed to the keyboard view's own enter handling.
 */
package com.torsabex.quanticpos.dialogs.alphanumkeypad

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.cds.MPCDSCommonTopBar
import com.torsabex.quanticpos.cds.MPCDSKeyBoardView
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPUtility

class MPAlphaNumKeyPadDialog(
    private val title: String,
    private val type: MPAmountPadType,
    private val preTxt: String = "",
    private val maxLimit: Double? = null,
    private val btnTitle: String = "",
    private val ctx: Context,
    private val listener: AmountListener
) : MPBaseDialog(ctx), AmountListener, MPCDSCommonTopBar.MPCommonTopBarDialogListener {

    //region Private Variables

    lateinit var mainLayout: FrameLayout
    private lateinit var amountView: MPCDSKeyBoardView
    protected val isHavingKeyPad = MPUtility.isHavingKeypad()

    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The same dialog instance is passed twice, once as the amount listener and once as the
        // top-bar listener.
        amountView = MPCDSKeyBoardView(title, type, preTxt, maxLimit, btnTitle, context, this, this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(amountView)
        setFrameOfView()
    }

    //region Listeners

    override fun onAmountEnter(amount: Double) {
        // The dialog is dismissed before the caller's callback runs, here and in the other two
        // entry callbacks.
        dismiss()
        listener.onAmountEnter(amount)
    }

    override fun onAmountEnter(amount: Int) {
        dismiss()
        listener.onAmountEnter(amount)
    }

    override fun onAlphaNumericEnter(str: String) {
        dismiss()
        listener.onAlphaNumericEnter(str)
    }

    /**
     * The close path reverses that order: the caller is told first, through
     * onCloseDialogWithoutAnyTask, and the dismiss follows.
     */
    override fun onCloseDialog() {
        listener.onCloseDialogWithoutAnyTask()
        dismiss()
    }

    //endregion

    //region Set Frames

    private fun setFrameOfView() {
        // The keyboard takes 75% of the frame's measured width, so a 1000 px frame gives 750 px.
        // Its height is the measured height times the default dialog ratio, less the status bar
        // height.
        val width = (mainLayout.measuredWidth * 0.75f).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        amountView.layoutParams = MPUtility.getFrameLayoutParam(0, MPUtility.kDefaultExtraSmallPadding(), width, height - MPUtility.getScreenStatusBarHeight())
        (amountView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        amountView.setFrameOfActivityView()
    }

    //endregion

    override fun onSaveClicked() {
        amountView.onEnterClicked()
    }

}
