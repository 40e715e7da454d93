package com.jalvonor.valorvp500sdk

import com.jalvonor.valorsdk.Vo.TranInputVo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The detail report the host sends becomes one summary per record. */
@RunWith(RobolectricTestRunner::class)
class SummaryParserTest {

    @Test
    fun eachRecordBecomesASummary() {
        val reports = SummaryParser.parseDetailSummaries("411111XXXXXX1111|VISA;550000XXXXXX0004|MC;", TranInputVo())!!
        assertEquals(2, reports.size)
        assertEquals("550000XXXXXX0004", reports[1].maskedPanNumber)
        assertEquals("MC", reports[1].cardLabel)

        // Without the record terminator there is no report.
        assertNull(SummaryParser.parseDetailSummaries("411111XXXXXX1111|VISA", TranInputVo()))
    }
}
