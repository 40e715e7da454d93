package com.torsabex.quanticpos.elo

import com.elo.device.DeviceManager
import com.elo.device.enums.Status
import com.epson.epos2.printer.Printer
import com.starmicronics.stario.StarIOPort
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class MPEloHelperTest {

    private val till = HarborTill()

    @After
    fun stop() {
        till.stop()
        MPEloHelper.eloHelperInstance = null
    }

    /**
     * On an Elo station the built-in reader's scan adds the item, the line display shows the order's total,
     * and the check prints on the station's Star printer, not on the receipt printer.
     */
    @Test
    fun theStationsReaderDisplayAndPrinterServeTheSale() {
        ShadowBuild.setManufacturer("Elo")
        // As the Application's start does on an Elo.
        MPEloHelper.initEloHelper()
        till.signIn()
        val device = DeviceManager.getInstance(till.screen)
        till.await { device.barCodeReader.status == Status.ENABLED }
        device.barCodeReader.scan("200000000028\n".toByteArray())
        till.await { MPAddOrderManager.getCurrentOrder()?.checkList?.any { !it.cartList.isNullOrEmpty() } == true }
        assertEquals(listOf("Clam Chowder"), MPAddOrderManager.getCurrentOrder()!!.checkList!!.flatMap { it.cartList!!.map { c -> c.name } })
        till.await { device.cfd.getLine(2).startsWith("Total: ") }
        assertEquals("Order #" + MPAddOrderManager.getCurrentOrder()!!.orderNumber, device.cfd.getLine(1))
        val before = StarIOPort.SENT.size
        val epson = Printer.SENT.size
        till.tap("Print")
        till.await { StarIOPort.SENT.size > before }
        assertEquals(epson, Printer.SENT.size)
    }
}
