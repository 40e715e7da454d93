package com.torsabex.quanticpos.managers

import com.pax.poslink.PosLink
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.MPRewardPayModel
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The BIN lookup of a card paid on PAX (the back office's lookup answers from the card's BIN), and the card's void there. */
@RunWith(RobolectricTestRunner::class)
class MPRewardPayManagerTest {
    private val till = HarborTill()
    private val limit = PosLink.APPROVAL_LIMIT

    @After
    fun stop() {
        PosLink.APPROVAL_LIMIT = limit
        // The lookup points the shared service at its own host; later callers get the app's again.
        MPApiHelper.setApiService(RetrofitUtil.createBaseApiService())
        till.stop()
    }

    /** The card's BIN and the sale's amount, as the PAX authorization hands them to the lookup. */
    private fun lookUp(bin: String, cardEntry: String? = null): MPRewardPayModel {
        var answer: MPRewardPayModel? = null
        MPRewardPayManager.callBinLookUpApiToCheckSurcharge(MPRewardPayModel().apply { amount = 20.0; cardNumber = bin; ctx = till.screen }) { answer = it }
        cardEntry?.let {
            till.await { till.shown().contains("Please enter first 6 digits of the card.") }
            till.fields().last().setText(it)
            till.tap("Proceed")
        }
        till.await { answer != null }
        return answer!!
    }

    /**
     * The card voided on PAX (voidTransaction): approved, the loader goes and the reason shows; declined, the terminal's
     * message shows with no loader, its Retry sends the void again and its Cancel ends it.
     */
    @Test
    fun paxVoidEndsWithTheTerminalsAnswer() {
        // approved in part, the check stays on the pay screen
        PosLink.APPROVAL_LIMIT = 500
        till.signIn("terminal:term-1" to mapOf("gatewayID" to "gw-pax-1", "gatewayIDList" to listOf("gw-pax-1")))
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Card amount")
        till.await { (CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0) > 0.0 }
        fun void(then: String) {
            QMessage.showLoader("Voiding")
            MPRewardPayManager.voidTransaction(MPRewardPayModel().apply { ctx = till.screen }, "Surcharge declined")
            till.await { then in till.shown() }
            assertTrue(till.shown(), then in till.shown())
            assertFalse(QMessage.isShowing())
        }
        void("Surcharge declined")
        till.tap("OK")
        // voided, the sale is gone from the terminal: a second void is declined
        void("ORIGINAL NOT FOUND")
        till.tap("Retry")
        till.await { "ORIGINAL NOT FOUND" in till.shown() }
        assertTrue(till.shown(), "ORIGINAL NOT FOUND" in till.shown())
        till.tap("Cancel")
        assertTrue(till.dialogs().isEmpty())
        assertFalse(QMessage.isShowing())
    }

    /** A credit BIN carries the gateway's 3 % surcharge, a debit BIN none; too few digits ask for the first six. */
    @Test
    fun creditBinCarriesTheSurchargeDebitBinNone() {
        till.signIn("terminal:term-1" to mapOf("gatewayID" to "gw-pax-1", "gatewayIDList" to listOf("gw-pax-1")),
            "paymentGateway:gw-pax-1" to mapOf("binLookupURL" to till.office.baseURL() + "/binlookup/"))
        val credit = lookUp("411111")
        assertTrue(credit.applySurcharge)
        assertEquals(0.6, credit.surchargeAmt, 0.001)
        val debit = lookUp("401288")
        assertFalse(debit.applySurcharge)
        assertEquals(0.0, debit.surchargeAmt, 0.0)
        assertEquals(0.6, lookUp("4111", cardEntry = "411111").surchargeAmt, 0.001)
    }
}
