/*
 * Turns a TranInputVo into a finished ISO 8583 message string, or null when building fails.
 * buildIsoMessage asks TranBitMapper which data element numbers apply, then walks them in that
 * order. It fills a FieldBuilder with values taken from the input or computed by
 * DataElementBuilder. The builder is then built into a PacketMessage, and the first four
 * characters of its text are replaced with the message type from DataElementBuilder. Any exception
 * while filling or building is logged with its stack frames and turns into a null result.
 */
package com.jalvonor.valorvp500sdk

import com.jalvonor.valorsdk.Constants.Paymentmode
import com.jalvonor.valorsdk.Vo.TranInputVo

/**
 * Top-level builder for a complete ISO 8583 message.
 */
object IsoMessageBuilder {

    /**
     * Simple name of this object's class, used as the log tag for the builder's own debug lines.
     */
    private var className: String = this.javaClass.simpleName

    /**
     * Returns null if any field step or build() throws, so a caller must treat null as no message
     * at all, not as an empty one.
     */
    fun buildIsoMessage(inputVo: TranInputVo): String? {
        val dataElement = ArrayList<String>()
        val isoMessage = FieldBuilder<Any>()

        // ISO 8583 version 1987
        AppLogger().logDebug("$className", "ISO8583 1987 Version code: 2")
        isoMessage.prefix = "0"
        isoMessage.middle = "0"
        isoMessage.suffix = "0"

        println("isoMessage lTranBit of = $isoMessage")
        var packetMessage: PacketMessage?

        try {
            // The returned list decides which elements are set and in what order. A null list
            // throws here and ends in the catch, so the method returns null. Numbers not handled
            // by the when below are skipped silently.
            val lTranBit = TranBitMapper.filterBits(inputVo)!!

            println("lTranBit of = $lTranBit")

            // Holds the latest result of the DE60 to DE63 builders; it is reassigned for each of
            // those elements and not read after the loop.
            var track2: String? = ""

            for (i in lTranBit) {
                when (i) {
                    // If bit 2 is listed but the PAN is absent, DE2 is left unset instead of
                    // failing; DE35 and DE45 follow the same rule for their track data.
                    2 -> if (inputVo.pan != null) {
                        AppLogger().logDebug(DataElementBuilder.logTag, "DataElement-02 length : ${inputVo.pan?.length}")
                        isoMessage.setField(IsoField.F2_PAN, inputVo.pan)
                    }

                    3 -> isoMessage.setField(IsoField.F3_ProcessCode, DataElementBuilder.getProcessCode(inputVo))

                    4 -> {
                        val amount = DataElementBuilder.getTranAmount(inputVo)
                        // A zero amount leaves DE4 out even though bit 4 was listed; for example,
                        // an amount whose toInt() is 1500 is set, while one giving 0 is not.
                        if (amount.toInt() > 0) isoMessage.setField(IsoField.F4_AmountTransaction, amount)
                    }

                    11 -> isoMessage.setField(IsoField.F11_STAN, DataElementBuilder.getStanNo(inputVo))
                    12 -> isoMessage.setField(IsoField.F12_LocalTime, DataElementBuilder.getLocalTime())
                    13 -> isoMessage.setField(IsoField.F13_LocalDate, DataElementBuilder.getLocalDate())
                    14 -> isoMessage.setField(IsoField.F14_ExpirationDate, DataElementBuilder.getExpDate(inputVo))
                    22 -> isoMessage.setField(IsoField.F22_EntryMode, DataElementBuilder.getPosEntryModeCode(inputVo))
                    24 -> isoMessage.setField(IsoField.F24_NII_FunctionCode, DataElementBuilder.logDataElement24())
                    25 -> isoMessage.setField(IsoField.F25_POS_ConditionCode, DataElementBuilder.getPosConditionCode(inputVo))
                    35 -> if (inputVo.track2 != null) {
                        AppLogger().logDebug(
                            DataElementBuilder.logTag, "DataElement-35 length : ${inputVo.track2?.length}"
                        )
                        isoMessage.setField(IsoField.F35_Track2, inputVo.track2)
                    }

                    37 -> {
                        AppLogger().logDebug(DataElementBuilder.logTag, "DataElement-37 : ${inputVo.rrn}")
                        isoMessage.setField(IsoField.F37_RRN, inputVo.rrn)
                    }

                    38 -> isoMessage.setField(IsoField.F38_AuthIdResponse, DataElementBuilder.getAuthCodeField(inputVo))
                    39 -> {
                        AppLogger().logDebug(DataElementBuilder.logTag, "DataElement-39 ${inputVo.responseCode}")
                        isoMessage.setField(IsoField.F39_ResponseCode, inputVo.responseCode)
                    }

                    // terminal id is right-padded with spaces to 8 characters
                    41 -> if (inputVo.terminalId != null) {
                        // For example, "T123" becomes "T123" followed by four spaces; padEnd never
                        // shortens, so a longer id is sent at its full length.
                        isoMessage.setField(IsoField.F41_CA_TerminalID, inputVo.terminalId!!.padEnd(8, ' '))
                    }

                    // merchant id is right-padded with spaces to 15 characters
                    42 -> if (inputVo.mid != null) {
                        // As with DE41, a mid of 15 or more characters is sent unchanged.
                        isoMessage.setField(IsoField.F42_CA_ID, inputVo.mid!!.padEnd(15, ' '))
                    }

                    45 -> if (inputVo.track1 != null) {
                        AppLogger().logDebug(
                            DataElementBuilder.logTag, "DataElement-45 length : ${inputVo.track1?.length}"
                        )
                        isoMessage.setField(IsoField.F45_Track1, inputVo.track1)
                    }

                    46 -> if (inputVo.track2 != null && inputVo.track2Ksn != null) {
                        // DE46 is set only when both track2 and its KSN are present; if either one
                        // is missing, the element is skipped.
                        isoMessage.setField(IsoField.F46_AddData_ISO, DataElementBuilder.buildTrack2Data(inputVo))
                    }

                    48 -> isoMessage.setField(IsoField.F48_AddData_Private, DataElementBuilder.buildAdditionalData(inputVo))
                    // The PIN block goes in as raw bytes through setFieldBytes rather than as a
                    // string.
                    52 -> isoMessage.setFieldBytes(IsoField.F52_PIN, DataElementBuilder.getPinBlockBytes(inputVo))
                    53 -> {
                        AppLogger().logDebug(DataElementBuilder.logTag, "DataElement-53 ${inputVo.pinBlocKsn}")
                        isoMessage.setField(IsoField.F53_SecurityControlInfo, inputVo.pinBlocKsn)
                    }

                    54 -> {
                        // DE54 is always set once bit 54 is listed: an empty result from
                        // buildDataElement54 is stored as an empty string, not skipped.
                        val addAmount = DataElementBuilder.buildDataElement54(inputVo)
                        if (addAmount.isNotEmpty()) {
                            isoMessage.setField(IsoField.F54_AddAmount, addAmount)
                        } else {
                            isoMessage.setField(IsoField.F54_AddAmount, "")
                        }
                    }

                    55 -> {
                        // DE55Data must be non-null whenever bit 55 is listed, even for entry
                        // modes that do not use it; a null here throws and the method returns
                        // null.
                        val de55Data = inputVo.DE55Data!!
                        println("1.tlvLen of data = ${de55Data.length}")
                        // Only EMV and contactless EMV entry modes carry DE55; for other modes the
                        // data is read but the field stays unset. The hex text is decoded to
                        // bytes, so "9F02" becomes the two bytes 0x9F and 0x02.
                        if (inputVo.posEntryMode == Paymentmode().EMV ||
                            inputVo.posEntryMode == Paymentmode().CLESS_EMV
                        ) {
                            println("tlvLen of data = $inputVo.DE55Data")
                            val iccBytes = HexUtil2.decodeHex(inputVo.DE55Data)
                            isoMessage.setFieldBytes(IsoField.F55_ICC, iccBytes)
                            AppLogger().logDebug("$className", "DataElement-55 $iccBytes")
                        }
                    }

                    60 -> {
                        track2 = DataElementBuilder.buildDataElement60(inputVo)
                        // DE60, DE61 and DE63 are left out when their builder returns null or
                        // empty text.
                        if (track2 != null && track2.isNotEmpty()) {
                            isoMessage.setField(IsoField.F60_Reserved_National, track2)
                            AppLogger().logDebug("$className", "DataElement-60 $track2")
                        }
                    }

                    61 -> {
                        track2 = DataElementBuilder.buildDataElement61(inputVo)
                        if (track2 != null && track2.isNotEmpty()) {
                            isoMessage.setField(IsoField.F61_Reserved_Private, track2)
                            AppLogger().logDebug("$className", "DataElement-61 $track2")
                        }
                    }

                    62 -> {
                        // Unlike DE60, DE61 and DE63, a null from buildDataElement62 throws here,
                        // so the whole message fails with null instead of omitting DE62.
                        track2 = DataElementBuilder.buildDataElement62(inputVo)!!
                        if (track2 != null && track2.isNotEmpty()) {
                            isoMessage.setField(IsoField.F62_Reserved_Private, track2)
                            AppLogger().logDebug("$className", "DataElement-62 $track2")
                        }
                    }

                    63 -> {
                        track2 = DataElementBuilder.buildDataElement63(inputVo)
                        if (track2 != null && track2.isNotEmpty()) {
                            isoMessage.setField(IsoField.F63_Reserved_Private, track2)
                            AppLogger().logDebug("$className", "DataElement-63 $track2")
                        }
                    }
                }
            }
            // build() runs inside the try, so a failure there also yields null.
            packetMessage = isoMessage.build()

        } catch (e: Exception) {
            // Every exception from the loop or from build() lands here; it is logged, and
            // packetMessage becomes null so the method returns null.
            AppLogger().logDebug("$className", "$e")
            try {
                val message = e.message

                AppLogger().logDebug("printExceptioninfo", "EXCEPTION")

                for (i in 0 until e.stackTrace.size) {
                    // Frames with no line number available report zero or a negative value and are
                    // skipped, so only located frames are logged with their class and method.
                    if (e.stackTrace[i].lineNumber > 0) {
                        val tmp = e.stackTrace[i].lineNumber.toString()
                        if (tmp != null) AppLogger().logDebug(
                            "printExceptioninfo", " Line Number:$tmp"
                        )
                        val tmp2 = e.stackTrace[i].className
                        if (tmp2 != null) AppLogger().logDebug(
                            "printExceptioninfo", "Error Class : $tmp2"
                        )
                        val tmp3 = e.stackTrace[i].methodName
                        if (tmp3 != null) AppLogger().logDebug(
                            "printExceptioninfo", " Function Name : $tmp3"
                        )
                    }
                }

                if (message != null) {
                    AppLogger().logDebug("printExceptioninfo", " Error Message: $message")
                }
            } catch (e1: Exception) {
                // An error while logging is itself only logged, so the outer failure still ends
                // with a null message.
                e1.printStackTrace()
                AppLogger().logDebug("printSimInfo", e1.toString())
            }
            packetMessage = null
        }

        if (packetMessage != null) {
            AppLogger().logDebug("$className", "isoMsg-- length ${packetMessage.toString().length}")
            // The message type is chosen from the input only here, after the fields are built, and
            // is never set on the FieldBuilder.
            val msgType = DataElementBuilder.getMessageType(inputVo)
            AppLogger().logDebug("$className", "dataElement0 $msgType")

            val mType = packetMessage.toString()
            // The first four characters of the built text are replaced with msgType. For example,
            // if msgType is "0200" and the built text begins "0000", the result is "0200" followed
            // by the same remainder. This step runs outside the try, so built text shorter than
            // four characters would throw to the caller.
            val isoFinalMessage = msgType + mType.substring(4)
            AppLogger().logDebug("$className", "isoFinalMessage length ${isoFinalMessage.length}")
            return isoFinalMessage
        }

        return null
    }
}
