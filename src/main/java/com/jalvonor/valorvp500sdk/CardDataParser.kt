/*
 * Fills a CardInfo from the card data held in one shared TlvDataHolder, and builds the field-55
 * hex string from that data. fillCardInfo reads the data in two ways. Some reads go through a
 * CardDataReader from createReader, and others call readTagString or the holder directly. Because
 * every reader wraps the same holder, release() must run between cards so that tags from one card
 * are not read into the next. getEmvVersion and terminateTransaction reach the EMV processor
 * through EmvManager and cast it to EmvL3Impl.
 */
package com.jalvonor.valorvp500sdk

import android.text.TextUtils
import android.util.Log
import com.newland.sdk.emvl3.api.common.util.BytesUtils
import com.newland.sdk.emvl3.api.common.util.StringUtils
import com.newland.sdk.emvl3.internal.transaction.EmvL3Impl
import com.jalvonor.valorsdk.Vo.CardInfo
import java.text.DecimalFormat

class CardDataParser {
    /**
     * Single store shared by every reader, by readTagString and by fillCardInfo, so clearing it in
     * release() empties all of them at once.
     */
    val dataSource: TlvDataHolder = TlvDataHolder()

    /** What the reader has read of the card so far. */
    val cardData: EmvSearchCallback
        get() = EmvSearchCallback(createReader())

    /** Drops the tags of the last card, so nothing of it is read into the next transaction. */
    fun release() {
        dataSource.tlvList = null
    }

    /**
     * Mutates pubBean in place and returns false with errmsg set when the PAN is missing or the
     * expiry check fails. Fields set before that point stay set. posBrand and pubBean.posEntryMode
     * pick which tags go into DE55Data and which prefixes are added to it.
     */
    fun fillCardInfo(pubBean: CardInfo , posBrand:Int): Boolean {
        val df = DecimalFormat("#,##0.00")
        var newTrack1 = pubBean.track1
        try {
            // Keeps the second '^'-separated piece of track 1. For example, "A^B^C" splits into
            // ["A","B","C"] and the name becomes "B". Without a '^', the whole track1 is kept.
            if (newTrack1!=null && newTrack1.contains("^")) {
                val track1Array = newTrack1.split("\\^".toRegex()).toTypedArray()
                if (track1Array.size > 1) newTrack1 = track1Array[1]
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        pubBean.cardHolderName = newTrack1
        // The DF1F value goes through a BCD round trip. Only the results "1B" and "1D" force
        // posEntryMode to 6, and a null from str2bcd leaves the mode as it was.
        val servicecode = readTagString(0xDF1F)
        val serviceBcd = BytesUtils.str2bcd(servicecode, false)
        if (serviceBcd != null) {
            val cdherificationindecator = BytesUtils.bcdToString(serviceBcd)
            if(cdherificationindecator=="1B" || cdherificationindecator=="1D"){
                pubBean.posEntryMode = 6
            }
        }

        val reader = createReader()
        Log.d("", "Card aip: " + readTagString(0x82))
        val track2 = reader.readTrack2()
        if (!StringUtils.isEmpty(track2)) {
            Log.d("", "Card track2 read")
            pubBean.track2 = track2
        }
        // A PAN already present in pubBean is kept. Otherwise it comes from the reader under key
        // 0, decoded with the platform default charset. A missing or empty value ends the method.
        if (StringUtils.isEmpty(pubBean.pan)) {
            val panBytes = reader.dataProvider.getData2(0)
            var pan: String? = null
            if (panBytes != null) pan = String(panBytes)
            if (StringUtils.isEmpty(pan)) {
                pubBean.errmsg = "Failed to get card number"
                return false
            }
            pubBean.pan = pan
        }

        // Runs after the track-1 name is set, so a present 5F20 value replaces that name with the
        // hex-decoded text.
        val bcd = reader.dataProvider.getData2(0x5F20)
        if (bcd != null) {
            pubBean.cardHolderName = HexUtil2.hexToText(BytesUtils.bytesToHex(bcd))
        }
        val expiry = reader.readExpiry()
        if (!StringUtils.isEmpty(expiry)) {
            Log.d("", "Card expiration data: $expiry")
            // Keeps the first four characters, so "251231" becomes "2512". The expiry must be at
            // least four characters long, or substring throws.
            pubBean.expiryDate =expiry.substring(0,4)
            if (ApplicationUtil().validateCustomExpiry(pubBean.expiryDate)==false){
                pubBean.errmsg = "Card<br> Expired...!!!"
                return false;

            }
        }
        // A first byte of zero under key 11 turns off isSignMandatory. A null value or any other
        // first byte leaves a signature mandatory.
        val bcd2 = reader.dataProvider.getData2(11)
        var free_pin = false
        if (bcd2 != null) {
            if (bcd2[0] == 0.toByte()) {
                free_pin = true
            }
        }
        pubBean.isSignMandatory =  !free_pin
        Log.d("", "Card require free pin: ${pubBean.isSignMandatory }")
        var finalTlv = ""
        // The app label is left out when 9F6E is already in the data, the separate AID when 9F06 is
        if (posBrand == TransactionConstants.tsysProcessor) {
            if(pubBean.posEntryMode == 4) {
                var stringList = ArrayList<Int>()
                stringList.add(0x9F40)
                stringList.add(0x9F02)
                stringList.add(0x9F03)
                stringList.add(0x9F26)
                stringList.add(0x4F)
                stringList.add(0x82)
                stringList.add(0x9F36)
                stringList.add(0x9F34)
                stringList.add(0x9F27)
                stringList.add(0x9F33)
                stringList.add(0x9F1A)
                stringList.add(0x9F35)
                stringList.add(0x95)
                stringList.add(0x5F2A)
                stringList.add(0x9A)
                stringList.add(0x9B)
                stringList.add(0x9F21)
                stringList.add(0x9C)
                stringList.add(0x9F37)
                stringList.add(0x5F2D)
                stringList.add(0x5F34)
                stringList.add(0x84)
                stringList.add(0x9F10)
                stringList.add(0x9F24)
                stringList.add(0x9F6E)
                stringList.add(0x9F06)

                var bytes = dataSource.getDataList(stringList)
                var appselect: ByteArray? = dataSource.getData2(0x4F)
                val applabel = dataSource.getPanValue()
                var dupflag = false;
                // The search runs over the hex text of the whole block, so it matches those four
                // characters anywhere, including inside a value.
                if (BytesUtils.bcdToString(bytes).contains("9F6E")) {
                    dupflag = true
                }
                val appselectflag = BytesUtils.bcdToString(bytes).contains("9F06")
                if(appselectflag){
                    appselect = null
                }
                // The 9F06 element is built from the 4F bytes with a two-hex-digit length. For
                // example, a 7-byte value gives "9F0607" followed by 14 hex characters.
                finalTlv = ("" +
                        (if (appselect != null) "9F06" + String.format("%02X", appselect.size) + BytesUtils.bcdToString(appselect) else "") +
                        "9F390107" +
                        BytesUtils.bcdToString(bytes) + (if (dupflag) "" else applabel))
            }else{
                // This list has no 0x9F06, so appselect is dropped only if "9F06" shows up
                // somewhere in the block's hex text.
                var stringList = ArrayList<Int>()
                stringList.add(0x9F40)
                stringList.add(0x9F02)
                stringList.add(0x9F03)
                stringList.add(0x9F26)
                stringList.add(0x4F)
                stringList.add(0x82)
                stringList.add(0x9F36)
                stringList.add(0x9F34)
                stringList.add(0x9F27)
                stringList.add(0x9F33)
                stringList.add(0x9F1A)
                stringList.add(0x9F35)
                stringList.add(0x95)
                stringList.add(0x5F2A)
                stringList.add(0x9A)
                stringList.add(0x9B)
                stringList.add(0x9F21)
                stringList.add(0x9C)
                stringList.add(0x9F37)
                stringList.add(0x5F2D)
                stringList.add(0x5F34)
                stringList.add(0x84)
                stringList.add(0x9F10)
                stringList.add(0x9F24)
                stringList.add(0x9F6E)

                var bytes = dataSource.getDataList(stringList)
                var appselect: ByteArray? = dataSource.getData2(0x4F)
                val applabel = dataSource.getPanValue()
                var dupflag = false;
                if (BytesUtils.bcdToString(bytes).contains("9F6E")) {
                    dupflag = true
                }
                 if(BytesUtils.bcdToString(bytes).contains("9F06")){
                     appselect = null
                 }
                finalTlv = ("" +
                        (if (appselect != null) "9F06" + String.format("%02X", appselect.size) + BytesUtils.bcdToString(appselect) else "") +
                        "9F390107" + BytesUtils.bcdToString(bytes) + (if (dupflag) "" else applabel))
            }
        }else {
            // Longest list, and the only one with 0x9F66. This branch never appends applabel.
            if(pubBean.posEntryMode != 4) {
                var stringList = ArrayList<Int>()
                stringList.add(0x9F40)
                stringList.add(0x9F02)
                stringList.add(0x9F03)
                stringList.add(0x9F26)
                stringList.add(0x4F)
                stringList.add(0x82)
                stringList.add(0x9F36)
                stringList.add(0x9F34)
                stringList.add(0x9F27)
                stringList.add(0x9F33)
                stringList.add(0x9F1A)
                stringList.add(0x9F35)
                stringList.add(0x95)
                stringList.add(0x5F2A)
                stringList.add(0x9A)
                stringList.add(0x9B)
                stringList.add(0x9F21)
                stringList.add(0x9C)
                stringList.add(0x9F37)
                stringList.add(0x5F2D)
                stringList.add(0x5F34)
                stringList.add(0x84)
                stringList.add(0x9F10)
                stringList.add(0x9F24)
                stringList.add(0x5F24)
                stringList.add(0x9F07)
                stringList.add(0x9F09)
                stringList.add(0x9F41)
                stringList.add(0x9F1E)
                stringList.add(0x9F53)
                stringList.add(0x9F7C)
                stringList.add(0x9F0A)
                stringList.add(0x5F30)
                stringList.add(0x9F66)
                stringList.add(0x9F6E)
                stringList.add(0x9F06)

                // removeTag removes the tag by value. EPX loses eight tags here.
                if(posBrand==TransactionConstants.epx) {
                    removeTag(stringList, 0x9F40)
                    removeTag(stringList, 0x4F)
                    removeTag(stringList, 0x9B)
                    removeTag(stringList, 0x9F21)
                    removeTag(stringList, 0x5F2D)
                    removeTag(stringList, 0x5F30)
                    removeTag(stringList, 0x9F0A)
                    removeTag(stringList, 0x9F66)
                }

                var bytes = dataSource.getDataList(stringList)

                var appselect: ByteArray? = dataSource.getData2(0x4F)
                val tvr = BytesUtils.bcdToString(bytes)
                var dupflag = false
                if (tvr.contains("9F6E")) {
                    dupflag = true
                }
                if(tvr.contains("9F06")){
                    appselect = null
                }
                // No applabel is added here, whatever dupflag holds.
                finalTlv = ((if (appselect != null) "9F06" + String.format("%02X", appselect.size) + BytesUtils.bcdToString(appselect) else "") + "9F390107" + BytesUtils.bcdToString(bytes))

            }else{
                // Same list as the branch above without 0x9F66. EPX drops six tags here, keeping
                // 9F0A, and applabel is appended unless 9F6E was found.
                var stringList = ArrayList<Int>()
                stringList.add(0x9F40)
                stringList.add(0x9F02)
                stringList.add(0x9F03)
                stringList.add(0x9F26)
                stringList.add(0x4F)
                stringList.add(0x82)
                stringList.add(0x9F36)
                stringList.add(0x9F34)
                stringList.add(0x9F27)
                stringList.add(0x9F33)
                stringList.add(0x9F1A)
                stringList.add(0x9F35)
                stringList.add(0x95)
                stringList.add(0x5F2A)
                stringList.add(0x9A)
                stringList.add(0x9B)
                stringList.add(0x9F21)
                stringList.add(0x9C)
                stringList.add(0x9F37)
                stringList.add(0x5F2D)
                stringList.add(0x5F34)
                stringList.add(0x84)
                stringList.add(0x9F10)
                stringList.add(0x9F24)
                stringList.add(0x5F24)
                stringList.add(0x9F07)
                stringList.add(0x9F09)
                stringList.add(0x9F41)
                stringList.add(0x9F1E)
                stringList.add(0x9F53)
                stringList.add(0x9F7C)
                stringList.add(0x9F0A)
                stringList.add(0x5F30)
                stringList.add(0x9F6E)
                stringList.add(0x9F06)

                if(posBrand==TransactionConstants.epx) {
                    removeTag(stringList, 0x9F40)
                    removeTag(stringList, 0x4F)
                    removeTag(stringList, 0x9B)
                    removeTag(stringList, 0x9F21)
                    removeTag(stringList, 0x5F2D)
                    removeTag(stringList, 0x5F30)
                }

                var bytes = dataSource.getDataList(stringList)

                var appselect: ByteArray? = dataSource.getData2(0x4F)

                val applabel = dataSource.getPanValue()

                var dupflag = false;

                if (BytesUtils.bcdToString(bytes).contains("9F6E")) {
                    dupflag = true
                }

                if(BytesUtils.bcdToString(bytes).contains("9F06")){
                    appselect = null
                }

                finalTlv = ("" +
                        (if (appselect != null) "9F06" + String.format("%02X", appselect.size) + BytesUtils.bcdToString(appselect) else "") +
                        "9F390107" + BytesUtils.bcdToString(bytes) + (if (dupflag) "" else applabel))
            }
        }
        if (StringUtils.isEmpty(finalTlv)) {
            pubBean.errmsg = "Failed to get card field55!"
            return false
        }
        // For this processor, DE55Data becomes the DF79 element, then the DF78 serial element,
        // then finalTlv. With posEntryMode 3, both DE55Data and finalTlv become the empty string.
        if(posBrand== TransactionConstants.tsysProcessor){
            var emvVersion = ""
            if(pubBean.posEntryMode == 4 || pubBean.posEntryMode == 5
                || pubBean.posEntryMode == 6
            ){
                if(pubBean.posEntryMode == 4){
                    val testString = getEmvVersion()
                    if (testString != null) {
                        AppLogger().logDebug("EMV %s", testString)
                        val tagval: String = HexUtil2.stringToHexCodes(testString)
                        StringPutter.send("tagval", tagval, AppLogger(), "EMV")
                        // The length is the character count of the version string as two hex
                        // digits, so a 10-character version gives "0A".
                        val tagLength: String = String.format("%02X", testString.length)
                        AppLogger().logDebug("EMV", "str format taglen$tagLength")
                        val taggedStrg = "DF79$tagLength$tagval"
                        emvVersion = taggedStrg
                    }  else emvVersion = ""
                }

                if(pubBean.posEntryMode == 5 || pubBean.posEntryMode == 6){
                    // Entry modes 5 and 6 send a single space as the version, which gives length
                    // "01".
                    val testString = " "
                    AppLogger().logDebug("EMV %s", testString)
                    val tagval: String = HexUtil2.stringToHexCodes(testString)
                    StringPutter.send("tagval", tagval, AppLogger(), "EMV")
                    val tagLength: String = String.format("%02X", 1)
                    AppLogger().logDebug("EMV", "str format taglen$tagLength")
                    val taggedStrg = "DF79$tagLength$tagval"
                    emvVersion = taggedStrg
                }

            }
            var termSerial = ""
            if( pubBean.posEntryMode == 3
            )
            {
                termSerial = ""
            }else{
                val terminalSerial = ApplicationUtil().getTerminalSerial(true)
                // The length field is the fixed text "14", which is 20 in base 16. It is not
                // computed from the serial returned.
                val tagLengthTerminal: String = 20.toString(16)
                AppLogger().logDebug("TAG", "taglen$tagLengthTerminal")
                // emvVersion is still "" for entry modes other than 4, 5 and 6, so only DF78
                // leads.
                val taggedStrgTerminal = emvVersion + "DF78" + tagLengthTerminal + terminalSerial
                AppLogger().logDebug("TAG", "TAG information:::$taggedStrgTerminal")
                termSerial = taggedStrgTerminal + finalTlv
            }
            pubBean.DE55Data = termSerial
            finalTlv = termSerial
        }else{
            pubBean.DE55Data = finalTlv
        }

        Log.d("", "Pack finalTlv: $finalTlv")
        val aid = readTagString(0x4F)
        if (!TextUtils.isEmpty(aid)) {
            pubBean.aid = aid
        }
        // TSI and TVR are copied only for posEntryMode 4, and empty values are skipped.
        if(pubBean.posEntryMode == 4) {
            val tsi = readTagString(0x9B)
            if (!TextUtils.isEmpty(tsi)) {
                pubBean.tsi =tsi
            }
            val tvr = readTagString(0x95)
            if (!TextUtils.isEmpty(tvr)) {
                pubBean.tvr =tvr
            }
        }
        // Outside modes 5 and 6, the 9F12 hex is kept only if its decoded text is entirely ASCII.
        // The regex anchors both ends, so one non-ASCII character fails the match. Otherwise 50 is
        // used, even when it is empty. The stored name is the hex string, not the decoded text.
        if(pubBean.posEntryMode != 5 &&
            pubBean.posEntryMode != 6) {
            val appLabel = readTagString(0x9F12)

            val stringPattern = "\\A\\p{ASCII}*\\z"

            if (!TextUtils.isEmpty(appLabel) && HexUtil2.hexToText(appLabel).matches(stringPattern.toRegex()))
                pubBean.appPreferredName = appLabel
            else{
                val appLabel2 = readTagString(0x50)
                pubBean.appPreferredName = appLabel2
            }
        }else{
            val appLabel2 = readTagString(0x50)
            if (!TextUtils.isEmpty(appLabel2)) {
                pubBean.appPreferredName =appLabel2
            }
        }
        val aidApi = readTagString(0x4F)
        var appLabel: String? = null
        // The scheme comes from the first 10 hex characters of 4F, so "A0000000031010" gives
        // "A000000003" and maps to VISA. An unknown prefix, or an AID shorter than 10 characters,
        // writes null to issuerScheme.
        if (aidApi != null && aidApi.length >= 10) {
            val subAid = aidApi.substring(0, 10)
            when (subAid) {
                "A000000003" -> appLabel = "VISA"
                "A000000004" -> appLabel = "MASTERCARD"
                "A000000098" -> appLabel = "VISA"
                "A000000025" -> appLabel = "AMEX"
                "A000000152" -> appLabel = "DISCOVER"
                "A000000065" -> appLabel = "JCB"
                "A000000277" -> appLabel = "INTERAC"
                "A000000333" -> appLabel = "CUP"
                "A000000524" -> appLabel = "RUPAY"
                "A000000324" -> appLabel = "DISCOVER"
                "A000000615" -> appLabel = "MYDEBIT"
                "A000000672" -> appLabel = "DISCOVER"
                "A000000099" -> appLabel = "TEST CARD"
                else -> {
                }
            }
        }
        pubBean.issuerScheme =appLabel
        return true
    }

    /**
     * Throws ClassCastException if the processor is not an EmvL3Impl. The argument 1 is passed to
     * getVersion as it stands.
     */
    fun getEmvVersion(): String {
        val emv = EmvManager.getInstance().getEmvProcessor() as EmvL3Impl
        val tvvalue: String = emv.getVersion(1)
        return tvvalue
    }


    fun terminateTransaction() {
        val emv = EmvManager.getInstance().getEmvProcessor() as EmvL3Impl
        emv.terminateTransaction()
    }

    /**
     * Returns a new reader on each call, all backed by dataSource. That is why the cardData getter
     * builds a fresh callback on every access.
     */
    fun createReader(): CardDataReader {
        return CardDataReader(dataSource)
    }

    /**
     * Returns the hex text of the stored bytes. Logging sits inside a try block, so a formatting
     * failure never stops the return.
     */
    fun readTagString(tag: Int): String {
        val data = dataSource.getData2(tag)
        val bcdStr = BytesUtils.bcdToString(data)
        try {
            val message = String.format("0x%s: %s", Integer.toHexString(tag), bcdStr)
            Log.d("", message)
        } catch (e: Exception) {
        }
        return bcdStr
    }
     /**
      * Because the list holds Int, remove(tag) removes the first element equal to tag, not an
      * index. An absent tag leaves the list unchanged.
      */
     fun removeTag(str: MutableList<Int>, tag: Int){
        try {
            str.remove(tag)

        }catch (e:Exception){

        }
    }
}
