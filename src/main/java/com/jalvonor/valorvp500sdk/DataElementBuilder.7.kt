package com.jalvonor.valorvp500sdk

import com.jalvonor.valorsdk.ValorSDK
import com.jalvonor.valorsdk.Vo.TranInputVo

object DataElementBuilder {

    @JvmField var cachedSessionBytes: ByteArray? = null
    @JvmField var cachedKeyBytes:     ByteArray? = null

    @JvmField var logTag = DataElementBuilder::class.java.simpleName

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
            for (i in 0..64) {
                when (i) {
                    3 -> {
                        val processingCode = inputVo.processCode
                        if (packet.hasField(IsoField.F3_ProcessCode)) {
                            val value = packet.getField(IsoField.F3_ProcessCode)
                            AppLogger().logDebug(logTag, "isoValidateRspData: After Ascii field-$i : $value")
                            if (processingCode == null || !value.equals(processingCode, ignoreCase = true)) {
                                AppLogger().logDebug(logTag, "isoValidateRspData: Processing Code Differs$processingCode : $value")
                                return -1
                            }
                        }
                    }
                    0 // Message type indicator
                    -> {
                        val mti: String = when {
                            tcode == TranConstants.SALE || tcode == TranConstants.EBT_VOUCHER_SALE ||
                                    tcode == TranConstants.WITHDRAWAL || tcode == TranConstants.VOID_TRAN ||
                                    tcode == TranConstants.RETURN || tcode == TranConstants.EBT_VOUCHER_RETURN -> {
                                if (tranMode == TranConstants.CASH_TRAN) "0230" else "0210"
                            }
                            tcode == TranConstants.PRE_AUTH    -> "0110"
                            tcode == TranConstants.PRE_SALE_TICKET_ADJUST ||
                                    tcode == TranConstants.TICKET_ADJUST   -> "0230"
                            tcode == TranConstants.SETTLEMENT || tcode == TranConstants.SETTLEMENT_AFTER_BATCH -> "0510"
                            tcode == TranConstants.BATCH_UPLOAD -> "0330"
                            tcode == 26 -> "0810"
                            tcode == 37 -> "0810"
                            tcode == TranConstants.EBT_BALANCE || tcode == TranConstants.BALANCE_ENQUIRY -> "0110"
                            tcode == TranConstants.FETCH_TRANSACTION || tcode == TranConstants.FETCH_SUMMARY ||
                                    tcode == TranConstants.FETCH_BATCH_REPORT || tcode == TranConstants.FETCH_DE_REPORT ||
                                    tcode == 54 || tcode == TranConstants.QRCODE_PAY_ADVICE -> "0810"
                            tcode == TranConstants.GIFT_ACTIVATION || tcode == TranConstants.GIFT_DEACTIVATION -> "0310"
                            tcode == TranConstants.GIFT_ADD_VAL -> "0210"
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
                            val inputAmt: String = if (tcode == TranConstants.PRE_SALE_TICKET_ADJUST)
                                "%012d".format(inputVo.tipAmount) else "%012d".format(inputVo.amount)
                            AppLogger().logDebug(logTag, "isoValidate" + "Rsp Data: After Ascii field-$i :" + value + ":")
                            AppLogger().logDebug(logTag, "isoValidateRspData: Given Amount :" + inputAmt + ":")
                            if (value.compareTo(inputAmt) != 0) {
                                if (inputVo.responseCode != "10") {
                                    AppLogger().logDebug(logTag, "isoValidateRspData: amount differ")
                                    return -1
                                } else {
                                    ValorSDK.tranOutputVo!!.partialApproved = 1
                                }
                            }
                        }
                    }
                    11 -> {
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
                        if (tcode !in listOf(TranConstants.SETTLEMENT, TranConstants.FETCH_TRANSACTION, TranConstants.FETCH_BATCH_REPORT,
                                TranConstants.FETCH_DE_REPORT, TranConstants.FETCH_SUMMARY, 54, TranConstants.QRCODE_PAY_ADVICE) &&
                            i == 38 && tranMode != TranConstants.CASH_TRAN && reversalTran != null &&
                            reversalTran == 0 && i == 38 && tranMode != TranConstants.GIFT_CARD) {
                            if (sAuthIdResponse == null) {
                                AppLogger().logDebug(logTag, "iso_ValidateRspData: sAuthIdResponse null"); return -1
                            }
                        }
                        if (tcode == TranConstants.VOID_TRAN && tranMode != TranConstants.GIFT_CARD) {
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
                        if (!sResponseCode!!.startsWith("00")) {
                            AppLogger().logDebug(logTag, "iso_ValidateRspData: Declined Txn Empty TID allowed"); return 0
                        }
                        if (tcode !in listOf(TranConstants.SETTLEMENT, TranConstants.FETCH_TRANSACTION, TranConstants.FETCH_BATCH_REPORT,
                                TranConstants.FETCH_DE_REPORT, TranConstants.FETCH_SUMMARY, 54) &&
                            tranMode != TranConstants.CASH_TRAN && reversalTran == 0 &&
                            tranMode != TranConstants.GIFT_CARD && tcode != TranConstants.QRCODE_PAY_ADVICE) {
                            AppLogger().logDebug(logTag, "iso_ValidateRspData: checking 41 and 42")
                            if (i == 41 && !packet.hasField(IsoField.F41_CA_TerminalID)) {
                                AppLogger().logDebug(logTag, "isoValidateRspData: 41 not found "); return -1
                            } else if (i == 42 && !packet.hasField(IsoField.F42_CA_ID)) {
                                AppLogger().logDebug(logTag, "isoValidateRspData: 42 not found"); return -1
                            }
                        }
                        if (tcode == TranConstants.VOID_TRAN) {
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
                        if (tcode == TranConstants.EBT_BALANCE || tcode == TranConstants.BALANCE_ENQUIRY) {
                            AppLogger().logDebug(logTag, "isoValidateRspData: Additional amount")
                            if (inputVo.responseCode == "00" && !packet.hasField(IsoField.F54_AddAmount)) return -1
                        }
                    }
                    39 -> {
                        if (!packet.hasField(IsoField.F39_ResponseCode)) {
                            AppLogger().logDebug(logTag, "isoValidateRspData: Response Code Not present"); return -1
                        }
                    }
                    60 -> {
                        if (tcode == TranConstants.FETCH_TRANSACTION || tcode == TranConstants.FETCH_BATCH_REPORT ||
                            tcode == TranConstants.FETCH_DE_REPORT || tcode == 54) {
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
                        if (tcode == TranConstants.FETCH_TRANSACTION || tcode == TranConstants.FETCH_SUMMARY || reversalTran == 1) return 0
                        if (tcode == TranConstants.FETCH_BATCH_REPORT || tcode == TranConstants.FETCH_DE_REPORT || tcode == 54) {
                            return 0
                        }
                        if (!packet.hasField(IsoField.F62_Reserved_Private)) {
                            AppLogger().logDebug(logTag, "isoValidateRspData: Field 62 empty"); return -1
                        }
                        val v62 = hexToAscii(packet.getField(IsoField.F62_Reserved_Private))
                        AppLogger().logDebug(logTag, "isoValidateRspData: After Ascii field-62 : $v62")
                        val tranNo = "%s".format(inputVo.tranNumber)
                        val tranNoR: String? = tlv.findValue(v62, "051")
                        if (tcode == TranConstants.VOID_TRAN) {
                            if (!tranNo.equals(tranNoR, true)) AppLogger().logDebug(logTag, "isoValidateRspData: Tran No Mismatched")
                        } else if (tranNoR == null) { return -1 }
                        if (tlv.findValue(v62, "052") == null) return -1
                        if (tcode == TranConstants.QRCODE_PAY_ADVICE) {
                            val qrPayLink = tlv.findValue(v62, "057")
                            AppLogger().logDebug(logTag, "isoValidateRspData: QR PayLink : $qrPayLink")
                            if (qrPayLink == null) return -1
                        }
                    }
                    48 -> {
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
            e.printStackTrace()
            return -1
        }

        return 0
    }

    // Decodes a hex string into characters, two hex digits per character.
    private fun hexToAscii(hexStr: String): String {
        val output = StringBuilder()
        var index = 0
        while (index < hexStr.length) {
            val next = index + 2
            output.append(hexStr.substring(index, next).toInt(16).toChar())
            index = next
        }
        return output.toString()
    }

}
