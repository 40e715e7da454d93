/*
 * Shows MPSendWaitingAlertDialogView inside a transparent frame and fills it from the given
 * waiting-cell data model. The view is sized from the frame's measured size, and its scroll view
 * is resized whenever the keyboard opens or closes. The top bar's save action goes to the view.
 * When the view reports a result, the dialog closes itself before passing that data model to the
 * listener.
 */
package com.torsabex.quanticpos.dialogs.waitsendalert

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.dialogs.customer.addcustomeraddress.AddressListener
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.keyboardvisiblity.KeyboardVisibilityEvent
import com.torsabex.quanticpos.views.customers.CustomerListener
import com.torsabex.quanticpos.views.waitlist.MPWaitListItemView

class MPSendWaitingAlertDialog(private val ctx: Context, private val obj: MPWaitListItemView.MPTableWaitingCellDM, private val listener: (MPWaitListItemView.MPTableWaitingCellDM) -> (Unit)):
    MPBaseDialog(ctx), CustomerListener, AddressListener, MPCommonDialogTopBar.MPCommonTopBarDialogListener{
    private var contentView: MPSendWaitingAlertDialogView? = null
    private lateinit var mainLayout : FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        // The callback runs onCloseDialog first, which hides the keyboard, dismisses and
        // unregisters the keyboard listener, and only then hands the result to the caller.
        contentView = MPSendWaitingAlertDialogView(ctx, { onCloseDialog();listener(it) },this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        contentView?.let { mainLayout.addView(it) }
        // Sizing and the keyboard observer are set up before setDataForObject fills the view.
        this.setFrameOfView()
        observeKeyboard()
        contentView?.setDataForObject(obj)
    }

    private fun setFrameOfView() {
        // Both sizes are the frame's current measured size scaled by a utility ratio and truncated
        // to Int.
        val iWidth = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog2()).toInt()
        val iHeight = (mainLayout.measuredHeight * MPUtility.kDefaultMediumHeightRatioForDialog()).toInt()
        contentView?.layoutParams = MPUtility.getFrameLayoutParam(0, MPUtility.kDefaultExtraSmallMediumPadding(), iWidth, iHeight)
        contentView?.setFrameOfActivityView()
    }

    private fun observeKeyboard() {
        // This height is captured once, when the observer is registered, and is reused each time
        // the keyboard closes.
        val iHeight = (mainLayout.measuredHeight * MPUtility.kDefaultMediumHeightRatioForDialog()).toInt()
        // The cast throws ClassCastException unless ctx is an MPBaseScreen.
        KeyboardVisibilityEvent.setEventListener(ctx as MPBaseScreen) { isOpen ->
            contentView?.let {
                val lp = it.scrollView.layoutParams
                if (isOpen) {
                    lp.height = MPUtility.getKeyPadHeight(it)
                    it.scrollView.layoutParams = lp
                } else {
                    // On close, the view may fill in default text for an empty message, and the
                    // scroll view returns to the dialog height minus the top bar height.
                    contentView?.setDefaultTextIfMessageEmpty()
                    lp.height = iHeight - MPUtility.getScreenTopBarHeight()
                    it.scrollView.layoutParams = lp
                }
            }
        }
    }
    override fun onSaveClicked() {
        contentView?.onSaveClicked()
    }
    override fun onCloseDialog() {
        contentView?.let { MPUtility.hideKeyboard(it) }
        dismiss()
        // Unregistering stops later keyboard events from resizing the dismissed view.
        KeyboardVisibilityEvent.unregisterListener()
    }
}
