package com.torsabex.quanticpos.views.pay

import com.torsabex.mirefen.valorhost.ValorCloudHost
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.paymentsuccess.MPPaySuccessDialog
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.find
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.texts
import android.view.MotionEvent
import com.torsabex.quanticpos.utils.com.kyanogen.signatureview.SignatureView
import com.torsabex.quanticpos.views.servicearea.HarborFloor
import com.torsabex.quanticpos.views.orders.order.MPOrderView
import android.view.View
import android.widget.TextView
import com.epson.epos2.printer.Printer
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.views.home.MPOrderFragment
import android.view.inputmethod.EditorInfo
import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display
import androidx.test.core.app.ApplicationProvider
import com.torsabex.quanticpos.commonui.CustomerPresentation
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import org.junit.Assert.assertFalse
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplayManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Tips, signatures, receipts and the card prompts of the pay screen, on the Valor stand-in. */
@RunWith(RobolectricTestRunner::class)
class MPPayTipsTest {
    private val till = HarborTill()
    private var valor: ValorCloudHost? = null

    @After
    fun stop() {
        till.stop()
        valor?.stop()
    }

    private fun config(key: String, value: String) = "configuration:$key" to mapOf("docType" to "configuration", "configID" to key,
        "key" to key, "value" to value, "status" to 1)

    /** With the tip prompt on, the customer picks 20 % before the card sale; the tip goes with the sale and into the totals. */
    @Test
    fun tipChosenBeforeTheCardSale() {
        valor = ValorCloudHost(8089).start()
        till.signIn(config("enableTipPrompt", "1"))
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Card amount")
        till.tap("20%")
        assertTrue(till.shown(), till.shown().contains("Total: \$9.40|Tip: \$1.57|"))
        till.tap("Apply")
        till.await { till.dialogs().any { it is MPPaySuccessDialog } }

        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(1, stored.isClosed)
        assertEquals(1.57, stored.totalTip!!, 0.001)
        val (sale, tip) = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!
        assertEquals(7.83, sale.paidAmount!!, 0.001)
        assertEquals(MPTransactionType.TIPADD.rawValue, tip.transactionType)
        assertEquals(sale.transactionID, tip.parentTransactionID)
        assertEquals(1.57, tip.paidAmount!!, 0.001)
    }

    /** With the location's own 20 % preset stored as "pct": its tile shows the tip, and tapping it applies that tip. */
    @Test
    fun presetTipStoredInLowerCaseIsApplied() {
        valor = ValorCloudHost(8089).start()
        till.signIn(config("enableTipPrompt", "1"), "predefinedTips:tip-20" to mapOf("docType" to "predefinedTips",
            "locationID" to "loc-harbor-1", "tipLabel" to "20%", "tipType" to "pct", "value" to 20.0, "isCustom" to 0))
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        till.tap("Card amount")
        till.tap("20%")
        assertTrue(till.shown(), till.shown().contains("Total: \$9.40|Tip: \$1.57|"))
    }

    /**
     * With the customer display on the till's second screen: the tip prompt shows there while the till waits on
     * its loader, and the cashier's Cancel ends the card transaction, so the till's idle lock runs again.
     */
    @Test
    fun tipPromptOnTheAttachedDisplayCancelledFromTheTill() {
        valor = ValorCloudHost(8089).start()
        val displays = ApplicationProvider.getApplicationContext<Context>().getSystemService(DisplayManager::class.java)
        shadowOf(displays.getDisplay(ShadowDisplayManager.addDisplay("w800dp-h480dp", Display.TYPE_EXTERNAL))).setFlags(Display.FLAG_PRESENTATION)
        till.signIn(config("enableTipPrompt", "1"), config("enableInternalCDS", "1"))
        till.await { till.screen.customerDisplayView != null }
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        till.tap("Card amount")
        val loader = { till.dialogs().lastOrNull { it !is CustomerPresentation && it.window!!.decorView.find("Cancel") != null } }
        till.await { loader() != null }
        assertTrue(till.screen.customerDisplayView!!.window!!.decorView.texts().contains("Add tip|"))
        assertTrue(MPPaxHelperManager.isInTransactionMode())
        till.tap("Cancel", within = loader()!!.window!!.decorView)
        assertFalse(MPPaxHelperManager.isInTransactionMode())
    }

    /** With tip and signature on, the card sale's customer adds 15 % and signs; the tip is adjusted on the gateway. */
    @Test
    fun tipAndSignatureAfterTheCardSale() {
        valor = ValorCloudHost(8089).start()
        till.signIn(config("enableTipSignature", "1"))
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Card amount")
        till.await { "15%" in till.shown() }
        till.tap("15%")
        // The customer signs on the pad.
        val pad = HarborFloor.find(till.dialogs().last().window!!.decorView, SignatureView::class.java).single()
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 90f).forEach { (action, x) ->
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, x / 2, 0))
        }
        till.tap("Done signing")
        till.await { till.dialogs().any { it is MPPaySuccessDialog } }

        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(1.17, stored.totalTip!!, 0.001)
        val (sale, tip) = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!
        assertEquals(MPTransactionType.TIPADD.rawValue, tip.transactionType)
        assertEquals(sale.transactionID, tip.parentTransactionID)
        assertEquals(1.17, tip.paidAmount!!, 0.001)
    }

    /** A paid order's row in the orders list reprints the receipt of the transaction chosen in its print window. */
    @Test
    fun receiptOfAChosenTransactionIsReprinted() {
        till.signIn()
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        listOf("5", "0", "0").forEach { till.tap(it, till.screen.window.decorView.find(MPPayScreenView::class.java)) }
        till.tap("Cash amount"); till.tap("Yes")
        till.tap("Cash amount"); till.tap("Yes")
        till.dialogs().forEach { it.dismiss() }
        till.sideMenu("Orders")
        till.tap("⎙", till.screen.window.decorView.find(MPOrderView::class.java))
        assertTrue(till.shown(), till.shown().contains("Check 1|\$5.00|\$0.00|\$5.00|cash||Reprint|⎙|Check 1|\$2.83|"))
        val printed = Printer.SENT.size
        // The second transaction's Reprint.
        HarborFloor.find(till.dialogs().last().window!!.decorView, TextView::class.java).filter { it.text == "Reprint" }[1].let { till.tap("Reprint", it.parent as View) }
        till.awaitPrinted(printed + 1)
        assertEquals(printed + 1, Printer.SENT.size)
        val receipt = MPPrinterManager.getMpPrinterQueues().values.mapNotNull { it.printerObject }.maxBy { it.printTime ?: 0.0 }
            .arrayPrintData!!.joinToString("") { it.leftText + "|" + it.rightText + "|" }
        assertTrue(receipt, receipt.contains("Total|\$7.83|||cash|\$2.83|") && !receipt.contains("\$5.00"))
    }

    /** The cart's edit view's Move item opens the split; a new check takes the burger, and each check keeps its own total. */
    @Test
    fun itemMovedToANewCheckInTheSplit() {
        till.signIn(config("selectBtnOrder", "6"))
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("Harbor Burger"); till.tap("Done")
        till.tap("Select")
        till.tap("Harbor Burger", (till.screen.getVisibleFragment() as MPOrderFragment).contentView!!.cartView)
        till.tap("Move item")
        till.tap("New check")
        till.tap("1 x Harbor Burger"); till.tap("Check 2")
        assertTrue(till.shown(), till.shown().contains("Check 1\n\$7.83|1 x Clam Chowder|Check 2\n\$13.50|1 x Harbor Burger|"))
        till.tap("Done")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.await { CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.checkList?.size == 2 }
        val checks = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.checkList!!
        assertEquals(listOf("Clam Chowder", "Harbor Burger"), checks.map { it.cartList!!.single().name })
        assertEquals(13.5, checks[1].total, 0.001)
    }

    /** With enableAdvanceSplitMerge: the advanced split's Merge takes the new check's burger back into one check. */
    @Test
    fun advancedSplitMergesChecks() {
        till.signIn(config("selectBtnOrder", "6"), config("enableAdvanceSplitMerge", "1"))
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("Harbor Burger"); till.tap("Done")
        till.tap("Select")
        till.tap("Harbor Burger", (till.screen.getVisibleFragment() as MPOrderFragment).contentView!!.cartView)
        till.tap("Move item")
        till.tap("New check")
        till.tap("1 x Harbor Burger"); till.tap("Check 2")
        assertEquals(2, MPAddOrderManager.getCurrentOrder()!!.checkList!!.size)
        till.tap("Merge")
        assertTrue(till.shown(), till.shown().contains("Check 1\n\$21.33|1 x Clam Chowder|1 x Harbor Burger|New check|"))
        till.tap("Done")
        assertEquals(listOf("Clam Chowder", "Harbor Burger"), MPAddOrderManager.getCurrentOrder()!!.checkList!!.single().cartList!!.map { it.name })
    }

    /** A returned item leaves the check owing the customer; Pay reads Refund and gives the balance back in cash. */
    @Test
    fun negativeBalanceIsRefundedInCash() {
        till.signIn(config("returnBtnOrder", "6"), "predefinedReason:rsn-damaged" to mapOf("docType" to "predefinedReason", "reasonID" to "rsn-damaged",
            "reason" to "Damaged", "reasonType" to "return", "locationID" to "loc-harbor-1", "status" to 1))
        till.tap("Food"); till.tap("Clam Chowder")
        val paidID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("PAY"); till.tap("Cash amount"); till.tap("Yes")
        till.dialogs().forEach { it.dismiss() }
        till.tap("Return items")
        till.fields()[0].setText(CouchbaseDBHelper.getOrderByOrderID(paidID, "loc-harbor-1")!!.refNumber)
        till.fields()[0].onEditorAction(EditorInfo.IME_ACTION_SEARCH); till.idle()
        till.tap("+"); till.tap("Select reason"); till.tap("Damaged"); till.tap("Save")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        // The bottom bar's Pay, which reads Refund now (the pay screen's own Refund comes first on the screen).
        till.tap("Refund", HarborFloor.find(till.screen.window.decorView, TextView::class.java).last { it.text == "Refund" && it.isShown }.parent as View)
        assertTrue(till.shown(), till.shown().contains("Refund amount|\$7.25|"))
        till.tap("Refund - Cash")

        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(1, stored.isClosed)
        val refund = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.single()
        assertEquals(MPTransactionType.REFUND.rawValue, refund.transactionType)
        assertEquals("cash", refund.paymentType)
        assertEquals(7.25, refund.paidAmount!!, 0.001)
    }

    /** The bottom bar's Tip lists the check's card payment; the tip entered for it is adjusted on the gateway. */
    @Test
    fun tipAppliedFromTheOrderScreen() {
        valor = ValorCloudHost(8089).start()
        till.signIn(config("tipApplyBtnOrder", "6"))
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        listOf("5", "0", "0").forEach { till.tap(it, till.screen.window.decorView.find(MPPayScreenView::class.java)) }
        till.tap("Card amount")
        till.await { CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.paidAmount != 0.0 }
        till.tap("Tip", HarborFloor.find(till.screen.window.decorView, TextView::class.java).last { it.text == "Tip" && it.isShown }.parent as View)
        till.tap("Add tip")
        HarborFloor.find(till.dialogs().last().window!!.decorView, TextView::class.java).first { it.hint == "Credit tip" }.performClick()
        till.idle()
        listOf("1", "5", "0", "Apply").forEach { till.tap(it) }
        till.tap("Apply")
        till.await { CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.totalTip != 0.0 }
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(1.5, stored.totalTip!!, 0.001)
        assertEquals(2.83, stored.balanceAmount!!, 0.001)
        val (sale, tip) = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!
        assertEquals(MPTransactionType.TIPADD.rawValue, tip.transactionType)
        assertEquals(sale.transactionID, tip.parentTransactionID)
    }
}
