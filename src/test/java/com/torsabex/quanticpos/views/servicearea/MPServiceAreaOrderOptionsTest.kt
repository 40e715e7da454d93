package com.torsabex.quanticpos.views.servicearea

import android.widget.EditText
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPTableManager
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.views.servicearea.HarborFloor.click
import com.torsabex.quanticpos.views.servicearea.HarborFloor.find
import com.torsabex.quanticpos.views.servicearea.HarborFloor.texts
import com.torsabex.quanticpos.views.servicearea.listing.MPServiceAreaView
import com.torsabex.quanticpos.views.servicearea.orders.MPServiceAreaOrderItemView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MPServiceAreaOrderOptionsTest {

    @Before
    fun openDatabase() = HarborFloor.open()

    @After
    fun closeDatabase() = HarborFloor.close()

    /** A bar tab's long press offers its options; the tab is renamed, then deleted. */
    @Test
    fun barTabIsRenamedAndDeleted() {
        CouchbaseDBHelper.updateOnlyOrderWithCartItems(CBOrder(orderID = "tab1", orderNumber = "31", locationID = HarborFloor.LOCATION,
            serviceAreaID = "sa-bar", serviceAreaType = 3, status = 1, dateCreated = MPUtility.getCurrentMilliSecond(), tabName = "Jo"))
        val screen = HarborFloor.orderScreen()
        HarborFloor.sideMenu(screen, "Service Area")
        val areaView = find(screen.getVisibleFragment()!!.view!!, MPServiceAreaView::class.java).single()
        click(areaView, "Bar")
        HarborFloor.idle()
        find(areaView, MPServiceAreaOrderItemView::class.java).single().performLongClick()
        HarborFloor.idle()
        val options = ShadowDialog.getLatestDialog()
        find(options.window!!.decorView, EditText::class.java).first().setText("Jordan")
        click(options.window!!.decorView, "Done")
        assertEquals("Jordan", CouchbaseDBHelper.getOrderByOrderID("tab1", HarborFloor.LOCATION)!!.tabName)

        find(areaView, MPServiceAreaOrderItemView::class.java).single().performLongClick()
        HarborFloor.idle()
        click(ShadowDialog.getLatestDialog().window!!.decorView, "Delete")
        assertNull(CouchbaseDBHelper.getOrderByOrderID("tab1", HarborFloor.LOCATION))
    }

    /** A counter order's long press moves it to the dining room, on a table picked from the free ones (a busy one is not offered). */
    @Test
    fun counterOrderMovesToAFreeTable() {
        HarborFloor.setting("showGuestCountPopupForTable", "0")
        CouchbaseDBHelper.updateOnlyOrderWithCartItems(CBOrder(orderID = "q2", orderNumber = "22", locationID = HarborFloor.LOCATION,
            serviceAreaID = "sa-counter", serviceAreaType = 5, status = 1, dateCreated = MPUtility.getCurrentMilliSecond()))
        MPTableManager.updatePartialFieldsInLayoutID("tbl-1", hashMapOf("tableState" to MPTableManager.MPTableLayoutState.BUSY.rawValue, "orderID" to "o-9"))
        val screen = HarborFloor.orderScreen()
        HarborFloor.sideMenu(screen, "Service Area")
        val areaView = find(screen.getVisibleFragment()!!.view!!, MPServiceAreaView::class.java).single()
        find(areaView, MPServiceAreaOrderItemView::class.java).single().performLongClick()
        HarborFloor.idle()
        click(ShadowDialog.getLatestDialog().window!!.decorView, "Dining Room")
        assertEquals(listOf("Dining Room- Table 2"), texts(ShadowDialog.getLatestDialog().window!!.decorView).filter { "Room" in it })
        click(ShadowDialog.getLatestDialog().window!!.decorView, "Dining Room- Table 2")
        val order = CouchbaseDBHelper.getOrderByOrderID("q2", HarborFloor.LOCATION)!!
        assertEquals(listOf("sa-dining", "tbl-2"), listOf(order.serviceAreaID, order.tableLayoutID))
    }

    /** A bar tab is transferred to a free dining table from its options. */
    @Test
    fun barTabMovesToATable() {
        CouchbaseDBHelper.updateOnlyOrderWithCartItems(CBOrder(orderID = "tab2", orderNumber = "32", locationID = HarborFloor.LOCATION,
            serviceAreaID = "sa-bar", serviceAreaType = 3, status = 1, dateCreated = MPUtility.getCurrentMilliSecond(), tabName = "Lee"))
        val screen = HarborFloor.orderScreen()
        HarborFloor.sideMenu(screen, "Service Area")
        val areaView = find(screen.getVisibleFragment()!!.view!!, MPServiceAreaView::class.java).single()
        click(areaView, "Bar")
        find(areaView, MPServiceAreaOrderItemView::class.java).single().performLongClick()
        HarborFloor.idle()
        click(ShadowDialog.getLatestDialog().window!!.decorView, "Transfer")
        click(ShadowDialog.getLatestDialog().window!!.decorView, "Table 2")
        val order = CouchbaseDBHelper.getOrderByOrderID("tab2", HarborFloor.LOCATION)!!
        assertEquals(listOf("sa-dining", "tbl-2"), listOf(order.serviceAreaID, order.tableLayoutID))
        assertEquals("tab2", CouchbaseDBHelper.getTableLayoutByLayoutID("tbl-2", HarborFloor.LOCATION)!!.orderID)
    }

    /** With showGuestCountPopupForTable on, a bar tab moved to a table asks the number of guests, which its order keeps. */
    @Test
    fun barTabMovedToATableAsksTheGuestCount() {
        HarborFloor.setting("showGuestCountPopupForTable", "1")
        CouchbaseDBHelper.updateOnlyOrderWithCartItems(CBOrder(orderID = "tab3", orderNumber = "33", locationID = HarborFloor.LOCATION,
            serviceAreaID = "sa-bar", serviceAreaType = 3, status = 1, dateCreated = MPUtility.getCurrentMilliSecond(), tabName = "Kim"))
        val screen = HarborFloor.orderScreen()
        HarborFloor.sideMenu(screen, "Service Area")
        val areaView = find(screen.getVisibleFragment()!!.view!!, MPServiceAreaView::class.java).single()
        click(areaView, "Bar")
        find(areaView, MPServiceAreaOrderItemView::class.java).single().performLongClick()
        HarborFloor.idle()
        click(ShadowDialog.getLatestDialog().window!!.decorView, "Transfer")
        click(ShadowDialog.getLatestDialog().window!!.decorView, "Table 2")
        click(ShadowDialog.getLatestDialog().window!!.decorView, "3")
        click(ShadowDialog.getLatestDialog().window!!.decorView, "Update")
        val order = CouchbaseDBHelper.getOrderByOrderID("tab3", HarborFloor.LOCATION)!!
        assertEquals(listOf<Any?>("tbl-2", 3), listOf(order.tableLayoutID, order.guest))
    }
}
