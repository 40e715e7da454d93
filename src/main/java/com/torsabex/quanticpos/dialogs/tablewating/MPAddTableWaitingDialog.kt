/*
 * Shows the wait-list entry form in a dialog. onCreate builds a transparent frame, adds the form
 * view, sizes it, and starts keyboard tracking before the form begins searching. When the form
 * finishes, it closes this dialog first and then passes its result to the caller's listener. While
 * the keyboard is open, the form's scroll view is resized to fit. Closing hides the keyboard,
 * dismisses the dialog and unregisters the keyboard listener.
 */
package com.torsabex.quanticpos.dialogs.tablewating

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

class MPAddTableWaitingDialog(
    private val ctx: Context,
    private val listener: (MPAddTableWaitingDialogView.MPAddTableWaitingPopupDM) -> Unit,
    private val waitInfo: MPWaitListItemView.MPTableWaitingCellDM?
) : MPBaseDialog(ctx),
    CustomerListener, AddressListener, MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private var contentView: MPAddTableWaitingDialogView? = null
    private lateinit var mainLayout: FrameLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        // Because onCloseDialog runs before the listener, the caller gets the form data only after
        // the dialog is dismissed and keyboard tracking has stopped.
        contentView = MPAddTableWaitingDialogView(ctx, {
            onCloseDialog()
            listener.invoke(it)
        }, this, waitInfo)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        this.setContentView(mainLayout)
        mainLayout.addView(contentView)
        this.setFrameOfView()
        this.observeKeyboard()
        contentView?.initSearching()
    }

    private fun setFrameOfView() {
        // The dialog's size is the frame's measured size scaled by the shared dialog ratios.
        val frameWidth =
            (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val frameHeight =
            (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()

        contentView?.layoutParams = MPUtility.getFrameLayoutParam(
            0, MPUtility.kDefaultExtraSmallMediumPadding(), frameWidth, frameHeight
        )

        contentView?.setFrameOfActivityView()
        // If there is no waitInfo, or its guest count is null, the form starts with one guest.
        val guestCount = waitInfo?.guestCount ?: 1
        contentView?.createAllGuests(guestCount)
    }

    private fun observeKeyboard() {
        // This height is computed once, when the listener is registered, and reused on every
        // keyboard-close event.
        val frameHeight =
            (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        // The cast requires ctx to be an MPBaseScreen; any other context throws ClassCastException
        // here.
        KeyboardVisibilityEvent.setEventListener(ctx as MPBaseScreen) { isOpen ->
            contentView?.let {
                val params = it.scrollView.layoutParams
                if (isOpen) {
                    params.height = MPUtility.getKeyPadHeight(it)
                    it.scrollView.layoutParams = params
                } else {
                    // When the keyboard closes, the scroll view gets the dialog height minus the
                    // screen top-bar height.
                    params.height = frameHeight - MPUtility.getScreenTopBarHeight()
                    it.scrollView.layoutParams = params
                }
            }
        }
    }

    override fun onSaveClicked() {
        contentView?.onSaveClicked()
    }

    override fun onCloseDialog() {
        contentView?.let { MPUtility.hideKeyboard(it) }
        this.dismiss()
        KeyboardVisibilityEvent.unregisterListener()
    }
}
