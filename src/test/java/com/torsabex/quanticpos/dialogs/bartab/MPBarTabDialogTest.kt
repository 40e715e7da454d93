package com.torsabex.quanticpos.dialogs.bartab

import com.torsabex.mirefen.valorhost.ValorCloudHost
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MPBarTabDialogTest {
    private val till = HarborTill()
    private val valor = ValorCloudHost(8089)

    @After
    fun stop() {
        till.stop()
        valor.stop()
    }

    /** The bar's + starts a tab with the card authorised up front on the terminal's Valor gateway; the tab holds the authorisation. */
    @Test
    fun tabStartsWithACardAuthorised() {
        valor.start()
        till.signIn("serviceArea:sa-bar" to mapOf("terminalIDList" to listOf("term-1", "term-2")))
        till.sideMenu("Service Area")
        till.tap("Bar")
        till.tap("+")
        till.tap("Credit card")
        till.await { MPAddOrderManager.preOrder?.tabTransactionID != null }
        val detail = CouchbaseDBHelper.getTransactionDetailForTransID(MPAddOrderManager.preOrder!!.tabTransactionID, "loc-harbor-1")!!
        assertEquals(listOf("sa-bar", "gw-valor-1", 1), listOf(MPAddOrderManager.preOrder!!.serviceAreaID, detail.gatewayID, detail.forBarTab))
        assertEquals(50.0, detail.amount!!, 0.001)
    }
}
