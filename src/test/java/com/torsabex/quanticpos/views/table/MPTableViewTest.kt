package com.torsabex.quanticpos.views.table

import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPTableManager
import com.torsabex.quanticpos.managers.MPTableManager.MPTableLayoutState
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.cbmodels.CBEmployee
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.home.MPOrderFragment
import com.torsabex.quanticpos.views.servicearea.HarborFloor
import com.torsabex.quanticpos.views.servicearea.MPServiceAreaFragment
import com.torsabex.quanticpos.views.servicearea.HarborFloor.LOCATION
import com.torsabex.quanticpos.views.servicearea.HarborFloor.click
import com.torsabex.quanticpos.views.servicearea.HarborFloor.find
import com.torsabex.quanticpos.views.servicearea.HarborFloor.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MPTableViewTest {

    @Before
    fun openDatabase() = HarborFloor.open()

    @After
    fun closeDatabase() = HarborFloor.close()

    /** Service Area in the side menu, the dining room, then a click on table [number]. */
    private fun openTable(screen: MPOrderScreen, number: String) {
        HarborFloor.sideMenu(screen, "Service Area")
        click(screen.getVisibleFragment()!!.view!!, "Dining Room")
        find(screen.window.decorView, MPTableCellView::class.java).first { it.currentItem?.tableNum == number }.performClick()
        HarborFloor.idle()
    }

    /** A click on a free table of the dining room starts an order on it, and the table turns busy with that order. */
    @Test
    fun clickOnAFreeTableStartsItsOrder() {
        val screen = HarborFloor.orderScreen()
        openTable(screen, "2")

        assertTrue(screen.getVisibleFragment() is MPOrderFragment)
        val table = CouchbaseDBHelper.getTableLayoutByLayoutID("tbl-2", LOCATION)!!
        assertEquals(MPTableLayoutState.BUSY.rawValue, table.tableState)
        assertEquals(MPAddOrderManager.getAnyInitiatedOrder()?.orderID, table.orderID)
        val order = CouchbaseDBHelper.getOrderByOrderID(table.orderID, LOCATION)!!
        assertEquals(listOf("tbl-2", "2", "sa-dining"), listOf(order.tableLayoutID, order.tableNum, order.serviceAreaID))
    }

    /** A busy table of mine reopens its order; another employee's asks for a manager's PIN before it opens. */
    @Test
    fun busyTableReopensItsOrderAndAnotherEmployeesNeedsAManager() {
        MPEmployeeManager.setCurrentEmployee(CBEmployee(empID = "emp-1", firstName = "Maya", lastName = "Ortiz"))
        for ((table, employee) in listOf("tbl-1" to "emp-1", "tbl-2" to "emp-2")) {
            CouchbaseDBHelper.updateOnlyOrderWithCartItems(CBOrder(orderID = "o-$table", locationID = LOCATION, terminalID = "term-1",
                serviceAreaID = "sa-dining", serviceAreaType = 1, tableLayoutID = table, status = 1, createdBy = employee,
                dateCreated = MPUtility.getCurrentMilliSecond(), checkList = arrayListOf(CBCheck(checkID = "c-$table",
                    cartList = arrayListOf(CBCart(cartID = "k-$table", itemID = "item-ale", name = "Harbor Ale", quantity = 1.0))))))
            CBQuery.merge("tableLayout:$table", mapOf("tableState" to MPTableLayoutState.BUSY.rawValue, "orderID" to "o-$table",
                "employeeID" to employee, "empName" to employee, "terminalID" to "term-1"))
        }
        val screen = HarborFloor.orderScreen()
        openTable(screen, "1")
        assertTrue(screen.getVisibleFragment() is MPOrderFragment)
        assertEquals("o-tbl-1", MPAddOrderManager.currentOrder?.orderID)

        openTable(screen, "2")
        assertTrue(screen.getVisibleFragment() is MPServiceAreaFragment)
        assertTrue("Manager PIN" in texts(ShadowDialog.getLatestDialog().window!!.decorView))
    }

    /** A table I left half open (busy, locked, no order yet) gets the order it starts, and the table opened before stays free. */
    @Test
    fun halfOpenTableGetsItsOrderAndNotTheTableOpenedBefore() {
        MPEmployeeManager.setCurrentEmployee(CBEmployee(empID = "emp-1", firstName = "Maya", lastName = "Ortiz"))
        CBQuery.merge("tableLayout:tbl-2", mapOf("tableState" to MPTableLayoutState.BUSY.rawValue, "isLocked" to 1,
            "employeeID" to "emp-1", "terminalID" to "term-1", "orderID" to ""))
        val screen = HarborFloor.orderScreen()
        openTable(screen, "1")
        openTable(screen, "2")

        val order = MPAddOrderManager.currentOrder!!
        assertEquals("tbl-2", order.tableLayoutID)
        assertEquals(order.orderID, CouchbaseDBHelper.getTableLayoutByLayoutID("tbl-2", LOCATION)!!.orderID)
        assertEquals(MPTableLayoutState.FREE.rawValue, CouchbaseDBHelper.getTableLayoutByLayoutID("tbl-1", LOCATION)!!.tableState)
    }

    /** A busy table's long press offers its options; Transfer Table moves its order to a free table, and the first is free again. */
    @Test
    fun busyTablesOrderMovesToAnotherTable() {
        longPressBusyTable1()
        click(ShadowDialog.getLatestDialog().window!!.decorView, "Transfer Table")
        click(ShadowDialog.getLatestDialog().window!!.decorView, "Dining Room- Table 2")
        assertOrderMovedFromTable1ToTable2()
    }

    /** With split-print tables on, Merge Table onto a free table moves the busy table's order there, and the first is free again. */
    @Test
    fun busyTableMergedOntoAFreeTableTakesItsOrder() {
        HarborFloor.setting("enableSplitPrintColorTable", "1")
        longPressBusyTable1()
        click(ShadowDialog.getLatestDialog().window!!.decorView, "Merge Table")
        click(ShadowDialog.getLatestDialog().window!!.decorView, "Table 2")
        assertOrderMovedFromTable1ToTable2()
    }

    /** Seats order o-1 at table 1, busy under Maya, and long-presses that table in the dining room. */
    private fun longPressBusyTable1() {
        MPEmployeeManager.setCurrentEmployee(CBEmployee(empID = "emp-1", firstName = "Maya", lastName = "Ortiz"))
        CouchbaseDBHelper.updateOnlyOrderWithCartItems(CBOrder(orderID = "o-1", locationID = LOCATION, terminalID = "term-1",
            serviceAreaID = "sa-dining", serviceAreaType = 1, tableLayoutID = "tbl-1", tableNum = "1", status = 1, createdBy = "emp-1",
            dateCreated = MPUtility.getCurrentMilliSecond()))
        CBQuery.merge("tableLayout:tbl-1", mapOf("tableState" to MPTableLayoutState.BUSY.rawValue, "orderID" to "o-1",
            "employeeID" to "emp-1", "empName" to "Maya", "terminalID" to "term-1"))
        val screen = HarborFloor.orderScreen()
        HarborFloor.sideMenu(screen, "Service Area")
        click(screen.getVisibleFragment()!!.view!!, "Dining Room")
        find(screen.window.decorView, MPTableCellView::class.java).first { it.currentItem?.tableNum == "1" }.performLongClick()
        HarborFloor.idle()
    }

    /** Order o-1 stands at table 2, which holds it, and table 1 is free again. */
    private fun assertOrderMovedFromTable1ToTable2() {
        val order = CouchbaseDBHelper.getOrderByOrderID("o-1", LOCATION)!!
        assertEquals(listOf("tbl-2", "2"), listOf(order.tableLayoutID, order.tableNum))
        assertEquals(MPTableLayoutState.FREE.rawValue, CouchbaseDBHelper.getTableLayoutByLayoutID("tbl-1", LOCATION)!!.tableState)
        assertEquals("o-1", CouchbaseDBHelper.getTableLayoutByLayoutID("tbl-2", LOCATION)!!.orderID)
    }

    /** Opens the dining room's table editing behind the PIN of a manager holding enableTableEditing. */
    private fun editDiningRoomAsManager(): MPOrderScreen {
        CBQuery.save("privilege:enableTableEditing", mapOf("docType" to "privilege", "privilegeID" to "enableTableEditing", "privKey" to "enableTableEditing",
            "name" to "enableTableEditing", "status" to 1))
        CBQuery.save("employee:emp-1", mapOf("docType" to "employee", "empID" to "emp-1", "locationID" to LOCATION, "firstName" to "Maya", "pin" to "1111", "status" to 1))
        CBQuery.save("empRoleAssociation:era-1", mapOf("docType" to "empRoleAssociation", "empRoleAssocID" to "era-1", "empID" to "emp-1", "roleID" to "role-manager",
            "locationID" to LOCATION, "privilegeList" to listOf("enableTableEditing"), "default" to 1, "status" to 1))
        val screen = HarborFloor.orderScreen()
        HarborFloor.sideMenu(screen, "Service Area")
        click(screen.getVisibleFragment()!!.view!!, "Dining Room")
        click(screen.getVisibleFragment()!!.view!!, "✎")
        click(ShadowDialog.getLatestDialog().window!!.decorView, "Manager PIN")
        repeat(4) { click(ShadowDialog.getLatestDialog().window!!.decorView, "1") }
        return screen
    }

    /** The dining room's ✎, behind a manager's PIN holding enableTableEditing, adds a table of the picked shape to the floor plan. */
    @Test
    fun editModeAddsATableBehindAManagersPin() {
        val screen = editDiningRoomAsManager()
        find(find(screen.window.decorView, MPTableEditView::class.java).single(), android.widget.TextView::class.java).first { it.isShown }.performClick()
        HarborFloor.idle()
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        find(dialog, android.widget.EditText::class.java).first().setText("7")
        click(dialog, "Small (100 x 50)")
        click(dialog, "Save")
        val table = CouchbaseDBHelper.getAllTableLayoutForLocation(LOCATION).single { it.tableNum == "7" }
        assertEquals("sa-dining", table.serviceAreaID)
    }

    /**
     * On a device whose locale writes decimal commas: a vertical rectangle's Small preset adds the table at its
     * labelled 100 x 200.
     */
    @Test
    fun verticalRectanglesSmallPresetAddsItsLabelledSizeUnderACommaLocale() {
        val locale = Locale.getDefault()
        val screen = editDiningRoomAsManager()
        try {
            Locale.setDefault(Locale.GERMANY)
            click(find(screen.window.decorView, MPTableEditView::class.java).single(), "\u25af")
            val dialog = ShadowDialog.getLatestDialog().window!!.decorView
            find(dialog, android.widget.EditText::class.java).first().setText("7")
            click(dialog, "Small (100 x 200)")
            click(dialog, "Save")
        } finally {
            Locale.setDefault(locale)
        }
        val table = CouchbaseDBHelper.getAllTableLayoutForLocation(LOCATION).single { it.tableNum == "7" }
        assertEquals(listOf(100.0, 200.0), listOf(table.width, table.height))
    }

    /** A reserved table's badge offers its check-in; closing that with ✕ leaves the reservation booked and the table free. */
    @Test
    fun closingTheCheckInLeavesTheReservationAndTheTable() {
        HarborFloor.setting("enableTableReservations", "1")
        CBQuery.save("moduleAssociation:$LOCATION", mapOf("docType" to "moduleAssociation", "locationID" to LOCATION,
            "associatedModules" to listOf(mapOf("key" to "reservationModule", "isSubscribed" to 1, "name" to "Reservation"))))
        CBQuery.save("reservation:res-1", mapOf("docType" to "reservation", "reservationID" to "res-1", "locationID" to LOCATION,
            "serviceAreaID" to "sa-dining", "tableLayoutID" to "tbl-2", "tableNumber" to "2", "custName" to "Dana", "custPhoneNum" to "2025550188",
            "guestCount" to 2, "reservDate" to MPUtility.getCurrentMilliSecond() - 60_000.0, "currentState" to "reserved"))
        MPConfigurationManager.refreshAllConfigurations()
        val screen = HarborFloor.orderScreen()
        HarborFloor.sideMenu(screen, "Service Area")
        click(screen.getVisibleFragment()!!.view!!, "Dining Room")
        click(find(screen.window.decorView, MPTableCellView::class.java).first { it.currentItem?.tableNum == "2" }, "R")
        click(ShadowDialog.getLatestDialog().window!!.decorView, "✕")
        assertEquals("reserved", CBQuery.rows(CBQuery.where("reservation")).single().second["currentState"])
        assertEquals(MPTableLayoutState.FREE.rawValue, CouchbaseDBHelper.getTableLayoutByLayoutID("tbl-2", LOCATION)!!.tableState)
    }

    /** A paid order whose items were all sent to the kitchen frees its table, and the free table keeps no sent-to-kitchen mark. */
    @Test
    fun closedOrderFreesItsTableWithoutItsSentMark() {
        CBQuery.merge("tableLayout:tbl-1", mapOf("tableState" to MPTableLayoutState.BUSY.rawValue, "orderID" to "o-1",
            "employeeID" to "emp-1", "terminalID" to "term-1", "isAllSentToKitchen" to 0))
        HarborFloor.orderScreen()
        MPTableManager.freeTableIfValid(CBOrder(orderID = "o-1", locationID = LOCATION, terminalID = "term-1", serviceAreaID = "sa-dining",
            serviceAreaType = 1, tableLayoutID = "tbl-1", tableNum = "1", status = 1, createdBy = "emp-1", isClosed = 1, isAllSentToKitchen = 1))
        val table = CouchbaseDBHelper.getTableLayoutByLayoutID("tbl-1", LOCATION)!!
        assertEquals(MPTableLayoutState.FREE.rawValue, table.tableState)
        assertNull(table.isAllSentToKitchen)
    }
}
