package com.torsabex.quanticpos.views.home

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import backoffice.BackOffice
import com.couchbase.lite.CouchbaseLite
import com.epson.epos2.printer.Printer
import com.google.gson.Gson
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.dialogs.paymentsuccess.MPPaySuccessDialog
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.cbmodels.CBSSOAuth
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.cart.MPCartItemView
import com.torsabex.quanticpos.views.pin.MPPinFragment
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The order screen's jobs on the back office's seed, driven through the views as a user would:
 * A11 PIN → A21 order screen → A22/A23 items with modifiers → A72/A73 cash payment → A88 receipt.
 */
@RunWith(RobolectricTestRunner::class)
class MPOrderFragmentTest {

    private val office = BackOffice(0, "stubs/backoffice/seed.json")
    private lateinit var screen: MPOrderScreen

    @Before
    fun signIn() {
        office.start()
        CouchbaseLite.init(ApplicationProvider.getApplicationContext())
        // What the merchant's login leaves: the account the back office answers, its synced database, this terminal.
        val login = URL(office.baseURL() + "/apis/poslogin/").openConnection() as HttpURLConnection
        login.requestMethod = "POST"
        login.doOutput = true
        login.setRequestProperty("Content-Type", "application/json")
        login.outputStream.use { it.write("""{"loginemailid":"owner@harborcafe.example","loginpassword":"Harbor#2024","regCode":"","bundleID":"b","appType":"pos"}""".toByteArray()) }
        @Suppress("UNCHECKED_CAST")
        val userData = Gson().fromJson(login.inputStream.reader(), Map::class.java)["userData"] as Map<String, Any>
        MPSSOManager.setSSOObject(CBSSOAuth().getObjectFromDictonary(userData))
        CouchbaseHelper.connectToCouchDB("owner@harborcafe.example", "Harbor#2024", office.baseURL().replace("http", "ws") + "/harborcafe", 1)
        val deadline = System.currentTimeMillis() + 10_000
        while ((CouchbaseDBHelper.getEmployeeForLocationByPin("loc-harbor-1", "1111") == null ||
                CouchbaseDBHelper.getAllTerminalsForLocationID("loc-harbor-1").none { it.terminalID == "term-1" }) &&
            System.currentTimeMillis() < deadline) Thread.sleep(100)
        MPExecutionManager.refreshLocationAndTerminalDoc()
        MPTerminalManager.setTerminalObject(CouchbaseDBHelper.getAllTerminalsForLocationID("loc-harbor-1").first { it.terminalID == "term-1" })

        val intent = Intent(ApplicationProvider.getApplicationContext(), MPOrderScreen::class.java).putExtra("screen_type", "pin_screen")
        screen = Robolectric.buildActivity(MPOrderScreen::class.java, intent).setup().get()
        idle()
    }

    @After
    fun stop() {
        dialogs().forEach { it.dismiss() }
        MPAddOrderManager.removeCurrentOrder()
        CouchbaseHelper.stopReplicator(true)
        CouchbaseHelper.deinitLocalDB(true)
        office.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private fun View.find(text: String): View? {
        if (this is TextView && this.text.lines().first() == text && isShown) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(text)?.let { return it }
        return null
    }

    private fun View.texts(shownOnly: Boolean = true): String = when {
        this is TextView && (isShown || !shownOnly) -> text.toString() + "|"
        this is ViewGroup -> (0 until childCount).joinToString("") { getChildAt(it).texts(shownOnly) }
        else -> ""
    }

    private fun View.editText(): EditText? = if (this is EditText && isShown) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).editText() } }

    private fun dialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** Clicks what shows [text] (the top dialog first), or the nearest parent that takes the click. */
    private fun tap(text: String, within: View? = null) {
        val roots = within?.let { listOf(it) } ?: (dialogs().reversed().map { it.window!!.decorView } + screen.window.decorView)
        var view = roots.firstNotNullOfOrNull { it.find(text) } ?: throw AssertionError("no \"$text\" on screen")
        while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
        view.performClick()
        idle()
    }

    /** Printing runs on the printer's own thread: waits until [count] jobs reached the printer. */
    private fun awaitPrinted(count: Int) {
        val deadline = System.currentTimeMillis() + 5_000
        while (Printer.SENT.size < count && System.currentTimeMillis() < deadline) { Thread.sleep(50); idle() }
    }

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

        // A39: the bottom bar's Print prints the check.
        val printed = Printer.SENT.size
        tap("Print")
        awaitPrinted(printed + 1)
        assertEquals(printed + 1, Printer.SENT.size)

        tap("PAY")
        listOf("2", "0", "0", "0").forEach { tap(it) }
        assertTrue(orderScreen().contentView!!.rightView.texts().contains("Amount Tendered|\$18.36|Balance due|\$1.64|Change due|"))
        tap("Cash amt")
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
        val deadline = System.currentTimeMillis() + 5_000
        while (office.outbox.none { it["to"] == "guest@example.com" } && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals("email", office.outbox.single { it["to"] == "guest@example.com" }["channel"])
        tap("Print both copies")
        awaitPrinted(printed + 3)
        assertEquals(printed + 3, Printer.SENT.size)

        // Printing closes the receipt choices, and the next order starts on an empty cart.
        assertEquals(null, MPAddOrderManager.getCurrentOrder())
        assertTrue(orderScreen().contentView!!.cartView.texts().endsWith("Total|\$0.00|Balance due|\$0.00|"))
    }

    /** A12 → A18: an employee with two roles picks one for the shift; the lock icon goes back to the PIN. */
    @Test
    fun aSecondRoleIsPickedAndTheLockReturnsToThePin() {
        repeat(4) { tap("2") }
        assertTrue(dialogs().last().window!!.decorView.texts().contains("Select Role|Server|☐|Bartender|"))
        tap("Bartender")
        assertTrue(orderScreen().contentView!!.cartView.texts().startsWith("👤|BARTENDER|Sam|"))
        tap("⚿")
        assertTrue(screen.getVisibleFragment() is MPPinFragment)
    }

    /** A25 → A31: the top bar's item search lists the matches; a cart line takes a note, stored with the order. */
    @Test
    fun searchedItemTakesANote() {
        repeat(4) { tap("1") }
        tap("⌕")
        orderScreen().contentView!!.getSearchTxt().setText("lemon")
        repeat(10) { Thread.sleep(100); idle() }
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

    /** A32 → A20: a double tap on a cart line opens the line actions for it; deleting without the privilege asks a manager's PIN. */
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
        assertTrue(dialogs().last().window!!.decorView.texts().contains("Enter manager pin|"))
        repeat(4) { tap("9") }
        val deadline = System.currentTimeMillis() + 5_000
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) { Thread.sleep(50); idle() }
        assertEquals("Incorrect Pin|", ShadowToast.getLatestToast().view!!.texts(shownOnly = false))
        assertEquals(1, MPAddOrderManager.getCurrentCheck()!!.cartList!!.size)
    }

    /** A13: the PIN screen's clock button clocks the employee in (on to the order screen) and, later, out. */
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

    /** A73's change rule: a tender short of the balance gives no change, is applied whole and leaves the rest due. */
    @Test
    fun aShortCashTenderLeavesTheRestDue() {
        repeat(4) { tap("1") }
        tap("Food"); tap("Clam Chowder")
        tap("PAY")
        listOf("5", "0", "0").forEach { tap(it, orderScreen().contentView!!.rightView) }
        tap("Cash amt")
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
