package com.torsabex.quanticpos.views.reports

import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import android.webkit.WebView
import com.epson.epos2.printer.Printer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MPWebReportsFragmentTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /** The manager's assigned report, under the side menu's Reports, shows the back office's report of the cash sale just taken, and prints it. */
    @Test
    fun assignedReportShowsTheSales() {
        till.signIn("reportLayoutAssoc:rla-sales" to mapOf("docType" to "reportLayoutAssoc", "reportLayoutAssocID" to "rla-sales",
            "reportLabel" to "Sales Summary", "reportURL" to "salessummary", "locationID" to "loc-harbor-1", "showDateRange" to 1,
            "sortingOrder" to 1, "status" to 1), "empRoleAssociation:era-1" to mapOf("reportList" to listOf("rla-sales")))
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        listOf("1", "0", "0", "0").forEach { till.tap(it) }
        till.tap("Cash amount"); till.tap("Yes")
        till.dialogs().forEach { it.dismiss() }
        Thread.sleep(2000) // replication pushes the payment to the back office
        till.sideMenu("Reports", "Sales Summary")
        val page = HarborTill.run { till.screen.window.decorView.find(WebView::class.java)!! }
        till.await { shadowOf(page).lastLoadDataWithBaseURL != null }
        assertTrue(till.shown(), till.shown().startsWith("☰|Report - Sales Summary|⎙|"))
        val html = shadowOf(page).lastLoadDataWithBaseURL.data
        assertTrue(html, html.contains("<tr><td>cash</td><td>1</td><td>7.83</td></tr>"))
        val printed = Printer.SENT.size
        till.tap("⎙")
        till.await { Printer.SENT.size > printed }
        assertEquals(printed + 1, Printer.SENT.size)
    }

    /** The report, left for another screen and come back to with Back, is fetched and shown again. */
    @Test
    fun aReportComeBackToIsFetchedAgain() {
        till.signIn("reportLayoutAssoc:rla-sales" to mapOf("docType" to "reportLayoutAssoc", "reportLayoutAssocID" to "rla-sales",
            "reportLabel" to "Sales Summary", "reportURL" to "salessummary", "locationID" to "loc-harbor-1", "showDateRange" to 1,
            "sortingOrder" to 1, "status" to 1), "empRoleAssociation:era-1" to mapOf("reportList" to listOf("rla-sales")))
        fun page() = HarborTill.run { till.screen.window.decorView.find(WebView::class.java) }
        till.sideMenu("Reports", "Sales Summary")
        till.await { page()?.let { shadowOf(it).lastLoadDataWithBaseURL } != null }
        val first = page()!!
        till.sideMenu("Orders")
        till.screen.onBackPressed()
        till.await { page().let { it != null && it !== first && shadowOf(it).lastLoadDataWithBaseURL != null } }
        val again = page()!!
        assertTrue(till.shown(), again !== first && shadowOf(again).lastLoadDataWithBaseURL != null)
    }
}
