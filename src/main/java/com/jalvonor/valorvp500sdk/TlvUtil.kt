/*
 * Converts between tag-length-value byte sequences and EmvTlv items. parse reads each entry in
 * turn: tag bytes, then a short or long-form length, then that many value bytes. Before each read
 * it calls requireAvailable, so input that ends mid-entry throws IllegalArgumentException instead
 * of reading past the array. TlvBuilder works the other way, writing each appended tag, length and
 * value into one stream. toByteArray closes that stream, but closing a ByteArrayOutputStream has
 * no effect, so later appends still add to the same buffer.
 */
package com.jalvonor.valorvp500sdk

import android.annotation.SuppressLint
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.IOException

@SuppressLint("LogNotTimber")
object TlvUtil {

    /** Splits a sequence of tag/length/value entries into [EmvTlv] items. */
    @JvmStatic
    fun parse(data: ByteArray): Array<EmvTlv> {
        val list = ArrayList<EmvTlv>()
        var i = 0
        // Kept across entries: an unsupported length-of-length reuses the previous length
        var length = 0
        while (i < data.size) {
            val tlv = EmvTlv()
            var tagByteNum = 1
            var tagNum = 0
            // A first byte whose low five bits are 0x1F, or a later byte with its high bit set,
            // takes one more tag byte, up to three tag bytes, so 9F 02 gives tag 0x9F02.
            while (tagNum < 2) {
                // Each tag byte is bounds-checked before it is read, so a tag cut off at the end
                // of data throws.
                requireAvailable(data, i + tagNum, 1)
                val head = data[i + tagNum]
                var tagBit = if (tagNum == 0) (head.toInt() and 0x1f) == 0x1f else (head.toInt() and 0x80) == 0x80
                if (tagBit) {
                    tagByteNum++
                    tagNum++
                    continue
                }
                break
            }
            requireAvailable(data, i, tagByteNum)
            val tagBytes = data.copyOfRange(i, i + tagByteNum)
            if (tagBytes.size > 4) {
                throw IllegalArgumentException("Byte array length must be less than 4")
            }
            // Big-endian bytes to int
            val last = tagBytes.size - 1
            var tagValue = 0L
            for (j in last downTo 0) {
                // Three tag bytes DF 81 01 give 0xDF8101: the last byte is shifted by 0, the first
                // by 16.
                tagValue = tagValue or ((tagBytes[j].toInt() and 0xff) shl ((last - j) * 8)).toLong()
            }
            var tag = tagValue.toInt()
            tlv.tag = tag
            i += tagByteNum
            var lengthNum: Int
            requireAvailable(data, i, 1)
            // Long form: the low seven bits count the length bytes that follow, so 81 C8 gives 200
            // and 82 01 00 gives 256.
            if ((data[i].toInt() and 0x80) == 0x80) {
                lengthNum = data[i].toInt() and 0x7f
                requireAvailable(data, i, lengthNum + 1)
                when (lengthNum) {
                    1 -> length = data[i + 1].toInt() and 0xff
                    2 -> length = (data[i + 1].toInt() shl 8) and 0xff00 or (((data[i + 2].toInt() and 0xff)))
                    3 -> length = (data[i + 1].toInt() shl 16) and 0xff0000 or (((data[i + 2].toInt() shl 8)) and 0xff00) or (((data[i + 3].toInt() and 0xff)))
                }
                // Skips the count byte plus the length bytes; for 0x80 that is just one byte.
                i += lengthNum + 1
            } else {
                length = data[i].toInt() and 0xff
                i++
            }
            tlv.length = length
            // A zero length yields an empty value and moves on to the next entry.
            requireAvailable(data, i, length)
            val value = ByteArray(length)
            System.arraycopy(data, i, value, 0, length)
            i += length
            tlv.value = value
            list.add(tlv)
        }
        return list.toTypedArray()
    }

    private fun requireAvailable(data: ByteArray, offset: Int, count: Int) {
        // Comparing offset with size minus count avoids overflow in offset plus count; a negative
        // offset or count is also rejected.
        if (count < 0 || offset < 0 || offset > data.size - count) {
            throw IllegalArgumentException("TLV data is truncated")
        }
    }

    @SuppressLint("LogNotTimber")
    class TlvBuilder {
        @JvmField
        val buffer: ByteArrayOutputStream = ByteArrayOutputStream()

        fun toByteArray(): ByteArray {
            return try {
                buffer.toByteArray()
            } finally {
                try {
                    buffer.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }

        /**
         * A null value only logs an error and writes nothing, so the output omits that tag.
         */
        fun append(tag: Int, value: ByteArray?) {
            if (value == null) {
                // Get the log's location: the caller's file name without its extension
                val fileName = Thread.currentThread().stackTrace[5].fileName
                // A file name of five characters or fewer is replaced by a single space.
                val location = if (fileName != null && fileName.length > 5) {
                    fileName.substringBeforeLast(".")
                } else {
                    " "
                }
                Log.e(
                    location + ":append",
                    "Tlv append->value is null."
                )
                return
            }
            var flag = false
            // Writes tag bytes from the most significant one, dropping leading zero bytes: 0x9F02
            // becomes 9F 02, and tag 0 writes no tag bytes.
            var i = 3
            while (i >= 0) {
                val unsignedByte = ((tag shr (8 * i)) and 0xFF).toByte()
                if (unsignedByte.toInt() != 0) {
                    flag = true
                }
                if (flag) {
                    buffer.write(unsignedByte.toInt())
                }
                i--
            }
            val length = value.size
            // Lengths up to 127 fit in one short-form byte.
            if (length <= 0x7F) {
                buffer.write(length)
            } else {
                // Finds the highest nonzero byte of length: for 300, i stops at 1.
                var i = 3
                while (i >= 0) {
                    val unsignedByte = ((length shr (8 * i)) and 0xFF).toByte()
                    if (unsignedByte.toInt() != 0) {
                        break
                    }
                    i--
                }
                // The count byte is 0x80 plus the number of length bytes, so 300 is written as 82
                // 01 2C and 200 as 81 C8.
                val lengthBytes = (0x0 + 0x80 + i + 1).toByte()
                buffer.write(lengthBytes.toInt())
                while (i >= 0) {
                    val unsignedByte = ((length shr (8 * i)) and 0xFF).toByte()
                    buffer.write(unsignedByte.toInt())
                    i--
                }
            }
            try {
                // OutputStream.write(byte[]) declares IOException, so it must be caught here.
                buffer.write(value)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }
}
