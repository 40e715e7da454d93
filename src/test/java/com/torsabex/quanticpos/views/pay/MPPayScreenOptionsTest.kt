package com.torsabex.quanticpos.views.pay

import android.content.Intent
import android.hardware.Camera
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.paymentsuccess.MPPaySuccessDialog
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.utils.qrcodeapi.ZXingScannerView
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.find
import com.torsabex.quanticpos.views.home.MPOrderFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The pay screen's options on the back office's seed (8 % tax at the counter). */
@RunWith(RobolectricTestRunner::class)
class MPPayScreenOptionsTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    private fun View.textViews(): List<TextView> = if (this is TextView) listOf(this)
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).textViews() } } ?: emptyList()

    /** The dialog's button showing [text], where its title shows the same. */
    private fun lastWith(text: String): View = till.dialogs().last().window!!.decorView.textViews().last { it.text.toString() == text }

    /** A customer added from the cart header's 👤 onto the open order. */
    private fun addCustomer() {
        till.tap("👤"); till.tap("+")
        val edits = till.fields().associateBy { it.hint.toString() }
        edits.getValue("First name*").setText("dana"); edits.getValue("Phone number*").setText("5551234567")
        till.tap("Add")
    }

    /** The pay screen's Discount button (the cart's totals show a "Discount" row too). */
    private fun discount() {
        HarborTill.run { till.screen.window.decorView.find(MPPayScreenView::class.java)!!.find("Discount")!!.performClick() }
        till.idle()
    }

    private fun stored() = MPAddOrderManager.getCurrentOrder()!!.let { CouchbaseDBHelper.getOrderByOrderID(it.orderID, "loc-harbor-1")!! }

    /** The seed's Staff 10% discount comes off the check, and is listed as existing and removed again. */
    @Test
    fun predefinedDiscountIsAppliedAndRemoved() {
        till.signIn(*managerMay("canDoDiscount"))
        till.tap("Drinks"); till.tap("Harbor Ale"); till.tap("PAY")
        discount()
        till.tap("Staff 10%"); till.tap("Apply")
        // 5.40 after the discount, with 8 % tax.
        assertEquals(5.83, stored().total!!, 0.001)
        discount()
        till.tap("Remove")
        assertEquals(6.48, stored().total!!, 0.001)
    }

    /** The pay screen's Gratuity at 18 % adds 18 % of the items to the check (6.00 + 0.48 tax + 1.08). */
    @Test
    fun gratuityPercentIsAddedToTheCheck() {
        till.signIn()
        till.tap("Drinks"); till.tap("Harbor Ale"); till.tap("PAY")
        till.tap("Gratuity")
        till.fields()[1].setText("18")
        till.tap("Apply")
        assertEquals(1.08, stored().checkList!![0].gratuityAmount!!, 0.001)
        assertEquals(7.56, stored().total!!, 0.001)
    }

    /** A custom 5.00 off the order is shared over its two items (6.00 and 7.25), not taken off each. */
    @Test
    fun fixedOrderDiscountIsSharedOverTheItems() {
        till.signIn(*managerMay("canDoDiscount"))
        till.tap("Drinks"); till.tap("Harbor Ale"); till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        discount()
        till.fields()[0].setText("5")
        till.tap("Apply")
        val order = stored()
        assertEquals(5.0, order.totalDiscount!!, 0.001)
        // 8.25 after the discount, with 8 % tax.
        assertEquals(8.91, order.total!!, 0.001)
    }

    /**
     * With the location's own card tender: Card offers it, and for a server whose role bars card payments
     * (disableCreditPayment) a manager's PIN lets it pay the check under that tender.
     */
    @Test
    fun cardTenderOfTheLocationNeedsAManagerWhereCardsAreBarred() {
        till.signIn("privilege:priv-no-card" to mapOf("docType" to "privilege", "privilegeID" to "priv-no-card", "privKey" to "disableCreditPayment",
                "name" to "disableCreditPayment", "status" to 1),
            "empRoleAssociation:era-2" to mapOf("privilegeList" to listOf("priv-udp", "priv-no-card")),
            "userDefinedPaymentMethod:udp-amex" to mapOf("docType" to "userDefinedPaymentMethod", "userPaymentID" to "udp-amex", "name" to "Amex",
                "payType" to "other", "isCreditPay" to 1, "locationID" to "loc-harbor-1", "status" to 1), pin = "2222")
        till.tap("Server")
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        till.tap("Card amount")
        till.tap("Amex"); till.tap("Apply")
        assertTrue(till.shown(), till.shown().contains("You don't have permission to give access to this process|"))
        lastWith("Manager PIN").performClick()
        till.idle()
        repeat(4) { till.tap("1") }
        assertTrue(till.shown(), till.dialogs().last() is MPPaySuccessDialog)
        val order = stored()
        val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(order.orderID, "loc-harbor-1", order.checkList!![0].checkID)!!.transactionList!!.single()
        assertEquals("udp-amex", trans.userDefinedPayID)
        assertEquals(7.83, trans.paidAmount!!, 0.001)
    }

    /** The pay screen's Void with a reason voids the whole check, which closes as voided with a void entry. */
    @Test
    fun voidWithAReasonClosesTheCheck() {
        till.signIn()
        till.tap("Drinks"); till.tap("Harbor Ale"); till.tap("PAY")
        till.tap("Void")
        till.fields()[0].setText("Spilled")
        till.tap("Apply")
        val order = stored()
        assertEquals(1, order.isClosed)
        assertEquals("voided", order.closeType)
        assertEquals("Spilled", order.checkList!![0].cartList!![0].discountList!!.single().reason)
        val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(order.orderID, "loc-harbor-1", order.checkList!![0].checkID)!!.transactionList!!.single()
        assertEquals("voidBalance", trans.transactionType)
    }

    /** A line comped and one voided from the cart's Select keep their marks when the check is paid; the rest reads paid. */
    @Test
    fun compedAndVoidedLinesKeepTheirMarksWhenPaid() {
        till.signIn("configuration:selectBtnOrder" to mapOf("docType" to "configuration", "configID" to "selectBtnOrder", "key" to "selectBtnOrder",
            "value" to "6", "status" to 1), *managerMay("canDoComp"), *managerMay("canDoVoid"),
            "empRoleAssociation:era-1" to mapOf("privilegeList" to listOf("priv-cash-drawer", "priv-add-item", "priv-udp", "priv-refund", "priv-canDoComp", "priv-canDoVoid")))
        // Each line is selected just after it is added, while the cart shows it.
        fun mark(item: String, option: String) {
            till.tap("Select")
            till.tap(item, (till.screen.getVisibleFragment() as MPOrderFragment).contentView!!.cartView)
            till.tap(option); till.tap("Apply")
        }
        till.tap("Food"); till.tap("Clam Chowder"); mark("Clam Chowder", "Comp")
        till.tap("Drinks"); till.tap("Lemonade"); till.tap("Done"); mark("Lemonade", "Void")
        till.tap("Harbor Ale")
        till.tap("PAY"); till.tap("Cash amount"); till.tap("Yes")
        val order = stored()
        assertEquals(1, order.isClosed)
        assertEquals(mapOf("Clam Chowder" to "comp", "Lemonade" to "voided", "Harbor Ale" to "paid"), order.checkList!![0].cartList!!.associate { it.name to it.closeType })
    }

    /** The manager's role with the privilege [key] besides the seed's. */
    private fun managerMay(key: String) = arrayOf("privilege:priv-$key" to mapOf("docType" to "privilege", "privilegeID" to "priv-$key", "privKey" to key,
            "name" to key, "status" to 1),
        "empRoleAssociation:era-1" to mapOf("privilegeList" to listOf("priv-cash-drawer", "priv-add-item", "priv-udp", "priv-refund", "priv-$key")))

    /** An extra charge of 2.00 with a reason is added to the check untaxed (6.00 + 0.48 tax + 2.00). */
    @Test
    fun extraChargeIsAddedToTheCheck() {
        till.signIn(*managerMay("enableManualExtraCharge"))
        till.tap("Drinks"); till.tap("Harbor Ale"); till.tap("PAY")
        till.tap("Extra Charge")
        till.fields()[0].setText("2")
        till.fields()[2].setText("Delivery")
        till.tap("Apply")
        val order = stored()
        assertEquals("Delivery", order.checkList!![0].extraChargeList!!.single().reason)
        assertEquals(8.48, order.total!!, 0.001)
    }

    /** The text of the last toast shown. */
    private fun toast() = ShadowToast.getLatestToast()?.view?.textViews()?.single()?.text.toString()

    /** A discount amount that is no number (a lone ".") is refused with a message, and no discount goes on the item. */
    @Test
    fun discountAmountThatIsNoNumberIsRefused() {
        till.signIn(*managerMay("canDoDiscount"))
        till.tap("Drinks"); till.tap("Harbor Ale"); till.tap("PAY")
        discount()
        till.fields()[0].setText(".")
        till.tap("Apply")
        assertTrue(stored().checkList!![0].cartList!!.single().discountList.isNullOrEmpty())
        assertEquals(6.48, stored().total!!, 0.001)
        assertEquals("Please add discount to apply", toast())
    }

    /** An extra charge amount that is no number (a lone ".") is refused with a message, and no charge goes on the check. */
    @Test
    fun extraChargeAmountThatIsNoNumberIsRefused() {
        till.signIn(*managerMay("enableManualExtraCharge"))
        till.tap("Drinks"); till.tap("Harbor Ale"); till.tap("PAY")
        till.tap("Extra Charge")
        till.fields()[0].setText(".")
        till.fields()[2].setText("Delivery")
        till.tap("Apply")
        assertTrue(stored().checkList!![0].extraChargeList.isNullOrEmpty())
        assertEquals("Please add extra charge to apply", toast())
    }

    /** The check made tax exempt with a reason pays no tax, and the order keeps the exemption's reason. */
    @Test
    fun taxExemptCheckPaysNoTax() {
        till.signIn(*managerMay("enableManualTaxExempt"))
        till.tap("Drinks"); till.tap("Harbor Ale"); till.tap("PAY")
        till.tap("Tax Exempt")
        till.fields()[0].setText("Nonprofit")
        till.tap("Apply")
        val order = stored()
        assertEquals(0.0, order.tax!!, 0.001)
        assertEquals(6.0, order.total!!, 0.001)
        assertEquals("Nonprofit", (order.extraData!!["taxExempt"] as Map<*, *>)["reason"])
    }

    /** A check with a customer (added from the cart) is invoiced: confirmed, it closes with an invoiced entry of its balance. */
    @Test
    fun checkWithACustomerIsInvoiced() {
        till.signIn(*managerMay("enableInvoicePayment"))
        till.tap("Drinks"); till.tap("Harbor Ale")
        addCustomer()
        till.tap("PAY")
        till.tap("Invoice"); till.tap("Yes")
        val order = stored()
        assertEquals(1, order.isClosed)
        assertEquals(1, order.isInvoiced)
        val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(order.orderID, "loc-harbor-1", order.checkList!![0].checkID)!!.transactionList!!.single()
        assertEquals(1, trans.isInvoiced)
        assertEquals(6.48, trans.paidAmount!!, 0.001)
    }

    /** Coupon takes a scanned code: an unknown one is refused, a live coupon's 2.00 comes off the check (4.00 + 8 % tax). */
    @Test
    fun scannedCouponComesOffTheCheckAndAnUnknownOneIsRefused() {
        val now = System.currentTimeMillis().toDouble()
        till.signIn("couponVoucher:cp-2off" to mapOf("docType" to "couponVoucher", "couponID" to "cp-2off", "name" to "Two Off", "couponCode" to "TWOOFF",
            "locationID" to "loc-harbor-1", "qty" to 10, "status" to 1, "issuedOn" to now - 86_400_000.0, "expDate" to now + 86_400_000.0,
            "discountType" to "AMT", "discountAmount" to 2.0))
        till.tap("Drinks"); till.tap("Harbor Ale"); till.tap("PAY")
        fun scan(code: String) {
            till.tap("Coupon")
            till.screen.sendBroadcast(Intent("BarCodeScanEventGlobal").putExtra("scan_result", code))
            till.idle()
        }
        scan("NOPE")
        till.await { ShadowToast.getLatestToast() != null }
        assertEquals("Not eligible for redeem coupon", ShadowToast.getLatestToast().view!!.textViews().single().text.toString())
        assertEquals(6.48, stored().total!!, 0.001)
        scan("TWOOFF")
        assertEquals(4.32, stored().total!!, 0.001)
        assertEquals(1, CouchbaseDBHelper.getCouponVoucherByCouponID("loc-harbor-1", "cp-2off")!!.redeemQty)
    }

    /**
     * The coupon's hardware scan while its camera is open, then the camera reading the code too: the coupon comes
     * off the check, and the second close of the coupon window leaves the app running.
     */
    @Test
    fun couponScannedWhileItsCameraIsOpenComesOffOnce() {
        val now = System.currentTimeMillis().toDouble()
        till.signIn("couponVoucher:cp-2off" to mapOf("docType" to "couponVoucher", "couponID" to "cp-2off", "name" to "Two Off", "couponCode" to "TWOOFF",
            "locationID" to "loc-harbor-1", "qty" to 10, "status" to 1, "issuedOn" to now - 86_400_000.0, "expDate" to now + 86_400_000.0,
            "discountType" to "AMT", "discountAmount" to 2.0))
        till.tap("Drinks"); till.tap("Harbor Ale"); till.tap("PAY")
        till.tap("Coupon"); till.tap("📷")
        val scanner = till.dialogs().last().window!!.decorView.find(ZXingScannerView::class.java)!!
        till.screen.sendBroadcast(Intent("BarCodeScanEventGlobal").putExtra("scan_result", "TWOOFF"))
        till.idle()
        scanner.surfaceCreated(scanner.holder)
        till.idle()
        val camera = ZXingScannerView::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(scanner) as Camera
        val size = camera.parameters.previewSize
        val code = QRCodeWriter().encode("TWOOFF", BarcodeFormat.QR_CODE, size.width, size.height)
        val frame = ByteArray(size.width * size.height * 3 / 2) { 0xFF.toByte() }
        for (y in 0 until size.height) for (x in 0 until size.width) if (code[x, y]) frame[y * size.width + x] = 0
        shadowOf(camera).invokePreviewCallback(frame)
        till.await { till.dialogs().none { it.window!!.decorView.find(ZXingScannerView::class.java) != null } }
        assertEquals(4.32, stored().total!!, 0.001)
    }

    /** Where deposits are on, the order's customer's paid deposit is redeemed from Deposit: its 5.00 is taken off the balance. */
    @Test
    fun customersDepositIsRedeemedOnTheCheck() {
        till.signIn("configuration:enableCustomerDeposit" to mapOf("docType" to "configuration", "configID" to "enableCustomerDeposit",
            "key" to "enableCustomerDeposit", "value" to "1", "status" to 1))
        till.tap("Drinks"); till.tap("Harbor Ale")
        addCustomer()
        CBQuery.save("customerDeposit:dep-1", mapOf("docType" to "customerDeposit", "depositID" to "dep-1", "locationID" to "loc-harbor-1",
            "customerID" to MPAddOrderManager.getCurrentOrder()!!.customerID!!, "eventName" to "Birthday", "amount" to 5.0, "balanceAmount" to 5.0,
            "redeemStatus" to "paid", "dateCreated" to System.currentTimeMillis().toDouble()))
        till.tap("PAY")
        till.tap("Deposit")
        till.tap("$5.00")
        val check = stored().checkList!![0]
        assertEquals(5.0, check.totalDepositAmount!!, 0.001)
        assertEquals(1.48, check.balanceAmount!!, 0.001)
    }

    /** Where card surcharges are on, Remove Surcharge, confirmed, marks the check to be charged no surcharge. */
    @Test
    fun surchargeIsRemovedFromTheCheck() {
        till.signIn(*arrayOf("enableCreditSurcharge", "enableRemoveSurchargeFeature").map { key -> "configuration:$key" to mapOf("docType" to "configuration",
            "configID" to key, "key" to key, "value" to "1", "status" to 1) }.toTypedArray())
        till.tap("Drinks"); till.tap("Harbor Ale"); till.tap("PAY")
        till.tap("Remove Surcharge")
        assertTrue(till.shown(), till.shown().contains("Do you really want to Remove Surcharge for selected check?|"))
        till.tap("Yes")
        assertEquals(1, stored().checkList!![0].removeSurcharge)
    }

    /** Pay Link shows the check's link as a QR code and sends it to the e-mail typed in; the back office's outbox holds it. */
    @Test
    fun payLinkIsSentByEmail() {
        till.signIn()
        till.tap("Drinks"); till.tap("Harbor Ale"); till.tap("PAY")
        till.tap("Pay Link")
        till.fields()[1].setText("guest@example.com")
        // The back office answers for the order once replication has pushed it: Send again until then.
        fun sent() = synchronized(till.office.outbox) { till.office.outbox.firstOrNull { it["channel"] == "paylink" } }
        repeat(3) { if (sent() == null) { till.tap("Send"); till.await { sent() != null } } }
        assertEquals("guest@example.com", sent()!!["to"])
        assertEquals(6.48, sent()!!["amount"] as Double, 0.001)
    }
}
