package com.jalvonor.valorvp500sdk

import com.jalvonor.valorsdk.ValorSDK
import com.jalvonor.valorsdk.Vo.BatchListVO
import com.jalvonor.valorsdk.Vo.BatchUtils
import com.jalvonor.valorsdk.Vo.FetchVO
import com.jalvonor.valorsdk.Vo.IssSummaryVO
import com.jalvonor.valorsdk.Vo.SummaryVO
import com.jalvonor.valorsdk.Vo.TranInputVo

/**
 * Every handler reads TLV fields from receivedData with a new TlvParser and writes the results
 * into the shared ValorSDK.TranOutputVo. It has to be set before any handler runs, or the first
 * `!!` on it throws. A field that is missing leaves the earlier value in the output unchanged.
 */
object DataElementBuilder {

    @JvmField
    var logTag: String = "DataElementBuilder"
    @JvmField
    var cachedKeyBytes: ByteArray? = null
    @JvmField
    var cachedSessionBytes: ByteArray? = null
    @JvmField
    var clearData: ByteArray? = null

    /**
     * Only the response code is overwritten. Every other output field keeps whatever an earlier
     * handler stored.
     */
    fun handleTimoutPin(inputVO: TranInputVo) {
        ValorSDK.TranOutputVo!!.respCode = "02"

    }

    /**
     * Handles fetch, batch, detail, tip and issuer summary responses. All of them carry their
     * payload in TLV field "080". A null receivedData throws at the first `!!` once a branch needs
     * field "080".
     */
    fun handleSummaryResponse(receivedData: String?, inputVO: TranInputVo) {

        val fetchVOList = mutableListOf<FetchVO>()

        val _do = TlvParser()

        val tranCode = inputVO.tranCode
        val parentTranCode = inputVO.parentTranCode

        when (tranCode) {
            // Unlike handleFieldResponse and handleResponseText, this handler also accepts
            // fetchSum. Here that code gets the issuer summary parse; those two handlers send
            // fetchSum down their non-fetch path.
            PinpadKeys.fetchTxn, PinpadKeys.fetchBaRpt, PinpadKeys.fetchDeRpt, PinpadKeys.fetchSum, 54 -> {

                when (parentTranCode) {
                    // The parent code is checked before the transaction code. Under refund, tip
                    // adjustment, ticket or reprint, field "080" is always parsed as fetch
                    // records, even for report and summary codes.
                    PinpadKeys.parentRefund, PinpadKeys.tipAdjustment, PinpadKeys.ticket, PinpadKeys.reprint -> run {

                        val iso_Get_DE_62 = _do.findValue(receivedData!!, "080")
                        if (iso_Get_DE_62 != null) {

                            // A null result from parseFetchResp throws here, before anything is
                            // appended to the output.
                            fetchVOList += FetchResponseParser.parseFetchResp(
                                iso_Get_DE_62,
                                inputVO
                            )!!

                            // Records are appended, not replaced, so repeated calls build up in
                            // fetchVOList. That list must already be non-null on TranOutputVo.
                            ValorSDK.TranOutputVo!!.fetchVOList!!.addAll(fetchVOList)
                        }


                    }


                    else -> run {

                        when (tranCode) {
                            PinpadKeys.fetchBaRpt -> run {

                                val iso_Get_DE_62 = _do.findValue(receivedData!!, "080")
                                if (iso_Get_DE_62 != null) {
                                    StringPutter.send(
                                        "iso_Get_DE_61 : ",
                                        iso_Get_DE_62,
                                        AppLogger(),
                                        logTag
                                    )

                                    if (tranCode == PinpadKeys.fetchBaRpt) {
                                        var batchList: List<BatchListVO> =
                                            BatchUtils.parseBatchList(iso_Get_DE_62)!!
                                        // Appended, so the batch list must already be non-null and
                                        // grows with each call.
                                        ValorSDK.TranOutputVo!!.fetchBatchVOList!!.addAll(batchList)
                                    }

                                    if (tranCode == PinpadKeys.fetchDeRpt) {
                                        val reportSummaryVOList =
                                            SummaryParser.parseDetailSummaries(
                                                iso_Get_DE_62,
                                                inputVO
                                            )!!
                                        ValorSDK.TranOutputVo!!.reportSummaryVOList!!.addAll(
                                            reportSummaryVOList
                                        )
                                    }


                                    // 54 is compared as a raw value here and in the outer when.
                                    // This is the code that sends field "080" to the tip summary
                                    // parser.
                                    if (tranCode == 54) {
                                        val tipSummaryVOList =
                                            TipSummaryParser.parseTipSummaries(
                                                iso_Get_DE_62,
                                                inputVO
                                            )!!
                                        ValorSDK.TranOutputVo!!.tipSummaryVOList!!.addAll(
                                            tipSummaryVOList
                                        )
                                    }

                                }


                            }


                            PinpadKeys.fetchDeRpt -> run {

                                val iso_Get_DE_62 = _do.findValue(receivedData!!, "080")
                                if (iso_Get_DE_62 != null) {
                                    StringPutter.send(
                                        "iso_Get_DE_61 : ",
                                        iso_Get_DE_62,
                                        AppLogger(),
                                        logTag
                                    )

                                    if (tranCode == PinpadKeys.fetchBaRpt) {
                                        var batchList: List<BatchListVO> =
                                            BatchUtils.parseBatchList(iso_Get_DE_62)!!
                                        ValorSDK.TranOutputVo!!.fetchBatchVOList!!.addAll(batchList)
                                    }

                                    if (tranCode == PinpadKeys.fetchDeRpt) {
                                        val reportSummaryVOList =
                                            SummaryParser.parseDetailSummaries(
                                                iso_Get_DE_62,
                                                inputVO
                                            )!!
                                        ValorSDK.TranOutputVo!!.reportSummaryVOList!!.addAll(
                                            reportSummaryVOList
                                        )
                                    }


                                    if (tranCode == 54) {
                                        val tipSummaryVOList =
                                            TipSummaryParser.parseTipSummaries(
                                                iso_Get_DE_62,
                                                inputVO
                                            )!!
                                        ValorSDK.TranOutputVo!!.tipSummaryVOList!!.addAll(
                                            tipSummaryVOList
                                        )
                                    }

                                }
                            }

                            54 -> run {

                                val iso_Get_DE_62 = _do.findValue(receivedData!!, "080")
                                if (iso_Get_DE_62 != null) {
                                    StringPutter.send(
                                        "iso_Get_DE_61 : ",
                                        iso_Get_DE_62,
                                        AppLogger(),
                                        logTag
                                    )

                                    if (tranCode == PinpadKeys.fetchBaRpt) {
                                        var batchList: List<BatchListVO> =
                                            BatchUtils.parseBatchList(iso_Get_DE_62)!!
                                        ValorSDK.TranOutputVo!!.fetchBatchVOList!!.addAll(batchList)
                                    }

                                    if (tranCode == PinpadKeys.fetchDeRpt) {
                                        val reportSummaryVOList =
                                            SummaryParser.parseDetailSummaries(
                                                iso_Get_DE_62,
                                                inputVO
                                            )!!
                                        ValorSDK.TranOutputVo!!.reportSummaryVOList!!.addAll(
                                            reportSummaryVOList
                                        )
                                    }


                                    if (tranCode == 54) {
                                        val tipSummaryVOList =
                                            TipSummaryParser.parseTipSummaries(
                                                iso_Get_DE_62,
                                                inputVO
                                            )!!
                                        ValorSDK.TranOutputVo!!.tipSummaryVOList!!.addAll(
                                            tipSummaryVOList
                                        )
                                    }

                                }
                            }

                            PinpadKeys.fetchSum -> run {
                                // Field "080" here is a list of issuer summaries, parsed in place
                                // rather than by a parser class.
                                val iso_Get_DE_61 = _do.findValue(receivedData!!, "080")

                                if (iso_Get_DE_61 != null) {
                                    var issSummaryVO: MutableList<IssSummaryVO> = mutableListOf()

                                    // Entries are separated by ';', each one is "issuer|count|amount"
                                    val entries = Regex(";").split(iso_Get_DE_61, 0)
                                        .dropLastWhile { it.isEmpty() }
                                        .toTypedArray()
                                    // An empty field "080" splits to a single empty string.
                                    // dropLastWhile removes it, so this else branch logs "empty".
                                    // An empty list is still assigned below.
                                    if (entries.isNotEmpty()) {
                                        for (entry in entries) {
                                            try {
                                                // Entries without '|' are skipped silently. Fields
                                                // after the third are ignored, and missing ones
                                                // leave the VO property unset.
                                                if (entry.contains("|")) {
                                                    val fields = Regex("\\|").split(entry, 0).toTypedArray()
                                                    val summary = IssSummaryVO()
                                                    for (index in fields.indices) {
                                                        when (index) {
                                                            0 -> summary.issuer = fields[0]
                                                            1 -> summary.txnCount = fields[1]
                                                            2 -> summary.txnAmount = fields[2].replace(";", "")
                                                        }
                                                    }
                                                    // The entry is added before the log line. If
                                                    // building the log message throws, the catch below
                                                    // reports it but the entry stays in the list. One
                                                    // bad entry never stops the loop.
                                                    issSummaryVO.add(summary)
                                                    AppLogger().logDebug(
                                                        SummaryParser.logTag,
                                                        "FETCHparseIssSummaryResp: List no with Amount" +
                                                                fields[2].replace(";", "") + "Issuer :" +
                                                                fields[0] + "Added successfully"
                                                    )
                                                }
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                    } else {
                                        AppLogger().logDebug(
                                            SummaryParser.logTag,
                                            "issuer summary report empty"
                                        )
                                    }

                                    // The `!!` throws if the open/close summary has not been
                                    // created beforehand.
                                    val openCloseSummaryVO: SummaryVO? =
                                        ValorSDK.TranOutputVo!!.openCloseSummaryVO!!

                                    if (openCloseSummaryVO != null) {
                                        for (issSummaryVO in issSummaryVO) {
                                            AppLogger().logDebug(
                                                logTag,
                                                "iso_Get_DE_61: Assigning Issuer Based Summary is " + issSummaryVO.txnAmount
                                            )
                                        }
                                        AppLogger().logDebug(
                                            logTag,
                                            "iso_Get_DE_61: Assigned Issuer Based Summary"
                                        )

                                        // This replaces the whole issuer list; it does not merge
                                        // with an earlier one. Example:
                                        // "VISA|3|150.00;MC|1|20.00;" becomes two entries, because
                                        // Kotlin's Regex.split keeps the trailing empty string and
                                        // dropLastWhile then removes it.
                                        openCloseSummaryVO.issSummaryVoList = issSummaryVO
                                    }
                                }
                            }

                            else -> {}

                        }

                    }
                }

            }

            else -> {

            }
        }
    }


    /**
     * Fills per-transaction result fields (051–058). For the fetch and report codes it reads field
     * "080" instead.
     */
    fun handleFieldResponse(receivedData: String?, inputVO: TranInputVo) {

        val fetchVOList = mutableListOf<FetchVO>()

        val _do = TlvParser()

        val tranCode = inputVO.tranCode
        val parentTranCode = inputVO.parentTranCode
        val tranMode = inputVO.tranMode

        when (tranCode) {
            // fetchSum is not listed here. It falls to the else branch and is read as a
            // transaction response with fields 051–056.
            PinpadKeys.fetchTxn, PinpadKeys.fetchBaRpt, PinpadKeys.fetchDeRpt, 54 -> {

                when (parentTranCode) {
                    PinpadKeys.parentRefund, PinpadKeys.tipAdjustment, PinpadKeys.ticket, PinpadKeys.reprint -> run {

                        val iso_Get_DE_62 = _do.findValue(receivedData!!, "080")
                        if (iso_Get_DE_62 != null) {

                            fetchVOList += FetchResponseParser.parseFetchResp(
                                iso_Get_DE_62,
                                inputVO
                            )!!

                            ValorSDK.TranOutputVo!!.fetchVOList!!.addAll(fetchVOList)
                        }


                    }


                    else -> run {

                        when (tranCode) {
                            PinpadKeys.fetchBaRpt, PinpadKeys.fetchDeRpt, 54 -> run {

                                val iso_Get_DE_62 = _do.findValue(receivedData!!, "080")
                                if (iso_Get_DE_62 != null) {
                                    StringPutter.send(
                                        "iso_Get_DE_62 : ",
                                        iso_Get_DE_62,
                                        AppLogger(),
                                        logTag
                                    )
                                    // Here the batch report is only logged. The batch list is
                                    // parsed only in handleSummaryResponse.
                                    if (tranCode == PinpadKeys.fetchBaRpt)
                                        AppLogger().logDebug(logTag, "iso_Get_DE_62: TEST1")


                                    if (tranCode == PinpadKeys.fetchDeRpt) {
                                        val reportSummaryVOList =
                                            SummaryParser.parseDetailSummaries(
                                                iso_Get_DE_62,
                                                inputVO
                                            )!!
                                        ValorSDK.TranOutputVo!!.reportSummaryVOList!!.addAll(
                                            reportSummaryVOList
                                        )
                                    }


                                    if (tranCode == 54) {
                                        val tipSummaryVOList =
                                            TipSummaryParser.parseTipSummaries(
                                                iso_Get_DE_62,
                                                inputVO
                                            )!!
                                        ValorSDK.TranOutputVo!!.tipSummaryVOList!!.addAll(
                                            tipSummaryVOList
                                        )
                                    }

                                }

                            }


                            else -> {}

                        }

                    }
                }

            }

            else -> {
                // Field 051 has to be present: a missing field throws at the `!!` below. An empty
                // value leaves tranNumber unchanged.
                val iso_Get_DE_51 = _do.findValue(receivedData!!, "051")

                if (iso_Get_DE_51!!.length > 0) {
                    val tranNum: String = iso_Get_DE_51
                    ValorSDK.TranOutputVo!!.tranNumber = tranNum
                }


                val iso_Get_DE_52 = _do.findValue(receivedData, "052")
                if (iso_Get_DE_52 != null) {
                    val batchNo: String = iso_Get_DE_52
                    // toInt throws NumberFormatException when field 052 is empty or not a decimal
                    // integer. Fields 058, 053, 054 and 056 are then never read.
                    ValorSDK.TranOutputVo!!.batchNo = (batchNo.toInt())
                }
                // Field 058 is stored only in gift card mode. In other modes adtlRespData keeps
                // its previous value.
                if (tranMode == PinpadKeys.giftCard) {
                    val iso_Get_DE_58 = _do.findValue(receivedData, "058")
                    if (iso_Get_DE_58 != null) {
                        val iso_Get_DE_= iso_Get_DE_58

                        ValorSDK.TranOutputVo!!.adtlRespData = iso_Get_DE_
                    }
                }


                val iso_Get_DE_53 = _do.findValue(receivedData, "053")
                if (iso_Get_DE_53 != null) {
                    val hostTxId: String = iso_Get_DE_53
                    ValorSDK.TranOutputVo!!.hostTranId = hostTxId
                }

                val iso_Get_DE_54 = _do.findValue(receivedData, "054")
                if (iso_Get_DE_54 != null) {

                    val hostAuthRespTxt: String = iso_Get_DE_54
                    ValorSDK.TranOutputVo!!.hostAuthRespTxt = hostAuthRespTxt
                }


                val iso_Get_DE_56 = _do.findValue(receivedData, "056")
                if (iso_Get_DE_56 != null) {
                    val tranId: String = iso_Get_DE_56
                    ValorSDK.TranOutputVo!!.txnId = tranId
                }

            }
        }
    }


    /**
     * Stores the host's response text from field 070. For the fetch and report codes it reads
     * field "080" instead, like the other handlers.
     */
    fun handleResponseText(receivedData: String?, inputVO: TranInputVo) {

        val fetchVOList = mutableListOf<FetchVO>()

        val _do = TlvParser()

        val tranCode = inputVO.tranCode
        val parentTranCode = inputVO.parentTranCode
        when (tranCode) {
            PinpadKeys.fetchTxn, PinpadKeys.fetchBaRpt, PinpadKeys.fetchDeRpt, 54 -> {

                when (parentTranCode) {
                    PinpadKeys.parentRefund, PinpadKeys.tipAdjustment, PinpadKeys.ticket, PinpadKeys.reprint -> run {

                        val iso_Get_DE_62 = _do.findValue(receivedData!!, "080")
                        if (iso_Get_DE_62 != null) {

                            fetchVOList += FetchResponseParser.parseFetchResp(
                                iso_Get_DE_62,
                                inputVO
                            )!!

                            ValorSDK.TranOutputVo!!.fetchVOList!!.addAll(fetchVOList)
                        }


                    }


                    else -> run {

                        when (tranCode) {
                            PinpadKeys.fetchBaRpt, PinpadKeys.fetchDeRpt, 54 -> run {

                                val iso_Get_DE_62 = _do.findValue(receivedData!!, "080")
                                if (iso_Get_DE_62 != null) {
                                    StringPutter.send(
                                        "iso_Get_DE_63 : ",
                                        iso_Get_DE_62,
                                        AppLogger(),
                                        logTag
                                    )
                                    if (tranCode == PinpadKeys.fetchBaRpt)
                                        AppLogger().logDebug(logTag, "iso_Get_DE_63: TEST1")


                                    if (tranCode == PinpadKeys.fetchDeRpt) {
                                        val reportSummaryVOList =
                                            SummaryParser.parseDetailSummaries(
                                                iso_Get_DE_62,
                                                inputVO
                                            )!!
                                        ValorSDK.TranOutputVo!!.reportSummaryVOList!!.addAll(
                                            reportSummaryVOList
                                        )
                                    }


                                    if (tranCode == 54) {
                                        val tipSummaryVOList =
                                            TipSummaryParser.parseTipSummaries(
                                                iso_Get_DE_62,
                                                inputVO
                                            )!!
                                        ValorSDK.TranOutputVo!!.tipSummaryVOList!!.addAll(
                                            tipSummaryVOList
                                        )
                                    }

                                }

                            }


                            else -> {}

                        }

                    }
                }

            }

            else -> {
                // Settlement codes are not in the fetch list above, so they always reach this
                // branch.
                if (tranCode == PinpadKeys.settlement || tranCode == PinpadKeys.settlementAfterBatch) {
                    // Field 071 is looked up for settlements, its value is not used
                    _do.findValue(receivedData!!, "071")
                }

                // Here receivedData has to be non-null for every tran code outside the fetch list,
                // because of this `!!`.
                val iso_Get_DE_64 = _do.findValue(receivedData!!, "070")
                // An absent or empty field 070 leaves respText as set by any earlier response.
                if (iso_Get_DE_64 != null && iso_Get_DE_64.length > 0) {

                    val End_Count = iso_Get_DE_64.length


                    var respText = ""

                    // Response text is capped at 60 characters. For example, a 75-character field
                    // 070 keeps characters 0–59, and a 20-character one is kept whole.
                    if (End_Count > 60) {
                        respText = iso_Get_DE_64.substring(0, 60)
                    } else {
                        respText = iso_Get_DE_64.substring(0, End_Count)
                    }

                    StringPutter.send(
                        "iso_Get_DE_63: Response String +++ ",
                        respText,
                        AppLogger(),
                        logTag
                    )
                    if (respText != null) {

                        ValorSDK.TranOutputVo!!.respText = respText
                    } else {

                        ValorSDK.TranOutputVo!!.respText = ""
                    }
                }
            }
        }

    }


}
