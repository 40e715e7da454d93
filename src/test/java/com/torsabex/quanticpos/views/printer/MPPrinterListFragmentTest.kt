package com.torsabex.quanticpos.views.printer

import android.app.Application
import android.app.Dialog
import android.widget.ListView
import androidx.test.core.app.ApplicationProvider
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.dialogs.failedprint.printpreview.MPPrintPreviewDialogView
import com.torsabex.quanticpos.dialogs.printer.detail.MPPrinterDetailItemView
import com.epson.epos2.printer.Printer
import com.google.gson.Gson
import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.printer.MPFailedPrintManager
import com.torsabex.quanticpos.sidenavigation.MPSideMenuView
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.servicearea.HarborFloor
import com.torsabex.quanticpos.views.servicearea.HarborFloor.find
import com.torsabex.quanticpos.views.servicearea.HarborFloor.texts
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MPPrinterListFragmentTest {

    private lateinit var screen: MPOrderScreen

    /** The floor, then the back office's seed terminals, printers and printer group as replication writes them. */
    @Before
    fun open() {
        HarborFloor.open()
        @Suppress("UNCHECKED_CAST")
        val seed = Gson().fromJson(File("stubs/backoffice/seed.json").readText(), Map::class.java)["documents"] as Map<String, List<Map<String, Any?>>>
        seed.getValue("harborcafe").filter { it["docType"].toString().let { t -> t.startsWith("peripheral") || t == "terminal" } }
            .forEach { CBQuery.save(it["_id"] as String, it) }
        MPTerminalManager.setTerminalObject(CouchbaseDBHelper.getTerminalForTerminalID("term-1", HarborFloor.LOCATION)!!)
        screen = HarborFloor.orderScreen()
        printers()
    }

    /** Side menu Hardware → Printers. */
    private fun printers() {
        HarborFloor.sideMenu(screen, "Hardware")
        HarborFloor.click(find(screen.window.decorView, MPSideMenuView::class.java).single(), "Printers")
    }

    @After
    fun close() {
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        MPFailedPrintManager.clearPrints()
        MPPrinterManager.receiptPrinter = null
        MPPrinterManager.getMpPrinterQueues().clear()
        HarborFloor.close()
    }

    private fun rows() = find(screen.getVisibleFragment()!!.view!!, MPPrinterItemView::class.java)

    /** Hardware → Printers lists the seed's group with its printers; the one that answers on its port shows online, the terminal's receipt printer checked. */
    @Test
    fun hardwarePrintersListsTheGroupWithStatus() {
        assertEquals(listOf("Printers", "Scan", "Add USB printer", "Harbor Cafe", "Counter Receipt", "≈", "◉", "Kitchen", "≈", "○"),
            texts(screen.getVisibleFragment()!!.view!!).drop(1).take(10))
        val wifi = rows().map { it.ivWifiIcon.currentTextColor }
        assertEquals(listOf(MPTheme.redColor, MPTheme.redColor), wifi)
        // A printer listening on the raw printing port turns the reopened list's icon green.
        ServerSocket(9100, 5, InetAddress.getLoopbackAddress()).use {
            printers()
            HarborFloor.idle(); HarborFloor.idle()
            assertEquals(listOf(MPTheme.colorMediumLightGreen, MPTheme.colorMediumLightGreen), rows().map { r -> r.ivWifiIcon.currentTextColor })
        }
        assertEquals(MPTheme.themeGreenColor, find(rows()[0], TextView::class.java).last().currentTextColor)
    }

    /** The detail dialog's row headed [heading], scrolled into view. */
    private fun detailRow(dialog: Dialog, heading: String): MPPrinterDetailItemView {
        val list = find(dialog.window!!.decorView, RecyclerView::class.java).single()
        for (position in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(position)
            HarborFloor.idle()
            find(list, MPPrinterDetailItemView::class.java).firstOrNull { heading in texts(it) }?.let { return it }
        }
        throw AssertionError("no row $heading")
    }

    /** A printer's detail makes it this terminal's receipt printer and takes it off the bar's terminal; both are stored. */
    @Test
    fun detailAssignsTheReceiptPrinterAndTheTerminals() {
        HarborFloor.click(rows()[1], "Kitchen")
        val dialog = ShadowDialog.getLatestDialog()
        find(detailRow(dialog, "Receipt printing:"), MPSwitchCommon::class.java).single().performClick()
        assertEquals("per-kitchen-1", CouchbaseDBHelper.getTerminalForTerminalID("term-1", HarborFloor.LOCATION)!!.receiptPeripheralID)
        assertEquals("term-1", CouchbaseDBHelper.getPrinterByID("per-kitchen-1", HarborFloor.LOCATION)!!.terminalID)

        HarborFloor.click(detailRow(dialog, "Assign terminal:"), "Select")
        val terminals = ShadowDialog.getLatestDialog()
        HarborFloor.click(terminals.window!!.decorView, "Bar")
        HarborFloor.click(terminals.window!!.decorView, "Save")
        assertEquals(listOf("term-1"), CouchbaseDBHelper.getPrinterByID("per-kitchen-1", HarborFloor.LOCATION)!!.terminalIDList)

        // Closing the dialog refreshes the list: the kitchen printer is now the checked one.
        HarborFloor.click(dialog.window!!.decorView, "✕")
        assertEquals(listOf("○", "◉"), rows().map { texts(it).last() })
    }

    /** Enable drawer on a printer that has no cash drawer is refused with a message, and its switch goes back off. */
    @Test
    fun enableDrawerWithoutADrawerGoesBackOff() {
        HarborFloor.click(rows()[1], "Kitchen")
        val drawer = find(detailRow(ShadowDialog.getLatestDialog(), "Enable drawer:"), MPSwitchCommon::class.java).single()
        drawer.performClick()
        HarborFloor.idle()
        assertEquals(listOf("Drawer is not setup for this printer"), texts(ShadowToast.getLatestToast().view!!))
        assertEquals(false, drawer.isChecked)
    }

    /** A demo print to a printer with no address fails into the failed-print list; from the top bar's badge it is previewed, rerouted to the counter printer and printed. */
    @Test
    fun failedPrintIsReroutedFromTheTopBar() {
        HarborFloor.setting("enableOnlineOrderNotify", "1")
        CBQuery.save("peripheral:per-bar-1", mapOf("docType" to "peripheral", "peripheralID" to "per-bar-1", "groupID" to "pg-harbor-1",
            "peripheralName" to "Bar", "peripheralType" to "printer", "type" to "Thermal", "brand" to "STAR", "model" to "TSP143",
            "networkType" to "lan", "ip" to "", "terminalIDList" to listOf("term-1"), "locationID" to HarborFloor.LOCATION, "status" to 1))
        printers()
        HarborFloor.click(rows().first { "Bar" in texts(it) }, "Bar")
        HarborFloor.click(ShadowDialog.getLatestDialog().window!!.decorView, "Demo print")
        val deadline = System.currentTimeMillis() + 5_000
        while (MPFailedPrintManager.getAllFailedPrint().isEmpty() && System.currentTimeMillis() < deadline) HarborFloor.idle()
        assertEquals(listOf("per-bar-1"), MPFailedPrintManager.getAllFailedPrint().map { it.printer?.peripheralID })

        HarborFloor.click(ShadowDialog.getLatestDialog().window!!.decorView, "✕")
        MPCommonFunctions.goToOrderScreen()
        HarborFloor.idle()
        HarborFloor.click(screen.window.decorView, "✉")
        val popup = shadowOf(ApplicationProvider.getApplicationContext<Application>()).latestPopupWindow
        find(popup.contentView, ListView::class.java).single().let { it.performItemClick(it.getChildAt(0), 0, 0) }
        HarborFloor.idle()
        val failed = ShadowDialog.getLatestDialog()
        HarborFloor.click(failed.window!!.decorView, "Select")
        val select = ShadowDialog.getLatestDialog()
        HarborFloor.click(select.window!!.decorView, "Counter Receipt")
        assertEquals("per-receipt-1", MPFailedPrintManager.getAllFailedPrint().single().printer?.peripheralID)
        HarborFloor.click(failed.window!!.decorView, "Preview")
        val preview = ShadowDialog.getLatestDialog()
        HarborFloor.idle()
        assertNotNull(find(preview.window!!.decorView, MPPrintPreviewDialogView::class.java).single().webImage.drawable)
        HarborFloor.click(preview.window!!.decorView, "✕")
        val sent = Printer.SENT.size
        HarborFloor.click(failed.window!!.decorView, "Retry")
        val until = System.currentTimeMillis() + 5_000
        while (Printer.SENT.size == sent && System.currentTimeMillis() < until) HarborFloor.idle()
        assertEquals(sent + 1, Printer.SENT.size)
        HarborFloor.idle()
        assertEquals(emptyList<Any>(), MPFailedPrintManager.getAllFailedPrint())
        assertEquals(false, "Retry" in texts(failed.window!!.decorView))
    }

    /** A demo print to a printer with no brand is refused with the no-brand error; once its brand is chosen, the next demo print comes out. */
    @Test
    fun demoPrintComesOutOnceTheBrandIsChosen() {
        fun bar(brand: String) = CBQuery.save("peripheral:per-bar-1", mapOf("docType" to "peripheral", "peripheralID" to "per-bar-1",
            "groupID" to "pg-harbor-1", "peripheralName" to "Bar", "peripheralType" to "printer", "type" to "Thermal", "brand" to brand,
            "model" to "TM-m30", "networkType" to "lan", "ip" to "127.0.0.1", "macAddress" to "00:01:90:C2:5A:12", "terminalIDList" to listOf("term-1"),
            "locationID" to HarborFloor.LOCATION, "status" to 1))
        fun demoPrint() {
            ShadowDialog.getShownDialogs().forEach { it.dismiss() }
            printers()
            HarborFloor.click(rows().first { "Bar" in texts(it) }, "Bar")
            HarborFloor.click(ShadowDialog.getLatestDialog().window!!.decorView, "Demo print")
        }
        val noBrand = { ShadowToast.getLatestToast()?.view?.let { texts(it) }.orEmpty().any { "no brand" in it } }
        bar("")
        demoPrint()
        val deadline = System.currentTimeMillis() + 5_000
        while (!noBrand() && System.currentTimeMillis() < deadline) HarborFloor.idle()
        assertEquals(true, noBrand())

        bar("EPSON")
        val sent = Printer.SENT.size
        demoPrint()
        val until = System.currentTimeMillis() + 5_000
        while (Printer.SENT.size == sent && System.currentTimeMillis() < until) HarborFloor.idle()
        assertEquals(sent + 1, Printer.SENT.size)
    }
}
