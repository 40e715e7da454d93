package com.torsabex.quanticpos.views.table

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPTableManager.MPTableLayoutState
import com.torsabex.quanticpos.views.home.MPOrderFragment
import com.torsabex.quanticpos.views.servicearea.HarborFloor
import com.torsabex.quanticpos.views.servicearea.HarborFloor.LOCATION
import com.torsabex.quanticpos.views.servicearea.HarborFloor.click
import com.torsabex.quanticpos.views.servicearea.HarborFloor.find
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MPTableViewTest {

    @Before
    fun openDatabase() = HarborFloor.open()

    @After
    fun closeDatabase() = HarborFloor.close()

    /** A55: a click on a free table of the dining room starts an order on it, and the table turns busy with that order. */
    @Test
    fun clickOnAFreeTableStartsItsOrder() {
        val screen = HarborFloor.orderScreen()
        HarborFloor.sideMenu(screen, "Service Area")
        click(screen.getVisibleFragment()!!.view!!, "Dining Room")
        val cell = find(screen.window.decorView, MPTableCellView::class.java).first { it.currentItem?.tableNum == "2" }
        cell.performClick()
        HarborFloor.idle()

        assertTrue(screen.getVisibleFragment() is MPOrderFragment)
        val table = CouchbaseDBHelper.getTableLayoutByLayoutID("tbl-2", LOCATION)!!
        assertEquals(MPTableLayoutState.BUSY.rawValue, table.tableState)
        assertEquals(MPAddOrderManager.getAnyInitiatedOrder()?.orderID, table.orderID)
        val order = CouchbaseDBHelper.getOrderByOrderID(table.orderID, LOCATION)!!
        assertEquals(listOf("tbl-2", "2", "sa-dining"), listOf(order.tableLayoutID, order.tableNum, order.serviceAreaID))
    }
}
