package com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.txnflow

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MTParserTest {

    @Test
    fun flattensAReaderResponseAndFindsItsTags() {
        // constructed E1 holding amount 9F02 and a one-byte 5A
        val data = MTParser.getByteArrayFromHexString("E10C9F0206000000001000" + "5A0141")
        val tlv = MTParser.parseTLV(data)
        assertEquals(listOf("E1", "9F02", "5A"), tlv.map { it["tag"] })
        assertEquals("[Container]", tlv[0]["value"])
        assertEquals("000000001000", tlv[1]["value"])
        assertArrayEquals(byteArrayOf(0x41), MTParser.getTagByteArrayValue(tlv, "5a"))
    }
}
