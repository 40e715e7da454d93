/*
 * Shows the cash-or-card choice as a full-screen translucent dialog and, on E-series devices with
 * pay-only enabled, also asks the customer to choose on the PAX customer display. onCreate builds
 * the frame and content view, sizes and fills the view once layout is known, then starts the
 * terminal prompt. A choice from the terminal is routed through onSelectOption, the same entry the
 * content view gets because the dialog passes itself as its listener. Closing and choosing both
 * reset the customer display first and only then dismiss and notify the caller's listener.
 */
package com.torsabex.quanticpos.dialogs.cashcard

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar.MPCommonTopBarDialogListener
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentAction
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.phoneHeight
import com.torsabex.quanticpos.helpers.phoneWidth
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPPaymentHelper
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.pax.poslink.ManageResponse
import com.pax.poslink.PaymentResponse
import com.pax.poslink.PosLink
import com.pax.poslink.poslink.POSLinkCreator

class MPCashCardDialog(
    private val ctx: Context,
    private val showOtherOptionBtn: Boolean,
    private val listener: MPCommonTopBarDialogListener
) : Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar), MPCommonTopBarDialogListener {
    private lateinit var contentView: MPCashCardDialogView

    /**
     * Connection used for the cash/card button prompt; it stays null unless showCashCreditPrompt
     * ran on an E-series device with pay-only enabled.
     */
    private var posLinkCashCredit: PosLink? = null
    /**
     * Separate connection for the title message shown before the button prompt, so each step has
     * its own link.
     */
    private var posLinkMessage: PosLink? = null
    private lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPCashCardDialogView(context, this, this)
        setContentView(mainLayout)
        mainLayout.addView(contentView)

        val view = mainLayout
        // If the frame already has a valid layout, size and fill it now; otherwise wait for the
        // first layout pass.
        if (view.isLaidOut && view.isLayoutRequested.not()) {
            setFrameOfView()
            refreshData()
        } else {
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removing the listener first makes sizing and the data refresh run once, not
                    // on every later layout change.
                    view.removeOnLayoutChangeListener(this)
                    setFrameOfView()
                    refreshData()
                }
            })
        }

        // Runs right after the view is set up, without waiting for layout.
        showCashCreditPrompt()
    }

    private fun setFrameOfView() {
        val viewWidth: Int = phoneWidth
        val viewHeight: Int = phoneHeight
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, viewWidth, viewHeight)
        contentView.setFrameOfActivityView()
    }

    /**
     * Dismissal and forwarding run inside the resetCDS callback, so on E-series they wait until
     * the customer display has been reset.
     */
    override fun onSelectOption(action: MPPaymentAction) {
        resetCDS {
            dismiss()
            listener.onSelectOption(action)
        }
    }

    private fun initPosLink() {
        posLinkCashCredit = POSLinkCreator.createPoslink(ctx)
        posLinkCashCredit?.SetCommSetting(MPGlobalCache.commSetting)

        posLinkMessage = POSLinkCreator.createPoslink(ctx)
        posLinkMessage?.SetCommSetting(MPGlobalCache.commSetting)
    }

    private fun showCashCreditPrompt() {
        // On other devices no prompt is shown and the dialog relies on its on-screen buttons
        // alone.
        if (MPUtility.isRunningOnESeries && MPCommonFunctions.isPayOnlyEnabled) {
            initPosLink()

            cashCreditPromptOnESeries(ctx) { payType ->
                when (payType) {
                    MPOrderPayType.CASH -> {
                        onSelectOption(MPPaymentAction.CASH)
                    }

                    MPOrderPayType.CREDIT_CARD -> {
                        onSelectOption(MPPaymentAction.CREDIT)
                    }

                    else -> {
                        // Cancel, a communication error, a failed message, or button 3 all end
                        // here: the display is reset but the dialog stays open.
                        resetCDS {}
                    }
                }
            }
        }
    }

    private fun cashCreditPromptOnESeries(ctx: Context?, handler: (MPOrderPayType) -> Unit) {
        if (ctx == null) return

        if (MPUtility.isRunningOnESeries) {
            // For example, a pay-screen amount of 0 falls back to the check balance, and 50 with a
            // balance of 30 is capped at 30.
            var amount = MPPaymentManager.getPayScreenTopViewAmount()
            if (amount == 0.0) {
                amount = MPAddOrderManager.getCurrentCheckBalance()
            }
            if (amount > MPAddOrderManager.getCurrentCheckBalance()) {
                amount = MPAddOrderManager.getCurrentCheckBalance()
            }
            // With nothing to pay, no prompt is sent and the handler is never called.
            if (amount <= 0.0) return

            val (cashPrice, creditPrice, isCashPriceShow) = MPPaymentHelper.getCashCardPriceForButtons(amount)

            val title: String
            val button1Caption: String
            val button2Caption: String
            // When the helper says to show prices, each caption carries its own amount, so cash
            // and card may show different totals.
            if (isCashPriceShow) {
                button1Caption = "${localizedString(R.string.cash)} ${getAmountWithCurrency(cashPrice)}"
                button2Caption = "${localizedString(R.string.card)} ${getAmountWithCurrency(creditPrice)}"
            } else {
                button1Caption =  localizedString(R.string.cash)
                button2Caption =  localizedString(R.string.card)
            }
            title = "Pricing"

            val manageRequest = MPPaxHelperManager.getCashCreditPromptMangeRequest(button1Caption, button2Caption)

            posLinkMessage?.let{
                // The title message goes out first, and the button prompt is sent only if that
                // message succeeded.
                MPPaxHelperManager.showMessageOnPaxCDS(it, ctx, title, "\\COptions") { isSuccess ->
                    if (isSuccess) {
                        posLinkCashCredit?.let {
                            MPPaxHelperManager.managePaxPayment(it, ctx, manageRequest, object :
                                PaxGatewayListener {
                                override fun onPaxManageResponse(response: ManageResponse) {
                                    // Button numbers follow the caption order given to the manage
                                    // request; any value other than 1, 2 or 3 calls no handler.
                                    when (response.ButtonNum) {
                                        "1" -> {
                                            handler(MPOrderPayType.CASH)
                                        }

                                        "2" -> {
                                            handler(MPOrderPayType.CREDIT_CARD)
                                        }

                                        "3" -> {
                                            handler(MPOrderPayType.NONE)
                                        }
                                    }
                                }

                                override fun onPaxCancelled() {
                                    handler(MPOrderPayType.NONE)
                                }

                                override fun onCommError(response: PaymentResponse) {
                                    handler(MPOrderPayType.NONE)
                                }
                            })
                        }
                    } else {
                        handler(MPOrderPayType.NONE)
                    }
                }
            }
        }
    }

    private fun resetCDS(handler: () -> Unit) {
        if (MPUtility.isRunningOnESeries && MPCommonFunctions.isPayOnlyEnabled) {
            // A null prompt connection means the connections were never created, and then neither
            // a reset nor the handler runs.
            if (posLinkCashCredit == null) return

            // Any pending prompt or message on the terminal is cancelled before the reset, on a
            // fresh connection, clears the display.
            posLinkCashCredit?.CancelTrans()
            posLinkMessage?.CancelTrans()

            val posLink = POSLinkCreator.createPoslink(ctx)
            posLink!!.SetCommSetting(MPGlobalCache.commSetting)
            // The handler runs whatever the completion flag says, so a failed reset still lets the
            // dialog close.
            MPPaxHelperManager.resetPaxCDS(posLink, ctx) { isComplete ->
                handler()
            }
        } else {
            handler()
        }
    }

    /**
     * Like onSelectOption, the caller is only told once the display reset has finished.
     */
    override fun onCloseDialog() {
        resetCDS {
            dismiss()
            listener.onCloseDialog()
        }
    }

    /**
     * Passes the constructor flag through to the content view when it is filled.
     */
    private fun refreshData() {
        contentView.updateData(showOtherOptionBtn)
    }
}
