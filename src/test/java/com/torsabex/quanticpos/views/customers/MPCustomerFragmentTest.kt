package com.torsabex.quanticpos.views.customers

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.views.home.MPOrderFragment
import com.torsabex.quanticpos.views.servicearea.HarborFloor
import com.torsabex.quanticpos.views.servicearea.HarborFloor.click
import com.torsabex.quanticpos.views.servicearea.HarborFloor.find
import com.torsabex.quanticpos.views.servicearea.HarborFloor.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MPCustomerFragmentTest {

    @Before
    fun openDatabase() = HarborFloor.open()

    @After
    fun closeDatabase() {
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        MPAddOrderManager.removeCurrentOrder(true)
        HarborFloor.close()
    }

    private fun dialog(): View = ShadowDialog.getShownDialogs().last { it.isShowing }.window!!.decorView

    /** The back office's manager (PIN 1111), whose role holds the given privileges. */
    private fun manager(vararg privileges: String) {
        privileges.forEach { CBQuery.save("privilege:$it", mapOf("docType" to "privilege", "privilegeID" to it, "privKey" to it, "name" to it, "status" to 1)) }
        CBQuery.save("employee:emp-1", mapOf("docType" to "employee", "empID" to "emp-1", "locationID" to HarborFloor.LOCATION, "firstName" to "Maya", "pin" to "1111", "status" to 1))
        CBQuery.save("empRoleAssociation:era-1", mapOf("docType" to "empRoleAssociation", "empRoleAssocID" to "era-1", "empID" to "emp-1", "roleID" to "role-manager",
            "locationID" to HarborFloor.LOCATION, "privilegeList" to privileges.toList(), "default" to 1, "status" to 1))
    }

    /** Adds Dana from the customer list [list], then another customer, Aaron, first in the list by name. */
    private fun addDanaAndAaron(list: View) {
        click(list, "+")
        fillCustomer(mapOf("First name*" to "dana", "Phone number*" to "5551234567", "Email address" to "dana@example.com"), "Add")
        click(list, "+")
        fillCustomer(mapOf("First name*" to "aaron", "Phone number*" to "5550001111", "Email address" to "aaron@example.com"), "Add")
    }

    /** Fills the add/edit customer dialog's fields by their hints and saves it with [save]. */
    private fun fillCustomer(fields: Map<String, String>, save: String) {
        val edits = find(dialog(), EditText::class.java).associateBy { it.hint.toString() }
        fields.forEach { (hint, text) -> edits.getValue(hint).setText(text) }
        click(dialog(), save)
    }

    /** The side menu's Customer lists the directory; a customer is added, found by the filter and the search, and edited. */
    @Test
    fun customerIsAddedSearchedAndEdited() {
        val screen = HarborFloor.orderScreen()
        HarborFloor.sideMenu(screen, "Customer")
        val list = (screen.getVisibleFragment() as MPCustomerFragment).view!!
        click(list, "+")
        fillCustomer(mapOf("First name*" to "dana", "Last name" to "reyes", "Phone number*" to "5551234567", "Email address" to "dana@example.com"), "Add")
        click(list, "+")
        fillCustomer(mapOf("First name*" to "lee", "Phone number*" to "5559876543", "Email address" to "lee@example.com"), "Add")
        assertTrue(texts(list).containsAll(listOf("Dana Reyes", "(555)-123-4567", "Lee", "(555)-987-6543")))

        // The filter finds her by last name.
        click(list, "Filter")
        fillCustomer(mapOf("Last name" to "reyes"), "Apply")
        assertTrue("Dana Reyes" in texts(dialog()))
        assertFalse("Lee" in texts(dialog()))
        click(dialog(), "Dana Reyes")
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })

        // The search narrows the list as the name is typed.
        find(find(list, MPCustomerSearchListView::class.java).single(), EditText::class.java).first().setText("dana")
        HarborFloor.idle()
        assertTrue("Dana Reyes" in texts(list))
        assertFalse("Lee" in texts(list))

        click(list, "✎")
        fillCustomer(mapOf("Company name" to "harbor supply"), "Done")
        assertEquals("Harbor Supply", CouchbaseDBHelper.fetchCustomerIfSavedByEmailOrPhone("", "5551234567")!!.companyName)
        val details = texts(list)
        assertEquals("Harbor Supply", details[details.indexOf("Company name") + 1])
    }

    /** A customer stored without phone or e-mail can't be edited to take another customer's phone, nor her e-mail. */
    @Test
    fun editedCustomerCannotTakeAnotherCustomersPhoneOrEmail() {
        val screen = HarborFloor.orderScreen()
        HarborFloor.sideMenu(screen, "Customer")
        val list = (screen.getVisibleFragment() as MPCustomerFragment).view!!
        click(list, "+")
        fillCustomer(mapOf("First name*" to "lee", "Phone number*" to "5559876543", "Email address" to "lee@example.com"), "Add")
        click(list, "+")
        fillCustomer(mapOf("First name*" to "dana", "Phone number*" to "5551234567"), "Add")
        val dana = CouchbaseDBHelper.fetchCustomerIfSavedByEmailOrPhone("", "5551234567")!!.customerID!!
        // Her record as synced from where no phone was taken.
        CouchbaseDBHelper.updateCustomerWithPartialData(dana, mapOf("mobilePhone" to ""))
        click(list, "Dana")
        click(list, "✎")
        fillCustomer(mapOf("Phone number*" to "5559876543"), "Done")
        assertTrue(texts(dialog()).toString(), "Phone number already registered" in texts(dialog()))
        fillCustomer(mapOf("Phone number*" to "5551234567", "Email address" to "lee@example.com"), "Done")
        assertTrue(texts(dialog()).toString(), "Email already registered" in texts(dialog()))
        assertEquals("", CouchbaseDBHelper.getCustomerIfSaved(dana)!!.mobilePhone)
    }

    /** The cart header's customer button lists the customers; one added there goes on the open order, stored with it. */
    @Test
    fun customerAddedFromTheOrderScreenGoesOnTheOpenOrder() {
        val screen = HarborFloor.orderScreen()
        MPAddOrderManager.startANewOrder()
        HarborFloor.idle()
        click((screen.getVisibleFragment() as MPOrderFragment).contentView!!.cartView, "👤")
        click(dialog(), "+")
        fillCustomer(mapOf("First name*" to "dana", "Last name" to "reyes", "Phone number*" to "5551234567", "Email address" to "dana@example.com"), "Add")
        val customer = CouchbaseDBHelper.fetchCustomerIfSavedByEmailOrPhone("", "5551234567")!!
        val order = MPAddOrderManager.getCurrentOrder()!!
        assertEquals(customer.customerID, MPAddOrderManager.getCurrentCustomer()!!.customerID)
        assertEquals(customer.customerID, CouchbaseDBHelper.getOrderByOrderID(order.orderID, HarborFloor.LOCATION)!!.customerID)
        assertEquals("Dana Reyes", order.customerName)
        // The cart header shows her.
        assertTrue("Dana Reyes" in texts((screen.getVisibleFragment() as MPOrderFragment).contentView!!.cartView))
    }

    /** A customer's paid order shows under Previous orders, her open takeout order is marked picked up, a saved card is deleted, a note is added. */
    @Test
    fun customersTabsShowHerOrdersCardsAndNotes() {
        val screen = HarborFloor.orderScreen()
        manager("enableDeleteSavedCard")
        HarborFloor.sideMenu(screen, "Customer")
        val list = (screen.getVisibleFragment() as MPCustomerFragment).view!!
        click(list, "+")
        fillCustomer(mapOf("First name*" to "dana", "Phone number*" to "5551234567", "Email address" to "dana@example.com"), "Add")
        val customer = CouchbaseDBHelper.fetchCustomerIfSavedByEmailOrPhone("", "5551234567")!!
        // A paid order of hers and an open takeout order, as the data layer stores them.
        CouchbaseDBHelper.updateOnlyOrderWithCartItems(CBOrder(orderID = "p1", orderNumber = "31", refNumber = "00031", locationID = HarborFloor.LOCATION,
            customerID = customer.customerID, isClosed = 1, status = 1, total = 7.83, dateCreated = MPUtility.getCurrentMilliSecond(),
            checkList = arrayListOf(CBCheck(checkID = "c1", orderID = "p1", isClosed = 1, total = 7.83,
                cartList = arrayListOf(CBCart(cartID = "k1", orderID = "p1", checkID = "c1", itemID = "i1", name = "Clam Chowder", quantity = 1.0))))))
        click(list, "Previous orders")
        assertTrue(texts(list).containsAll(listOf("Ref #: 00031", "1 x Clam Chowder", "Total: \$7.83", "Reorder")))

        CouchbaseDBHelper.updateOnlyOrderWithCartItems(CBOrder(orderID = "p2", orderNumber = "32", refNumber = "00032", locationID = HarborFloor.LOCATION,
            customerID = customer.customerID, isClosed = 0, status = 1, total = 3.5, balanceAmount = 0.0, serviceAreaType = 4, dateCreated = MPUtility.getCurrentMilliSecond(),
            checkList = arrayListOf(CBCheck(checkID = "c2", orderID = "p2", total = 3.5,
                cartList = arrayListOf(CBCart(cartID = "k2", orderID = "p2", checkID = "c2", itemID = "i2", name = "Lemonade", quantity = 1.0))))))
        click(list, "Pending orders")
        click(list, "Mark pickup")
        click(dialog(), "Yes")
        assertTrue("Picked up" in texts(list))
        assertEquals(1, CouchbaseDBHelper.getOrderByOrderID("p2", HarborFloor.LOCATION)!!.isPickedUp)
        // A card she saved with a payment; deleting it takes a manager's PIN.
        CBQuery.save("cardDetail:cd-1", mapOf("docType" to "cardDetail", "cardDetailID" to "cd-1", "customerID" to customer.customerID, "locationID" to HarborFloor.LOCATION,
            "holderName" to "Dana", "lastFour" to "4242", "cardExpDate" to "12/29", "ref" to "00031", "token" to "tok-1", "status" to 1, "isPurged" to 0))
        click(list, "Saved cards")
        assertTrue(texts(list).containsAll(listOf("Dana", "4242", "12/29")))
        click(list, "🗑")
        click(dialog(), "Manager PIN")
        repeat(4) { click(dialog(), "1") }
        assertFalse("4242" in texts(list))
        assertEquals(1L, CBQuery.document("cardDetail:cd-1")!!["isPurged"])
        click(list, "Notes")
        click(list, "✎")
        fillCustomer(mapOf("Note title" to "Allergy", "Description" to "No shellfish"), "Add")
        assertTrue(texts(list).containsAll(listOf("Customer notes", "Allergy", "No shellfish")))
    }

    /** A house balance owed shows with Pay; behind a manager's PIN her credit limit is set and the balance paid down (Advance) with a reason, both stored. */
    @Test
    fun houseAccountLimitAndBalanceAreEditedWithAManagersPin() {
        manager("allowHouseAccountBalanceEdit", "enableHouseAccountAccess")
        HarborFloor.setting("enableCustomerHouseAccount", "1")
        val screen = HarborFloor.orderScreen()
        HarborFloor.sideMenu(screen, "Customer")
        val list = (screen.getVisibleFragment() as MPCustomerFragment).view!!
        addDanaAndAaron(list)
        val customerID = CouchbaseDBHelper.fetchCustomerIfSavedByEmailOrPhone("", "5551234567")!!.customerID!!
        // What she charged to her house account, as synced.
        CouchbaseDBHelper.updateCustomerWithPartialData(customerID, mapOf("redeemedCredit" to 40.0))
        click(list, "Dana")
        assertTrue(texts(list).containsAll(listOf("Pay", "House account balance:", "\$40.00")))

        // Her credit limit, set in the edit dialog behind a manager's PIN.
        click(list, "✎")
        find(dialog(), EditText::class.java).first { it.hint == "House account limit" }.performClick()
        HarborFloor.idle()
        click(dialog(), "Manager PIN")
        repeat(4) { click(dialog(), "1") }
        listOf("1", "0", "0", "0", "0", "Apply", "Done").forEach { click(dialog(), it) }
        assertEquals(100.0, CouchbaseDBHelper.getCustomerIfSaved(customerID)!!.creditLimit!!, 0.001)
        assertTrue(texts(list).containsAll(listOf("House account limit:", "\$100.00")))

        // The house account's pencil (the contact details have the first).
        find(list, TextView::class.java).last { it.text.toString() == "✎" }.performClick()
        HarborFloor.idle()
        click(dialog(), "Manager PIN")
        repeat(4) { click(dialog(), "1") }
        find(dialog(), EditText::class.java).first().performClick()
        HarborFloor.idle()
        listOf("1", "5", "0", "0", "Apply").forEach { click(dialog(), it) }
        click(dialog(), "Advance")
        assertTrue(texts(dialog()).containsAll(listOf("Advance Balance", "\$25.00")))
        find(dialog(), EditText::class.java).last().setText("Paid at the counter")
        find(dialog(), TextView::class.java).last { it.text.toString() == "Apply" }.performClick()
        HarborFloor.idle()
        assertEquals(25.0, CouchbaseDBHelper.getCustomerIfSaved(customerID)!!.redeemedCredit!!, 0.001)
        // The panel still shows her, with the new balance.
        assertTrue(texts(list).containsAll(listOf("Dana", "\$25.00")))
    }

    /** A customer picked from the list after her record went away shows no house account of the customer picked before her. */
    @Test
    fun customerWithoutARecordShowsNoEarlierCustomersHouseAccount() {
        HarborFloor.setting("enableCustomerHouseAccount", "1")
        val screen = HarborFloor.orderScreen()
        HarborFloor.sideMenu(screen, "Customer")
        val list = (screen.getVisibleFragment() as MPCustomerFragment).view!!
        addDanaAndAaron(list)
        val dana = CouchbaseDBHelper.fetchCustomerIfSavedByEmailOrPhone("", "5551234567")!!.customerID!!
        val aaron = CouchbaseDBHelper.fetchCustomerIfSavedByEmailOrPhone("", "5550001111")!!.customerID!!
        CouchbaseDBHelper.updateCustomerWithPartialData(dana, mapOf("redeemedCredit" to 40.0))
        click(list, "Dana")
        assertTrue("\$40.00" in texts(list))
        // His record purged elsewhere, as synced, while the list still shows him.
        CouchbaseDBHelper.updateCustomerWithPartialData(aaron, mapOf("isPurged" to 1))
        click(list, "Aaron")
        click(list, "Details")
        assertFalse(texts(list).toString(), "\$40.00" in texts(list))
    }

    /** Reorder on a previous order puts the lines picked in its window on a new order on the order screen; none picked is refused. */
    @Test
    fun reorderPutsThePickedLinesOnANewOrder() {
        val screen = HarborFloor.orderScreen()
        HarborFloor.sideMenu(screen, "Customer")
        val list = (screen.getVisibleFragment() as MPCustomerFragment).view!!
        click(list, "+")
        fillCustomer(mapOf("First name*" to "lee", "Phone number*" to "5559876543"), "Add")
        val customer = CouchbaseDBHelper.fetchCustomerIfSavedByEmailOrPhone("", "5559876543")!!
        CouchbaseDBHelper.updateOnlyOrderWithCartItems(CBOrder(orderID = "p5", orderNumber = "35", refNumber = "00035", locationID = HarborFloor.LOCATION,
            customerID = customer.customerID, isClosed = 1, status = 1, total = 7.0, dateCreated = MPUtility.getCurrentMilliSecond(),
            checkList = arrayListOf(CBCheck(checkID = "c5", orderID = "p5", isClosed = 1, total = 7.0,
                cartList = arrayListOf(CBCart(cartID = "k5", orderID = "p5", checkID = "c5", itemID = "i1", name = "Clam Chowder", quantity = 2.0, itemPrice = 3.5))))))
        click(list, "Previous orders")
        click(list, "Reorder")
        // Its lines come picked: taken off, Save is refused.
        val line = texts(dialog()).first { it.startsWith("2 x Clam Chowder") }
        click(dialog(), line)
        click(dialog(), "Save")
        assertTrue("Reorder" in texts(dialog()))
        click(dialog(), line)
        click(dialog(), "Save")
        HarborFloor.idle()
        val order = MPAddOrderManager.getCurrentOrder()!!
        assertTrue(order.orderID != "p5")
        assertEquals(listOf("Clam Chowder" to 2.0), order.checkList!!.flatMap { it.cartList!! }.map { it.name to it.quantity })
        assertTrue("Clam Chowder" in texts((screen.getVisibleFragment() as MPOrderFragment).contentView!!.cartView))
    }
}
