/*
 * Hosts a guest-count picker view in a transparent dialog and passes its results on to the
 * caller's listener. The view reports back through this dialog's own callbacks. updateCount and
 * startTab dismiss the dialog before forwarding, and closing from the top bar reports a close
 * without any task. Counts above CBConstants.MAX_GUEST_COUNT first need a yes on a confirmation
 * dialog. On devices with a keypad, hardware keys are translated into the numeric codes the view's
 * onAmountSelect receives.
 */
package com.torsabex.quanticpos.dialogs.selectguestcount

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
import com.torsabex.quanticpos.dialogs.guestcount.MPGuestCountDialogView
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDialogManager

class MPSelectGuestCountDialog(
        ctx: Context,
        private val listener: MPGuestCountDialogView.MPDiningGuestCountViewStartTabCallBack
)
    : MPBaseDialog(ctx), MPGuestCountDialogView.MPDiningGuestCountViewStartTabCallBack, MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    lateinit var mainLayout: FrameLayout
    private lateinit var amountView: MPSelectGuestCountDialogView
    /**
     * This is evaluated once, when the dialog object is constructed, so checkForKeyPad uses the
     * value from that moment rather than re-checking in onCreate.
     */
    private val isHavingKeyPad = MPUtility.isHavingKeypad();

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The dialog is passed twice, once as the view's count and tab callback and once as its
        // top-bar listener, so every view event is routed through this class first.
        amountView = MPSelectGuestCountDialogView(context, this, this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT);
        setContentView(mainLayout)
        mainLayout.addView(amountView)
        // Both setFrameOfView and checkForKeyPad use amountView, so they must run after it is
        // created and added to mainLayout.
        setFrameOfView()
        checkForKeyPad();
    }

    override fun updateCount(count: Int) {
        // Counts up to the maximum go straight through. Above it the dialog stays open until the
        // user confirms. Choosing no leaves this dialog open and forwards nothing.
        if (count > CBConstants.MAX_GUEST_COUNT) {
            // The entered count is inserted into the localized message through String.format.
            val messageStr = String.format(localizedString(R.string.max_guest_count_msg), count)
            MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.yes), localizedString(R.string.no), messageStr, "", object : CommonListeners {
                override fun onPositive() {
                    dismiss()
                    listener.updateCount(count)
                }

                override fun onNegative() {

                }

            })
        } else {
            // The dialog is dismissed before the listener is notified, so the caller reacts after
            // this dialog is gone.
            dismiss()
            listener.updateCount(count)
        }
    }

    override fun startTab(guestCount: Int) {
        dismiss()
        listener.startTab(guestCount)
    }

    private fun setFrameOfView() {
        // Width and height are fractions of the frame's measured size. The status bar height is
        // then subtracted from the height, and the view is centered through Gravity.CENTER.
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultWidthLargeRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        amountView.layoutParams = MPUtility.getFrameLayoutParam(0, MPUtility.kDefaultExtraSmallPadding(), width, height - MPUtility.getScreenStatusBarHeight())
        val param = amountView.layoutParams as FrameLayout.LayoutParams
        param.gravity = Gravity.CENTER
        amountView.setFrameOfActivityView()
    }

    private fun checkForKeyPad() {
        if (isHavingKeyPad) {
            amountView.isFocusableInTouchMode = true;
            amountView.requestFocus()
            // Only ACTION_DOWN events are handled here. Key-up events and unmapped keys return
            // false and fall through to default handling. BACK and DEL both send 12 and CLEAR
            // sends 10, while digits 1 to 9 send their own value.
            setOnKeyListener { dialog, keyCode, event ->
                var handled = false
                if (event.action == KeyEvent.ACTION_DOWN) {
                    handled = true
                    when (keyCode) {
                        KeyEvent.KEYCODE_BACK -> amountView.onAmountSelect(12)
                        KeyEvent.KEYCODE_CLEAR -> amountView.onAmountSelect(10)
                        KeyEvent.KEYCODE_ENTER -> amountView.onEnterClicked()
                        KeyEvent.KEYCODE_DEL -> amountView.onAmountSelect(12)
                        // Digit keys; 0 is sent to the view as 11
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
                        else -> handled = false
                    }
                }
                return@setOnKeyListener handled
            }
            MPUtility.showKeyBoardForTesting(amountView)

        }
    }

    /**
     * Save on the top bar triggers the same handling in the view as the hardware Enter key.
     */
    override fun onSaveClicked() {
        amountView.onEnterClicked()
    }

    /**
     * Unlike updateCount and startTab, this notifies the listener before dismissing.
     */
    override fun onCloseDialog() {
        listener.onCloseDialogWithoutAnyTask()
        dismiss()
    }


}
