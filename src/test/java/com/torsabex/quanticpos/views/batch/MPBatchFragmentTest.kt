package com.torsabex.quanticpos.views.batch

import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.home.MPOrderFragment
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MPBatchFragmentTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /** A157: Batch Operations totals the card payments not yet batched, a cash sale adding nothing. */
    @Test
    fun batchTotalsTheCardPayments() {
        val now = System.currentTimeMillis().toDouble()
        till.signIn("configuration:showBatchDetailReport" to mapOf("docType" to "configuration", "configID" to "showBatchDetailReport",
                "key" to "showBatchDetailReport", "value" to "1", "status" to 1),
            // A card sale taken on this terminal earlier in the shift.
            "order:o-card-1" to mapOf("docType" to "order", "orderID" to "o-card-1", "orderNumber" to "7", "locationID" to "loc-harbor-1",
                "terminalID" to "term-1", "isClosed" to 1, "status" to 1, "dateCreated" to now),
            "payment:p-card-1" to mapOf("docType" to "payment", "paymentID" to "p-card-1", "orderID" to "o-card-1", "locationID" to "loc-harbor-1",
                "terminalID" to "term-1", "dateCreated" to now, "transactionList" to listOf(mapOf("transactionID" to "t-card-1",
                    "paymentType" to "creditCard", "transactionType" to "pay", "actualPaidAmount" to 24.5, "surChargeFee" to 0.5))))
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        listOf("1", "0", "0", "0").forEach { till.tap(it, (till.screen.getVisibleFragment() as MPOrderFragment).contentView!!.rightView) }
        till.tap("Cash amt"); till.tap("Yes")
        till.dialogs().forEach { it.dismiss() }
        till.sideMenu("POS Operations", "Batch Operations")
        till.await { till.dialogs().isEmpty() }
        // 24.50 charged plus its 0.50 surcharge; the cash sale is no part of the card batch.
        assertTrue(till.shown(), till.shown().startsWith("☰|Batch Operations|Maya Ortiz|≡|Total|\$25.00|Close Batch|"))
    }
}
