/*
 * Shows a centered dialog that collects a phone number and an email and sends this order's invoice
 * to each one that is not empty. Each send goes through MPExecutionManager with a callback that
 * hides the loader, shows a toast and, when the converted result is 1, writes isSent to the stored
 * order and to the in-memory current order before closing the dialog. A keyboard listener
 * registered in onCreate shrinks the scroll view while the keyboard is open and restores it on
 * close. onCloseDialog unregisters that listener.
 */
package com.torsabex.quanticpos.dialogs.invoice.share

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.hideKeyboard
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.utils.keyboardvisiblity.KeyboardVisibilityEvent

class MPInvoiceShareDialog(private val orderID: String, private val ctx: Context) : MPBaseDialog(ctx),
    MPCommonDialogTopBar.MPCommonTopBarDialogListener {
    private lateinit var contentView: MPInvoiceShareDialogView
    lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // When both fields are filled, both requests start, and each callback closes the dialog on
        // its own.
        contentView = MPInvoiceShareDialogView(ctx, this) { phone, email ->
            if (phone.isNotEmpty()) {
                sendInvoiceByPhone(phone)
            }
            if (email.isNotEmpty()) {
                sendInvoiceByEmail(email)
            }

        }
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
        observeKeyboard()
        // Runs 300 ms later on the main looper, after onCreate has returned and the content view
        // has been added.
        android.os.Handler(Looper.getMainLooper()).postDelayed({ contentView.setEmailPhoneWithDelay() }, 300)
    }

    private fun setFrameOfView() {
        // Takes 35% of whatever width the last measure pass gave mainLayout; for example, 1200 px
        // gives 420 px.
        val width = (mainLayout.measuredWidth * 0.35).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, MPUtility.kDefaultExtraSmallMediumPadding(), width, contentView.getRequiredHeight())
        contentView.setFrameOfActivityView()
        val layoutParams = contentView.layoutParams as FrameLayout.LayoutParams
        // This changes the params object already assigned to contentView, so the centering applies
        // on the next layout pass.
        layoutParams.gravity = Gravity.CENTER
    }

    private fun sendInvoiceByEmail(emailID: String) {
        val dialog = this
        MPExecutionManager.sendInvoiceByEmail(emailID, orderID) { msg, isSent ->
            val sentBewSiteID = isSent.toInt()
            QMessage.hideLoader()
            if (msg.isNotEmpty()) QMessage.showToast(msg)
            else QMessage.showToast("Invoice sent")
            if (sentBewSiteID == 1) {
                CouchbaseDBHelper.updatePartialFieldInOrder(
                    orderID,
                    hashMapOf("isSent" to sentBewSiteID),
                )
                // If there is no current order, only the stored Couchbase document gets the flag.
                MPAddOrderManager.getCurrentOrder()?.isSent = sentBewSiteID
            }
            dialog.onCloseDialog()
        }
    }


    private fun sendInvoiceByPhone(phoneNo: String) {
        val dialog = this
        MPExecutionManager.sendInvoiceByPhone(phoneNo, orderID) { msg, isSent ->
            val sentBewSiteID = isSent.toInt()
            QMessage.hideLoader()
            if (msg.isNotEmpty()) QMessage.showToast(msg)
            else QMessage.showToast("Invoice sent")
            if (sentBewSiteID == 1) {
                CouchbaseDBHelper.updatePartialFieldInOrder(
                    orderID,
                    hashMapOf("isSent" to sentBewSiteID),
                )
                MPAddOrderManager.getCurrentOrder()?.isSent = sentBewSiteID
            }
            dialog.onCloseDialog()
        }
    }

    /**
     * Left empty, so the top bar's save action does nothing in this dialog.
     */
    override fun onSaveClicked() {

    }

    private fun observeKeyboard() {
        // Captured once on the first keyboard open, after the view has been measured. Every
        // keyboard close restores the scroll view to this height.
        var lastHeight = 0
        KeyboardVisibilityEvent.setEventListener(ctx as MPBaseScreen) { isOpen ->
            val lp = contentView.scrollView.layoutParams
            if (isOpen) {
                if (lastHeight == 0) lastHeight = contentView.measuredHeight
                lp.height = MPUtility.getKeyPadHeight(contentView)
                contentView.scrollView.layoutParams = lp
            } else {
                lp.height = lastHeight
                contentView.scrollView.layoutParams = lp
            }

        }
    }

    /**
     * Hides the keyboard before dismissing and unregisters the listener last, so the scroll view
     * still reacts to the keyboard closing.
     */
    override fun onCloseDialog() {
        hideKeyboard(ctx)
        dismiss()
        KeyboardVisibilityEvent.unregisterListener()
    }
}
