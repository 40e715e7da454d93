package com.torsabex.quanticpos.views.printer

import POSSDKAPI.SDK
import com.epson.epos2.printer.Printer
import com.pax.poslink.peripheries.POSLinkPrinter
import com.starmicronics.stario.StarIOPort
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.printer.MPStarPrinterHelper
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.ServerSocket

/** Prints from the app's screens on each kind of receipt printer, read back from the printer's stand-in. */
@RunWith(RobolectricTestRunner::class)
class MPPrinterQueueTest {

    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    private fun queueIdle(printerID: String = "per-receipt-1") = MPPrinterManager.mpPrinterQueues[printerID]?.printing != true

    /** A receipt printer of its own (its own print queue) made term-1's, as the back office would set it up. */
    private fun receiptPrinter(id: String, vararg fields: Pair<String, Any>) = arrayOf(
        "peripheral:$id" to mapOf("docType" to "peripheral", "peripheralID" to id, "groupID" to "pg-harbor-1", "peripheralName" to id,
            "peripheralType" to "printer", "type" to "Thermal", "ip" to "127.0.0.1", "terminalIDList" to listOf("term-1"),
            "locationID" to "loc-harbor-1", "status" to 1) + fields,
        "terminal:term-1" to mapOf("receiptPeripheralID" to id))

    /** Five coupons printed back to back on the Epson receipt printer come out once each. */
    @Test
    fun couponsPrintedBackToBackComeOutOnceEach() {
        till.signIn("couponVoucher:cp-1" to mapOf("docType" to "couponVoucher", "couponID" to "cp-1", "name" to "Lunch Five",
            "couponCode" to "LUNCH5", "locationID" to "loc-harbor-1", "qty" to 10, "status" to 1, "discountType" to "percentage",
            "discountAmount" to 5.0, "issuedOn" to MPUtility.getCurrentMilliSecond() - 86_400_000.0,
            "expDate" to MPUtility.getCurrentMilliSecond() + 86_400_000.0 * 30, "dateCreated" to MPUtility.getCurrentMilliSecond()))
        till.sideMenu("Coupon")
        val before = Printer.SENT.size
        till.tap("Print Coupon")
        till.tap("Clear"); till.tap("5"); till.tap("Print")
        till.await { Printer.SENT.size >= before + 5 && queueIdle() }
        assertEquals(before + 5, Printer.SENT.size)
    }

    /**
     * The check printed from the order screen on a Star receipt printer (a printer on loopback); with no printer at
     * its address nothing is printed and the print fails.
     */
    @Test
    fun theCheckPrintsOnAStarPrinter() {
        till.signIn(*receiptPrinter("per-star-1", "brand" to "STAR", "model" to "TSP143", "networkType" to "Wifi"))
        till.tap("Drinks"); till.tap("Lemonade"); till.tap("No Ice"); till.tap("Done")
        ServerSocket(9100, 5, InetAddress.getLoopbackAddress()).use { printer ->
            till.tap("Print")
            printer.soTimeout = 10_000
            val job = printer.accept().use { it.getInputStream().readBytes() }
            // ESC @, then the check as a raster image (GS v 0).
            assertTrue(job[0] == 0x1B.toByte() && job[1] == 0x40.toByte() && job[2] == 0x1D.toByte() && job[3] == 0x76.toByte())
        }
        till.await { queueIdle("per-star-1") }
        val before = StarIOPort.SENT.size
        till.tap("Print")
        val failed = { ShadowToast.getLatestToast()?.view?.texts(false)?.contains("Unknown error") == true }
        till.await { failed() && queueIdle("per-star-1") }
        assertTrue(failed())
        assertEquals(before, StarIOPort.SENT.size)
    }

    /** A Star printer online at its address is printable before the helper has opened a port of its own. */
    @Test
    fun anOnlineStarPrinterIsPrintableBeforeItsFirstPrint() {
        val helper = MPStarPrinterHelper(MPStarPrinterHelper.MPStarPrinterConfiguration().apply { wifi = true; portName = "127.0.0.1" })
        ServerSocket(9100, 5, InetAddress.getLoopbackAddress()).use {
            assertTrue(helper.isPrintable())
        }
    }

    /** The check printed from the order screen on an SNBC printer on USB, as one raster image and a cut. */
    @Test
    fun theCheckPrintsOnAnSnbcPrinter() {
        till.signIn(*receiptPrinter("per-snbc-1", "brand" to "SNBC", "model" to "BTP-R880NP", "networkType" to "usb"))
        till.tap("Drinks"); till.tap("Lemonade"); till.tap("No Ice"); till.tap("Done")
        val before = SDK.IMAGES.size
        val commands = SDK.SENT.size
        till.tap("Print")
        till.await { SDK.IMAGES.size > before && queueIdle("per-snbc-1") }
        assertEquals(before + 1, SDK.IMAGES.size)
        val sent = SDK.SENT.drop(commands)
        assertTrue(sent.toString(), sent.indexOfFirst { it.startsWith("PrintImage(") } < sent.indexOfFirst { it.startsWith("CutPaper(") })
    }

    /** On a PAX terminal the check printed from the order screen comes out of its built-in printer. */
    @Test
    fun theCheckPrintsOnAPaxTerminalsBuiltInPrinter() {
        till.signIn()
        till.tap("Drinks"); till.tap("Lemonade"); till.tap("No Ice"); till.tap("Done")
        ShadowBuild.setManufacturer("PAX")
        ShadowBuild.setModel("A920")
        val before = POSLinkPrinter.PRINTED.size
        val epson = Printer.SENT.size
        till.tap("Print")
        till.await { POSLinkPrinter.PRINTED.size > before }
        assertEquals(before + 1, POSLinkPrinter.PRINTED.size)
        assertEquals(epson, Printer.SENT.size)
    }
}
