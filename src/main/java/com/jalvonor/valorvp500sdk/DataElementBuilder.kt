package com.jalvonor.valorvp500sdk

import com.jalvonor.valorsdk.ValorSDK
import com.jalvonor.valorsdk.Vo.BatchUtils
import com.jalvonor.valorsdk.Vo.FetchVO
import com.jalvonor.valorsdk.Vo.SummaryVO
import com.jalvonor.valorsdk.Vo.TranInputVo

// Holds cached byte buffers and a log tag, and routes a raw response into the
// summary, batch, report, tip and fetch lists of the transaction output.
object DataElementBuilder {

    var cachedBytes: ByteArray? = null
    var storedBytes: ByteArray? = null
    var logTag: String = this::class.java.simpleName
    var scratchBytes: ByteArray = ByteArray(10)

    /**
     * Writes its results into the shared ValorSDK.TranOutputVo rather than returning them, so that
     * object must be set before the call. Fetch, batch, report and tip lists are appended to, so
     * entries from earlier calls stay until the caller clears them.
     */
    fun handleResponse(response: String?, oVo: TranInputVo) {
        val data = ArrayList<FetchVO>()
        val tranCode = oVo.tranCode
        val parentTranCode = oVo.parentTranCode

        val tlvUtil = TlvParser()
        val fetchRsp = TransactionConstants.accessors.fetchRsp
        val fetchSumm = TransactionConstants.fetchSum
        val fetchBaRpt=TransactionConstants.fetchBaRpt
        // Any other transaction code returns here without reading the response. Code 54 is handled
        // by the tip summary parser further down.
        if (tranCode != fetchRsp && tranCode != fetchSumm && tranCode != fetchBaRpt&&tranCode!=TransactionConstants.fetchDeRpt&&tranCode!=54) {
            return
        }
        // Once the code passes the filter, a null response throws here.
        val rspMSg = response!!

        val field081 = "081"
        val eodToken=tlvUtil.findValue(rspMSg, field081)
        if (eodToken != null) {

            // A tag 081 value that is not numeric throws NumberFormatException, and nothing in
            // this method catches it. The same value is written to both the shared output and the
            // input object.
            ValorSDK.TranOutputVo!!.eod = eodToken.toInt()
            oVo.eod = eodToken.toInt()
        }

        val field082 = "082"
        val totalNumTransactions =tlvUtil.findValue(rspMSg, field082)
        if (totalNumTransactions != null) {

            // Tag 082 is parsed the same way, so a non-numeric count also throws.
            ValorSDK.TranOutputVo!!.totalTran = totalNumTransactions.toInt()
        }

        val fetchAll = TransactionConstants.summaryRoot

        // The parent code is checked before the transaction code. With one of these parents, even
        // a batch or detail report response is parsed as a fetch list and never reaches the report
        // branch.
        if (parentTranCode == fetchAll || parentTranCode == TransactionConstants.tipAdjustment ||parentTranCode == TransactionConstants.ticket||parentTranCode==TransactionConstants.reprint) {
            val field080 = "080"
            val token = tlvUtil.findValue(rspMSg, field080)

            if (token != null) {
                val rsp = FetchResponseParser.parseFetchResp(token, oVo)!!
                data.addAll(rsp)
                println("ValorSDK.TranOutputVo?.fetchVOList!!.size = ${ValorSDK.TranOutputVo?.fetchVOList!!.size}")
                // Appends to the existing list. The size is printed before and after the add so
                // the growth shows in the output.
                ValorSDK.TranOutputVo!!.fetchVOList!!.addAll(data)

                println("ValorSDK.TranOutputVo?.fetchVOList!!.size = ${ValorSDK.TranOutputVo?.fetchVOList!!.size}")
            }

        } else if(tranCode != fetchBaRpt && tranCode != TransactionConstants.fetchDeRpt && tranCode != 54){
            val field080 = "080"
            val summaryString = tlvUtil.findValue(rspMSg, field080)
            if (summaryString != null) {
                var summaryObj: SummaryVO? = null
                try {
                    // Strips one trailing semicolon, so "7|E1;" becomes "7|E1".
                    val cleaned = summaryString.replace(";$".toRegex(), "")
                    // Without a pipe no SummaryVO is built, and the null check at the assignment
                    // below then throws.
                    if (cleaned.contains("|")) {
                        // A field's position alone picks the property. For example, "7|E1" sets
                        // batch to "7" and epiID to "E1" and leaves every other property unset.
                        // Fields after position 73 are ignored, and an empty segment assigns an
                        // empty string.
                        val fields = cleaned.split("\\|".toRegex()).toTypedArray()
                        summaryObj = SummaryVO()
                        var i = 0
                        val n = fields.size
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
                                15 -> fields[15]?.let { summaryObj.ebtCashCount = it }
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
                    e.printStackTrace()
                    AppLogger().logDebug(
                        SummaryParser.logTag,
                        e.toString()
                    )
                }
                // Replaces any earlier summary instead of accumulating it.
                ValorSDK.TranOutputVo!!.openCloseSummaryVO = summaryObj!!
            }
        }
        else if(tranCode==fetchBaRpt||tranCode==TransactionConstants.fetchDeRpt||tranCode==54){
           val field080= "080"
            val batchBytes = tlvUtil.findValue(rspMSg, field080)
            if(batchBytes!= null){
                if(tranCode==fetchBaRpt){
                    val batchList = BatchUtils.parseBatchList(batchBytes)!!
                    // The safe call means a null batch list drops the parsed batches silently. The
                    // detail and tip lists below throw instead when they are null.
                    ValorSDK.TranOutputVo!!.fetchBatchVOList?.addAll(batchList)
                }
                if(tranCode==TransactionConstants.fetchDeRpt){
                    val rsp= SummaryParser.parseDetailSummaries(batchBytes,oVo)!!
                    ValorSDK.TranOutputVo!!.reportSummaryVOList!!.addAll(rsp)
                }
                if(tranCode==54){
                    val rsp=TipSummaryParser.parseTipSummaries(batchBytes,oVo)!!
                    ValorSDK.TranOutputVo!!.tipSummaryVOList!!.addAll(rsp)

                }
            }
        }

    }



}
