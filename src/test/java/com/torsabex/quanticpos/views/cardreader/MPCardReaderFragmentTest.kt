package com.torsabex.quanticpos.views.cardreader

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.syvivia.mobile.android.mtusdk.CoreAPI
import com.syvivia.mobile.android.mtusdk.StandInReader
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPSyviviaManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.fields
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MPCardReaderFragmentTest {

    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /** Hardware → Card Reader: the PAX terminal's new IP address, saved, is stored on its gateway and is the one the next sale uses. */
    @Test
    fun theReadersAddressIsSavedForTheNextSale() {
        till.signIn("configuration:enableCardReaderOption" to mapOf("docType" to "configuration", "configID" to "enableCardReaderOption",
                "key" to "enableCardReaderOption", "value" to "1", "status" to 1),
            "paymentGateway:gw-pax-1" to mapOf("docType" to "paymentGateway", "gatewayID" to "gw-pax-1", "name" to "directPax",
                "gatewayType" to "credit", "ccTerminalType" to "pax", "ccTerminalModel" to "A35", "ccTerminalIP" to "192.0.2.10",
                "locationID" to "loc-harbor-1", "status" to 1),
            "terminal:term-1" to mapOf("gatewayID" to "gw-pax-1", "gatewayIDList" to listOf("gw-pax-1")))
        till.sideMenu("Hardware", "Card Reader")
        // the screen's field, once the screen shows it (a dialog the app opens meanwhile doesn't hold it)
        fun ipField() = till.screen.window.decorView.fields().firstOrNull { it.text.toString() == "192.0.2.10" }
        till.await { ipField() != null }
        val ip = ipField()!!
        ip.setText("127.0.0.1")
        till.tap("Save")
        assertEquals("127.0.0.1", CouchbaseHelper.getCouchbaseDatabase()!!.getDocument("paymentGateway:gw-pax-1")!!.getString("ccTerminalIP"))
        assertEquals("127.0.0.1", MPPaymentGatewayManager.getCreditPaymentGateway()!!.ccTerminalIP)
    }

    /**
     * A DynaFlex on the Magensa gateway: Card Reader's ᛒ puts it on Bluetooth, and its Connect, with no reader
     * scanned yet, opens the scan, which lists the reader its search finds; the one picked is stored on the gateway and
     * connects, the screen shows it connected, and its Disconnect drops it.
     */
    @Test
    fun aDynaflexFoundByTheScanIsConnected() {
        val reader = StandInReader("DynaFlex II PED", "DynaFlex II PED", "B5A0417", "00:1C:97:10:04:17")
        try {
            till.signIn(*magensaWithADynaflex())
            connectOverBluetooth(till, reader)
            assertTrue(till.shown(), till.shown().contains("|Disconnect|Connected|") && till.shown().contains("DynaFlex II PED"))
            val stored = CouchbaseHelper.getCouchbaseDatabase()!!.getDocument("paymentGateway:gw-magensa-1")!!
            assertEquals(listOf("00:1C:97:10:04:17", "bluetooth"), listOf(stored.getString("ccTerminalIP"), stored.getString("networkType")))
            till.tap("Disconnect")
            till.await { till.shown().contains("|Disconnect|Disconnected|") }
            assertTrue(till.shown(), till.shown().contains("|Disconnect|Disconnected|") && !MPSyviviaManager.getDynaflexDeviceConnected())
        } finally {
            CoreAPI.detach(reader)
        }
    }

    companion object {
        /** The terminal's card gateway: Magensa (TSYS) with a DynaFlex, on USB, and Card Reader in the side menu. */
        fun magensaWithADynaflex(vararg gateway: Pair<String, Any>) = arrayOf(
            "configuration:enableCardReaderOption" to mapOf("docType" to "configuration", "configID" to "enableCardReaderOption",
                "key" to "enableCardReaderOption", "value" to "1", "status" to 1),
            "paymentGateway:gw-magensa-1" to mapOf("docType" to "paymentGateway", "gatewayID" to "gw-magensa-1", "name" to "magensa",
                "gatewayType" to "credit", "ccTerminalType" to "syvivia", "ccTerminalModel" to "DynaFlex", "networkType" to "usb",
                "processor" to "tsys", "locationID" to "loc-harbor-1", "status" to 1, *gateway),
            "terminal:term-1" to mapOf("gatewayID" to "gw-magensa-1", "gatewayIDList" to listOf("gw-magensa-1")))

        /** With Bluetooth on, connects [reader] as a user does from Hardware → Card Reader: ᛒ, Connect, the reader scanned. */
        fun connectOverBluetooth(till: HarborTill, reader: StandInReader) {
            // The PIN screen asks to turn Bluetooth on when the gateways it reads back by then hold the DynaFlex (they are
            // read again on a thread of their own): the user declines and connects from Card Reader.
            if ("Bluetooth Required" in till.shown()) till.tap("Cancel")
            MPSyviviaManager.disconnectDynaflexDevice()
            CoreAPI.attach(reader)
            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
            shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(true)
            till.sideMenu("Hardware", "Card Reader")
            till.tap("ᛒ")
            till.tap("Connect")
            till.tap(reader.Name())
            till.await { till.shown().contains("|Disconnect|Connected|") }
        }
    }
}
