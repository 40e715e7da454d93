package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail

// This file shows part of the class MPDejavooHelper. This part parses a Dejavoo
// response dictionary into the transaction detail and the transaction object.
// Members of the class used here, declared in other parts:
//   private fun parseDejavooSDKResponse(detail: CBTransactionDetail, dict: Map<String, Any?>?, transObject: MPTransactionObject): Pair<CBTransactionDetail, MPTransactionObject>
//   fun tapAndPayFeature(): AndroidTapAndPayFeature
object MPDejavooHelper {

    /**
     * Routes a Dejavoo response to the matching parser and fills detail and transObject in place.
     * Both are returned as the same instances that were passed in.
     */
    fun parseDejavooResponse(detail: CBTransactionDetail,dict: Map<String, Any?>?, transObject: MPTransactionObject): Pair<CBTransactionDetail,MPTransactionObject>{

        // A transaction_id or approval_code key marks a tap-and-pay response. Without the
        // tap-and-pay module it is returned untouched. Like the nameValuePairs branch, this return
        // skips the detail.account assignment at the end.
        if(dict?.containsKey("transaction_id") == true || dict?.containsKey("approval_code") == true) {
            if(tapAndPayFeature().isAndroidTapAndPayModule()) {
                return tapAndPayFeature().parseResponse(detail, dict, transObject)
            }else{
                return detail to transObject
            }
        }

        if (dict?.get("nameValuePairs") != null) {
            return parseDejavooSDKResponse(detail, dict, transObject)
        }

        // A null dict skips all parsing, so only detail.account is set.
        dict?.let { dictInfo ->

            (dictInfo["Amounts"] as? Map<String, Any?>)?.let { amountsDict ->
                amountsDict["Amount"].fromAnyToDouble()?.let {
                    // A tip add or tip edit keeps the pre-tip amount, because the reported total
                    // already includes the tip. Every other action takes the reported amount as
                    // is.
                    detail.amount = if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                        it
                    } else if ((transObject.currentAction == MPTransactionAction.TIPADD || transObject.currentAction == MPTransactionAction.TIPEDIT) && transObject.transactionType == MPTransactionType.TIPADD) {
                        transObject.preTipAmount
                    } else {
                        it
                    }
                }
                amountsDict["Balance"].fromAnyToDouble()?.let {
                    detail.giftBalance = it
                }
                // Any TipAmount, even zero, marks the tip as included. preTipAmount changes only
                // for a payment with a positive tip.
                amountsDict["TipAmount"].fromAnyToDouble()?.let {
                    if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                        if (it > 0) {
                            if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                                transObject.preTipAmount = it
                            } else {
                                transObject.preTipAmount = it
                            }
                        }
                    }
                    transObject.tipIncluded = 1
                    transObject.tipAppliedAmount = it
                }
                amountsDict["FeeAmount"].fromAnyToDouble()?.let {
                    detail.surChargeFee = it
                }
            }
            (dictInfo["GeneralResponse"]  as? Map<String, Any?>)?.let {
                // These SPIN amounts are used as they arrive, with no division by 100, unlike the
                // transact block below. The host response code is stored as approvalCode, not
                // responseCode.
                detail.apiType = "spin"
                detail.approvalCode = it["HostResponseCode"] as? String
                detail.responseText = it["HostResponseMessage"] as? String
                detail.respString = it["DetailedMessage"] as? String
                detail.responseCode = it["StatusCode"] as? String
            }

            (dictInfo["PaymentType"]  as? String)?.let {
                // Payment types not listed leave tenderType as it was.
                when (it) {
                    "Debit" ->  detail.tenderType = "debit"
                    "EBT_Cash" ->  detail.tenderType = "ebtcash"
                    "EBT_Food" ->  detail.tenderType = "ebtfood"
                    "Credit" ->  detail.tenderType = "credit"
                    else -> {
                    }
                }
            }
            if ( dictInfo["AuthCode"] != null){
                detail.authCode = dictInfo["AuthCode"] as? String
            }
            if ( dictInfo["TransactionType"] != null){
                detail.responseTransType = dictInfo["TransactionType"] as? String
            }
            (dictInfo["ReferenceId"]  as? String)?.let {
                detail.responseTransRef =  it as? String
                detail.transactionRef =  it as? String
            }
            if ( dictInfo["InvoiceNumber"] != null){
                detail.invoiceNumber = dictInfo["InvoiceNumber"] as? String
            }
            if ( dictInfo["SerialNumber"] != null){
                detail.serialNumber = dictInfo["SerialNumber"] as? String
            }
            if ( dictInfo["BatchNumber"] != null){
                detail.batchID = dictInfo["BatchNumber"] as? String
            }
            if ( dictInfo["TransactionNumber"] != null){
                detail.transactionNumber = dictInfo["TransactionNumber"] as? String
            }
            if ( dictInfo["IPosToken"] != null){
                detail.token = dictInfo["IPosToken"] as? String
            }
            if ( dictInfo["RRN"] != null){
                detail.traceNumber = dictInfo["RRN"] as? String
            }

            (dictInfo["ExtendedDataByApplication"] as? Map<String, Any?>)?.let {
                (it?.values?.firstOrNull() as? Map<String, Any?>)?.let {
                    // EBT payment types replace the card's own CardType with a fixed label.
                    if (dictInfo["PaymentType"] == "EBT_Food") {
                        detail.cardType = "EBT FOOD"
                    }else if (dictInfo["PaymentType"] == "EBT_Cash") {
                        detail.cardType = "EBT CASH"
                    } else {
                        detail.cardType = it["CardType"] as? String
                    }
                    (it["CashBack"] as? String )?.let{
                        it.toDoubleOrNull()?.let {
                            detail.cashbackAmount = it
                        }
                    }
                    (it["AcntLast4"] as? String )?.let{
                        detail.maskedCardNumber = it
                    }
                    (it["BIN"] as? String )?.let{
                        detail.cardBin = it
                    }
                    (it["Name"] as? String )?.let{
                        detail.cardHolderName = it
                    }
                    (it["HostTxnId"] as? String )?.let{
                        detail.hostReferenceNum = it
                    }
                    (it["EntryType"] as? String )?.let{
                        detail.entryMethod = it
                    }
                    (it["AID"] as? String )?.let{
                        detail.aid = it
                    }
                    (it["AppName"] as? String )?.let{
                        detail.applicationName = it
                    }
                    (it["EBTFSAvailBalance"]).fromAnyToDouble()?.let{
                        detail.ebtFoodBalance = it
                    }
                    (it["EBTCashAvailBalance"]).fromAnyToDouble()?.let{
                        detail.ebtCashBalance = it
                    }
                    (it["TVR"] as? String )?.let{
                        detail.empTVR = it
                    }
                    (it["ExpDate"] as? String)?.let{
                        detail.expDate = it
                        detail.cardExpDate = it
                    }
                }
            }
            (dictInfo["CardData"] as? Map<String, Any?>)?.let {
                // CardData runs after ExtendedDataByApplication, so it overwrites expiry, entry
                // method, last four, BIN and name. It writes null when a key is missing.
                val expirationDate = it["ExpirationDate"] as? String
                detail.expDate = expirationDate
                detail.cardExpDate = expirationDate
                detail.entryMethod = it["EntryType"] as? String
                detail.maskedCardNumber = it["Last4"] as? String
                detail.cardBin = it["BIN"] as? String
                // cardType is filled here only when the extended data left it empty.
                if(detail.cardType.isNullOrEmpty()) {
                    if (dictInfo["PaymentType"] == "EBT_Food") {
                        detail.cardType = "EBT FOOD"
                    } else if (dictInfo["PaymentType"] == "EBT_Cash") {
                        detail.cardType = "EBT CASH"
                    } else {
                        detail.cardType = it["CardType"] as? String
                    }
                }
                detail.cardHolderName = it["Name"] as? String
            }
            (dictInfo["EMVData"] as? Map<String, Any?>)?.let {
                detail.aid = it["AID"] as? String
                detail.applicationName = it["ApplicationName"] as? String
                detail.empTVR = it["TVR"] as? String
            }
            (dictInfo["iposhpresponse"] as? Map<String, Any?>)?.let { itResp ->
                detail.apiType = "transact"
                val responseType = dictInfo["responseType"] as? String ?: ""
               (itResp["Response"] as? Map<String, Any?>)?.let{
                   (it["RespCode"] as? String)?.let{
                       detail.responseCode = it
                   }
                   (it["AppCode"] as? String)?.let{
                       detail.authCode = it
                   }
                   (it["RespMsg"] as? String)?.let{
                       detail.responseText = it
                   }
                   (it["TxRefNo"] as? String)?.let{
                       detail.transactionRef = it
                   }
                   it["BatchNo"].fromAnyToInt()?.let {
                       detail.batchID = "$it"
                   }
                   (it["Rrn"] as? String)?.let{
                       detail.traceNumber = it
                   }

                   (it["TransactionType"] as? String)?.let{
                       detail.responseTransType = it
                   }
                   // Transact amounts arrive in cents, for example 1250 becomes 12.5. Returns keep
                   // the amount already on detail.
                   it["Amount"].fromAnyToDouble()?.let {
                       val tipAmount = it / 100
                       val resolvedAmount =  if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                           tipAmount
                       } else if ((transObject.currentAction == MPTransactionAction.TIPADD || transObject.currentAction == MPTransactionAction.TIPEDIT) && transObject.transactionType == MPTransactionType.TIPADD) {
                           transObject.preTipAmount
                       }else{tipAmount}
                      if(!transObject.isForReturn) {
                          detail.amount = resolvedAmount
                      }
                   }
                   it["CustomFee"].fromAnyToDouble()?.let {
                       detail.surChargeFee = it/100
                   }

                   // Tips must be read after Amount, since the tip is subtracted from the amount
                   // just stored. Example: Amount 1500 and Tips 200 give tipAmount 2.0 and amount
                   // 15.0 - 2.0 = 13.0. A transactLocalReport response keeps the full amount.
                   it["Tips"].fromAnyToDouble()?.let {
                       detail.tipAmount = it / 100
                       transObject.tipIncluded = 1
                       transObject.tipAppliedAmount = it/100
                       if (detail.amount != null && detail.tipAmount != null && responseType != "transactLocalReport") {
                           detail.amount = (detail.amount?.toDouble()
                               ?: 0.0) - detail.tipAmount!!
                       }
                   }
                   (it["Card"] as? Map<String, Any>)?.let {
                       (it["Label"] as? String)?.let {
                           detail.cardType = it
                       }
                   }
                   (it["TxDetail"] as? Map<String, Any>)?.let {
                      (it["Tpn"] as? String)?.let {
                          detail.serialNumber = it
                      }
                   }
               }
                (itResp["Card"] as? Map<String, Any>)?.let {
                    (it["Label"] as? String)?.let {
                        detail.cardType = it
                    }
                }
                (itResp["TxDetail"] as? Map<String, Any>)?.let {
                    (it["Tpn"] as? String)?.let {
                        detail.serialNumber = it
                    }
                }
                // These assignments are unconditional. They replace RespCode and RespMsg from the
                // nested Response even with null when the keys are absent.
                detail.responseCode =  itResp["responseCode"] as? String
                detail.responseText =  itResp["responseMessage"] as? String

                (itResp["transactionReferenceId"] as? String)?.let{
                    detail.transactionRef = it
                }
                (itResp["transactionType"] as? String)?.let{
                    detail.responseTransType = getTransactionTypeStringForTransact(it)
                }
                detail.referenceNumber = itResp["transactionId"] as? String
                (itResp["amount"] as? String)?.let{
                    it.toDoubleOrNull()?.let {
                        val amountValue = it / 100
                        val resolvedAmount = if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                            amountValue
                        } else if ((transObject.currentAction == MPTransactionAction.TIPADD || transObject.currentAction == MPTransactionAction.TIPEDIT) && transObject.transactionType == MPTransactionType.TIPADD) {
                            transObject.preTipAmount
                        }else{amountValue}
                        if(!transObject.isForReturn) {
                            detail.amount = resolvedAmount
                        }
                    }
                }
               // Unlike "tips", TipAmount is taken as is with no division by 100. It sets
               // tipAmount and preTipAmount only for a positive tip on a payment.
               itResp["TipAmount"].fromAnyToDouble()?.let {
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

                // Lowercase tips are in cents. They are subtracted from the amount stored just
                // above unless the response is a local report. Example: amount "2000" and tips 300
                // leave amount 17.0 and preTipAmount 3.0.
                itResp["tips"].fromAnyToDouble()?.let {
                    detail.tipAmount = it / 100
                    transObject.preTipAmount = it / 100
                    transObject.tipIncluded = 1
                    transObject.tipAppliedAmount = it/100
                    if (detail.amount != null && detail.tipAmount != null && responseType != "transactLocalReport") {
                        detail.amount = (detail.amount?.toDouble() ?: 0.0) - (detail.tipAmount ?: 0.0)
                    }
                }

                (itResp["responseApprovalCode"] as? String)?.let{
                    detail.authCode = it
                }
                (itResp["rrn"] as? String)?.let{
                    detail.traceNumber = it
                }

                (itResp["RRN"] as? String)?.let{
                    detail.traceNumber = it
                }
                (itResp["transactionNumber"] as? String)?.let{
                    detail.transactionNumber = it
                }
                (itResp["batchNumber"] as? String)?.let{
                    detail.batchID = it
                }
                (itResp["cardType"] as? String)?.let{
                    detail.cardType = it
                }
                (itResp["label"] as? String)?.let{
                    detail.cardType = it
                }
                (itResp["cardLast4Digit"] as? String)?.let{
                    detail.maskedCardNumber = it
                }
                (itResp["responseCardToken"] as? String)?.let{
                    detail.token = it
                }
               itResp["customFee"].fromAnyToDouble()?.let {
                   detail.surChargeFee = it / 100
               }
            }

        }
        // This is reached only by the SPIN/transact path or a null dict. It is null when
        // transObject has no gateway object.
        detail.account = transObject.gtWayObject?.serialNumber
        return detail to transObject
    }

}
