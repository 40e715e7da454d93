package com.torsabex.quanticpos.views.orders

import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBEmployee
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.views.home.MPOrderFragment
import com.torsabex.quanticpos.views.orders.order.MPOrderView
import com.torsabex.quanticpos.views.pay.MPPayScreenView
import com.torsabex.quanticpos.views.servicearea.HarborFloor
import com.torsabex.quanticpos.views.servicearea.HarborFloor.LOCATION
import com.torsabex.quanticpos.views.servicearea.HarborFloor.click
import com.torsabex.quanticpos.views.servicearea.HarborFloor.find
import com.torsabex.quanticpos.views.servicearea.HarborFloor.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MPOrderListFragmentTest {

    @Before
    fun openDatabase() {
        HarborFloor.open()
        // The manager as the PIN screen signs her in: her role's privileges let her see the open and closed orders.
        listOf("enableOpenOrderList", "enableClosedOrderList").forEach {
            CBQuery.save("privilege:$it", mapOf("docType" to "privilege", "privilegeID" to it, "privKey" to it, "name" to it, "status" to 1))
        }
        MPEmployeeManager.setCurrentEmployee(CBEmployee(empID = "emp-1", firstName = "Maya", lastName = "Ortiz"))
        // Not clocked in here (an earlier test may have left its clock-in): my orders are today's.
        MPEmployeeManager.empCurrentClockInOut = null
        MPEmployeeManager.setEmpRoleAssociation(CBEmpRoleAssociation(empID = "emp-1", roleID = "role-manager", locationID = LOCATION,
            privilegeList = arrayListOf("enableOpenOrderList", "enableClosedOrderList")))
        MPEmployeeManager.getPrivilegeForEmpID("emp-1")
        order("o-mine-open", "11", "emp-1", 0, 3000.0)
        order("o-mine-closed", "12", "emp-1", 1, 2000.0)
        order("o-sam-open", "13", "emp-2", 0, 1000.0)
    }

    @After
    fun closeDatabase() = HarborFloor.close()

    private fun order(id: String, number: String, by: String, closed: Int, age: Double, terminal: String = "term-1") =
        CouchbaseDBHelper.updateOnlyOrderWithCartItems(CBOrder(orderID = id, orderNumber = number, locationID = LOCATION,
            terminalID = terminal, createdBy = by, isClosed = closed, status = 1, dateCreated = MPUtility.getCurrentMilliSecond() - age))

    private fun shown(list: MPOrderView): List<String> = HarborFloor.idle().let { list.currentList.map { it.orderID } }

    /** The list's page comes from a background query: it is read again for up to 5 s before it must match. */
    private fun assertShown(expected: List<String>, list: MPOrderView) {
        val deadline = System.currentTimeMillis() + 5_000
        while (shown(list) != expected && System.currentTimeMillis() < deadline) continue
        assertEquals(expected, shown(list))
    }

    /** The side menu's Orders lists my orders, then the open and the closed ones by tab; a closed one reopens on the order screen. */
    @Test
    fun ordersByTabAndAClosedOneReopens() {
        val screen = HarborFloor.orderScreen()
        HarborFloor.sideMenu(screen, "Orders")
        val root = screen.getVisibleFragment()!!.view!!
        val list = find(root, MPOrderView::class.java).single()
        assertShown(listOf("o-mine-closed", "o-mine-open"), list)
        click(root, "Open orders")
        assertShown(listOf("o-sam-open", "o-mine-open"), list)
        click(root, "Closed orders")
        assertShown(listOf("o-mine-closed"), list)

        click(list, "12")
        assertTrue(screen.getVisibleFragment() is MPOrderFragment)
        assertEquals("o-mine-closed", MPAddOrderManager.currentOrder?.orderID)
    }

    /**
     * A paid order's row shows when it was taken and how it was paid (a user-defined tender by its name);
     * reopened, it reaches the pay screen for its refunds.
     */
    @Test
    fun paidOrderShowsItsPayTypeAndReopensToThePayScreen() {
        val date = MPUtility.getCurrentMilliSecond() - 2000.0
        CouchbaseDBHelper.addUpdatePaymentDocument(CBPayment(paymentID = "p1", orderID = "o-mine-closed", checkID = "c1", locationID = LOCATION,
            transactionList = arrayListOf(CBTransaction(paymentType = "cash"), CBTransaction(paymentType = "userDefined", paymentTypeName = "House Account"))))
        CouchbaseDBHelper.updateOnlyOrderWithCartItems(CBOrder(orderID = "o-mine-closed", orderNumber = "12", locationID = LOCATION, terminalID = "term-1",
            createdBy = "emp-1", isClosed = 1, status = 1, total = 3.5, paidType = arrayListOf("cash", "userDefined"), dateCreated = date,
            checkList = arrayListOf(CBCheck(checkID = "c1", orderID = "o-mine-closed", isClosed = 1, total = 3.5,
                cartList = arrayListOf(CBCart(cartID = "k1", orderID = "o-mine-closed", checkID = "c1", itemID = "i1", name = "Lemonade", quantity = 1.0, isClosed = 1))))))
        val screen = HarborFloor.orderScreen()
        HarborFloor.sideMenu(screen, "Orders")
        val root = screen.getVisibleFragment()!!.view!!
        val list = find(root, MPOrderView::class.java).single()
        click(root, "Closed orders")
        assertShown(listOf("o-mine-closed"), list)
        assertTrue(texts(list).containsAll(listOf(MPUtility.getFormattedDateTime(date, MPLocationManager.locationObject?.timezone), "Cash, House Account")))

        click(list, "12")
        click(screen.getVisibleFragment()!!.view!!, "PAY")
        val pay = find(screen.getVisibleFragment()!!.view!!, MPPayScreenView::class.java).single()
        assertTrue(pay.isShown)
        assertTrue("Refund" in texts(pay))
        // Paid, it takes no tender.
        click(pay, "Cash amount")
        assertEquals(2, CouchbaseDBHelper.getPaymentDocumentByOrderID("o-mine-closed", LOCATION, "c1")?.transactionList?.size)
    }

    /** The open orders are the location's, of every terminal; with showOrdersTerminalWise on, this terminal's only. */
    @Test
    fun openOrdersOfEveryTerminalUnlessTerminalWise() {
        order("o-bar-open", "14", "emp-2", 0, 500.0, "term-2")
        val screen = HarborFloor.orderScreen()
        HarborFloor.sideMenu(screen, "Orders")
        val root = screen.getVisibleFragment()!!.view!!
        val list = find(root, MPOrderView::class.java).single()
        click(root, "Open orders")
        assertShown(listOf("o-bar-open", "o-sam-open", "o-mine-open"), list)

        HarborFloor.setting("showOrdersTerminalWise", "1")
        click(root, "Open orders")
        assertShown(listOf("o-sam-open", "o-mine-open"), list)
    }
}
