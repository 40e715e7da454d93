/*
 * Presents a payment-method choice that shows the debit and credit texts in a view centred inside
 * a transparent frame, and passes the user's choice or close action on to the caller's listener.
 * The dialog registers itself as the view's listener, and each callback dismisses the dialog
 * before forwarding the event. A processing loader on the customer display starts when the dialog
 * is created and is hidden only when the dialog is closed.
 */
package com.torsabex.quanticpos.dialogs.creditdebit

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.pax.poslink.PosLink
import com.pax.poslink.poslink.POSLinkCreator

class MPCreditDebitDialog(
    private val debitTxt: String,
    private val creditTxt: String,
    private val ctx: Context,
    private val isCDS: Boolean,
    private val listener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var contentView: MPCreditDebitDialogView
    private var posLinkCashCredit: PosLink? = null
    private var posLinkMessage: PosLink? = null
    lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPCreditDebitDialogView(context, isCDS, this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        // Sizing reads the frame's measured size, so it runs after the content view has been
        // added.
        setFrameOfView()
        contentView.updateData(debitTxt, creditTxt)
        MPCDSManager.showInternalCDSLoader("${localizedString(R.string.processing)}...")
    }

    private fun setFrameOfView() {
        // Width is the measured width times the medium dialog ratio. Height applies the height
        // ratio and then subtracts the status bar, e.g. 1000 px at 0.8 less 40 px gives 760.
        val w = (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()
        val h = ((mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()- MPUtility.screenStatusBarHeight)
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0,0,w,h)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER_VERTICAL
        contentView.setFrameOfActivityView()
    }

    /**
     * Builds two separate PosLink instances, each configured with the shared comm settings from
     * the global cache.
     */
    private fun initPosLink() {
        posLinkCashCredit = POSLinkCreator.createPoslink(ctx)
        posLinkCashCredit?.SetCommSetting(MPGlobalCache.commSetting)
        posLinkMessage = POSLinkCreator.createPoslink(ctx)
        posLinkMessage?.SetCommSetting(MPGlobalCache.commSetting)
    }

    override fun onCloseDialog() {
        resetCDS {
            dismiss()
            MPCDSManager.hideInternalCDSLoader()
            listener.onCloseDialog()
        }
    }

    /**
     * Unlike a close, a selection leaves the customer-display loader showing.
     */
    override fun onSelectOption(action: MPOrderPayType) {
        resetCDS {
            dismiss()
            listener.onSelectOption(action)
        }
    }

    /**
     * The handler runs immediately on the calling thread, so each callback's steps happen
     * synchronously in the order they are written.
     */
    private fun resetCDS(handler:()->Unit) {
        handler()
    }
}
