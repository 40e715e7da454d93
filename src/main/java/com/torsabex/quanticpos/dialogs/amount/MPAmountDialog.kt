/*
 * Shows an MPAmountView in a transparent frame and passes the amounts it reports on to the
 * caller's listener. The dialog listens to the view itself, since it passes itself twice to the
 * view's constructor, and it also handles the top bar's save and close actions. onCreate builds
 * the frame, sets it as content, sizes the view, and then wires up hardware keys if a keypad is
 * present. The amount callbacks close the dialog before forwarding, while number entries are
 * forwarded with the dialog left open.
 */
package com.torsabex.quanticpos.dialogs.amount

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.Window
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPUtility

class MPAmountDialog(private val title: String,
                     private val type: MPAmountPadType,
                     private val preTxt: String = "",
                     private val maxLimit: Double? = null,
                     private val btnTitle: String = "",
                     private val ctx: Context,
                     private val listener: AmountListener,
                     private val isOpenItem: Boolean = false,
                     private val note: String? = null) : MPBaseDialog(ctx),
        AmountListener, MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    /**
     * Read once when the dialog is built, so a keypad attached later is not seen by
     * checkForKeyPad.
     */
    protected val isHavingKeyPad: Boolean = MPUtility.isHavingKeypad()

    lateinit var mainLayout : FrameLayout
    private lateinit var amountView: MPAmountView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        amountView = MPAmountView(title, type, preTxt, maxLimit, btnTitle, note, context, this, this, isOpenItem)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(amountView)

        setFrameOfView()
        checkForKeyPad()
    }

    /**
     * The dialog is dismissed before the listener runs, so the listener can open another dialog
     * without this one still showing.
     */
    override fun onAmountEnter(amount: Double) {
        dismiss()
        listener.onAmountEnter(amount)
    }

    override fun onAmountEnter(amount: Int) {
        dismiss()
        listener.onAmountEnter(amount)
    }

    /**
     * No dismiss here, so the pad stays open for further digits.
     */
    override fun onNumberEntered(number: Int) {
        listener.onNumberEntered(number)
    }

    private fun setFrameOfView(){
        // The ratios scale the frame's measured size, so a ratio of 0.8 on a 1000 px frame gives
        // an 800 px width. The height also loses the status bar height below.
        val width = MPUtility.kDefaultWidthRatioForDialog() * mainLayout.measuredWidth
        val height = MPUtility.kDefaultHeightRatioForDialog() * mainLayout.measuredHeight

        amountView.layoutParams = MPUtility.getFrameLayoutParam(0, MPUtility.kDefaultExtraSmallPadding(),
                width.toInt(), height .toInt() - MPUtility.getScreenStatusBarHeight())

        val params = amountView.layoutParams as FrameLayout.LayoutParams
        params.gravity = Gravity.CENTER

        amountView.setFrameOfActivityView()
    }

    private fun checkForKeyPad(){
        if(isHavingKeyPad){
            amountView.isFocusableInTouchMode = true
            amountView.requestFocus()

            // Routes hardware key presses to the amount pad buttons
            this.setOnKeyListener { _, keyCode, event ->
                if (event.action != KeyEvent.ACTION_DOWN)
                    return@setOnKeyListener false
                when (keyCode) {
                    // The values are the indices onAmountSelect takes. Digit 0 sends 11 and CLEAR
                    // sends 10. DEL and BACK both send 12, and because BACK is consumed it acts
                    // like delete instead of closing the dialog.
                    KeyEvent.KEYCODE_DEL -> amountView.onAmountSelect(12)
                    KeyEvent.KEYCODE_0  -> amountView.onAmountSelect(11)
                    KeyEvent.KEYCODE_1  -> amountView.onAmountSelect(1)
                    KeyEvent.KEYCODE_2  -> amountView.onAmountSelect(2)
                    KeyEvent.KEYCODE_3  -> amountView.onAmountSelect(3)
                    KeyEvent.KEYCODE_4  -> amountView.onAmountSelect(4)
                    KeyEvent.KEYCODE_5  -> amountView.onAmountSelect(5)
                    KeyEvent.KEYCODE_6  -> amountView.onAmountSelect(6)
                    KeyEvent.KEYCODE_7  -> amountView.onAmountSelect(7)
                    KeyEvent.KEYCODE_8  -> amountView.onAmountSelect(8)
                    KeyEvent.KEYCODE_9  -> amountView.onAmountSelect(9)
                    KeyEvent.KEYCODE_CLEAR -> amountView.onAmountSelect(10)
                    KeyEvent.KEYCODE_BACK -> amountView.onAmountSelect(12)
                    KeyEvent.KEYCODE_ENTER -> amountView.onEnterClicked()
                    else -> return@setOnKeyListener false
                }
                // Returning true consumes the key, so the dialog's default key handling does not
                // run for these codes.
                return@setOnKeyListener true
            }

            MPUtility.showKeyBoardForTesting(amountView)
        }
    }

    override fun onSaveClicked() {
        // Save on the top bar takes the same path as the hardware ENTER key.
        amountView.onEnterClicked()
    }

    override fun onCloseDialog() {
        // The listener is notified before dismiss, which is the opposite order from the amount
        // callbacks.
        listener.onCloseDialogWithoutAnyTask()
        dismiss()
    }
}
