package com.torsabex.quanticpos.views.tips

import com.torsabex.mirefen.valorhost.ValorCloudHost
import android.widget.TextView
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.servicearea.HarborFloor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MPTipFragmentTest {
    private val till = HarborTill()
    private val valor = ValorCloudHost(8089)

    @After
    fun stop() {
        till.stop()
        valor.stop()
    }

    private fun tips() = CouchbaseDBHelper.getAllOrderNPaymentDocNotBatched(0).flatMap { it.payment.orEmpty() }.flatMap { it.transactionList.orEmpty() }
        .filter { it.transactionType == MPTransactionType.TIPADD.rawValue || it.transactionType == MPTransactionType.TIPADJUST.rawValue }

    /** The tip dialog's amount field (its hint), typed on its pad, then applied. */
    private fun typeTip(hint: String, vararg keys: String) {
        HarborFloor.find(till.dialogs().last().window!!.decorView, TextView::class.java).first { it.hint == hint }.performClick()
        till.idle()
        (keys.toList() + "Apply").forEach { till.tap(it) }
        till.tap("Apply")
    }

    /**
     * The side menu's Tips lists the card payment not yet batched; a tip added there is adjusted on the
     * gateway and the order keeps its totals; an edited tip replaces the old one.
     */
    @Test
    fun cardPaymentIsTippedFromTheTipsList() {
        valor.start()
        till.signIn("configuration:enableTipSection" to mapOf("docType" to "configuration", "configID" to "enableTipSection",
            "key" to "enableTipSection", "value" to "1", "status" to 1))
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY"); till.tap("Card amount")
        till.await { "No thanks" in till.shown() }
        till.tap("No thanks")
        till.sideMenu("Tips")
        till.tap("Add tip")
        // The tip's field opens the amount pad.
        typeTip("Credit tip", "1", "5", "0")
        till.await { "Edit tip" in till.shown() }
        assertTrue(till.shown(), till.shown().contains("Total tips|\$1.50|") && till.shown().contains("\n"))
        assertEquals(1.5, tips().single().paidAmount!!, 0.001)
        val order = CouchbaseDBHelper.getAllOrderNPaymentDocNotBatched(0).single().order
        assertEquals(listOf(7.83, 1.5, 9.33, 0.0), listOf(order.total, order.totalTip, order.paidAmount, order.balanceAmount))

        till.tap("Edit tip")
        typeTip("New tip", "1", "0", "0")
        till.await { "Total tips|\$1.00|" in till.shown() }
        assertEquals(1.0, tips().single().paidAmount!!, 0.001)
        val edited = CouchbaseDBHelper.getAllOrderNPaymentDocNotBatched(0).single().order
        assertEquals(listOf(7.83, 1.0, 8.83, 0.0), listOf(edited.total, edited.totalTip, edited.paidAmount, edited.balanceAmount))
    }
}
