package com.torsabex.quanticpos.views.cashmanagement

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MPCashManagementFragmentTest {
    private val till = HarborTill()

    @Before
    fun signIn() { till.signIn("cd-1") }

    @After
    fun stop() = till.stop()

    /** A152: Cash Management lists the receipt printer's drawer; Start drawer takes the till amount and starts it. */
    @Test
    fun startADrawerWithItsTillAmount() {
        till.sideMenu("Cash Management")
        assertTrue(till.shown(), till.shown().contains("Drawer 1|\$0.00|Start drawer|"))
        till.tap("Start drawer")
        till.tap("0.0")
        listOf("1", "5", "0", "0", "0").forEach { till.tap(it) }
        till.tap("Apply")
        till.tap("Done")
        assertTrue(till.shown(), till.shown().contains("Drawer 1|\$150.00|Manage|"))
        val start = CouchbaseDBHelper.getCashManagmentTillDocumentDocument("loc-harbor-1", "cd-1")!!
        assertEquals(150.0, start.amount!!, 0.001)
        assertEquals("term-1", start.terminalID)
    }
}
