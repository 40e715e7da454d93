package com.torsabex.quanticpos.views.orders

import com.torsabex.quanticpos.callbacks.OrderListeners
import com.torsabex.quanticpos.dialogs.advancesearchorder.MPAdvSearchOrderDialogView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The orders list's advanced search, on the back office's seed. */
@RunWith(RobolectricTestRunner::class)
class MPOrderAdvSearchTest {
    private val till = HarborTill()

    /** The privilege of the advanced search, given to the manager's role. */
    private val ADV_SEARCH = arrayOf("privilege:priv-adv-search" to mapOf("docType" to "privilege", "privilegeID" to "priv-adv-search",
            "privKey" to "enableAdvancedSearchOrder", "name" to "enableAdvancedSearchOrder", "status" to 1),
        "empRoleAssociation:era-1" to mapOf("privilegeList" to listOf("priv-cash-drawer", "priv-add-item", "priv-udp", "priv-refund", "priv-adv-search")))

    @After
    fun stop() = till.stop()

    /** Of two sent orders, the advanced search by order number lists only the one asked for. */
    @Test
    fun advancedSearchFindsTheOrderByItsNumber() {
        till.signIn(*ADV_SEARCH)
        till.tap("Drinks"); till.tap("Harbor Ale"); till.tap("Send")
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("Send")
        till.sideMenu("Orders")
        till.tap("Advance search")
        till.fields().first { it.hint.toString() == "Order#" }.setText("2")
        till.idle()
        till.tap("Apply")
        assertTrue(till.shown(), till.shown().contains("|Search orders|Total orders|1|"))
        assertTrue(till.shown(), till.shown().contains("|2|10002|") && !till.shown().contains("\$6.48"))
    }

    /** The advanced search by a customer's phone lists that customer's order alone; a number short of ten digits is refused. */
    @Test
    fun advancedSearchFindsTheOrderByPhone() {
        val now = System.currentTimeMillis().toDouble()
        fun takeout(number: String, phone: String, name: String) = "order:t-$number" to mapOf("docType" to "order", "orderID" to "t-$number",
            "orderNumber" to number, "refNumber" to "2000$number", "locationID" to "loc-harbor-1", "terminalID" to "term-1", "isClosed" to 0,
            "status" to 1, "custPhoneNum" to phone, "customerName" to name, "dateCreated" to now)
        till.signIn(*ADV_SEARCH, takeout("41", "6035550177", "Robin"), takeout("42", "6035550142", "Kim"))
        till.sideMenu("Orders")
        till.tap("Advance search")
        val phone = till.fields().first { it.hint.toString() == "Mobile number" }
        phone.setText("603555017")
        till.idle()
        till.tap("Apply")
        assertTrue(ShadowToast.getLatestToast()?.view?.texts(false)?.contains("Please enter valid phone number") == true)
        phone.setText("6035550177")
        till.idle()
        till.tap("Apply")
        assertTrue(till.shown(), till.shown().contains("|Search orders|Total orders|1|"))
        assertTrue(till.shown(), till.shown().contains("|41|200041|") && !till.shown().contains("|42|"))
    }

    /** A filter handed back with its from date alone reopens showing that date, and To empty. */
    @Test
    fun filterWithOnlyTheFromDateReopens() {
        till.signIn(*ADV_SEARCH)
        till.sideMenu("Orders")
        val from = System.currentTimeMillis().toDouble()
        MPDialogManager.showAdvSearchOrderDialog(MPAdvSearchOrderDialogView.MPOrderFilterObject().apply { fromDate = from }, object : OrderListeners {})
        till.idle()
        val fields = till.fields().associateBy { it.hint.toString() }
        assertEquals(MPUtility.getDateTimeByFormat(from, "MM/dd/yyyy hh:mm a", null), fields.getValue("From").text.toString())
        assertEquals("", fields.getValue("To").text.toString())
    }
}
