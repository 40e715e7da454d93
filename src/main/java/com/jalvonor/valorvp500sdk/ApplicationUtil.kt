/*
 * Collects helpers for card and terminal work: hex and byte conversion, triple-DES encryption of
 * card fields, tables that turn transaction, issuer and entry-mode codes into short labels, amount
 * formatting, and assembly of a hex request header and a key string. The encryption path runs from
 * encryptPan or encryptTrack2 into tripleDesCrypt, which uses hexToBytes, concatBytes,
 * expandDesKey and bytesToHexUpper. generateKey and the serial lookup use getTerminalSerial,
 * padString and stringToHex. Shared state is the serial cached in SessionState.token and one sound
 * thread shared by every instance.
 */
package com.jalvonor.valorvp500sdk

import android.content.Context
import android.hardware.display.DisplayManager
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.text.TextUtils
import android.util.Log
import com.newland.nsdk.core.api.common.exception.NSDKException
import com.newland.nsdk.core.api.internal.devicemanager.DeviceInfo
import com.jalvonor.valorsdk.Constants.Paymentmode
import com.jalvonor.valorsdk.Constants.Trancode
import com.jalvonor.valorsdk.Constants.Tranmode
import java.security.GeneralSecurityException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Locale
import java.util.Objects
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Apart from amountFormat, no method keeps state between calls. The sound executor lives in the
 * companion, so every instance shares it.
 */
class ApplicationUtil {
    /**
     * The pattern groups thousands and always shows two decimals. Its symbols come from the
     * default locale, so separators follow device settings.
     */
    @JvmField
    var amountFormat = DecimalFormat("#,##0.00")

    private companion object {
        // Single worker thread, so MediaPlayer creation for all playSoundAsync calls runs one
        // after another, off the caller's thread.
        private val soundExecutor: Executor = Executors.newSingleThreadExecutor()
    }

    /**
     * Writes two uppercase hex digits per byte and prints signed bytes as unsigned, so [0x0A, -1]
     * gives "0AFF". An empty array gives an empty string.
     */
    fun bytesToHex(b: ByteArray): String {
        var hex = ""
        for (value in b) {
            hex += String.format("%02X", value)
        }
        return hex
    }

    /**
     * Returns 1 when the code is flagged for the given mode, otherwise 0.
     */
    fun isCodeFlagged(code: Int, mode: Int): Int {
        when (code) {
            // These six codes count as flagged in every mode except EXCLUDED_MODE. With that mode
            // the branch ends without returning, and the final return 0 applies.
            Constants_SDK.MODE_DEPENDENT_CODE_1, Constants_SDK.MODE_DEPENDENT_CODE_2,
            Constants_SDK.MODE_DEPENDENT_CODE_3, Constants_SDK.MODE_DEPENDENT_CODE_4,
            Constants_SDK.MODE_DEPENDENT_CODE_5, Constants_SDK.MODE_DEPENDENT_CODE_6 -> {
                if (mode != Constants_SDK.EXCLUDED_MODE) {
                    return 1
                }
            }
            Constants_SDK.FLAGGED_CODE_1, Constants_SDK.FLAGGED_CODE_2, Constants_SDK.FLAGGED_CODE_3,
            Constants_SDK.FLAGGED_CODE_4, Constants_SDK.FLAGGED_CODE_5 -> return 1
            Constants_SDK.UNFLAGGED_CODE_1, Constants_SDK.UNFLAGGED_CODE_2, 18, 21,
            Constants_SDK.UNFLAGGED_CODE_3, Constants_SDK.UNFLAGGED_CODE_4, Constants_SDK.UNFLAGGED_CODE_5,
            Constants_SDK.UNFLAGGED_CODE_6, Constants_SDK.UNFLAGGED_CODE_7, Constants_SDK.UNFLAGGED_CODE_8,
            Constants_SDK.UNFLAGGED_CODE_9 -> return 0
            Constants_SDK.UNFLAGGED_CODE_10 -> return 0
        }
        // Codes that match no branch end here with 0.
        return 0
    }

    /**
     * Takes a four-character expiry in yyMM order and compares it as text with the current month
     * in the same format. Both are zero-padded digits, so text order matches time order within one
     * century, and the current month itself passes. Null or any other length returns false without
     * logging.
     */
    fun validateCustomExpiry(expiry: String?): Boolean {
        var valid = false
        if (expiry != null && expiry.length == 4) {
            val currentMonth = SimpleDateFormat("yyMM").format(Calendar.getInstance().time)
            if (currentMonth.compareTo(expiry) <= 0) {
                valid = true
            }
            Log.d("ApplicationUtil", "validateCustomExpiry: DateValidator ++++$valid")
        }
        return valid
    }

    /**
     * Maps tran to a short uppercase code. mode only changes printTitle, which is not returned, so
     * the result depends on tran alone. An unmatched tran returns an empty string, and when two
     * trancode constants are equal the earlier branch wins.
     */
    fun getTranDescription(tran: Int, mode: Int): String? {
        val trasactionmode: java.lang.StringBuilder =
            java.lang.StringBuilder()
        val list: ArrayList<Any> = ArrayList()
        val trancode = Trancode()
        val tranmode = Tranmode()
        var desc = ""
        val printTitle: java.lang.StringBuilder = StringBuilder()
        // Picks the label of the first trancode constant that equals 0. That text reaches the
        // result only through the FETCH_TXN case.
        if (trancode.SALE == 0) {
            trasactionmode.append("Sale")
        } else if (trancode.WITHDRAWAL == 0) {
            trasactionmode.append("Withdrawal")
        } else if (trancode.EBT_VOUCHER_SALE == 0) {
            trasactionmode.append("Voucher Sale")
        } else if (trancode.VOID == 0) {
            trasactionmode.append("Void")
        } else if (trancode.PRE_AUTH == 0) {
            trasactionmode.append("Pre Auth")
        } else if (trancode.TICKET == 0) {
            trasactionmode.append("Post Auth")
        } else if (trancode.RETURN == 0) {
            trasactionmode.append("Refund")
        } else if (trancode.EBT_VOUCHER_RETURN == 0) {
            trasactionmode.append("Refund")
        } else if (trancode.TIP_ADJUSTMENT == 0) {
            trasactionmode.append("Tip Adjust")
        } else if (trancode.GIFT_ACTIVATION == 0) {
            trasactionmode.append("Activate")
        } else if (trancode.GIFT_DEACTIVATION == 0) {
            trasactionmode.append("Deactivate")
        } else if (trancode.GIFT_ADDVAL == 0) {
            trasactionmode.append("Topup")
        }
        if (tran == trancode.SALE) {
            if (mode == tranmode.CASH_TRAN) {
                printTitle.append("Cash Sale")
            } else if (mode == tranmode.GIFT_CARD) {
                printTitle.append("Gift Sale")
            } else {
                printTitle.append("Sale")
            }
            desc = "SALE"
        } else if (tran == trancode.WITHDRAWAL) {
            printTitle.append("Withdrawal")
            desc = "W DRAWL"
        } else if (tran == trancode.EBT_VOUCHER_SALE) {
            printTitle.append("Voucher Sale")
            desc = "V SALE"
        } else if (tran == trancode.VOID) {
            printTitle.append("Void " + trasactionmode.toString())
            desc = "VOID"
        } else if (tran == trancode.PRE_AUTH) {
            printTitle.append("Pre Auth")
            desc = "PREAUTH"
        } else if (tran == trancode.TICKET) {
            printTitle.append("Post Auth")
            desc = "TICKET"
        } else if (tran == trancode.RETURN) {
            printTitle.append("Refund")
            desc = "REFUND"
        } else if (tran == trancode.EBT_VOUCHER_RETURN) {
            printTitle.append("Voucher Refund")
            desc = "V REFUND"
        } else if (tran == trancode.SETTLEMENT) {
            printTitle.append("Settlement")
            desc = "SETTLE"
        } else if (tran == trancode.TIP_ADJUSTMENT) {
            printTitle.append("Tip Adjust $trasactionmode")
            desc = "TIP ADJ"
        } else if (tran == trancode.EBT_BALANCE) {
            printTitle.append("Balance Enquiry")
            desc = "BALANCE"
        } else if (tran == trancode.BALANCE_ENQUIRY) {
            printTitle.append("Balance Enquiry")
            desc = "BALANCE"
        } else if (tran == trancode.FETCH_TXN) {
            printTitle.append("Fetch")
            // This is the only result that is not a literal. A chosen label such as "Refund"
            // becomes "REFUND" after the final uppercase; if no constant was 0, the result is
            // empty.
            desc = trasactionmode.toString()
        } else if (tran == trancode.GIFT_ACTIVATION) {
            printTitle.append("Activation")
            desc = "ACTIVE"
        } else if (tran == trancode.GIFT_DEACTIVATION) {
            printTitle.append("Deactivation")
            desc = "DEACTIV"
        } else if (tran == trancode.GIFT_ADDVAL) {
            printTitle.append("Add Value")
            desc = "ADDVALUE"
        }
        // Uppercasing uses the default locale. This matters only for the FETCH_TXN text, since
        // every other code is already uppercase.
        return desc.uppercase(Locale.getDefault())
    }

    /**
     * Accepts a numeric issuer id or an issuer name and returns a two-letter label padded with two
     * spaces to four characters. For example, " 4 " gives "AX  " and "visa" gives "VI  ".
     */
    fun getIssuerLabel(issuer: String): String {
        System.out.println("checking issuer lbl$issuer")
        try {
            // Non-numeric text becomes 0, so it and any id of 0 or below go to the name table. An
            // id above 13 returns an empty string without trying names.
            val issuerId = issuer.trim().toIntOrNull() ?: 0
            val label: String = if (issuerId > 0) {
                when (issuerId) {
                    1 -> "VI  "
                    2 -> "MC  "
                    3 -> "ME  "
                    4 -> "AX  "
                    5 -> "DC  "
                    6 -> "PP  "
                    7 -> "DN  "
                    8 -> "JC  "
                    9 -> "ER  "
                    10 -> "CP  "
                    11 -> "EB  "
                    12 -> "CA  "
                    13 -> "GI  "
                    else -> ""
                }
            } else {
                // Names are matched after trimming and uppercasing. DINERSCLUB and DINERS share
                // one label.
                when (issuer.trim().uppercase(Locale.getDefault())) {
                    "PAYPAL" -> "PP  "
                    "MASTERCARD" -> "MC  "
                    "DINERSCLUB" -> "DN  "
                    "ENROUTE" -> "ER  "
                    "CUP" -> "CP  "
                    "EBT" -> "EB  "
                    "JCB" -> "JC  "
                    "AMEX" -> "AX  "
                    "VISA" -> "VI  "
                    "CASH_ISS" -> "CA  "
                    "DISCOVER" -> "DC  "
                    "MAESTRO" -> "ME  "
                    "GIFT_CARD_ISS" -> "GI  "
                    "DINERS" -> "DN  "
                    else -> ""
                }
            }
            return label
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Matches exact strings. Several codes appear with and without a leading zero ("51" and
     * "051"), so both forms map alike. The chosen Paymentmode field is returned as decimal text.
     * Unknown codes, including ones with spaces, give an empty string.
     */
    fun getPayModeCode(paymentcode: String): String {
        val mode: String = when (paymentcode) {
            "12" -> Paymentmode().MANUAL_CP.toString()
            "11" -> Paymentmode().MANUAL_CP.toString()
            "51" -> Paymentmode().EMV.toString()
            "71" -> Paymentmode().CLESS_EMV.toString()
            "781" -> Paymentmode().SWIPE.toString()
            "911" -> Paymentmode().CLESS_MAG.toString()
            "901" -> Paymentmode().SWIPE.toString()
            "812" -> Paymentmode().MANUAL_CP.toString()
            "791" -> Paymentmode().MANUAL_CP.toString()
            "051" -> Paymentmode().EMV.toString()
            "071" -> Paymentmode().CLESS_EMV.toString()
            "801" -> Paymentmode().SWIPE.toString()
            "011" -> Paymentmode().MANUAL_CP.toString()
            "012" -> Paymentmode().MANUAL_CP.toString()
            else -> ""
        }
        return mode
    }

    fun isNonNull(requiredField: String?): Boolean {
        return requiredField != null
    }

    /**
     * Runs DESede in ECB mode without cipher padding, so the method pads the data itself, and
     * desType picks encrypt or decrypt. Input and output are hex, with one uppercase pair per byte
     * of the padded data. A null key throws, non-hex text throws NumberFormatException from
     * hexToBytes, and cipher errors are rethrown to the caller.
     */
    fun tripleDesCrypt(mDataHex: String, mKeyHex: String?, desType: Int): String {
        var cipher: Cipher? = null
        var mData: ByteArray? = null
        var mKey: ByteArray? = null
        var mResultCrypt: ByteArray? = null
        mResultCrypt = ByteArray(256)
        //Verify data : EVEN number must be
        if (mDataHex.length % 2 != 0) mData = hexToBytes(mDataHex + "F") else mData =
            hexToBytes(mDataHex)

        //Pad data with FF (3DES block size = 8 bytes)
        var mPadLength = 0
        // Worked case: "ABC" becomes "ABCF", which is 2 bytes, so 6 bytes of 0xFF are added to
        // make one 8-byte block. Data of 16 bytes needs no padding.
        if (mData.size % 8 != 0) {
            mPadLength = 8 - mData.size % 8
        }
        // This is always true, because the pad length is 0 to 7. With 0, an empty array is
        // appended and the data stays unchanged.
        if (mPadLength < 8) {
            val mPadding = ByteArray(mPadLength)
            Arrays.fill(mPadding, 0xFF.toByte())
            mData = concatBytes(mData, mPadding)
        }

        //Key to bytes
        mKey = hexToBytes(mKeyHex!!)
        // Both branches widen the key with expandDesKey, so 8-, 16- and 24-byte keys all become a
        // 24-byte DESede key.
        if (desType == Constants_SDK.TRIPLE_DES_ENCRYPT) {
            //Expand key to 24 bytes as (simple DES)
            mKey = expandDesKey(mKey)
            val secretKey = SecretKeySpec(mKey, "DESede")

            //Create cipher object
            try {
                cipher = Cipher.getInstance("DESede/ECB/NoPadding")
                cipher!!.init(Cipher.ENCRYPT_MODE, secretKey)
                mResultCrypt = cipher.doFinal(mData)
            } catch (e: GeneralSecurityException) {
                throw e
            }
        } else if (desType == Constants_SDK.TRIPLE_DES_DECRYPT) {
            //Expand key to 24 bytes as (simple DES)
            mKey = expandDesKey(mKey)
            val secretKey = SecretKeySpec(mKey, "DESede")
            try {
                cipher = Cipher.getInstance("DESede/ECB/NoPadding")
                cipher!!.init(Cipher.DECRYPT_MODE, secretKey)
                mResultCrypt = cipher.doFinal(mData)
            } catch (e: GeneralSecurityException) {
                throw e
            }
        }


        // ECB keeps the length, so 8 bytes in give 16 hex characters out.
        return bytesToHexUpper(
            mResultCrypt!!,
            mResultCrypt.size
        )!!.uppercase(Locale.getDefault())
    }

    /**
     * Builds PAN, "D", expiry, "D", CVV, "D" and encrypts the result as hex. "D" is a hex digit,
     * so it works as a separator that hexToBytes can still parse. Example: panno "1234", expdate
     * "99" and no CVV give "1234D99DD", which gets an "F" and three 0xFF pad bytes, yielding 16
     * hex characters. An empty PAN, or an exception inside tripleDesCrypt, returns an empty
     * string.
     */
    fun encryptPan(panno: String, expdate: String, cvvno: String?, ekkey: String): String? {
        var retcrypt: String? = ""
        try {
            if (panno.length != 0) {
                var panparam = panno
                panparam += "D"
                if (expdate.length != 0) {
                    panparam += expdate
                }
                panparam += "D"
                if (cvvno != null && cvvno.length != 0) {
                    panparam += cvvno
                }
                panparam += "D"
                retcrypt = tripleDesCrypt(panparam, ekkey, Constants_SDK.TRIPLE_DES_ENCRYPT)
                AppLogger().logDebug("EncryptPAN", "Encrypted data:  $retcrypt")
                if (retcrypt.isNotEmpty()) {
                    return retcrypt
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return retcrypt
    }

    /**
     * Encrypts the given hex text under ekkey with no field layout added. A null panno throws
     * inside the try, so it, like any encryption failure, returns an empty string.
     */
    fun encryptTrack2(panno: String?, ekkey: String?): String? {
        var retcrypt: String? = ""
        try {
            retcrypt = tripleDesCrypt(panno!!, ekkey, Constants_SDK.TRIPLE_DES_ENCRYPT)
            AppLogger().logDebug("EncryptTrack2", "Encrypted data:  $retcrypt")
            if (retcrypt.isNotEmpty()) {
                return retcrypt
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return retcrypt
    }

    /**
     * Converts only the first size bytes. A size above bytes.size throws
     * ArrayIndexOutOfBoundsException.
     */
    fun bytesToHexUpper(bytes: ByteArray, size: Int): String? {
        val sb = StringBuffer()
        for (i in 0 until size) {
            sb.append(String.format("%02X", bytes[i]).uppercase(Locale.getDefault()))
        }
        return sb.toString()
    }

    /**
     * Finds tag 9F34 in a hex string and reads the first byte of its value, skipping four tag
     * characters and two length characters. Returns 1 for 01, 03, 04 or 05, or the same code with
     * 0x40 set (41, 43, 44, 45). Returns 0 otherwise, when the tag is absent, or when the text
     * ends too early. A null argument throws before the search.
     */
    fun verifyoffline_PIN(codingscheme: String?): Int {

        var ret = 0
        val code: String = codingscheme!!.uppercase()


        // Only the last occurrence is used. The search is plain text, so it can also match these
        // characters inside another field's value.
        val index: Int = code.lastIndexOf("9F34")

        if (index >= 0) {
            try {
                // Example: "9F3403410302" puts index at 9F34, reads length "03", then value byte
                // "41", so ret becomes 1.
                val cvmcode: String = code.substring(index + 6, index + 8)
                when (cvmcode) {
                    "01", "41", "03", "43" -> {
                        ret = 1
                    }
                    "04", "44" -> {
                        ret = 1
                    }
                    "05", "45" -> {
                        ret = 1
                    }
                    else -> {
                        ret = 0
                    }
                }
            } catch (ex: Exception) {
                AppLogger().logDebug("VerifyOffline_PIN", Objects.requireNonNull<String?>(ex.message))
            }
        }
        return ret
    }

    /**
     * Reads two characters per byte from the left and accepts either case, so "0aFF" gives [0x0A,
     * 0xFF]. An odd length throws at the last substring, which is why tripleDesCrypt adds "F" to
     * odd input first.
     */
    fun hexToBytes(h: String): ByteArray {
        val l = h.length
        val data = ByteArray(l / 2)
        var i = 0
        while (i < l) {
            data[i / 2] = h.substring(i, i + 2).toInt(16).toByte()
            i += 2
        }
        return data
    }

    /**
     * Returns a new array with first followed by second. It never returns null despite the
     * nullable type.
     */
    fun concatBytes(first: ByteArray, second: ByteArray): ByteArray? {
        val result = ByteArray(first.size + second.size)
        System.arraycopy(first, 0, result, 0, first.size)
        System.arraycopy(second, 0, result, first.size, second.size)
        return result
    }

    /**
     * value.toString() is never null, so the check always passes and the result depends on
     * parsing. "12" gives 12, while "1.5", "" or out-of-range text give 0.
     */
    fun toInt(value: Any): Int {
        var result = 0
        if (isNonNull(value.toString())) {
            try {
                result = value.toString().toInt()
            } catch (e: NumberFormatException) {
            }
        }
        return result
    }

    /**
     * value.toString() is never null, so the result is always that string, including when it is
     * empty.
     */
    fun toStringOrEmpty(value: Any): String {
        val result = if (isNonNull(value.toString()) && (value.toString()
                .length > 0)
        ) {
            value.toString()
        } else ""

        return result
    }

    /**
     * Builds a 24-byte DESede key: 8 bytes K become K K K, 16 bytes K1 K2 become K1 K2 K1, and 24
     * bytes are copied unchanged. Any other length returns the new array with no key bytes copied
     * in.
     */
    fun expandDesKey(desKey: ByteArray): ByteArray {
        val destkey24bytes = ByteArray(24)
        if (desKey.size == 8) {
            for (i in 0..7) {
                destkey24bytes[i] = desKey[i]
                destkey24bytes[i + 8] = desKey[i]
                destkey24bytes[i + 16] = desKey[i]
            }
        } else if (desKey.size == 16) {
            for (i in 0..7) {
                destkey24bytes[i] = desKey[i]
                destkey24bytes[i + 8] = desKey[i + 8]
                destkey24bytes[i + 16] = desKey[i]
            }
        } else if (desKey.size == 24) {
            for (i in 0..23) {
                destkey24bytes[i] = desKey[i]
            }
        }
        return destkey24bytes
    }

    /**
     * Uses SessionState.token as a cache and reads the device serial from DeviceInfoHelper only
     * when the cache is empty. The fetched value is stored even when it is null. Returns null if
     * neither source gives text.
     */
    fun getTerminalSerial(forWebserviceXml: Boolean): String? {
        var terminalSerNo: String? = null
        terminalSerNo = SessionState.token;
        if (TextUtils.isEmpty(terminalSerNo)) {
            try {
                // An NSDKException from the device query is logged and treated as no serial. Other
                // exceptions are caught by the outer try.
                terminalSerNo = try {
                    val deviceInfo: DeviceInfo? = DeviceInfoHelper.currentDeviceInfo()
                    deviceInfo?.sn
                } catch (nsdkEx: NSDKException) {
                    nsdkEx.printStackTrace()
                    null
                }

                SessionState.token = terminalSerNo;
            } catch (nsdkEx: java.lang.Exception) {
                nsdkEx.printStackTrace()
            }

            if (TextUtils.isEmpty(terminalSerNo)) {
                return null
            }
        }
        var serial: String? = null

        // XML form right-pads to 20 characters with "0" and hex-encodes each character, so "AB12"
        // gives "41423132" followed by sixteen "30". A serial longer than 20 is encoded whole.
        if (forWebserviceXml) {
            serial = stringToHex(
                padString(
                    terminalSerNo, 20, "0"
                )
            )
        } else terminalSerNo?.let {
            // Plain form drops leading zeros but keeps one when the serial is all zeros, so
            // "000123" gives "123" and "000" gives "0".
            serial = it.replaceFirst("^0+(?!$)".toRegex(), "")
        }
        AppLogger().logDebug(("Terminal serial No:%s"), serial)
        return serial
    }

    /**
     * Appends padStr once for each missing character, so a multi-character padStr overshoots Size.
     * Longer strings are returned unchanged, not truncated, and null gives null.
     */
    fun padString(str: String?, Size: Int, padStr: String): String? {
        var str: String? = str ?: return null
        if (Size > str!!.length) for (i in 0 until Size - str.length) str += padStr
        return str
    }

    /**
     * Treats cash as cents, so 123456 gives "$ 1,234.56" and -5 gives "$ -0.05". If formatting
     * throws, "$ 0.00" is returned.
     */
    fun formatAmount(cash: Int): String? {
        val value: String
        val input = cash.toDouble()
        var convertedAmount: String
        try {
            value = amountFormat.format(input / 100)
            convertedAmount = String.format("$ %s", value)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            convertedAmount = String.format("$ %s", "0.00")
        }
        return convertedAmount
    }

    /**
     * Joins, in order: "01" or "00" for availVer, fixed "0002", a two-digit network code, the hex
     * of the version text, the IP field, lrcRes and "3030". ip and mContext must be non-null even
     * when the IP is replaced.
     */
    fun buildHeader(ip: String?, lrcRes: String, availVer: Int, mContext: Context?): String {
        val hblIpFlag = if (availVer == 1) "01" else "00"
        val conManager: ConnectivityManager =
            mContext!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network: Network? = conManager.activeNetwork
        val capabilities: NetworkCapabilities? = conManager.getNetworkCapabilities(network)
        // Wi-Fi gives 02, cellular 03 and Ethernet 01. No network or any other transport also
        // gives 02. Checks run in that order, so a network with both Wi-Fi and Ethernet reports
        // 02.
        val hblnetworkName = if (capabilities != null) {
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                "02"
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                "03"
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                "01"
            } else {
                "02"
            }
        } else {
            "02"
        }
        // %8s left-pads with spaces to "     1.0", whose lowercase hex from stringToHex is
        // "2020202020312e30".
        val version = String.format("%8s", "1.0")

        val versionhex = stringToHex(version)

        AppLogger().logDebug(
            "ApplicationUtil",
            "getAppVersion: APP VERSION +++ $versionhex"
        )
        var ip: String = ip!!
        // Unless availVer is 1, the IP becomes the hex of twenty "0" characters, which is 40 hex
        // digits.
        if (availVer != 1) {
            ip = "3030303030303030303030303030303030303030"
        }

        return hblIpFlag + "0002" + hblnetworkName + versionhex + ip + lrcRes + "3030"
    }

    /**
     * Writes each character code in lowercase hex without padding, so "A0" gives "4130". A
     * character below 0x10 gives one digit and one above 0xFF gives three or four. Null gives an
     * empty string.
     */
    fun stringToHex(queryForStatusAndServer: String?): String? {
        val queryForStatusAndServerChar = queryForStatusAndServer?.toCharArray()
        val stringBuilder = java.lang.StringBuilder()
        if (queryForStatusAndServerChar != null) {
            for (i in queryForStatusAndServerChar.indices) {
                stringBuilder.append(Integer.toHexString(queryForStatusAndServerChar[i].code))
            }
        }
        return stringBuilder.toString()
    }

    /**
     * Joins "F", dateTime, "F", startcap zero-padded to six digits, and ten serial digits.
     * Example: dateTime "123456", startcap 42 and serial "AB0001234" keep the digits "0001234",
     * pad them to "0001234FFF", and give "F123456F0000420001234FFF".
     */
    fun generateKey(dateTime: String, startcap: Int?): String {
        var ekkey = "F$dateTime"
        ekkey += "F"
        try {
            val numberOperatorID = String.format("%06d", startcap)
            // The serial arrives with leading zeros already removed. A null serial throws here,
            // and the catch logs and rethrows, so callers get the exception instead of a partial
            // key.
            val terminalnumber = getTerminalSerial(false)!!.replace("[^0-9]".toRegex(), "")
            var terminalsnforhash: String? = terminalnumber
            if (terminalnumber.length < 10) {
                terminalsnforhash = padString(terminalnumber, 10, "F")
            }
            // Keeps only the first ten digits when the serial has more.
            terminalsnforhash = terminalsnforhash!!.substring(0, 10)
            AppLogger().logDebug(
                "generateKey",
                "seriaal number  $terminalsnforhash"
            )
            ekkey = ekkey + numberOperatorID + terminalsnforhash
        } catch (ex: Exception) {
            ex.printStackTrace()
            throw ex
        }
        return ekkey
    }

    /**
     * Only player creation and start run on the shared worker. Playback goes on after the task
     * ends, and the listener releases the player when playback completes. MediaPlayer.create
     * returns null on failure; that and any other error are swallowed silently.
     */
    fun playSoundAsync(soundResourceId: Int, mcontext: Context) {
        val executorService: Executor = soundExecutor
        executorService.execute {
            try {
                val mediaPlayer = MediaPlayer.create(mcontext, soundResourceId)
                mediaPlayer.start()
                mediaPlayer.setVolume(1f, 1f)
                mediaPlayer.setOnCompletionListener { mp ->
                    mp.release()
                    AppLogger().logDebug("ApplicationUtil", "Audio Release...")
                }
            } catch (ex: java.lang.Exception) {
            }
        }
    }

    /**
     * The list includes the built-in display, so a count above one means an extra display. Any
     * failure is logged and reported as false.
     */
    fun isSecondDisplayConnected(context: Context): Boolean {
        try {
            val displayManager =
                context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            val displays = displayManager.displays
            return displays.size > 1
        } catch (e: java.lang.Exception) {
            AppLogger().logDebug("Get_seconddisplay", e.toString())
        }
        return false
    }
}
