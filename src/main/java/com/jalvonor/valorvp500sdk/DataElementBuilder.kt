/*
 * Builds the request data elements of ISO 8583-style payment messages from a TranInputVo and reads
 * the replies back into the shared ValorSDK.TranOutputVo. On the way out, getMessageType,
 * getProcessCode and the buildDataElementNN and get helpers each return the text of one field, and
 * buildIsoPacket frames the assembled hex packet, optionally encrypting it and keeping its buffers
 * in the object's mutable fields. On the way back, processIsoResponse decodes the frame, checks
 * the status code, decrypts when flagged and parses a PacketMessage. It then runs
 * validateIsoResponse and parseResponse, which hands the ASCII text of fields 60 to 63 to
 * handleResponse, handleSummaryResponse, handleFieldResponse and handleResponseText.
 * getProcessCode stores its result in inputVo.processCode, which validation later compares with
 * field 3, and the response paths write through ValorSDK.TranOutputVo, which must already be set,
 * with most of its lists created, before a reply is handled.
 */
package com.jalvonor.valorvp500sdk

import android.content.Context
import android.text.TextUtils
import com.jalvonor.valorsdk.Constants.FetchType
import com.jalvonor.valorsdk.Constants.Paymentmode
import com.jalvonor.valorsdk.ValorSDK
import com.jalvonor.valorsdk.Vo.BatchListVO
import com.jalvonor.valorsdk.Vo.BatchUtils
import com.jalvonor.valorsdk.Vo.FetchVO
import com.jalvonor.valorsdk.Vo.IssSummaryVO
import com.jalvonor.valorsdk.Vo.SummaryVO
import com.jalvonor.valorsdk.Vo.TranInputVo
import java.nio.ByteBuffer
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Locale

// Holds cached byte buffers and a log tag, and routes a raw response into the
// summary, batch, report, tip and fetch lists of the transaction output.
object DataElementBuilder {

    /**
     * Receives the bytes that PinpadEncryptor.encryptData returns in buildIsoPacket; their hex
     * text becomes the packet body, their XOR checksum goes into the header and their size into
     * the length field. Shared across calls and replaced by each encrypted build.
     */
    @JvmField var cachedKeyBytes: ByteArray? = null
    /**
     * Receives the key bytes buildIsoPacket reads from slot 98 of the encryptor's manager; they
     * are hex-encoded, then re-encoded character by character and passed to
     * ApplicationUtil().buildHeader. Replaced by each encrypted build.
     */
    @JvmField var cachedSessionBytes: ByteArray? = null
    /**
     * Holds the clear ISO bytes of the latest buildIsoPacket call: zero-padded before encryption,
     * or re-decoded from the plain hex in the unencrypted path to measure its length. Both paths
     * overwrite it.
     */
    @JvmField var clearData: ByteArray? = null
    @JvmField var rawBytes: ByteArray? = null

    var cachedBytes: ByteArray? = null
    var storedBytes: ByteArray? = null
    /**
     * Resolves to "DataElementBuilder", the simple class name of this object, and tags most debug
     * output here; being a var, a caller can change the tag for every later log.
     */
    var logTag: String = this::class.java.simpleName
    var scratchBytes: ByteArray = ByteArray(10)

    /**
     * Reads the ASCII text of response field 60, which parseResponse passes in, as a tagged string
     * searched with TlvParser.findValue. Tags 081 and 082 feed the EOD value and the total count;
     * tag 080 holds the payload, which is routed by parentTranCode and tranCode into the fetch
     * list, the open/close summary, or the batch, detail report or tip summary list of
     * ValorSDK.TranOutputVo.
     */
    fun handleResponse(response: String?, oVo: TranInputVo) {
        // A fresh list per call that only stages parsed fetch rows; the output's fetchVOList is
        // appended to, so rows from successive pages accumulate there.
        val data = ArrayList<FetchVO>()
        val tranCode = oVo.tranCode
        val parentTranCode = oVo.parentTranCode

        val tlvUtil = TlvParser()
        val fetchRsp = TransactionConstants.fetchTxn
        val fetchSumm = TransactionConstants.fetchSum
        val fetchBaRpt=TransactionConstants.fetchBaRpt
        // Only fetchTxn, fetchSum, fetchBaRpt, fetchDeRpt and code 54 get past this guard; every
        // other transaction returns here with the output untouched, before the response is ever
        // dereferenced.
        if (tranCode != fetchRsp && tranCode != fetchSumm && tranCode != fetchBaRpt&&tranCode!=TransactionConstants.fetchDeRpt&&tranCode!=54) {
            return
        }
        // A null response for one of the admitted codes throws NullPointerException here; when the
        // call comes from parseResponse, its surrounding catch ends the rest of that field loop.
        val rspMSg = response!!

        val field081 = "081"
        // The EOD value is copied to both the output and the input VO because buildDataElement60
        // sends inputVo.eod back as tag 081 on the next fetch request. A non-numeric value makes
        // toInt throw NumberFormatException.
        val eodToken=tlvUtil.findValue(rspMSg, field081)
        if (eodToken != null) {

            ValorSDK.TranOutputVo!!.eod = eodToken.toInt()
            oVo.eod = eodToken.toInt()
        }

        val field082 = "082"
        // Tag 082 gives the total number of transactions the host holds; like tag 081 it is parsed
        // with toInt, and an absent tag leaves totalTran unchanged.
        val totalNumTransactions =tlvUtil.findValue(rspMSg, field082)
        if (totalNumTransactions != null) {

            ValorSDK.TranOutputVo!!.totalTran = totalNumTransactions.toInt()
        }

        val fetchAll = TransactionConstants.fetchTxn

        // Fetches issued on behalf of a fetch, tip adjustment, ticket or reprint carry transaction
        // rows in tag 080. handleSummaryResponse and the other handlers test returnTxn in this
        // slot where this method tests fetchTxn.
        if (parentTranCode == fetchAll || parentTranCode == TransactionConstants.tipAdjustment ||parentTranCode == TransactionConstants.ticket||parentTranCode==TransactionConstants.reprint) {
            val field080 = "080"
            val token = tlvUtil.findValue(rspMSg, field080)

            if (token != null) {
                // FetchResponseParser.parseFetchResp must return a non-null list; null throws here
                // and nothing is appended.
                val rsp = FetchResponseParser.parseFetchResp(token, oVo)!!
                data.addAll(rsp)
                // Prints the output list size to standard output before and after appending, so
                // each page's row count shows as the difference; fetchVOList must be non-null for
                // both prints and the append.
                println("ValorSDK.TranOutputVo?.fetchVOList!!.size = ${ValorSDK.TranOutputVo?.fetchVOList!!.size}")
                ValorSDK.TranOutputVo!!.fetchVOList!!.addAll(data)

                println("ValorSDK.TranOutputVo?.fetchVOList!!.size = ${ValorSDK.TranOutputVo?.fetchVOList!!.size}")
            }

        } else if(tranCode != fetchBaRpt && tranCode != TransactionConstants.fetchDeRpt && tranCode != 54){
            val field080 = "080"
            val summaryString = tlvUtil.findValue(rspMSg, field080)
            if (summaryString != null) {
                var summaryObj: SummaryVO? = null
                try {
                    // The regex is anchored at the end, so only a single final ';' is removed:
                    // "7|E1|500;" becomes "7|E1|500", while inner semicolons stay.
                    val cleaned = summaryString.replace(";$".toRegex(), "")
                    // Text without any '|' never creates a SummaryVO, so summaryObj stays null and
                    // the non-null assertion at the assignment below throws NullPointerException.
                    if (cleaned.contains("|")) {
                        // Kotlin's split keeps empty pieces, so "7||500" yields ["7", "", "500"]
                        // and dashVolume receives "500" while epiID is set to an empty string.
                        val fields = cleaned.split("\\|".toRegex()).toTypedArray()
                        summaryObj = SummaryVO()
                        var i = 0
                        val n = fields.size
                        // Positions map one to one onto SummaryVO properties, from 0 (batch) to 73
                        // (clerkLabel). Fields past index 73 are ignored and a shorter list leaves
                        // the remaining properties at their SummaryVO defaults; "7|E1|500" sets
                        // only batch "7", epiID "E1" and dashVolume "500".
                        while (i < n) {
                            when (i) {
                                0 -> fields[0]?.let { summaryObj.batch = it }
                                1 -> fields[1]?.let { summaryObj.epiID = it }
                                2 -> fields[2]?.let { summaryObj.dashVolume = it }
                                3 -> fields[3]?.let { summaryObj.dashBatchCount = it }
                                4 -> fields[4]?.let { summaryObj.dashNonCash = it }
                                5 -> fields[5]?.let { summaryObj.dashRefund = it }
                                6 -> fields[6]?.let { summaryObj.dashTip = it }
                                7 -> fields[7]?.let { summaryObj.dashTax = it }
                                8 -> fields[8]?.let { summaryObj.netAmount = it }
                                9 -> fields[9]?.let { summaryObj.batchOpenAt = it }
                                10 -> fields[10]?.let { summaryObj.batchClosedAt = it }
                                11 -> fields[11]?.let { summaryObj.totDebitCount = it }
                                12 -> fields[12]?.let { summaryObj.totDebitAmt = it }
                                13 -> fields[13]?.let { summaryObj.totCreditCount = it }
                                14 -> fields[14]?.let { summaryObj.totCreditAmt = it }
                                15 -> fields[15]?.let { summaryObj.totEbtCashCount = it }
                                16 -> fields[16]?.let { summaryObj.totEbtCashAmt = it }
                                17 -> fields[17]?.let { summaryObj.totEbtFoodCount = it }
                                18 -> fields[18]?.let { summaryObj.totEbtFoodAmt = it }
                                19 -> fields[19]?.let { summaryObj.totVoucherCount = it }
                                20 -> fields[20]?.let { summaryObj.totVoucherAmt = it }
                                21 -> fields[21]?.let { summaryObj.totGiftCount = it }
                                22 -> fields[22]?.let { summaryObj.totGiftAmt = it }
                                23 -> fields[23]?.let { summaryObj.totOtherCount = it }
                                24 -> fields[24]?.let { summaryObj.totOtherAmt = it }
                                25 -> fields[25]?.let { summaryObj.saleCount = it }
                                26 -> fields[26]?.let { summaryObj.saleAmt = it }
                                27 -> fields[27]?.let { summaryObj.voidCount = it }
                                28 -> fields[28]?.let { summaryObj.voidAmt = it }
                                29 -> fields[29]?.let { summaryObj.refundCount = it }
                                30 -> fields[30]?.let { summaryObj.refundAmt = it }
                                31 -> fields[31]?.let { summaryObj.authCount = it }
                                32 -> fields[32]?.let { summaryObj.authAmount = it }
                                33 -> fields[33]?.let { summaryObj.ticketCount = it }
                                34 -> fields[34]?.let { summaryObj.ticketAmt = it }
                                35 -> fields[35]?.let { summaryObj.ebtCashCount = it }
                                36 -> fields[36]?.let { summaryObj.ebtCashAmt = it }
                                37 -> fields[37]?.let { summaryObj.ebtFoodCount = it }
                                38 -> fields[38]?.let { summaryObj.ebtFoodAmt = it }
                                39 -> fields[39]?.let { summaryObj.ebtVoucherCount = it }
                                40 -> fields[40]?.let { summaryObj.ebtVoucherAmt = it }
                                41 -> fields[41]?.let { summaryObj.cashSaleCount = it }
                                42 -> fields[42]?.let { summaryObj.cashSaleAmt = it }
                                43 -> fields[43]?.let { summaryObj.cashRefundCount = it }
                                44 -> fields[44]?.let { summaryObj.cashRefundAmt = it }
                                45 -> fields[45]?.let { summaryObj.cashBackCount = it }
                                46 -> fields[46]?.let { summaryObj.cashBackAmt = it }
                                47 -> fields[47]?.let { summaryObj.tipCount = it }
                                48 -> fields[48]?.let { summaryObj.tipAmt = it }
                                49 -> fields[49]?.let { summaryObj.feeCount = it }
                                50 -> fields[50]?.let { summaryObj.feeAmt = it }
                                51 -> fields[51]?.let { summaryObj.surchargeCount = it }
                                52 -> fields[52]?.let { summaryObj.surchargeAmt = it }
                                53 -> fields[53]?.let { summaryObj.merchantFeeCount = it }
                                54 -> fields[54]?.let { summaryObj.merchantFeeAmt = it }
                                55 -> fields[55]?.let { summaryObj.taxCount = it }
                                56 -> fields[56]?.let { summaryObj.taxAmt = it }
                                57 -> fields[57]?.let { summaryObj.cityTaxCount = it }
                                58 -> fields[58]?.let { summaryObj.cityTaxAmt = it }
                                59 -> fields[59]?.let { summaryObj.stateTaxCount = it }
                                60 -> fields[60]?.let { summaryObj.stateTaxAmt = it }
                                61 -> fields[61]?.let { summaryObj.withdrawlCount = it }
                                62 -> fields[62]?.let { summaryObj.withdrawlAmt = it }
                                63 -> fields[63]?.let { summaryObj.closedBatchNo = it }
                                64 -> fields[64]?.let { summaryObj.closedBatchId = it }
                                65 -> fields[65]?.let { summaryObj.giftSaleCount = it }
                                66 -> fields[66]?.let { summaryObj.giftSaleAmount = it }
                                67 -> fields[67]?.let { summaryObj.giftAddValCount = it }
                                68 -> fields[68]?.let { summaryObj.giftAddValAmount = it }
                                69 -> fields[69]?.let { summaryObj.giftTipCount = it }
                                70 -> fields[70]?.let { summaryObj.giftTipAmount = it }
                                71 -> fields[71]?.let { summaryObj.clerkId = it }
                                72 -> fields[72]?.let { summaryObj.clerkName = it }
                                73 -> fields[73]?.let { summaryObj.clerkLabel = it }
                            }
                            i++
                        }
                    }
                } catch (e: Exception) {
                    // The exception goes both to the stack trace and to AppLogger under
                    // SummaryParser.logTag; summaryObj keeps whatever was assigned before the
                    // failure.
                    e.printStackTrace()
                    AppLogger().logDebug(
                        SummaryParser.logTag,
                        e.toString()
                    )
                }
                // Replaces any earlier summary. handleSummaryResponse's fetchSum branch attaches
                // the issuer list to this same object, and parseResponse visits field 60 before
                // field 61, so within one response this assignment comes first.
                ValorSDK.TranOutputVo!!.openCloseSummaryVO = summaryObj!!
            }
        }
        else if(tranCode==fetchBaRpt||tranCode==TransactionConstants.fetchDeRpt||tranCode==54){
           val field080= "080"
            val batchBytes = tlvUtil.findValue(rspMSg, field080)
            if(batchBytes!= null){
                if(tranCode==fetchBaRpt){
                    // fetchBatchVOList is reached with a safe call, so when the list is null the
                    // parsed batches are dropped without error, whereas the detail and tip lists
                    // below must exist.
                    val batchList = BatchUtils.parseBatchList(batchBytes)!!
                    ValorSDK.TranOutputVo!!.fetchBatchVOList?.addAll(batchList)
                }
                if(tranCode==TransactionConstants.fetchDeRpt){
                    val rsp= SummaryParser.parseDetailSummaries(batchBytes,oVo)!!
                    ValorSDK.TranOutputVo!!.reportSummaryVOList!!.addAll(rsp)
                }
                if(tranCode==54){
                    val rsp=TipSummaryParser.parseClerkSummaries(batchBytes,oVo)!!
                    ValorSDK.TranOutputVo!!.tipSummaryVOList!!.addAll(rsp)

                }
            }
        }

    }




    // ---- from piece 2 ----


    fun handleTimoutPin(inputVO: TranInputVo) {
        // Marks the output with response code "02"; the input VO is not read, and
        // ValorSDK.TranOutputVo must be set.
        ValorSDK.TranOutputVo!!.responseCode = "02"

    }

    /**
     * Handles the ASCII text of response field 61 for fetch transactions. Transaction rows go to
     * fetchVOList when the parent is a return, tip adjustment, ticket or reprint; otherwise tag
     * 080 is routed by tranCode into the batch, detail or tip lists, or, for fetchSum, parsed into
     * issuer summaries attached to the open/close summary.
     */
    fun handleSummaryResponse(receivedData: String?, inputVO: TranInputVo) {

        val fetchVOList = mutableListOf<FetchVO>()

        val _do = TlvParser()

        val tranCode = inputVO.tranCode
        val parentTranCode = inputVO.parentTranCode

        when (tranCode) {
            // Any other tranCode reaches the empty else at the end and the text is ignored.
            TransactionConstants.fetchTxn, TransactionConstants.fetchBaRpt, TransactionConstants.fetchDeRpt, TransactionConstants.fetchSum, 54 -> {

                when (parentTranCode) {
                    // The parent check comes before the tranCode dispatch, so under these parents
                    // even a report or summary fetch is parsed as transaction rows.
                    TransactionConstants.returnTxn, TransactionConstants.tipAdjustment, TransactionConstants.ticket, TransactionConstants.reprint -> run {

                        val iso_Get_DE_62 = _do.findValue(receivedData!!, "080")
                        if (iso_Get_DE_62 != null) {

                            // The += adds every parsed row to the local list; parseFetchResp must
                            // return non-null, and the output fetchVOList must exist for the
                            // append that follows.
                            fetchVOList += FetchResponseParser.parseFetchResp(
                                iso_Get_DE_62,
                                inputVO
                            )!!

                            ValorSDK.TranOutputVo!!.fetchVOList!!.addAll(fetchVOList)
                        }


                    }


                    else -> run {

                        when (tranCode) {
                            // Each report branch repeats the same three tranCode tests, but only
                            // the block matching the branch's own code can run, here the batch
                            // list.
                            TransactionConstants.fetchBaRpt -> run {

                                // Each branch looks up tag 080 on its own; when the tag is absent
                                // nothing is logged or stored.
                                val iso_Get_DE_62 = _do.findValue(receivedData!!, "080")
                                if (iso_Get_DE_62 != null) {
                                    StringPutter.send(
                                        "iso_Get_DE_61 : ",
                                        iso_Get_DE_62,
                                        AppLogger(),
                                        logTag
                                    )

                                    if (tranCode == TransactionConstants.fetchBaRpt) {
                                        var batchList: List<BatchListVO> =
                                            BatchUtils.parseBatchList(iso_Get_DE_62)!!
                                        // Unlike handleResponse, this path asserts
                                        // fetchBatchVOList is non-null, so a missing list throws
                                        // here.
                                        ValorSDK.TranOutputVo!!.fetchBatchVOList!!.addAll(batchList)
                                    }

                                    if (tranCode == TransactionConstants.fetchDeRpt) {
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
                                            TipSummaryParser.parseClerkSummaries(
                                                iso_Get_DE_62,
                                                inputVO
                                            )!!
                                        ValorSDK.TranOutputVo!!.tipSummaryVOList!!.addAll(
                                            tipSummaryVOList
                                        )
                                    }

                                }


                            }


                            // Only the detail report block below matches here;
                            // SummaryParser.parseDetailSummaries must return non-null and
                            // reportSummaryVOList must already exist.
                            TransactionConstants.fetchDeRpt -> run {

                                val iso_Get_DE_62 = _do.findValue(receivedData!!, "080")
                                if (iso_Get_DE_62 != null) {
                                    StringPutter.send(
                                        "iso_Get_DE_61 : ",
                                        iso_Get_DE_62,
                                        AppLogger(),
                                        logTag
                                    )

                                    if (tranCode == TransactionConstants.fetchBaRpt) {
                                        var batchList: List<BatchListVO> =
                                            BatchUtils.parseBatchList(iso_Get_DE_62)!!
                                        ValorSDK.TranOutputVo!!.fetchBatchVOList!!.addAll(batchList)
                                    }

                                    if (tranCode == TransactionConstants.fetchDeRpt) {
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
                                            TipSummaryParser.parseClerkSummaries(
                                                iso_Get_DE_62,
                                                inputVO
                                            )!!
                                        ValorSDK.TranOutputVo!!.tipSummaryVOList!!.addAll(
                                            tipSummaryVOList
                                        )
                                    }

                                }
                            }

                            // Only the tip summary block below matches here;
                            // TipSummaryParser.parseClerkSummaries must return non-null and
                            // tipSummaryVOList must already exist.
                            54 -> run {

                                val iso_Get_DE_62 = _do.findValue(receivedData!!, "080")
                                if (iso_Get_DE_62 != null) {
                                    StringPutter.send(
                                        "iso_Get_DE_61 : ",
                                        iso_Get_DE_62,
                                        AppLogger(),
                                        logTag
                                    )

                                    if (tranCode == TransactionConstants.fetchBaRpt) {
                                        var batchList: List<BatchListVO> =
                                            BatchUtils.parseBatchList(iso_Get_DE_62)!!
                                        ValorSDK.TranOutputVo!!.fetchBatchVOList!!.addAll(batchList)
                                    }

                                    if (tranCode == TransactionConstants.fetchDeRpt) {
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
                                            TipSummaryParser.parseClerkSummaries(
                                                iso_Get_DE_62,
                                                inputVO
                                            )!!
                                        ValorSDK.TranOutputVo!!.tipSummaryVOList!!.addAll(
                                            tipSummaryVOList
                                        )
                                    }

                                }
                            }

                            // Issuer-level totals of a settlement summary arrive in tag 080 of
                            // field 61; they extend the open/close summary that handleResponse
                            // built from field 60.
                            TransactionConstants.fetchSum -> run {
                                val iso_Get_DE_61 = _do.findValue(receivedData!!, "080")

                                if (iso_Get_DE_61 != null) {
                                    var issSummaryVO: MutableList<IssSummaryVO> = mutableListOf()

                                    // Entries are separated by ';', each one is "issuer|count|amount"
                                    val entries = Regex(";").split(iso_Get_DE_61, 0)
                                        .dropLastWhile { it.isEmpty() }
                                        .toTypedArray()
                                    // An empty tag value, or one made only of semicolons, leaves
                                    // no entries and produces just the "empty" log line; the
                                    // summary list is then still replaced by an empty list below.
                                    if (entries.isNotEmpty()) {
                                        for (entry in entries) {
                                            try {
                                                // Entries without '|' are skipped silently, and each
                                                // entry has its own try, so one bad entry does not
                                                // stop the others.
                                                if (entry.contains("|")) {
                                                    val fields = Regex("\\|").split(entry, 0).toTypedArray()
                                                    val summary = IssSummaryVO()
                                                    // Fields beyond index 2 are ignored. For "A|3" the
                                                    // summary is added with issuer "A" and count "3"
                                                    // only, then the log line's fields[2] throws and the
                                                    // catch moves on to the next entry.
                                                    for (index in fields.indices) {
                                                        when (index) {
                                                            0 -> summary.issuer = fields[0]
                                                            1 -> summary.txnCount = fields[1]
                                                            2 -> summary.txnAmount = fields[2].replace(";", "")
                                                        }
                                                    }
                                                    // The summary is added before the log line runs, so
                                                    // an entry that breaks the log is still kept.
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

                                    // The non-null assertion makes a missing open/close summary
                                    // throw NullPointerException here, which propagates to the
                                    // caller.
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

                                        // Replaces the summary's issuer list with the list built
                                        // by this call; issuer rows from an earlier call are not
                                        // merged.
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
     * Handles the ASCII text of response field 62. Fetch codes other than fetchSum follow the same
     * parent-then-tranCode routing as field 61, while every other transaction, fetchSum included,
     * reads its reference data from tags 051 to 058 into the output.
     */
    fun handleFieldResponse(receivedData: String?, inputVO: TranInputVo) {

        val fetchVOList = mutableListOf<FetchVO>()

        val _do = TlvParser()

        val tranCode = inputVO.tranCode
        val parentTranCode = inputVO.parentTranCode
        val tranMode = inputVO.tranMode

        when (tranCode) {
            // fetchSum is absent from this list, so its field 62 falls into the else branch and
            // needs tag 051 there.
            TransactionConstants.fetchTxn, TransactionConstants.fetchBaRpt, TransactionConstants.fetchDeRpt, 54 -> {

                when (parentTranCode) {
                    TransactionConstants.returnTxn, TransactionConstants.tipAdjustment, TransactionConstants.ticket, TransactionConstants.reprint -> run {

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
                            TransactionConstants.fetchBaRpt, TransactionConstants.fetchDeRpt, 54 -> run {

                                // For the batch report this path only logs; batch rows reach
                                // fetchBatchVOList through fields 60 and 61.
                                val iso_Get_DE_62 = _do.findValue(receivedData!!, "080")
                                if (iso_Get_DE_62 != null) {
                                    StringPutter.send(
                                        "iso_Get_DE_62 : ",
                                        iso_Get_DE_62,
                                        AppLogger(),
                                        logTag
                                    )
                                    if (tranCode == TransactionConstants.fetchBaRpt)
                                        AppLogger().logDebug(logTag, "iso_Get_DE_62: TEST1")


                                    if (tranCode == TransactionConstants.fetchDeRpt) {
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
                                            TipSummaryParser.parseClerkSummaries(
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
                // Tag 051 is mandatory on this path: when it is absent the assertion below throws
                // NullPointerException, and parseResponse's single catch then skips field 63 as
                // well.
                val iso_Get_DE_51 = _do.findValue(receivedData!!, "051")

                // An empty tag 051 leaves tranNumber as it was instead of clearing it.
                if (iso_Get_DE_51!!.length > 0) {
                    val tranNum: String = iso_Get_DE_51
                    ValorSDK.TranOutputVo!!.tranNumber = tranNum
                }


                val iso_Get_DE_52 = _do.findValue(receivedData, "052")
                if (iso_Get_DE_52 != null) {
                    val batchNo: String = iso_Get_DE_52
                    // The batch number must be numeric text; a value such as "A12" throws
                    // NumberFormatException.
                    ValorSDK.TranOutputVo!!.batchNo = (batchNo.toInt())
                }
                // Tag 058 is read only in gift card mode, so additional response data in other
                // modes is ignored.
                if (tranMode == TransactionConstants.giftCard) {
                    val iso_Get_DE_58 = _do.findValue(receivedData, "058")
                    if (iso_Get_DE_58 != null) {
                        val iso_Get_DE_= iso_Get_DE_58

                        ValorSDK.TranOutputVo!!.adtlRespData = iso_Get_DE_
                    }
                }


                // Tags 053, 054 and 056 are optional; each present value overwrites hostTranId,
                // hostAuthRespTxt or txnId, and an absent one leaves the earlier output value in
                // place.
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
     * Handles the ASCII text of response field 63. Fetch codes other than fetchSum get the same
     * routing as fields 61 and 62; every other transaction takes its host response text from tag
     * 070, cut to 60 characters.
     */
    fun handleResponseText(receivedData: String?, inputVO: TranInputVo) {

        val fetchVOList = mutableListOf<FetchVO>()

        val _do = TlvParser()

        val tranCode = inputVO.tranCode
        val parentTranCode = inputVO.parentTranCode
        when (tranCode) {
            TransactionConstants.fetchTxn, TransactionConstants.fetchBaRpt, TransactionConstants.fetchDeRpt, 54 -> {

                when (parentTranCode) {
                    TransactionConstants.returnTxn, TransactionConstants.tipAdjustment, TransactionConstants.ticket, TransactionConstants.reprint -> run {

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
                            TransactionConstants.fetchBaRpt, TransactionConstants.fetchDeRpt, 54 -> run {

                                // As in handleFieldResponse, the batch report only logs here, and
                                // the detail and tip lists need their parsers to return non-null
                                // lists.
                                val iso_Get_DE_62 = _do.findValue(receivedData!!, "080")
                                if (iso_Get_DE_62 != null) {
                                    StringPutter.send(
                                        "iso_Get_DE_63 : ",
                                        iso_Get_DE_62,
                                        AppLogger(),
                                        logTag
                                    )
                                    if (tranCode == TransactionConstants.fetchBaRpt)
                                        AppLogger().logDebug(logTag, "iso_Get_DE_63: TEST1")


                                    if (tranCode == TransactionConstants.fetchDeRpt) {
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
                                            TipSummaryParser.parseClerkSummaries(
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
                if (tranCode == TransactionConstants.settlement || tranCode == TransactionConstants.settlementAfterBatch) {
                    // Field 071 is looked up for settlements, its value is not used
                    _do.findValue(receivedData!!, "071")
                }

                // A missing or empty tag 070 leaves respText unchanged, so an older text can
                // survive into this output.
                val iso_Get_DE_64 = _do.findValue(receivedData!!, "070")
                if (iso_Get_DE_64 != null && iso_Get_DE_64.length > 0) {

                    val End_Count = iso_Get_DE_64.length


                    var respText = ""

                    // A 75-character text is cut to its first 60 characters; a 20-character text
                    // is kept whole, since substring(0, End_Count) spans the full string.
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

    // ---- from piece 3 ----



    // Layout of a response: 2 bytes, 27 bytes header, 2 bytes hex length, ISO data of that length,
    // then a tail whose first byte tells whether the data is encrypted ("00" = plain).
    fun processIsoResponse(sRsp: String, vo: TranInputVo?): Int {
        // Derived in a first pass over the frame and compared case-insensitively against the
        // two-character status codes below; an empty value ends in the final else branch.
        var hsmCode: String
        try {
            // The first pass reads the ISO length as hex from bytes 27 and 28, skips the ISO data
            // starting at byte 29, and takes two bytes at offset 33 into the tail. With a length
            // of "0010" the data spans bytes 29 to 44, the tail starts at 45 and the status bytes
            // are 78 and 79.
            val bytes = HexUtil2.decodeHex(sRsp)
            HexUtil2.bufferToHex(ByteBuffer.allocate(2).put(bytes, 0, 2))
            HexUtil2.bufferToHex(ByteBuffer.allocate(27).put(bytes, 2, 27))
            val lengthHex = HexUtil2.bufferToHex(ByteBuffer.allocate(2).put(bytes, 27, 2))
            val dataLength = Integer.parseInt(lengthHex!!, 16)
            HexUtil2.bufferToHex(ByteBuffer.allocate(dataLength).put(bytes, 29, dataLength))
            val tailOffset = dataLength + 29
            val tailLength = bytes.size - tailOffset
            HexUtil2.bufferToHex(ByteBuffer.allocate(tailLength).put(bytes, tailOffset, tailLength))!!
            val codeHex = HexUtil2.bufferToHex(ByteBuffer.allocate(2).put(bytes, tailOffset + 33, 2))!!
            DecimalFormat("#,##0.00")
            // hex digits to ASCII characters
            val output = StringBuilder()
            var index = 0
            // Each pair of hex digits in codeHex becomes one character, so "3030" turns into the
            // status "00".
            while (index < codeHex.length) {
                val nextIndex = index + 2
                output.append(codeHex.substring(index, nextIndex).toInt(16).toChar())
                index = nextIndex
            }
            hsmCode = output.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            hsmCode = ""
        }
        // The three status codes are written to the output response code and mapped to their own
        // results: "VH" to -3, "VI" to -9 and "VT" to -8.
        if (hsmCode.equals("VH", true)) {
            ValorSDK.TranOutputVo!!.responseCode = hsmCode
            return -3
        }
        if (hsmCode.equals("VI", true)) {
            ValorSDK.TranOutputVo!!.responseCode = hsmCode
            AppLogger().logDebug(logTag, "HSM_INVALID_FORMAT")
            return -9
        }
        if (hsmCode.equals("VT", true)) {
            ValorSDK.TranOutputVo!!.responseCode = hsmCode
            AppLogger().logDebug(logTag, "HSM_INVALID_DATA")
            return -8
        }
        var result: Int
        // Only status "00" leads to parsing; the frame is decoded a second time because the first
        // pass kept only the status.
        if (hsmCode.equals("00", true)) {
            var message: PacketMessage? = null
            try {
                val bytes = HexUtil2.decodeHex(sRsp)
                HexUtil2.bufferToHex(ByteBuffer.allocate(2).put(bytes, 0, 2))
                val header = HexUtil2.bufferToHex(ByteBuffer.allocate(27).put(bytes, 2, 27))
                val lengthHex = HexUtil2.bufferToHex(ByteBuffer.allocate(2).put(bytes, 27, 2))
                val dataLength = Integer.parseInt(lengthHex!!, 16)
                val data = HexUtil2.bufferToHex(ByteBuffer.allocate(dataLength).put(bytes, 29, dataLength))
                val tailOffset = dataLength + 29
                val tailLength = bytes.size - tailOffset
                val tail = HexUtil2.bufferToHex(ByteBuffer.allocate(tailLength).put(bytes, tailOffset, tailLength))!!
                // The first two hex digits of the tail decide between plain and encrypted data; a
                // tail shorter than that leaves the flag null and the message unparsed.
                val encryptionFlag: String? = if (tail.length >= 2) tail.substring(0, 2) else null
                if (tail.length >= 4) {
                    tail.substring(2, 4)
                }
                // An empty ISO data section, which happens only when the length field is zero,
                // also leaves the message null, so the method logs an empty response and returns
                // -2.
                if (data != "" && encryptionFlag != null) {
                    // Any flag other than "00" sends the data through PinpadEncryptor().decryptData
                    // before it is parsed behind the same header.
                    if (encryptionFlag == "00") {
                        val parsed = PacketMessage()
                        // The header hex is put back in front of the data so PacketMessage.parse
                        // sees header and ISO data together, as in the received frame.
                        parsed.parse(HexUtil2.decodeHex(header + data), true)
                        message = parsed
                    } else {
                        DecimalFormat("#,##0.00")
                        // The encrypted hex is converted by pairs into bytes, so "0A1B" gives the
                        // two bytes 0x0A and 0x1B, before PinpadEncryptor().decryptData runs and
                        // the clear result is hex-encoded again.
                        val size = data!!.length / 2
                        val encrypted = ByteArray(size)
                        for (byteIndex in 0 until size) {
                            val offset = byteIndex * 2
                            encrypted[byteIndex] = data.substring(offset, offset + 2).toInt(16).toByte()
                        }
                        val plainData = HexUtil2.encodeHex(PinpadEncryptor().decryptData(encrypted))
                        val parsed = PacketMessage()
                        parsed.parse(HexUtil2.decodeHex(header + plainData), true)
                        message = parsed
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                message = null
            }
            // -2 remains the result whenever no message was parsed or an exception interrupts the
            // checks below.
            result = -2
            try {
                if (message != null) {
                    var rspCode: String?
                    if (message.fields.containsKey(39)) {
                        rspCode = HexUtil2.hexToText(message.getField(IsoField.F39_ResponseCode))
                        if (rspCode.equals("v5", true)) {
                            rspCode = "00"
                        }
                        // A reversal is settled by its response code alone: "00" stores the code
                        // and returns 0, anything else returns -1, and neither validation nor
                        // parseResponse runs. vo must be non-null from here on.
                        if (vo!!.reversalTran == 1) {
                            if (!rspCode.equals("00", true)) {
                                return -1
                            }
                            vo.responseCode = rspCode
                            return 0
                        }
                        // The response code is stored on the input VO before validation because
                        // validateIsoResponse reads inputVo.responseCode for its amount, RRN, auth
                        // code, terminal and balance checks.
                        vo.responseCode = rspCode
                        // Declined responses still run parseResponse so the output carries the
                        // host's reply fields, then return -1 without validation.
                        if (!rspCode.equals("00", true) && !rspCode.equals("10", true)) {
                            parseResponse(message, vo)
                            return -1
                        }
                        // Code "10" on a non-reversal marks a partial approval; the amount check
                        // in validateIsoResponse then tolerates a differing field 4.
                        if (vo.reversalTran == 0 && rspCode.equals("10", true)) {
                            ValorSDK.TranOutputVo!!.isPartialApproved = 1
                        }
                    } else {
                        rspCode = null
                    }
                    // A negative validation gives -2; 0 runs parseResponse and then returns -6 for
                    // a partial approval "10" or 0 for a full approval.
                    val validation = validateIsoResponse(message, vo!!)
                    if (validation < 0) {
                        return -2
                    }
                    if (validation == 0) {
                        parseResponse(message, vo)
                        if (rspCode != null && rspCode.equals("10", true)) {
                            return -6
                        }
                    }
                    result = validation
                } else {
                    AppLogger().logDebug(logTag, "iso_Response: Empty response +++ ")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            vo?.responseCode = hsmCode
            result = -4
        }
        return result
    }

    /**
     * Maps the card entry mode and fallback flag to the three-digit POS entry code. Manual entry
     * gives "791" with fallback 1, else "011"; swipe gives "801" for fallback 1, "781" for
     * fallback 2 and "901" otherwise; chip, contactless magstripe and contactless chip give "051",
     * "911" and "071". An unlisted mode returns null.
     */
    fun getPosEntryModeCode(inputVo: TranInputVo): String? {
        var posEntryCode: String? = null
        val posEntryMode: Int = inputVo.posEntryMode
        when (posEntryMode) {
            // A new Paymentmode instance is created for each comparison; the constants are read
            // from those instances, so the match depends only on their values.
            Paymentmode().MANUAL_CP, Paymentmode().MANUAL_CNP -> {
                posEntryCode = if (inputVo.fallback == 1) {
                    "791"
                } else {
                    "011"
                }
            }
            Paymentmode().SWIPE -> {
                when (inputVo.fallback) {
                    1 -> {
                        posEntryCode = "801"
                    }
                    2 -> {
                        posEntryCode = "781"
                    }
                    else -> {
                        posEntryCode = "901"
                    }
                }
            }
            Paymentmode().EMV -> {
                posEntryCode = "051"
            }
            Paymentmode().CLESS_MAG -> {
                posEntryCode = "911"
            }
            Paymentmode().CLESS_EMV -> {
                posEntryCode = "071"
            }
        }
        AppLogger().logDebug(logTag, "DataElement-22 : $posEntryCode")
        return posEntryCode
    }

    /**
     * Returns the two-digit POS condition code: "06" for a ticket whatever the entry mode, "05"
     * for manual card-not-present entry and "00" for everything else, so the result is never null.
     */
    fun getPosConditionCode(inputVo: TranInputVo): String? {
        var posConditionCode: String? = null
        val posEntryMode: Int = inputVo.posEntryMode
        if (inputVo.tranCode == TransactionConstants.ticket) {
            posConditionCode = "06"
        }
        else {
            when (posEntryMode) {
                Paymentmode().MANUAL_CNP -> {
                    posConditionCode = "05"
                }
                else -> {
                    posConditionCode = "00"
                }

            }
        }

        AppLogger().logDebug(logTag, "DataElement-25 : $posConditionCode")
        return posConditionCode
    }



    /**
     * Returns inputVo.authCode, possibly after the gift card change described below; with no
     * change it returns whatever auth code the caller set, including null.
     */
    fun getAuthCodeField(inputVo: TranInputVo): String? {
        val tranCode = inputVo.tranMode
        // This mutates inputVo. The auth code becomes "000000" only for a gift-card mode
        // deactivation while SessionState.counterView.count is 1.
        if (tranCode == TransactionConstants.giftCard) {
            val counter = SessionState.counterView.count
            if (counter == 1 && inputVo.tranCode == TransactionConstants.giftDeactivation)
                inputVo.authCode = "000000"
        }
        AppLogger().logDebug(logTag, "DataElement-38 ${inputVo.authCode}")
        return inputVo.authCode
    }

    /**
     * Builds the card data field from two tag-length-value pieces, KSN under tag 034 and encrypted
     * track under tag 035, each length written as three digits. A 20-character KSN yields "034020"
     * followed by the KSN; when either value is null the result is an empty string.
     */
    fun buildTrack2Data(inputVo: TranInputVo): String {
        var track2Field = ""

        if (inputVo.track2 != null && inputVo.track2Ksn != null){
            val ksnLenString = String.format("%s%03d%s", "034", inputVo.track2Ksn!!.length, inputVo.track2Ksn)
            val encdataString = String.format("%s%03d%s", "035", inputVo.track2!!.length, inputVo.track2)
            track2Field = StringBuilder("").append(ksnLenString).append(encdataString).toString()
        }

        AppLogger().logDebug(logTag, "DataElement-46 : length ${track2Field.length}")

        return track2Field
    }

    /**
     * Builds the additional data element (field 48) as a chain of TlvParser.formatField entries.
     * epiId and vpId are mandatory and always sent as tags 001 and 002; validateIsoResponse later
     * requires the response's tag 001 to equal epiId.
     */
    fun buildAdditionalData(inputVo: TranInputVo): String {
        val tlvParser = TlvParser()
        var additionalDataString = ""
        val tranCode = inputVo.tranCode
        val tranMode = inputVo.tranMode
        val appName = inputVo.epiId
        val sdkVersion = inputVo.vpId

        additionalDataString += tlvParser.formatField("001", appName!!.length, appName)
        additionalDataString += tlvParser.formatField("002", sdkVersion!!.length, sdkVersion)


        // EBT voucher sales and returns add the voucher serial number (tag 003) and approval code
        // (tag 004), each only when present.
        if (tranCode == TransactionConstants.ebtVoucherSale || tranCode == TransactionConstants.ebtVoucherReturn) {
            val serialNumber = inputVo.ebtSerialNo
            val authNumber = inputVo.ebtApprovalCode
            if (serialNumber != null) {
                additionalDataString += tlvParser.formatField("003", serialNumber.length, serialNumber)
            }
            if (authNumber != null) {
                additionalDataString += tlvParser.formatField("004", authNumber.length, authNumber)
            }
        }

        // Tag 006 with value "0" goes on every request except a QR pay advice.
        if (tranCode != TransactionConstants.qrPayAdvice) {
            additionalDataString += tlvParser.formatField("006", 1, "0")
        }

        // card holder name
        val firstName: String? = inputVo.cardHolderName
        if ((firstName != null) && (firstName.isNotEmpty())){
            additionalDataString += tlvParser.formatField("007", firstName.length, firstName)
        }

        // card holder address
        val address: String? = inputVo.cardHolderAddress
        // The address tag is sent even for an empty string, whereas name and zip are skipped when
        // empty.
        if ((address != null)) {
            additionalDataString += tlvParser.formatField("008", address.length, address)
        }

        // card holder zip
        val zip: String? = inputVo.cardHolderZip
        if ((zip != null) && (zip.isNotEmpty())) {
            additionalDataString += tlvParser.formatField("009", zip.length, zip)
        }

        // The transaction mode goes as decimal text in tag 010, for example mode 3 as "3"; mode 0
        // and QR pay advice omit it.
        if (tranMode != 0 && tranCode != TransactionConstants.qrPayAdvice) {
            val tranModeData = String.format("%d", tranMode)
            additionalDataString += tlvParser.formatField("010", tranModeData.length, tranModeData)
        }

        // profile data
        if ((tranCode != TransactionConstants.fetchTxn) && (tranCode != TransactionConstants.fetchBaRpt) && (tranCode != TransactionConstants.fetchDeRpt) && (tranCode != 54)) {
            // Profile type (tag 011) is required for these card and cash modes on non-fetch
            // requests; a null profileType throws NullPointerException at the assertion.
            if ((tranMode == TransactionConstants.credit) || (tranMode == TransactionConstants.debit) || (tranMode == TransactionConstants.ebtFood) || (tranMode == TransactionConstants.ebtCash) || (tranMode == TransactionConstants.cashTran) || (tranMode == TransactionConstants.giftCard)) {
                val profileType = inputVo.profileType
                additionalDataString += tlvParser.formatField("011", profileType!!.length, profileType)
            }
        }
        // Offline transactions add tag 022 with value "1"; any other flag value omits the tag.
        if(inputVo.isOfflineTxn == 1){
            val offlineval: String = String.format("%d", 1)
            additionalDataString += tlvParser.formatField("022", offlineval.length, offlineval)
        }



        AppLogger().logDebug(logTag, "DataElement-48 : length ${additionalDataString.length}")

        return additionalDataString
    }


    /**
     * Converts the hex PIN block into bytes two digits at a time: "12AB" gives 0x12 and 0xAB
     * (stored as -85, since bytes are signed). An odd trailing digit is dropped, and a null PIN
     * block makes the final assertion throw NullPointerException.
     */
    fun getPinBlockBytes(inputVo: TranInputVo): ByteArray {
        var byteArr: ByteArray? = null
        AppLogger().logDebug(logTag, "DataElement-52 present: ${inputVo.pinBlock != null}")
        if (inputVo.pinBlock != null) {
            val formatter = DecimalFormat("#,##0.00")
            val length = (inputVo.pinBlock!!.length)/2
            var index = 0
            var offset = 0
            byteArr = ByteArray(length)
            while (index < length) {
                val nextIndex = offset + 2
                val substring = inputVo.pinBlock!!.substring(offset, nextIndex)
                val nextByteIndex = index + 1
                byteArr[index] = substring.toInt(16).toByte()
                index = nextByteIndex
                offset = nextIndex
            }
        }
        return byteArr!!
    }

    // ---- from piece 4 ----


    fun buildDataElement54(inputVo: TranInputVo): String {
        // The amount entries below are assembled only for sale, EBT voucher sale, ticket, code 18
        // and QR pay advice, except the cash discount, which has its own test.
        val tranCode = inputVo.tranCode
        val tranMode = inputVo.tranMode
        //tipAmount
        val tipVar: String? = if (inputVo.tipAmount != 0) String.format(
            "%012d",
            inputVo.tipAmount
        ) else "0"
        // The card fee adds tipFeeAmt to feeAmount, so feeAmount 25 with tipFeeAmt 5 gives
        // "000000000030"; tipFeeAmt must be non-null whenever feeAmount is nonzero.
        val additionCardFee: String? = if (inputVo.feeAmount != 0)
            String.format("%012d", (inputVo.tipFeeAmt!! + inputVo.feeAmount + 0))
        else
            "0"
        //For tax value
        val taxValue: String? = if (inputVo.stateTaxAmt != null && inputVo.stateTaxAmt != 0) {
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
        // null or 0, so a nonzero city tax suppresses the tag 11 entry.
        if (inputVo.cityTaxAmt != null && inputVo.cityTaxAmt != 0) {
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
            || (tranCode == TransactionConstants.ticket)
            || (tranCode == 18)
            || (tranCode == TransactionConstants.qrPayAdvice)
        ) {
            // Each entry starts with "00" (after any previous entry) and a two-digit tag, then the
            // concatenation adds "840", "C" and the 12-digit amount. A tip of 150 contributes tag
            // 12 with "000000000150"; entries appear in tag order 11, 12, 14, 17, 18, 22.
            if (Integer.parseInt(cashbackValue) > 0) {
                dataElement54 = StringBuild.newBuilder(dataElement54 ?: "00")
                    .append("11")
                    .toString()
                dataElement54 = StringUtils2.concat(
                    dataElement54 + 840 + "C",
                    cashbackValue
                )
            }
            // tipVar is "0" for no tip, so the parseInt test skips the entry; a tip that does not
            // fit in an Int cannot occur because tipAmount is already an Int.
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
            // The card fee entry (tag 14) carries the combined fee computed above.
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
            // City tax uses tag 17 and state tax tag 18; since cashback is formatted only without
            // city tax, a request never carries both tag 11 and tag 17.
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
            // tipFeeAmt is asserted non-null for all the listed transaction codes, even when no
            // fee applies, and a positive value adds its own entry under tag 22.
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
            // The cash discount entry (tag 21) is appended after every other entry, and
            // cashDiscountAmt is asserted non-null for every transaction, not just cash sales.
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
                String.format("%012d", inputVo.cashDiscountAmt) ?: "0"
            )
        }

        // When no entry applied the element is an empty string, never null.
        dataElement54 = dataElement54 ?: ""
        StringPutter.send("DataElement-54 ", dataElement54, AppLogger(), logTag)
        return dataElement54
    }

    fun buildDataElement60(inputVo: TranInputVo): String {
        // Builds field 60 as TlvParser.formatField entries chosen by tranCode: tip adjustments,
        // fetch and report requests, reversals, and clerk and value-added data for sale-like
        // codes. fetchSum matches none of the first branches, so its tags start empty.
        val tranCode = inputVo.tranCode
        val tlvParser = TlvParser()
        var tlvData: String? = ""
        var dataElement60: String? = ""
        // A tip adjustment sends the transaction amount as decimal text under tag 020, for example
        // 1250 as "1250".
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
            // Fetch requests echo the EOD value received in tag 081 of an earlier response, plus
            // the paging offset in tag 082, so handleResponse and this method must see the same
            // input VO across pages.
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
                tipName = String.format(
                    "%d", 5
                )
                // The batch report asks for report type 5 in tag 085 and adds the fetch date under
                // tag 091 only when it is exactly eight characters long; other lengths are dropped
                // silently.
                tlvData += tlvParser.formatField(
                    "085", tipName.length,
                    tipName
                )
                if (inputVo.batchFetchDate != null && inputVo.batchFetchDate!!.length == 8) {
                    tipName = inputVo.batchFetchDate!!
                    tlvData += tlvParser.formatField(
                        "091", tipName.length,
                        tipName
                    )
                }
            } else if (tranCode == TransactionConstants.fetchDeRpt || tranCode == 54) {
                // Detail and tip reports require batchId; a null value throws
                // NullPointerException. refundMode 1 sends "2" and refundMode 2 sends "3" under
                // tag 092, and any other mode sends no tag 092.
                tipName = inputVo.batchId!!
                tlvData += tlvParser.formatField(
                    "086", tipName.length,
                    tipName
                )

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
                // Keeps only the digits of Last4digitcardNo and zero-pads them to four places:
                // "x1234" gives "1234", "56" gives "0056", and both "" and "ab" give "0000". The
                // field itself must be non-null.
                tipName = String.format(
                    "%04d", inputVo.Last4digitcardNo!!.let {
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
                // Fetch by transaction number sends tranNumber under tag 083 and needs it
                // non-null; fetch by card number sends the four-digit value under tag 084; other
                // fetch types send neither.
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
        // A reversal discards every tag collected above and starts again from tag 021 with value
        // "0400"; clerk and value-added tags can still be appended afterwards for the sale-like
        // codes.
        if (reversalTran == 1) {
            val reversal = "0400"
            tlvData = tlvParser.formatField(
                "021", reversal.length,
                reversal
            )
        }
        if (tranCode == TransactionConstants.sale ||
            tranCode == TransactionConstants.ticket ||
            tranCode == TransactionConstants.ebtVoucherReturn ||
            tranCode == TransactionConstants.tipAdjustment ||
            tranCode == TransactionConstants.ticket
        ) {
            // Clerk details
            if (inputVo.clerkId != null || inputVo.clerkName != null
            ) {
                // Clerk tags go out in the order label (088), id (087), name (089); label and name
                // are only considered when an id or a name is set, and each is skipped when empty.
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

            var payload: String? = ""
            if (inputVo.vasLabel1 != null) {
                if (inputVo.vasLabel1!!.isNotEmpty()) {
                    // Each non-empty VAS label adds "label|data;" to the payload, so labels L1 and
                    // L3 give "L1|D1;L3|D3;". A null data value is formatted by %s as the text
                    // "null".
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
            // An empty payload becomes null so that no tag 090 is added and the element falls back
            // to the collected tags alone.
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
            // The CVV goes out under tag 040 with a three-digit length only for manual entry, so
            // "123" produces "040003123"; an empty or null CVV is omitted.
            if (inputVo.cvv != null && inputVo.cvv!!.isNotEmpty()) {
                val cvv = inputVo.cvv as String
                keyedDataelements = String.format(
                    "%s%03d%s", "040",
                    cvv.length, cvv
                )
            }
        }
        // Every request then appends "0520018", tag 052 with length 001 and value "8", after any
        // CVV tag.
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

    // ---- from piece 5 ----



    fun buildDataElement62(inputVo: TranInputVo): String {
        var result: String
        // Builds field 62 from invoice, batch and transaction id tags. batchNo and tranNumber are
        // asserted non-null for every transaction code, even those that end up with an empty
        // element.
        val tranCode = inputVo.tranCode
        val tranMode = inputVo.tranMode
        val batch = inputVo.batchNo!!
        val ticket = inputVo.tranNumber!!
        // The batch number is zero-padded to six digits, so batch 42 becomes "000042".
        val formattedBatch = String.format("%06d", batch)
        result = ""
        val tlvParser = TlvParser()
        if (tranCode == TransactionConstants.sale || tranCode == 18 || tranCode == TransactionConstants.settlement || tranCode == TransactionConstants.batchUpload || tranCode == TransactionConstants.settlementBeforeBatch || tranCode == TransactionConstants.settlementAfterBatch || tranCode == 54) {
            var formattedInvoice = ""
            // Only sale and code 18 send the invoice; tranNumber must be plain digits here, since
            // "A17" makes parseInt throw, while "17" becomes "000017" under tag 051. Settlement,
            // batch upload and code 54 send the batch under tag 052 alone.
            if (tranCode != TransactionConstants.settlement && tranCode != TransactionConstants.batchUpload && tranCode != TransactionConstants.settlementBeforeBatch && tranCode != TransactionConstants.settlementAfterBatch && tranCode != 54) {
                val invoice = Integer.parseInt(ticket)
                formattedInvoice = String.format("%06d", invoice)
                formattedInvoice = "" + tlvParser.formatField("051", formattedInvoice.length, formattedInvoice)
            }

            if (formattedInvoice != null) {
                result = formattedInvoice + tlvParser.formatField("052", formattedBatch.length, formattedBatch)
            } else {
                result = tlvParser.formatField("052", formattedBatch.length, formattedBatch)!!
            }
            // These gift card transactions always end here with a NullPointerException.
            if (tranMode == TransactionConstants.giftCard && (tranCode == TransactionConstants.sale || tranCode == 18)) {
                throw NullPointerException()
            }
        }

        if (tranCode == TransactionConstants.returnTxn) {
            // A return with refundMode 1 sends invoice (051), batch (052) and original transaction
            // id (056); other returns send nothing.
            if (inputVo.refundMode == 1) {
                val formatPrice = DecimalFormat("#,##0.00")
                val tranNumberText = inputVo.tranNumber!!
                // Here non-digits are stripped first, so "R-12" becomes "000012", and an empty
                // number or one with no digits becomes "000000". txnId must be non-null for tag
                // 056.
                val invoiceNumber = if (tranNumberText.isEmpty()) 0 else try {
                    Integer.parseInt(tranNumberText.replace("[^0-9]".toRegex(), ""))
                } catch (e: Exception) {
                    e.printStackTrace()
                    0
                }
                val formattedInvoice = String.format("%06d", invoiceNumber)

                if (result != null) {
                    result = result + tlvParser.formatField("051", formattedInvoice.length, formattedInvoice)
                } else {
                    val invoiceLength = formattedInvoice.length
                    result = tlvParser.formatField("051", invoiceLength, formattedInvoice)!!
                }
                if (result != null) {
                    result = result + tlvParser.formatField("052", formattedBatch.length, formattedBatch)
                } else {
                    result = tlvParser.formatField("052", formattedBatch.length, formattedBatch)!!
                }
                if (result != null) {
                    result = result + tlvParser.formatField("056", inputVo.txnId!!.length, inputVo.txnId)
                } else {
                    result = tlvParser.formatField("056", inputVo.txnId!!.length, inputVo.txnId)!!
                }
            }
        }

        StringPutter.send("DataElement-62 ", result, AppLogger(), logTag)
        return result
    }


    fun buildDataElement63(inputVo: TranInputVo): String {
        val code = inputVo.tranCode
        var buffer = ""
        // Only settlement sends the settlement type, as tag 072 with a three-digit length: type 1
        // gives "0720011". Every other code returns an empty string.
        if (code == TransactionConstants.settlement) {
            val settlementType = String.format("%d", inputVo.settlementType)
            buffer = String.format("%s%03d%s", "072", settlementType.length, settlementType)
        }

        StringPutter.send("DataElement-63 ", buffer, AppLogger(), logTag)
        return buffer
    }

    // ---- from piece 6 ----


    fun parseResponse(
        f: PacketMessage,
        inputVo: TranInputVo?
    ) {
        // Mode and code stay nullable here; the inputVo!! below throws NullPointerException on a
        // null input, which the surrounding catch swallows before any field is copied.
        val txnType : Int? = inputVo?.tranMode
        val txnCode  : Int? = inputVo?.tranCode

        // Keeps only the digits of an amount; an empty or unparsable value counts as 0.
        fun amountOf(value: String): Int {
            // "000000001234" yields 1234 and "12.50" yields 1250, since every non-digit is
            // removed; a digit string longer than Int allows fails parseInt and also yields 0.
            if (value.isEmpty()) return 0
            return try {
                Integer.parseInt(Regex("[^0-9]").replace(value, ""))
            } catch (e: Exception) {
                e.printStackTrace()
                0
            }
        }

        try {

            AppLogger().logDebug(logTag, "Response Data Element ParseRspData")
            val tranOutVo = ValorSDK.getTranOutputVo()!!
            // The requested amount is copied first, so tranAmount is set even when later fields
            // fail.
            tranOutVo.tranAmount = inputVo!!.amount

            var i = 0
            // Fields are visited in ascending number, so 60 is handed to handleResponse before 61
            // reaches handleSummaryResponse. One try wraps the whole loop, so an exception in any
            // field skips every later field.
            while (i < 64) {
                when (i) {
                    4 -> {
                        if (f.hasField(IsoField.F4_AmountTransaction)) {
                            val F4 = f.getField(IsoField.F4_AmountTransaction)
                            AppLogger().logDebug(logTag, "DataElement-04 : $F4")
                            // On a partial approval the approved amount comes from field 4 as
                            // returned, without hex decoding; non-numeric text throws
                            // NumberFormatException and ends the loop.
                            if (ValorSDK.getTranOutputVo()!!.isPartialApproved == 1) {
                                ValorSDK.getTranOutputVo()!!.partialNetAmount =
                                    Integer.valueOf(F4)
                            }
                        }
                    }

                    // localTime comes from the response, but txnDateTime is formatted from the
                    // device clock at parse time as a 14-digit yyyyMMddHHmmss string.
                    12 /**0012*/ -> if (f.hasField(IsoField.F12_LocalTime)) {
                        val F12 = f.getField(IsoField.F12_LocalTime)
                        AppLogger().logDebug(logTag, "DataElement-12 : $F12")
                        ValorSDK.getTranOutputVo()!!.localTime = F12

                        val decFormat = DecimalFormat("#,##0.00")
                        val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())

                        ValorSDK.getTranOutputVo()!!.txnDateTime = sdf.format(Date())
                    }

                    13 /**0013*/ -> if (f.hasField(IsoField.F13_LocalDate)) {
                        val F13 = f.getField(IsoField.F13_LocalDate)
                        AppLogger().logDebug(logTag, "DataElement-13 : $F13")
                        ValorSDK.getTranOutputVo()!!.localDate = F13
                    }

                    // Field 37 is decoded from hex pairs to characters, so "313233" becomes "123";
                    // an odd-length value throws at substring and ends the loop.
                    37 /**0037*/ -> if (f.hasField(IsoField.F37_RRN)) {
                        val F37 = f.getField(IsoField.F37_RRN)

                        var f37text = ""
                        val df = DecimalFormat("#,##0.00")
                        run {
                            var i = 0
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

                    // SessionState.retryCount is read as the terminal state for the gift card
                    // rule.
                    38 /**0038*/ -> {
                        val terminalState = SessionState.retryCount
                        // Gift card transactions only take the auth code in terminal state 2
                        if (txnType != TransactionConstants.getters.giftCard || terminalState == 2) {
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

                            // "v5" is stored as "00", matching processIsoResponse, so callers see
                            // a plain approval code.
                            if (f39text.equals("v5", true)) f39text = "00"
                            ValorSDK.getTranOutputVo()!!.responseCode = f39text

                        }
                    }

                    41 /**0041*/ -> if (f.hasField(IsoField.F41_CA_TerminalID)) {
                        val F41 = f.getField(IsoField.F41_CA_TerminalID)
                        var f41text = ""
                        val df = DecimalFormat("#,##0.00")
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

                    // Field 42 is stored exactly as the packet holds it, without the hex decoding
                    // applied to fields 37, 38, 39, 41 and 44.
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

                    // Additional amounts are read only for EBT cash, EBT food and gift card modes
                    // on balance, sale, voucher sale and add-value transactions.
                    54 /**0054*/ -> if ((txnType == TransactionConstants.getters.ebtCash
                                || txnType == TransactionConstants.getters.ebtFood
                                || txnType == TransactionConstants.getters.giftCard)
                        && (txnCode == TransactionConstants.getters.ebtBalance
                                || txnCode == TransactionConstants.getters.balanceEnquiry
                                || txnCode == TransactionConstants.getters.sale
                                || txnCode == TransactionConstants.getters.ebtVoucherSale
                                || txnCode == TransactionConstants.getters.giftAddVal)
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

                            // The decoded text is cut into 20-character segments; in each,
                            // characters 2 and 3 give the balance type and characters 8 to 19 the
                            // amount. 40 characters give two segments, and a shorter final segment
                            // makes substring(8, 20) throw, ending the loop.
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
                                for (f54text_seg in segments) {


                                    AppLogger().logDebug("iso_Get_DE_54", "Field-54:Amount=$f54text_seg")

                                    val balType = f54text_seg.substring(2, 4)
                                    val balAmt = f54text_seg.substring(8, 20)

                                    if (balType != null && balType.length > 0 && balAmt != null && balAmt.length > 0) {
                                        // Type "02" sets the available balance; type "12" records
                                        // the unpaid part of the tip when the returned amount
                                        // falls short. With tipAmount 500 and "000000000300" the
                                        // output gets 200; the other listed types are only logged.
                                        if (balType == "02") {
                                            ValorSDK.getTranOutputVo()!!
                                                .balanceAmount = amountOf(balAmt)
                                        } else if (balType == "03") {
                                        } else if (balType == "04") {
                                        } else if (balType == "05") {
                                        } else if (balType == "12") {
                                            if (amountOf(balAmt) < inputVo.tipAmount) {
                                                val tip = inputVo.tipAmount
                                                val balanceAmt = tip - amountOf(balAmt)
                                                ValorSDK.getTranOutputVo()!!.BalanccetipAmt = balanceAmt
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
                        // The decoded text of fields 60 to 63 goes to handleResponse,
                        // handleSummaryResponse, handleFieldResponse and handleResponseText;
                        // exceptions raised inside those handlers end this loop through the same
                        // catch.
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
                        handleResponseText(f63text, inputVo)
                    }
                }
                ++i
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ---- from piece 7 ----



    // =========================================================================
    // VALIDATE ISO RESPONSE
    // Checks an ISO response packet field by field against the transaction
    // that was sent. Returns -1 when a check fails, 0 otherwise.
    // =========================================================================

    fun validateIsoResponse(packet: PacketMessage, inputVo: TranInputVo): Int {
        val tcode        = inputVo.tranCode
        val reversalTran = inputVo.reversalTran
        val tranMode     = inputVo.tranMode
        val tlv          = TlvParser()

        AppLogger().logDebug(logTag, "isoValidateRspData: TranCode : $tcode")
        AppLogger().logDebug(logTag, "isoValidateRspData: TranMode : $tranMode")

        try {
            // Fields are checked in ascending number and the first return ends validation. A
            // partial approval "10" returns 0 at field 38, so fields 39, 41, 42, 48, 54, 60 and 62
            // are never examined for it.
            for (i in 0..64) {
                when (i) {
                    3 -> {
                        val processingCode = inputVo.processCode
                        if (packet.hasField(IsoField.F3_ProcessCode)) {
                            val value = packet.getField(IsoField.F3_ProcessCode)
                            AppLogger().logDebug(logTag, "isoValidateRspData: After Ascii field-$i : $value")
                            // The expected code is inputVo.processCode as stored by
                            // getProcessCode; if it is null, any response carrying field 3 fails.
                            if (processingCode == null || !value.equals(processingCode, ignoreCase = true)) {
                                AppLogger().logDebug(logTag, "isoValidateRspData: Processing Code Differs$processingCode : $value")
                                return -1
                            }
                        }
                    }
                    0 // Message type indicator
                    -> {
                        // Each request type expects its matching response type, for example 0200
                        // sent by getMessageType pairs with 0210, and 0220 for cash mode with
                        // 0230. A code missing from this table fails at once, even when the packet
                        // has no type field.
                        val mti: String = when {
                            tcode == TransactionConstants.sale || tcode == TransactionConstants.ebtVoucherSale ||
                                    tcode == TransactionConstants.withdrawal || tcode == TransactionConstants.voidTxn ||
                                    tcode == TransactionConstants.returnTxn || tcode == TransactionConstants.ebtVoucherReturn -> {
                                if (tranMode == TransactionConstants.cashTran) "0230" else "0210"
                            }
                            tcode == TransactionConstants.preAuth    -> "0110"
                            tcode == TransactionConstants.getters.preSaleTicketAdjust ||
                                    tcode == TransactionConstants.ticket   -> "0230"
                            tcode == TransactionConstants.settlement || tcode == TransactionConstants.settlementAfterBatch -> "0510"
                            tcode == TransactionConstants.batchUpload -> "0330"
                            tcode == 26 -> "0810"
                            tcode == 37 -> "0810"
                            tcode == TransactionConstants.ebtBalance || tcode == TransactionConstants.balanceEnquiry -> "0110"
                            tcode == TransactionConstants.fetchTxn || tcode == TransactionConstants.fetchSum ||
                                    tcode == TransactionConstants.fetchBaRpt || tcode == TransactionConstants.fetchDeRpt ||
                                    tcode == 54 || tcode == TransactionConstants.qrPayAdvice -> "0810"
                            tcode == TransactionConstants.giftActivation || tcode == TransactionConstants.giftDeactivation -> "0310"
                            tcode == TransactionConstants.giftAddVal -> "0210"
                            else -> return -1
                        }
                        if (packet.hasField(IsoField.F1_Bitmap)) {
                            val value = packet.getField(IsoField.F1_Bitmap)
                            AppLogger().logDebug(logTag, "isoValidateRspData: After Ascii field-$i : $value")
                            if (!value.equals(mti, ignoreCase = true)) {
                                AppLogger().logDebug(logTag, "isoValidateRspData: Field-0 code differ$mti : $value")
                                return -1
                            }
                        }
                    }
                    4 -> {
                        if (packet.hasField(IsoField.F4_AmountTransaction)) {
                            val value = packet.getField(IsoField.F4_AmountTransaction)
                            // The amount is compared as 12-digit text: amount 1000 expects
                            // "000000001000". A mismatch is tolerated only when the response code
                            // is "10", in which case the output is marked partially approved.
                            val inputAmt: String = if (tcode == TransactionConstants.getters.preSaleTicketAdjust)
                                "%012d".format(inputVo.tipAmount) else "%012d".format(inputVo.amount)
                            AppLogger().logDebug(logTag, "isoValidate" + "Rsp Data: After Ascii field-$i :" + value + ":")
                            AppLogger().logDebug(logTag, "isoValidateRspData: Given Amount :" + inputAmt + ":")
                            if (value.compareTo(inputAmt) != 0) {
                                if (inputVo.responseCode != "10") {
                                    AppLogger().logDebug(logTag, "isoValidateRspData: amount differ")
                                    return -1
                                } else {
                                    ValorSDK.TranOutputVo!!.isPartialApproved = 1
                                }
                            }
                        }
                    }
                    11 -> {
                        // The STAN is formatted the same way as getStanNo, but a difference is
                        // only logged and never rejects the response.
                        val sStanNo = "%06d".format(inputVo.stanNo)
                        if (packet.hasField(IsoField.F11_STAN)) {
                            val value = packet.getField(IsoField.F11_STAN)
                            AppLogger().logDebug(logTag, "isoValidateRspData: After Ascii field-$i : $value")
                            if (!value.equals(sStanNo, ignoreCase = true)) {
                                AppLogger().logDebug(logTag, "isoValidateRspData: StanNo Differs$sStanNo : $value")
                            }
                        }
                    }
                    38, 37 -> {
                        val sResponseCode = inputVo.responseCode
                        // A response code not starting with "00" ends validation with success at
                        // field 38; a code starting with 'v' or 'V' does so at field 37, and one
                        // starting with "91" at either. A null response code throws and the catch
                        // returns -1.
                        if (i == 38 && !sResponseCode!!.startsWith("00")) {
                            AppLogger().logDebug(logTag, "iso_ValidateRspData: \"Negative Response. Auth Code Empty")
                            return 0
                        }
                        if (i == 37 && (sResponseCode!!.startsWith("v") || sResponseCode.startsWith("V"))) {
                            AppLogger().logDebug(logTag, "iso_ValidateRspData: Acmegate Error. RRN Always Empty")
                            return 0
                        }
                        if (sResponseCode!!.startsWith("91")) {
                            AppLogger().logDebug(logTag, "iso_ValidateRspData: Switch Error.")
                            return 0
                        }
                        val sRrn       = inputVo.rrn
                        val sAuthCode  = inputVo.authCode
                        val sRrnR: String? = if (packet.hasField(IsoField.F37_RRN)) {
                            val ascii = hexToAscii(packet.getField(IsoField.F37_RRN))
                            AppLogger().logDebug(logTag, "isoValidateRspData: After Ascii field-37 : $ascii")
                            ascii
                        } else null
                        val sAuthIdResponse: String? = if (packet.hasField(IsoField.F38_AuthIdResponse)) {
                            val ascii = hexToAscii(packet.getField(IsoField.F38_AuthIdResponse))
                            AppLogger().logDebug(logTag, "isoValidateRspData: After Ascii field-38 : $ascii")
                            ascii
                        } else null
                        // Approved non-cash, non-gift, non-reversal transactions outside the
                        // listed fetch, settlement and QR codes must return an auth code in field
                        // 38.
                        if (tcode !in listOf(TransactionConstants.settlement, TransactionConstants.fetchTxn, TransactionConstants.fetchBaRpt,
                                TransactionConstants.fetchDeRpt, TransactionConstants.fetchSum, 54, TransactionConstants.qrPayAdvice) &&
                            i == 38 && tranMode != TransactionConstants.cashTran && reversalTran != null &&
                            reversalTran == 0 && i == 38 && tranMode != TransactionConstants.giftCard) {
                            if (sAuthIdResponse == null) {
                                AppLogger().logDebug(logTag, "iso_ValidateRspData: sAuthIdResponse null"); return -1
                            }
                        }
                        // A non-gift void must echo the original RRN and auth code, compared
                        // ignoring case; when both sides are null they count as equal.
                        if (tcode == TransactionConstants.voidTxn && tranMode != TransactionConstants.giftCard) {
                            if (!sRrnR.equals(sRrn, true) && i == 37) {
                                AppLogger().logDebug(logTag, "isoValidateRspData: RRN mismatched : $sRrnR : $sRrn"); return -1
                            }
                            if (!sAuthIdResponse.equals(sAuthCode, true) && i == 38) {
                                AppLogger().logDebug(logTag, "isoValidateRspData: AuthCode mismatched : $sAuthIdResponse : $sAuthCode"); return -1
                            }
                        }
                    }
                    41, 42 -> {
                        val sResponseCode = inputVo.responseCode
                        // A declined code ends validation with success at field 41, before the
                        // terminal and merchant checks.
                        if (!sResponseCode!!.startsWith("00")) {
                            AppLogger().logDebug(logTag, "iso_ValidateRspData: Declined Txn Empty TID allowed"); return 0
                        }
                        if (tcode !in listOf(TransactionConstants.settlement, TransactionConstants.fetchTxn, TransactionConstants.fetchBaRpt,
                                TransactionConstants.fetchDeRpt, TransactionConstants.fetchSum, 54) &&
                            tranMode != TransactionConstants.cashTran && reversalTran == 0 &&
                            tranMode != TransactionConstants.giftCard && tcode != TransactionConstants.qrPayAdvice) {
                            AppLogger().logDebug(logTag, "iso_ValidateRspData: checking 41 and 42")
                            if (i == 41 && !packet.hasField(IsoField.F41_CA_TerminalID)) {
                                AppLogger().logDebug(logTag, "isoValidateRspData: 41 not found "); return -1
                            } else if (i == 42 && !packet.hasField(IsoField.F42_CA_ID)) {
                                AppLogger().logDebug(logTag, "isoValidateRspData: 42 not found"); return -1
                            }
                        }
                        // For voids the returned terminal id is compared with inputVo.terminalId
                        // and field 42 with inputVo.profileType; a difference is only logged.
                        if (tcode == TransactionConstants.voidTxn) {
                            val tid  = inputVo.terminalId
                            val prof = inputVo.profileType
                            val tidR = if (packet.hasField(IsoField.F41_CA_TerminalID)) {
                                val ascii = hexToAscii(packet.getField(IsoField.F41_CA_TerminalID))
                                AppLogger().logDebug(logTag, "isoValidateRspData: After Ascii field-41 : $ascii")
                                ascii
                            } else null
                            val midR = if (packet.hasField(IsoField.F42_CA_ID)) {
                                val ascii = hexToAscii(packet.getField(IsoField.F42_CA_ID))
                                AppLogger().logDebug(logTag, "isoValidateRspData: After Ascii field-42 : $ascii")
                                ascii
                            } else null
                            if (tid != null && !tid.equals(tidR, true) && i == 41) AppLogger().logDebug(logTag, "isoValidateRspData: TID differ")
                            else if (midR != null && !midR.equals(prof, true) && i == 42) AppLogger().logDebug(logTag, "isoValidateRspData: MID differ")
                        }
                    }
                    54 -> {
                        if (tcode == TransactionConstants.ebtBalance || tcode == TransactionConstants.balanceEnquiry) {
                            AppLogger().logDebug(logTag, "isoValidateRspData: Additional amount")
                            // An approved balance inquiry must carry field 54, because
                            // parseResponse reads the balance from it.
                            if (inputVo.responseCode == "00" && !packet.hasField(IsoField.F54_AddAmount)) return -1
                        }
                    }
                    39 -> {
                        if (!packet.hasField(IsoField.F39_ResponseCode)) {
                            AppLogger().logDebug(logTag, "isoValidateRspData: Response Code Not present"); return -1
                        }
                    }
                    60 -> {
                        // Fetch and report requests need field 60 with an EOD tag 081, the value
                        // handleResponse stores and buildDataElement60 sends back on the next
                        // request.
                        if (tcode == TransactionConstants.fetchTxn || tcode == TransactionConstants.fetchBaRpt ||
                            tcode == TransactionConstants.fetchDeRpt || tcode == 54) {
                            if (!packet.hasField(IsoField.F60_Reserved_National)) {
                                AppLogger().logDebug(logTag, "isoValidateRspData: Field 60 empty"); return -1
                            }
                            val v60 = hexToAscii(packet.getField(IsoField.F60_Reserved_National))
                            AppLogger().logDebug(logTag, "isoValidateRspData: After Ascii field-60 : $v60")
                            if (tlv.findValue(v60, "081") == null) {
                                AppLogger().logDebug(logTag, "isoValidateRspData: EOD missing"); return -1
                            }
                        }
                    }
                    62 -> {
                        // Fetches, summary and report requests and reversals end validation at
                        // field 62 with success, since their field 62 carries no reference tags to
                        // check.
                        if (tcode == TransactionConstants.fetchTxn || tcode == TransactionConstants.fetchSum || reversalTran == 1) return 0
                        if (tcode == TransactionConstants.fetchBaRpt || tcode == TransactionConstants.fetchDeRpt || tcode == 54) {
                            return 0
                        }
                        if (!packet.hasField(IsoField.F62_Reserved_Private)) {
                            AppLogger().logDebug(logTag, "isoValidateRspData: Field 62 empty"); return -1
                        }
                        val v62 = hexToAscii(packet.getField(IsoField.F62_Reserved_Private))
                        AppLogger().logDebug(logTag, "isoValidateRspData: After Ascii field-62 : $v62")
                        // A null tranNumber formats as "null". For voids a different or missing
                        // tag 051 is only logged; every other transaction reaching this point
                        // needs tag 051, all of them need tag 052, and a QR pay advice also needs
                        // the pay link in tag 057.
                        val tranNo = "%s".format(inputVo.tranNumber)
                        val tranNoR: String? = tlv.findValue(v62, "051")
                        if (tcode == TransactionConstants.voidTxn) {
                            if (!tranNo.equals(tranNoR, true)) AppLogger().logDebug(logTag, "isoValidateRspData: Tran No Mismatched")
                        } else if (tranNoR == null) { return -1 }
                        if (tlv.findValue(v62, "052") == null) return -1
                        if (tcode == TransactionConstants.qrPayAdvice) {
                            val qrPayLink = tlv.findValue(v62, "057")
                            AppLogger().logDebug(logTag, "isoValidateRspData: QR PayLink : $qrPayLink")
                            if (qrPayLink == null) return -1
                        }
                    }
                    48 -> {
                        // Field 48 is required for every transaction whose validation reached this
                        // point; its tag 001 must equal the epiId that buildAdditionalData sent,
                        // compared ignoring case.
                        if (!packet.hasField(IsoField.F48_AddData_Private)) {
                            AppLogger().logDebug(logTag, "iso_ValidateRspData: Field 48 is empty"); return -1
                        }
                        if (packet.hasField(IsoField.F48_AddData_Private)) {
                            val v48 = hexToAscii(packet.getField(IsoField.F48_AddData_Private))
                            AppLogger().logDebug(logTag, "iso_ValidateRspData: After Ascii field-48 : $v48")
                            val epi = inputVo.epiId
                            val epiR = tlv.findValue(v48, "001")
                            if (!epiR.equals(epi, true)) { AppLogger().logDebug(logTag, "iso_ValidateRspData: EPI differ"); return -1 }
                            val mmidR = tlv.findValue(v48, "002")
                            if (!epiR.equals(epi, true)) { AppLogger().logDebug(logTag, "iso_ValidateRspData: MMID differ"); return -1 }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception, such as a malformed hex field or a null response code, makes the
            // whole validation fail with -1.
            e.printStackTrace()
            return -1
        }

        return 0
    }

    // Decodes a hex string into characters, two hex digits per character.
    private fun hexToAscii(hexStr: String): String {
        // "4142" becomes "AB"; an odd-length input throws StringIndexOutOfBoundsException, which
        // validateIsoResponse turns into -1.
        val output = StringBuilder()
        var index = 0
        while (index < hexStr.length) {
            val next = index + 2
            output.append(hexStr.substring(index, next).toInt(16).toChar())
            index = next
        }
        return output.toString()
    }

    // ---- from piece 8 ----

  // Encrypted ISO data

  // Clear ISO data, zero padded to a multiple of 8 bytes before encryption

  // KSN returned by the pinpad for the encryption

  fun getTranAmount(inputVo: TranInputVo): String {
    var tranAmount: String
    val tranCode: Int
    val tranMode: Int
    tranCode = inputVo.tranCode
    tranMode = inputVo.tranMode
    // By default the amount is plain decimal text, so 1500 gives "1500". Credit tip adjustments
    // send the tip and credit pre-authorisations the amount, each zero-padded to 12 digits.
    tranAmount = inputVo.amount.toString()
    if (tranMode == TransactionConstants.credit) {
      if (tranCode == TransactionConstants.tipAdjustment) {
        tranAmount = String.format("%012d", inputVo.tipAmount)
      } else if (tranCode == TransactionConstants.preAuth) {
        tranAmount = String.format("%012d", inputVo.amount)
      }
    }
    StringPutter.send(
      "DataElement-04 : ", tranAmount, AppLogger(), logTag
    )
    return tranAmount
  }

  fun getStanNo(inputVo: TranInputVo): String {
    val stan: String
    // The STAN is zero-padded to six digits, so 42 gives "000042"; validateIsoResponse compares
    // field 11 with the same format.
    stan = String.format("%06d", inputVo.stanNo)
    StringPutter.send("DataElement-11 : ", stan, AppLogger(), logTag)
    return stan
  }

  fun getExpDate(inputVo: TranInputVo): String {
    // expiryDate is asserted non-null, so null throws NullPointerException, while an empty string
    // returns "" and is not logged.
    if (TextUtils.isEmpty(inputVo.expiryDate!!)) {
      return ""
    }
    AppLogger().logDebug(logTag, "DataElement-14 : " + inputVo.expiryDate!!)
    return inputVo.expiryDate!!
  }

  /**
   * Logs and returns the fixed value "00".
   */
  fun logDataElement24(): String {
    val field24 = "00"
    StringPutter.send("DataElement-24 : ", field24, AppLogger(), logTag)
    return field24
  }

  fun getProcessCode(inputVo: TranInputVo): String? {
    // Derives the six-digit processing code from tranCode, tranMode and parentTranCode; the
    // %02d%02d00 pattern turns (80, 0) into "800000". Branches are tested in order and the first
    // match wins.
    var process_code: String? = ""
    val tranCode: Int
    val tranMode: Int
    val parentTranCode: Int
    tranCode = inputVo.tranCode
    tranMode = inputVo.tranMode
    parentTranCode = inputVo.parentTranCode
    if (tranCode == TransactionConstants.sale || tranCode == TransactionConstants.ebtVoucherSale) {
      if (tranMode == TransactionConstants.cashTran) {
        process_code = String.format("%02d%02d00", 80, 0)
      } else if (tranMode == TransactionConstants.giftCard) {
        process_code = String.format("%02d%02d00", 71, 0)
      } else {
        process_code = String.format("%02d%02d00", 0, 0)
      }
    } else if (tranCode == TransactionConstants.qrPayAdvice) {
      process_code = String.format("%s", "730000")
    } else if (tranCode == TransactionConstants.preAuth) {
      process_code = String.format("%02d%02d00", 2, 0)
    } else if (tranCode == TransactionConstants.withdrawal) {
      // Only an EBT cash withdrawal gets "010000"; a withdrawal in another mode keeps the empty
      // string, which is still stored and then never matches a returned field 3.
      if (tranMode == TransactionConstants.ebtCash) {
        process_code = String.format("%02d%02d00", 1, 0)
      }
    } else if (tranCode == TransactionConstants.preAuth) {
      process_code = String.format("%02d%02d00", 0, 0)
    } else if (tranCode == TransactionConstants.returnTxn || tranCode == TransactionConstants.ebtVoucherReturn) {
      // Returns use "810000" in cash mode and "200000" otherwise.
      if (tranMode == TransactionConstants.cashTran) {
        process_code = String.format("%02d%02d00", 81, 0)
      } else {
        process_code = String.format("%02d%02d00", 20, 0)
      }
    } else if (tranCode == TransactionConstants.tipAdjustment) {
      process_code = String.format("%02d%02d00", 2, 0)
    } else if (tranCode == TransactionConstants.ticket || tranCode == TransactionConstants.batchUpload) {
      process_code = String.format("%02d%02d00", 0, 0)
    } else if (tranCode == TransactionConstants.settlement) {
      process_code = String.format("%02d%02d00", 92, 0)
    } else if (tranCode == TransactionConstants.settlementAfterBatch) {
      process_code = String.format("%02d%02d00", 96, 0)
    } else if (tranCode == TransactionConstants.reversal) {
      // reversal keeps an empty processing code
    } else if (tranCode == 26) {
      process_code = String.format("%02d%02d00", 1, 0)
    } else if (tranCode == 37) {
      process_code = String.format("%02d%02d00", 2, 0)
    } else if (tranCode == TransactionConstants.fetchTxn) {
      // Fetch codes depend on the parent transaction: tip adjustment "610000", pre-authorisation
      // "620000", ticket "630000", reprint "640000". Any other parent, and likewise an unmatched
      // fetchSum or code 54 parent, keeps the empty string.
      if (parentTranCode == TransactionConstants.tipAdjustment) {
        process_code = String.format("%s", "610000")
      } else if (parentTranCode == TransactionConstants.preAuth) {
        process_code = String.format("%s", "620000")
      } else if (parentTranCode == TransactionConstants.ticket) {
        process_code = String.format("%s", "630000")
      } else if (parentTranCode == TransactionConstants.reprint) {
        process_code = String.format("%s", "640000")
      }
    } else if (tranCode == TransactionConstants.fetchSum) {
      if (parentTranCode == TransactionConstants.settlement) {
        process_code = String.format("%s", "650000")
      } else if (parentTranCode == TransactionConstants.settlementAfterBatch) {
        process_code = String.format("%s", "660000")
      }
    } else if (tranCode == TransactionConstants.fetchBaRpt) {
      process_code = String.format("%s", "670000")
    } else if (tranCode == TransactionConstants.fetchDeRpt) {
      process_code = String.format("%s", "680000")
    } else if (tranCode == 54) {
      if (parentTranCode == TransactionConstants.settlement) {
        process_code = String.format("%s", "651000")
      } else if (parentTranCode == TransactionConstants.settlementAfterBatch) {
        process_code = String.format("%s", "661000")
      }
    } else if (tranCode == TransactionConstants.giftActivation) {
      process_code = String.format("%02d%02d00", 75, 0)
    } else if (tranCode == TransactionConstants.giftDeactivation) {
      process_code = String.format("%02d%02d00", 76, 0)
    } else if (tranCode == TransactionConstants.giftAddVal) {
      process_code = String.format("%02d%02d00", 73, 0)
    } else if (tranCode == TransactionConstants.balanceEnquiry || tranCode == TransactionConstants.ebtBalance) {
      process_code = String.format("%02d%02d00", 31, 0)
    } else {
      // Unknown codes return null and leave inputVo.processCode untouched, so a value stored by an
      // earlier call would still be used in validation.
      process_code = null
    }
    if (process_code != null) {
      // Storing the code on the input VO lets validateIsoResponse check field 3 of the reply, so
      // this method must run before the response is validated.
      inputVo.processCode = process_code
    }
    StringPutter.send("DataElement-03 : ", process_code, AppLogger(), logTag)
    return process_code
  }

  fun buildIsoPacket(
    In_iso: String,
    vo: TranInputVo,
    iEncryptFlag: Int,
    context: Context,
    iShowEncryptionDialog: Int
  ): String {
    // Frames a hex ISO packet as a four-digit hex total length, header 1 (fixed prefix plus
    // terminal serial), a four-digit hex ISO length, the ISO data and header 2. Encryption happens
    // only when both iShowEncryptionDialog and iEncryptFlag are 1.
    var iso = In_iso
    val messageLen: String
    val messageHdr1 = StringUtils2.concat("6000000000", ApplicationUtil().getTerminalSerial(true))
    AppLogger().logDebug(logTag, "prepareIsoPackets: iEncryptFlag +++$iEncryptFlag")
    val messageHdr2: String
    var isEncryFinshed = 0
    // If encryption to be done with passed iso
    if (iShowEncryptionDialog == 1 && iEncryptFlag == 1) {
      clearData = HexUtil2.decodeHex(iso)
      // Clear data is zero-padded to a multiple of 8 bytes: 13 bytes gets 3 zero bytes and becomes
      // 16, while 16 bytes gives fillLen 8 and stays as is.
      val fillLen = 8 - clearData!!.size % 8
      if (fillLen < 8) {
        val data2 = ByteArray(fillLen)
        Arrays.fill(data2, 0.toByte())
        val formatter = DecimalFormat("#,##0.00")
        val paddingTemp = ByteArray(clearData!!.size + fillLen)
        System.arraycopy(clearData, 0, paddingTemp, 0, clearData!!.size)
        System.arraycopy(data2, 0, paddingTemp, clearData!!.size, fillLen)
        clearData = paddingTemp
      }
      // Encrypt ISO Data using key
      try {
        AppLogger().logDebug(logTag, "isEncryFinshed Start +++ ")
        val valor_tid = PinpadEncryptor()
        val formatter1 = DecimalFormat("#,##0.00")
        AppLogger().logDebug("Clear data ", "len " + clearData!!.size)
        cachedKeyBytes = valor_tid.encryptData(clearData!!)
        // 98 is the ISO_ENC_P2PE key slot
        cachedSessionBytes = valor_tid.manager.getKeyBytes(98)
        DecimalFormat("#,##0.00")
        var out_data = ""
        // Both loops format the encrypted bytes and KSN as uppercase hex only for the debug log.
        for (b in cachedKeyBytes!!) {
          val str = String.format("%02X", b)
          out_data += str
        }
        AppLogger().logDebug("Encrypt out = ", out_data)
        DecimalFormat("#,##0.00")
        var pinBlocKsnResl = ""
        for (i in cachedSessionBytes!!.indices) {
          val str = String.format("%02X", cachedSessionBytes!![i])
          pinBlocKsnResl += str
        }
        AppLogger().logDebug("Encrypt ksn = ", pinBlocKsnResl)
        DecimalFormat("#,##0.00")
        out_data = ""
        for (b in cachedKeyBytes!!) {
          val str = String.format("%02X", b)
          out_data += str
        }
        AppLogger().logDebug("Encrypt out = ", out_data)
        DecimalFormat("#,##0.00")
        pinBlocKsnResl = ""
        for (i in cachedSessionBytes!!.indices) {
          val str = String.format("%02X", cachedSessionBytes!![i])
          pinBlocKsnResl += str
        }
        AppLogger().logDebug("Encrypt pinBlocKsn = ", pinBlocKsnResl)
        AppLogger().logDebug(logTag, "isEncryFinshed singleEncrypt +++ ")
      } catch (e: Exception) {
        // A failure here is logged and passed on to the caller, so no packet is assembled.
        AppLogger().logDebug("singleEncrypt", e.toString())
        throw e
      }
      AppLogger().logDebug(logTag, "isEncryFinshed end +++ ")

      val formatter4 = DecimalFormat("#,##0.00")
      var onEncyptPacket = ""
      for (b in cachedKeyBytes!!) { //onEncyptPacket is encodeData
        val str = String.format("%02X", b)
        onEncyptPacket += str
      }

      val formatter2 = DecimalFormat("#,##0.00")
      // KSN as hex, then each hex character as its own hex code
      val bPacketInHex = HexUtil2.encodeHex(cachedSessionBytes)!!
      val bPacketHex = bPacketInHex.toCharArray()
      val hex = StringBuilder()
      for (ch in bPacketHex) {
        hex.append(Integer.toHexString(ch.code))
      }
      val bPacketStrInHex = hex.toString()
      DecimalFormat("#,##0.00")
      var checksum_byte: Byte = 0
      // The header checksum is the XOR of every encrypted byte: bytes 0x12 and 0x34 give 0x26,
      // written as "26".
      for (datab in cachedKeyBytes!!) {
        checksum_byte = (checksum_byte.toInt() xor datab.toInt()).toByte()
      }
      // Header carries the LRC checksum of the encrypted data.
      val lrcCheckSum = String.format("%02X", checksum_byte)
      messageHdr2 =
        ApplicationUtil().buildHeader(bPacketStrInHex, lrcCheckSum, iEncryptFlag, context)!!
      // From here on the packet body is the encrypted hex, so the length below counts encrypted
      // bytes.
      iso = onEncyptPacket
      isEncryFinshed = 1
    } else {
      // Unencrypted packets still carry an XOR checksum, computed over the clear bytes, and use an
      // empty KSN with flag 2 in buildHeader.
      val isoBytes = HexUtil2.decodeHex(iso)
      DecimalFormat("#,##0.00")
      var checksum_byte: Byte = 0
      for (datab in isoBytes) {
        checksum_byte = (checksum_byte.toInt() xor datab.toInt()).toByte()
      }
      val checkSum = String.format("%02X", checksum_byte)
      messageHdr2 = ApplicationUtil().buildHeader("", checkSum, 2, context)!!
    }

    // The ISO length is the byte count in four lowercase hex digits, so 300 bytes gives "012c";
    // the unencrypted path decodes the hex again to count the bytes.
    if (isEncryFinshed == 1) {
      messageLen = String.format("%04x", cachedKeyBytes!!.size)
    } else {
      clearData = HexUtil2.decodeHex(iso)
      messageLen = String.format("%04x", clearData!!.size)
    }
    val msg = messageHdr1 + messageLen + iso + messageHdr2
    // The total length counts bytes as half the hex character count: 600 characters give 300 bytes
    // and the prefix "012c".
    val msgLen = msg.length / 2
    return StringUtils2.concat(String.format("%04x", msgLen), msg)
  }

  fun getLocalDate(): String {
    DecimalFormat("#,##0.00")
    // Formats the device date as four digits, month then day, using the default locale.
    val date = SimpleDateFormat("MMdd", Locale.getDefault()).format(Date())
    StringPutter.send("DataElement-13 : ", date, AppLogger(), logTag)
    return date
  }

  fun getMessageType(inputVo: TranInputVo): String? {
    val tranCode = inputVo.tranCode
    val tranMode = inputVo.tranMode
    // Cash-mode sales, withdrawals and returns go as "0220" and other modes as "0200";
    // validateIsoResponse expects "0230" and "0210" in reply. An unlisted code returns null.
    val messageType: String?
    if (tranCode == TransactionConstants.sale || tranCode == TransactionConstants.ebtVoucherSale
      || tranCode == TransactionConstants.withdrawal || tranCode == TransactionConstants.returnTxn
      || tranCode == TransactionConstants.ebtVoucherReturn
    ) {
      if (tranMode != TransactionConstants.cashTran) {
        messageType = "0200"
      } else {
        messageType = "0220"
      }
    } else if (tranCode == TransactionConstants.qrPayAdvice) {
      messageType = "0800"
    } else if (tranCode == TransactionConstants.preAuth) {
      messageType = "0100"
    } else if (tranCode == TransactionConstants.preAuth) {
      messageType = "0100"
    } else if (tranCode == TransactionConstants.tipAdjustment || tranCode == TransactionConstants.ticket) {
      messageType = "0220"
    } else if (tranCode == TransactionConstants.settlement || tranCode == TransactionConstants.settlementAfterBatch) {
      messageType = "0500"
    } else if (tranCode == TransactionConstants.reversal) {
      messageType = "0400"
    } else if (tranCode == TransactionConstants.batchUpload) {
      messageType = "0320"
    } else if (tranCode == 26 || tranCode == 37 || tranCode == TransactionConstants.fetchTxn
      || tranCode == TransactionConstants.fetchSum || tranCode == TransactionConstants.fetchBaRpt
      || tranCode == TransactionConstants.fetchDeRpt || tranCode == 54
    ) {
      // network management messages
      messageType = "0800"
    } else if (tranCode == TransactionConstants.giftActivation || tranCode == TransactionConstants.giftDeactivation) {
      messageType = "0300"
    } else if (tranCode == TransactionConstants.giftAddVal) {
      messageType = "0200"
    } else if (tranCode == TransactionConstants.balanceEnquiry || tranCode == TransactionConstants.ebtBalance) {
      messageType = "0100"
    } else {
      messageType = null
    }
    StringPutter.send("DataElement-00 : ", messageType, AppLogger(), logTag)
    return messageType
  }

  fun getLocalTime(): String {
    DecimalFormat("#,##0.00")
    // Formats the device time as six digits, hours, minutes and seconds, using the default locale.
    val time = SimpleDateFormat("HHmmss", Locale.getDefault()).format(Date())
    StringPutter.send("DataElement-12 : ", time, AppLogger(), logTag)
    return time
  }
}
