package com.torsabex.quanticpos.managers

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

/** The BIN lookup of a card paid on PAX (the back office's lookup answers from the card's BIN). */
@RunWith(RobolectricTestRunner::class)
class MPRewardPayManagerTest {
    private val till = HarborTill()

    @After
    fun stop() {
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

    /** A96: a credit BIN carries the gateway's 3 % surcharge, a debit BIN none; too few digits ask for the first six. */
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
