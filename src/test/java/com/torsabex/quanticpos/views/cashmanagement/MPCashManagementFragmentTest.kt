package com.torsabex.quanticpos.views.cashmanagement

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPCashDrawerManager
import com.torsabex.quanticpos.dialogs.cashmanagment.mediacount.MPMediaCountItemView
import android.webkit.WebView
import com.epson.epos2.printer.Printer
import com.torsabex.quanticpos.dialogs.webviewreport.MPWebViewReportDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MPCashManagementFragmentTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /**
     * Cash Management lists the receipt printer's drawer (with safe-deposit access, under its Drawer entry); Start
     * drawer takes the till amount and starts it.
     */
    @Test
    fun startADrawerWithItsTillAmount() {
        till.signIn(*HarborTill.DRAWER, "privilege:priv-safe-deposit" to mapOf("docType" to "privilege", "privilegeID" to "priv-safe-deposit",
                "privKey" to "enableSafeDepositAccess", "name" to "enableSafeDepositAccess", "status" to 1),
            "empRoleAssociation:era-1" to mapOf("privilegeList" to listOf("priv-cash-drawer", "priv-add-item", "priv-udp", "priv-refund", "priv-safe-deposit")))
        till.sideMenu("Cash Management", "Drawer")
        assertTrue(till.shown(), till.shown().contains("Drawer 1|\$0.00|Start drawer|"))
        till.tap("Start drawer")
        till.tap("0.0")
        listOf("1", "5", "0", "0", "0").forEach { till.tap(it) }
        till.tap("Apply")
        till.tap("Done")
        assertTrue(till.shown(), till.shown().contains("Drawer 1|\$150.00|Manage|"))
        val start = CouchbaseDBHelper.getCashManagmentTillDocumentDocument("loc-harbor-1", "cd-1")!!
        assertEquals(150.0, start.amount!!, 0.001)
        assertEquals("term-1", start.terminalID)
    }

    /** A running drawer's Manage screen takes a pay-in and a pay-out, then closes the drawer with its report. */
    @Test
    fun payInPayOutAndCloseTheDrawer() {
        till.signIn(*HarborTill.DRAWER)
        MPCashDrawerManager.createTillAmountDocument(100.0)
        till.sideMenu("Cash Management")
        till.tap("Manage")
        till.tap("Add pay in")
        till.fields()[1].performClick(); till.idle()
        listOf("2", "0", "0", "0").forEach { till.tap(it) }
        till.tap("Apply")
        till.fields()[0].setText("Change from the bank")
        till.tap("Apply")
        till.tap("Add pay out")
        till.fields()[1].performClick(); till.idle()
        listOf("5", "0", "0").forEach { till.tap(it) }
        till.tap("Apply")
        till.fields()[0].setText("Ice delivery")
        till.tap("Apply")
        till.fields().single { it.text.toString() == "\$0.00" }.performClick(); till.idle()
        listOf("1", "1", "5", "0", "0").forEach { till.tap(it) }
        till.tap("Apply")
        till.tap("Close the drawer")
        assertTrue(till.shown(), till.shown().contains("Expected cash:|\$115.00|"))
        till.tap("Yes")
        till.await { till.dialogs().any { it is MPWebViewReportDialog } }
        val page = HarborTill.run { till.dialogs().last().window!!.decorView.find(WebView::class.java) }
        assertTrue(shadowOf(page!!).lastLoadDataWithBaseURL!!.data.contains("<h2>cashdrawersummary</h2>"))
        assertEquals(null, CouchbaseDBHelper.getCashManagmentTillDocumentDocument("loc-harbor-1", "cd-1"))
        val printed = Printer.SENT.size
        till.tap("Print")
        till.await { Printer.SENT.size > printed }
        assertEquals(printed + 1, Printer.SENT.size)
    }
    /** A pay-out saved with its predefined reason tapped, and nothing typed, stores that reason. */
    @Test
    fun payOutKeepsItsPredefinedReason() {
        till.signIn(*HarborTill.DRAWER, "predefinedReason:rsn-ice" to mapOf("docType" to "predefinedReason", "reasonID" to "rsn-ice",
            "reason" to "Ice", "reasonType" to "payOut", "locationID" to "loc-harbor-1", "status" to 1))
        MPCashDrawerManager.createTillAmountDocument(100.0)
        till.sideMenu("Cash Management")
        till.tap("Manage")
        till.tap("Add pay out")
        till.fields()[1].performClick(); till.idle()
        listOf("5", "0", "0").forEach { till.tap(it) }
        till.tap("Apply")
        till.tap("Ice")
        till.tap("Apply")
        val payOut = CouchbaseDBHelper.getCashManagementList("loc-harbor-1", "cd-1", 0.0).single { it.transactionType == 3 }
        assertEquals("Ice", payOut.reason)
    }
    /** The till of a started drawer set again by counting its notes: the counted notes are stored with their total. */
    @Test
    fun tillSetByCountKeepsItsNotes() {
        till.signIn(*HarborTill.DRAWER, "currencyBreakdown:cb-usd" to mapOf("docType" to "currencyBreakdown", "currencyBreakdownID" to "cb-usd",
            "locationID" to "loc-harbor-1", "currencyCode" to "USD", "currency" to listOf(
                mapOf("currencyID" to "usd-20", "amount" to 20.0, "label" to "\$20"), mapOf("currencyID" to "usd-5", "amount" to 5.0, "label" to "\$5"))))
        MPCashDrawerManager.createTillAmountDocument(100.0)
        MPCashDrawerManager.openSetTillAmountPopup {}
        till.idle()
        HarborTill.run { till.dialogs().last().window!!.decorView.find(MPMediaCountItemView::class.java)!!.fields().single() }.setText("3")
        till.tap("Done")
        val start = CouchbaseDBHelper.getCashManagmentTillDocumentDocument("loc-harbor-1", "cd-1")!!
        assertEquals(60.0, start.amount!!, 0.001)
        assertEquals(listOf("usd-20" to 3), start.tillBreakdown!!.map { it.currencyID to it.count })
    }
    /** The order screen's drawer icon, for a server without the drawer privilege, asks a manager's PIN and kicks the drawer. */
    @Test
    fun drawerIconOpensTheDrawerWithAManagersPin() {
        till.signIn(pin = "2222")
        till.tap("Server")
        val printed = Printer.SENT.size
        till.tap("▤")
        assertTrue(till.shown(), till.shown().contains("You are not authorized to manage cash drawer|"))
        till.tap("Manager PIN")
        repeat(4) { till.tap("1") }
        till.await { Printer.SENT.size > printed }
        // ESC p: the drawer's pulse, and nothing printed.
        assertEquals(listOf(0x1B, 0x70, 0, 50, 50), Printer.SENT.last().map { it.toInt() })
    }
}
