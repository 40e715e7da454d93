/*
 * Turns a report string of records separated by ";" into ReportSummaryVO objects, splitting each
 * record on "|" and copying fields by position. Before parsing, it advances inputVo.offset by the
 * number of records found. Most positions are copied unchanged as text. Position 14 may replace
 * the issuer with a looked-up label depending on the tran mode, and position 39 is reduced to its
 * digits and stored as an integer. A record that throws while being parsed is left out, and
 * parsing moves on to the next one.
 */
package com.jalvonor.valorvp500sdk

import com.jalvonor.valorsdk.Vo.ReportSummaryVO
import com.jalvonor.valorsdk.Vo.TranInputVo

import java.text.DecimalFormat

object SummaryParser {
    /**
     * Simple name of this object's class, used as the log tag.
     */
    var logTag: String = this::class.java.simpleName

    /**
     * Returns null when data has no ";", so a single record without a trailing separator is not
     * parsed. Otherwise it returns the list, which can be empty.
     */
    fun parseDetailSummaries(data: String, inputVo: TranInputVo): List<ReportSummaryVO>? {

        if (!data.contains(";"))
            return null

        // Trailing empty pieces are dropped, so "a|b;c|d;" yields two records. An empty piece in
        // the middle is kept and later skipped because it has no "|".
        val detailReports = data.split(";").dropLastWhile { it.isEmpty() }.toTypedArray()

        // offset must be non-null here. It grows by every piece counted above, including pieces
        // later skipped for lacking "|" or dropped after an exception; for example, offset 20 with
        // "a|b;c|d;" becomes 22.
        inputVo.offset = inputVo.offset!! + detailReports.size
        val listDetailReports = ArrayList<ReportSummaryVO>()
        for (eachReportData in detailReports) {
            try {
                AppLogger()
                    .logDebug(logTag, "Detail Report Each Record : $eachReportData")
                // Records without "|" produce no entry in the list.
                if (eachReportData.contains("|")) {

                    // Splitting keeps empty fields between pipes, so "x||z" gives three fields
                    // with an empty middle one. Properties for positions beyond the record's
                    // length keep whatever defaults ReportSummaryVO gives them.
                    val `val` = eachReportData.split("\\|".toRegex()).toTypedArray()

                    AppLogger().logDebug(
                        logTag,
                        "parseDetailSummary: Length +++ ${`val`.size}"
                    )
                    val firstReportInst = ReportSummaryVO()
                    // Only indices that have a branch are copied; 33, 34 and anything past 41 are
                    // ignored.
                    for (i in `val`.indices) {
                        when (i) {
                            0 -> {
                                firstReportInst.maskedPanNumber = `val`[0]?:""
                            }

                            1 -> {
                                firstReportInst.cardLabel = `val`[1]?:""
                            }

                            2 -> {
                                firstReportInst.tranAmount = `val`[2]?:""
                            }

                            3 -> {
                                firstReportInst.tipAmount = `val`[3]?:""
                            }

                            4 -> {
                                firstReportInst.debitCashBack = `val`[4]?:""
                            }

                            5 -> {
                                firstReportInst.taxAmount = `val`[5]?:""
                            }

                            6 -> {
                                firstReportInst.surchargeFee = `val`[6]?:""
                            }

                            7 -> {
                                firstReportInst.merchantFee = `val`[7]?:""
                            }

                            8 -> {
                                firstReportInst.cityTax = `val`[8]?:""
                            }

                            9 -> {
                                firstReportInst.stateTax = `val`[9]?:""
                            }

                            10 -> {
                                firstReportInst.customFee = `val`[10]?:""
                            }

                            11 -> {
                                firstReportInst.tranCode = `val`[11]?:""
                            }

                            12 -> {
                                firstReportInst.parentTranCode = `val`[12]?:""
                            }

                            13 -> {
                                firstReportInst.tranMode = `val`[13]?:""
                            }

                            14 -> {
                                // This reads field 13, which is already set because indices are
                                // visited in ascending order. A tran mode that is not an integer
                                // matches none of the checks, so the record's own issuer is
                                // used.
                                if (`val`[14] != null) {

                                    // EBT and gift card transactions take their issuer from the lookup instead of the record
                                    val issuer = when {
                                        (firstReportInst.tranMode?.toIntOrNull() == TransactionConstants.ebtCash) -> {
                                            // EBT cash and EBT food both use label key 11.
                                            ApplicationUtil().getIssuerLabel(11.toString())
                                        }
                                        (firstReportInst.tranMode?.toIntOrNull() == TransactionConstants.ebtFood) -> {
                                            ApplicationUtil().getIssuerLabel(11.toString())
                                        }
                                        (firstReportInst.tranMode?.toIntOrNull() == TransactionConstants.giftCard) -> {
                                            // Gift card uses label key 13. Any other mode, or a
                                            // missing mode, keeps the record's own field 14.
                                            ApplicationUtil().getIssuerLabel(13.toString())
                                        }
                                        else -> `val`[14]
                                    }
                                    firstReportInst.issuer = issuer
                                }
                            }

                            15 -> {
                                firstReportInst.tranNo = `val`[15]?:""
                            }

                            16 -> {
                                firstReportInst.authCode = `val`[16]?:""
                            }

                            17 -> {
                                firstReportInst.time = `val`[17]?:""
                            }

                            18 -> {
                                firstReportInst.date = `val`[18]?:""
                            }

                            19 -> {
                                firstReportInst.paymentMethod = `val`[19]?:""
                            }

                            20 -> {
                                firstReportInst.dateAndTime = `val`[20]?:""
                            }

                            21 -> {
                                firstReportInst.epi = `val`[21]?:""
                            }

                            22 -> {
                                firstReportInst.batch = `val`[22]?:""
                            }

                            23 -> {
                                firstReportInst.uiTranCode = `val`[23]?:""
                            }

                            24 -> {
                                firstReportInst.sClerkId = `val`[24]?:""
                            }

                            25 -> {
                                firstReportInst.sClerkLabel = `val`[25]?:""
                            }

                            26 -> {
                                firstReportInst.sClerkName = `val`[26]?:""
                            }

                            27 -> {
                                firstReportInst.sVasLable1 = `val`[27]?:""
                            }

                            28 -> {
                                firstReportInst.sVasData1 = `val`[28]?:""
                            }

                            29 -> {
                                firstReportInst.sVasLable2 = `val`[29]?:""
                            }

                            30 -> {
                                firstReportInst.sVasData2 = `val`[30]?:""
                            }

                            31 -> {
                                firstReportInst.sVasLable3 = `val`[31]?:""
                            }

                            32 -> {
                                firstReportInst.sVasData3 = `val`[32]?:""
                            }

                            35 -> {
                                firstReportInst.Profileid = `val`[35]?:""
                            }

                            36 -> {
                                firstReportInst.txnID = `val`[36]?:""
                            }

                            37 -> {
                                firstReportInst.rrn = `val`[37]?:""
                            }

                            38 -> {
                                firstReportInst.netAmt = `val`[38]?:""
                            }

                            39 -> {
                                if (`val`[39] != null) {
                                    DecimalFormat("#,##0.00")
                                    val tipfee = `val`[39]
                                    var cashbackAmt = 0
                                    // Non-digits are stripped before parsing, so "$1.50" becomes
                                    // 150, "12,345" becomes 12345 and "-5" becomes 5.
                                    if (tipfee.isNotEmpty()) {
                                        try {
                                            cashbackAmt = tipfee.replace(
                                                "[^0-9]".toRegex(),
                                                ""
                                            ).toInt()
                                        } catch (e: Exception) {
                                            // A value with no digits, such as "N/A", becomes an
                                            // empty string whose parse throws, so the amount stays
                                            // 0. A digit string too long for Int does the same.
                                            e.printStackTrace()
                                        }
                                    }
                                    // An empty field also stores 0.
                                    firstReportInst.TipfeeAmt = cashbackAmt
                                }
                            }

                            40 -> {
                                firstReportInst.issueRefundAmt = `val`[40]?:""
                            }

                            41 -> {
                                firstReportInst.responseCode = `val`[41]?:""
                            }
                        }
                    }

                    // The record is added only after every field has been copied without throwing.
                    listDetailReports.add(firstReportInst)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                AppLogger().logDebug(logTag, e.toString())
            }

        }

        return listDetailReports
    }
}
