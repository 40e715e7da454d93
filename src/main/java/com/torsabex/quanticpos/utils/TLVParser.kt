package com.torsabex.quanticpos.utils

import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.txnflow.MTParser

/**
 * The card reader's EMV data as a list of nodes ("tag", "len", "value", value in hex), read with
 * MTParser. Besides the EMV tags, each parse adds the card's plain fields under the reader's
 * names: TLV_CARDNAME (5F20), TLV_CARDLAST4 (the last four digits of 5A, else of track 2 57),
 * TLV_CARDEXPDATE (5F24 as YYMM) and TLV_CFGCARDNAME (9F12).
 */
object TLVParser {

    /**
     * Parses TLV bytes. With hasSizeHeader the data starts with a two-byte big-endian length,
     * which is skipped when it matches the rest of the data. tagPrefix is put before every tag.
     */
    fun parseTLVData(data: ByteArray?, hasSizeHeader: Boolean, tagPrefix: String): List<Map<String, String>>? {
        if (data == null) return null
        var body: ByteArray = data
        if (hasSizeHeader && data.size > 2) {
            val length = ((data[0].toInt() and 0xFF) shl 8) + (data[1].toInt() and 0xFF)
            if (length == data.size - 2) body = data.copyOfRange(2, data.size)
        }
        val nodes = ArrayList<Map<String, String>>()
        for (node in MTParser.parseTLV(body)) {
            nodes.add(mapOf("tag" to tagPrefix + (node["tag"] ?: ""), "len" to (node["len"] ?: "0"), "value" to (node["value"] ?: "")))
        }
        addCardFields(nodes, tagPrefix)
        return nodes
    }

    /** parseTLVData over the raw EMV bytes of the reader. */
    fun parseEMVData(data: ByteArray?, hasSizeHeader: Boolean, tagPrefix: String): List<Map<String, String>>? =
        parseTLVData(data, hasSizeHeader, tagPrefix)

    private fun addCardFields(nodes: ArrayList<Map<String, String>>, tagPrefix: String) {
        fun put(tag: String, value: String?) {
            if (!value.isNullOrEmpty()) nodes.add(mapOf("tag" to tag, "len" to value.length.toString(), "value" to value))
        }
        getTagValue(nodes, tagPrefix + "5F20")?.let { put("TLV_CARDNAME", getTextString(getByteArrayFromHexString(it), 0).trim()) }
        val pan = getTagValue(nodes, tagPrefix + "5A")?.trimEnd('F', 'f')
            ?: getTagValue(nodes, tagPrefix + "57")?.substringBefore('D')?.substringBefore('d')
        if (pan != null && pan.length >= 4) put("TLV_CARDLAST4", pan.takeLast(4))
        getTagValue(nodes, tagPrefix + "5F24")?.let { if (it.length >= 4) put("TLV_CARDEXPDATE", it.substring(0, 4)) }
        getTagValue(nodes, tagPrefix + "9F12")?.let { put("TLV_CFGCARDNAME", getTextString(getByteArrayFromHexString(it), 0).trim()) }
    }

    /** The value of the first node with this tag (case ignored), or null. */
    fun getTagValue(nodes: List<Map<String, String>>?, tag: String): String? =
        nodes?.firstOrNull { it["tag"]?.equals(tag, ignoreCase = true) == true }?.get("value")

    fun getTextString(data: ByteArray?, start: Int): String = MTParser.getTextString(data, start)

    fun getHexString(data: ByteArray?): String = MTParser.getHexString(data)

    fun getByteArrayFromHexString(hexString: String?): ByteArray? = MTParser.getByteArrayFromHexString(hexString)
}
