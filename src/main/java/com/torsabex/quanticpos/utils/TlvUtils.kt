package com.torsabex.quanticpos.utils

object TlvUtils {

    /** Extracts DF5D as a numeric string; returns null if not found. */
    fun extractDf5dNumericString(hexBlob: String): String? {
        val data = hexToBytes(hexBlob)
        var i = 0
        // Needs two tag bytes plus one length byte, so blobs under three bytes return null.
        while (i <= data.size - 3) {
            val b1 = data[i].toInt() and 0xFF
            val b2 = data[i + 1].toInt() and 0xFF
            // Raw byte scan rather than a TLV walk: the first DF 5D pair at any offset is taken.
            if (b1 == 0xDF && b2 == 0x5D) {
                val len = readBerLength(data, i + 2)
                if (len == null) {
                    // malformed length: resume scanning at the length byte
                    i += 2
                    continue
                }
                val valueStart = len.valueStart
                val valueEnd = valueStart + len.length
                // A value running past the end is skipped and the scan moves on one byte.
                if (valueEnd <= data.size) {
                    // Example: value bytes 01 23 give "0123".
                    return bcdToDigits(data.copyOfRange(valueStart, valueEnd))
                }
            }
            i++
        }
        return null
    }

    /** Extracts 9F12 as a readable card name; returns null if not found. */
    fun extract9f12CardName(hexBlob: String): String? {
        val data = hexToBytes(hexBlob)
        var i = 0
        while (i <= data.size - 3) {
            val b1 = data[i].toInt() and 0xFF
            val b2 = data[i + 1].toInt() and 0xFF
            if (b1 == 0x9F && b2 == 0x12) {
                val len = readBerLength(data, i + 2)
                if (len == null) {
                    // malformed length: resume scanning at the length byte
                    i += 2
                    continue
                }
                val valueStart = len.valueStart
                val valueEnd = valueStart + len.length
                if (valueEnd <= data.size) {
                    val v = data.copyOfRange(valueStart, valueEnd)
                    return decodeEmvText(v)
                }
            }
            i++
        }
        return null
    }

    // --- BER-TLV helpers ---

    private data class LenInfo(val length: Int, val valueStart: Int)

    /** BER length: one byte if <0x80, else 0x8N + N bytes. Returns null if malformed. */
    private fun readBerLength(data: ByteArray, lenOffset: Int): LenInfo? {
        if (lenOffset >= data.size) return null

        val first = data[lenOffset].toInt() and 0xFF
        if (first < 0x80) {
            // short form
            return LenInfo(first, lenOffset + 1)
        } else {
            val n = first and 0x7F
            // Long form accepts only 1 to 4 length bytes; 0x80 and 0x85 and above return null.
            if (n !in 1..4) return null
            if (lenOffset + 1 + n > data.size) return null
            var len = 0
            for (k in 0 until n) {
                // Example: 82 01 05 gives n = 2, length 0x0105 = 261, value starting at lenOffset
                // + 3.
                len = (len shl 8) or (data[lenOffset + 1 + k].toInt() and 0xFF)
            }
            return LenInfo(len, lenOffset + 1 + n)
        }
    }

    private fun bcdToDigits(bcd: ByteArray): String {
        val sb = StringBuilder(bcd.size * 2)
        for (b in bcd) {
            val hi = (b.toInt() ushr 4) and 0x0F
            val lo = b.toInt() and 0x0F
            // A nibble above 9 throws IllegalArgumentException instead of returning null.
            require(hi in 0..9 && lo in 0..9) { "Non-BCD nibble found in DF5D: 0x%02X".format(b.toInt() and 0xFF) }
            sb.append(('0' + hi)).append(('0' + lo))
        }
        return sb.toString() // keep leading zeros
    }

    // bytes: raw value bytes of 9F12, possibly padded with 0x00/0x20
    private fun decodeEmvText(bytes: ByteArray): String {
        // Trim leading/trailing 0x00 or 0x20
        var start = 0
        var end = bytes.size
        // Example: 20 41 42 00 decodes to "AB"; all padding gives "".
        while (start < end && (bytes[start].toInt() == 0x00 || bytes[start].toInt() == 0x20)) start++
        while (end > start && (bytes[end - 1].toInt() == 0x00 || bytes[end - 1].toInt() == 0x20)) end--
        return if (end <= start) "" else String(bytes.copyOfRange(start, end), Charsets.US_ASCII).trim()
    }

    // --- Hex utils ---

    private fun hexToBytes(hex: String): ByteArray {
        // Whitespace is dropped, so "DF 5D 01 12" parses like "DF5D0112".
        val clean = hex.replace(Regex("\\s+"), "")
        // An odd digit count throws; a non-hex pair throws NumberFormatException from toInt(16).
        require(clean.length % 2 == 0) { "Invalid hex length: ${clean.length}" }
        return ByteArray(clean.length / 2) { i ->
            val idx = i * 2
            clean.substring(idx, idx + 2).toInt(16).toByte()
        }
    }
}
