package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail

/**
 * Maps Quest card responses onto the app's transaction models, mutating the objects it is given.
 */
class MPQuestHelper {

    // Reads a Quest credit-card response dictionary and copies its fields into the transaction detail and transaction object.
    fun parseQuestCCResponse(detail: CBTransactionDetail, dict: HashMap<String, Any?>?, transObject: MPTransactionObject): Pair<CBTransactionDetail, MPTransactionObject> {
        // This is the same object as detail, not a copy, so every assignment below changes the
        // caller's instance.
        val cbTransactionDetail = detail

        // A later emv-entry-method value in the response overwrites this manual marker.
        if(transObject.entryMethod == "manual"){
            cbTransactionDetail.entryMethod = "manual"
        }

        // When dict is null, only the manual entry marker can change, and both inputs are returned
        // as they came in.
        dict?.let {

            val payload = dict["payload"] as? Map<*, *>

            if (payload != null) {

                // Only a boxed Int equal to 1 selects the local-report branch; a string "1", a
                // Long 1, a Double 1.0 or a Boolean true all fall through to the live-transaction
                // branch.
                val fromLocalReport = payload["fromLocalReport"] == 1

                // The live and local-report payloads name two fields differently. The card digits
                // come from "last-four" here and from "card" in the other branch, and the amount
                // comes from "amount" here and from "base-amount" there.
                if (fromLocalReport == false) {

                    // If transaction is missing or not a map, no transaction fields are read. The
                    // tokenResponse and top-level fallbacks below still run.
                    val transaction = (payload["transaction"]) as? Map<*, *>

                    if (transaction != null) {
                        (transaction["authorization-code"] as? String)?.let {
                            cbTransactionDetail.authCode = it
                        }

                        (transaction["last-four"] as? String)?.let {
                            if (it.length > 3) {
                                // Keeps only the last four characters, so "4111111111111111"
                                // becomes "1111". A value shorter than four leaves the earlier
                                // masked number in place.
                                cbTransactionDetail.maskedCardNumber = it.substring(it.length - 4)
                            }
                        }

                        (transaction["card-type"] as? String)?.let {
                            cbTransactionDetail.cardType = it
                        }

                        (transaction["id"] as? String)?.let {
                            cbTransactionDetail.transactionRef = it
                        }

                        (transaction["invoice"] as? String)?.let {
                            cbTransactionDetail.invoiceNumber = it
                        }

                        (transaction["bin"] as? String)?.let {
                            cbTransactionDetail.cardBin = it
                        }

                        (transaction["ref-id"] as? String)?.let {
                            cbTransactionDetail.transactionNumber = it
                        }

                        (transaction["signature-base-64-image"] as? String)?.let {
                            cbTransactionDetail.signatureData = it
                        }

                        (transaction["batch-string-id"] as? String)?.let {
                            cbTransactionDetail.batchID = it
                        }

                        (transaction["result-code"] as? String)?.let {
                            cbTransactionDetail.responseCode = it
                        }

                        (transaction["emvAid"] as? String)?.let {
                            cbTransactionDetail.aid = it
                        }

                        // The name is always assigned, so it can be cleared. With no name keys it
                        // becomes "", and with only a last name it gets a leading space, as in "
                        // Doe".
                        var cardHolderName = (transaction["customer-first-name"] as? String) ?: ""

                        (transaction["customer-last-name"] as? String)?.let {
                            cardHolderName += " $it"
                        }

                        cbTransactionDetail.cardHolderName = cardHolderName

                        (transaction["emv-entry-method"] as? String)?.let {
                            cbTransactionDetail.entryMethod = it
                        }

                        (transaction["exp-date"] as? String)?.let {
                            cbTransactionDetail.expDate = it
                            // expDate and cardExpDate are always written together so they stay
                            // equal.
                            cbTransactionDetail.cardExpDate = it
                        }

                        (transaction["merchant-id"] as? String)?.let {
                            cbTransactionDetail.merchantID = it
                        }

                        (transaction["type"] as? String)?.let {
                            cbTransactionDetail.responseTransType = it
                        }

                        fromAnyToDouble(transaction["amount"])?.let {

                            // For a tip add or edit, the amount is taken from
                            // transObject.preTipAmount, so whatever value the response carries is
                            // ignored. In every other case the response value is used.
                            cbTransactionDetail.amount = if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                                it
                            } else if ((transObject.currentAction == MPTransactionAction.TIPADD || transObject.currentAction == MPTransactionAction.TIPEDIT) && transObject.transactionType == MPTransactionType.TIPADD) {
                                transObject.preTipAmount
                            } else {
                                it
                            }
                        }


                        // Tip keys add up, so the base amount must be set before them. With amount
                        // 20.00 and tip-adjusted-amount 3.00, amount becomes 23.00 and
                        // preTipAmount 3.00. If tip-adjusted is also present and positive, it is
                        // added again and its value replaces preTipAmount.
                        fromAnyToDouble(transaction["tip-adjusted-amount"])?.let {
                            if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                                if (it > 0.0) {
                                    // Both branches do the same thing, so the result does not
                                    // depend on enableSurchargeOnProcessor.
                                    if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                                        transObject.preTipAmount = it
                                        // If no amount key was parsed, the tip alone becomes the
                                        // amount.
                                        cbTransactionDetail.amount = (cbTransactionDetail.amount ?: 0.0) + it
                                    } else {
                                        transObject.preTipAmount = it
                                        cbTransactionDetail.amount = (cbTransactionDetail.amount ?: 0.0) + it
                                    }
                                }
                            }
                        }

                        fromAnyToDouble(transaction["tip-adjusted"])?.let {
                            if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                                if (it > 0.0) {
                                    if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                                        transObject.preTipAmount = it
                                        cbTransactionDetail.amount = (cbTransactionDetail.amount ?: 0.0) + it
                                    } else {
                                        transObject.preTipAmount = it
                                        cbTransactionDetail.amount = (cbTransactionDetail.amount ?: 0.0) + it
                                    }
                                }
                            }
                        }

                        // Unlike the two keys above, there is no positive check here, so a zero or
                        // negative tip-amount is still added and still overwrites preTipAmount.
                        fromAnyToDouble(transaction["tip-amount"])?.let {
                            if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                                if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                                    transObject.preTipAmount = it
                                    cbTransactionDetail.amount = (cbTransactionDetail.amount ?: 0.0) + it
                                } else {
                                    transObject.preTipAmount = it
                                    cbTransactionDetail.amount = (cbTransactionDetail.amount ?: 0.0) + it
                                }
                            }
                        }

                        // A fee is recorded only for PAYMENT/PAY. The flag must be a real Boolean
                        // true, since a string "true" does not count. When
                        // enableSurchargeOnProcessor is 1 and no surcharge was applied,
                        // surChargeFee keeps its earlier value.
                        fromAnyToDouble(transaction["service-fee"])?.let {
                            if(transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY){
                                if (transaction["surcharge-applied"] as? Boolean == true) {
                                    cbTransactionDetail.surChargeFee = it
                                }else if(MPCommonFunctions.enableSurchargeOnProcessor == 0){
                                    cbTransactionDetail.surChargeFee = it
                                }
                            }
                        }
                    }
                } else {

                    // The local-report payload goes through the same field mapping, including the
                    // tip and surcharge rules.
                    val transaction = (payload["transaction"]) as? Map<*, *>

                    if (transaction != null) {
                        (transaction["authorization-code"] as? String)?.let {
                            cbTransactionDetail.authCode = it
                        }

                        (transaction["card"] as? String)?.let {
                            if (it.length > 3) {
                                cbTransactionDetail.maskedCardNumber = it.substring(it.length - 4)
                            }
                        }

                        (transaction["card-type"] as? String)?.let {
                            cbTransactionDetail.cardType = it
                        }

                        (transaction["signature-base-64-image"] as? String)?.let {
                            cbTransactionDetail.signatureData = it
                        }

                        (transaction["id"] as? String)?.let {
                            cbTransactionDetail.transactionRef = it
                        }

                        (transaction["invoice"] as? String)?.let {
                            cbTransactionDetail.invoiceNumber = it
                        }

                        (transaction["ref-id"] as? String)?.let {
                            cbTransactionDetail.transactionNumber = it
                        }

                        (transaction["bin"] as? String)?.let {
                            cbTransactionDetail.cardBin = it
                        }

                        (transaction["batch-string-id"] as? String)?.let {
                            cbTransactionDetail.batchID = it
                        }

                        (transaction["result-code"] as? String)?.let {
                            cbTransactionDetail.responseCode = it
                        }

                        (transaction["emvAid"] as? String)?.let {
                            cbTransactionDetail.aid = it
                        }

                        var cardHolderName = (transaction["customer-first-name"] as? String) ?: ""

                        (transaction["customer-last-name"] as? String)?.let {
                            cardHolderName += " $it"
                        }

                        cbTransactionDetail.cardHolderName = cardHolderName

                        (transaction["emv-entry-method"] as? String)?.let {
                            cbTransactionDetail.entryMethod = it
                        }

                        (transaction["exp-date"] as? String)?.let {
                            cbTransactionDetail.expDate = it
                            cbTransactionDetail.cardExpDate = it
                        }

                        (transaction["merchant-id"] as? String)?.let {
                            cbTransactionDetail.merchantID = it
                        }

                        (transaction["type"] as? String)?.let {
                            cbTransactionDetail.responseTransType = it
                        }

                        // This step must also stay ahead of the tip keys, which add onto it.
                        fromAnyToDouble(transaction["base-amount"])?.let {
                            cbTransactionDetail.amount = if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                                it
                            } else if ((transObject.currentAction == MPTransactionAction.TIPADD || transObject.currentAction == MPTransactionAction.TIPEDIT) && transObject.transactionType == MPTransactionType.TIPADD) {
                                transObject.preTipAmount
                            } else {
                                it
                            }
                        }


                        fromAnyToDouble(transaction["tip-adjusted-amount"])?.let {
                            if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                                if (it > 0.0) {
                                    if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                                        transObject.preTipAmount = it
                                        cbTransactionDetail.amount = (cbTransactionDetail.amount ?: 0.0) + it
                                    } else {
                                        transObject.preTipAmount = it
                                        cbTransactionDetail.amount = (cbTransactionDetail.amount ?: 0.0) + it
                                    }
                                }
                            }
                        }

                        fromAnyToDouble(transaction["tip-adjusted"])?.let {
                            if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                                if (it > 0.0) {
                                    if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                                        transObject.preTipAmount = it
                                        cbTransactionDetail.amount = (cbTransactionDetail.amount ?: 0.0) + it
                                    } else {
                                        transObject.preTipAmount = it
                                        cbTransactionDetail.amount = (cbTransactionDetail.amount ?: 0.0) + it
                                    }
                                }
                            }
                        }

                        fromAnyToDouble(transaction["tip-amount"])?.let {
                            if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                                if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                                    transObject.preTipAmount = it
                                    cbTransactionDetail.amount = (cbTransactionDetail.amount ?: 0.0) + it
                                } else {
                                    transObject.preTipAmount = it
                                    cbTransactionDetail.amount = (cbTransactionDetail.amount ?: 0.0) + it
                                }
                            }
                        }

                        fromAnyToDouble(transaction["service-fee"])?.let {
                            if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                                if (transaction["surcharge-applied"] as? Boolean == true) {
                                    cbTransactionDetail.surChargeFee = it
                                } else if (MPCommonFunctions.enableSurchargeOnProcessor == 0) {
                                    cbTransactionDetail.surChargeFee = it
                                }
                            }
                        }

                    }
                }

                // The token response only fills fields that are still null or empty, so values
                // from the transaction take precedence.
                val tokenResponse = payload["tokenResponse"]

                if (tokenResponse is Map<*, *>) {  // Parse tokenResponse dictionary
                    (tokenResponse["token-id"] as? String)?.let {
                        if (cbTransactionDetail.token.isNullOrEmpty()) {
                            cbTransactionDetail.token = it
                        }
                    }
                   
                    (tokenResponse["exp-date"] as? String)?.let {
                        // Only expDate is checked, but both expiry fields are written when it is
                        // empty.
                        if (cbTransactionDetail.expDate.isNullOrEmpty()) {
                            cbTransactionDetail.expDate = it
                            cbTransactionDetail.cardExpDate = it
                        }
                    }
                   
                    (tokenResponse["last-four-digits"] as? String)?.let {
                        // The value is used only when no masked number exists yet and it has at
                        // least four characters.
                        if (cbTransactionDetail.maskedCardNumber.isNullOrEmpty() && it.length > 3) {
                            cbTransactionDetail.maskedCardNumber = it.substring(it.length - 4)
                        }
                    }
                   
                    (tokenResponse["card-type"] as? String)?.let {
                        if (cbTransactionDetail.cardType.isNullOrEmpty()) {
                            cbTransactionDetail.cardType = it
                        }
                    }
                }

            }

            // Fall back to the top-level response values for fields that are still empty.
            if(cbTransactionDetail.cardType.isNullOrEmpty()){
                (dict["card-type"] as? String)?.let {
                    cbTransactionDetail.cardType = it
                }
            }

            // These top-level fallbacks run even when payload is absent or not a map, and they
            // never overwrite a non-empty field.
            if(cbTransactionDetail.token.isNullOrEmpty()){
                (dict["jwtToken"] as? String)?.let {
                    cbTransactionDetail.token = it
                }
            }

            if(cbTransactionDetail.maskedCardNumber.isNullOrEmpty()) {
                (dict["last-four"] as? String)?.let {
                    if (it.length > 3) {
                        cbTransactionDetail.maskedCardNumber = it.substring(it.length - 4)
                    }
                }
            }

            if(cbTransactionDetail.expDate.isNullOrEmpty()){
                (dict["exp-date"] as? String)?.let {
                    cbTransactionDetail.expDate = it
                    cbTransactionDetail.cardExpDate = it
                }
            }

            if(cbTransactionDetail.cardBin.isNullOrEmpty()){
                (dict["bin"] as? String)?.let {
                    cbTransactionDetail.cardBin = it
                }
            }
        }

        // The returned pair holds the same two instances that were passed in, after they have been
        // changed.
        return Pair(cbTransactionDetail, transObject)
    }

}
