/*
 * Decodes BER-TLV byte strings into a flat list of maps holding hex tag, decimal length and hex
 * value, and converts between hex text and bytes. parseTLV reads the bytes once, switching between
 * reading a tag and reading its length and value. A constructed tag gets a "[Container]" entry,
 * and its children follow as separate entries, so nesting is flattened. getTagByteArrayValue looks
 * up a tag in that list and decodes its value with getByteArrayFromHexString, the inverse of
 * getHexString.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.txnflow

import java.util.Locale

object MTParser {
    private const val MORE_TAG_BYTES_FLAG1: Byte = 0x1F
    private const val MORE_TAG_BYTES_FLAG2: Byte = 0x80.toByte()
    private const val CONSTRUCTED_FLAG: Byte = 0x20
    private const val MORE_LENGTH_FLAG: Byte = 0x80.toByte()
    private const val ONE_BYTE_LENGTH_MASK: Byte = 0x7F

    /**
     * Example: 70 03 5A 01 12 gives {70, 3, [Container]} then {5A, 1, 12}. Input under two bytes
     * returns an empty list, and a tag with no byte after it adds no entry.
     */
    fun parseTLV(data: ByteArray?): List<Map<String, String>> {
        val tlvList = mutableListOf<Map<String, String>>()
        if (data == null || data.size < 2) return tlvList

        var index = 0
        var isNewTagRequired = true
        var tagEndIndex = 0
        val tag = ByteArray(50)
        var tagCopy: ByteArray? = null

        while (index < data.size) {
            val element = data[index]

            if (isNewTagRequired) {
                var next = true
                var tagLength = 0

                // If the first tag byte has its low five bits all set, as 9F does, the following
                // bytes join the tag while each has its high bit set, so 9F 02 reads as 9F02.
                // Running out of data ends the tag.
                while (next) {
                    val tagByte = data[index]
                    tag[tagLength] = tagByte
                    index++

                    next = when (tagLength) {
                        0 -> (tagByte.toInt() and MORE_TAG_BYTES_FLAG1.toInt()) == MORE_TAG_BYTES_FLAG1.toInt()
                        else -> (tagByte.toInt() and MORE_TAG_BYTES_FLAG2.toInt()) == MORE_TAG_BYTES_FLAG2.toInt()
                    }
                    tagLength++

                    if (next && index >= data.size) {
                        next = false
                    }
                }

                tagCopy = ByteArray(tagLength).apply {
                    System.arraycopy(tag, 0, this, 0, tagLength)
                }
                isNewTagRequired = false
            } else {
                var len: Int

                // When the high bit is set, the low seven bits count the big-endian length bytes
                // that follow, so 81 80 means 128. If data runs out early, only the bytes read so
                // far count.
                if ((element.toInt() and MORE_LENGTH_FLAG.toInt()) == MORE_LENGTH_FLAG.toInt()) {
                    val numLengthBytes = element.toInt() and ONE_BYTE_LENGTH_MASK.toInt()
                    var totalLengthBytes = 0
                    index++

                    for (i in 0 until numLengthBytes) {
                        if (index >= data.size) break
                        totalLengthBytes = (totalLengthBytes shl 8) + (data[index].toInt() and 0xFF)
                        index++
                    }

                    len = totalLengthBytes
                } else {
                    len = element.toInt() and ONE_BYTE_LENGTH_MASK.toInt()
                    index++
                }

                tagCopy?.let { tagBytes ->
                    val tagHex = getHexString(tagBytes)
                    val lenStr = len.toString()

                    // Bit 0x20 of the first tag byte marks a constructed tag, so index is not
                    // moved past its value and its children are read next.
                    if ((tagBytes[0].toInt() and CONSTRUCTED_FLAG.toInt()) == CONSTRUCTED_FLAG.toInt()) {
                        tlvList.add(mapOf("tag" to tagHex, "len" to lenStr, "value" to "[Container]"))
                    } else {
                        // The copied value stops at the end of data, but index still jumps to
                        // index + len, which ends the loop when len overruns.
                        tagEndIndex = index + len
                        val safeEndIndex = tagEndIndex.coerceAtMost(data.size) // Ensure endIndex does not exceed the data size

                        val value = if (safeEndIndex > index) {
                            data.copyOfRange(index, safeEndIndex)
                        } else {
                            ByteArray(0) // Handle empty or invalid ranges
                        }

                        tlvList.add(mapOf("tag" to tagHex, "len" to lenStr, "value" to getHexString(value)))
                        index = tagEndIndex
                    }
                }

                isNewTagRequired = true
            }
        }

        return tlvList
    }

    private fun getTagValue(tlvList: List<Map<String, String>>, tag: String?): String? {
        return tlvList.firstOrNull { it["tag"]?.equals(tag, ignoreCase = true) == true }?.get("value")
    }

    /**
     * The first case-insensitive tag match is used. Returns null when the tag is absent or its
     * value is "[Container]", whose eleven characters are an odd length.
     */
    fun getTagByteArrayValue(tlvList: List<Map<String, String>>, tag: String?): ByteArray? {
        val value = getTagValue(tlvList, tag) ?: return null
        return getByteArrayFromHexString(value)
    }

    /**
     * length is passed as the end index of copyOfRange, and each byte from start up to it becomes
     * one char. A range outside data throws.
     */
    fun getTextString(data: ByteArray?, start: Int, length: Int = data?.size ?: 0): String {
        return data?.let {
            String(it.copyOfRange(start, length).map { byte -> byte.toInt().toChar() }.toCharArray())
        } ?: ""
    }

    /**
     * Each byte becomes two uppercase hex digits, so 0x9F gives "9F", and null gives an empty
     * string.
     */
    fun getHexString(data: ByteArray?): String {
        return data?.joinToString(separator = "") { "%02X".format(it) } ?: ""
    }

    /**
     * Returns null for null, empty or odd-length input. A pair that is not hex becomes 0, so
     * "9F0G" yields 9F 00.
     */
    fun getByteArrayFromHexString(hexString: String?): ByteArray? {
        return hexString?.takeIf { it.isNotEmpty() && it.length % 2 == 0 }?.let {
            val upperHex = it.uppercase(Locale.getDefault())
            ByteArray(it.length / 2) { index ->
                upperHex.substring(index * 2, index * 2 + 2).toIntOrNull(16)?.toByte() ?: 0
            }
        }
    }
}
