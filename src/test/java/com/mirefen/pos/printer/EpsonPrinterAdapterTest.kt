package com.mirefen.pos.printer

import androidx.test.core.app.ApplicationProvider
import com.epson.epos2.printer.Printer
import com.mirefen.pos.printer.api.PrinterSdkFactory
import com.mirefen.pos.printer.data.ReceiptWithData
import com.mirefen.pos.printer.model.PrinterConfig
import com.mirefen.pos.printer.model.PrinterError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

/** The Epson adapter through PrinterSDK, as the factory builds it for brand "epson". */
@RunWith(RobolectricTestRunner::class)
class EpsonPrinterAdapterTest {

    private fun sdk() = PrinterSdkFactory.create(
        ApplicationProvider.getApplicationContext(), PrinterConfig(brand = "Epson", tcpAddress = "TCP:127.0.0.1")
    )

    @Test
    fun receiptWithDataPrintsItemsTotalsAndCut() {
        val sdk = sdk()
        assertTrue(sdk.connect())
        val receipt = ReceiptWithData(Locale.US, storeName = "Corner Cafe", total = 7.0).apply {
            items.add(ReceiptWithData.ReceiptItem("Coffee", 2, 3.5))
        }
        assertTrue(sdk.printReceiptWithData(receipt))
        val job = String(Printer.SENT.last(), Charsets.ISO_8859_1)
        assertTrue(job, job.contains("Corner Cafe"))
        assertTrue(job, job.contains("Coffee"))
        assertTrue(job, job.contains("7.00"))
        assertTrue(job.endsWith("\u001dVB\u0000"))
    }

    @Test
    fun printingBeforeConnectFailsAndConnectWithoutTargetIsReported() {
        val sdk = PrinterSdkFactory.create(ApplicationProvider.getApplicationContext(), PrinterConfig(brand = "epson"))
        assertFalse(sdk.printText("x"))
        assertEquals(PrinterError.NOT_INITIALIZED, sdk.getLastError())
        assertFalse(sdk.connect())
        assertEquals(PrinterError.CONNECTION_FAILED, sdk.getLastError())
    }
}
