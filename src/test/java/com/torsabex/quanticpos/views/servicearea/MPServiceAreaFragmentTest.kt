package com.torsabex.quanticpos.views.servicearea

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.views.servicearea.HarborFloor.click
import com.torsabex.quanticpos.views.servicearea.HarborFloor.find
import com.torsabex.quanticpos.views.servicearea.HarborFloor.texts
import com.torsabex.quanticpos.views.servicearea.listing.MPServiceAreaView
import com.torsabex.quanticpos.views.servicearea.orders.MPServiceAreaOrderItemView
import com.torsabex.quanticpos.views.table.MPTableCellView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MPServiceAreaFragmentTest {

    @Before
    fun openDatabase() = HarborFloor.open()

    @After
    fun closeDatabase() = HarborFloor.close()

    /** The side menu's Service Area opens the quick-serve counter with its orders; the dining room's button switches to its tables. */
    @Test
    fun sideMenuOpensTheCounterAndSwitchesToTheDiningRoom() {
        CouchbaseDBHelper.updateOnlyOrderWithCartItems(CBOrder(orderID = "q1", orderNumber = "21", locationID = HarborFloor.LOCATION,
            serviceAreaID = "sa-counter", serviceAreaType = 5, status = 1, dateCreated = MPUtility.getCurrentMilliSecond(), customerName = "Quinn"))
        val screen = HarborFloor.orderScreen()
        HarborFloor.sideMenu(screen, "Service Area")
        val fragment = screen.getVisibleFragment() as MPServiceAreaFragment
        val areaView = find(fragment.view!!, MPServiceAreaView::class.java).single()
        assertEquals("sa-counter", areaView.currentServiceAreaID)
        assertTrue("#21" in texts(find(areaView.orderListView!!, MPServiceAreaOrderItemView::class.java).single()))
        assertEquals(listOf("Counter", "Dining Room", "Bar"), texts(areaView).take(3))

        click(areaView, "Dining Room")
        assertEquals("sa-dining", areaView.currentServiceAreaID)
        assertNull(areaView.orderListView)
        assertEquals(listOf("1", "2"), find(areaView.tableOrderView!!, MPTableCellView::class.java).map { it.currentItem?.tableNum })
    }

    /** The area the PIN screen chose to land on opens; with terminal-based areas on, another terminal's area is not offered. */
    @Test
    fun landingAreaOpensAndAnotherTerminalsAreaIsNotOffered() {
        HarborFloor.setting("enableTerminalBasedServiceArea", "1")
        MPServiceAreaManager.setLandingServiceArea(MPServiceAreaManager.getServiceAreaByID("sa-dining"))
        val screen = HarborFloor.orderScreen()
        HarborFloor.sideMenu(screen, "Service Area")
        val areaView = find(screen.getVisibleFragment()!!.view!!, MPServiceAreaView::class.java).single()
        assertEquals("sa-dining", areaView.currentServiceAreaID)
        assertNull(areaView.orderListView)
        assertEquals(listOf("Counter", "Dining Room", "☰"), texts(areaView).take(3))
    }

    /** An area that replication brings while the app runs is offered the next time the screen opens. */
    @Test
    fun areaAddedByTheBackOfficeShowsWhenTheScreenOpensAgain() {
        val screen = HarborFloor.orderScreen()
        HarborFloor.sideMenu(screen, "Service Area")
        HarborFloor.area("sa-patio", "Patio", 1, 3)
        MPCommonFunctions.goToOrderScreen()
        HarborFloor.sideMenu(screen, "Service Area")
        val areaView = find(screen.getVisibleFragment()!!.view!!, MPServiceAreaView::class.java).single()
        assertEquals(listOf("Counter", "Dining Room", "Bar", "Patio"), texts(areaView).take(4))
    }
}
