package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail

object MPDejavooHelper {

    //region Functions

    // Reads a Dejavoo (SPIN or Transact) response map into the transaction detail and the transaction object.
    fun parseDejavooRedeemResponse(
        detail: CBTransactionDetail,
        dict: Map<String, Any>?,
        transObject: MPTransactionObject,
    ): Pair<CBTransactionDetail, MPTransactionObject> {
        // A null map leaves both objects untouched. Otherwise they are changed in place, and the
        // same instances are returned.
        dict?.let {

            //region Parse Local Flag
            val isFromLocalReport = it["isFromLocalReport"] as? Boolean
            //endregion

            //region Parse Amounts
            if (it["Amounts"] != null) {
                // A value of the wrong type fails the safe cast and the whole Amounts block is
                // skipped without error.
                val amountsDict = it["Amounts"] as? Map<String, Any>
                amountsDict?.let { amounts ->
                    val amount = fromAnyToDouble(amounts["Amount"])
                    if (amount != null) {
                        if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                            detail.amount = if (isFromLocalReport == true) amount else amount
                        } else if (transObject.currentAction == MPTransactionAction.TIPADD || transObject.currentAction == MPTransactionAction.TIPEDIT) {
                            if (transObject.transactionType == MPTransactionType.TIPADD) {
                                // A tip add keeps the pre-tip amount from the transaction object
                                // rather than the amount the processor reports.
                                detail.amount = transObject.preTipAmount
                            } else {
                                detail.amount = if (isFromLocalReport == true) amount else amount
                            }
                        } else {
                            detail.amount = if (isFromLocalReport == true) amount else amount
                        }
                    }
                    // The gift balance is only overwritten when Balance parses to a number.
                    val balance = fromAnyToDouble(amounts["Balance"])
                    if (balance != null) {
                        detail.giftBalance = balance
                    }
                    val tipAmount = fromAnyToDouble(amounts["TipAmount"])
                    if (tipAmount != null) {
                        if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                            if (tipAmount > 0) {
                                if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                                    // preTipAmount is only replaced for a payment with a positive
                                    // tip. A zero tip still marks the tip as included below.
                                    transObject.preTipAmount = tipAmount
                                } else {
                                    transObject.preTipAmount = tipAmount
                                }
                            }
                        }
                        // Any TipAmount present, including zero, sets tipIncluded to 1 whatever
                        // the current action is.
                        transObject.tipIncluded = 1
                        transObject.tipAppliedAmount = tipAmount
                    }
                    val feeAmount = fromAnyToDouble(amounts["FeeAmount"])
                    if (feeAmount != null) {
                        detail.surChargeFee = feeAmount
                    }
                }
            }

            //endregion

            //region Parse General Response
            if (it["GeneralResponse"] != null) {
                val generalResponseDict =
                    it["GeneralResponse"] as? Map<String?, Any?>?
                generalResponseDict?.let {
                    detail.apiType = "spin"
                    detail.approvalCode = generalResponseDict["HostResponseCode"] as? String
                    detail.responseText = generalResponseDict["HostResponseMessage"] as? String
                    detail.respString = generalResponseDict["DetailedMessage"] as? String
                    detail.responseCode = generalResponseDict["StatusCode"] as? String
                }
            }

            //endregion

            //region Parse Payment Type
            if (it["PaymentType"] != null) {
                // Any payment type other than exactly "Credit" or "Debit" leaves tenderType as it
                // was.
                if (it["PaymentType"] as? String == "Credit") {
                    detail.tenderType = "credit"
                } else if (it["PaymentType"] as? String == "Debit") {
                    detail.tenderType = "debit"
                }
            }

            //endregion

            //region Parse Top-Level Fields

            if (it["AuthCode"] != null) {
                detail.authCode = it["AuthCode"] as? String
            }

            if (it["TransactionType"] != null) {
                detail.responseTransType = it["TransactionType"] as? String
            }

            // ReferenceId feeds both the response reference and the transaction reference.
            val responseRef = it["ReferenceId"] as? String
            if (responseRef != null) {
                detail.responseTransRef = responseRef
                detail.transactionRef = responseRef
            }

            if (it["InvoiceNumber"] != null) {
                detail.invoiceNumber = it["InvoiceNumber"] as? String
            }

            if (it["SerialNumber"] != null) {
                detail.serialNumber = it["SerialNumber"] as? String
            }

            if (it["BatchNumber"] != null) {
                detail.batchID = it["BatchNumber"] as? String
            }

            if (it["TransactionNumber"] != null) {
                detail.transactionNumber = it["TransactionNumber"] as? String
            }

            if (it["IPosToken"] != null) {
                detail.token = it["IPosToken"] as? String
            }

            if (it["RRN"] != null) {
                detail.traceNumber = it["RRN"] as? String
            }

            //endregion

            //region Parse Extended Data By Application
            if (it["ExtendedDataByApplication"] != null) {
                val extendedData =
                    it["ExtendedDataByApplication"] as? Map<String, Any>
                // Only the first entry is read. Which entry comes first depends on the iteration
                // order of the map passed in.
                extendedData?.entries?.firstOrNull()?.let { (_, value) ->
                    val responseRedeemDict = value as? Map<String?, Any?>
                    responseRedeemDict?.let {
                        //region Parse Response
                        detail.cardType = responseRedeemDict["CardType"] as? String

                        if (responseRedeemDict["CashBack"] != null) {
                            val cashbackValue =
                                responseRedeemDict["CashBack"] as? String
                            // A CashBack value that does not parse as a number is ignored, and the
                            // previous cashback amount stays.
                            cashbackValue?.toDoubleOrNull()?.let {
                                detail.cashbackAmount = it
                            }
                        }

                        if (responseRedeemDict["AcntLast4"] != null) {
                            (responseRedeemDict["AcntLast4"] as? String)?.let {
                                detail.maskedCardNumber = it
                            }
                        }

                        if (responseRedeemDict["BIN"] != null) {
                            (responseRedeemDict["BIN"] as? String)?.let {
                                detail.cardBin = it
                            }
                        }

                        if (responseRedeemDict["ApprovedAmnt"] != null) {
                            (responseRedeemDict["ApprovedAmnt"] as? String)?.let {
                                // ApprovedAmnt overrides the amount taken from Amounts. Unlike
                                // CashBack, a non-numeric string here throws NumberFormatException
                                // out of this function.
                                detail.amount = it.toDouble()
                            }
                        }

                        if (responseRedeemDict["DueAmnt"] != null) {
                            (responseRedeemDict["DueAmnt"] as? String)?.let {
                                // A non-numeric DueAmnt string also throws NumberFormatException
                                // instead of being skipped.
                                detail.amountDue = it.toDouble()
                            }
                        }

                        if (responseRedeemDict["Name"] != null) {
                            (responseRedeemDict["Name"] as? String)?.let {
                                detail.cardHolderName = it
                            }
                        }

                        if (responseRedeemDict["HostTxnId"] != null) {
                            (responseRedeemDict["HostTxnId"] as? String)?.let {
                                detail.hostReferenceNum = it
                            }
                        }

                        if (responseRedeemDict["EntryType"] != null) {
                            (responseRedeemDict["EntryType"] as? String)?.let {
                                detail.entryMethod = it
                            }
                        }

                        if (responseRedeemDict["AID"] != null) {
                            (responseRedeemDict["AID"] as? String)?.let {
                                detail.aid = it
                            }
                        }

                        if (responseRedeemDict["AppName"] != null) {
                            (responseRedeemDict["AppName"] as? String)?.let {
                                detail.applicationName = it
                            }
                        }

                        if (responseRedeemDict["TVR"] != null) {
                            (responseRedeemDict["TVR"] as? String)?.let {
                                detail.empTVR = it
                            }
                        }

                        if (responseRedeemDict["ExpDate"] != null) {
                            (responseRedeemDict["ExpDate"] as? String)?.let { expDate ->
                                detail.expDate = expDate
                                detail.cardExpDate = expDate
                            }
                        }

                        //endregion
                    }
                }
            }

            //endregion

            //region Parse Card Data
            if (it["CardData"] != null) {
                val cardDataDict = it["CardData"] as? Map<String?, Any?>?
                cardDataDict?.let {
                    // These fields are assigned even when their key is missing. A present CardData
                    // map can clear values set from ExtendedDataByApplication to null.
                    val expirationDate = cardDataDict["ExpirationDate"] as? String?
                    detail.expDate = expirationDate
                    detail.cardExpDate = expirationDate
                    detail.entryMethod = cardDataDict["EntryType"] as? String?
                    detail.maskedCardNumber = cardDataDict["Last4"] as? String?
                    detail.cardBin = cardDataDict["BIN"] as? String?
                    if (detail.cardType.isNullOrEmpty()) {
                        detail.cardType = cardDataDict["CardType"] as? String?
                    }
                    detail.cardHolderName = cardDataDict["Name"] as? String?
                }
            }

            //endregion

            //region Parse EMV Data
            if (it["EMVData"] != null) {
                val emvDataDict = it["EMVData"] as? Map<String?, Any?>?
                emvDataDict?.let {
                    // When EMVData is present, any key it lacks sets that field to null, even if
                    // an earlier section filled it.
                    detail.aid = emvDataDict["AID"] as? String
                    detail.applicationName = emvDataDict["ApplicationName"] as? String
                    detail.empTVR = emvDataDict["TVR"] as? String
                }
            }

            //endregion

            //region Parse Transact Response
            if (it["iposhpresponse"] != null) {
                val transactResponse = it["iposhpresponse"] as? Map<String?, Any?>?
                transactResponse?.let {
                    // If both GeneralResponse and iposhpresponse are present, this section runs
                    // last, so "transact" wins over "spin". responseCode and responseText are
                    // overwritten the same way, with null if their keys are absent.
                    detail.apiType = "transact"
                    detail.responseCode = transactResponse["responseCode"] as? String
                    detail.responseText = transactResponse["responseMessage"] as? String

                    if (transactResponse["transactionReferenceId"] != null) {
                        (transactResponse["transactionReferenceId"] as? String)?.let {
                            // Only transactionRef is replaced here. responseTransRef keeps the
                            // ReferenceId value.
                            detail.transactionRef = it
                        }
                    }

                    if (transactResponse["transactionType"] != null) {
                        (transactResponse["transactionType"] as? String)?.let { transType ->
                            detail.responseTransType = getTransactionTypeStringForTransact(transType)
                        }
                    }

                    detail.referenceNumber =
                        transactResponse["transactionId"] as? String

                    if (transactResponse["amount"] != null) {
                        val amountValue =
                            transactResponse["amount"] as? String
                        amountValue?.toDoubleOrNull()?.let { amt ->
                            val amount = amt / 100
                            val newAmount = if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                                amount
                            } else if (transObject.currentAction == MPTransactionAction.TIPADD || transObject.currentAction == MPTransactionAction.TIPEDIT) {
                                if (transObject.transactionType == MPTransactionType.TIPADD) {
                                    // As in the Amounts section, a tip add uses the stored pre-tip
                                    // amount instead of the reported one.
                                    transObject.preTipAmount
                                } else {
                                    amount
                                }
                            } else {
                                amount
                            }
                            // For a return, the Transact amount is not written. Any tips
                            // subtraction below then applies to whatever amount earlier sections
                            // stored.
                            if (!transObject.isForReturn) {
                                detail.amount = newAmount
                            }
                        }
                    }

                    val tipAmount =
                        fromAnyToDouble(transactResponse["TipAmount"])
                    tipAmount?.let {
                        // Only a positive tip on a payment updates detail.tipAmount and
                        // preTipAmount. The included flag and applied amount are set for every
                        // action.
                        if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                            if (it > 0) {
                                if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                                    detail.tipAmount = it
                                    transObject.preTipAmount = it
                                } else {
                                    detail.tipAmount = it
                                    transObject.preTipAmount = it
                                }
                            }
                        }
                        transObject.tipIncluded = 1
                        transObject.tipAppliedAmount = it
                    }

                    fromAnyToDouble(transactResponse["tips"])?.let {
                        // The Transact tips value is also in cents. The tip is taken out of the
                        // amount already stored. For example, an amount of "1500" gives 15.0, tips
                        // of 200 give 2.0, and the stored amount ends at 13.0. This relies on the
                        // amount being written at 303 first.
                        val tips = it / 100
                        detail.tipAmount = tips
                        transObject.preTipAmount = tips
                        transObject.tipIncluded = 1
                        transObject.tipAppliedAmount = tips
                        // tipAmount was set just above, so only a null amount skips the
                        // subtraction.
                        if (detail.amount != null && detail.tipAmount != null) {
                            detail.amount = (detail.amount ?: 0.0) - (detail.tipAmount ?: 0.0)
                        }
                    }

                    if (transactResponse["responseApprovalCode"] != null) {
                        (transactResponse["responseApprovalCode"] as? String)?.let {
                            detail.authCode = it
                        }
                    }

                    if (transactResponse["rrn"] != null) {
                        (transactResponse["rrn"] as? String)?.let {
                            detail.traceNumber = it
                        }
                    }
                    // When both spellings are present, the uppercase RRN is applied last and wins.
                    if (transactResponse["RRN"] != null) {
                        (transactResponse["RRN"] as? String)?.let {
                            detail.traceNumber = it
                        }
                    }
                    if (transactResponse["transactionNumber"] != null) {
                        (transactResponse["transactionNumber"] as? String)?.let {
                            detail.transactionNumber = it
                        }
                    }

                    if (transactResponse["batchNumber"] != null) {
                        (transactResponse["batchNumber"] as? String)?.let {
                            detail.batchID = it
                        }
                    }

                    if (transactResponse["cardType"] != null) {
                        (transactResponse["cardType"] as? String)?.let {
                            detail.cardType = it
                        }
                    }
                    // label is applied after cardType, so it takes precedence when both are
                    // present.
                    if (transactResponse["label"] != null) {
                        (transactResponse["label"] as? String)?.let {
                            detail.cardType = it
                        }
                    }
                    if (transactResponse["cardLast4Digit"] != null) {
                        (transactResponse["cardLast4Digit"] as? String)?.let {
                            detail.maskedCardNumber = it
                        }
                    }

                    if (transactResponse["responseCardToken"] != null) {
                        (transactResponse["responseCardToken"] as? String)?.let {
                            detail.token = it
                        }
                    }
                    fromAnyToDouble(transactResponse["customFee"])?.let {
                        // customFee is in cents like the other Transact amounts. This overrides
                        // any FeeAmount read from Amounts.
                        detail.surChargeFee = it / 100
                    }
                }
            }

            //endregion
        }
        // The returned pair holds the same detail and transaction objects that were passed in.
        return detail to transObject
    }
    //endregion

}
