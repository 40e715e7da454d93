package com.torsabex.quanticpos.views.home

import android.view.View
import android.widget.TextView
import com.epson.epos2.printer.Printer
import com.epson.epos2.simpleserial.SimpleSerial
import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.paymenthelpers.MPEpsonScaleManager
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.managers.MPItemManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.managers.socketmanager.MPCBSocketManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPItemBreadCrumDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener
import com.torsabex.quanticpos.views.catalogue.MPItemBreadCrum
import com.torsabex.quanticpos.views.catalogue.MPQtyView
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.pay.MPPayScreenView
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.find
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The order screen's top and bottom bars: kitchen sends, Hold & Send, print last check, the age check. */
@RunWith(RobolectricTestRunner::class)
class MPOrderBarsTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    private fun orderScreen() = till.screen.getVisibleFragment() as MPOrderFragment

    /** Clicks [view] or the nearest parent that takes the click. */
    private fun click(view: View) {
        var target = view
        while (!target.hasOnClickListeners()) target = target.parent as View
        target.performClick()
        till.idle()
    }

    /** The last shown view reading [text] that takes a click. */
    private fun View.lastButton(text: String): View? =
        (this as? android.view.ViewGroup)?.let { g -> (g.childCount - 1 downTo 0).firstNotNullOfOrNull { g.getChildAt(it).lastButton(text) } }
            ?: takeIf { it is android.widget.TextView && it.text == text && it.isShown && it.hasOnClickListeners() }

    /** A setting of the location as the back office stores it: a configuration document with its value. */
    private fun setting(key: String, value: String) =
        "configuration:cfg-$key" to mapOf("docType" to "configuration", "configID" to "cfg-$key", "key" to key, "value" to value, "status" to 1)

    private fun heldCarts() = MPCBSocketManager.getHoldCartEntryForMetaList(MPCBSocketManager.getHoldTicketEntryMetaIDListForTime(Double.MAX_VALUE))

    private fun storedCarts(orderID: String) = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.checkList!!.flatMap { it.cartList!! }

    /** Send prints the kitchen ticket, writes the KDS ticket for the counter's station and stores the items as sent. */
    @Test
    fun sendPrintsTheKitchenTicketAndWritesTheKdsTicket() {
        till.signIn("kdsLocation:loc-harbor-1" to mapOf("docType" to "kdsLocation", "locationID" to "loc-harbor-1",
            "stationList" to listOf(mapOf("kdsID" to "kds-grill", "saList" to listOf("sa-counter")), mapOf("kdsID" to "kds-bar", "saList" to listOf("sa-bar")))))
        till.tap("Food"); till.tap("Harbor Burger"); till.tap("Cheese"); till.tap("Done")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        val printed = Printer.SENT.size
        till.tap("Send")
        till.await { Printer.SENT.size > printed }
        assertEquals(printed + 1, Printer.SENT.size)
        val kds = CBQuery.maps(CBQuery.where(CBModelObjects.CB_DocType_KDS, "orderID" to orderID)).single()
        assertEquals(listOf("kds-grill"), kds["kdsList"])
        assertEquals("Harbor Burger", ((kds["assoItemList"] as List<*>).single() as Map<*, *>)["name"])
        assertTrue(storedCarts(orderID).all { it.sentToKitchen == 1 })
    }

    /** The rows of the kitchen ticket of [orderID] that [printerID] printed last since [since], "left|right|" each. */
    private fun ticket(printerID: String, orderID: String, since: Double) = MPPrinterManager.getMpPrinterQueues()[printerID]?.printerObject
        ?.takeIf { it.order?.orderID == orderID && (it.printTime ?: 0.0) >= since }?.arrayPrintData?.joinToString("") { "${it.centerText}${it.leftText}|${it.rightText}|" }

    /**
     * Send & Stay sends the new items only, each on the printers it is assigned to (the Burger on the Kitchen
     * printer, the Chowder, assigned to none, on the receipt printer); a Lemonade added later goes alone, and a Send
     * with nothing new sends them all again.
     */
    @Test
    fun sendSendsTheNewItemsOnTheirPrinters() {
        till.signIn(setting("sendStayBtnOrder", "6"), "item:item-burger" to mapOf("printerList" to listOf("per-kitchen-1")))
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("Harbor Burger"); till.tap("Done")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        val start = MPUtility.getCurrentMilliSecond()
        till.tap("Send & Stay")
        till.await { ticket("per-kitchen-1", orderID, start) != null && ticket("per-receipt-1", orderID, start) != null }
        val kitchen = ticket("per-kitchen-1", orderID, start)!!
        assertTrue(kitchen, kitchen.startsWith("Kitchen|") && kitchen.contains("1 x Harbor Burger") && !kitchen.contains("Chowder"))
        val receipt = ticket("per-receipt-1", orderID, start)!!
        assertTrue(receipt, receipt.contains("1 x Clam Chowder") && !receipt.contains("Burger"))

        till.tap("Drinks"); till.tap("Lemonade"); till.tap("No Ice"); till.tap("Done")
        till.tap("Send & Stay")
        till.tap("Send & Stay")
        val sends = CBQuery.maps(CBQuery.where(CBModelObjects.CB_DocType_KDS, "orderID" to orderID)).sortedBy { (it["dateCreated"] as Number).toDouble() }
            .map { kds -> (kds["assoItemList"] as List<*>).map { (it as Map<*, *>)["name"] } }
        assertEquals(listOf(listOf("Clam Chowder", "Harbor Burger"), listOf("Lemonade"), listOf("Clam Chowder", "Harbor Burger", "Lemonade")), sends)
        // The receipt printer's ticket of the resend: the Chowder and the Lemonade again.
        till.await { ticket("per-receipt-1", orderID, start)?.let { it.contains("Chowder") && it.contains("Lemonade") } == true }
        assertTrue(ticket("per-receipt-1", orderID, start)!!.startsWith("Kitchen (Resend)|"))
    }

    /**
     * The holdTicketBtnOrder setting shows Hold & Send; a held item shows Hold on its cart line, stays out of the
     * next Send and goes to the kitchen when its time comes, once.
     */
    @Test
    fun heldItemIsSentWhenItsTimeComes() {
        till.signIn(setting("holdTicketBtnOrder", "6"))
        MPCBSocketManager.clearHoldTicketEntryFor(heldCarts().map { it.cartID })
        till.tap("Drinks"); till.tap("Lemonade"); till.tap("No Ice"); till.tap("Done")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Hold & Send")
        till.tap("Lemonade")
        till.tap("15 min")
        // The screen's title reads Hold too: its button is the last.
        click(orderScreen().contentView!!.rightView.lastButton("Hold")!!)
        assertTrue(orderScreen().contentView!!.cartView.texts().split("|").contains("Hold"))
        till.tap("Food"); till.tap("Clam Chowder")
        var printed = Printer.SENT.size
        till.tap("Send")
        till.await { Printer.SENT.size > printed }
        assertEquals(mapOf("Clam Chowder" to 1, "Lemonade" to 0), storedCarts(orderID).associate { it.name to it.sentToKitchen })
        // A quarter of an hour later the timer finds the item due.
        printed = Printer.SENT.size
        heldCarts().forEach { MPCBSocketManager.createHoldTicketEntry(it, MPUtility.getCurrentMilliSecond() - 1) }
        MPExecutionManager.validateHoldKitchenTicket()
        till.await { Printer.SENT.size > printed }
        assertEquals(1, storedCarts(orderID).single { it.name == "Lemonade" }.sentToKitchen)
        MPExecutionManager.validateHoldKitchenTicket()
        till.idle()
        assertEquals(printed + 1, Printer.SENT.size)
    }

    /** Hold & Send opened over the pay screen gives the pay screen back once the item is held. */
    @Test
    fun holdOpenedOverThePayScreenReturnsToIt() {
        till.signIn(setting("holdTicketBtnOrder", "6"))
        MPCBSocketManager.clearHoldTicketEntryFor(heldCarts().map { it.cartID })
        till.tap("Drinks"); till.tap("Harbor Ale"); till.tap("PAY")
        till.tap("Hold & Send")
        till.tap("Harbor Ale")
        till.tap("15 min")
        click(orderScreen().contentView!!.rightView.lastButton("Hold")!!)
        assertTrue(till.screen.window.decorView.find(MPPayScreenView::class.java)?.isShown == true)
    }

    /** The top bar's print-last-check prints the receipt of the order this terminal closed last, with its modifiers and server. */
    @Test
    fun printLastCheckPrintsTheLastPaidOrder() {
        till.signIn()
        till.tap("Drinks"); till.tap("Lemonade"); till.tap("No Ice"); till.tap("Done")
        till.tap("PAY")
        listOf("1", "0", "0", "0").forEach { click(orderScreen().contentView!!.rightView.find(it)!!) }
        till.tap("Cash amount"); till.tap("Yes")
        till.dialogs().forEach { it.dismiss() }
        val printed = Printer.SENT.size
        click(orderScreen().contentView!!.vwTopBar.find("⎙")!!)
        till.await { Printer.SENT.size > printed }
        assertEquals(printed + 1, Printer.SENT.size)
        val receipt = MPPrinterManager.getMpPrinterQueues().values.mapNotNull { it.printerObject }.maxBy { it.printTime ?: 0.0 }
            .arrayPrintData!!.joinToString("") { it.leftText + "|" + it.rightText + "|" }
        assertTrue(receipt, receipt.contains("Server|Maya Ortiz|") && receipt.contains("1 x Lemonade|\$3.50|   No Ice||"))
    }

    /** With enableAgeVerification on, an item asks for the customer's birth date and is added once it is saved. */
    @Test
    fun ageCheckComesBeforeTheItem() {
        till.signIn(setting("enableAgeVerification", "1"))
        till.tap("Drinks"); till.tap("Harbor Ale")
        assertTrue(till.shown(), till.shown().contains("Age verification"))
        till.fields()[0].setText("04/12/1990")
        till.tap("Save")
        assertTrue(orderScreen().contentView!!.cartView.texts().contains("Harbor Ale"))
    }

    /** A quantity picked on the catalogue's quantity bar goes with the next item. */
    @Test
    fun quantityBarSetsTheNextItemsQuantity() {
        till.signIn(setting("showQuantityBar", "1"))
        till.tap("Drinks")
        click(orderScreen().contentView!!.rightView.find("3")!!)
        till.tap("Harbor Ale")
        val cart = orderScreen().contentView!!.cartView.texts()
        assertTrue(cart, cart.contains("Harbor Ale|3|\$18.00|"))
    }

    /** A case toggle an earlier quantity bar left on is off on a new one, and its CASE button is drawn off. */
    @Test
    fun newQuantityBarDrawsTheCaseButtonOff() {
        till.signIn(setting("enableUnitPerCase", "1"))
        MPItemManager.unitPerCaseSelected = true
        val case = MPQtyView(till.screen, object : CatalogueListener {}).find("CASE", shownOnly = false) as TextView
        assertEquals(false, MPItemManager.unitPerCaseSelected)
        assertEquals(MPTheme.darkColor, case.currentTextColor)
    }

    /** Stepping back on a breadcrumb with no crumbs jumps to the catalogue's top, as with a single crumb. */
    @Test
    fun breadcrumbWithNoCrumbsStepsBackToTheTop() {
        till.signIn()
        var jumps = 0
        MPItemBreadCrum(till.screen, object : CatalogueListener {
            override fun clickDelegateToItemBreadCrumJump(header: MPItemBreadCrum, item: MPItemBreadCrumDM?) { if (item == null) jumps++ }
        }).moveToLastClickableModifierCategory()
        assertEquals(1, jumps)
    }

    /** In price check mode a scanned item shows its price and is added from there; a code that matches nothing says so. */
    @Test
    fun priceCheckShowsTheScannedItem() {
        till.signIn("location:loc-harbor-1" to mapOf("locationType" to 1))
        val bar = orderScreen().contentView!!.vwTopBar
        click((0 until bar.childCount).map { bar.getChildAt(it) }.first { it is TextView && it.text == "⌕" && it.isShown })
        orderScreen().onBarcodeRead("200000000042".toByteArray()); till.idle()
        assertTrue(till.shown(), till.shown().contains("Harbor Ale") && till.shown().contains("\$6.00"))
        till.tap("Add to order")
        assertTrue(orderScreen().contentView!!.cartView.texts().contains("Harbor Ale"))
        orderScreen().onBarcodeRead("200000000999".toByteArray()); till.idle()
        assertEquals("Item does not exist", ShadowToast.getLatestToast().view!!.find(TextView::class.java)!!.text.toString())
    }

    /** Send & Stay sends and keeps the order; Save & New stores it and starts an empty one (both shown by their settings). */
    @Test
    fun sendAndStayKeepsTheOrderAndSaveAndNewStartsAnother() {
        till.signIn(setting("sendStayBtnOrder", "6"), setting("holdNewBtnOrder", "7"))
        till.tap("Food"); till.tap("Clam Chowder")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        val printed = Printer.SENT.size
        till.tap("Send & Stay")
        till.await { Printer.SENT.size > printed }
        assertEquals(orderID, MPAddOrderManager.getCurrentOrder()!!.orderID)
        assertEquals(1, storedCarts(orderID).single().sentToKitchen)
        till.tap("Save & New")
        assertEquals(null, MPAddOrderManager.getCurrentOrder())
        assertEquals("Clam Chowder", storedCarts(orderID).single().name)
    }

    /** Return (shown by its setting) finds a paid order by its reference; a line with a reason goes back into the cart negated. */
    @Test
    fun returnTakesAPaidItemBackWithAReason() {
        till.signIn(setting("returnBtnOrder", "6"), "predefinedReason:rsn-damaged" to mapOf("docType" to "predefinedReason", "reasonID" to "rsn-damaged",
            "reason" to "Damaged", "reasonType" to "return", "locationID" to "loc-harbor-1", "status" to 1))
        till.tap("Food"); till.tap("Clam Chowder")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("PAY")
        listOf("1", "0", "0", "0").forEach { click(orderScreen().contentView!!.rightView.find(it)!!) }
        till.tap("Cash amount"); till.tap("Yes")
        till.dialogs().forEach { it.dismiss() }
        till.tap("Return items")
        val refNumber = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!.refNumber
        till.fields()[0].setText(refNumber)
        till.fields()[0].onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH); till.idle()
        assertTrue(till.shown(), till.shown().contains("Clam Chowder"))
        till.tap("+")
        till.tap("Select reason"); till.tap("Damaged")
        till.tap("Save")
        val cart = orderScreen().contentView!!.cartView.texts()
        assertTrue(cart, cart.contains("Clam Chowder|-1|"))
    }

    /** Select (shown by its setting) puts the cart in select mode, and the button then reads Unselect; an empty cart has nothing to select. */
    @Test
    fun selectTurnsOnSelectMode() {
        till.signIn(setting("selectBtnOrder", "6"))
        till.tap("Select")
        assertEquals(false, MPAddOrderManager.isCheckEnable())
        till.tap("Food"); till.tap("Clam Chowder")
        till.tap("Select")
        assertTrue(MPAddOrderManager.isCheckEnable())
        assertTrue(till.shown(), till.shown().contains("Unselect|"))
    }

    /** The order search finds an order by its reference number, and picking it opens it on the order screen. */
    @Test
    fun orderSearchOpensAnOrderByItsReference() {
        till.signIn(setting("holdNewBtnOrder", "6"))
        till.tap("Food"); till.tap("Clam Chowder")
        val first = MPAddOrderManager.getCurrentOrder()!!
        till.tap("Save & New")
        till.tap("Drinks"); till.tap("Harbor Ale")
        orderScreen().contentView!!.vwTopBar.getOrderSearchTxt().setText(first.refNumber)
        // The search's drop-down of matching orders.
        val field = MPHomeView::class.java.getDeclaredField("popupMenuCategory").apply { isAccessible = true }
        fun popup() = field.get(orderScreen().contentView) as androidx.appcompat.widget.ListPopupWindow?
        till.await { popup()?.isShowing == true }
        val popup = popup()!!
        assertTrue(popup.isShowing)
        popup.performItemClick(0)
        till.await { orderScreen().contentView!!.cartView.texts().contains("Clam Chowder") }
        assertEquals(first.orderID, MPAddOrderManager.getCurrentOrder()!!.orderID)
        assertTrue(orderScreen().contentView!!.cartView.texts().contains("Clam Chowder|"))
    }

    /** A tracked item short of stock warns first; the sale quantity entered there goes into the cart. */
    @Test
    fun insufficientStockWarnsBeforeTheItem() {
        till.signIn("item:item-ale" to mapOf("trackInventory" to 1, "stockList" to listOf(mapOf("stockID" to "st-ale", "qtyInHand" to 1))))
        till.tap("Drinks"); till.tap("Harbor Ale")
        click(orderScreen().contentView!!.rightView.find("Harbor Ale")!!)
        assertTrue(till.shown(), till.shown().contains("Insufficient quantity"))
        till.fields().last().setText("1")
        till.tap("Apply")
        val cart = orderScreen().contentView!!.cartView.texts()
        assertTrue(cart, cart.contains("Subtotal|\$12.00|"))
    }
    /** A weighed item asks for its weight (typed here, as the setting allows); the line costs the weight times the unit price. */
    @Test
    fun weighedItemCostsItsWeightTimesItsPrice() {
        till.signIn("item:item-chowder" to mapOf("enableWeight" to 1), setting("allowManualWeight", "1"))
        till.tap("Food"); till.tap("Clam Chowder")
        assertTrue(till.shown(), till.shown().contains("Weight"))
        till.fields()[0].setText("2")
        till.idle()
        till.tap("Add")
        val cart = orderScreen().contentView!!.cartView.texts()
        assertTrue(cart, cart.contains("Subtotal|\$14.50|"))
    }

    /** With enableScaleMeasurementAutomatically on, the weight dialog takes the weight on the receipt printer's Epson scale. */
    @Test
    fun weighedItemTakesItsWeightFromTheScale() {
        SimpleSerial.WEIGHTS["00:01:90:C2:5A:11"] = 1.4f
        try {
            till.signIn("item:item-chowder" to mapOf("enableWeight" to 1), setting("enableScaleMeasurementAutomatically", "1"))
            till.tap("Food"); till.tap("Clam Chowder")
            till.await { "1.4lb" in till.shown() }
            till.tap("Add")
            val cart = orderScreen().contentView!!.cartView.texts()
            assertTrue(cart, cart.contains("Subtotal|\$10.15|"))
        } finally {
            SimpleSerial.WEIGHTS.clear()
            MPEpsonScaleManager.disconnectScale()
        }
    }

    /** With enableItemSerialNumber on, a serialized item asks its serial number (none refused) and keeps it on the cart line. */
    @Test
    fun serializedItemKeepsItsSerialNumber() {
        till.signIn(setting("enableItemSerialNumber", "1"), "item:item-ale" to mapOf("stockList" to
            listOf(mapOf("stockID" to "st-ale", "qtyInHand" to 2, "serialNumList" to listOf("SN-1", "SN-2")))))
        till.tap("Drinks"); till.tap("Harbor Ale")
        till.tap("Save")
        assertTrue(till.shown(), till.shown().contains("Serial no."))
        till.fields()[0].setText("SN-2")
        till.tap("Save")
        assertEquals(listOf("SN-2"), storedCarts(MPAddOrderManager.getCurrentOrder()!!.orderID).single().serialNumList)
    }

    /** The selected line's Cost above COG sets its price from the item's cost (2.00 + 1.50) once a manager's PIN allows it. */
    @Test
    fun costAboveCogSetsTheSelectedLinesPriceWithAManagersPin() {
        till.signIn(setting("selectBtnOrder", "6"), "item:item-chowder" to mapOf("cog" to 2.0))
        till.tap("Food"); till.tap("Clam Chowder")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Select")
        click(orderScreen().contentView!!.cartView.find("Clam Chowder")!!)
        till.tap("Cost above COG")
        till.fields()[0].performClick(); till.idle()
        listOf("1", "5", "0").forEach { till.tap(it) }
        till.tap("Apply")
        till.tap("Proceed")
        assertTrue(till.shown(), till.shown().contains("You are not authorized to change price"))
        till.tap("Ok")
        repeat(4) { till.tap("1") }
        assertEquals(3.5, storedCarts(orderID).single().itemPrice!!, 0.001)
    }

    /** Proceed on Cost above COG before a percent or an amount is entered asks for one and leaves the line's price. */
    @Test
    fun costAboveCogWithNothingEnteredKeepsThePrice() {
        till.signIn(setting("selectBtnOrder", "6"), "item:item-chowder" to mapOf("cog" to 2.0))
        till.tap("Food"); till.tap("Clam Chowder")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        val price = storedCarts(orderID).single().itemPrice
        till.tap("Select")
        click(orderScreen().contentView!!.cartView.find("Clam Chowder")!!)
        till.tap("Cost above COG")
        till.tap("Proceed")
        assertEquals("Please enter a percent or an amount.", ShadowToast.getLatestToast().view!!.find(TextView::class.java)!!.text.toString())
        assertTrue(till.shown(), till.shown().contains("Proceed"))
        assertEquals(price, storedCarts(orderID).single().itemPrice)
    }

    /** From the cart's Select: an employee without canDoComp comps a line once a manager who may comp gives a PIN. */
    @Test
    fun compFromSelectAsksAManagersPin() {
        till.signIn(setting("selectBtnOrder", "6"), "privilege:priv-comp" to mapOf("docType" to "privilege", "privilegeID" to "priv-comp",
            "privKey" to "canDoComp", "name" to "canDoComp", "status" to 1),
            "empRoleAssociation:era-1" to mapOf("privilegeList" to listOf("priv-cash-drawer", "priv-add-item", "priv-udp", "priv-refund", "priv-comp")), pin = "2222")
        till.tap("Server")
        till.tap("Food"); till.tap("Clam Chowder")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        till.tap("Select")
        click(orderScreen().contentView!!.cartView.find("Clam Chowder")!!)
        till.tap("Comp")
        assertTrue(till.shown(), till.shown().contains("You don't have permission to give access to this process|"))
        click(till.dialogs().last().window!!.decorView.lastButton("Manager PIN")!!)
        repeat(4) { till.tap("1") }
        till.fields()[0].setText("Cold")
        till.tap("Apply")
        assertEquals("comp", storedCarts(orderID).single().closeType)
    }

    /** The bottom bar places Send, Print, No Sale, Pay and Paid/Unpaid where their settings say (0 leaves one out). */
    @Test
    fun bottomBarFollowsItsSettings() {
        till.signIn(setting("payBtnOrder", "2"), setting("printBtnOrder", "3"), setting("sendBtnOrder", "4"), setting("noSaleBtnOrder", "0"),
            setting("paidUnPaidBtnOrder", "5"))
        val labels = setOf("Send", "Print", "No Sale", "PAY", "UNPAID")
        assertEquals(listOf("PAY", "Print", "Send", "UNPAID"), orderScreen().contentView!!.texts().split("|").filter { it in labels })
    }
}
