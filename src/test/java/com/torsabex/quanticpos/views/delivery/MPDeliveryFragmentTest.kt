package com.torsabex.quanticpos.views.delivery

import android.widget.TextView
import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.find
import com.torsabex.quanticpos.views.servicearea.HarborFloor
import com.torsabex.quanticpos.views.servicearea.HarborFloor.click
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The side menu's Delivery Order (shown by showAssignDeliverySection). */
@RunWith(RobolectricTestRunner::class)
class MPDeliveryFragmentTest {

    @Before
    fun openDatabase() = HarborFloor.open()

    @After
    fun closeDatabase() = HarborFloor.close()

    /** A clocked-in driver is assigned to a delivery order no driver has; a driver picked before an order is refused. */
    @Test
    fun aDriverIsAssignedToADeliveryOrder() {
        HarborFloor.setting("showAssignDeliverySection", "1")
        listOf("emp-7" to "Rae", "emp-8" to "Tom").forEach { (id, name) ->
            CBQuery.save("employee:$id", mapOf("docType" to "employee", "empID" to id, "locationID" to HarborFloor.LOCATION, "firstName" to name,
                "lastName" to "Driver", "isDriver" to 1, "status" to 1))
            CBQuery.save("timeManagement:t-$id", mapOf("docType" to "timeManagement", "timeID" to "t-$id", "empID" to id, "locationID" to HarborFloor.LOCATION,
                "status" to "clockIn", "clockIn" to MPUtility.getCurrentMilliSecond()))
        }
        CouchbaseDBHelper.updateOnlyOrderWithCartItems(CBOrder(orderID = "d1", orderNumber = "41", locationID = HarborFloor.LOCATION,
            serviceAreaType = 2, status = 1, dateCreated = MPUtility.getCurrentMilliSecond(), customerName = "Dana", custAddress = "1 Bay St"))
        val screen = HarborFloor.orderScreen()
        HarborFloor.sideMenu(screen, "Delivery Order")
        val root = screen.getVisibleFragment()!!.view!!
        click(root, "Delivery Orders")
        click(root, "Rae Driver")
        assertEquals("Select Order First", ShadowToast.getLatestToast().view!!.find(TextView::class.java)!!.text.toString())
        click(root, "41")
        click(root, "Rae Driver")
        click(root, "Assign")
        assertEquals("emp-7" to "Rae Driver", CouchbaseDBHelper.getOrderByOrderID("d1", HarborFloor.LOCATION)!!.let { it.driverID to it.driverName })
        // With its driver it leaves the orders waiting for one, the last of them.
        assertFalse(HarborFloor.find(root, TextView::class.java).any { it.isShown && it.text.toString() == "41" })
    }
}
