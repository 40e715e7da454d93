package com.torsabex.quanticpos.views.pin

import android.webkit.WebView
import com.epson.epos2.printer.Printer
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.essreport.MPESSReportDialog
import com.torsabex.quanticpos.dialogs.webviewreport.MPWebViewReportDialog
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPForceUpdateManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.home.MPOrderFragment
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The PIN screen's checks and the employee's shift. */
@RunWith(RobolectricTestRunner::class)
class MPPinFragmentTest {
    private var till = HarborTill()

    @After
    fun stop() = till.stop()

    /** The build check runs at most once a minute: each test starts as after a fresh start, unchecked. */
    @Before
    fun uncheckedBuild() {
        MPForceUpdateManager::class.java.getDeclaredField("lastCheckTimeMillis").apply { isAccessible = true }.setLong(null, 0L)
    }

    /** The location's maintenance window, all day: the build is checked at each PIN. */
    private val window = "locationDetail:ld-harbor-1" to mapOf<String, Any>("maintenanceWindow" to "00:00-23:59")

    /** The manager's role (PIN 1111) with the privileges [keys] added. */
    private fun privileges(vararg keys: String): Array<Pair<String, Map<String, Any>>> {
        val ids = listOf("priv-cash-drawer", "priv-add-item", "priv-udp", "priv-refund") + keys.map { "priv-$it" }
        return (keys.map { "privilege:priv-$it" to mapOf<String, Any>("docType" to "privilege", "privilegeID" to "priv-$it",
            "privKey" to it, "name" to it, "status" to 1) } +
            listOf("empRoleAssociation:era-1" to mapOf<String, Any>("privilegeList" to ids),
                "jobRole:role-manager" to mapOf<String, Any>("privilegeList" to ids))).toTypedArray()
    }

    /** Inside the maintenance window, a build under the back office's minimum stops at the PIN with its message. */
    @Test
    fun aBuildUnderTheMinimumStopsAtThePinWithTheUpdateMessage() {
        val seed = File.createTempFile("seed", ".json").apply { deleteOnExit() }
        seed.writeText(File("stubs/backoffice/seed.json").readText().replace("\"minimumBuild\": 1", "\"minimumBuild\": 20261119")
            .replace("\"latestBuild\": 1", "\"latestBuild\": 20261119"))
        till = HarborTill(seed.path)
        till.signIn(window)
        // The check's first request builds its HTTP client: a slow machine takes a while.
        till.await(20) { "Update Available" in till.shown() }
        assertTrue(till.shown(), till.shown().contains("Please update the app to continue."))
        till.tap("Cancel")
        assertTrue(till.screen.getVisibleFragment() is MPPinFragment)
    }

    /** The current build goes on to the order screen. */
    @Test
    fun theCurrentBuildGoesOnToTheOrderScreen() {
        till.signIn(window)
        till.await(20) { till.screen.getVisibleFragment() is MPOrderFragment }
        assertTrue(till.screen.getVisibleFragment() is MPOrderFragment)
    }

    /** The PIN screen's clock-in asks the starting cash and the clock-out the declared tip; both are kept on the time entry. */
    @Test
    fun clockInTakesTheStartingCashAndClockOutTheDeclaredTip() {
        till.signIn(*privileges("enableEnterStartingCash", "enableDeclareTipOnClockOut"), pin = "")
        till.tap("◷"); repeat(4) { till.tap("1") }
        till.tap("Clock in now")
        assertTrue(till.shown(), till.shown().contains("Enter bank amount"))
        listOf("1", "5", "0", "0", "0").forEach { till.tap(it) }
        till.tap("Apply")
        assertEquals(150.0, CouchbaseDBHelper.getEmployeeLastTimeEntryDocument("emp-1", "loc-harbor-1")!!.clockInAmount!!, 0.001)
        till.tap("⚿")
        till.tap("◷"); repeat(4) { till.tap("1") }
        till.tap("Clock out now")
        assertTrue(till.shown(), till.shown().contains("Declare tip"))
        listOf("1", "2", "5", "0").forEach { till.tap(it) }
        till.tap("Apply")
        val entry = CouchbaseDBHelper.getEmployeeLastTimeEntryDocument("emp-1", "loc-harbor-1")!!
        assertEquals("clockOut", entry.status)
        assertEquals(12.5, entry.declaredTip!!, 0.001)
        assertEquals(150.0, entry.clockInAmount!!, 0.001)
    }

    /** With the summary set up, the clock-out shows the shift just closed and prints it. */
    @Test
    fun clockOutShowsTheShiftSummaryAndPrintsIt() {
        till.signIn(*privileges("clockOutSummary"), "configuration:showEmployeeSummeryOnClockout" to mapOf("docType" to "configuration",
            "configID" to "showEmployeeSummeryOnClockout", "key" to "showEmployeeSummeryOnClockout", "value" to "1", "status" to 1), pin = "")
        MPConfigurationManager.refreshAllConfigurations()
        till.tap("◷"); repeat(4) { till.tap("1") }
        till.tap("Clock in now")
        till.tap("⚿")
        till.tap("◷"); repeat(4) { till.tap("1") }
        till.tap("Clock out now")
        assertTrue(till.shown(), Regex("Maya Ortiz\\|Manager\\|⎙\\|Clocked in\\|Clocked out\\|(\\d\\d:\\d\\d [AP]M [\\d/]+\\|){2}").containsMatchIn(till.shown()))
        val printed = Printer.SENT.size
        till.tap("⎙")
        till.await { Printer.SENT.size > printed }
        assertEquals(printed + 1, Printer.SENT.size)
    }

    /** The report set for the tip declaration (the employee's self-service report) comes first at the clock-out, from the back office. */
    @Test
    fun clockOutShowsTheSelfServiceReportBeforeTheDeclaredTip() {
        till.signIn(*privileges("enableDeclareTipOnClockOut"), "reportLayoutAssoc:rla-ess" to mapOf("docType" to "reportLayoutAssoc",
            "reportLayoutAssocID" to "rla-ess", "reportLabel" to "My Sales", "reportURL" to "employeesales", "locationID" to "loc-harbor-1",
            "isForDeclareTip" to 1, "sortingOrder" to 1, "status" to 1), "empRoleAssociation:era-1" to mapOf("reportList" to listOf("rla-ess")), pin = "")
        till.tap("◷"); repeat(4) { till.tap("1") }
        till.tap("Clock in now")
        till.tap("⚿")
        till.tap("◷"); repeat(4) { till.tap("1") }
        till.tap("Clock out now")
        till.await { till.dialogs().any { it is MPESSReportDialog } }
        val report = till.dialogs().first { it is MPESSReportDialog }.window!!.decorView
        val page = HarborTill.run { report.find(WebView::class.java)!! }
        till.await { shadowOf(page).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(page).lastLoadDataWithBaseURL.data.contains("<h2>employeesales</h2>"))
        assertTrue(HarborTill.run { report.texts() }.contains("Report - My Sales|Declare tip|"))
        till.tap("Declare tip")
        listOf("5", "0", "0").forEach { till.tap(it) }
        till.tap("Apply")
        assertEquals(5.0, CouchbaseDBHelper.getEmployeeLastTimeEntryDocument("emp-1", "loc-harbor-1")!!.declaredTip!!, 0.001)
    }

    /** With drawers kept by employee, the PIN asks an employee without one the till amount and starts the receipt printer's free drawer. */
    @Test
    fun thePinAsksTheTillAmountForTheFreeDrawer() {
        till.signIn(*privileges("canStartCashManagement"), "configuration:enableEmployeeBasedCashManagement" to mapOf("docType" to "configuration",
            "configID" to "enableEmployeeBasedCashManagement", "key" to "enableEmployeeBasedCashManagement", "value" to "1", "status" to 1),
            "peripheral:per-receipt-1" to mapOf("cashDrawerID" to "cd-1"), pin = "")
        MPConfigurationManager.refreshAllConfigurations()
        repeat(4) { till.tap("1") }
        assertTrue(till.shown(), till.shown().contains("Set till amount|✓|Set till|"))
        till.fields()[0].performClick(); till.idle()
        listOf("2", "0", "0", "0", "0").forEach { till.tap(it) }
        till.tap("Apply")
        till.await { till.screen.getVisibleFragment() !is MPPinFragment }
        val start = CouchbaseDBHelper.getCashManagmentTillDocumentDocument("loc-harbor-1", "cd-1")!!
        assertEquals(200.0, start.amount!!, 0.001)
        assertEquals("emp-1", start.employeeID)
        assertEquals("cd-1", CouchbaseDBHelper.getEmployeeForLocationByPin("loc-harbor-1", "1111")!!.cashDrawerID)
    }

    /** An employee who still holds the drawer of another printer closes it first (its report), then goes on. */
    @Test
    fun aDrawerHeldOnAnotherPrinterIsClosedAtThePin() {
        till.signIn(*privileges("canStartCashManagement"), "configuration:enableEmployeeBasedCashManagement" to mapOf("docType" to "configuration",
            "configID" to "enableEmployeeBasedCashManagement", "key" to "enableEmployeeBasedCashManagement", "value" to "1", "status" to 1),
            "peripheral:per-kitchen-1" to mapOf("cashDrawerID" to "cd-9", "enableDrawer" to 1), "employee:emp-1" to mapOf("cashDrawerID" to "cd-9"),
            "cashManagement:cm-9" to mapOf("docType" to "cashManagement", "cashManagementID" to "cm-9", "locationID" to "loc-harbor-1",
                "terminalID" to "term-1", "cashDrawerID" to "cd-9", "employeeID" to "emp-1", "transactionType" to 1, "amount" to 100.0), pin = "")
        MPConfigurationManager.refreshAllConfigurations()
        repeat(4) { till.tap("1") }
        assertTrue(till.shown(), till.shown().contains("You will have to close the drawer first"))
        till.tap("Yes")
        till.await { till.dialogs().any { it is MPWebViewReportDialog } }
        val page = HarborTill.run { till.dialogs().last().window!!.decorView.find(WebView::class.java)!! }
        assertTrue(shadowOf(page).lastLoadDataWithBaseURL!!.data.contains("<h2>cashdrawersummary</h2>"))
        till.await { CouchbaseDBHelper.getEmployeeForLocationByPin("loc-harbor-1", "1111")!!.cashDrawerID.isNullOrEmpty() }
        assertEquals(null, CouchbaseDBHelper.getCashManagmentTillDocumentDocument("loc-harbor-1", "cd-9"))
    }
}
