package com.torsabex.quanticpos.views.pay

import com.torsabex.quanticpos.views.home.MPOrderFragment
import com.torsabex.mirefen.valorhost.ValorCloudHost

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
class MPPayScreenViewTest {

    private val office = BackOffice(0, "stubs/backoffice/seed.json")
    private var valor = ValorCloudHost(8089)
    private lateinit var screen: MPOrderScreen

    @Before
    fun signIn() {
        office.start()
        valor.start()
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
        valor.stop()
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

    /** A75: the pay screen's card button sells on the terminal's Valor gateway; the answer is stored with the payment. */
    @Test
    fun cardSaleOnTheConfiguredGateway() {
        repeat(4) { tap("1") }
        tap("Food"); tap("Clam Chowder")
        tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        tap("Card amt")
        val deadline = System.currentTimeMillis() + 5_000
        while (dialogs().none { it is MPPaySuccessDialog } && System.currentTimeMillis() < deadline) { Thread.sleep(50); idle() }
        assertTrue(dialogs().last() is MPPaySuccessDialog)

        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(1, stored.isClosed)
        assertEquals(7.83, stored.paidAmount!!, 0.001)
        val payment = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!
        val trans = payment.transactionList!!.single()
        assertEquals("valor", trans.gateWay)
        assertEquals(7.83, trans.paidAmount!!, 0.001)
        val detail = CouchbaseDBHelper.getTransactionDetailForTransID(trans.transactionID, "loc-harbor-1")!!
        assertEquals("gw-valor-1", detail.gatewayID)
        assertEquals(7.83, detail.amount!!, 0.001)
    }

    /** A75's partial approval: the terminal approving less than asked records only what it approved; the rest stays due. */
    @Test
    fun partlyApprovedCardSaleLeavesTheRestDue() {
        valor.stop()
        valor = ValorCloudHost(8089, 5.0).start()
        repeat(4) { tap("1") }
        tap("Food"); tap("Clam Chowder")
        tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        tap("Card amt")
        val deadline = System.currentTimeMillis() + 5_000
        while (CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.paidAmount == 0.0 && System.currentTimeMillis() < deadline) { Thread.sleep(50); idle() }
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(0, stored.isClosed)
        assertEquals(5.0, stored.paidAmount!!, 0.001)
        assertEquals(2.83, stored.balanceAmount!!, 0.001)
    }

    /** A77: the pay screen's More lists the seed's own tenders; Check pays the balance and is stored under its name. */
    @Test
    fun userDefinedTenderPaysTheCheck() {
        repeat(4) { tap("1") }
        tap("Food"); tap("Clam Chowder")
        tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        tap("More")
        assertTrue(dialogs().last().window!!.decorView.texts().endsWith("Check|House Account|"))
        tap("Check"); tap("Apply")
        assertTrue(dialogs().last() is MPPaySuccessDialog)

        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(1, stored.isClosed)
        val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.single()
        assertEquals("udp-check", trans.userDefinedPayID)
        assertEquals("Check", trans.paymentTypeName)
        assertEquals(7.83, trans.paidAmount!!, 0.001)
    }

    /** A90: the pay screen's 1/3 splits the check evenly; each share is tendered in turn until the check closes. */
    @Test
    fun checkSplitEvenlyIntoThree() {
        repeat(4) { tap("1") }
        tap("Food"); tap("Clam Chowder")
        tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        tap("1/3")
        for (paid in listOf(2.61, 5.22, 7.83)) {
            tap("Cash amt")
            assertTrue(dialogs().last().window!!.decorView.texts().contains("Tendered: \$2.61"))
            tap("Yes")
            assertEquals(paid, CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.paidAmount!!, 0.001)
        }
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(1, stored.isClosed)
        assertEquals(3, CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.size)
    }

    /** A91: the pay screen's Refund lists the paid transactions; a full refund of the cash tender puts its amount back due. */
    @Test
    fun paidTransactionIsRefunded() {
        repeat(4) { tap("1") }
        tap("Food"); tap("Clam Chowder")
        tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        listOf("5", "0", "0").forEach { tap(it, orderScreen().contentView!!.rightView) }
        tap("Cash amt"); tap("Yes")
        tap("Refund")
        assertTrue(dialogs().last().window!!.decorView.texts().contains("Refundable amount|\$5.00|"))
        tap("Full refund")

        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(0.0, stored.paidAmount!!, 0.001)
        assertEquals(7.83, stored.balanceAmount!!, 0.001)
        val (paid, refund) = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!
        assertEquals("refund", refund.transactionType)
        assertEquals(paid.transactionID, refund.parentTransactionID)
        assertEquals(5.0, refund.paidAmount!!, 0.001)
    }

    /** A91 on the gateway: a card payment (approved in part) is refunded through Valor, and its amount is due again. */
    @Test
    fun cardPaymentIsRefundedOnTheGateway() {
        valor.stop()
        valor = ValorCloudHost(8089, 5.0).start()
        repeat(4) { tap("1") }
        tap("Food"); tap("Clam Chowder")
        tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        tap("Card amt")
        fun paid() = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.paidAmount!!
        var deadline = System.currentTimeMillis() + 5_000
        while (paid() == 0.0 && System.currentTimeMillis() < deadline) { Thread.sleep(50); idle() }
        tap("Refund"); tap("Full refund")
        deadline = System.currentTimeMillis() + 5_000
        while (paid() != 0.0 && System.currentTimeMillis() < deadline) { Thread.sleep(50); idle() }

        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(7.83, stored.balanceAmount!!, 0.001)
        val (sale, refund) = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!
        assertEquals("refund", refund.transactionType)
        assertEquals(sale.transactionID, refund.parentTransactionID)
        assertEquals("valor", refund.gateWay)
        assertEquals(5.0, refund.paidAmount!!, 0.001)
    }
}
