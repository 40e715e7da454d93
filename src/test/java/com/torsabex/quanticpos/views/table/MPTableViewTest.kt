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
        val order = MPAddOrderManager.getAnyInitiatedOrder()!!
        println("ORDER ${order.orderID} ${order.tableLayoutID} ${order.tableNum} ${order.serviceAreaID} ${order.guest}")
        val table = CouchbaseDBHelper.getTableLayoutByLayoutID("tbl-2", LOCATION)!!
        println("TABLE ${table.tableState} ${table.orderID} ${table.isLocked} ${table.guestCount}")
        assertEquals("tbl-2", order.tableLayoutID)
        assertEquals(MPTableLayoutState.BUSY.rawValue, table.tableState)
        assertEquals(order.orderID, table.orderID)
    }
}
