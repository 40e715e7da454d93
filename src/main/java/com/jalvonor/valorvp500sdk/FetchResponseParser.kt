/*
 * Turns a fetch response string into FetchVO records. The text is cut into records on ';' with
 * trailing empty records dropped, and each record is cut on '|' into positional fields that are
 * copied into a FetchVO by index. Some fields depend on earlier ones (tranMode and tranCode steer
 * indices 22 and 37) or on outside state (SessionState.transactionCount, inputVO.parentTranCode).
 * After the fields are read, up to three adjustments rewrite customFee, tips and taxes as
 * digit-only amounts in a fixed order: tip fee, then tax fee, then cash discount, each reading the
 * customFee the previous one left. The caller's inputVO.offset is advanced by the record count,
 * and null is returned when no record is found.
 */
package com.jalvonor.valorvp500sdk

import com.jalvonor.valorsdk.Vo.FetchVO
import com.jalvonor.valorsdk.Vo.TranInputVo
import java.text.DecimalFormat

object FetchResponseParser {

    /**
     * Holds the object's simple class name, "FetchResponseParser", and is used as the log tag for
     * every debug line below.
     */
    private var tag = this::class.java.simpleName


    /**
     * Precondition: inputVO.offset must be non-null, because it is unwrapped with !! after the
     * records are parsed. Numeric fields (4, 12, 14, 18, 27, 34, 37, 60, 61) that are not plain
     * integers throw NumberFormatException out of this method.
     */
    fun parseFetchResp(sReq: String, inputVO: TranInputVo): List<FetchVO>? {
        // Nullable so that the no-record branch can return null rather than an empty list.
        var fetchVOS: ArrayList<FetchVO>? = ArrayList()
        val delim = ";"
        val regex = Regex(delim)
        val split = regex.split(sReq)
        val trimmed = if (split.isNotEmpty()) {
            // Only trailing empty entries are dropped. For example, "a;b;;" splits to [a, b, "",
            // ""] and becomes [a, b], while an empty middle entry in "a;;b" is kept. An empty sReq
            // splits to [""], gives index -1, and ends in the null return.
            val lastNonBlank = split.indexOfLast { it.isNotEmpty() }
            if (lastNonBlank >= 0) split.take(lastNonBlank + 1) else emptyList()
        } else {
            emptyList()
        }
        val FetchRecordsplit = trimmed.toTypedArray()
        if (FetchRecordsplit.isNotEmpty()) {
            for (record in FetchRecordsplit) {
                AppLogger().logDebug(tag, "parseFetchResp Each Record$record")
                // The pipe is escaped because Regex treats a bare '|' as alternation, which would
                // split between every character.
                val split_sub: Array<String> = record.split(Regex("\\|")).toTypedArray()
                AppLogger().logDebug(tag, "DEBUG parseFetchResp:" + FetchRecordsplit[0])

                val iVo = FetchVO()
                // Indices run in ascending order, so tranCode (12) and tranMode (14) are already
                // set when cases 22 and 37 test them. A record with fewer fields simply leaves the
                // later properties untouched.
                for (j in split_sub.indices) {
                    AppLogger().logDebug(tag, "j name of :" + j + "---" + split_sub[j])

                    when (j) {
                        0 -> iVo.maskedPanNumber = split_sub[0]
                        1 -> iVo.cardHolderName = split_sub[1]
                        2 -> iVo.cardLabel = split_sub[2]
                        3 -> iVo.tranAmount = split_sub[3]
                        4 -> {
                            iVo.tipamount = split_sub[4]
                            // A tip that parses above zero marks the record tip-adjusted with 1.
                            // Case 34 can later overwrite this with its own positive value.
                            if (Integer.valueOf(iVo.tipamount) > 0) {
                                iVo.iTipAdjust = 1

                            }
                        }
                        5 -> {
                            iVo.debitCashBack = split_sub[5]
                        }
                        6 -> iVo.taxAmount = split_sub[6]
                        7 -> iVo.surchargeFee = split_sub[7]
                        8 -> iVo.merchantFee = split_sub[8]
                        9 -> iVo.cityTax = split_sub[9]
                        10 -> iVo.stateTax = split_sub[10]
                        11 -> iVo.customFee = split_sub[11]
                        12 -> iVo.tranCode = split_sub[12].toInt()
                        // This field is not read from the record: the parent code comes from the
                        // request's inputVO, so every record in one response gets the same value.
                        13 -> iVo.parentTranCode = inputVO.parentTranCode
                        14 -> iVo.tranMode = split_sub[14].toInt()
                        15 -> {}
                        16 -> iVo.tranNo = split_sub[16]
                        17 -> iVo.stanNo = split_sub[17]
                        18 -> iVo.batch = split_sub[18].toInt()
                        19 -> iVo.tid = split_sub[19]
                        20 -> iVo.mid = split_sub[20]
                        21 -> iVo.rrn = split_sub[21]
                        22 -> {
                            // For gift-card records, field 22 goes to sAdtlRespData when the
                            // session transaction count is exactly 1, and to authCode otherwise.
                            // All other modes always store it as authCode.
                            val curZECount: Int = SessionState.transactionCount
                            if (iVo.tranMode == TransactionConstants.giftCard) {
                                if (curZECount == 1) iVo.sAdtlRespData = split_sub[22] else iVo.authCode =
                                    split_sub[22]
                            } else {
                                iVo.authCode = split_sub[22]
                            }
                        }
                        23 -> iVo.time = split_sub[23]
                        24 -> iVo.dateAndMonth = split_sub[24]
                        25 -> iVo.epi = split_sub[25]
                        26 -> iVo.mmid = split_sub[26]
                        27 -> {
                            // Maps the entry code to a one-byte posEntryMode. For example, "51"
                            // gives 0x04, "12" or "11" give 0x01, and 801, 901 and 781 all give
                            // 0x03. A code not listed leaves posEntryMode as the FetchVO's initial
                            // value.
                            when (split_sub[27]?.toInt()) {
                                791 -> iVo.posEntryMode = 0x02
                                801 -> iVo.posEntryMode = 0x03
                                911 -> iVo.posEntryMode = 0x06
                                901 -> iVo.posEntryMode = 0x03
                                781 -> iVo.posEntryMode = 0x03
                                12, 11 -> iVo.posEntryMode = 0x01
                                51 -> iVo.posEntryMode = 0x04
                                71 -> iVo.posEntryMode = 0x05
                            }
                        }
                        28 -> iVo.year = split_sub[28]
                        29 -> iVo.aid = split_sub[29]
                        30 -> {
                            split_sub[30]?.let { iVo.tvr = it }
                        }
                        31 -> {
                            split_sub[31]?.let { iVo.tsi = it }
                        }
                        32 -> {
                            split_sub[32]?.let { iVo.preferedName = it }
                        }
                        33 -> {
                            split_sub[33]?.let { iVo.profileId = it }
                        }
                        34 -> {
                            split_sub[34]?.let {
                                // Only a positive value replaces iTipAdjust; "0" leaves whatever
                                // case 4 set.
                                if (it.toInt() > 0) {
                                    iVo.iTipAdjust = split_sub[34].toInt()

                                }
                            }
                        }
                        35 -> {
                            split_sub[35]
                        }
                        36 -> {
                            split_sub[36]?.let { iVo.sHostAuthRespTxt = it }

                        }
                        37 -> {
                            if (split_sub[37] != null) {
                                // For EBT cash or food records flagged with 1, a sale becomes
                                // ebtVoucherSale and a return becomes ebtVoucherReturn. This
                                // relies on tranMode and tranCode parsed at indices 14 and 12.
                                if (iVo.tranMode == TransactionConstants.ebtCash || iVo.tranMode == TransactionConstants.ebtFood) {
                                    if (split_sub[37]?.toInt() == 1) {
                                        if (iVo.tranCode == TransactionConstants.sale) iVo.tranCode =
                                            TransactionConstants.ebtVoucherSale
                                        if (iVo.tranCode == TransactionConstants.returnTxn) iVo.tranCode =
                                            TransactionConstants.ebtVoucherReturn
                                    }
                                }
                            }
                        }
                        38 -> {
                            split_sub[38]?.let { iVo.responseCode = it }
                        }
                        39 -> {
                            split_sub[39]?.let { iVo.sErrorCode = it }
                        }
                        40 -> {
                            split_sub[40]?.let { iVo.sEBTBalance = it }
                        }
                        41 -> {
                            split_sub[41]?.let { iVo.sAdtlRespData = it }
                        }
                        42 -> {
                            split_sub[42]?.let { iVo.sClerkId = it }
                        }
                        43 -> {
                            split_sub[43]?.let { iVo.sClerkLabel = it }
                        }
                        44 -> {
                            split_sub[44]?.let { iVo.sClerkName = it }
                        }
                        45 -> {
                            split_sub[45]?.let { iVo.sVasLable1 = it }
                        }
                        46 -> {
                            split_sub[46]?.let { iVo.sVasData1 = it }
                        }
                        47 -> {
                            split_sub[47]?.let { iVo.sVasLable2 = it }
                        }
                        48 -> {
                            split_sub[48]?.let { iVo.sVasData2 = it }
                        }
                        49 -> {
                            split_sub[49]?.let { iVo.sVasLable3 = it }
                        }
                        50 -> {
                            split_sub[50]?.let { iVo.sVasData3 = it }
                        }
                        57 -> {
                            split_sub[57]?.let { iVo.ebtSerialNo = it }
                        }
                        58 -> {
                            split_sub[58]?.let { iVo.eBTApprCode = it }
                        }
                        59 -> {
                            split_sub[59]?.let { iVo.cashDiscountAmt = it }
                        }
                        60 -> {
                            split_sub[60]?.let {
                                // tipEligible is only written when the field is numerically 0. The
                                // length check keeps an empty field away from toInt.
                                if (it.length > 0 && split_sub[60].toInt() == 0) {
                                    iVo.tipEligible = split_sub[60].toInt()
                                }
                            }
                        }
                        61 -> {
                            split_sub[61]?.let {
                                // tipfeeAmt is only taken when it parses above zero, so the
                                // tip-fee adjustment below sees only positive integer strings from
                                // this field.
                                if (it.length > 0 && split_sub[61].toInt() > 0) {
                                    iVo.tipfeeAmt = split_sub[61]
                                }
                                println("TAG fetch utils = " + iVo.tipfeeAmt)
                            }
                        }
                        62 -> {
                            val fetchalltxn: String? = split_sub[62]
                        }
                    }

                }
                // A sale or ticket whose clerk id and name are both present but empty gets clerk
                // id "0". A null on either side leaves it unchanged.
                if ((iVo.tranCode == TransactionConstants.sale || iVo.tranCode == TransactionConstants.ticket) && iVo.sClerkId != null && iVo.sClerkId!!
                        .length == 0 && iVo.sClerkName != null && iVo.sClerkName!!
                        .length == 0
                ) iVo.sClerkId = "0"
                // When the tip fee is positive, customFee becomes the absolute difference of the
                // two digit-only amounts. For example, customFee "3.00" (300) and tip fee "100"
                // give "200", and equal values give "0". A nonzero tip also absorbs the fee:
                // "5.00" (500) becomes "600".
                if (Integer.parseInt(iVo.tipfeeAmt) > 0) {
                    var customfeeval = 0
                    var customfeevalstring: String
                    var tipfeeval = 0
                    var tipfeevalstring: String
                    var tipval = 0
                    var tipvalstring: String
                    var cardchargeamt = 0
                    DecimalFormat("#,##0.00")
                    customfeevalstring = iVo.customFee!!
                    if (customfeevalstring.length != 0) {
                        try {
                            // Stripping non-digits turns "1,234.50" into 123450 and also drops any
                            // minus sign. A value with no digits fails toInt, the exception is
                            // caught, and the amount stays 0.
                            customfeevalstring = customfeevalstring.replace("[^0-9]".toRegex(), "")
                            customfeeval = customfeevalstring.toInt()
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }
                    }
                    DecimalFormat("#,##0.00")
                    tipfeevalstring = iVo.tipfeeAmt!!
                    if (tipfeevalstring.length != 0) {
                        try {
                            tipfeevalstring = tipfeevalstring.replace("[^0-9]".toRegex(), "")
                            tipfeeval = tipfeevalstring.toInt()
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }
                    }
                    DecimalFormat("#,##0.00")
                    tipvalstring = iVo.tipamount!!
                    if (tipvalstring.length != 0) {
                        try {
                            tipvalstring = tipvalstring.replace("[^0-9]".toRegex(), "")
                            tipval = tipvalstring.toInt()
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }
                    }

                    if (customfeeval > tipfeeval) {
                        cardchargeamt = (customfeeval - tipfeeval)
                    }
                    if (tipfeeval > customfeeval) {
                        cardchargeamt = (tipfeeval - customfeeval)
                    }
                    iVo.customFee = cardchargeamt.toString()
                    if (tipval > 0) iVo.tipamount = (tipval + tipfeeval).toString()
                }
                // taxfeeAmt is not filled by any field above, so this branch depends on the
                // FetchVO's own value. customFee gets the same absolute-difference rule against
                // the tax fee; for example, customFee "200" with tax fee "50" gives "150".
                if (Integer.parseInt(iVo.taxfeeAmt) > 0) {
                    var customfeeval = 0
                    var customfeevalstring: String
                    var tipfeeval = 0
                    var tipfeevalstring: String
                    var tipval = 0
                    var tipvalstring: String
                    var cardchargeamt = 0
                    DecimalFormat("#,##0.00")
                    customfeevalstring = iVo.customFee!!
                    if (customfeevalstring.length != 0) {
                        try {
                            customfeevalstring = customfeevalstring.replace("[^0-9]".toRegex(), "")
                            customfeeval = customfeevalstring.toInt()
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }
                    }
                    DecimalFormat("#,##0.00")
                    tipfeevalstring = iVo.taxfeeAmt!!
                    if (tipfeevalstring.length != 0) {
                        try {
                            tipfeevalstring = tipfeevalstring.replace("[^0-9]".toRegex(), "")
                            tipfeeval = tipfeevalstring.toInt()
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }
                    }
                    if (customfeeval > tipfeeval) {
                        cardchargeamt = (customfeeval - tipfeeval)
                    }
                    if (tipfeeval > customfeeval) {
                        cardchargeamt = (tipfeeval - customfeeval)
                    }
                    iVo.customFee = cardchargeamt.toString()
                    DecimalFormat("#,##0.00")
                    tipvalstring = iVo.stateTax!!
                    if (tipvalstring.length != 0) {
                        try {
                            tipvalstring = tipvalstring.replace("[^0-9]".toRegex(), "")
                            tipval = tipvalstring.toInt()
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }
                    }
                    // State and city tax each absorb the tax fee only when their own digit value
                    // is positive. For example, state tax "0.80" (80) with fee 50 becomes "130".
                    if (tipval > 0) iVo.stateTax = (tipval + tipfeeval).toString()
                    DecimalFormat("#,##0.00")
                    // tipval is reset so that a city tax with no digits is not credited with the
                    // state-tax value.
                    tipval = 0
                    tipvalstring = iVo.cityTax!!
                    if (tipvalstring.length != 0) {
                        try {
                            tipvalstring = tipvalstring.replace("[^0-9]".toRegex(), "")
                            tipval = tipvalstring.toInt()
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }
                    }
                    if (tipval > 0) iVo.cityTax = (tipval + tipfeeval).toString()
                }
                // Runs only when cashDiscountAmt is present. customFee becomes its digits less the
                // discount's digits, e.g. "1.25" with a discount of "0.25" becomes "100".
                if (iVo.cashDiscountAmt != null && iVo.cashDiscountAmt!!.length != 0) {
                    run {
                        var customfeeval = 0
                        var customfeevalstring: String
                        var cashdiscountval = 0
                        var cashdiscountvalstring: String
                        var cardchargeamt = 0
                        DecimalFormat("#,##0.00")
                        customfeevalstring = iVo.customFee!!
                        if (customfeevalstring.length != 0) {
                            try {
                                customfeevalstring =
                                    customfeevalstring.replace("[^0-9]".toRegex(), "")
                                customfeeval = customfeevalstring.toInt()
                            } catch (exception: Exception) {
                                exception.printStackTrace()
                            }
                        }
                        DecimalFormat("#,##0.00")
                        cashdiscountvalstring = iVo.cashDiscountAmt!!
                        if (cashdiscountvalstring.length != 0) {
                            try {
                                cashdiscountvalstring =
                                    cashdiscountvalstring.replace("[^0-9]".toRegex(), "")
                                cashdiscountval = cashdiscountvalstring.toInt()
                            } catch (exception: Exception) {
                                exception.printStackTrace()
                            }
                        }
                        // The result may be negative. For example, customFee "0.10" (10) less a
                        // discount of "0.25" (25) stores "-15".
                        cardchargeamt = customfeeval - cashdiscountval
                        iVo.customFee = cardchargeamt.toString()
                    }
                }
                // split returns at least one element, so even an empty middle record adds a
                // FetchVO whose only set field is an empty maskedPanNumber.
                if (split_sub != null && split_sub.size > 0) {
                    fetchVOS?.add(iVo)
                }
            }
            // The offset advances by the number of records kept after trimming, which lets the
            // caller request the next page from where this one ended.
            inputVO.offset = inputVO.offset!! + FetchRecordsplit.size
            if (fetchVOS != null) {
                AppLogger().logDebug(tag, "get fetch list fetchVOS.size = " + fetchVOS.size)
            }
        } else {
            // Signals that the response held no records at all, as distinct from a non-empty list.
            fetchVOS =  null
        }

        return fetchVOS
    }
}
