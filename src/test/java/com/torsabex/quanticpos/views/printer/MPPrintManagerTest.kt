package com.torsabex.quanticpos.views.printer

import com.epson.epos2.printer.Printer
import com.pax.poslink.peripheries.POSLinkPrinter
import com.torsabex.quanticpos.managers.MPPrintManager
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class MPPrintManagerTest {

    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /** The batch close's report on the receipt printer: the close hears of success once the printer has the report. */
    @Test
    fun theBatchReportIsReportedPrintedOnceItPrinted() {
        till.signIn()
        val before = Printer.SENT.size
        var printedWhenHeard = -1
        MPPrintManager.printBatchReport(till.screen, MPBatchReportDM(batchNum = "7", terminalID = "term-1"), object : MPPrintManager.MPPrintManagerListener {
            override fun printingSuccess() { printedWhenHeard = Printer.SENT.size }
            override fun printingFailed(error: String) = throw AssertionError(error)
        })
        till.await { printedWhenHeard >= 0 }
        assertEquals(before + 1, printedWhenHeard)
    }

    /** On a PAX terminal the report prints on its built-in printer, and the close hears of success once it printed. */
    @Test
    fun theBatchReportPrintedOnAPaxTerminalIsReportedPrinted() {
        till.signIn()
        ShadowBuild.setManufacturer("PAX")
        ShadowBuild.setModel("A920")
        val before = POSLinkPrinter.PRINTED.size
        var printedWhenHeard = -1
        MPPrintManager.printBatchReport(till.screen, MPBatchReportDM(batchNum = "8", terminalID = "term-1"), object : MPPrintManager.MPPrintManagerListener {
            override fun printingSuccess() { printedWhenHeard = POSLinkPrinter.PRINTED.size }
            override fun printingFailed(error: String) = throw AssertionError(error)
        })
        till.await { printedWhenHeard >= 0 }
        assertEquals(before + 1, printedWhenHeard)
    }
}
