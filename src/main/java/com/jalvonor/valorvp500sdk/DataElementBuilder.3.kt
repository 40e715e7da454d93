package com.jalvonor.valorvp500sdk

import com.jalvonor.valorsdk.Constants.Paymentmode
import com.jalvonor.valorsdk.ValorSDK
import com.jalvonor.valorsdk.Vo.TranInputVo
import java.nio.ByteBuffer
import java.text.DecimalFormat

// Parses host responses and builds the ISO data elements of a request.
object DataElementBuilder {
    @JvmField
    var logTag: String = this::class.java.simpleName

    @JvmField
    var cachedKeyBytes: ByteArray? = null

    @JvmField
    var cachedSessionBytes: ByteArray? = null

    // Layout of a response: 2 bytes, 27 bytes header, 2 bytes hex length, ISO data of that length,
    // then a tail whose first byte tells whether the data is encrypted ("00" = plain).
    fun processIsoResponse(sRsp: String, vo: TranInputVo?): Int {
        var hsmCode: String
        try {
            // The response length is not checked up front. A response too short for any slice,
            // including the two code bytes 33 bytes into the tail, throws here and leaves hsmCode
            // empty, so the result is -4.
            val bytes = HexUtil2.hexToByte(sRsp)
            HexUtil2.bufferToHex(ByteBuffer.allocate(2).put(bytes, 0, 2))
            HexUtil2.bufferToHex(ByteBuffer.allocate(27).put(bytes, 2, 27))
            // The length is read from bytes 27-28, which are also the last two bytes of the header
            // slice, so header + data below is one contiguous run of bytes starting at offset 2.
            val lengthHex = HexUtil2.bufferToHex(ByteBuffer.allocate(2).put(bytes, 27, 2))
            // Two bytes read as hex give a byte count, for example 0x01 0x2C gives "012C", which
            // is 300 bytes of data starting at offset 29.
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
            while (index < codeHex.length) {
                val nextIndex = index + 2
                // Each byte becomes one character, so 0x56 0x48 gives "VH".
                output.append(codeHex.substring(index, nextIndex).toInt(16).toChar())
                index = nextIndex
            }
            hsmCode = output.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            hsmCode = ""
        }
        // The checks on ValorSDK.TranOutputVo sit outside any try, so a null output object throws
        // out of this method.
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
        // Only "00" goes on to parse the ISO data. Any other code, including an empty one, is
        // copied to vo and returns -4.
        if (hsmCode.equals("00", true)) {
            var message: PacketMessage? = null
            try {
                val bytes = HexUtil2.hexToByte(sRsp)
                HexUtil2.bufferToHex(ByteBuffer.allocate(2).put(bytes, 0, 2))
                val header = HexUtil2.bufferToHex(ByteBuffer.allocate(27).put(bytes, 2, 27))
                val lengthHex = HexUtil2.bufferToHex(ByteBuffer.allocate(2).put(bytes, 27, 2))
                val dataLength = Integer.parseInt(lengthHex!!, 16)
                val data = HexUtil2.bufferToHex(ByteBuffer.allocate(dataLength).put(bytes, 29, dataLength))
                val tailOffset = dataLength + 29
                val tailLength = bytes.size - tailOffset
                val tail = HexUtil2.bufferToHex(ByteBuffer.allocate(tailLength).put(bytes, tailOffset, tailLength))!!
                val encryptionFlag: String? = if (tail.length >= 2) tail.substring(0, 2) else null
                if (tail.length >= 4) {
                    tail.substring(2, 4)
                }
                // Empty data or a tail under one byte leaves message null, which logs an empty
                // response and returns -2.
                if (data != "" && encryptionFlag != null) {
                    // Any flag other than "00" sends the data through PinpadHelper().decryptData
                    // before it is parsed behind the same header.
                    if (encryptionFlag == "00") {
                        val parsed = PacketMessage()
                        parsed.parse(HexUtil2.hexToByte(header + data), true)
                        message = parsed
                    } else {
                        DecimalFormat("#,##0.00")
                        val size = data!!.length / 2
                        val encrypted = ByteArray(size)
                        for (byteIndex in 0 until size) {
                            val offset = byteIndex * 2
                            encrypted[byteIndex] = data.substring(offset, offset + 2).toInt(16).toByte()
                        }
                        val plainData = HexUtil2.bytesToHex(PinpadHelper().decryptData(encrypted))
                        val parsed = PacketMessage()
                        parsed.parse(HexUtil2.hexToByte(header + plainData), true)
                        message = parsed
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                message = null
            }
            // This is the default for a null message and for any exception below, such as vo being
            // null at the vo!! checks.
            result = -2
            try {
                if (message != null) {
                    var rspCode: String?
                    if (message.fields.containsKey(39)) {
                        rspCode = HexUtil2.hexToText(message.getField(IsoField.F39_ResponseCode))
                        // "v5" is handled exactly like "00" from here on.
                        if (rspCode.equals("v5", true)) {
                            rspCode = "00"
                        }
                        // A reversal returns before validation and parseResponse run: 0 when
                        // approved, -1 otherwise.
                        if (vo!!.reversalTran == 1) {
                            if (!rspCode.equals("00", true)) {
                                return -1
                            }
                            vo.responseCode = rspCode
                            return 0
                        }
                        vo.responseCode = rspCode
                        // Codes other than "00" and "10" are parsed for details and return -1
                        // without validation.
                        if (!rspCode.equals("00", true) && !rspCode.equals("10", true)) {
                            parseResponse(message, vo)
                            return -1
                        }
                        if (vo.reversalTran == 0 && rspCode.equals("10", true)) {
                            ValorSDK.TranOutputVo!!.partialApproved = 1
                        }
                    } else {
                        rspCode = null
                    }
                    // A message with no field 39 still gets validated, with rspCode left null.
                    val validation = validateIsoResponse(message, vo!!)
                    if (validation < 0) {
                        return -2
                    }
                    if (validation == 0) {
                        parseResponse(message, vo)
                        // A partial approval ("10") is fully parsed but reported as -6.
                        // partialApproved was already set above.
                        if (rspCode != null && rspCode.equals("10", true)) {
                            return -6
                        }
                    }
                    // A positive validation result is passed through to the caller unchanged.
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

    fun getPosEntryModeCode(inputVo: TranInputVo): String? {
        var posEntryCode: String? = null
        val posEntryMode: Int = inputVo.posEntryMode
        // Modes not listed here return null.
        when (posEntryMode) {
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
        AppLogger().logI(logTag, "DataElement-22 : $posEntryCode")
        return posEntryCode
    }

    fun getPosConditionCode(inputVo: TranInputVo): String? {
        var posConditionCode: String? = null
        val posEntryMode: Int = inputVo.posEntryMode
        // A ticket takes code "06" whatever the entry mode is.
        if (inputVo.tranCode == Transactions.ticket) {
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

        AppLogger().logI(logTag, "DataElement-25 : $posConditionCode")
        return posConditionCode
    }



    fun getAuthCodeField(inputVo: TranInputVo): String? {
        val tranCode = inputVo.tranMode
        // This mutates inputVo. The auth code becomes "000000" only for a gift-card mode
        // deactivation while CounterView.transactionCount is 1.
        if (tranCode == Transactions.giftCard) {
            val counter = CounterView.transactionCount
            if (counter == 1 && inputVo.tranCode == Transactions.giftDeactivation)
                inputVo.authCode = "000000"
        }
        AppLogger().logDebug(logTag, "DataElement-38 ${inputVo.authCode}")
        return inputVo.authCode
    }

    fun buildTrack2Data(inputVo: TranInputVo): String {
        var track2Field = ""

        // If either value is null, this returns an empty string.
        if (inputVo.track2 != null && inputVo.track2Ksn != null){
            // Each part is a 3-digit tag, a length padded to 3 digits, then the value, so a
            // 20-char KSN gives "034020" followed by the KSN. %03d only pads, so a length over 999
            // would print 4 digits.
            val ksnLenString = String.format("%s%03d%s", "034", inputVo.track2Ksn!!.length, inputVo.track2Ksn)
            val encdataString = String.format("%s%03d%s", "035", inputVo.track2!!.length, inputVo.track2)
            track2Field = StringBuilder("").append(ksnLenString).append(encdataString).toString()
        }

        AppLogger().logI(logTag, "DataElement-46 : length ${track2Field.length}")

        return track2Field
    }

    fun buildAdditionalData(inputVo: TranInputVo): String {
        val tlvParser = TlvParser()
        var additionalDataString = ""
        val tranCode = inputVo.tranCode
        val tranMode = inputVo.tranMode
        val appName = inputVo.epiId
        val sdkVersion = inputVo.vpId

        // epiId and vpId must be non-null. Otherwise this throws.
        additionalDataString += tlvParser.formatField("001", appName!!.length, appName)
        additionalDataString += tlvParser.formatField("002", sdkVersion!!.length, sdkVersion)


        if (tranCode == Transactions.ebtVoucherSale || tranCode == Transactions.ebtVoucherReturn) {
            val serialNumber = inputVo.ebtSerialNo
            val authNumber = inputVo.ebtApprovalCode
            if (serialNumber != null) {
                additionalDataString += tlvParser.formatField("003", serialNumber.length, serialNumber)
            }
            if (authNumber != null) {
                additionalDataString += tlvParser.formatField("004", authNumber.length, authNumber)
            }
        }

        if (tranCode != Transactions.qrPayAdvice) {
            // Tag 006 is always "0", except for qrPayAdvice.
            additionalDataString += tlvParser.formatField("006", 1, "0")
        }

        // card holder name
        val firstName: String? = inputVo.cardHolderName
        if ((firstName != null) && (firstName.isNotEmpty())){
            additionalDataString += tlvParser.formatField("007", firstName.length, firstName)
        }

        // card holder address
        val address: String? = inputVo.cardHolderAddress
        // Unlike name and zip, an empty address is still emitted with length 0.
        if ((address != null)) {
            additionalDataString += tlvParser.formatField("008", address.length, address)
        }

        // card holder zip
        val zip: String? = inputVo.cardHolderZip
        if ((zip != null) && (zip.isNotEmpty())) {
            additionalDataString += tlvParser.formatField("009", zip.length, zip)
        }

        if (tranMode != 0 && tranCode != Transactions.qrPayAdvice) {
            val tranModeData = String.format("%d", tranMode)
            additionalDataString += tlvParser.formatField("010", tranModeData.length, tranModeData)
        }

        // profile data
        if ((tranCode != Transactions.fetchTxn) && (tranCode != Transactions.fetchBaRpt) && (tranCode != Transactions.fetchDeRpt) && (tranCode != 54)) {
            if ((tranMode == Transactions.credit) || (tranMode == Transactions.debit) || (tranMode == Transactions.ebtFood) || (tranMode == Transactions.ebtCash) || (tranMode == Transactions.cashTran) || (tranMode == Transactions.giftCard)) {
                val profileType = inputVo.profileType
                // profileType must be non-null for these modes or this throws.
                additionalDataString += tlvParser.formatField("011", profileType!!.length, profileType)
            }
        }
        if(inputVo.isOfflineTxn == 1){
            val offlineval: String = String.format("%d", 1)
            additionalDataString += tlvParser.formatField("022", offlineval.length, offlineval)
        }



        AppLogger().logI(logTag, "DataElement-48 : length ${additionalDataString.length}")

        return additionalDataString
    }


    fun getPinBlockBytes(inputVo: TranInputVo): ByteArray {
        var byteArr: ByteArray? = null
        AppLogger().logDebug(logTag, "DataElement-52 present: ${inputVo.pinBlock != null}")
        // A null pinBlock throws at the final byteArr!!.
        if (inputVo.pinBlock != null) {
            val formatter = DecimalFormat("#,##0.00")
            // The hex is read two digits per byte, so "0A1B" gives 0x0A 0x1B. With an odd length,
            // the last digit is dropped.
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

}
