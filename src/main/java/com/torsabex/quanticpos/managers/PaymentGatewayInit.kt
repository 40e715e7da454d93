/*
 * Starts a card payment from the pay screen. It may first show a one-second processing loader,
 * then builds an MPPayModel, filling in defaults for any null arguments. Finally it hands the
 * model to MPPaymentManager.startCreditFlow, either directly or after the user confirms a partial
 * tendered amount. Because of the delay, it must run inside a coroutine.
 */
package com.torsabex.quanticpos.managers

import android.content.Context

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPSaleScreenAction
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.model.datamodels.MPPayModel

import kotlinx.coroutines.delay

internal suspend fun initializePaymentGatway(ctx: Context?, gateway: MPPaymentGateway?, currentAction: MPSaleScreenAction?, payType: MPOrderPayType?, origTransID: String?, customField: HashMap<String, Any>?) {
    // A short processing pause before the card flow, unless the location disables it
    if (MPLocationManager.getLocationDetail()?.disableTXNDelay ?: 0 != 1) {
        MPPaxHelperManager.inTransactionMode = true
        MPCDSManager.showInternalCDSLoader(localizedString(R.string.processing) + "...")
        QMessage.showLoader(localizedString(R.string.processing) + "...")
        delay(1000)
        QMessage.hideLoader()
        MPCDSManager.hideInternalCDSLoader()
        MPPaxHelperManager.inTransactionMode = false
    }
    // Null arguments fall back to NONE, SALE, CREDIT_CARD and an empty original transaction ID.
    val model = MPPayModel()
    model.ctx = ctx
    model.type = gateway ?: MPPaymentGateway.NONE
    model.currentAction = currentAction ?: MPSaleScreenAction.SALE
    model.payType = payType ?: MPOrderPayType.CREDIT_CARD
    model.origTransID = origTransID ?: ""
    val payScreenTenderedAmount = MPPaymentManager.payScreenTenderedAmount
    model.userTendered = payScreenTenderedAmount
    // The prompt appears only when all three conditions hold: the tendered amount is positive, it
    // differs from the balance after rounding to cents, and the config flag is 1. For example,
    // 20.00 tendered against 35.50 asks "pay 20.00 by card", while 35.50 against 35.50 starts the
    // flow directly.
    if (MPPaymentManager.payScreenTenderedAmount > 0 &&
            roundTo2Decimal(payScreenTenderedAmount) != roundTo2Decimal(MPPaymentManager.payScreenTopBalanceAmount) &&
            MPConfigurationManager.getConfigurationIntValueForKey("showCardTenderAmountPrompt", 0) == 1) {
        MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.yes), localizedString(R.string.no),
                localizedString(R.string.do_you_want_to_pay) + " " + getAmountWithCurrency(payScreenTenderedAmount) + " " + localizedString(R.string.by_card),
                localizedString(R.string.amount_tendered), object : CommonListeners {
            // Only the positive answer starts the credit flow from this dialog.
            override fun onPositive() {
                MPPaymentManager.startCreditFlow(model, origTransID, customField)
            }
        })
    } else {
        MPPaymentManager.startCreditFlow(model, origTransID, customField)
    }
}
