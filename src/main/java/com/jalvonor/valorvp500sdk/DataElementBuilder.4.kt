package com.jalvonor.valorvp500sdk

import com.jalvonor.valorsdk.Constants.FetchType
import com.jalvonor.valorsdk.Constants.Paymentmode
import com.jalvonor.valorsdk.Vo.TranInputVo

/*
 * Builds request data elements from a transaction's input.
 */
object DataElementBuilder {

    lateinit var cachedSessionBytes: ByteArray
    /**
     * logTag must be assigned before any builder runs, because all three methods log with it.
     */
    lateinit var logTag: String

    /**
     * Builds the additional-amounts element (tags 11 to 22) from the tip, fees, cashback and
     * taxes. Only the listed sale-type codes get entries.
     */
    fun buildDataElement54(inputVo: TranInputVo): String {
        val tranCode = inputVo.tranCode
        val tranMode = inputVo.tranMode
        //tipAmount
        val tipVar: String? = if (inputVo.tipAmount != 0) String.format(
            "%012d",
            inputVo.tipAmount
        ) else "0"
        // The fee entry also carries tipFeeAmt. It is only built when feeAmount is nonzero, and
        // then tipFeeAmt must be non-null.
        val additionCardFee: String? = if (inputVo.feeAmount != 0)
            String.format("%012d", (inputVo.tipFeeAmt!! + inputVo.feeAmount + 0))
        else
            "0"
        //For tax value
        val taxValue: String? = if (inputVo.stateTaxAmt == null || inputVo.stateTaxAmt != 0) {
            inputVo.stateTaxAmt!!.let {
                (inputVo.stateTaxFeeAmt!! + it)
                    .let { it1 -> String.format("%012d", it1) }
            }
        } else {
            "0"
        }

        var cityValue = "0"
        var cashbackValue = "0"
        // City tax and cashback exclude each other. Cashback is formatted only when cityTaxAmt is
        // exactly 0, so a nonzero city tax suppresses the tag 11 entry.
        if (inputVo.cityTaxAmt == null || inputVo.cityTaxAmt != 0) {
            cityValue = inputVo.cityTaxAmt!!.let {
                (inputVo.cityTaxFeeAmt!! + it)
                    .let { it1 -> String.format("%012d", it1) }
            }
        } else if (inputVo.cashBackAmount != 0) {
            cashbackValue = inputVo.cashBackAmount.let {
                String.format("%012d", it)
            }
        }

        val isTaxAbsent: Boolean = ((Integer.parseInt(cityValue) > 0) ||
                (Integer.parseInt(taxValue) > 0))

        var dataElement54: String? = null
        if ((tranCode == TransactionConstants.sale)
            || (tranCode == TransactionConstants.ebtVoucherSale)
            || (tranCode == TransactionConstants.ticket)
            || (tranCode == TransactionConstants.completion)
            || (tranCode == 18)
            || (tranCode == TransactionConstants.qrPayAdvice)
        ) {
            // Each entry is "00", a two-digit tag, "840C" and a 12-digit amount, e.g. a cashback
            // of 500 gives "0011840C000000000500". Entries are appended back to back in tag order.
            if (Integer.parseInt(cashbackValue) > 0) {
                dataElement54 = StringBuild.newBuilder(dataElement54 ?: "00")
                    .append("11")
                    .toString()
                dataElement54 = StringUtils2.concat(
                    dataElement54 + 840 + "C",
                    cashbackValue
                )
            }
            // tipVar is already 12 digits. Only a positive tip produces an entry, e.g. a tip of
            // 150 appends "0012840C000000000150".
            if (Integer.parseInt(tipVar) > 0) {
                val tip = String.format("%012d", Integer.parseInt(tipVar))
                dataElement54 = StringBuild.newBuilder(
                    if (dataElement54 != null) StringUtils2.concat(dataElement54, "00") else "00"
                )
                    .append("12")
                    .toString()
                dataElement54 = StringUtils2.concat(dataElement54 + 840 + "C", tip)
            }
            if (Integer.parseInt("0") > 0 && !isTaxAbsent) {
                dataElement54 = StringBuild.newBuilder(
                    if (dataElement54 != null) StringUtils2.concat(dataElement54, "00") else "00"
                )
                    .append("13")
                    .toString()
                dataElement54 = StringUtils2.concat(dataElement54 + 840 + "C", "0")
            }
            if (Integer.parseInt(additionCardFee) > 0) {
                dataElement54 = StringBuild.newBuilder(
                    if (dataElement54 != null) StringUtils2.concat(dataElement54, "00") else "00"
                )
                    .append("14")
                    .toString()
                dataElement54 = StringUtils2.concat(dataElement54 + 840 + "C", additionCardFee)
            }
            if (Integer.parseInt("0") > 0) {
                dataElement54 = StringBuild.newBuilder(
                    if (dataElement54 != null) StringUtils2.concat(dataElement54, "00") else "00"
                )
                    .append("15")
                    .toString()
                dataElement54 = StringUtils2.concat(dataElement54 + 840 + "C", "0")
            }
            if (Integer.parseInt("0") > 0) {
                dataElement54 = StringBuild.newBuilder(
                    if (dataElement54 != null) StringUtils2.concat(dataElement54, "00") else "00"
                )
                    .append("16")
                    .toString()
                dataElement54 = StringUtils2.concat(dataElement54 + 840 + "C", "0")
            }
            if (Integer.parseInt(cityValue) > 0) {
                dataElement54 = StringBuild.newBuilder(
                    if (dataElement54 != null) StringUtils2.concat(dataElement54, "00") else "00"
                )
                    .append("17")
                    .toString()
                dataElement54 = StringUtils2.concat(dataElement54 + 840 + "C", cityValue)
            }
            if (Integer.parseInt(taxValue) > 0) {
                dataElement54 = StringBuild.newBuilder(
                    if (dataElement54 != null) StringUtils2.concat(dataElement54, "00") else "00"
                )
                    .append("18")
                    .toString()
                dataElement54 = StringUtils2.concat(dataElement54 + 840 + "C", taxValue)
            }
            // tipFeeAmt must be non-null for every transaction code listed above, even when no fee
            // is set.
            if (inputVo.tipFeeAmt!! > 0) {
                dataElement54 = StringBuild.newBuilder(
                    if (dataElement54 != null) StringUtils2.concat(dataElement54, "00") else "00"
                )
                    .append("22")
                    .toString()
                dataElement54 =
                    StringUtils2.concat(
                        dataElement54 + 840 + "C".toString(),
                        String.format("%012d", inputVo.tipFeeAmt) ?: "0"
                    )
            }
        }
        // Cash discount on cash sales (tag 21)
        if (inputVo.cashDiscountAmt!! > 0 && tranMode == TransactionConstants.cashTran
            && tranCode == TransactionConstants.sale
        ) {
            dataElement54 = StringBuild.newBuilder(
                if (dataElement54 != null) StringUtils2.concat(
                    dataElement54,
                    "00"
                ) else "00"
            )
                .append("21")
                .toString()
            dataElement54 = StringUtils2.concat(
                dataElement54 + 840 + "C",
                String.format("%012d", inputVo.cashBackAmount) ?: "0"
            )
        }

        // The cash discount entry comes after all other entries. Its condition reads
        // cashDiscountAmt, which must be non-null for every call. The result is an empty string
        // when no entry was added.
        dataElement54 = dataElement54 ?: ""
        StringPutter.send("DataElement-54 ", dataElement54, AppLogger(), logTag)
        return dataElement54
    }

    fun buildDataElement60(inputVo: TranInputVo): String {
        val tranCode = inputVo.tranCode
        val tlvParser = TlvParser()
        var tlvData: String? = ""
        var dataElement60: String? = ""
        // A tip adjustment sends the amount as decimal text under tag 020.
        if (tranCode == TransactionConstants.tipAdjustment) {
            val tipName = inputVo.amount.toString()
            tlvData = tlvParser.formatField(
                "020", tipName.length,
                tipName
            )
        } else if (tranCode == TransactionConstants.fetchTxn ||
            tranCode == TransactionConstants.fetchBaRpt ||
            tranCode == TransactionConstants.fetchDeRpt
            || tranCode == 54
        ) {
            // EOD value (tag 081)
            var tipName = String.format("%d", inputVo.eod)
            // EOD and offset are sent as plain decimal text without padding, so the tag length
            // varies with the value.
            tlvData = tlvParser.formatField(
                "081", tipName.length,
                tipName
            )
            // Offset value (tag 082)
            tipName = String.format("%d", inputVo.offset)
            tlvData += tlvParser.formatField(
                "082",
                tipName.length, tipName
            )

            //Report type
            if (tranCode == TransactionConstants.fetchBaRpt) {
                // Tag 085 carries the report type 5 for batch report fetches.
                tipName = String.format(
                    "%d", 5
                )
                tlvData += tlvParser.formatField(
                    "085", tipName.length,
                    tipName
                )
                // The batch date is sent only when it is exactly 8 characters long. Otherwise tag
                // 091 is omitted.
                if (inputVo.batchFetchDate != null && inputVo.batchFetchDate!!.length == 8) {
                    tipName = inputVo.batchFetchDate!!
                    tlvData += tlvParser.formatField(
                        "091", tipName.length,
                        tipName
                    )
                }
            } else if (tranCode == TransactionConstants.fetchDeRpt || tranCode == 54) {
                // batchId must be non-null for fetchDeRpt and for code 54.
                tipName = inputVo.batchId!!
                tlvData += tlvParser.formatField(
                    "086", tipName.length,
                    tipName
                )

                // Only refundMode 1 or 2 adds tag 092, as "2" or "3". Any other mode sends no 092.
                when (inputVo.refundMode) {
                    1 -> {
                        tipName = String.format(
                            "%d", 2
                        )
                        tlvData += tlvParser.formatField(
                            "092", tipName.length,
                            tipName
                        )
                    }
                    2 -> {
                        tipName = String.format(
                            "%d", 3
                        )
                        tlvData += tlvParser.formatField(
                            "092", tipName.length,
                            tipName
                        )
                    }
                }
            } else if (tranCode == TransactionConstants.fetchTxn) {
                // Non-digits are stripped and the rest is zero-padded to at least 4 digits. For
                // example, "**12" gives "0012", while an empty value or one with no digits gives
                // "0000". last4digitcardNo must be non-null for fetchTxn even when it is not sent.
                tipName = String.format(
                    "%04d", inputVo.last4digitcardNo!!.let {
                        if (it.isEmpty())
                            0
                        else
                            try {
                                it.replace("[^0-9]".toRegex(), "").toInt()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                0
                            }
                    }
                )
                // Only TRAN_NO and CARD_NO add a lookup key. Any other fetchType sends only the
                // 081/082 tags.
                when (inputVo.fetchType) {
                    FetchType().TRAN_NO -> {
                        tlvData += tlvParser.formatField(
                            "083",
                            inputVo.tranNumber!!.length, inputVo.tranNumber!!
                        )
                    }
                    FetchType().CARD_NO -> {
                        tlvData += tlvParser.formatField(
                            "084", tipName.length,
                            tipName
                        )
                    }
                }
            }
        }

        // A reversal replaces the collected tags (tag 021)
        val reversalTran = inputVo.reversalTran!!
        // A reversal discards every tag collected above and leaves only tag 021 "0400".
        // reversalTran must be non-null for every call.
        if (reversalTran == 1) {
            val reversal = "0400"
            tlvData = tlvParser.formatField(
                "021", reversal.length,
                reversal
            )
        }
        // For these codes, clerk and VAS tags are appended after the base or reversal tags, in the
        // order 088, 087, 089, 090.
        if (tranCode == TransactionConstants.sale ||
            tranCode == TransactionConstants.ticket ||
            tranCode == TransactionConstants.ebt_cash_return ||
            tranCode == TransactionConstants.tipAdjustment ||
            tranCode == TransactionConstants.completion
        ) {
            // Clerk details
            if (inputVo.clerkId != null || inputVo.clerkName != null
            ) {
                // The clerk label is sent only alongside a clerk ID or name, never on its own.
                if (inputVo.clerkLabel != null && inputVo.clerkLabel!!.isNotEmpty()) {
                    tlvData = StringUtils2.concat(
                        tlvData ?: "",
                        tlvParser.formatField(
                            "088", inputVo.clerkLabel!!.length,
                            inputVo.clerkLabel!!
                        )
                    )
                }
            }

            if (inputVo.clerkId != null && inputVo.clerkId!!.isNotEmpty()) {
                tlvData = StringUtils2.concat(
                    tlvData ?: "",
                    tlvParser.formatField(
                        "087", inputVo.clerkId!!.length,
                        inputVo.clerkId!!
                    )
                )
            }

            if (inputVo.clerkId != null || inputVo.clerkName != null) {
                if (inputVo.clerkName != null && inputVo.clerkName!!.isNotEmpty()
                ) {
                    tlvData = StringUtils2.concat(
                        tlvData ?: "",
                        tlvParser.formatField(
                            "089", inputVo.clerkName!!.length,
                            inputVo.clerkName!!
                        )
                    )
                }
            }

            // Each VAS slot with a non-empty label adds "label|data;", e.g. "A|1;". A null data
            // value is written as "null".
            var payload: String? = ""
            if (inputVo.vasLabel1 != null) {
                if (inputVo.vasLabel1!!.isNotEmpty()) {
                    payload = StringBuild.newBuilder(payload)
                        .append(
                            String.format(
                                "%s|%s;",
                                inputVo.vasLabel1, inputVo.vasData1
                            )
                        )
                        .toString()
                }
            }

            if (inputVo.vasLabel2 != null && inputVo.vasLabel2!!.isNotEmpty()) {
                payload = StringBuild.newBuilder(payload)
                    .append(
                        String.format(
                            "%s|%s;",
                            inputVo.vasLabel2, inputVo.vasData2
                        )
                    )
                    .toString()
            }

            if (inputVo.vasLabel3 != null && inputVo.vasLabel3!!.isNotEmpty()) {
                payload = StringBuild.newBuilder(payload)
                    .append(
                        String.format(
                            "%s|%s;",
                            inputVo.vasLabel3, inputVo.vasData3
                        )
                    )
                    .toString()
            }
            // An empty payload means no VAS slot was filled, so no 090 tag is sent.
            if (payload == "") {
                payload = null
            }
            if (payload != null) {
                dataElement60 = tlvParser.formatField(
                    "090", payload.length,
                    payload
                )
                if (tlvData != null) {
                    dataElement60 = StringUtils2.concat(tlvData, dataElement60)
                }
            } else {
                if (tlvData != null) {
                    dataElement60 = tlvData
                }
            }
        } else if (tranCode == TransactionConstants.fetchTxn && tranCode == TransactionConstants.fetchBaRpt
            && tranCode == TransactionConstants.fetchDeRpt && tranCode == 54
            && tranCode == TransactionConstants.tipAdjustment && reversalTran == 1 || tlvData != null
        ) {
            dataElement60 = tlvData
        }
        AppLogger().logDebug(logTag, "DataElement-60 $dataElement60")
        return dataElement60!!
    }

    fun buildDataElement61(inputVo: TranInputVo): String {
        // Keyed Data Elements
        var keyedDataelements = ""
        // CVV of a manually keyed card (tag 040)
        if ((inputVo.posEntryMode == Paymentmode().MANUAL_CP) ||
            (inputVo.posEntryMode == Paymentmode().MANUAL_CNP)
        ) {
            // A CVV is sent only for manually keyed entry modes.
            if (inputVo.cvv != null && inputVo.cvv!!.isNotEmpty()) {
                val cvv = inputVo.cvv as String
                // The tag is followed by a 3-digit length, e.g. CVV "123" gives "040003123".
                keyedDataelements = String.format(
                    "%s%03d%s", "040",
                    cvv.length, cvv
                )
            }
        }
        // Tag 052 with value "8" is always appended, so the result is never empty. With CVV "123"
        // the result is "0400031230520018".
        keyedDataelements = StringBuild.newBuilder(keyedDataelements)
            .append(
                String.format(
                    "%s%03d%s", "052",
                    1, "8"
                )
            )
            .toString()
        StringPutter.send("DataElement-61 ", keyedDataelements, AppLogger(), logTag)
        return keyedDataelements
    }
}
