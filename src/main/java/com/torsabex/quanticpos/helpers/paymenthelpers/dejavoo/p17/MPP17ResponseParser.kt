/*
 * Builds the XML request for a card sale or auth on the terminal, and turns the terminal's XML
 * reply into nested maps. buildSaleRequestXml reads amounts and gateway settings from the request
 * object and from MPCommonFunctions flags, then fills a fixed XML template. parse strips the raw
 * reply down to its XML, walks it with a pull parser, and collects two things: the text of
 * elements under response, and the comma-separated key=value block inside ExtData. It then merges
 * both into a root map with Amounts, GeneralResponse, EMVData and ExtendedDataByApplication
 * sub-maps. The object holds no state between calls.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers.dejavoo.p17

import android.util.Xml
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import java.io.ByteArrayInputStream
import java.util.Locale
import org.xmlpull.v1.XmlPullParser

object MPP17ResponseParser {

    /**
     * When the gateway's hideCashCardPrompt is 2 and either consumer-choice flag is on, the
     * surcharge and tip are taken back out of the total before sending. For example, amount 110,
     * surcharge 3 and tip 7 send Amount 100.00 with the tip zeroed.
     */
    fun buildSaleRequestXml(
        payReqObject: MPPaymentRequestObject,
        printReceipt: Boolean = false,
        sigCapture: Boolean = false
    ): String {
        val paymentType = if (payReqObject.isDebitSelected) "Debit" else "Credit"
        val gateway = payReqObject.gateway
        var totalAmount = payReqObject.amount
        val baseAmount = payReqObject.preTipAmount ?: 0.0
        var tipAmount = payReqObject.tipSurCharge ?: 0.0
        val surchargeAmount = payReqObject.surChargeAmount ?: 0.0

        // A null gateway makes this false, so the amounts pass through unchanged.
        val consumerChoice = gateway?.hideCashCardPrompt == 2
        // Both branches adjust the amounts the same way. The second one also applies when
        // enableConsumerChoice is off but enableCreditSurcharge is 1.
        if (consumerChoice && MPCommonFunctions.enableConsumerChoice) {
            totalAmount = totalAmount - surchargeAmount - tipAmount
            tipAmount = 0.0
        } else if (consumerChoice && MPCommonFunctions.enableCreditSurcharge == 1) {
            totalAmount = totalAmount - surchargeAmount - tipAmount
            tipAmount = 0.0
        }
        // The Tip element carries preTipAmount plus the remaining tip when preTipAmount is
        // positive, and 0 otherwise.
        val tipValue = if (baseAmount > 0.0) (baseAmount + tipAmount) else 0.0
        val transType = if (payReqObject.isTabInitializeRequest) "Auth" else "Sale"

        // Free-text values are escaped. TransType and the Yes/No flags come from fixed literals,
        // so they are inserted as they are.
        return """
            <request>
                <TransType>${transType}</TransType>
                <PaymentType>${escapeXml(paymentType)}</PaymentType>
                <Amount>${money(totalAmount)}</Amount>
                <Tip>${money(tipValue)}</Tip>
                <RegisterId>${escapeXml(gateway?.ccTerminalSN.orEmpty())}</RegisterId>
                <AuthKey>${escapeXml(gateway?.gatewayPassword.orEmpty())}</AuthKey>
                <PrintReceipt>${yesNo(printReceipt)}</PrintReceipt>
                <SigCapture>${yesNo(sigCapture)}</SigCapture>
                <RefId>${escapeXml(payReqObject.refID)}</RefId>
            </request>
        """.trimIndent()
    }

    /**
     * Locale.US keeps a dot as the decimal separator whatever the device locale is, so 12.5 is
     * sent as "12.50".
     */
    private fun money(value: Double): String {
        return String.format(Locale.US, "%.2f", value.roundTo2Decimal())
    }

    /**
     * Matches the key case-insensitively, so it works on parse output or on any map. A missing key
     * counts as not offline.
     */
    fun isOffline(response: Map<String, Any?>): Boolean {
        val value = response.entries.firstOrNull {
            it.key.equals("IsOfflineTxn", ignoreCase = true)
        }?.value
        return isOfflineValue(value)
    }

    /**
     * Accepts a Boolean, a number whose integer part is 1, or the strings "true", "1" or "yes".
     * Every other value, null included, gives false.
     */
    private fun isOfflineValue(value: Any?): Boolean {
        return when (value) {
            is Boolean -> value
            is Number -> value.toInt() == 1
            is String -> value.equals("true", ignoreCase = true) ||
                value == "1" ||
                value.equals("yes", ignoreCase = true)
            else -> false
        }
    }

    fun parse(rawResponse: String): Map<String, Any?> {
        val normalized = sanitize(rawResponse)
        val responseFields = hashMapOf<String, String?>()
        // currentTag holds the most recently opened element and is cleared on every end tag. This
        // stops whitespace between elements from being stored against a tag.
        var inExtData = false
        var inResponse = false
        var currentTag: String? = null
        var extDataBuilder = StringBuilder()
        var extDataRaw: String? = null

        val parser = Xml.newPullParser()
        parser.setInput(ByteArrayInputStream(normalized.toByteArray(Charsets.UTF_8)), "UTF-8")

        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    val tag = parser.name
                    currentTag = tag
                    // Tag names match case-insensitively. Text outside a response element is never
                    // collected.
                    if (tag.equals("response", ignoreCase = true)) {
                        inResponse = true
                    } else if (inResponse && tag.equals("ExtData", ignoreCase = true)) {
                        inExtData = true
                        // ExtData text can arrive as several TEXT events, so it is gathered in a
                        // fresh builder until its end tag.
                        extDataBuilder = StringBuilder()
                    }
                }
                XmlPullParser.TEXT -> {
                    val text = parser.text.orEmpty()
                    if (inExtData) {
                        extDataBuilder.append(text)
                    } else if (inResponse && !currentTag.isNullOrEmpty()) {
                        // Blank text is skipped. If a tag repeats, the later value overwrites the
                        // earlier one. For nested elements, a parent's text that follows a closed
                        // child is dropped because currentTag has been cleared.
                        val existing = text.trim().ifEmpty { null }
                        if (existing != null) {
                            responseFields[currentTag!!] = existing
                        }
                    }
                }
                XmlPullParser.END_TAG -> {
                    if (parser.name.equals("ExtData", ignoreCase = true)) {
                        extDataRaw = extDataBuilder.toString()
                        inExtData = false
                    } else if (parser.name.equals("response", ignoreCase = true)) {
                        inResponse = false
                    }
                    currentTag = null
                }
            }
            // Malformed XML makes the parser throw XmlPullParserException, which is not caught
            // here.
            eventType = parser.next()
        }

        val extDataParsed = parseExtData(extDataRaw)

        val root = hashMapOf<String, Any?>()
        root.putAll(responseFields)
        // The root IsOfflineTxn is always a Boolean. If the reply spelled the key with different
        // case, the original string entry stays as well.
        root["IsOfflineTxn"] = isOfflineValue(
            responseFields.entries.firstOrNull {
                it.key.equals("IsOfflineTxn", ignoreCase = true)
            }?.value
        )

        val amounts = hashMapOf<String, Any?>()
        (extDataParsed["Amount"] ?: extDataParsed["BaseAmount"])?.let { amounts["Amount"] = it }
        extDataParsed["Fee"]?.let { amounts["FeeAmount"] = it }
        extDataParsed["Tip"]?.let { amounts["TipAmount"] = it }
        (extDataParsed["Balance"] ?: extDataParsed["GiftBalAmount"])?.let { amounts["Balance"] = it }
        if (amounts.isNotEmpty()) {
            root["Amounts"] = amounts
        }

        val transaction = hashMapOf<String, Any?>()
        transaction.putAll(extDataParsed)

        // The reference comes from ExtData RRN first, then PNRef, then PNREF. RRN is kept as a
        // string by parseExtData, so leading zeros survive.
        val referenceData = extDataParsed["RRN"] ?: responseFields["PNRef"] ?: responseFields["PNREF"]
        val rrn = when (referenceData) {
            is String -> referenceData
            is Number -> referenceData.toLong().toString()
            else -> referenceData?.toString()
        }
        if (!rrn.isNullOrEmpty()) {
            transaction["rrn"] = rrn
            transaction["RRN"] = rrn
            root["RRN"] = rrn
        }

        // Only a numeric TotalAmt is copied. totalAmount is scaled by 100, so 12.5 becomes 1250.0.
        extDataParsed["TotalAmt"]?.let { totalAmt ->
            if (totalAmt is Double) {
                transaction["TotalAmt"] = totalAmt
                transaction["totalAmount"] = totalAmt * 100.0
            }
        }
        extDataParsed["Tip"]?.let { tip ->
            if (tip is Double) transaction["TipAmount"] = tip
        }
        responseFields["HostResponseCode"]?.let { transaction["RespCode"] = it }
        responseFields["HostResponseMessage"]?.let { transaction["RespMSG"] = it }
        responseFields["Message"]?.let { transaction["displayMessage"] = it }
        responseFields["iPOSToken"]?.let { transaction["token"] = it }

        val resultCode = responseFields["ResultCode"].orEmpty()
        // RespCode comes from HostResponseCode when that exists. Otherwise it can only come from
        // ExtData, and then only when the value stayed a string, because a numeric ExtData
        // RespCode is a Double and the cast gives an empty string.
        val hostResponseCode = responseFields["HostResponseCode"].orEmpty().ifEmpty {
            (transaction["RespCode"] as? String).orEmpty()
        }
        val hostMessage = responseFields["HostResponseMessage"].orEmpty().ifEmpty {
            responseFields["Message"].orEmpty()
        }
        val hostDetailed = responseFields["Message"].orEmpty()
        // StatusCode is "0000" only when ResultCode is exactly "0". A missing or other code gives
        // "1015".
        val statusCode = if (resultCode == "0") "0000" else "1015"
        root["GeneralResponse"] = hashMapOf(
            "HostResponseCode" to hostResponseCode,
            "ResultCode" to resultCode,
            "StatusCode" to statusCode,
            "HostResponseMessage" to hostMessage,
            "DetailedMessage" to hostDetailed,
            "RespMSG" to (responseFields["RespMSG"] ?: "")
        )

        // Replaces the string ResultCode copied in by putAll with an Int. A non-numeric code stays
        // a string.
        responseFields["ResultCode"]?.toIntOrNull()?.let { root["ResultCode"] = it }
        root["ReferenceId"] = responseFields["RefId"] ?: responseFields["ReferenceId"]
        root["SerialNumber"] = responseFields["SN"] ?: responseFields["SerialNumber"]
        root["TransactionType"] = responseFields["TransType"] ?: responseFields["TransactionType"]
        root["TransactionNumber"] = responseFields["TransNum"] ?: responseFields["TransactionNumber"]
        root["IPosToken"] = responseFields["iPOSToken"] ?: responseFields["IPosToken"]
        // ExtData numbers are Doubles, so BatchNum 12.0 becomes "12". A non-numeric value falls
        // back to the BatchNumber element.
        root["BatchNumber"] = extDataParsed["BatchNum"]?.let {
            if (it is Double) it.toInt().toString()
            else null
        } ?: responseFields["BatchNumber"]
        root["InvoiceNumber"] = extDataParsed["InvNum"]?.let {
            if (it is Double) it.toInt().toString()
            else null
        } ?: responseFields["InvoiceNumber"]
        // Defaults to "Credit" when the reply has no PaymentType.
        root["PaymentType"] = responseFields["PaymentType"] ?: "Credit"
        root["AuthCode"] = responseFields["AuthCode"]

        // EMV data is a comma-separated key=value string. AppName wins over ApplicationName.
        val emvDataRaw = responseFields["EMVData"] ?: responseFields["EmvData"]
        emvDataRaw?.let { raw ->
            val emvMap = parseKeyValueCsv(raw)
            root["EMVData"] = hashMapOf(
                "AID" to emvMap["AID"],
                "ApplicationName" to (emvMap["AppName"] ?: emvMap["ApplicationName"]),
                "TVR" to emvMap["TVR"]
            )
        }

        // Most values are converted with toString, so numeric ExtData such as CashBack 5 shows as
        // "5.0". The EBT balances keep their parsed type.
        root["ExtendedDataByApplication"] = hashMapOf(
            "spin" to hashMapOf(
                "CardType" to transaction["CardType"]?.toString(),
                "CashBack" to transaction["CashBack"]?.toString(),
                "AcntLast4" to transaction["AcntLast4"]?.toString(),
                "BIN" to transaction["BIN"]?.toString(),
                "Name" to transaction["Name"]?.toString(),
                "HostTxnId" to transaction["HostTxnId"]?.toString(),
                "EntryType" to transaction["EntryType"]?.toString(),
                "AID" to transaction["AID"]?.toString(),
                "AppName" to transaction["AppName"]?.toString(),
                "EBTFSAvailBalance" to transaction["EBTFSAvailBalance"],
                "EBTCashAvailBalance" to transaction["EBTCashAvailBalance"],
                "TVR" to transaction["TVR"]?.toString(),
                "ExpDate" to normalizeExpDate(transaction["ExpDate"])
            )
        )

        if (!extDataRaw.isNullOrEmpty()) {
            root["ExtDataRaw"] = extDataRaw
        }
        return root
    }

    /**
     * Removes NUL, STX, ETX and ACK control characters, which can appear around the payload. If an
     * xmp wrapper exists it is kept whole, with response nested inside it. Otherwise the text is
     * cut to the first response element. With neither present, the trimmed text is returned
     * unchanged.
     */
    private fun sanitize(rawResponse: String): String {
        var normalized = rawResponse
            .replace("\u0000", "")
            .replace("\u0002", "")
            .replace("\u0003", "")
            .replace("\u0006", "")
            .trim()
        val xmpStart = normalized.indexOf("<xmp", ignoreCase = true)
        val xmpEnd = normalized.indexOf("</xmp>", ignoreCase = true)
        if (xmpStart >= 0 && xmpEnd >= xmpStart) {
            return normalized.substring(xmpStart, xmpEnd + "</xmp>".length)
        }
        val responseStart = normalized.indexOf("<response", ignoreCase = true)
        val responseEnd = normalized.indexOf("</response>", ignoreCase = true)
        if (responseStart >= 0 && responseEnd >= responseStart) {
            normalized = normalized.substring(responseStart, responseEnd + "</response>".length)
        }
        return normalized
    }

    /**
     * The ampersand is replaced first, so the entities added afterward are not escaped twice.
     */
    private fun escapeXml(value: String): String {
        return value
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&apos;")
    }

    private fun yesNo(value: Boolean): String = if (value) "Yes" else "No"

    /**
     * Tokens with no '=' or an empty key are skipped, and a later duplicate key wins. Values
     * containing commas would be split apart.
     */
    private fun parseKeyValueCsv(value: String): Map<String, String> {
        val out = mutableMapOf<String, String>()
        value.split(",").forEach { token ->
            val item = token.trim()
            val eq = item.indexOf("=")
            if (eq > 0) {
                val key = item.substring(0, eq).trim()
                val raw = item.substring(eq + 1).trim()
                out[key] = raw
            }
        }
        return out
    }

    /**
     * Keeps only digits and left-pads a three-digit result, so "1/25" or 125 becomes "0125". No
     * digits gives null.
     */
    private fun normalizeExpDate(value: Any?): String? {
        if (value == null) return null
        val text = when (value) {
            is String -> value
            is Number -> value.toLong().toString()
            else -> value.toString()
        }
        val digits = text.filter { it.isDigit() }
        if (digits.length == 3) return "0$digits"
        return digits.ifEmpty { null }
    }

    /**
     * Line breaks are removed before splitting on commas. Values "true" and "false" become
     * Booleans and numeric text becomes a Double, except for keys in keepAsString, which are
     * compared lowercased. For example, "Tip=1.50,AcntLast4=0123" gives Tip 1.5 and AcntLast4
     * "0123". Keys keep their original case, and empty values stay empty strings.
     */
    private fun parseExtData(extData: String?): Map<String, Any?> {
        if (extData.isNullOrBlank()) return emptyMap()
        // Keys whose values must stay strings (leading zeros, long digit runs)
        val keepAsString = setOf("acntlast4", "acntfirst4", "bin", "rrn", "tracenum", "hosttxnid", "expdate")
        val extDataMap = mutableMapOf<String, Any?>()
        val normalized = extData.replace("\n", "").replace("\r", "")
        normalized.split(",").forEach { token ->
            val item = token.trim()
            val eq = item.indexOf("=")
            if (eq > 0) {
                val key = item.substring(0, eq).trim()
                val rawValue = item.substring(eq + 1).trim()
                var value: Any = rawValue
                if (key.isNotEmpty()) {
                    val normalizedKey = key.lowercase(Locale.US)
                    if (rawValue.isNotEmpty() && !keepAsString.contains(normalizedKey)) {
                        value = when {
                            rawValue.equals("true", ignoreCase = true) -> true
                            rawValue.equals("false", ignoreCase = true) -> false
                            rawValue.toDoubleOrNull() != null -> rawValue.toDouble()
                            else -> value
                        }
                    }
                    extDataMap[key] = value
                }
            }
        }
        return extDataMap
    }
}
