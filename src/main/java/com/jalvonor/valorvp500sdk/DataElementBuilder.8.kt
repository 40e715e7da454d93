package com.jalvonor.valorvp500sdk

import android.content.Context
import android.text.TextUtils
import com.jalvonor.valorsdk.Vo.TranInputVo
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Locale

// Formats individual ISO data elements, selects the processing code and assembles the ISO request packet.
object DataElementBuilder {
  @JvmField
  var logTag: String? = null

  // Encrypted ISO data
  @JvmField
  var cachedKeyBytes: ByteArray? = null

  // Clear ISO data, zero padded to a multiple of 8 bytes before encryption
  @JvmField
  var clearData: ByteArray? = null

  // KSN returned by the pinpad for the encryption
  @JvmField
  var cachedSessionBytes: ByteArray? = null

  fun getTranAmount(inputVo: TranInputVo): String {
    var tranAmount: String
    val tranCode: Int
    val tranMode: Int
    tranCode = inputVo.tranCode
    tranMode = inputVo.tranMode
    tranAmount = inputVo.amount.toString()
    // Credit tip adjustments send the tip instead of the amount. Tip adjustments and
    // authorizations are zero padded to 12 digits, for example 1250 becomes "000000001250". Every
    // other case sends amount.toString() without padding.
    if (tranMode == TransactionConstants.getCredit) {
      if (tranCode == TransactionConstants.getTipAdjustment) {
        tranAmount = String.format("%012d", inputVo.tipAmount)
      } else if (tranCode == TransactionConstants.getAuthorize) {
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
    // Zero pads to 6 digits, for example 42 becomes "000042". Values above 999999 produce more
    // digits.
    stan = String.format("%06d", inputVo.stanNo)
    StringPutter.send("DataElement-11 : ", stan, AppLogger(), logTag)
    return stan
  }

  fun getExpDate(inputVo: TranInputVo): String {
    // A null expiryDate throws here rather than returning "".
    if (TextUtils.isEmpty(inputVo.expiryDate!!)) {
      return ""
    }
    AppLogger().logDebug(logTag, "DataElement-14 : " + inputVo.expiryDate!!)
    return inputVo.expiryDate!!
  }

  /**
   * Only logs the fixed value "00"; nothing is returned to the caller.
   */
  fun logDataElement24() {
    val field24 = "00"
    StringPutter.send("DataElement-24 : ", field24, AppLogger(), logTag)
  }

  fun getProcessCode(inputVo: TranInputVo): String? {
    var process_code: String? = ""
    val tranCode: Int
    val tranMode: Int
    val parentTranCode: Int
    tranCode = inputVo.tranCode
    tranMode = inputVo.tranMode
    parentTranCode = inputVo.parentTranCode
    if (tranCode == TransactionConstants.getSale || tranCode == TransactionConstants.getEbtVoucherSale) {
      if (tranMode == TransactionConstants.getCashTran) {
        // The pattern "%02d%02d00" with (80, 0) gives "800000". The first number sets the leading
        // two digits.
        process_code = String.format("%02d%02d00", 80, 0)
      } else if (tranMode == TransactionConstants.getGiftCard) {
        process_code = String.format("%02d%02d00", 71, 0)
      } else {
        process_code = String.format("%02d%02d00", 0, 0)
      }
    } else if (tranCode == TransactionConstants.getQrPayAdvice) {
      process_code = String.format("%s", "730000")
    } else if (tranCode == TransactionConstants.getAuthorize) {
      process_code = String.format("%02d%02d00", 2, 0)
    } else if (tranCode == TransactionConstants.getWithdrawal) {
      // A withdrawal in any mode other than EBT cash keeps the empty processing code.
      if (tranMode == TransactionConstants.getEbtCash) {
        process_code = String.format("%02d%02d00", 1, 0)
      }
    } else if (tranCode == TransactionConstants.getPreAuth) {
      process_code = String.format("%02d%02d00", 0, 0)
    } else if (tranCode == TransactionConstants.getReturnTran || tranCode == TransactionConstants.getEbtVoucherReturn) {
      if (tranMode == TransactionConstants.getCashTran) {
        process_code = String.format("%02d%02d00", 81, 0)
      } else {
        process_code = String.format("%02d%02d00", 20, 0)
      }
    } else if (tranCode == TransactionConstants.getTipAdjustment) {
      process_code = String.format("%02d%02d00", 2, 0)
    } else if (tranCode == TransactionConstants.getTicket || tranCode == TransactionConstants.getBatchUpload) {
      process_code = String.format("%02d%02d00", 0, 0)
    } else if (tranCode == TransactionConstants.getSettlement) {
      process_code = String.format("%02d%02d00", 92, 0)
    } else if (tranCode == TransactionConstants.getSettlementAfterBatch) {
      process_code = String.format("%02d%02d00", 96, 0)
    } else if (tranCode == TransactionConstants.getReversal) {
      // reversal keeps an empty processing code
    } else if (tranCode == 26) {
      process_code = String.format("%02d%02d00", 1, 0)
    } else if (tranCode == 37) {
      process_code = String.format("%02d%02d00", 2, 0)
    } else if (tranCode == TransactionConstants.getFetchTxn) {
      // Fetch requests take their processing code from parentTranCode. An unmatched parent leaves
      // the code empty.
      if (parentTranCode == TransactionConstants.getTipAdjustment) {
        process_code = String.format("%s", "610000")
      } else if (parentTranCode == TransactionConstants.getAuthorize) {
        process_code = String.format("%s", "620000")
      } else if (parentTranCode == TransactionConstants.getTicket) {
        process_code = String.format("%s", "630000")
      } else if (parentTranCode == TransactionConstants.getReprint) {
        process_code = String.format("%s", "640000")
      }
    } else if (tranCode == TransactionConstants.getFetchSum) {
      if (parentTranCode == TransactionConstants.getSettlement) {
        process_code = String.format("%s", "650000")
      } else if (parentTranCode == TransactionConstants.getSettlementAfterBatch) {
        process_code = String.format("%s", "660000")
      }
    } else if (tranCode == TransactionConstants.getFetchBaRpt) {
      process_code = String.format("%s", "670000")
    } else if (tranCode == TransactionConstants.getFetchDeRpt) {
      process_code = String.format("%s", "680000")
    } else if (tranCode == 54) {
      if (parentTranCode == TransactionConstants.getSettlement) {
        process_code = String.format("%s", "651000")
      } else if (parentTranCode == TransactionConstants.getSettlementAfterBatch) {
        process_code = String.format("%s", "661000")
      }
    } else if (tranCode == TransactionConstants.getGiftActivation) {
      process_code = String.format("%02d%02d00", 75, 0)
    } else if (tranCode == TransactionConstants.getGiftDeactivation) {
      process_code = String.format("%02d%02d00", 76, 0)
    } else if (tranCode == TransactionConstants.getGiftAddVal) {
      process_code = String.format("%02d%02d00", 73, 0)
    } else if (tranCode == TransactionConstants.getBalanceEnquiry || tranCode == TransactionConstants.getEbtBalance) {
      process_code = String.format("%02d%02d00", 31, 0)
    } else {
      process_code = null
    }
    // A null result for an unlisted code leaves inputVo.processCode unchanged. Empty results, such
    // as a reversal or an unmatched parent code, are still stored.
    if (process_code != null) {
      inputVo.processCode = process_code
    }
    StringPutter.send("DataElement-03 : ", process_code, AppLogger(), logTag)
    return process_code
  }

  /**
   * Returns the 4-digit length, then the fixed prefix plus terminal serial, the body length, the
   * body, and the trailer header. The body is encrypted only when both iShowEncryptionDialog and
   * iEncryptFlag are 1.
   */
  fun buildIsoPacket(
    In_iso: String,
    vo: TranInputVo,
    iEncryptFlag: Int,
    context: Context,
    iShowEncryptionDialog: Int
  ): String {
    var iso = In_iso
    val messageLen: String
    val messageHdr1 = StringUtils2.concat("6000000000", ApplicationUtil().getTerminalSerial(true))
    AppLogger().logDebug(logTag, "prepareIsoPackets: iEncryptFlag +++$iEncryptFlag")
    val messageHdr2: String
    var isEncryFinshed = 0
    // If encryption to be done with passed iso
    if (iShowEncryptionDialog == 1 && iEncryptFlag == 1) {
      clearData = HexUtil2.hexStringToByteArray(iso)
      // Pads the clear bytes with zeros up to the next multiple of 8. For example, 13 bytes gives
      // fillLen 3 and 16 bytes. When the size is already a multiple of 8, fillLen is 8 and nothing
      // is added.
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
        val valor_tid = InternalPinpad()
        val formatter1 = DecimalFormat("#,##0.00")
        AppLogger().logDebug("Clear data ", "len " + clearData!!.size)
        // Stores the ciphertext and the KSN in the shared fields, so each encrypted build replaces
        // the previous values.
        cachedKeyBytes = valor_tid.encrypt(clearData)
        // 98 is the ISO_ENC_P2PE key slot
        cachedSessionBytes = valor_tid.mPinpadHelper.getKsnbyte(98)
        DecimalFormat("#,##0.00")
        var out_data = ""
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
        // A failure here is only logged, and packet assembly continues with whatever
        // cachedKeyBytes holds.
        AppLogger().logDebug("singleEncrypt", e.toString())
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
      // Each character of the KSN hex text is written as its own two-digit character code, so the
      // KSN doubles in length. For example, the text "12" becomes "3132".
      val bPacketHex = bPacketInHex.toCharArray()
      val hex = StringBuilder()
      for (ch in bPacketHex) {
        hex.append(Integer.toHexString(ch.code))
      }
      val bPacketStrInHex = hex.toString()
      DecimalFormat("#,##0.00")
      var checksum_byte: Byte = 0
      // The LRC is the XOR of every encrypted byte. For example, the bytes 0x01 and 0x02 give
      // "03". An empty array gives "00".
      for (datab in cachedKeyBytes!!) {
        checksum_byte = (checksum_byte.toInt() xor datab.toInt()).toByte()
      }
      // Header carries the LRC checksum of the encrypted data.
      val lrcCheckSum = String.format("%02X", checksum_byte)
      messageHdr2 =
        ApplicationUtil().buildHeader(bPacketStrInHex, lrcCheckSum, iEncryptFlag, context)!!
      iso = onEncyptPacket
      isEncryFinshed = 1
    } else {
      val isoBytes = HexUtil2.hexStringToByteArray(iso)
      DecimalFormat("#,##0.00")
      var checksum_byte: Byte = 0
      for (datab in isoBytes) {
        checksum_byte = (checksum_byte.toInt() xor datab.toInt()).toByte()
      }
      val checkSum = String.format("%02X", checksum_byte)
      // The clear-path header carries no KSN, and it passes mode 2 instead of iEncryptFlag.
      messageHdr2 = ApplicationUtil().buildHeader("", checkSum, 2, context)!!
    }

    if (isEncryFinshed == 1) {
      // The body length is the byte count as four lowercase hex digits, for example 16 bytes gives
      // "0010". In the encrypted case this is the ciphertext length, not the clear length.
      messageLen = String.format("%04x", cachedKeyBytes!!.size)
    } else {
      // On the clear path this overwrites the shared clearData with the unpadded bytes.
      clearData = HexUtil2.hexStringToByteArray(iso)
      messageLen = String.format("%04x", clearData!!.size)
    }
    val msg = messageHdr1 + messageLen + iso + messageHdr2
    // msg is hex text, so half its length is its size in bytes. That size is prefixed as four
    // lowercase hex digits, for example 300 bytes gives "012c". The headers must therefore be hex
    // strings of even length.
    val msgLen = msg.length / 2
    val result = StringUtils2.concat(String.format("%04x", msgLen), msg)
    return result
  }

  fun getLocalDate(): String {
    DecimalFormat("#,##0.00")
    // Uses the device clock and default time zone.
    val date = SimpleDateFormat("MMdd", Locale.getDefault()).format(Date())
    StringPutter.send("DataElement-13 : ", date, AppLogger(), logTag)
    return date
  }

  fun getMessageType(inputVo: TranInputVo): String? {
    val tranCode = inputVo.tranCode
    val tranMode = inputVo.tranMode
    val messageType: String?
    if (tranCode == TransactionConstants.getSale || tranCode == TransactionConstants.getEbtVoucherSale
      || tranCode == TransactionConstants.getWithdrawal || tranCode == TransactionConstants.getReturnTran
      || tranCode == TransactionConstants.getEbtVoucherReturn
    ) {
      // Sale, withdrawal and return in cash mode go as 0220 instead of 0200.
      if (tranMode != TransactionConstants.getCashTran) {
        messageType = "0200"
      } else {
        messageType = "0220"
      }
    } else if (tranCode == TransactionConstants.getQrPayAdvice) {
      messageType = "0800"
    } else if (tranCode == TransactionConstants.getAuthorize) {
      messageType = "0200"
    } else if (tranCode == TransactionConstants.getPreAuth) {
      messageType = "0100"
    } else if (tranCode == TransactionConstants.getTipAdjustment || tranCode == TransactionConstants.getTicket) {
      messageType = "0220"
    } else if (tranCode == TransactionConstants.getSettlement || tranCode == TransactionConstants.getSettlementAfterBatch) {
      messageType = "0500"
    } else if (tranCode == TransactionConstants.getReversal) {
      messageType = "0400"
    } else if (tranCode == TransactionConstants.getBatchUpload) {
      messageType = "0320"
    } else if (tranCode == 26 || tranCode == 37 || tranCode == TransactionConstants.getFetchTxn
      || tranCode == TransactionConstants.getFetchSum || tranCode == TransactionConstants.getFetchBaRpt
      || tranCode == TransactionConstants.getFetchDeRpt || tranCode == 54
    ) {
      // network management messages
      messageType = "0800"
    } else if (tranCode == TransactionConstants.getGiftActivation || tranCode == TransactionConstants.getGiftDeactivation) {
      messageType = "0300"
    } else if (tranCode == TransactionConstants.getGiftAddVal) {
      messageType = "0200"
    } else if (tranCode == TransactionConstants.getBalanceEnquiry || tranCode == TransactionConstants.getEbtBalance) {
      messageType = "0100"
    } else {
      // Unlisted transaction codes give a null message type.
      messageType = null
    }
    StringPutter.send("DataElement-00 : ", messageType, AppLogger(), logTag)
    return messageType
  }

  fun getLocalTime(): String {
    DecimalFormat("#,##0.00")
    // 24-hour time as six digits, for example 09:05:07 becomes "090507".
    val time = SimpleDateFormat("HHmmss", Locale.getDefault()).format(Date())
    StringPutter.send("DataElement-12 : ", time, AppLogger(), logTag)
    return time
  }
}
