package com.jalvonor.valorvp500sdk

import com.jalvonor.valorsdk.ValorSDK
import com.jalvonor.valorsdk.Vo.TranInputVo
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Reads the response data elements of an ISO packet and copies them into the transaction output.
object DataElementBuilder {

    private val logTag: String = DataElementBuilder::class.java.simpleName

    /**
     * Copies the response fields of f into the shared output from ValorSDK.getTranOutputVo(). All
     * writes go to that object, nothing is returned, and any exception is printed and swallowed.
     */
    fun parseResponse(
        f: PacketMessage,
        inputVo: TranInputVo?
    ) {
        val txnType : Int? = inputVo?.tranMode
        val txnCode  : Int? = inputVo?.tranCode

        // Keeps only the digits of an amount; an empty or unparsable value counts as 0.
        fun amountOf(value: String): Int {
            if (value.isEmpty()) return 0
            return try {
                // Every non-digit is dropped before parsing, so "C00000001234" gives 1234 and a
                // minus sign is lost. Twelve digits above 2147483647 overflow Int, throw, and give
                // 0.
                Integer.parseInt(Regex("[^0-9]").replace(value, ""))
            } catch (e: Exception) {
                e.printStackTrace()
                0
            }
        }

        // One exception anywhere, for example odd-length or non-hex field text, stops the scan.
        // Fields already copied keep their values and later fields are left untouched.
        try {

            AppLogger().logDebug(logTag, "Response Data Element ParseRspData")
            val tranOutVo = ValorSDK.getTranOutputVo()!!
            // A null inputVo throws here, before any field is read, so nothing is parsed.
            tranOutVo.setTranAmount(inputVo!!.amount)

            var i = 0
            // Fields are visited in ascending number from 0 to 63, so 39 is stored before the
            // handlers for 60 to 63 run. Field numbers without a branch are ignored.
            while (i < 64) {
                when (i) {
                    4 -> {
                        if (f.hasField(IsoField.F4_AmountTransaction)) {
                            val F4 = f.getField(IsoField.F4_AmountTransaction)
                            AppLogger().logDebug(logTag, "DataElement-04 : $F4")
                            // The partial net amount is only taken when isPartialApproved is
                            // already 1 before this call. Integer.valueOf throws on non-digit text
                            // and ends the scan.
                            if (ValorSDK.getTranOutputVo()!!.isPartialApproved == 1) {
                                ValorSDK.getTranOutputVo()!!.partialNetAmount =
                                    Integer.valueOf(F4)
                            }
                        }
                    }

                    12 /**0012*/ -> if (f.hasField(IsoField.F12_LocalTime)) {
                        val F12 = f.getField(IsoField.F12_LocalTime)
                        AppLogger().logDebug(logTag, "DataElement-12 : $F12")
                        ValorSDK.getTranOutputVo()!!.localTime = F12

                        val decFormat = DecimalFormat("#,##0.00")
                        val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())

                        // txnDateTime is the device clock at parse time as 14 digits in
                        // yyyyMMddHHmmss, not the value of field 12.
                        ValorSDK.getTranOutputVo()!!.txnDateTime = sdf.format(Date())
                    }

                    13 /**0013*/ -> if (f.hasField(IsoField.F13_LocalDate)) {
                        val F13 = f.getField(IsoField.F13_LocalDate)
                        AppLogger().logDebug(logTag, "DataElement-13 : $F13")
                        ValorSDK.getTranOutputVo()!!.localDate = F13
                    }

                    37 /**0037*/ -> if (f.hasField(IsoField.F37_RRN)) {
                        val F37 = f.getField(IsoField.F37_RRN)

                        var f37text = ""
                        val df = DecimalFormat("#,##0.00")
                        run {
                            var i = 0
                            // Every two hex digits become one character, so "3030" decodes to
                            // "00". The text must have an even length or substring throws. Fields
                            // 38, 39, 41, 44, 54 and 60 to 63 decode the same way.
                            while (i < F37.length) {
                                val output = F37.substring(i, i + 2)
                                val decimal = Integer.parseInt(output, 16)
                                f37text += decimal.toChar()
                                i += 2
                            }
                        }
                        AppLogger().logDebug(logTag, "DataElement-37 : $f37text")
                        ValorSDK.getTranOutputVo()!!.RRN = f37text
                    }

                    38 /**0038*/ -> {
                        val terminalState = TerminalState.currentState()
                        // Gift card transactions only take the auth code in terminal state 2
                        if (txnType != TransactionConstants.accessors.giftCard || terminalState == 2) {
                            if (f.hasField(IsoField.F38_AuthIdResponse)) {
                                val F38 = f.getField(IsoField.F38_AuthIdResponse)
                                var f38text = ""
                                val df = DecimalFormat("#,##0.00")
                                run {
                                    var i = 0
                                    while (i < F38.length) {
                                        val output = F38.substring(i, i + 2)
                                        val decimal = Integer.parseInt(output, 16)
                                        f38text += decimal.toChar()
                                        i += 2
                                    }
                                }
                                AppLogger().logDebug(logTag, "DataElement-38 : $f38text")
                                ValorSDK.getTranOutputVo()!!.authcode = f38text
                            }
                        }
                    }

                    39 /**0039*/ -> {
                        if (f.hasField(IsoField.F39_ResponseCode)) {
                            val F39 = f.getField(IsoField.F39_ResponseCode)
                            var f39text = ""
                            val df = DecimalFormat("#,##0.00")
                            run {
                                var i = 0
                                while (i < F39.length) {
                                    val output = F39.substring(i, i + 2)
                                    val decimal = Integer.parseInt(output, 16)
                                    f39text += decimal.toChar()
                                    i += 2
                                }
                            }
                            AppLogger().logDebug(logTag, "DataElement-39 : $f39text")

                            // A "v5" response code, in either case, is stored as "00".
                            if (f39text.equals("v5", true)) f39text = "00"
                            ValorSDK.getTranOutputVo()!!.responseCode = f39text

                        }
                    }

                    41 /**0041*/ -> if (f.hasField(IsoField.F41_CA_TerminalID)) {
                        val F41 = f.getField(IsoField.F41_CA_TerminalID)
                        var f41text = ""
                        val df = DecimalFormat("#,##0.00")
                        // This i is a new local that shadows the loop counter, so decoding does
                        // not move the field scan.
                        var i = 0
                        while (i < F41.length) {
                            val output = F41.substring(i, i + 2)
                            val decimal = Integer.parseInt(output, 16)
                            f41text += decimal.toChar()
                            i += 2
                        }
                        AppLogger().logDebug(logTag, "DataElement-41 : $f41text")

                        ValorSDK.getTranOutputVo()!!.terminalId = f41text
                    }

                    // The merchant ID is stored as received, without the hex decoding used for 37,
                    // 38, 39 and 41.
                    42 /**0042*/ -> if (f.hasField(IsoField.F42_CA_ID)) {
                        val F42 = f.getField(IsoField.F42_CA_ID)
                        AppLogger().logDebug(logTag, "DataElement-42 : $F42")
                        ValorSDK.getTranOutputVo()!!.MID = F42
                    }

                    44 /**0044*/ -> if (f.hasField(IsoField.F44_AddResponseData)) {
                        val F44 = f.getField(IsoField.F44_AddResponseData)
                        var f44text = ""
                        val df = DecimalFormat("#,##0.00")
                        run {
                            var i = 0
                            while (i < F44.length) {
                                val output = F44.substring(i, i + 2)
                                val decimal = Integer.parseInt(output, 16)
                                f44text += decimal.toChar()
                                i += 2
                            }
                        }
                        AppLogger().logDebug(logTag, "DataElement-44 : $f44text")
                        ValorSDK.getTranOutputVo()!!.errorCode = f44text
                    }

                    // Field 54 is read only for EBT cash, EBT food or gift card with one of these
                    // codes. Otherwise it is ignored even when present.
                    54 /**0054*/ -> if ((txnType == TransactionConstants.accessors.ebtCash
                                || txnType == TransactionConstants.accessors.ebtFood
                                || txnType == TransactionConstants.accessors.giftCard)
                        && (txnCode == TransactionConstants.accessors.ebtBalance
                                || txnCode == TransactionConstants.accessors.balanceEnquiry
                                || txnCode == TransactionConstants.accessors.sale
                                || txnCode == TransactionConstants.accessors.ebtVoucherSale
                                || txnCode == TransactionConstants.accessors.giftAddVal)
                    ) {
                        if (f.hasField(IsoField.F54_AddAmount)) {
                            val F54 = f.getField(IsoField.F54_AddAmount)
                            var f54text = ""
                            val df = DecimalFormat("#,##0.00")
                            run {
                                var i = 0
                                while (i < F54.length) {
                                    val output = F54.substring(i, i + 2)
                                    val decimal = Integer.parseInt(output, 16)
                                    f54text += decimal.toChar()
                                    i += 2
                                }
                            }
                            AppLogger().logDebug(logTag, "DataElement-54 : $f54text")

                            // Text shorter than 20 characters is skipped entirely. For example, 40
                            // characters give (40 + 19) / 20 = 2 segments.
                            if (f54text != null && f54text.length >= 20) {
                                // Each additional amount takes 20 characters
                                val segments = ArrayList<String>((f54text.length + 20 - 1) / 20)
                                run {
                                    var start = 0
                                    while (start < f54text.length) {
                                        segments.add(f54text.substring(start, Math.min(f54text.length, start + 20)))
                                        start += 20
                                    }
                                }
                                // Each segment must be a full 20 characters for the substrings
                                // below, or the scan ends with an exception.
                                for (f54text_seg in segments) {


                                    AppLogger().logDebug("iso_Get_DE_54", "Field-54:Amount=$f54text_seg")

                                    // Characters 2 and 3 give the amount type. Characters 8 to 19
                                    // are the 12-character amount.
                                    val balType = f54text_seg.substring(2, 4)
                                    val balAmt = f54text_seg.substring(8, 20)

                                    if (balType != null && balType.length > 0 && balAmt != null && balAmt.length > 0) {
                                        // Only types 02 and 12 change the output. The other listed
                                        // types are logged only.
                                        if (balType == "02") {
                                            ValorSDK.getTranOutputVo()!!
                                                .balanceAmount = amountOf(balAmt)
                                        } else if (balType == "03") {
                                        } else if (balType == "04") {
                                        } else if (balType == "05") {
                                        } else if (balType == "12") {
                                            // Only a reported amount below the requested tip is
                                            // stored, as the shortfall. For example, a tip of 500
                                            // with 300 reported stores 200. An equal or larger
                                            // amount stores nothing.
                                            if (amountOf(balAmt) < inputVo.tipAmount) {
                                                val tip = inputVo.tipAmount
                                                val balanceAmt = tip - amountOf(balAmt)
                                                ValorSDK.getTranOutputVo()!!.setBalanccetipAmt(balanceAmt)
                                                AppLogger().logDebug("iso_Get_DE_54", "Field-54:Amount =$balanceAmt")

                                            }
                                        } else if (balType == "11") {
                                        } else if (balType == "13") {
                                        } else if (balType == "14") {
                                        } else if (balType == "15") {
                                        } else if (balType == "16") {
                                        } else if (balType == "17") {
                                        } else if (balType == "18") {
                                        } else if (balType == "19") {
                                        } else if (balType == "20") {
                                        } else if (balType == "21") {
                                        } else if (balType == "22") {
                                        } else if (balType == "23") {
                                        }

                                        AppLogger().logDebug("iso_Get_DE_54", "Field-54:Amount=$balAmt")
                                    }
                                }
                            }
                        }
                    }
                    60 /**0060*/ -> if (f.hasField(IsoField.F60_Reserved_National)) {
                        val F60 = f.getField(IsoField.F60_Reserved_National)
                        var f60text = ""
                        val df = DecimalFormat("#,##0.00")
                        run {
                            var i = 0
                            while (i < F60.length) {
                                val output = F60.substring(i, i + 2)
                                val decimal = Integer.parseInt(output, 16)
                                f60text += decimal.toChar()
                                i += 2
                            }
                        }
                        AppLogger().logDebug(logTag, "DataElement-60 : $f60text")
                        // The decoded field 60 text is passed on with inputVo, after fields 4 to
                        // 54 have been copied.
                        handleResponse(f60text, inputVo)
                    }

                    61 /**0061*/ -> if (f.hasField(IsoField.F61_Reserved_Private)) {
                        val F61 = f.getField(IsoField.F61_Reserved_Private)
                        var f61text = ""
                        val df = DecimalFormat("#,##0.00")
                        run {
                            var i = 0
                            while (i < F61.length) {
                                val output = F61.substring(i, i + 2)
                                val decimal = Integer.parseInt(output, 16)
                                f61text += decimal.toChar()
                                i += 2
                            }
                        }
                        AppLogger().logDebug(logTag, "DataElement-61 : $f61text")
                        // The decoded field 61 text is passed on after field 60 has been handled.
                        handleSummaryResponse(f61text, inputVo)
                    }

                    62 /**0062*/ -> if (f.hasField(IsoField.F62_Reserved_Private)) {
                        val F62 = f.getField(IsoField.F62_Reserved_Private)
                        var f62text = ""
                        val df = DecimalFormat("#,##0.00")
                        run {
                            var i = 0
                            while (i < F62.length) {
                                val output = F62.substring(i, i + 2)
                                val decimal = Integer.parseInt(output, 16)
                                f62text += decimal.toChar()
                                i += 2
                            }
                        }
                        AppLogger().logDebug(logTag, "DataElement-62 : $f62text")
                        // The decoded field 62 text is passed on after field 61 has been handled.
                        handleFieldResponse(f62text, inputVo)
                    }

                    63 /**0063*/ -> if (f.hasField(IsoField.F63_Reserved_Private)) {
                        val F63 = f.getField(IsoField.F63_Reserved_Private)
                        var f63text = ""

                        val df = DecimalFormat("#,##0.00")
                        run {
                            var i = 0
                            while (i < F63.length) {
                                val output = F63.substring(i, i + 2)
                                val decimal = Integer.parseInt(output, 16)
                                f63text += decimal.toChar()
                                i += 2
                            }
                        }
                        AppLogger().logDebug(logTag, "DataElement-63 : $f63text")
                        // The decoded field 63 text is passed on last, after every other field.
                        handleResponseText(f63text, inputVo)
                    }
                }
                ++i
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
