/*
 * Handles NDEF data in both directions. getNDEFMessages pulls NDEF message TLVs out of a hex
 * string and returns them as hex. That output must be turned back into bytes before it can be
 * passed to parse. parse splits raw message bytes into MTNdefRecord objects, reassembling chunked
 * records by buffering chunk payloads until a chunk with the flag cleared arrives.
 * buildNDEFMessage goes the other way: it serializes records, sets the begin and end flags, and
 * wraps the result in a message TLV.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.txnflow

import java.io.ByteArrayOutputStream

object MTNdef {
    fun getNDEFMessages(tlvString: String?): List<String> {
        val records: MutableList<String> = ArrayList()
        // If getByteArrayFromHexString returns null, the !! throws.
        val bytes: ByteArray = MTParser.getByteArrayFromHexString(tlvString)!!

        var i = 0
        while (i < bytes.size) {
            var type: Int = bytes[i++].toInt()
            // Only tag 0x03 reads a length and a value. Any other tag except the terminator
            // advances past its tag byte alone.
            when (type) {
                // NDEF message TLV
                0x03 -> {
                    var len = 0
                    if (i < bytes.size) {
                        len = bytes[i++].toUByte().toInt()
                        // A first length byte of 0xFF means a two-byte big-endian length follows;
                        // for example, FF 01 2C gives 300.
                        if (len == 0xFF) {
                            if (i + 1 < bytes.size) {
                                len = bytes[i++].toUByte()
                                    .toInt() shl 8 or bytes[i++].toUByte().toInt()
                            }
                        }
                    }

                    // A length that runs past the data ends the scan and returns the records found
                    // so far. This also covers an 0xFF escape with fewer than two bytes left,
                    // since 255 then exceeds what remains.
                    if (len > bytes.size - i) {
                        return records
                    }

                    if (len > 0) {
                        val bytesValue = ByteArray(len)
                        System.arraycopy(bytes, i, bytesValue, 0, len)
                        records.add(MTParser.getHexString(bytesValue))
                        i += len
                    }
                }

                // Terminator TLV
                0xfe.toByte().toInt() -> {
                    return records
                }

                else -> {}
            }
        }

        return records
    }

    fun parse(data: ByteArray): List<MTNdefRecord> {
        val records = ArrayList<MTNdefRecord>()

        var record: MTNdefRecord? = null
        var stream: ByteArrayOutputStream? = null

        var i = 0
        while (i < data.size) {
            // A new record is created only when none is open, so consecutive chunks fill the same
            // record.
            if (record == null) {
                record = MTNdefRecord()
            }
            val type: Int = data[i++].toInt()
            val me: Boolean = ((type and 0x40) != 0) // Message End
            val cf: Boolean = ((type and 0x20) != 0) // Chunk Flag
            val sr: Boolean = ((type and 0x10) != 0) // SR: Payload Length 1 Byte
            val il: Boolean = ((type and 0x08) != 0) // IL: ID Length, 1 Byte

            // TNF: Type Name Format. 3 bits
            if ((type and 0x07) != 0x06) {
                record.TNF = (type and 0x07).toByte()
            }

            var typeLength = 0
            var payloadLength = 0
            // The length fields are read only when enough bytes remain; otherwise both lengths
            // stay 0.
            if ((i + 1 + (if (sr) 1 else 4) + (if (il) 1 else 0)) < data.size) {
                typeLength = data[i++].toInt() // TYPE_LENGTH: length of the record type name
                if (sr) {
                    payloadLength = data[i++].toInt() and 0xFF
                } else {
                    payloadLength = payloadLength or ((data[i++].toInt() and 0xFF) shl 24)
                    payloadLength = payloadLength or ((data[i++].toInt() and 0xFF) shl 16)
                    payloadLength = payloadLength or ((data[i++].toInt() and 0xFF) shl 8)
                    payloadLength = payloadLength or ((data[i++].toInt() and 0xFF) shl 0)
                }
            }

            val idLength: Int = if (il && i < data.size) data[i++].toInt() else 0 // ID_LENGTH: length of the record ID

            // typeLength and idLength come from signed bytes, and a four-byte length can set the
            // sign bit, so any of them can be negative. When a length is negative or the record
            // overruns data, this header contributes no type, ID or payload. The sum is taken as a
            // Long so it cannot overflow Int.
            if (typeLength >= 0 && payloadLength >= 0 && idLength >= 0 &&
                (i.toLong() + typeLength + payloadLength + idLength) <= data.size) {
                if (typeLength > 0) {
                    record.type = ByteArray(typeLength)
                    record.type?.let { System.arraycopy(data, i, it, 0, typeLength) }
                    i += typeLength
                }
                if (idLength > 0) {
                    record.ID = ByteArray(idLength)
                    record.ID?.let { System.arraycopy(data, i, it, 0, idLength) }
                    i += idLength
                }

                if (payloadLength > 0) {
                    val buf = ByteArray(payloadLength)
                    System.arraycopy(data, i, buf, 0, payloadLength)
                    i += payloadLength

                    // Chunk payloads collect in stream, and the next unchunked record supplies the
                    // last piece. For example, chunks of 3 and 2 bytes followed by a final 1-byte
                    // piece yield a 6-byte payload.
                    if (cf) {
                        if (stream == null) {
                            stream = ByteArrayOutputStream()
                        }
                        stream.write(buf, 0, payloadLength)
                    } else if (stream != null) {
                        stream.write(buf, 0, payloadLength)
                        record.payload = stream.toByteArray()
                        stream = null
                    } else {
                        record.payload = buf
                    }
                }
            }

            // Only a record whose chunk flag is clear is added, so a chunk sequence that reaches
            // the end of data is never added. Nothing after a record with the Message End bit is
            // read.
            if (!cf) {
                records.add(record)
                if (me) {
                    break
                }
                record = null
            }
        }

        return records.toList()
    }

    /**
     * Records are concatenated in list order; an empty list yields just 03 00.
     */
    fun buildNDEFMessage(records: List<MTNdefRecord>): ByteArray {
        val stream = ByteArrayOutputStream()

        var i = 0
        val n = records.size
        while (i < n) {
            val rec = records[i].toBytes()
            if (i == 0) {
                // -0x80 has 0x80 as its low byte, so this sets Message Begin. A single record gets
                // both Message Begin and Message End.
                rec[0] = (rec[0].toInt() or -0x80).toByte()
            }
            if (i == n - 1) {
                rec[0] = (rec[0].toInt() or 0x40).toByte()
            }
            stream.write(rec, 0, rec.size)
            i++
        }

        val rec = stream.toByteArray()

        val nLen = rec.size

        // NDEF message TLV: tag 0x03, then a 1-byte or 3-byte length
        val data: ByteArray
        // Lengths below 255 fit in one byte. A length of 255 would read as the 0xFF escape, so 255
        // and anything larger use FF plus two bytes; for example, 300 becomes 03 FF 01 2C.
        if (nLen < 0xFF) {
            data = ByteArray(nLen + 2)
            data[0] = 0x03

            data[1] = (nLen and 0xFF).toByte()

            System.arraycopy(rec, 0, data, 2, nLen)
        } else {
            data = ByteArray(nLen + 4)
            data[0] = 0x03
            data[1] = 0xff.toByte()

            data[2] = ((nLen shr 8) and 0xFF).toByte()
            data[3] = (nLen and 0xFF).toByte()

            System.arraycopy(rec, 0, data, 4, nLen)
        }

        return data
    }
}
