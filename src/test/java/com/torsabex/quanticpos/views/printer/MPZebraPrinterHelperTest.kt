package com.torsabex.quanticpos.views.printer

import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MPZebraPrinterHelperTest {

    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /** Inventory → Print Label for an item's UPC prints its ZPL label on the terminal's Zebra label printer (a printer on loopback). */
    @Test
    fun anItemsLabelPrintsOnTheZebraPrinter() {
        ServerSocket(9100, 5, InetAddress.getLoopbackAddress()).use { printer ->
            till.signIn("peripheral:per-label-1" to mapOf("docType" to "peripheral", "peripheralID" to "per-label-1", "groupID" to "pg-harbor-1",
                    "peripheralName" to "Shelf Labels", "peripheralType" to "printer", "type" to "Label", "brand" to "ZEBRA", "model" to "ZD421",
                    "networkType" to "lan", "ip" to "127.0.0.1", "terminalIDList" to listOf("term-1"), "locationID" to "loc-harbor-1", "status" to 1),
                "terminal:term-1" to mapOf("labelPeripheralID" to "per-label-1"),
                "configuration:showInventoryInSideMenu" to mapOf("docType" to "configuration", "configID" to "showInventoryInSideMenu",
                    "key" to "showInventoryInSideMenu", "value" to "1", "status" to 1))
            till.sideMenu("Inventory")
            till.fields().first().setText("200000000011")
            till.tap("Print Label")
            till.tap("+")
            till.tap("Print")
            printer.soTimeout = 10_000
            val label = printer.accept().use { it.getInputStream().bufferedReader().readText() }
            assertTrue(label, "^XA" in label && "200000000011" in label)
        }
    }
}
