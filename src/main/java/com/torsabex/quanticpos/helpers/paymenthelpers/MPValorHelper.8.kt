package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.jalvonor.valorsdk.Constants.Trancode
import com.jalvonor.valorsdk.Constants.Tranmode
import com.jalvonor.valorsdk.Vo.CardInfo
import com.jalvonor.valorsdk.Vo.FetchVO
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object MPValorHelper {

    fun parseValorResponse(
        detail: CBTransactionDetail,
        transObject: MPTransactionObject,
        dict: MutableMap<String, Any?>?
    ): Pair<CBTransactionDetail, MPTransactionObject> {

        val current = transObject

        // With no response map, detail and transObject come back unchanged.
        if (dict == null) return detail to current

        // take the card brand from the parent transaction
        if (!current.parentObject?.transaction?.cardType.isNullOrBlank()) {
            // Writing the parent's card type into card_brand makes it override ISSUER further
            // down, because card_brand is read after ISSUER.
            dict["card_brand"] = current.parentObject?.transaction?.cardType
        }

        // The presence of error_no decides which key set is read: this branch uses the Valor key
        // names, the else branch the SDK field names, and the two never mix.
        if (dict["error_no"] != null) {
            // responses carrying error_no

            fromAnyToDouble(dict["amount"])?.let {
                // Each amount key overwrites the previous one, so the last present key among
                // amount, AMOUNT, netamt and TOTAL_AMOUNT wins. Lowercase amount and netamt are
                // used as is; the uppercase keys are in cents, e.g. AMOUNT 1250 becomes 12.5.
                detail.amount =
                    if (current.currentAction == MPTransactionAction.PAYMENT && current.getTransactionType() == MPTransactionType.PAY) {
                        it
                    } else if ((current.currentAction == MPTransactionAction.TIPADD || current.currentAction == MPTransactionAction.TIPEDIT) && current.getTransactionType() == MPTransactionType.TIPADD) {
                        // For a tip add or edit, the amount stays at the pre-tip amount whatever
                        // the response says.
                        current.preTipAmount
                    } else {
                        it
                    }
            }

            fromAnyToDouble(dict["AMOUNT"])?.let {
                detail.amount =
                    if (current.currentAction == MPTransactionAction.PAYMENT && current.getTransactionType() == MPTransactionType.PAY) {
                        it / 100
                    } else if ((current.currentAction == MPTransactionAction.TIPADD || current.currentAction == MPTransactionAction.TIPEDIT) && current.getTransactionType() == MPTransactionType.TIPADD) {
                        current.preTipAmount
                    } else {
                        it / 100
                    }
            }

            // With reward pay enabled the total keys are skipped, so the amount stays at the base
            // amount and TIP_AMOUNT is added to it below.
            if (!MPCommonFunctions.isRewardPayEnabled) {
                fromAnyToDouble(dict["netamt"])?.let {
                    detail.amount =
                        if (current.currentAction == MPTransactionAction.PAYMENT && current.getTransactionType() == MPTransactionType.PAY) {
                            it
                        } else if ((current.currentAction == MPTransactionAction.TIPADD || current.currentAction == MPTransactionAction.TIPEDIT) && current.getTransactionType() == MPTransactionType.TIPADD) {
                            current.preTipAmount
                        } else {
                            it
                        }
                }

                fromAnyToDouble(dict["TOTAL_AMOUNT"])?.let {
                    detail.amount =
                        if (current.currentAction == MPTransactionAction.PAYMENT && current.getTransactionType() == MPTransactionType.PAY) {
                            it / 100
                        } else if ((current.currentAction == MPTransactionAction.TIPADD || current.currentAction == MPTransactionAction.TIPEDIT) && current.getTransactionType() == MPTransactionType.TIPADD) {
                            current.preTipAmount
                        } else {
                            it / 100
                        }
                }
            }

            fromAnyToDouble(dict["tipAmount"])?.let {
                if (current.currentAction == MPTransactionAction.PAYMENT && current.getTransactionType() == MPTransactionType.PAY && it > 0) {
                    if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                        current.preTipAmount = it / 100
                    } else {
                        current.preTipAmount = it / 100
                    }
                    // The tip is in cents and is added to whatever amount was set above, e.g.
                    // amount 10.0 with tipAmount 200 gives 12.0. A zero or negative tip changes
                    // nothing.
                    detail.amount = (detail.amount ?: 0.0) + it / 100
                }
            }

            fromAnyToDouble(dict["TIP_AMOUNT"])?.let {
                if (current.currentAction == MPTransactionAction.PAYMENT && current.getTransactionType() == MPTransactionType.PAY && it > 0) {
                    if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                        current.preTipAmount = it / 100
                        current.tipIncluded = 1
                        current.tipAppliedAmount = it / 100
                    } else {
                        current.preTipAmount = it / 100
                        current.tipIncluded = 1
                        current.tipAppliedAmount = it / 100
                    }

                    if (MPCommonFunctions.isRewardPayEnabled) {
                        // This addition only happens when the total keys were skipped above, so
                        // the tip is counted once.
                        detail.amount = (detail.amount ?: 0.0) + it / 100
                    }
                }
            }

            (dict["error_code"] as? String)?.let {
                detail.responseCode = it
            }

            // An explicit SURCHARGE_AMOUNT always wins over the derived surcharge, and it clears
            // the pre-tip surcharge.
            if (dict.containsKey("SURCHARGE_AMOUNT")) {
                fromAnyToDouble(dict["SURCHARGE_AMOUNT"])?.let {
                    detail.surChargeFee = it / 100
                    current.preTipSurcharge = 0.0
                }
            } else {
                if (current.gtWayObject?.hideCashCardPrompt == 2 && MPCommonFunctions.enableConsumerChoice) {
                    if (current.gtWayObject?.surCharge != null) {
                        // Only String values are parsed here, so a numeric or missing value counts
                        // as 0.
                        val amount =
                            (dict["AMOUNT"] as? String)?.toDoubleOrNull() ?: 0.0
                        val tipAmount =
                            (dict["TIP_AMOUNT"] as? String)?.toDoubleOrNull() ?: 0.0
                        val cashBackAmount =
                            (dict["CASHBACK_AMOUNT"] as? String)?.toDoubleOrNull() ?: 0.0
                        val totalAmount =
                            (dict["TOTAL_AMOUNT"] as? String)?.toDoubleOrNull() ?: 0.0
                        // The surcharge is whatever the total holds beyond amount, tip and
                        // cashback, in cents, e.g. 1060 - (1000 + 0 + 0) = 60 gives 0.60. A zero
                        // or negative remainder leaves the surcharge unset.
                        val remainingTotal = totalAmount - (amount + tipAmount + cashBackAmount)
                        if (remainingTotal > 0) {
                            detail.surChargeFee = remainingTotal / 100
                        }
                    }
                }
            }

            (dict["rrn"] as? String)?.let {
                detail.traceNumber = it
            }

            (dict["desc"] as? String)?.let {
                detail.responseText = it
            }
            (dict["TXN_ID"] as? String)?.let {
                detail.transactionRef = it
            }
            (dict["CODE"] as? String)?.let {
                detail.authCode = it
            }
            (dict["EXPIRY_DATE"] as? String)?.let {
                detail.expDate = it
            }
            (dict["MASKED_PAN"] as? String)?.let {
                // Only the last four characters are kept, and only when there are at least four.
                if (it.length > 3) {
                    detail.maskedCardNumber = it.takeLast(4)
                }
            }
            (dict["RRN"] as? String)?.let {
                detail.traceNumber = it
            }
            (dict["rrn"] as? String)?.let {
                detail.traceNumber = it
            }

            (dict["CARDHOLDER_NAME"] as? String)?.let {
                detail.cardHolderName = it
            }
            (dict["AUTH_RSP_TEXT"] as? String)?.let {
                detail.responseText = it
            }

            dict["BATCH_NO"]?.let {
                // The batch number may arrive as a String or a Number. Because batch_no is read
                // after BATCH_NO, it wins when both are present.
                val batchID = it as? String ?: (it as? Number)?.toString()
                if (batchID != null) {
                    detail.batchID = batchID
                }
            }

            dict["batch_no"]?.let {
                val batchID = it as? String ?: (it as? Number)?.toString()
                if (batchID != null) {
                    detail.batchID = batchID
                }
            }

            (dict["ISSUER"] as? String)?.let {
                detail.cardType = it
            }
            (dict["card_brand"] as? String)?.let {
                detail.cardType = it
            }

            (dict["pan"] as? String)?.let { pan ->
                val digitsOnly = pan.filter { it.isDigit() }
                // pan overrides the MASKED_PAN result: non-digits are dropped and the last four
                // digits are kept, e.g. "****1234" gives "1234". With fewer than four digits, the
                // parent card number is used when it is not blank.
                if (digitsOnly.length >= 4) {
                    detail.maskedCardNumber = digitsOnly.takeLast(4)
                } else if (!current.parentObject?.transaction?.cardNumber.isNullOrBlank()) {
                    detail.maskedCardNumber = current.parentObject?.transaction?.cardNumber
                }
            }

            (dict["TOKEN"] as? String)?.let {
                detail.token = it
            }
            (dict["txnid"] as? String)?.let {
                // txnid is read after TXN_ID, so it wins when both are present.
                detail.transactionRef = it
            }
            (dict["TRAN_NO"] as? String)?.let {
                detail.transactionNumber = it
            }

        } else {
            // responses without error_no
            fromAnyToDouble(dict["tranAmount"])?.let {
                detail.amount =
                    if (current.currentAction == MPTransactionAction.PAYMENT && current.getTransactionType() == MPTransactionType.PAY) {
                        it / 100
                    } else if ((current.currentAction == MPTransactionAction.TIPADD || current.currentAction == MPTransactionAction.TIPEDIT) && current.getTransactionType() == MPTransactionType.TIPADD) {
                        current.preTipAmount
                    } else {
                        it / 100
                    }
            }

            if (!MPCommonFunctions.isRewardPayEnabled) {
                fromAnyToDouble(dict["totalAmout"])?.let {
                    detail.amount =
                        if (current.currentAction == MPTransactionAction.PAYMENT && current.getTransactionType() == MPTransactionType.PAY) {
                            it / 100
                        } else if ((current.currentAction == MPTransactionAction.TIPADD || current.currentAction == MPTransactionAction.TIPEDIT) && current.getTransactionType() == MPTransactionType.TIPADD) {
                            current.preTipAmount
                        } else {
                            it / 100
                        }
                }
            }

            if (dict["trancode"] != null) {
                val tranCode = fromAnyToInt(dict["trancode"])
                val ticketCode = Trancode().TICKET

                if (tranCode != null && tranCode == ticketCode) {
                    fromAnyToDouble(dict["tipAmout"])?.let {
                        if (current.currentAction == MPTransactionAction.PAYMENT && current.getTransactionType() == MPTransactionType.PAY && it > 0) {
                            if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                                current.preTipAmount = it / 100
                            } else {
                                current.preTipAmount = it / 100
                            }
                        }
                    }
                }
            }

            // This always runs, so for a ticket trancode the pre-tip amount is set again here and
            // the tip is also added to the amount, in cents.
            fromAnyToDouble(dict["tipAmout"])?.let {
                if (current.currentAction == MPTransactionAction.PAYMENT && current.getTransactionType() == MPTransactionType.PAY && it > 0) {
                    if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                        current.preTipAmount = it / 100
                    } else {
                        current.preTipAmount = it / 100
                    }
                    detail.amount = (detail.amount ?: 0.0) + it / 100
                }
            }

            (dict["hostAuthRespTxt"] as? String)?.let {
                detail.responseText = it
            }

            (dict["authcode"] as? String)?.let {
                detail.authCode = it
            }

            (dict["aid"] as? String)?.let {
                detail.aid = it
            }

            (dict["responseCode"] as? String)?.let {
                detail.responseCode = it
            }

            (dict["responseCode"] as? String)?.let {
                detail.approvalCode = it
            }

            (dict["hostAuthRespTxt"] as? String)?.let {
                detail.referenceNumber = it
            }

            (dict["trancode"] as? String)?.let {
                detail.responseTransType = it.parseTransCode()
            }

            (dict["batchNo"] as? String)?.let {
                detail.batchID = it.toString()
            }
            (dict["txnId"] as? String)?.let {
                detail.transactionRef = it
            }
            (dict["TXN_ID"] as? String)?.let {
                detail.transactionRef = it
            }
            (dict["RRN"] as? String)?.let {
                detail.traceNumber = it
            }
            (dict["tranNumber"] as? String)?.let {
                detail.transactionNumber = it
            }
            (dict["token"] as? String)?.let {
                detail.token = it
            }
            (dict["TOKEN"] as? String)?.let {
                detail.token = it
            }
            fromAnyToInt(dict["tranMode"])?.let {
                when (it) {
                    // Any mode not listed leaves tenderType as it was.
                    Tranmode().CREDIT -> detail.tenderType = "credit"
                    Tranmode().DEBIT -> detail.tenderType = "debit"
                    Tranmode().EBT_CASH -> detail.tenderType = "ebt"
                    Tranmode().EBT_FOOD -> detail.tenderType = "ebt"
                    Tranmode().GIFT_CARD -> detail.tenderType = "giftcard"
                    else -> {}
                }
            }
            fromAnyToInt(dict["posEntryMode"])?.let {
                detail.entryMethod = getEntryMode(it)
            }
            detail.empTVR = dict["tvr"] as? String
            val isPartialApproved =
                fromAnyToInt(dict["isPartialApproved"])

            // This runs after hostAuthRespTxt is copied, so a "10" response code replaces the host
            // text.
            if ((dict["responseCode"] as? String) == "10") detail.responseText =
                "Partial Approved"

            val castedMap = dict["amountTypeVOS"] as? Map<*, *>
            if (castedMap != null) {
                // The non-cash charge is in cents, e.g. 35 becomes 0.35. It is used as the
                // surcharge only when amountTypeVOS is a map.
                fromAnyToDouble(castedMap["Non Cash charge"])?.let {
                    detail.surChargeFee = it / 100
                }
            }

            (dict["txnDateTime"] as? String)?.let {
                try {
                    val dateTime =
                        SimpleDateFormat("yyyyMMddhhmmss", Locale.getDefault()).parse(it)
                    dateTime?.let {
                        detail.transactionDateTime = it.time.toDouble()
                    }
                } catch (exp: ParseException) {
                    // an unparseable date leaves the transaction time unchanged
                }
            }

            (dict["cardInfo"] as? CardInfo)?.let { cardInfo ->
                cardInfo.cardHolderName?.let {
                    detail.cardHolderName = it
                }
                fromAnyToInt(cardInfo.tranCode)?.let {
                    detail.responseTransType = it.toString()
                }
                cardInfo.maskedPan?.let {
                    if (it.length > 3) {
                        detail.maskedCardNumber = it.takeLast(4)
                    }
                }
                cardInfo.maskedPan?.let {
                    if (it.length > 5) {
                        // The card BIN is the first six characters and is set only when the masked
                        // PAN has at least six.
                        detail.cardBin = it.take(6)
                    }
                }
                fromAnyToDouble(cardInfo.cashBackAmount)?.let {

                }

                // The top-level posEntryMode takes priority. cardInfo fills the entry method only
                // when it is still empty.
                if (detail.entryMethod.isNullOrEmpty())
                    detail.entryMethod = getEntryMode(cardInfo.posEntryMode)
                detail.empTVR = cardInfo.tvr
                detail.cardType = cardInfo.issuerScheme
                val expiryDate = cardInfo.expiryDate
                detail.expDate = expiryDate
                detail.cardExpDate = expiryDate
                fromAnyToInt(cardInfo.tranMode)?.let {
                    when (it) {
                        Tranmode().CREDIT -> detail.tenderType = "credit"
                        Tranmode().DEBIT -> detail.tenderType = "debit"
                        Tranmode().EBT_CASH -> detail.tenderType = "ebt"
                        Tranmode().EBT_FOOD -> detail.tenderType = "ebt"
                        Tranmode().GIFT_CARD -> detail.tenderType = "giftcard"
                        else -> {}
                    }
                }
                if (detail.cardHolderName.isNullOrEmpty()) {
                    (dict["issuerScheme"] as? String)?.let {
                        detail.cardHolderName = it
                    }
                }
            }

            if (dict["fetchVOList"] != null) {
                // Only the first fetched entry is used, and its values overwrite those set above.
                val fetchVOList = dict["fetchVOList"] as? ArrayList<*>
                (fetchVOList?.firstOrNull() as Map<*, *>?)?.let { fvo ->
                    (fvo["responseCode"] as? String)?.let {
                        detail.responseCode = it
                    }
                    (fvo["authCode"] as? String)?.let {
                        detail.authCode = it
                    }
                    (fvo["cardHolderName"] as? String)?.let {
                        detail.cardHolderName = it
                    }
                    detail.responseTransType = fromAnyToInt(fvo["tranCode"]).toString()
                    // fetched entries map CREDIT to "debit" and DEBIT to "credit"
                    when (fromAnyToInt(fvo["tranMode"])) {
                        Tranmode().CREDIT -> detail.tenderType = "debit"
                        Tranmode().DEBIT -> detail.tenderType = "credit"
                        Tranmode().EBT_CASH -> detail.tenderType = "ebt"
                        Tranmode().EBT_FOOD -> detail.tenderType = "ebt"
                        Tranmode().GIFT_CARD -> detail.tenderType = "giftcard"
                        else -> {}
                    }
                    fvo["mid"]?.let { detail.merchantID = it.toString() }
                    detail.batchID = fvo["batch"].toString()
                }
            }

            val fetchInfo = dict["fetchInfo"] as? FetchVO

            if (fetchInfo != null) {
                // The amount and tip are taken from fetchInfo only for a local report. All other
                // fetchInfo fields below only fill fields that are still blank.
                if (dict["isFromLocalReport"] == 1) {
                    fetchInfo.tranAmount?.let {
                        fromAnyToDouble(it)?.let { dbAmount ->
                            detail.amount =
                                if (current.currentAction == MPTransactionAction.PAYMENT && current.getTransactionType() == MPTransactionType.PAY) {
                                    dbAmount / 100
                                } else if ((current.currentAction == MPTransactionAction.TIPADD || current.currentAction == MPTransactionAction.TIPEDIT) && current.getTransactionType() == MPTransactionType.TIPADD) {
                                    current.preTipAmount
                                } else {
                                    dbAmount / 100
                                }
                        }
                    }

                    fromAnyToDouble(fetchInfo.tipamount)?.let {
                        if (current.currentAction == MPTransactionAction.PAYMENT && current.getTransactionType() == MPTransactionType.PAY && it > 0) {
                            if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                                current.preTipAmount = it / 100
                            } else {
                                current.preTipAmount = it / 100
                            }
                            detail.amount = (detail.amount ?: 0.0) + it / 100
                        }
                    }
                }

                if (detail.responseText.isNullOrEmpty()) {
                    fetchInfo.sHostAuthRespTxt?.let { responseText ->
                        detail.responseText = responseText
                    }
                }
                if (detail.authCode.isNullOrEmpty()) {
                    fetchInfo.authCode?.let { authCode ->
                        detail.authCode = authCode
                    }
                }
                if (detail.aid.isNullOrEmpty()) {
                    fetchInfo.aid?.let { aid ->
                        detail.aid = aid
                    }
                }
                if (detail.responseCode.isNullOrEmpty()) {
                    if (fetchInfo.responseCode != null) detail.responseCode =
                        fetchInfo.responseCode ?: ""
                }
                if (detail.authCode.isNullOrEmpty()) {
                    if (fetchInfo.authCode != null) detail.authCode = fetchInfo.authCode ?: ""
                }
                if (detail.cardHolderName.isNullOrEmpty()) {
                    if (fetchInfo.cardHolderName != null) detail.cardHolderName =
                        fetchInfo.cardHolderName ?: ""
                }
                if (detail.responseTransType.isNullOrEmpty()) {
                    detail.responseTransType = fetchInfo.tranCode.toString()
                }
                if (detail.tenderType.isNullOrEmpty()) {
                    // fetched entries map CREDIT to "debit" and DEBIT to "credit"
                    when (fromAnyToInt(fetchInfo.tranMode)) {
                        Tranmode().CREDIT -> detail.tenderType = "debit"
                        Tranmode().DEBIT -> detail.tenderType = "credit"
                        Tranmode().EBT_CASH -> detail.tenderType = "ebt"
                        Tranmode().EBT_FOOD -> detail.tenderType = "ebt"
                        Tranmode().GIFT_CARD -> detail.tenderType = "giftcard"
                        else -> {}
                    }
                }
                // merchantID is replaced only when it is an empty string, not when it is null.
                if (detail.merchantID?.isEmpty() == true) {
                    if (!fetchInfo.mid.isNullOrEmpty()) detail.merchantID = fetchInfo.mid ?: ""
                }
                if (detail.batchID.isNullOrEmpty()) {
                    if (fetchInfo.batch != fetchInfo.batch) detail.batchID = fetchInfo.batch.toString()
                }
            }
        }

        return detail to current
    }

}
