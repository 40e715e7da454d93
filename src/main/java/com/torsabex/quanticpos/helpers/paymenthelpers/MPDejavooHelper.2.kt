package com.torsabex.quanticpos.helpers.paymenthelpers

import com.bellera.app.invokeiposgo.interfaces.TerminalAddListener
import com.bellera.app.invokeiposgo.models.TerminalResponse
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPSaleScreenAction
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.getGreaterThanZero
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBCardDetail
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.model.datamodels.MPPayModel
import com.torsabex.quanticpos.views.MPOrderScreen

import org.json.JSONObject

object MPDejavooHelper {

    private var isTerminalAdded = false
    private var terminalTPN: String? = ""

    private fun createDejavooAuthRequest(payModel: MPPayModel, payReqOb: MPPaymentRequestObject) {
        // With no context the request is dropped silently. A missing entered amount counts as 0.0.
        val context = payModel.ctx ?: return
        var amount = MPPaymentManager.enteredAmount ?: 0.0

        payReqOb.currentAction = payModel.currentAction
        payReqOb.tenderType = payModel.tenderType

        // amount is what gets charged; amountWithoutTax is the base for surcharge and tip
        var amountWithoutTax = amount
        if (MPCommonFunctions.isNonCashWithoutTax()) {
            amountWithoutTax = MPCommonFunctions.getCalculatedAmountWithoutTax(
                MPAddOrderManager.currentCheck!!,
                amount
            )
        }

        payReqOb.gateway = MPPaymentGatewayManager.creditPaymentGateway
        // With split-pay dual pricing and fewer than two split parts, the tendered figure already
        // includes surcharge, so it is divided back down to the base. For example, 104.00 with a
        // multiplier of 1.04 gives 100.00. The charged amount is then set to that base.
        if (payReqOb.userTendered.getGreaterThanZero() && MPConfigurationManager.enableSplitPayDualPricing && MPPaymentManager.payScreenSplitDevidentCount < 2) {

            amountWithoutTax = amountWithoutTax.div(
                MPCommonFunctions.getSurchargeMultiplier(
                    MPPaymentGatewayManager.creditPaymentGateway?.gatewayID
                )
            ).roundTo2Decimal()
            amount = amountWithoutTax

        }

        var surchargeAmount = 0.0
        // Surcharge is computed only for SALE with a tenderType other than 9. Otherwise it stays
        // 0.0 unless changed later.
        if (payModel.currentAction == MPSaleScreenAction.SALE && payModel.tenderType != 9) {
            MPCommonFunctions.getSurchargeAmount(
                amountWithoutTax,
                false,
                payReqOb.gateway?.gatewayID
            ).let {
                surchargeAmount = it
            }
        }


        payReqOb.applySurcharge = payModel.applySurcharge
        payReqOb.amount = amount

        // Charity round-up follows the same sale and tender rule, and is also excluded for resale
        // and for tapOnPhone and P18 terminals.
        payReqOb.allowCharityRoundUp = payModel.currentAction == MPSaleScreenAction.SALE &&
                payModel.tenderType != 9 && !payReqOb.isFromResale && payReqOb.gateway?.ccTerminalModel.equals(
            "tapOnPhone", ignoreCase = true
        ).not() && payReqOb.gateway?.ccTerminalModel.equals("P18", ignoreCase = true).not()
        payReqOb.orderID = MPAddOrderManager.currentOrder?.orderID ?: ""
        payReqOb.checkID = MPAddOrderManager.currentCheck?.checkID ?: ""
        var tempDCPG =
            MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        var cardDetail: CBCardDetail? = payModel.customField?.let {
            val dict = it["cardDetail"] as? HashMap<*, *>
            dict?.let { it1 -> CBCardDetail().getObjectFromDictionary(it1) }
        }

        val type = payModel.type
        var transDetail: CBTransactionDetail? = null

        if (payModel.origTransID.isNullOrEmpty().not()) {
            transDetail = CouchbaseDBHelper.getTransactionDetailForTransID(
                payModel.origTransID,
                MPLocationManager.getLocationID()
            )
        }

        // A gateway found from the original transaction wins. The card detail's gateway is
        // consulted only when no original transaction detail was found.
        transDetail?.let { transDetailModel ->
            transDetailModel.gatewayID?.let { gatewayID ->
                MPPaymentGatewayManager.getCurrentGatewayByID(gatewayID)?.let { gatewayModel ->
                    tempDCPG =
                        MPPaymentGateway.values().find { it.rawValue == gatewayModel.name }
                }
            }
        } ?: run {
            cardDetail?.let { cardDetailModel ->
                cardDetailModel.gatewayID?.let { gatewayId ->
                    MPPaymentGatewayManager.getCurrentGatewayByID(gatewayId)?.let { gatewayModel ->
                        tempDCPG =
                            MPPaymentGateway.values().find { it.rawValue == gatewayModel.name }
                    }
                }
            }
        }

        // Token and expiry come from the stored original transaction and fall back to empty
        // strings when it is not found.
        if (payModel.origTransID.isNullOrEmpty().not()) {
            val originalTransDetail = CouchbaseDBHelper.getTransactionDetailForTransID(
                payModel.origTransID,
                MPLocationManager.getLocationID()
            )
            payReqOb.token = originalTransDetail?.token ?: ""
            payReqOb.expDate = originalTransDetail?.expDate ?: ""
            payReqOb.originalTransID = payModel.origTransID ?: ""
        }

        if (payReqOb.payType == MPOrderPayType.EBT.rawValue || payModel.payType == MPOrderPayType.EBT) {
            payReqOb.entryType = MPPaymentCreditEntryType.EBT
        }
        payReqOb.payType = MPOrderPayType.CREDIT_CARD.rawValue

        // The tip base excludes tax, and with split dual pricing it also excludes surcharge.
        payReqOb.totalAmountForTip = amountWithoutTax

        val transactionOB =
            MPPaymentManager.createTransactionObject("") ?: MPTransactionObject()
        transactionOB.tenderedAmount = payReqOb.userTendered
        transactionOB.customFields = payReqOb.customFields
        MPPaymentManager.completionValidateSurch = null
        MPPaymentManager.completionValidateSurch = { newPayReq, validate ->
            MPPaymentManager.completionValidateSurch = null
            if (validate) {
                MPPaymentManager.checkForDebitPrompt(newPayReq) { isDebit ->
                    newPayReq.debitSelected = isDebit
                    if (isDebit) {
                        newPayReq.entryType = MPPaymentCreditEntryType.DEBIT
                    }
                    if ((isDebit && (MPPaymentGatewayManager.creditPaymentGateway?.enableSurchargeOnDebitCard != 1)) || newPayReq.payTypeOrder == MPOrderPayType.EBT) {
                        payModel.tipSurcharge = 0.0
                        payModel.surcharge = 0.0
                        newPayReq.tipSurCharge = 0.0
                        newPayReq.surChargeAmount = 0.0
                        newPayReq.tipSurCharge = 0.0
                        newPayReq.surChargeAmount = 0.0
                        surchargeAmount = 0.0
                    }

                    payModel.noTip = newPayReq.isNoTip
                    payModel.tipAmount = newPayReq.preTipAmount ?: 0.0
                    payModel.tipSurcharge = newPayReq.tipSurCharge ?: 0.0
                    // When a charity round-up is present, the surcharge recalculated on the
                    // request replaces the locally computed one.
                    if ((newPayReq.charityRoundUp ?: 0.0) > 0.0) {
                        surchargeAmount = newPayReq.surChargeAmount ?: surchargeAmount
                    }
                    newPayReq.surChargeAmount = surchargeAmount
                    // With reward pay, the surcharge and tip surcharge are left out of the total.
                    // For example, amount 50.00, surcharge 2.00, tip 5.00, tip surcharge 0.20 and
                    // round-up 0.80 give 58.00, or 55.80 with reward pay.
                    newPayReq.amount = if (MPCommonFunctions.isRewardPayEnabled()) {
                        (amount + payModel.tipAmount + ((newPayReq.charityRoundUp
                            ?: 0.0) + (newPayReq.charitySurcharge ?: 0.0)))
                    } else {
                        (amount + surchargeAmount + payModel.tipAmount + payModel.tipSurcharge + ((newPayReq.charityRoundUp
                            ?: 0.0) + (newPayReq.charitySurcharge ?: 0.0)))
                    }.roundTo2Decimal()

                    newPayReq.preTipAmount = newPayReq.preTipAmount ?: 0.0
                    newPayReq.tipSurCharge = newPayReq.tipSurCharge ?: 0.0
                    // A quick charge needs its order and reference number before totals are
                    // refreshed.
                    if (MPAddOrderManager.addItemModel?.isQuickCharge == true) {
                        MPAddOrderManager.getOrderNumberRefNumber()
                    }

                    MPAddOrderManager.refreshAllCalculation()
                    val parentTransaction = MPTransactionObject()
                    transactionOB.referenceNumber = newPayReq.refNumber
                    transactionOB.parentObject = parentTransaction
                    transactionOB.charityRoundUp = newPayReq.charityRoundUp
                    transactionOB.charitySurcharge = newPayReq.charitySurcharge
                    transactionOB.charityRoundUpAllowed = ((newPayReq.charityRoundUp ?: 0.0) > 0.0)
                    transactionOB.fromResale = newPayReq.isFromResale
                    if (newPayReq.payTypeOrder == MPOrderPayType.EBT) {
                        transactionOB.paymentType = MPOrderPayType.EBT.rawValue
                    }

                    payModel.surcharge = surchargeAmount
                    payModel.ctx = context
                    newPayReq.locationID = MPLocationManager.getLocationID()
                    newPayReq.payType = payModel.payType.rawValue
                    newPayReq.transType = payModel.currentAction.name.toLower()

                    // On success a transaction document is written. On error the entered amount is
                    // reset and reserved item quantities are restocked before the restock data is
                    // cleared.
                    doCodeToCreatePreAuth(newPayReq) { response, error ->
                        if (error == null) {
                            response?.let { res ->
                                val responseData = hashMapOf<String, Any>(
                                    "apiResponse" to res,
                                    "requestModel" to newPayReq
                                )

                                createDejavooTransactionDocument(
                                    context,
                                    transactionOB,
                                    responseData,
                                    newPayReq.originalTransID
                                )
                            } ?: run {
                                MPPaymentManager.dictReStock
                                MPPaymentManager.dictReStock = null
                            }
                        } else {
                            MPPaymentManager.enteredAmount = 0.0
                            MPPaymentManager.refreshPayScreenTenderedAmount()
                            MPPaymentManager.dictReStock?.let { dict ->
                                MPAddOrderManager.markQuantityReStockWithItemID(
                                    dict
                                )
                            }
                            MPPaymentManager.dictReStock = null
                        }
                    }
                }
            }
        }

        // Everything inside completionValidateSurch runs only after this validation reports back.
        // If validation returns false, no charge is sent and nothing is restocked here.
        MPPaymentManager.validateSurchargeAmount(
            payReqOb,
            MPPaymentManager.completionValidateSurch
        )
    }

    /**
     * Only a P18 model with a non-empty serial number is registered, at most once while
     * isTerminalAdded stays true.
     */
    fun registerDejavooTerminal() {
        if (isTerminalAdded) return
        val creditPaymentGateway = MPPaymentGatewayManager.creditPaymentGateway
        if (creditPaymentGateway != null) {
            if (creditPaymentGateway.serialNumber.isNullOrEmpty()) return
            val dejavooModel = creditPaymentGateway.ccTerminalModel.toUpper()
            if (dejavooModel != "P18") return
            if (terminalTPN != "" && creditPaymentGateway.serialNumber == terminalTPN && isTerminalAdded) return
            terminalTPN = creditPaymentGateway.serialNumber
            // The flag is set before the asynchronous add completes, so repeat calls return early.
            // A failure resets it so a later call can retry.
            isTerminalAdded = true
            var terminalJson = JSONObject()
            terminalJson.put(
                "tpn",
                terminalTPN
            )
            terminalJson.put(
                "applicationType",
                "DVPAYLITE"
            )
            (MPUtility.getTopActivity() as? MPOrderScreen)?.intentApplication?.let {
                val dejavooResult = (MPUtility.getTopActivity() as? MPOrderScreen)?.dejavooResult
                it.terminalAddListener = object : TerminalAddListener {

                    override fun terminalAddSuccess(terminalResponse: TerminalResponse) {
                        isTerminalAdded = true
                    }

                    override fun terminalAddFailure(terminalResponse: TerminalResponse?) {
                        isTerminalAdded = false
                    }
                }
                it.addTerminal(
                    terminalJson,
                    dejavooResult
                )
            }
        }
    }

}
