/*
 * Fills a CBTransactionDetail in place from a payment result map and the matching
 * MPTransactionObject, then returns both objects as a pair. parse first copies card data and
 * terminal fields from the transaction object and then reads the result map. It reads the offline
 * flag, CardSwipeOutput, DataOutput, MagTranID and TransactionOutput in that order, so later
 * sections overwrite fields set by earlier ones. The processor's raw XML response goes to
 * getTransactionExtraDataDict, which slices it by processor and flattens it into one key/value map
 * for parse to copy from. A batch ID is generated at the end whenever none was set.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex

import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.helpers.MPPaymentProcessor
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.utils.xmltojsonlib.XmlToJson
import java.util.Calendar

/**
 * Has no properties, so one instance can parse any number of responses.
 */
class MPDynaFlexResponseParser() {
    /**
     * Reads transObject without changing it. The detail object passed in is the one returned, so
     * the caller's reference already holds every change.
     */
    fun parse(detail: CBTransactionDetail, transObject: MPTransactionObject, resultDict: HashMap<String, Any?>?): Pair<CBTransactionDetail, MPTransactionObject> {
        if(transObject.syviviaData != null){
            detail.cardHolderName = transObject.syviviaData?.cardName
            detail.maskedCardNumber = transObject.syviviaData?.cardLast4
            detail.cardExpDate = transObject.syviviaData?.cardExpDate
            detail.expDate  = transObject.syviviaData?.cardExpDate
        }
        // Set on every call, with or without a result map. Terminal type and model become empty
        // strings when gtWayObject or the field is null.
        detail.magensa = 1
        detail.ccTerminalType = transObject.gtWayObject?.ccTerminalType ?: ""
        detail.ccTerminalModel = transObject.gtWayObject?.ccTerminalModel ?: ""

        // With a null map, only the card fields above and the batch ID fallback at the end are
        // applied.
        if(resultDict != null) {
            // Matches only a boxed Int equal to 1. A Long, Double or String "1" fails the safe
            // cast, and the transaction is then treated as online.
            if ((resultDict?.get("isOffline") as? Int) == 1) {
                detail.offline = 1
                detail.cardType = "Offline Card"
            }

            // Any non-null value is stored as its string form. A TransactionMessage read later
            // replaces it.
            val requestText = resultDict?.get("requestText")
            requestText?.let {
                detail.responseText = requestText.toString()
            }


            // Offline results stop here, so they get no token, auth code, amount or processor
            // data. The batch ID fallback still runs for them.
            if ((resultDict.get("isOffline") as? Int) != 1) {


                val additionalResponseData =
                    resultDict.get("AdditionalResponseData") as? ArrayList<HashMap<String, Any>>
                if (additionalResponseData != null) {
                    // Entries are walked but not used
                    additionalResponseData.forEach { _ -> }
                }



                // The value must be a Gson LinkedTreeMap. A plain HashMap fails this cast, and the
                // whole section is then skipped.
                val cardSwipeOutput =
                    resultDict.get("CardSwipeOutput") as? LinkedTreeMap<String, Any>
                if (cardSwipeOutput != null) {
                    // Generic types are erased, so this cast checks only that the value is an
                    // ArrayList and not what its elements are.
                    val additionalOutputData =
                        cardSwipeOutput.get("AdditionalOutputData") as? ArrayList<HashMap<String, Any>>
                    if (additionalOutputData != null) {
                        for (itemMap in additionalOutputData) {

                            // Each entry is a map with "key" and "value". Only String values
                            // count. When a key appears more than once, the last match wins.
                            // continue skips the Token test once CardType has matched.
                            if (itemMap["key"] == "CardType" && itemMap["value"] is String) {
                                val cardTypeValue = itemMap["value"]
                                if (cardTypeValue is String) {
                                    detail.cardType = "${cardTypeValue}"
                                    continue
                                }
                            }
                            if (itemMap["key"] == "Token" && itemMap["value"] is String) {
                                val cardTypeValue = itemMap["value"]
                                if (cardTypeValue is String) {
                                    detail.token = "${cardTypeValue}"
                                    continue
                                }
                            }
                        }
                    }
                }


                // Has the same shape as CardSwipeOutput. Because it is read afterwards, its
                // CardType and Token replace the ones taken from CardSwipeOutput.
                val dataOutput = resultDict.get("DataOutput") as? LinkedTreeMap<String, Any>
                if (dataOutput != null) {
                    val additionalOutputData =
                        dataOutput.get("AdditionalOutputData") as? ArrayList<LinkedTreeMap<String, Any>>
                    if (additionalOutputData != null) {
                        for (itemMap in additionalOutputData) {

                            if (itemMap["key"] == "CardType" && itemMap["value"] is String) {
                                val cardTypeValue = itemMap["value"]
                                if (cardTypeValue is String) {
                                    detail.cardType = "${cardTypeValue}"
                                    continue
                                }
                            }
                            if (itemMap["key"] == "Token" && itemMap["value"] is String) {
                                val cardTypeValue = itemMap["value"]
                                if (cardTypeValue is String) {
                                    detail.token = "${cardTypeValue}"
                                    continue
                                }
                            }
                        }
                        for (itemMap in additionalOutputData) {

                            if (itemMap["key"] == "CardType" && itemMap["value"] is String) {
                                val cardTypeValue = itemMap["value"]
                                if (cardTypeValue is String) {
                                    detail.cardType = "${cardTypeValue}"
                                    continue
                                }
                            }
                            if (itemMap["key"] == "Token" && itemMap["value"] is String) {
                                val cardTypeValue = itemMap["value"]
                                if (cardTypeValue is String) {
                                    detail.token = "${cardTypeValue}"
                                    continue
                                }
                            }
                        }
                    }
                }


                // Set only when present as a String. A number here is ignored.
                val magTranId: String? = resultDict.get("MagTranID") as? String
                magTranId?.let {
                    detail.magTransID = magTranId
                }


                val transactionOutput =
                    resultDict.get("TransactionOutput") as? LinkedTreeMap<String, Any>
                transactionOutput?.let { transactionOut ->

                    val authCode: String? = transactionOut.get("AuthCode") as? String
                    authCode?.let {
                        // Surrounding whitespace is trimmed before storing.
                        detail.authCode = authCode.trim()
                    }

                    // Only a boxed Int passes. Any other numeric type leaves detail.amount
                    // unchanged.
                    val authorizedAmount: Int? =
                        transactionOut.get("AuthorizedAmount") as? Int
                    authorizedAmount?.let {



                        // A PAYMENT with type PAY, like any other combination, takes the
                        // authorized amount. A TIPADD or TIPEDIT action with type TIPADD takes
                        // preTipAmount instead. For example, with preTipAmount 20.0 and
                        // AuthorizedAmount 25, the amount becomes 20.0. The tip step further down
                        // may still replace it.
                        if(transObject.currentAction == MPTransactionAction.PAYMENT
                            && transObject.transactionType == MPTransactionType.PAY
                        ) {
                            detail.amount = it.toDouble()
                        } else if((transObject.currentAction == MPTransactionAction.TIPADD
                                    || transObject.currentAction == MPTransactionAction.TIPEDIT)
                            && transObject.transactionType == MPTransactionType.TIPADD) {
                            detail.amount = transObject.preTipAmount
                        } else {
                            detail.amount = it.toDouble()
                        }



                    }

                    // The gateway's TransactionID becomes transactionRef, and TransactionStatus
                    // becomes responseCode.
                    val transactionId: String? = transactionOut.get("TransactionID") as? String
                    transactionId?.let {
                        detail.transactionRef = transactionId
                    }

                    val transactionMessage: String? =
                        transactionOut.get("TransactionMessage") as? String
                    // Replaces the requestText stored earlier, so when both are present the
                    // message wins.
                    transactionMessage?.let {
                        detail.responseText = transactionMessage
                    }

                    val transactionStatus: String? =
                        transactionOut.get("TransactionStatus") as? String
                    transactionStatus?.let {
                        detail.responseCode = transactionStatus
                    }


                    // Only the entry whose "key" is ProcessorResponse is used. Its "value" holds
                    // the processor's raw XML.
                    val transactionOutputDetails: ArrayList<Any>? =
                        transactionOut.get("TransactionOutputDetails") as? ArrayList<Any>
                    transactionOutputDetails?.let { outputDetails ->
                        for (transData in outputDetails) {
                            if ((transData as LinkedTreeMap<String, String>).get("key") == "ProcessorResponse") {
                                val processorRes: String? = transData.get("value") as? String

                                // An empty or missing processor response leaves respString and
                                // every processor-derived field untouched.
                                if (processorRes != null && processorRes.isNotEmpty()) {
                                    // The keys are the processor's XML element names, plus
                                    // transAction, which getTransactionExtraDataDict always adds.
                                    val transactionExtraData = getTransactionExtraDataDict(processorRes, transObject)

                                    for (item in transactionExtraData) {
                                        val key: String = item.key
                                        val value: Any? = item.value

                                        // Keys match exactly, including case. A value that is not
                                        // a String is skipped for every key.
                                        if (key == "Approval_Code" && value is String) {
                                            detail.approvalCode = value
                                            continue
                                        }
                                        if (key == "Batch_Number" && value is String) {
                                            detail.batchID = value
                                            continue
                                        }
                                        // Fills cardType only when no earlier step set it. The
                                        // offline label and the CardSwipeOutput or DataOutput card
                                        // types therefore take precedence.
                                        if (key == "cardType" && value is String) {

                                            if (!value.isNullOrEmpty() && detail.cardType.isNullOrEmpty()) {
                                                detail.cardType = value

                                            }

                                            continue
                                        }

                                        // Replaces the card last-four value copied from
                                        // syviviaData at the start.
                                        if (key == "maskedCardNumber" && value is String) {
                                            detail.maskedCardNumber = value.toString()
                                            continue
                                        }

                                        // Holds the transType worked out while slicing the XML. It
                                        // is empty for FirstData and for TSYS responses without a
                                        // known wrapper.
                                        if (key == "transAction" && value is String) {
                                            detail.responseTransType = value.toString()
                                            continue
                                        }

                                        // A non-numeric Record_Number is ignored, and any earlier
                                        // recordNum is kept.
                                        if (key == "Record_Number" && value is String) {
                                            val recNum = value?.toIntOrNull()
                                            recNum?.let {
                                                detail.recordNum = recNum
                                            }
                                            continue
                                        }
                                        // Zero, negative or unparsable tips are ignored. For
                                        // example, "5.00" sets tipAmount to 5.0, and during a
                                        // TIPADD or TIPEDIT action the amount also becomes 5.0,
                                        // replacing preTipAmount.
                                        if (key == "tip" && value is String) {
                                            val tip = value?.toDoubleOrNull() ?: 0.0
                                            if (tip > 0) {
                                                detail.tipAmount = value.toDouble()

                                                if(transObject.currentAction == MPTransactionAction.TIPADD
                                                    || transObject.currentAction == MPTransactionAction.TIPEDIT) {
                                                    detail.amount = detail.tipAmount
                                                }
                                            }
                                        }
                                    }

                                    // The full raw processor XML is kept alongside the extracted
                                    // fields.
                                    detail.respString = processorRes
                                }
                            }
                        }
                    }
                }
            }
        }

        // Fallback batch ID when neither the processor response nor earlier code supplied one. It
        // is "mirefen" plus the day of the month, not zero-padded. Before 03:00 local time the
        // previous day is used, so late-night sales share the prior day's batch. For example,
        // 01:30 on the 5th gives "mirefen4", and 01:30 on the 1st gives the last day of the
        // previous month, such as "mirefen31", because Calendar.add rolls the month back.
        var dynaFlexBatchID = detail.batchID
        if (dynaFlexBatchID.isNullOrEmpty()) {
            val cal = Calendar.getInstance()
            var day = cal.get(Calendar.DATE)
            if (cal.get(Calendar.HOUR_OF_DAY) < 3) {
                val instance = Calendar.getInstance()
                instance.add(Calendar.DATE, -1)
                day = instance.get(Calendar.DATE)
            }

            dynaFlexBatchID = "mirefen" + day
            detail.batchID = dynaFlexBatchID
        }



        // The same two objects that came in, with detail now updated.
        return Pair(detail, transObject)
    }



    /// Extracts the key/value pairs of the processor's XML response blocks
    public fun getTransactionExtraDataDict(xmlString: String, transObject: MPTransactionObject): HashMap<String, Any?> {
        // Builds the map in two stages. First the response body is cut out of the XML by
        // processor, then it is split into blocks that are each converted through XmlToJson and
        // flattened.
        val finalDict = hashMapOf<String, Any?>()

        // Stays empty unless a TSYS wrapper tag matches below.
        var transType = ""


        // Stays null for processors other than FirstData and TSYS, so block parsing is skipped and
        // only transAction is returned.
        var resStr: String? = null

        // FirstData answers are read from CreditResponse and then DebitResponse. A non-empty debit
        // slice replaces the credit slice.
        if (transObject.gtWayObject?.processor == MPPaymentProcessor.FIRSTDATA.rawValue) {
            resStr = xmlString.substringAfter("<CreditResponse>").substringBefore("</CreditResponse>")
            if(resStr.isEmpty()) {
                resStr = null
            }

            val dbResStr = xmlString.substringAfter("<DebitResponse>").substringBefore("</DebitResponse>")
            if(dbResStr.isNotEmpty()) {
                resStr = dbResStr
            }
        } else if (transObject.gtWayObject?.processor == MPPaymentProcessor.TSYS.rawValue) {
            // Wrapper tags are tested in this fixed order, and the first match wins. The literal
            // includes "<", so "<Response>" does not match inside "<SaleResponse>" or
            // "<AuthResponse>".
            if(xmlString.contains("<Response>")) {
                resStr = xmlString.substringAfter("<Response>").substringBefore("</Response>")
                transType = "sale"
            } else if(xmlString.contains("<AuthResponse>")) {
                resStr = xmlString.substringAfter("<AuthResponse>").substringBefore("</AuthResponse>")
                transType = "auth"
            } else if(xmlString.contains("<CaptureResponse>")) {
                resStr = xmlString.substringAfter("<CaptureResponse>").substringBefore("</CaptureResponse>")
                transType = "capture"
            } else if(xmlString.contains("<IncrementalAuthResponse>")) {
                resStr = xmlString.substringAfter("<IncrementalAuthResponse>").substringBefore("</IncrementalAuthResponse>")
                transType = "incAuth"
            } else if(xmlString.contains("<ReturnResponse>")) {
                resStr = xmlString.substringAfter("<ReturnResponse>").substringBefore("</ReturnResponse>")
                transType = "return"
            } else if(xmlString.contains("<VoidResponse>")) {
                resStr = xmlString.substringAfter("<VoidResponse>").substringBefore("</VoidResponse>")
                transType = "void"
            } else if(xmlString.contains("<TipAdjustmentResponse>")) {
                resStr = xmlString.substringAfter("<TipAdjustmentResponse>").substringBefore("</TipAdjustmentResponse>")
                transType = "tipAdjustment"
            } else if(xmlString.contains("<SaleResponse>")) {
                resStr = xmlString.substringAfter("<SaleResponse>").substringBefore("</SaleResponse>")
                transType = "sale"
            }
        }

        // Splitting on the closing tag also yields the text after the last block, and that piece
        // is processed too. A block that fails to parse is skipped without affecting the others.
        if(resStr != null) {
            val blocks = resStr.split("</Block>")

            for (blk in blocks) {
                if(transObject.gtWayObject?.processor == MPPaymentProcessor.FENTERIO.rawValue) {
                    // Everything up to the first ">" is dropped, which removes the opening tag
                    // before the block content. The empty OAR_Data element is removed next.
                    val charIndex = blk.indexOfFirst {  it ==  '>' }
                    if(charIndex != -1) {
                        var xmlContString = blk.substring(charIndex + 1)

                        xmlContString = xmlContString.replace("<OAR_Data/>", "")

                        try {
                            // Removes up to two leading XML declarations, each followed by a
                            // newline. When a declaration is absent, substringAfter returns the
                            // string unchanged.
                            val xmlString1 = xmlContString.substringAfter("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                            val extractedXML = xmlString1.substringAfter("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                            val xmlData = XmlToJson.Builder(extractedXML).build()
                            val xmlJSON = xmlData.toString()

                            // XmlToJson output is turned into a map by
                            // MPUtility.getStringToHashMap. A null result means there is nothing
                            // to copy from this block.
                            val xmlDict = MPUtility.getStringToHashMap(xmlJSON)

                            if (xmlDict != null) {
                                // A map that is empty, or whose first value is null, contributes
                                // nothing.
                                if (xmlDict.values.firstOrNull() != null) {
                                    // Flattens one level. For example,
                                    // {"R":{"Approval_Code":"A1","Batch_Number":"7"}} yields
                                    // Approval_Code and Batch_Number at the top. Deeper objects
                                    // stay as maps, which parse ignores. Later blocks overwrite
                                    // earlier keys.
                                    xmlDict.forEach { d ->
                                        if (d.value is LinkedTreeMap<*, *>) {
                                            (d.value as LinkedTreeMap<*, *>).forEach { node ->
                                                finalDict[node.key as String] = node.value
                                            }
                                        } else {
                                            finalDict[d.key] = d.value
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {

                        }
                    }
                } else if(transObject.gtWayObject?.processor == MPPaymentProcessor.TSYS.rawValue) {
                    try {
                        // Uses the same declaration stripping and one-level flattening as the
                        // branch above, but keeps the block's leading text instead of cutting at
                        // the first ">".
                        val xmlString1 = blk.substringAfter("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                        val xmlData = XmlToJson.Builder(xmlString1.substringAfter("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")).build()
                        val xmlJSON = xmlData.toString()

                        val xmlDict = MPUtility.getStringToHashMap(xmlJSON)

                        if (xmlDict != null) {
                            if (xmlDict.values.firstOrNull() != null) {
                                xmlDict.forEach { d ->
                                    if (d.value is LinkedTreeMap<*, *>) {
                                        (d.value as LinkedTreeMap<*, *>).forEach { node ->
                                            finalDict[node.key as String] = node.value
                                        }
                                    } else {
                                        finalDict[d.key] = d.value
                                    }
                                }
                            }
                        }

                    } catch (_: Exception) { }

                } else if(transObject.gtWayObject?.processor == MPPaymentProcessor.FIRSTDATA.rawValue) {
                    try {
                        // Handled the same way as the TSYS branch. Exceptions from conversion are
                        // discarded, leaving finalDict with whatever earlier blocks added.
                        val xmlString1 = blk.substringAfter("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                        val xmlData = XmlToJson.Builder(xmlString1.substringAfter("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")).build()
                        val xmlJSON = xmlData.toString()

                        val xmlDict = MPUtility.getStringToHashMap(xmlJSON)

                        if (xmlDict != null) {
                            if (xmlDict.values.firstOrNull() != null) {
                                xmlDict.forEach { d ->
                                    if (d.value is LinkedTreeMap<*, *>) {
                                        (d.value as LinkedTreeMap<*, *>).forEach { node ->
                                            finalDict[node.key as String] = node.value
                                        }
                                    } else {
                                        finalDict[d.key] = d.value
                                    }
                                }
                            }
                        }

                    } catch (_: Exception) { }

                }
            }
        }

        // Written last, so it replaces any transAction element that came from the XML.
        finalDict["transAction"] = transType
        return finalDict
    }
}
