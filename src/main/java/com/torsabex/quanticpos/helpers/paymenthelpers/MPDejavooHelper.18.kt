package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class MPDejavooHelper {


    /**
     * Maps a Dejavoo SDK response dictionary onto the transaction detail and
     * returns it together with the transaction object.
     */
    private fun parseDejavooSDKResponse(
        detail: CBTransactionDetail,
        dict: Map<String, Any?>?,
        transObject: MPTransactionObject
    ): Pair<CBTransactionDetail, MPTransactionObject> {

        // A null dictionary leaves every field except account untouched.
        if (dict != null) {
            val isFromLocalReport: Boolean? = dict["isFromLocalReport"] as? Boolean
            // All fields below are read from this inner map. The outer dictionary supplies only
            // isFromLocalReport.
            val nameValuePairs: Map<String, Any?>? =
                dict["nameValuePairs"] as Map<String, Any?>
            // Amount
            nameValuePairs?.let { nameValuePairsData ->
                fromAnyToDouble(nameValuePairsData["amount_paid"])?.let {
                    var amt: Double? = it
                    when {
                        (transObject.currentAction == MPTransactionAction.PAYMENT) &&
                                (transObject.transactionType == MPTransactionType.PAY) -> {
                            // For local-report responses the stored amount is amount_paid minus
                            // preSurcharge, with a null preSurcharge counted as 0.0; for example,
                            // 105.0 paid with preSurcharge 5.0 stores 100.0.
                            if (isFromLocalReport == true) amt = amt?.minus((transObject.preSurcharge ?: 0.0))
                            detail.amount = amt
                        }

                        ((transObject.currentAction == MPTransactionAction.TIPADD) ||
                                (transObject.currentAction == MPTransactionAction.TIPEDIT)) &&
                                (transObject.transactionType == MPTransactionType.TIPADD) -> {
                            // Tip add and tip edit take the amount from preTipAmount, but this
                            // branch runs only when amount_paid parses as a number.
                            detail.amount = transObject.preTipAmount
                        }

                        else -> {
                            // Actions other than a PAY payment apply the same local-report
                            // surcharge deduction.
                            if (isFromLocalReport == true) amt = amt?.minus((transObject.preSurcharge ?: 0.0))
                            detail.amount = amt
                        }
                    }
                }
            }

            // Tip Amount
            nameValuePairs?.let { nameValuePairsData ->
                fromAnyToDouble(nameValuePairsData["tipAmount"])?.let { tipAmt ->
                    if ((transObject.currentAction == MPTransactionAction.PAYMENT) &&
                        (transObject.transactionType == MPTransactionType.PAY) &&
                        (tipAmt > 0.0)
                    ) {
                        if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                            transObject.preTipAmount = tipAmt
                            detail.tipAmount = tipAmt
                        } else {
                            transObject.preTipAmount = tipAmt
                            detail.tipAmount = tipAmt
                        }
                    }
                }
            }
            // Response Text
            nameValuePairs?.let {
                (it["respMsg"] as? String)?.let { responseTxt -> detail.responseText = responseTxt }
            }

            // Get Authentication Code
            nameValuePairs?.let {
                (it["authCode"] as? String)?.let { authCode -> detail.authCode = authCode }
            }

            // AID
            nameValuePairs?.let {
                (it["emvAID"] as? String)?.let { aid -> detail.aid = aid }
            }

            // Response Code
            nameValuePairs?.let {
                (it["respCode"] as? String)?.let { resCode -> detail.responseCode = resCode }
            }

            // Status
            nameValuePairs?.let {
                (it["status"] as? String)?.let { status -> detail.approvalCode = status }
            }

            // Invoice No
            nameValuePairs?.let {
                (it["invoice_no"] as? String)?.let { invNo -> detail.invoiceNumber = invNo }
            }

            // Response Transaction Type
            detail.responseTransType = (nameValuePairs?.get("transaction_title") as? String)

            // Batch No
            nameValuePairs?.let {
                (it["batchNo"] as? String)?.let { batchNo -> detail.batchID = batchNo }
            }

            // Reference No (refId)
            nameValuePairs?.let {
                (it["refId"] as? String)?.let { refId -> detail.transactionRef = refId }
            }

            // Trace No (rrn)
            nameValuePairs?.let {
                (it["rrn"] as? String)?.let { rrn -> detail.traceNumber = rrn }
            }

            // Token
            nameValuePairs?.let {
                (it["iPOSToken"] as? String)?.let { iPOSToken -> detail.token = iPOSToken }
            }

            // Tender Type (transaction_type)
            nameValuePairs?.let {
                // Only codes 1, 2, 3 and 6 set tenderType, so any other code keeps the previous
                // value. For code 3 the ebtType custom field narrows EBT to food or cash.
                fromAnyToInt(it["transaction_type"])?.let { transactionType ->
                    when (transactionType) {
                        1 -> detail.tenderType = "credit"
                        2 -> detail.tenderType = "debit"
                        3 -> {
                            detail.tenderType = when {

                                (transObject.customFields?.get("ebtType") == "ebtfood") -> "ebtfood"
                                (transObject.customFields?.get("ebtType") == "ebtcash") -> "ebtcash"
                                else -> "ebt"

                            }
                        }

                        6 -> detail.tenderType = "gift"
                    }
                }
            }

            // Entry Method (transaction_mode)
            nameValuePairs?.let {
                (it["transaction_mode"] as? String)?.let { transactionMode ->
                    when (transactionMode) {
                        "1" -> detail.entryMethod = "Swipe"
                        "2" -> detail.entryMethod = "Chip"
                        "3" -> detail.entryMethod = "Contactless"
                        "4" -> detail.entryMethod = "Manual"
                        else -> detail.entryMethod = ""
                    }
                }
            }

            // Get Emp TVR
            detail.empTVR = (nameValuePairs?.get("emvTVR") as? String)

            // Fee
            nameValuePairs?.let {
                // surChargeFee is overwritten only when fee parses as a number.
                fromAnyToDouble(it["fee"])?.let { fee -> detail.surChargeFee = fee }
            }

            // Transaction Date Time
            (nameValuePairs?.get("date") as? String)?.let { dateStr ->
                try {


                    // Optionally parse time
                    (nameValuePairs?.get("time") as? String)?.let { timeStr ->
                        if (timeStr.isNotEmpty()) {
                            // Only a date paired with a non-empty time is stored. A missing time
                            // or a ParseException leaves transactionDateTime unchanged. The result
                            // is epoch milliseconds as a Double, read in the device's default time
                            // zone.
                            val dateTimeStr = "$dateStr $timeStr"
                            val dateFormat = SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault())
                            val parsedDate = dateFormat.parse(dateTimeStr)
                            parsedDate?.let {
                                detail.transactionDateTime = it.time.toDouble()
                            }
                        }
                    }
                } catch (_: ParseException) {
                    // Ignore parse errors
                }
            }

            // CardHolderName
            nameValuePairs?.let {
                (it["cardHolderName"] as? String)?.let { holderName ->
                    detail.cardHolderName = holderName
                }
            }




            // Masked Card No
            nameValuePairs?.let {
                (it["last_4_digits"] as? String)?.let { maskedCardNo ->
                    if (maskedCardNo.length > 3) {

                        // Values shorter than four characters are skipped and keep the previous
                        // maskedCardNumber; for example, "XXXX1234" stores "1234".
                        detail.maskedCardNumber = maskedCardNo.takeLast(4)
                    }
                }

            }

            // Card BIN (mask_pan)
            nameValuePairs?.let {
                (it["mask_pan"] as? String)?.let { maskedPan ->
                    if (maskedPan.length > 5) {

                        // The first six characters are kept as the BIN, and shorter values are
                        // skipped.
                        detail.cardBin = maskedPan.take(6)
                    }
                }
            }

            // Card Type (transaction_type == 3 uses the tender type)
            nameValuePairs?.let {
                fromAnyToInt(it["transaction_type"])?.let { transactionType ->
                    if (transactionType == 3) {

                        // This value only survives when ebtType is neither "ebtfood" nor "ebtcash"
                        // and card_type is absent, because the when below overwrites cardType in
                        // every other case.
                        detail.cardType = detail.tenderType
                    }
                }
                when {
                    // The ebtType custom field takes priority over card_type even when
                    // transaction_type is not 3.
                    transObject.customFields?.get("ebtType") == "ebtfood" -> detail.cardType = "EBT FOOD"

                    transObject.customFields?.get("ebtType") == "ebtcash" -> detail.cardType = "EBT CASH"
                    else -> {
                        (it["card_type"] as? String)?.let { cardType ->

                            detail.cardType = cardType
                        }
                    }

                }
            }

            // Card Expiry
            nameValuePairs?.let {
                (it["expDate"] as? String)?.let { expDate ->

                    detail.expDate = expDate
                    // The same expiry string goes into both expiry fields.
                    detail.cardExpDate = expDate

                }

            }
        }

        // Account
        detail.account = transObject.gtWayObject?.serialNumber
        // detail and transObject are updated in place and returned as the same instances. account
        // is set even when the dictionary is null.
        return Pair(detail, transObject)
    }
}
