/*
 * Shows an amount-entry dialog that hosts an MPBoxUnitView and passes its results on to the
 * caller's AmountListener. The dialog registers itself as the view's amount listener and top-bar
 * listener, so every event from the view comes back here first. Amount results close the dialog
 * and are then forwarded, while digit presses are forwarded and the dialog stays open. onCreate
 * must run before anything else, because it sets mainLayout and amountView, which the sizing and
 * key-mapping helpers read.
 */
package com.torsabex.quanticpos.dialogs.boxunit

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.Window
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar.MPCommonTopBarDialogListener
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPUtility

class MPBoxUnitDialog(
    private val title: String,
    private val secondaryActionTitle: String,
    private val type: MPAmountPadType,
    private val preTxt: String = "",
    private val maxLimit: Double? = null,
    private val btnTitle: String = "",
    private val ctx: Context,
    private val listener: AmountListener
) :
    MPBaseDialog(ctx), AmountListener, MPCommonTopBarDialogListener {

    lateinit var mainLayout: FrameLayout
    private lateinit var amountView: MPBoxUnitView
    /**
     * Read once, when the dialog is constructed, so a keypad attached later is not picked up.
     */
    protected val isHavingKeyPad = MPUtility.isHavingKeypad()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The dialog is passed twice, once as the amount listener and once as the top-bar
        // listener, which routes the view's callbacks into the overrides below.
        amountView = MPBoxUnitView(
            title, secondaryActionTitle, type, preTxt, maxLimit,
            btnTitle, context, this, this
        )
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(amountView)
        // Sizing and key wiring run only after the view has been added to the content layout.
        setFrameOfView()
        checkForKeyPad()
    }

    override fun onAmountEnter(amount: Double) {
        // The dialog is dismissed before the caller's listener is told the amount.
        dismiss()
        listener.onAmountEnter(amount)
    }

    override fun onAmountEnter(amount: Int) {
        dismiss()
        listener.onAmountEnter(amount)
    }

    /**
     * Digit presses are passed through without closing the dialog.
     */
    override fun onNumberEntered(id: Int) {
        listener.onNumberEntered(id)
    }

    private fun setFrameOfView() {
        // Width and height are fractions of the layout's measured size; for example, with a width
        // ratio of 0.8 and a measured width of 1000, mainWidth is 800.
        val mainWidth =
            (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val mainHeight =
            (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        // The height given to the view leaves out the status bar height.
        amountView.layoutParams = MPUtility.getFrameLayoutParam(
            0,
            MPUtility.kDefaultExtraSmallPadding().toInt(), mainWidth,
            mainHeight - MPUtility.getScreenStatusBarHeight()
        )
        (amountView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        // Lets the view lay out its own children once its layout params are set.
        amountView.setFrameOfActivityView()
    }

    private fun checkForKeyPad() {
        if (isHavingKeyPad) {
            amountView.isFocusableInTouchMode = true
            // Focus is requested so key presses reach the dialog's key listener.
            amountView.requestFocus()
            // Maps hardware key presses onto the amount pad buttons
            setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN) {
                    // Digits 1 to 9 map to the same pad ids, while 0 maps to 11, CLEAR to 10, and
                    // DEL to 12. BACK also maps to 12, so it deletes instead of closing the
                    // dialog. Returning true consumes the key.
                    when (keyCode) {
                        KeyEvent.KEYCODE_1 -> {
                            amountView.onAmountSelect(1); true
                        }
                        KeyEvent.KEYCODE_2 -> {
                            amountView.onAmountSelect(2); true
                        }
                        KeyEvent.KEYCODE_3 -> {
                            amountView.onAmountSelect(3); true
                        }
                        KeyEvent.KEYCODE_4 -> {
                            amountView.onAmountSelect(4); true
                        }
                        KeyEvent.KEYCODE_5 -> {
                            amountView.onAmountSelect(5); true
                        }
                        KeyEvent.KEYCODE_6 -> {
                            amountView.onAmountSelect(6); true
                        }
                        KeyEvent.KEYCODE_7 -> {
                            amountView.onAmountSelect(7); true
                        }
                        KeyEvent.KEYCODE_8 -> {
                            amountView.onAmountSelect(8); true
                        }
                        KeyEvent.KEYCODE_9 -> {
                            amountView.onAmountSelect(9); true
                        }
                        KeyEvent.KEYCODE_0 -> {
                            amountView.onAmountSelect(11); true
                        }
                        KeyEvent.KEYCODE_CLEAR -> {
                            amountView.onAmountSelect(10); true
                        }
                        KeyEvent.KEYCODE_DEL -> {
                            amountView.onAmountSelect(12); true
                        }
                        KeyEvent.KEYCODE_ENTER -> {
                            amountView.onEnterClicked(); true
                        }
                        KeyEvent.KEYCODE_BACK -> {
                            amountView.onAmountSelect(12); true
                        }
                        else -> {
                            // Unmapped keys, and every non-ACTION_DOWN event, return false so that
                            // default handling still applies.
                            false
                        }
                    }
                } else false
            }
            MPUtility.showKeyBoardForTesting(amountView)
        }
    }

    /**
     * The top-bar save button follows the same path as the Enter key.
     */
    override fun onSaveClicked() {
        amountView.onEnterClicked()
    }

    /**
     * Closes the dialog first, then notifies the listener through onCloseDialog.
     */
    override fun onRightIconClicked() {
        dismiss()
        listener.onCloseDialog()
    }

    /**
     * The listener is told before dismissal and receives onCloseDialogWithoutAnyTask rather than
     * onCloseDialog.
     */
    override fun onCloseDialog() {
        listener.onCloseDialogWithoutAnyTask()
        dismiss()
    }
}
