/*
 * Shows the guest-count entry view inside a dialog and passes the chosen count on to the caller's
 * listener. onCreate builds a transparent frame, adds the view, sizes it and then wires hardware
 * keys when a keypad is present. The dialog hands itself to the view as its callback, so every
 * count or start-tab event from the view goes through here. Each handler dismisses the dialog
 * before forwarding, and counts above CBConstants.MAX_GUEST_COUNT first need a yes on a
 * confirmation dialog.
 */
package com.torsabex.quanticpos.dialogs.guestcount

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.Window
import android.widget.FrameLayout
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDialogManager

class MPGuestCountDialog(private val ctx : Context,
                            private val listener: MPGuestCountDialogView.MPDiningGuestCountViewStartTabCallBack) :
    MPBaseDialog(ctx), MPGuestCountDialogView.MPDiningGuestCountViewStartTabCallBack, MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    lateinit var mainLayout: FrameLayout
    private lateinit var amountView : MPGuestCountDialogView
    /**
     * Read once when the dialog is constructed, so a keypad attached later does not enable key
     * handling for this instance.
     */
    private val isHavingKeyPad : Boolean = MPUtility.isHavingKeypad()

    //-------------------------------------------------
    // onCreate
    //-------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // Both lateinit fields are set here, before setFrameOfView and checkForKeyPad read them;
        // calling either earlier would throw UninitializedPropertyAccessException.
        amountView = MPGuestCountDialogView(context, this, this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(amountView)
        setFrameOfView()
        checkForKeyPad()
    }

    //-------------------------------------------------
    // updateCount Delegate
    //-------------------------------------------------
    override fun updateCount(updateCount: Int) {
        // A count above the limit is only forwarded after a yes. On no, nothing happens and the
        // dialog stays open, so the user can change the count.
        if (updateCount > CBConstants.MAX_GUEST_COUNT) {
            val msg = localizedString(R.string.max_guest_count_msg)

            // The entered count is substituted into the localized message's placeholder.
            val str = String.format(msg, updateCount)

            MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.yes), localizedString(R.string.no), str, "", object : CommonListeners {
                override fun onPositive() {
                    dismiss()
                    listener.updateCount(updateCount)
                }
                override fun onNegative() {
                }
            })
        } else {
            // Dismissing before the listener call means the caller can open its own UI without
            // this dialog still on screen.
            dismiss()
            listener.updateCount(updateCount)
        }
    }

    override fun startTab(guestCount: Int) {
        dismiss()
        listener.startTab(guestCount)
    }

    //-------------------------------------------------
    // Set Frame Of Activity View
    //-------------------------------------------------
    private fun setFrameOfView() {
        // With a ratio of 0.8, a layout measured 1000 px wide gives a view width of 800.
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog2()).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()

        // The status bar height is subtracted from the computed height.
        amountView.layoutParams = MPUtility.getFrameLayoutParam(0, MPUtility.kDefaultExtraSmallPadding(), width, height - MPUtility.getScreenStatusBarHeight())
        val param = amountView.layoutParams as FrameLayout.LayoutParams
        // Gravity is set on the same params object just assigned, so it centres the view within
        // mainLayout.
        param.gravity = Gravity.CENTER
        amountView.setFrameOfActivityView()
    }

    //-------------------------------------------------
    // Check if Keypad is available or not
    //-------------------------------------------------
    private fun checkForKeyPad() {
        if (isHavingKeyPad) {
            amountView.isFocusableInTouchMode = true
            amountView.requestFocus()

            // Only ACTION_DOWN events are handled, so each press counts once. Digits 1 to 9 send
            // their own value, 0 sends 11, DEL and BACK send 12, and CLEAR sends 10;
            // onAmountSelect gives these codes their meaning.
            setOnKeyListener { _, keyCode, event ->
                if (event.action != KeyEvent.ACTION_DOWN) {
                    return@setOnKeyListener false
                }
                when (keyCode) {
                    KeyEvent.KEYCODE_0 -> amountView.onAmountSelect(11)
                    KeyEvent.KEYCODE_1 -> amountView.onAmountSelect(1)
                    KeyEvent.KEYCODE_2 -> amountView.onAmountSelect(2)
                    KeyEvent.KEYCODE_3 -> amountView.onAmountSelect(3)
                    KeyEvent.KEYCODE_4 -> amountView.onAmountSelect(4)
                    KeyEvent.KEYCODE_5 -> amountView.onAmountSelect(5)
                    KeyEvent.KEYCODE_6 -> amountView.onAmountSelect(6)
                    KeyEvent.KEYCODE_7 -> amountView.onAmountSelect(7)
                    KeyEvent.KEYCODE_8 -> amountView.onAmountSelect(8)
                    KeyEvent.KEYCODE_9 -> amountView.onAmountSelect(9)
                    KeyEvent.KEYCODE_ENTER -> amountView.onEnterClicked()
                    KeyEvent.KEYCODE_DEL -> amountView.onAmountSelect(12)
                    KeyEvent.KEYCODE_BACK -> amountView.onAmountSelect(12)
                    KeyEvent.KEYCODE_CLEAR -> amountView.onAmountSelect(10)
                    else -> return@setOnKeyListener false
                }
                // Returning true consumes the key, so BACK edits the count rather than closing the
                // dialog.
                true
            }

            MPUtility.showKeyBoardForTesting(amountView)
        }
    }

    //-------------------------------------------------
    // Top Bar Delegate
    //-------------------------------------------------
    override fun onCloseDialog() {
        // The listener is told that the dialog closed without a result, and only then is the
        // dialog dismissed.
        listener.onCloseDialogWithoutAnyTask()
        dismiss()
    }

    override fun onSaveClicked() {
        // The top bar's save button takes the same path as the Enter key.
        amountView.onEnterClicked()
    }
}
