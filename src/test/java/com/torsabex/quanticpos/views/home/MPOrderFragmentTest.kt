package com.torsabex.quanticpos.views.home

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.epson.epos2.printer.Printer
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.paymentsuccess.MPPaySuccessDialog
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.views.cart.MPCartItemView
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.fields
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.find
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.texts
import com.torsabex.quanticpos.views.pin.MPPinFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * The order screen's jobs on the back office's seed, driven through the views as a user would:
 * PIN → order screen → items with modifiers → cash payment → receipt.
 */
@RunWith(RobolectricTestRunner::class)
class MPOrderFragmentTest {

    private val till = HarborTill()
    private val screen get() = till.screen

    @Before
    fun signIn() {
        till.signIn(pin = null)
    }

    @After
    fun stop() = till.stop()

    private fun tap(text: String, within: View? = null) = till.tap(text, within)
    private fun idle() = till.idle()
    private fun dialogs() = till.dialogs()
    private fun awaitPrinted(count: Int) = till.awaitPrinted(count)
    private fun View.editText(): EditText? = fields().firstOrNull()

    private fun orderScreen() = screen.getVisibleFragment() as MPOrderFragment

    @Test
    fun pinOrderAndCashPaymentOnTheSeed() {
        assertTrue(screen.getVisibleFragment() is MPPinFragment)
        repeat(4) { tap("1") }
        assertTrue(orderScreen().contentView!!.rightView.texts().contains("Drinks|Food|"))

        tap("Food"); tap("Harbor Burger"); tap("Cheese"); tap("Done")
        tap("Drinks"); tap("Lemonade"); tap("No Ice"); tap("Done")
        // 12.50 + 1.00 cheese + 3.50, taxed by the default 8 % class.
        val cart = orderScreen().contentView!!.cartView.texts()
        assertTrue(cart, cart.contains("Cheese|1|\$1.00|Harbor Burger|\$12.50|"))
        assertTrue(cart, cart.contains("No Ice|1|\$0.00|Lemonade|\$3.50|"))
        assertTrue(cart, cart.contains("Subtotal|\$17.00|Discount|\$0.00|Tax|\$1.36|Total|\$18.36|Balance due|\$18.36|"))

        // The bottom bar's Print prints the check.
        val printed = Printer.SENT.size
        tap("Print")
        awaitPrinted(printed + 1)
        assertEquals(printed + 1, Printer.SENT.size)

        tap("PAY")
        listOf("2", "0", "0", "0").forEach { tap(it) }
        assertTrue(orderScreen().contentView!!.rightView.texts().contains("Amount Tendered|\$18.36|Balance due|\$1.64|Change due|"))
        tap("Cash amount")
        assertTrue(dialogs().last().window!!.decorView.texts().contains("Tendered: \$20.00\nChange: \$1.64"))
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        tap("Yes")

        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(1, stored.isClosed)
        assertEquals(18.36, stored.paidAmount!!, 0.001)
        assertEquals(0.0, stored.balanceAmount!!, 0.001)

        val success = dialogs().last() as MPPaySuccessDialog
        success.window!!.decorView.editText()!!.setText("guest@example.com")
        tap("Send")
        till.await { till.office.outbox.any { it["to"] == "guest@example.com" } }
        assertEquals("email", till.office.outbox.single { it["to"] == "guest@example.com" }["channel"])
        tap("Print both copies")
        awaitPrinted(printed + 3)
        assertEquals(printed + 3, Printer.SENT.size)

        // Printing closes the receipt choices, and the next order starts on an empty cart.
        assertEquals(null, MPAddOrderManager.getCurrentOrder())
        assertTrue(orderScreen().contentView!!.cartView.texts().endsWith("Total|\$0.00|Balance due|\$0.00|"))
    }

    /** An employee with two roles picks one for the shift; the lock icon goes back to the PIN. */
    @Test
    fun aSecondRoleIsPickedAndTheLockReturnsToThePin() {
        repeat(4) { tap("2") }
        assertTrue(dialogs().last().window!!.decorView.texts().contains("Select Role|Server|☐|Bartender|"))
        tap("Bartender")
        assertTrue(orderScreen().contentView!!.cartView.texts().startsWith("👤|BARTENDER|Sam|"))
        tap("⚿")
        assertTrue(screen.getVisibleFragment() is MPPinFragment)
    }

    /** The top bar's item search lists the matches; a cart line takes a note, stored with the order. */
    @Test
    fun searchedItemTakesANote() {
        repeat(4) { tap("1") }
        tap("⌕")
        orderScreen().contentView!!.getSearchTxt().setText("lemon")
        till.await { orderScreen().contentView!!.rightView.texts().startsWith("Lemonade|") }
        assertEquals("Lemonade|\$3.50|Drinks|Food|", orderScreen().contentView!!.rightView.texts())
        tap("Lemonade"); tap("Done")

        var row = orderScreen().contentView!!.cartView.find("Lemonade")!!
        while (row !is MPCartItemView) row = row.parent as View
        var note = row.find("✎")!!
        while (!note.hasOnClickListeners()) note = note.parent as View
        note.performClick()
        idle()
        dialogs().last().window!!.decorView.editText()!!.setText("no ice please")
        tap("Done")
        assertTrue(orderScreen().contentView!!.cartView.texts().contains("Lemonade|\$3.50|no ice please|"))
        val order = MPAddOrderManager.getCurrentOrder()!!
        assertEquals("no ice please", CouchbaseDBHelper.getOrderByOrderID(order.orderID, "loc-harbor-1")!!.checkList!![0].cartList!![0].itemNote)
    }

    /** A double tap on a cart line opens the line actions for it; deleting without the privilege asks a manager's PIN. */
    @Test
    fun doubleTappedLineAsksAManagerToDelete() {
        repeat(4) { tap("1") }
        tap("Food"); tap("Clam Chowder")
        var row = orderScreen().contentView!!.cartView.find("Clam Chowder")!!
        while (row !is MPCartItemView) row = row.parent as View
        val quantity = (row as ViewGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) } }
            .last { it is TextView && it.text.isEmpty() && it.hasOnClickListeners() }
        quantity.performClick(); quantity.performClick(); idle()
        assertTrue(orderScreen().contentView!!.rightView.texts().startsWith("✕|Edit items|Delete|"))
        assertEquals(setOf(MPAddOrderManager.getCurrentCheck()!!.cartList!!.single().cartID), MPAddOrderManager.dictChecked.keys)

        tap("Delete")
        assertTrue(dialogs().last().window!!.decorView.texts().contains("Enter manager PIN|"))
        repeat(4) { tap("9") }
        till.await { ShadowToast.getLatestToast() != null }
        assertEquals("Incorrect Pin|", ShadowToast.getLatestToast().view!!.texts(shownOnly = false))
        assertEquals(1, MPAddOrderManager.getCurrentCheck()!!.cartList!!.size)
    }

    /** The PIN screen's clock button clocks the employee in (on to the order screen) and, later, out. */
    @Test
    fun clockInAndOut() {
        tap("◷"); repeat(4) { tap("1") }
        tap("Clock in now")
        assertEquals("clockIn", MPEmployeeManager.getValidatedLastTimeEntry("emp-1", "loc-harbor-1")?.status)
        assertTrue(screen.getVisibleFragment() is MPOrderFragment)
        tap("⚿")
        tap("◷"); repeat(4) { tap("1") }
        tap("Clock out now")
        assertEquals("clockOut", MPEmployeeManager.getValidatedLastTimeEntry("emp-1", "loc-harbor-1")?.status)
        assertTrue(screen.getVisibleFragment() is MPPinFragment)
    }

    /** Change rule: a tender short of the balance gives no change, is applied whole and leaves the rest due. */
    @Test
    fun aShortCashTenderLeavesTheRestDue() {
        repeat(4) { tap("1") }
        tap("Food"); tap("Clam Chowder")
        tap("PAY")
        listOf("5", "0", "0").forEach { tap(it, orderScreen().contentView!!.rightView) }
        tap("Cash amount")
        assertTrue(dialogs().last().window!!.decorView.texts().contains("Tendered: \$5.00\nChange: \$0.00"))
        tap("Yes")
        val stored = CouchbaseDBHelper.getOrderByOrderID(MPAddOrderManager.getCurrentOrder()!!.orderID, "loc-harbor-1")!!
        assertEquals(0, stored.isClosed)
        assertEquals(5.0, stored.paidAmount!!, 0.001)
        assertEquals(2.83, stored.balanceAmount!!, 0.001)
        assertTrue(orderScreen().contentView!!.cartView.texts().endsWith("Total|\$7.83|Balance due|\$2.83|"))
    }

    @Test
    fun aWrongPinShowsTheMessageAndStays() {
        repeat(4) { tap("9") }
        assertEquals(localizedString(R.string.wrong_pin) + "|", ShadowToast.getLatestToast().view!!.texts(shownOnly = false))
        assertTrue(screen.getVisibleFragment() is MPPinFragment)
    }
}
