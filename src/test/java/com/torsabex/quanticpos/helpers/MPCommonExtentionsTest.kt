package com.torsabex.quanticpos.helpers

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MPCommonExtentionsTest {

    /** Totals, tips and surcharges are rounded half up to cents; cash change to nickels or quarters. */
    @Test
    fun amountsRoundToCents() {
        assertEquals(2.68, roundTo2Decimal(2.675), 0.0)
        assertEquals(1.01, 1.005.roundTo2Decimal(), 0.0)
        assertEquals(0.0, roundTo2Decimal(null), 0.0)
        assertEquals(-3.46, roundTo2Decimal(-3.455), 0.0)
        assertEquals(1.05, 1.03.roundToNickel(), 0.0)
        assertEquals(1.0, 1.02.roundToNickel(), 0.0)
        assertEquals(1.25, 1.01.quarterRoundUp(), 0.0)
        assertEquals(1.25, 1.25.quarterRoundUp(), 0.0)
        assertEquals("1234.50", 1234.5.getAmountDoubleDigitDecimal())
        assertEquals("2", 2.0.avoidDecimalZero())
        assertEquals("2.5", 2.5.avoidDecimalZero())
    }

    /** Documents hold numbers as Int, Long, Double or text; the models read them all. */
    @Test
    fun documentValuesConvert() {
        assertEquals(12, fromAnyToInt("12"))
        assertEquals(3, fromAnyToInt(3.9))
        assertEquals(1, fromAnyToInt(true))
        assertNull(fromAnyToInt("twelve"))
        assertNull(fromAnyToInt(null))
        assertEquals(2.5, fromAnyToDouble("2.5")!!, 0.0)
        assertEquals(1700000000000L, fromAnyToLong(1.7E12))
        assertTrue(isNilOrZero(0.0))
        assertTrue((null as Int?).isNilOrZero())
        assertFalse(0.01.isNilOrZero())
    }

    /** Phone numbers fill Constants.phoneNumberPattern digit by digit; other lengths stay as typed. */
    @Test
    fun phoneNumbersFollowThePattern() {
        assertEquals("(555)-123-4567", "5551234567".formatPhoneNumber())
        assertEquals("55512", formatPhoneNumber("55512"))
        assertTrue("(555) 123-4567".isValidMobile())
        assertFalse(isValidMobile("555123"))
    }
}
