package com.torsabex.quanticpos.helpers.paymenthelpers

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

/**
 * Reads length/type/value records; len counts the type byte too, so a 17-byte 0x07 record holds
 * one 16-byte UUID.
 */
private fun parseUUIDs(advertisedData: ByteArray): List<UUID> {
    val uuids: MutableList<UUID> = ArrayList()
    var offset = 0
    while (offset < advertisedData.size - 2) {
        var len = advertisedData[offset++].toInt()
        // A zero length marks the end of the meaningful data.
        if (len == 0) break
        val type = advertisedData[offset++].toInt()
        when (type) {
            // 128-bit service UUIDs (incomplete / complete list)
            0x06, 0x07 -> while (len >= 16) {
                try {
                    val buffer = ByteBuffer.wrap(advertisedData, offset++, 16).order(
                        ByteOrder.LITTLE_ENDIAN
                    )
                    // Little-endian order puts the low half first, so the second long read is the
                    // UUID's high half and is passed to UUID first.
                    val mostSignificantBit = buffer.long
                    val leastSignificantBit = buffer.long
                    uuids.add(UUID(leastSignificantBit, mostSignificantBit))
                } catch (e: IndexOutOfBoundsException) {
                    // Defensive programming on the length of the array could has failed, however
                    // we should not crash even if the sent data is malformed
                }
                // Together with offset++ above, this moves past exactly 16 bytes per UUID.
                offset += 15
                len -= 16
            }

            else -> offset += len - 1
        }
    }
    return uuids
}

/**
 * Strips hex byte pairs, with or without 0x, and returns the rest; "0x1Fzz" gives "zz".
 */
fun String.stringFromHexString(): String {
    val regex = Regex("(0x)?([0-9a-f]{2})", RegexOption.IGNORE_CASE)
    return this.replace(regex, "")
}
