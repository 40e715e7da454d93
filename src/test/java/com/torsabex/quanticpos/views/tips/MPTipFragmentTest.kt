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

    /** A142: the side menu's Tips lists the card payment not yet batched; a tip added there is adjusted on the gateway. */
    @Test
    fun cardPaymentIsTippedFromTheTipsList() {
        valor.start()
        till.signIn("configuration:enableTipSection" to mapOf("docType" to "configuration", "configID" to "enableTipSection",
            "key" to "enableTipSection", "value" to "1", "status" to 1))
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY"); till.tap("Card amt")
        till.await { "No thanks" in till.shown() }
        till.tap("No thanks")
        till.sideMenu("Tips")
        till.tap("Add tip")
        // The tip's field opens the amount pad.
        HarborFloor.find(till.dialogs().last().window!!.decorView, TextView::class.java).first { it.hint == "Credit tip" }.performClick()
        till.idle()
        listOf("1", "5", "0", "Apply").forEach { till.tap(it) }
        till.tap("Apply")
        till.await { "Edit tip" in till.shown() }
        assertTrue(till.shown(), till.shown().contains("Total tips|\$1.50|") && till.shown().contains("\n"))
        val tip = CouchbaseDBHelper.getAllOrderNPaymentDocNotBatched(0).flatMap { it.payment.orEmpty() }.flatMap { it.transactionList.orEmpty() }
            .single { it.transactionType == MPTransactionType.TIPADD.rawValue || it.transactionType == MPTransactionType.TIPADJUST.rawValue }
        assertEquals(1.5, tip.paidAmount!!, 0.001)
    }
}
