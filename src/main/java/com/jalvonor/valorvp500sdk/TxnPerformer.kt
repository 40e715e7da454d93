/*
 * Runs one payment transaction from a TranInputVo and reports the outcome only through an
 * OnPerformTxnListener. performTxn creates a new shared ValorSDK.TranOutputVo and fills it with
 * clerk and VAS data, the amount breakdown, EMV tag values, the issuer scheme and the PIN flags.
 * An eligible offline sale or return is then stored locally with encrypted card data and approved
 * without contacting the host. Any other transaction first sends a saved pending reversal, then
 * goes through processIsoTxn, which loops over sendAndReceive attempts and turns the
 * processIsoResponse result code into a listener callback. sendAndReceive saves a reversal message
 * in SharedPreferences before it waits for a reply, so a request that gets no answer can be
 * reversed.
 */
package com.jalvonor.valorvp500sdk

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.jalvonor.valorsdk.Constants.Paymentmode
import com.jalvonor.valorsdk.Constants.Trancode
import com.jalvonor.valorsdk.Listener.OnPerformTxnListener
import com.jalvonor.valorsdk.ValorSDK
import com.jalvonor.valorsdk.Vo.TranInputVo
import com.jalvonor.valorsdk.Vo.TranOutputVo
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Performs ISO payment transactions, including offline store-and-forward and pending reversals.
 */
class TxnPerformer {

    /**
     * Tag used for most debug log lines in this class.
     */
    var logTag = "PerformISOTxn"

    // Stage handed to the ISO packet builder; set to 2 after an HSM retry response
    var isoStage = 1
    /**
     * Last raw reply from sendAndReceive: a response string, the marker "Socket Connection
     * Failed", or null. performReversal writes this field too, so a reversal replaces the reply of
     * an earlier attempt.
     */
    var isoResponse: String? = null

    /**
     * vo must be non-null, because vo!! throws. Nothing is returned, and the result goes to the
     * listener. Some exits call onFailure with 1 as the third argument, used only when a reversal
     * fails.
     */
    fun performTxn(context: Context, vo: TranInputVo?, listener: OnPerformTxnListener?) {
        // Reads the reversal message that sendAndReceive saves after an unanswered request. An
        // empty string means nothing is pending.
        val sp = context.getSharedPreferences("reversalSharedPrefFile", Context.MODE_PRIVATE)
        val pendingReversal = sp.getString("reversal_pending", "") ?: ""

        // Every helper below writes into this static object, so each call replaces the previous
        // transaction's output.
        ValorSDK.TranOutputVo = TranOutputVo()
        ValorSDK.TranOutputVo!!.stanNo = vo!!.stanNo

        if (vo.isSignMandatory != null) {
            ValorSDK.TranOutputVo!!.isSignMandatory = vo.isSignMandatory!!
        }

        // These helpers catch and log their own exceptions, so a bad field leaves parts of the
        // output unset rather than stopping the transaction.
        copyVasData(vo)
        buildAmountTypes(vo)
        parseEmvTags(vo)
        // Runs before the offline path masks the PAN, so it sees only the pan or maskedPan that
        // came with the input.
        loadIssuerScheme(vo)

        ValorSDK.TranOutputVo!!.trancode = vo.tranCode
        ValorSDK.TranOutputVo!!.tranMode = vo.tranMode

        // pinverified becomes 1 when a PIN block is present. It becomes 2 only if it is still 0,
        // DE55 data exists and verifyoffline_PIN returns 1.
        if (!vo.pinBlock.isNullOrEmpty()) {
            ValorSDK.TranOutputVo!!.pinverified = 1
        }

        if (ValorSDK.TranOutputVo!!.pinverified == 0 && !vo.DE55Data.isNullOrEmpty()) {
            val offlinePinResult = ApplicationUtil().verifyoffline_PIN(vo.DE55Data!!)
            if (offlinePinResult == 1) {
                ValorSDK.TranOutputVo!!.pinverified = 2
            }
        }

        // 1. OFFLINE TRANSACTION STORE & FORWARD (SAF)
        val isStoreForward = vo.isOfflineTxn
        val trxMod = vo.tranMode
        val trxCode = vo.tranCode
        var isDialCard = false

        // Store-and-forward needs a non-zero isOfflineTxn, a credit, debit or cash mode, and a
        // sale or return code. processIsoTxn checks the same condition again.
        if (isStoreForward != 0) {
            if ((trxMod == TransactionConstants.credit || trxMod == TransactionConstants.debit || trxMod == TransactionConstants.cashTran) &&
                (trxCode == TransactionConstants.sale || trxCode == TransactionConstants.returnTxn)
            ) {
                isDialCard = true
            }
        }

        // This branch never contacts the host. Every path in it returns, either with onSuccess
        // after a local store or with onFailure.
        if (isDialCard) {
            try {
                val nullString = ""

                // The stored counter is incremented for each offline transaction. When the new
                // value reaches 999, it is used for this transaction while 1 is stored. For
                // example, stored 998 gives this transaction 999, and the next call gets 2.
                var offlineTranNo =
                    PreferenceManager.getDefaultSharedPreferences(context).getInt("OFFLINE_TRAN_NUMBER", 0)
                offlineTranNo++

                val offlineEditor: SharedPreferences.Editor = if (offlineTranNo >= 999) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("OFFLINE_TRAN_NUMBER", 1)
                } else {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("OFFLINE_TRAN_NUMBER", offlineTranNo)
                }
                offlineEditor.apply()

                ValorSDK.TranOutputVo!!.OfflineTranNo = offlineTranNo

                // The timestamp uses the device's default locale and time zone. It is also an
                // input to generateKey, so the key depends on both date and transaction number.
                val locales = Locale.getDefault()
                val dateFormat = SimpleDateFormat("yyyyMMddHHmmss", locales)
                val txnDate = dateFormat.format(Date())
                ValorSDK.TranOutputVo!!.txnDateTime = txnDate

                var encPan = ""
                var encTrack = ""

                // Cash transactions carry no card data. encPan and encTrack stay empty, and the
                // masking step is skipped.
                if (vo.tranMode != TransactionConstants.cashTran) {
                    val key = ApplicationUtil().generateKey(txnDate, offlineTranNo)
                    var panStr = ""
                    var expStr = ""
                    var clrTrack = ""

                    // Track 2 is decrypted only when no PAN was supplied. The hex string gives
                    // length/2 bytes, so a trailing odd character is ignored.
                    if (vo.pan.isNullOrEmpty()) {
                        if (!vo.track2.isNullOrEmpty()) {
                            val track2Value = vo.track2!!
                            val trackBytes = ByteArray(track2Value.length / 2)
                            for (i in trackBytes.indices) {
                                val data = track2Value.substring(i * 2, i * 2 + 2).toInt(16)
                                trackBytes[i] = data.toByte()
                            }
                            val finalStatement = PinpadEncryptor().decryptData(trackBytes)
                            
                            // Returns before anything is stored or the counter is reused. The
                            // counter has already been advanced at this point.
                            if (finalStatement == null) {
                                listener!!.onFailure("Track2 Decrypt Fail", ValorSDK.TranOutputVo, 0)
                                return
                            }

                            val strHex = HexUtil2.encodeHex(finalStatement)!!
                            val builderTrack = StringBuilder(nullString)
                            // Hex to ASCII, stopping at the first 00 or FF padding byte
                            for (i in 0 until strHex.length step 2) {
                                val hexPair = strHex.substring(i, i + 2)
                                if (hexPair.equals("00", ignoreCase = true) || hexPair.equals("ff", ignoreCase = true)) {
                                    break
                                }
                                builderTrack.append(hexPair.toInt(16).toChar())
                            }
                            val clearTrack = builderTrack.toString()
                            AppLogger().logDebug("ClearTrack", "Track2 decrypted, length ${clearTrack.length}")
                            
                            // Removes all F padding characters and treats D as the separator. Part
                            // 0 is the PAN, and the first four characters of part 1 are the
                            // expiry. For example, "4111111111111111D2512101" gives PAN
                            // "4111111111111111" and expiry "2512". Without a separator,
                            // splitStatement[1] throws, and the outer catch reports the failure.
                            clrTrack = clearTrack.replace("F", "")
                            val splitStatement = Regex("=").split(clrTrack.replace("D", "="), 0)
                            panStr = splitStatement[0]
                            expStr = splitStatement[1].substring(0, Math.min(4, splitStatement[1].length))
                        }
                    }

                    // Manual entry replaces any track-derived values with the typed PAN and
                    // expiry, and both must then be non-null.
                    if (vo.posEntryMode == Paymentmode().MANUAL_CNP || vo.posEntryMode == Paymentmode().MANUAL_CP) {
                        panStr = vo.pan!!
                        expStr = vo.expiryDate!!
                    }

                    // A null key or an exception inside encryptPan ends in the outer catch. A null
                    // result becomes "" and is rejected below.
                    encPan = ApplicationUtil().encryptPan(panStr, expStr, vo.cvv, key!!) ?: ""
                    // Track encryption is attempted only when a track was actually decrypted
                    // above. A manually entered card stores an empty encTrack.
                    if (clrTrack.isNotEmpty()) {
                        encTrack = ApplicationUtil().encryptTrack2(clrTrack, key) ?: ""
                        if (encTrack.isEmpty()) {
                            listener!!.onFailure("Track2 Encryption Failed", ValorSDK.TranOutputVo, 0)
                            return
                        }
                    }

                    if (encPan.isEmpty()) {
                        listener!!.onFailure("Pan Encryption Failed", ValorSDK.TranOutputVo, 0)
                        return
                    }

                    // Keeps the first and last four digits. A 16-digit PAN gives maskLength 12,
                    // then 8 after subtracting 4, so it becomes "4111********1111". A PAN of fewer
                    // than 8 digits becomes empty, and an 8-digit PAN has 0 stars and stays
                    // unchanged.
                    val str = StringBuilder(nullString)
                    var maskLength = panStr.length - 4
                    try {
                        if (panStr != "") {
                            if (maskLength > panStr.length) {
                                maskLength = panStr.length
                            }
                            if (4 > maskLength) {
                                panStr = ""
                            } else {
                                maskLength -= 4
                                if (maskLength != 0) {
                                    for (i in 1..maskLength) {
                                        str.append('*')
                                    }
                                }
                                val tmpStr = panStr.substring(0, 4) + str.toString() + panStr.substring(maskLength + 4)
                                panStr = tmpStr
                            }
                        } else {
                            panStr = ""
                        }
                    } catch (e: Exception) {
                        panStr = ""
                    }
                    // The masked value is written back into the input so that saveOfflineTxn
                    // stores it with the encrypted data.
                    vo.maskedPan = panStr
                }

                // The transaction number is zero-padded to six digits, so 42 becomes "000042". A
                // returned id of 0 means the store failed.
                val offlineTxnId = OfflineTxnStore(context).saveOfflineTxn(vo, encPan, encTrack, String.format("%06d", offlineTranNo), ValorSDK.TranOutputVo!!.txnDateTime!!)
                if (offlineTxnId == 0) {
                    listener!!.onFailure("Offline Transaction Store Failed", ValorSDK.TranOutputVo, 0)
                    return
                }

                ValorSDK.TranOutputVo!!.tranAmount = vo.amount
                // Rebuilds the amount breakdown for the stored transaction after tranAmount is
                // set.
                buildAmountTypes(vo)
                // The offline approval is reported locally with "00", and no host response code
                // exists at this point.
                ValorSDK.TranOutputVo!!.responseCode = "00"
                ValorSDK.TranOutputVo!!.OfflineTxnID = offlineTxnId
                listener!!.onSuccess(ValorSDK.TranOutputVo)
                return
            } catch (e: Exception) {
                AppLogger().logDebug("", e.toString())
                listener!!.onFailure("Offline Transaction Perform Fail", ValorSDK.TranOutputVo, 0)
                return
            }
        } else {
            // 2. PENDING REVERSAL ASSIGNMENT
            if (pendingReversal.isNotEmpty()) {
                val result = performReversal(context, pendingReversal, vo, listener)
                // performReversal sets reversalTran to 1. It is reset here because sendAndReceive
                // saves a new pending reversal only when the value is 0.
                vo.reversalTran = 0
                if (result == 0) {
                    AppLogger().logDebug(logTag, "Reversal success")
                    ValorSDK().clearReversal(context)
                    processIsoTxn(context, vo, listener)
                } else {
                    AppLogger().logDebug(logTag, "Reversal failed")
                    listener?.onFailure("Reversal Transaction Failed", ValorSDK.TranOutputVo, 1)
                }
            } else {
                processIsoTxn(context, vo, listener)
            }
        }
    }

    /**
     * Collects up to three label/data pairs into an insertion-ordered map. A pair is skipped when
     * either part is null or empty. A repeated label keeps its first position but takes the later
     * value. A null vo or output object is logged and leaves these fields unset.
     */
    fun copyVasData(vo: TranInputVo?) {
        val vasDataMap = LinkedHashMap<String, String>()
        try {
            if (!vo!!.vasLabel1.isNullOrEmpty() && !vo.vasData1.isNullOrEmpty()) {
                vasDataMap[vo.vasLabel1!!] = vo.vasData1!!
            }
            if (!vo.vasLabel2.isNullOrEmpty() && !vo.vasData2.isNullOrEmpty()) {
                vasDataMap[vo.vasLabel2!!] = vo.vasData2!!
            }
            if (!vo.vasLabel3.isNullOrEmpty() && !vo.vasData3.isNullOrEmpty()) {
                vasDataMap[vo.vasLabel3!!] = vo.vasData3!!
            }

            ValorSDK.TranOutputVo!!.vasdata = vasDataMap
            ValorSDK.TranOutputVo!!.clerkId = vo.clerkId
            ValorSDK.TranOutputVo!!.clerkLabel = vo.clerkLabel
            ValorSDK.TranOutputVo!!.clerkName = vo.clerkName
        } catch (e: Exception) {
            AppLogger().logDebug(logTag, e.toString())
        }
    }

    /**
     * Total = amount + tip + tip fee + state tax + state fee + city tax + city fee + fee + cash
     * back. Cash discount is listed but never added. For example, amount 1000, tip 200, tip fee 10
     * and state tax 50 give total 1260, with Tip 210 and State Tax 50.
     */
    fun buildAmountTypes(vo: TranInputVo?) {
        val amountTypes = HashMap<String, Int>()
        try {
            var tipFee = 0
            var staxFee = 0
            var ctaxFee = 0

            // Void and reprint skip the three fee fields, which are then never dereferenced. Other
            // codes need them non-null.
            if (vo!!.tranCode != TransactionConstants.voidTxn && vo.tranCode != TransactionConstants.reprint) {
                tipFee = vo.tipFeeAmt!!
                staxFee = vo.stateTaxFeeAmt!!
                ctaxFee = vo.cityTaxFeeAmt!!
            }

            var totalAmount = vo.amount
            totalAmount += vo.tipAmount
            totalAmount += tipFee
            // A null tax or fee field throws here. The catch then leaves both amountTypeVOS and
            // totalAmout unset, because they are assigned only at the end.
            totalAmount += vo.stateTaxAmt!!
            totalAmount += staxFee
            totalAmount += vo.cityTaxAmt!!
            totalAmount += ctaxFee
            totalAmount += vo.feeAmount
            totalAmount += vo.cashBackAmount

            if (vo.tipAmount > 0) {
                amountTypes["Tip"] = vo.tipAmount + tipFee
                ValorSDK.TranOutputVo!!.tipAmout = vo.tipAmount + tipFee
            } else if (vo.tranCode == TransactionConstants.tipAdjustment && vo.tipFeeAmt!! > 0) {
                amountTypes["Tip"] = vo.tipFeeAmt!!
            }

            if (vo.stateTaxAmt!! > 0) {
                amountTypes["State Tax"] = vo.stateTaxAmt!! + staxFee
            }

            if (vo.cityTaxAmt!! > 0) {
                amountTypes["City Tax"] = vo.cityTaxAmt!! + ctaxFee
            }

            if (vo.feeAmount > 0) {
                amountTypes["Non Cash charge"] = vo.feeAmount
            }

            if (vo.cashBackAmount > 0) {
                amountTypes["CashBack"] = vo.cashBackAmount
            }

            if (vo.cashDiscountAmt!! > 0) {
                amountTypes["Cash Discount"] = vo.cashDiscountAmt!!
            }

            ValorSDK.TranOutputVo!!.amountTypeVOS = amountTypes
            ValorSDK.TranOutputVo!!.totalAmout = totalAmount
        } catch (e: Exception) {
            AppLogger().logDebug(logTag, e.toString())
        }
    }

    /**
     * Finds the card scheme by the first six characters of pan, or of maskedPan when pan is empty.
     * Numbers shorter than six characters are skipped.
     */
    fun loadIssuerScheme(vo: TranInputVo?) {
        try {
            val issSCount = SessionState.sessionJson.length()
            val cardNumber = if (!vo!!.pan.isNullOrEmpty()) {
                vo.pan
            } else if (!vo.maskedPan.isNullOrEmpty()) {
                vo.maskedPan
            } else {
                null
            }

            if (cardNumber.isNullOrEmpty()) {
                return
            }

            if (cardNumber.length < 6) {
                return
            }

            val bin = cardNumber.substring(0, 6)
            // Entries are looked up by keys "000", "001" and so on, and each value is split on "~"
            // into low, high and scheme. The bounds comparison is on strings, so it matches
            // numeric order only when the bounds are also six digits. The first matching range
            // wins.
            for (i in 0 until issSCount) {
                val pos = String.format("%03d", i)
                val ratio = SessionState.sessionJson[pos].toString().split("~")

                if (bin >= ratio[0] && bin <= ratio[1]) {
                    AppLogger().logDebug("processBin Match", ratio[2])
                    ValorSDK.TranOutputVo!!.IssuerScheme = ratio[2]
                    break
                }
            }
        } catch (e: Exception) {
            AppLogger().logDebug("Loadissuer", e.toString())
        }
    }

    /**
     * DE55 is a hex string of EMV TLV data. Each tag below is copied into the output only when
     * copyFirstMatch returns 0. A parse exception stops the remaining lookups.
     */
    fun parseEmvTags(vo: TranInputVo?) {
        try {
            // Set before the DE55 check, so posEntryMode is copied even when there is no EMV data.
            ValorSDK.TranOutputVo!!.posEntryMode = vo!!.posEntryMode
            if (vo.DE55Data.isNullOrEmpty()) {
                return
            }
            AppLogger().logDebug("ParseEMVTag", "DE55Data " + vo.DE55Data)
            val tlvParser = TlvParser()
            // Resets the parser's length and buffer before building, so nothing from an earlier
            // parse is read.
            tlvParser.length = 0
            tlvParser.buffer.fill(0)

            val emvBytes = ByteArray(vo.DE55Data!!.length / 2)
            for (i in emvBytes.indices) {
                val data = vo.DE55Data!!.substring(i * 2, i * 2 + 2).toInt(16)
                emvBytes[i] = data.toByte()
            }

            tlvParser.buildTlv(emvBytes, emvBytes.size)
            val dataBlock = DataBlock()

            // Tag 9F12 appPreferredName Read, falling back to tag 50
            dataBlock.code = 0x9F12
            // length is set to 256 before each lookup as the buffer size. After a match, the code
            // reads exactly dataBlock.length bytes as the tag value.
            dataBlock.length = 256
            dataBlock.data = ByteArray(256)
            var appResult = tlvParser.copyFirstMatch(dataBlock)

            if (appResult != 0) {
                dataBlock.code = 0x50
                dataBlock.length = 256
                dataBlock.data = ByteArray(256)
                appResult = tlvParser.copyFirstMatch(dataBlock)
            }

            // The name bytes are turned to hex and then back to one character per byte. The
            // input's appPreferredName is used as a fallback and is also read as a hex string.
            if (appResult == 0) {
                val app = ApplicationUtil().bytesToHexUpper(dataBlock.data, dataBlock.length)
                val appName = StringBuilder()
                for (i in 0 until app!!.length step 2) {
                    appName.append(app.substring(i, i + 2).toInt(16).toChar())
                }
                ValorSDK.TranOutputVo!!.appPreferredName = appName.toString()
            } else if (vo.appPreferredName != null) {
                val app = vo.appPreferredName!!
                val appName = StringBuilder()
                for (i in 0 until app.length step 2) {
                    appName.append(app.substring(i, i + 2).toInt(16).toChar())
                }
                ValorSDK.TranOutputVo!!.appPreferredName = appName.toString()
            }

            // Tag 0095 TVR Read
            dataBlock.code = 0x95
            dataBlock.length = 256
            dataBlock.data = ByteArray(256)
            if (tlvParser.copyFirstMatch(dataBlock) == 0) {
                ValorSDK.TranOutputVo!!.tvr = ApplicationUtil().bytesToHexUpper(dataBlock.data, dataBlock.length)
            }

            // Tag 9F06 AID Read
            dataBlock.code = 0x9F06
            dataBlock.length = 256
            dataBlock.data = ByteArray(256)
            if (tlvParser.copyFirstMatch(dataBlock) == 0) {
                AppLogger().logDebug("performTxn", "Read AID" + ApplicationUtil().bytesToHexUpper(dataBlock.data, dataBlock.length))
                ValorSDK.TranOutputVo!!.aid = ApplicationUtil().bytesToHexUpper(dataBlock.data, dataBlock.length)
            }

            // Tag 9B TSI Read
            dataBlock.code = 0x9B
            dataBlock.length = 256
            dataBlock.data = ByteArray(256)
            if (tlvParser.copyFirstMatch(dataBlock) == 0) {
                ValorSDK.TranOutputVo!!.tsi = ApplicationUtil().bytesToHexUpper(dataBlock.data, dataBlock.length)
            }

            // Tag 9F26 ARQC Read
            dataBlock.code = 0x9F26
            dataBlock.length = 256
            dataBlock.data = ByteArray(256)
            if (tlvParser.copyFirstMatch(dataBlock) == 0) {
                AppLogger().logDebug("performTxn", "Read ARQC" + ApplicationUtil().bytesToHexUpper(dataBlock.data, dataBlock.length))
                ValorSDK.TranOutputVo!!.ARQC = ApplicationUtil().bytesToHexUpper(dataBlock.data, dataBlock.length)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger().logDebug(logTag, e.toString())
        }
    }

    /**
     * Decrypts track 2 in place, builds the ISO request, then loops. Result 0 is approval or
     * decline, -3 retries at stage 2, and -5, -8 and -9 end with an error. Paged fetches rebuild
     * the request and go around again.
     */
    fun processIsoTxn(context: Context, vo: TranInputVo?, listener: OnPerformTxnListener?) {
        // Decrypt Track data if encrypted
        if (vo!!.track2 != null && vo.track2!!.isNotEmpty()) {
            val offTxn = vo.isOfflineTxn
            val card = vo.tranMode
            val trxCode = vo.tranCode
            var offCardTrx = false

            // Uses the same eligibility test as performTxn. For an offline card transaction, the
            // track is left as given.
            if (offTxn != 0) {
                if ((card == TransactionConstants.credit || card == TransactionConstants.debit || card == TransactionConstants.cashTran) &&
                    (trxCode == TransactionConstants.sale || trxCode == TransactionConstants.returnTxn)
                ) {
                    offCardTrx = true
                }
            }

            if (!offCardTrx) {
                val track2Value = vo.track2!!
                val trackBytes = ByteArray(track2Value.length / 2)
                for (i in trackBytes.indices) {
                    val data = track2Value.substring(i * 2, i * 2 + 2).toInt(16)
                    trackBytes[i] = data.toByte()
                }

                val finalStatement = PinpadEncryptor().decryptData(trackBytes)
                if (finalStatement == null) {
                    listener!!.onFailure("Track2 Decrypt Fail", ValorSDK.TranOutputVo, 0)
                    return
                }

                val strHex = HexUtil2.encodeHex(finalStatement)!!
                val builderTrack = StringBuilder("")
                // Hex to ASCII, stopping at the first 00 or FF padding byte
                for (i in 0 until strHex.length step 2) {
                    val hexPair = strHex.substring(i, i + 2)
                    if (hexPair.equals("00", ignoreCase = true) || hexPair.equals("ff", ignoreCase = true)) {
                        break
                    }
                    builderTrack.append(hexPair.toInt(16).toChar())
                }
                val clrTrack = builderTrack.toString()
                AppLogger().logDebug("ClearTrack", "Track2 decrypted, length ${clrTrack.length}")
                // Replaces the encrypted track in the input with clear text, which buildIsoMessage
                // then reads.
                vo.track2 = clrTrack
            }
        }

        var serviceIsoReq = IsoMessageBuilder.buildIsoMessage(vo)
        var i = 0
        // trxMod is passed into packet building and into sendAndReceive, where only the value 1
        // allows a pending reversal to be saved.
        val trxMod = ApplicationUtil().isCodeFlagged(vo.tranCode, vo.tranMode)
        // Stage starts at 1 for each new request and becomes 2 only after an HSM retry response.
        isoStage = 1
        ValorSDK.TranOutputVo!!.epiId = vo.epiId
        // Default error used when serviceIsoReq is null and the loop never runs.
        var transactionError = "Invalid ISO"

        if (serviceIsoReq != null) {
            StringPutter.send("performTxnService =  ", serviceIsoReq, AppLogger(), logTag)
            // i counts attempts on the current request. Except for the first -3 result, every
            // branch returns, breaks or restarts with continue.
            while (true) {
                i++
                val isoPacket = DataElementBuilder.buildIsoPacket(serviceIsoReq!!, vo, isoStage, context, trxMod)
                AppLogger().logDebug(logTag, "isoPacket length ${isoPacket?.length}")

                val strRequestByteArray = HexUtil2.decodeHex(isoPacket!!)
                isoResponse = sendAndReceive(strRequestByteArray, vo, listener, serviceIsoReq, context, trxMod)

                if (isoResponse != null) {
                    // Clear reversal flag
                    ValorSDK().clearReversal(context)

                    // sendAndReceive returns this marker when no socket could be opened. No data
                    // was sent, so no reversal is attempted.
                    if (isoResponse == "Socket Connection Failed") {
                        AppLogger().logDebug(logTag, "Socket connection failed")
                        listener?.onFailure("Socket connection failed", ValorSDK.TranOutputVo, 0)
                        return
                    }

                    AppLogger().logDebug(logTag, "Receive Response ISOArray: $isoResponse")
                    val result = DataElementBuilder.processIsoResponse(isoResponse!!, vo)

                    when (result) {
                        0 -> {
                            // A decline with response text is reported with that text. A decline
                            // without text breaks out to the generic "Transaction Declined"
                            // failure.
                            if (vo.responseCode != "00") { // Handle declined txn
                                if (ValorSDK.TranOutputVo!!.respText == "") {
                                    transactionError = "Transaction Declined"
                                    break
                                }
                                listener!!.onFailure(ValorSDK.TranOutputVo!!.respText, ValorSDK.TranOutputVo, 0)
                                return
                            }

                            // The transaction code is read from the shared output object, which
                            // performTxn set from vo.tranCode.
                            val trancode = ValorSDK.TranOutputVo!!.trancode
                            if (trancode == TransactionConstants.fetchTxn &&
                                ValorSDK.TranOutputVo!!.fetchVOList!!.isEmpty()
                            ) {
                                transactionError = "No Transaction Found"
                                break
                            }
                            // 54 is answered with the tip summary list
                            if ((trancode == TransactionConstants.fetchBaRpt ||
                                        trancode == TransactionConstants.fetchDeRpt ||
                                        trancode == 54 ||
                                        trancode == TransactionConstants.fetchSum)
                            ) {
                                if (trancode == TransactionConstants.fetchBaRpt &&
                                    ValorSDK.TranOutputVo!!.fetchBatchVOList!!.isEmpty()
                                ) {
                                    transactionError = "No Transaction Found"
                                    break
                                }
                                if (trancode == TransactionConstants.fetchDeRpt &&
                                    ValorSDK.TranOutputVo!!.reportSummaryVOList!!.isEmpty()
                                ) {
                                    transactionError = "No Transaction Found"
                                    break
                                }
                                if (trancode == 54 &&
                                    ValorSDK.TranOutputVo!!.tipSummaryVOList!!.isEmpty()
                                ) {
                                    transactionError = "No Transaction Found"
                                    break
                                }
                                if (trancode == TransactionConstants.fetchSum &&
                                    ValorSDK.TranOutputVo!!.openCloseSummaryVO == null
                                ) {
                                    transactionError = "No Transaction Found"
                                    break
                                }
                            }

                            // With eod set to 0, fetch and report requests rebuild the ISO message and are sent again
                            val batUpSta = vo.eod
                            // For transaction fetch, detail report and code 54, an eod of 0 causes
                            // the request to be rebuilt from vo and sent again. The attempt count
                            // and stage are reset each time. The loop continues until eod is
                            // non-zero or null, or another exit is taken.
                            if ((trancode == TransactionConstants.fetchTxn ||
                                        trancode == TransactionConstants.fetchDeRpt ||
                                        trancode == 54) &&
                                batUpSta != null
                            ) {
                                if (batUpSta == 0) {
                                    serviceIsoReq = IsoMessageBuilder.buildIsoMessage(vo)
                                    if (serviceIsoReq.isNullOrEmpty()) {
                                        AppLogger().logDebug(logTag, "invalid ISO")
                                        listener!!.onFailure("Invalid ISO", ValorSDK.TranOutputVo, 0)
                                        return
                                    }
                                    i = 0
                                    isoStage = 1
                                    continue
                                }
                            }

                            // The success payload depends on the code: a list, a summary, the
                            // batch number, or the whole output object.
                            when (trancode) {
                                TransactionConstants.fetchTxn -> {
                                    listener!!.onSuccess(ValorSDK.TranOutputVo!!.fetchVOList)
                                    return
                                }
                                TransactionConstants.fetchSum -> {
                                    listener!!.onSuccess(ValorSDK.TranOutputVo!!.openCloseSummaryVO)
                                    return
                                }
                                TransactionConstants.fetchBaRpt -> {
                                    listener!!.onSuccess(ValorSDK.TranOutputVo!!.fetchBatchVOList)
                                    return
                                }
                                TransactionConstants.fetchDeRpt -> {
                                    listener!!.onSuccess(ValorSDK.TranOutputVo!!.reportSummaryVOList)
                                    return
                                }
                                TransactionConstants.settlement -> {
                                    listener!!.onSuccess(ValorSDK.TranOutputVo!!.batchNo)
                                    return
                                }
                                54 -> {
                                    listener!!.onSuccess(ValorSDK.TranOutputVo!!.tipSummaryVOList)
                                    return
                                }
                                else -> {
                                    listener!!.onSuccess(ValorSDK.TranOutputVo)
                                    return
                                }
                            }
                        }

                        -5 -> {
                            transactionError = "ISO EMPTY"
                            break
                        }

                        -3 -> {
                            // The first -3 switches to stage 2 and falls through to the next loop
                            // pass. A second -3 ends with "HSM RETRY ERROR".
                            isoStage = 2
                            if (i >= 2) {
                                transactionError = "HSM RETRY ERROR"
                                break
                            }
                        }

                        -8 -> {
                            AppLogger().logDebug(logTag, "HSM INVALID DATA")
                            // With no listener there is nobody to notify, so the method returns
                            // without reaching the final onFailure.
                            if (listener == null) {
                                return
                            }
                            transactionError = "HSM_INVALID_DATA"
                            break
                        }

                        -9 -> {
                            transactionError = "FORMAT ERROR"
                            AppLogger().logDebug(logTag, "FORMAT ERROR")
                            if (listener == null) {
                                return
                            }
                            break
                        }

                        else -> {
                            // A partial approval with response code 10 is reported as success
                            if (ValorSDK.TranOutputVo!!.isPartialApproved == 1 &&
                                ValorSDK.TranOutputVo!!.responseCode == "10"
                            ) {
                                listener!!.onSuccess(ValorSDK.TranOutputVo)
                                return
                            }
                            if (ValorSDK.TranOutputVo!!.respText == "") {
                                transactionError = "Transaction Declined"
                                break
                            }
                            listener!!.onFailure(ValorSDK.TranOutputVo!!.respText, ValorSDK.TranOutputVo, 0)
                            return
                        }
                    }

                    if (i >= 2) {
                        return
                    }
                } else {
                    // Handle null Response stage
                    AppLogger().logDebug(logTag, "Receive Response ISO: null")

                    // A null reply means sending or receiving failed. A reversal saved by
                    // sendAndReceive after a successful send is attempted immediately.
                    val sp = context.getSharedPreferences("reversalSharedPrefFile", Context.MODE_PRIVATE)
                    val pendingReversal = sp.getString("reversal_pending", "")!!

                    // reversalResult 0 covers both "nothing pending" and "reversal approved". The
                    // original transaction is still reported as a timeout.
                    val reversalResult = if (pendingReversal.isEmpty()) 0 else performReversal(context, pendingReversal, vo, listener)
                    vo.reversalTran = 0

                    if (reversalResult == 0) {
                        AppLogger().logDebug(logTag, "Reversal success")
                        ValorSDK().clearReversal(context)
                        transactionError = "Receive Response Timeout"
                        if (listener == null) {
                            return
                        }
                    } else {
                        AppLogger().logDebug(logTag, "Reversal failed")
                        // A failed reversal is reported with 1 and is not cleared, so performTxn
                        // retries it before the next transaction.
                        listener?.onFailure("Receive Response Timeout", ValorSDK.TranOutputVo, 1)
                        return
                    }
                    break
                }
            }
        } else {
            AppLogger().logDebug(logTag, "invalid ISO")
            if (listener == null) {
                return
            }
        }

        // Every break exit ends here, reporting transactionError with 0 as the third argument.
        listener!!.onFailure(transactionError, ValorSDK.TranOutputVo, 0)
    }

    /**
     * Opens a socket, sends the request and waits for the reply. It returns the reply string, the
     * marker "Socket Connection Failed" when no connection was made, or null when sending,
     * receiving or anything else fails.
     */
    fun sendAndReceive(
        strReqArray: ByteArray,
        vo: TranInputVo?,
        listener: OnPerformTxnListener?,
        serviceIsoReq: String,
        context: Context,
        trxMod: Int
    ): String? {
        var strResponse: String? = null
        try {
            listener?.onProgress("Connecting...")

            // Create socket connection
            val ipAddress = vo!!.txnServerIP
            val portNumber = vo.txnServerPort
            // connectionTimeout is read as seconds and multiplied by 1000 for connect, so 30 gives
            // 30000 ms.
            val timeout = vo.connectionTimeout
            val socket: Socket? = try {
                var newSocket: Socket? = null
                try {
                    val address = InetSocketAddress(InetAddress.getByName(ipAddress!!), portNumber)
                    newSocket = Socket()
                    newSocket.connect(address, timeout * 1000)
                } catch (e: SocketTimeoutException) {
                    AppLogger().logDebug("IsoUtil", "Timed out waiting for the socket -->$e")
                    newSocket = null
                }
                // The static IsoSocketClient.socket is the connection that isoSend and isoReceive
                // use. It is set to null when the connect times out.
                IsoSocketClient.socket = newSocket
                if (newSocket != null && newSocket.isConnected) {
                    IsoSocketClient.socket
                } else {
                    null
                }
            } catch (e: Exception) {
                AppLogger().logDebug("IsoUtil", e.toString())
                null
            }

            if (socket == null) {
                AppLogger().logDebug(logTag, "Socket -> null")
                return "Socket Connection Failed"
            }

            AppLogger().logDebug(logTag, "Socket connection created successfully")

            // Send data
            if (vo.reversalTran != null && vo.reversalTran!! == 1) {
                listener?.onProgress("Sending reversal data...")
            } else {
                listener?.onProgress("Sending data...")
            }

            println("type of iso send data  = $strReqArray")
            strResponse = IsoSocketClient.isoSend(strReqArray, vo.sendTimeout)

            // A send failure returns null before any reversal is saved, so nothing is stored for a
            // request that was never sent.
            if (strResponse == "SOCKET_SENDING_FAILED") {
                AppLogger().logDebug(logTag, "SOCKET_SENDING_FAILED")
                return null
            }

            // Store pending reversal transaction if first sending request
            if (vo.reversalTran != null && vo.reversalTran!! == 0 && trxMod == 1) {
                if (vo.tranCode != TransactionConstants.reversal &&
                    vo.tranCode != TransactionConstants.balanceEnquiry &&
                    vo.tranCode != TransactionConstants.giftAddVal &&
                    vo.tranCode != TransactionConstants.giftActivation &&
                    vo.tranCode != TransactionConstants.giftDeactivation
                ) {
                    // Void, ticket and tip adjustment take their message type from getMessageType,
                    // and all others use 0400.
                    val reflMsgType = if (vo.tranCode == Trancode().VOID ||
                        vo.tranCode == Trancode().TICKET ||
                        vo.tranCode == Trancode().TIP_ADJUSTMENT
                    ) {
                        DataElementBuilder.getMessageType(vo)!!
                    } else {
                        "0400"
                    }

                    // Replaces the first four characters of the request, so a request beginning
                    // "0200" is saved beginning "0400".
                    val substringReflIso = serviceIsoReq.substring(4)
                    val strReversalISO = reflMsgType + substringReflIso

                    val spr = context.getSharedPreferences("reversalSharedPrefFile", Context.MODE_PRIVATE)
                    val editor = spr.edit()
                    editor.putString("reversal_pending", strReversalISO)
                    editor.apply()
                    // commit writes synchronously, so the pending reversal is persisted before the
                    // receive starts.
                    editor.commit()
                }
            }

            // Receive data
            if (vo.reversalTran != null && vo.reversalTran!! == 1) {
                listener?.onProgress("Receiving reversal data...")
            } else {
                listener?.onProgress("Receiving data...")
            }

            strResponse = IsoSocketClient.isoReceive(vo.receiveTimeout)

            // The receive-failure marker becomes null, which makes processIsoTxn attempt the
            // stored reversal.
            if (strResponse == "SOCKET_RECEIVING_FAILED") {
                AppLogger().logDebug(logTag, "SOCKET_RECEIVING_FAILED")
                strResponse = null
            }
            AppLogger().logDebug(logTag, "ISO Received Response: $strResponse")
            return strResponse
        } catch (ex: Exception) {
            AppLogger().logDebug(logTag, ex.toString())
            strResponse = null
        }
        return strResponse
    }

    /**
     * Returns 0 only when the reply is processed with result 0 and response code "00". A
     * connection failure, missing reply or exception returns 1.
     */
    fun performReversal(
        context: Context,
        pendingReversal: String,
        vo: TranInputVo?,
        listener: OnPerformTxnListener?
    ): Int {
        AppLogger().logDebug(logTag, "Reversal transaction initiated")
        try {
            // Setting reversalTran to 1 switches the progress messages to the reversal text and
            // stops sendAndReceive from saving another reversal. Both callers reset the flag to 0
            // afterwards.
            vo!!.reversalTran = 1
            // Reversal packets are built at stage 2 with tran mode 0
            val isoPacket = DataElementBuilder.buildIsoPacket(
                pendingReversal,
                vo,
                2,
                context,
                0
            )

            AppLogger().logDebug(logTag, "isoPacket =  $isoPacket")

            val baReversalDataArray = HexUtil2.decodeHex(isoPacket)
            // trxMod 0 also blocks saving a reversal. processIsoResponse then writes the
            // reversal's response code into vo, and that code is checked.
            isoResponse = sendAndReceive(baReversalDataArray, vo, listener, pendingReversal, context, 0)

            if (isoResponse != null) {
                if (isoResponse == "Socket Connection Failed") {
                    return 1
                }

                AppLogger().logDebug(logTag, "Receive Reversal Response ISOArray: $isoResponse")
                val result = DataElementBuilder.processIsoResponse(isoResponse!!, vo)
                if (result == 0 && vo.responseCode == "00") {
                    return 0
                }
            }
        } catch (ex: Exception) {
            AppLogger().logDebug(logTag, ex.toString())
        }
        return 1
    }
}
