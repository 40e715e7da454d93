package com.mirefen.pos.printer

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.mirefen.pos.printer.api.PrinterSdkFactory
import com.mirefen.pos.printer.enums.ConnectionType
import com.mirefen.pos.printer.model.PrinterConfig
import com.mirefen.pos.printer.model.PrinterError
import com.starmicronics.stario10.StarPrinter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Star adapter through PrinterSDK, printing a QR job through the StarIO10 stand-in. */
@RunWith(RobolectricTestRunner::class)
class StarPrinterAdapterTest {

    @Test
    fun qrCodeJobIsSentWithItsCellSizeAndCut() {
        val sdk = PrinterSdkFactory.create(
            ApplicationProvider.getApplicationContext(),
            PrinterConfig(brand = "star", tcpAddress = "00:11:62:00:00:01", connectionType = ConnectionType.TCP)
        )
        assertTrue(sdk.connect())
        val before = StarPrinter.SENT.size
        assertTrue(sdk.printQRCode("RECEIPT-42", 6))
        val deadline = System.currentTimeMillis() + 5000
        while (StarPrinter.SENT.size == before && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val job = StarPrinter.SENT.last()
        assertTrue(job, job.contains("\"content\":\"RECEIPT-42\""))
        assertTrue(job, job.contains("\"cellSize\":6"))
        assertTrue(job, job.contains("\"type\":\"Partial\""))
    }

    @Test
    fun bluetoothConnectWithoutPermissionIsReportedAsConnectionFailed() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val adapter = StarPrinterAdapter(context)
        adapter.initialize(context, PrinterConfig(brand = "star", tcpAddress = "00:11:62:00:00:01", connectionType = ConnectionType.BLUETOOTH))
        assertFalse(adapter.connect(null))
        assertEquals(PrinterError.CONNECTION_FAILED, adapter.lastError)
    }
}
