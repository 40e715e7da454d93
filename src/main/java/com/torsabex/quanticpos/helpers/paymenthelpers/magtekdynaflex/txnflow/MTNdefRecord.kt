package com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.txnflow

import java.io.ByteArrayOutputStream

/**
 * One NDEF record (NFC Forum NDEF format): its type name format, type, ID and payload. MTNdef.parse
 * fills it, and MTNdef.buildNDEFMessage writes it back with toBytes, which leaves the MB and ME
 * flags to the message.
 */
class MTNdefRecord {
    var TNF: Byte = 0
    var type: ByteArray? = null
    var ID: ByteArray? = null
    var payload: ByteArray? = null

    fun isWellKnownType(): Boolean = TNF.toInt() == 0x01

    fun isExternalType(): Boolean = TNF.toInt() == 0x04

    fun isUri(): Boolean = type?.contentEquals(byteArrayOf('U'.code.toByte())) == true

    fun isText(): Boolean = type?.contentEquals(byteArrayOf('T'.code.toByte())) == true

    /** RTD URI: the first payload byte abbreviates the URI's prefix (0 for none). */
    val uriString: String?
        get() {
            val bytes = payload ?: return null
            if (bytes.isEmpty()) return ""
            val prefix = URI_PREFIXES.getOrElse(bytes[0].toInt() and 0xFF) { "" }
            return prefix + String(bytes, 1, bytes.size - 1, Charsets.UTF_8)
        }

    /** RTD Text: a status byte (bit 7 UTF-16, bits 0-5 the language code's length), the language code, the text. */
    val textString: String?
        get() {
            val bytes = payload ?: return null
            if (bytes.isEmpty()) return ""
            val status = bytes[0].toInt()
            val start = 1 + (status and 0x3F)
            if (start > bytes.size) return ""
            val charset = if ((status and 0x80) != 0) Charsets.UTF_16 else Charsets.UTF_8
            return String(bytes, start, bytes.size - start, charset)
        }

    /** Header (SR for payloads under 256 bytes, IL when an ID is set, TNF), lengths, type, ID, payload. */
    fun toBytes(): ByteArray {
        val typeBytes = type ?: ByteArray(0)
        val idBytes = ID
        val payloadBytes = payload ?: ByteArray(0)
        val shortRecord = payloadBytes.size < 256

        var header = TNF.toInt() and 0x07
        if (shortRecord) header = header or 0x10
        if (idBytes != null) header = header or 0x08

        val stream = ByteArrayOutputStream()
        stream.write(header)
        stream.write(typeBytes.size)
        if (shortRecord) {
            stream.write(payloadBytes.size)
        } else {
            stream.write(payloadBytes.size ushr 24)
            stream.write(payloadBytes.size ushr 16)
            stream.write(payloadBytes.size ushr 8)
            stream.write(payloadBytes.size)
        }
        if (idBytes != null) stream.write(idBytes.size)
        stream.write(typeBytes, 0, typeBytes.size)
        if (idBytes != null) stream.write(idBytes, 0, idBytes.size)
        stream.write(payloadBytes, 0, payloadBytes.size)
        return stream.toByteArray()
    }

    companion object {
        // The URI identifier codes of the NFC Forum URI record type, by code.
        private val URI_PREFIXES = listOf(
            "", "http://www.", "https://www.", "http://", "https://", "tel:", "mailto:",
            "ftp://anonymous:anonymous@", "ftp://ftp.", "ftps://", "sftp://", "smb://", "nfs://", "ftp://",
            "dav://", "news:", "telnet://", "imap:", "rtsp://", "urn:", "pop:", "sip:", "sips:", "tftp:",
            "btspp://", "btl2cap://", "btgoep://", "tcpobex://", "irdaobex://", "file://", "urn:epc:id:",
            "urn:epc:tag:", "urn:epc:pat:", "urn:epc:raw:", "urn:epc:", "urn:nfc:"
        )
    }
}
