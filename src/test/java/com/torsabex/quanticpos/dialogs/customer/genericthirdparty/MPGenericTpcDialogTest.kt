package com.torsabex.quanticpos.dialogs.customer.genericthirdparty

import android.webkit.WebView
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPOrderHelper
import com.torsabex.quanticpos.managers.MPAddOrderManager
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
import java.net.HttpURLConnection
import java.net.URL

/** A third-party loyalty programme's front end (Como) at checkout, from the order's customer list. */
@RunWith(RobolectricTestRunner::class)
class MPGenericTpcDialogTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /** What the front end's page does: an event {"action", "value"} through the app's pointOfSale bridge. */
    private fun pageSends(web: WebView, event: String) {
        val bridge = shadowOf(web).getJavascriptInterface("pointOfSale")
        bridge.javaClass.getMethod("handleData", String::class.java).apply { isAccessible = true }.invoke(bridge, event)
        till.idle()
    }

    /** The location's Como programme, and its front end on the back office's stand-in address (no front end left open). */
    private fun signIn(vararg edits: Pair<String, Map<String, Any>>) = MPAddOrderManager.setTpcViewOpen(false).let { till.signIn("moduleAssociation:loc-harbor-1" to mapOf(
            "docType" to "moduleAssociation", "locationID" to "loc-harbor-1",
            "associatedModules" to listOf(mapOf("key" to "como", "isSubscribed" to 1, "name" to "Como"))),
        "thirdPartyConfiguration:como" to mapOf("docType" to "thirdPartyConfiguration", "locationID" to "loc-harbor-1",
            "key" to "como", "name" to "Como", "version" to "v1", "frontendURL" to till.office.baseURL() + "/loyalty"), *edits) }

    /**
     * The customer list's COMO opens the location's Como front end; the member who signs in there becomes the check's
     * customer, and the discount it gives goes on the item (a second answer replaces it rather than adding to it).
     */
    @Test
    fun memberSignsInAndTheirDiscountGoesOnTheCheck() {
        signIn()
        till.tap("Food"); till.tap("Clam Chowder")
        val order = MPAddOrderManager.getCurrentOrder()!!
        val checkID = MPAddOrderManager.getCurrentCheckID()!!
        val cartID = order.checkList!![0].cartList!!.single().cartID
        till.tap("👤")
        till.tap("COMO")
        var web: WebView? = null
        till.await { web = till.dialogs().lastOrNull()?.window?.decorView?.find(WebView::class.java); web != null && shadowOf(web).lastLoadedUrl != null }
        assertEquals(till.office.baseURL() + "/loyalty/como/v1?type=como", shadowOf(web).lastLoadedUrl)
        assertTrue(URL(shadowOf(web).lastLoadedUrl).readText().contains("Sign in"))
        assertTrue(MPAddOrderManager.tpcViewOpen)

        pageSends(web!!, """{"action":"memberLogin","value":{"comoMemberId":"como-77","firstName":"Robin","lastName":"Shore","phoneNumber":"5550101"}}""")
        assertEquals("como-77", MPOrderHelper.currentCustomer?.customerID)
        assertEquals(mapOf("comoID" to "como-77"), (MPAddOrderManager.getCurrentOrder()!!.extraData!!["como"] as Map<*, *>)[checkID])

        val discount = """{"action":"applyDiscounts","value":{"discounts":{"Member deal":[{"cartID":"$cartID","discountType":"AMT","discountPrice":%s}]}}}"""
        pageSends(web!!, discount.format("1.00"))
        till.tap("👤"); till.tap("COMO")
        till.await { web = till.dialogs().lastOrNull()?.window?.decorView?.find(WebView::class.java); web != null }
        pageSends(web!!, discount.format("2.00"))
        till.await { CouchbaseDBHelper.getOrderByOrderID(order.orderID, "loc-harbor-1")?.total?.let { Math.abs(it - 5.67) < 0.001 } == true }
        val stored = CouchbaseDBHelper.getOrderByOrderID(order.orderID, "loc-harbor-1")!!
        assertEquals(5.67, stored.total!!, 0.001)
        assertEquals(listOf("Member deal"), stored.checkList!![0].cartList!!.single().discountList!!.map { it.name })
        assertTrue(till.dialogs().isEmpty())
        assertTrue(!MPAddOrderManager.tpcViewOpen)
    }

    /**
     * The pay screen's tender of the Como programme (its method's integrationType) pays the amount typed on the pad on Como's
     * payment page, up to the member's balance there (20.00).
     */
    @Test
    fun checkIsPaidOnTheProgrammesPaymentPage() {
        signIn("userDefinedPaymentMethod:udp-como" to mapOf("docType" to "userDefinedPaymentMethod", "userPaymentID" to "udp-como",
            "name" to "Como Pay", "payType" to "other", "integrationType" to "como", "locationID" to "loc-harbor-1", "status" to 1))
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
        val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
        listOf("5", "0", "0").forEach { till.tap(it, (till.screen.getVisibleFragment() as MPOrderFragment).contentView!!.rightView) }
        till.tap("More"); till.tap("Como Pay"); till.tap("Apply")
        var web: WebView? = null
        till.await { web = till.dialogs().lastOrNull()?.window?.decorView?.find(WebView::class.java); web != null && shadowOf(web).lastLoadedUrl != null }
        assertEquals(till.office.baseURL() + "/loyalty/como/v1/pay?type=como&action=payment", shadowOf(web).lastLoadedUrl)
        assertTrue(URL(shadowOf(web).lastLoadedUrl).readText().contains("send('payment'"))

        // The page's form as the member fills it, posted back to the page: more than the balance is declined, the check paid.
        fun pay(form: String) = (URL(till.office.baseURL() + "/loyalty/como/v1/pay").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"; doOutput = true
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            outputStream.use { it.write(form.toByteArray()) }
            inputStream.bufferedReader().readText()
        }
        assertTrue(pay("memberId=como-77&amount=25.00").contains("Insufficient balance: 20.00"))
        pageSends(web!!, """{"action":"payment","value":${pay("memberId=como-77&amount=5.00")}}""")
        till.await { (CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0) > 0.0 }
        val stored = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
        assertEquals(listOf(5.0, 2.83), listOf(stored.paidAmount, stored.balanceAmount))
        val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", stored.checkList!![0].checkID)!!.transactionList!!.single()
        assertEquals("udp-como", trans.userDefinedPayID)
        assertEquals(5.0, trans.paidAmount!!, 0.001)
        assertTrue(trans.extraData.toString(), trans.extraData!!["comoResponse"].toString().contains("\"status\":\"approved\""))
    }

    /** SkanData's discounts on the check are removed, on the user's yes, before its front end opens again. */
    @Test
    fun skanDataAsksBeforeItsDiscountsAreReapplied() {
        MPAddOrderManager.setTpcViewOpen(false)
        till.signIn("moduleAssociation:loc-harbor-1" to mapOf("docType" to "moduleAssociation", "locationID" to "loc-harbor-1",
                "associatedModules" to listOf(mapOf("key" to "skanData", "isSubscribed" to 1, "name" to "SkanData"))),
            "thirdPartyConfiguration:skanData" to mapOf("docType" to "thirdPartyConfiguration", "locationID" to "loc-harbor-1",
                "key" to "skanData", "name" to "skanData", "version" to "v1", "frontendURL" to till.office.baseURL() + "/loyalty"))
        till.tap("Food"); till.tap("Clam Chowder")
        val order = MPAddOrderManager.getCurrentOrder()!!
        val cartID = order.checkList!![0].cartList!!.single().cartID
        val discount = """{"action":"applyDiscounts","value":{"discounts":{"Scan deal":[{"cartID":"$cartID","discountType":"AMT","discountPrice":%s,"applyType":"skanData"}]}}}"""
        var web: WebView? = null
        till.tap("👤"); till.tap("SkanData")
        till.await { web = till.dialogs().lastOrNull()?.window?.decorView?.find(WebView::class.java); web != null }
        pageSends(web!!, discount.format("1.00"))
        till.tap("👤"); till.tap("SkanData")
        assertTrue(till.shown(), till.shown().contains("Remove existing Skandata discounts and reapply?"))
        till.tap("Yes")
        assertTrue(MPAddOrderManager.getCurrentCheck()!!.cartList!!.single().discountList.isNullOrEmpty())
        till.await { web = till.dialogs().lastOrNull()?.window?.decorView?.find(WebView::class.java); web != null }
        pageSends(web!!, discount.format("2.00"))
        till.await { CouchbaseDBHelper.getOrderByOrderID(order.orderID, "loc-harbor-1")?.total?.let { Math.abs(it - 5.67) < 0.001 } == true }
        assertEquals(listOf(2.0), CouchbaseDBHelper.getOrderByOrderID(order.orderID, "loc-harbor-1")!!.checkList!![0].cartList!!.single()
            .discountList!!.map { it.discountPrice })
    }
}
