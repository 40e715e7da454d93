package com.torsabex.quanticpos.views.cardreader

import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MPCardReaderFragmentTest {

    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /** A178: Hardware → Card Reader: the PAX terminal's new IP address, saved, is stored on its gateway and is the one the next sale uses. */
    @Test
    fun theReadersAddressIsSavedForTheNextSale() {
        till.signIn("configuration:enableCardReaderOption" to mapOf("docType" to "configuration", "configID" to "enableCardReaderOption",
                "key" to "enableCardReaderOption", "value" to "1", "status" to 1),
            "paymentGateway:gw-pax-1" to mapOf("docType" to "paymentGateway", "gatewayID" to "gw-pax-1", "name" to "directPax",
                "gatewayType" to "credit", "ccTerminalType" to "pax", "ccTerminalModel" to "A35", "ccTerminalIP" to "192.0.2.10",
                "locationID" to "loc-harbor-1", "status" to 1),
            "terminal:term-1" to mapOf("gatewayID" to "gw-pax-1", "gatewayIDList" to listOf("gw-pax-1")))
        till.sideMenu("Hardware", "Card Reader")
        val ip = till.fields().first { it.text.toString() == "192.0.2.10" }
        ip.setText("127.0.0.1")
        till.tap("Save")
        assertEquals("127.0.0.1", CouchbaseHelper.getCouchbaseDatabase()!!.getDocument("paymentGateway:gw-pax-1")!!.getString("ccTerminalIP"))
        assertEquals("127.0.0.1", MPPaymentGatewayManager.getCreditPaymentGateway()!!.ccTerminalIP)
    }
}
