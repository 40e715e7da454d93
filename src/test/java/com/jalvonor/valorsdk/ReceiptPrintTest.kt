package com.jalvonor.valorsdk

import android.graphics.BitmapFactory
import android.graphics.Paint
import androidx.test.core.app.ApplicationProvider
import com.jalvonor.valorsdk.Listener.OnResult
import com.jalvonor.valorsdk.Util.ValorPrint
import com.newland.nsdk.core.api.internal.printer.Printer
import com.newland.nsdk.core.internal.NSDKModuleManagerImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A receipt drawn through ValorPrint reaches the terminal's printer as one image. */
@RunWith(RobolectricTestRunner::class)
class ReceiptPrintTest {

    @Test
    fun receiptIsPrintedAsOneImageOfItsLines() {
        ValorSDK().SDKInt(ApplicationProvider.getApplicationContext(), 0, object : OnResult {
            override fun Success() {}
            override fun Fail(errorMsg: String?) {}
            override fun Onprocess(msg: String?) {}
        })
        val print = ValorPrint()
        assertEquals(ValorPrint.SUCCESS, print.initPrinter())
        print.drawtext("SALE", 30f, true, Paint.Align.CENTER)
        assertEquals(ValorPrint.SUCCESS, print.print())
        val oneLine = printed()

        print.drawtext("SALE", 30f, true, Paint.Align.CENTER)
        print.drawTwotext("Amount", "$ 25.50", 22f, false)
        assertEquals(ValorPrint.SUCCESS, print.print())
        val twoLines = printed()

        assertEquals(384, twoLines.width)
        assertTrue(twoLines.height > oneLine.height)
    }

    private fun printed() = (NSDKModuleManagerImpl.getInstance().getModule("PRINTER") as Printer).lastImage.let {
        BitmapFactory.decodeByteArray(it, 0, it.size)
    }
}
