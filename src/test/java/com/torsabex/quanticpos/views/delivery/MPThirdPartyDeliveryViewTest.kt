package com.torsabex.quanticpos.views.delivery

import android.webkit.WebView
import com.torsabex.quanticpos.dialogs.doordashdeliverydetails.MPDoorDashDeliveryTrackDialog
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import com.torsabex.quanticpos.views.cashmanagement.HarborTill.Companion.find
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MPThirdPartyDeliveryViewTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /** A delivery handed to the seed's delivery partner is tracked from the Delivery Order screen's third-party tab. */
    @Test
    fun partnerDeliveryIsTracked() {
        till.signIn("configuration:showAssignDeliverySection" to mapOf("docType" to "configuration", "configID" to "showAssignDeliverySection",
                "key" to "showAssignDeliverySection", "value" to "1", "status" to 1),
            "thirdPartyConfiguration:tp-doordash" to mapOf("apiUrl" to till.office.baseURL() + "/drive/v2/deliveries"),
            "order:d-51" to mapOf("docType" to "order", "orderID" to "d-51", "orderNumber" to "51", "locationID" to "loc-harbor-1",
                "terminalID" to "term-1", "serviceAreaType" to 2, "isClosed" to 0, "status" to 1, "doorDashID" to "dd-5101",
                "customerName" to "Robin", "dateCreated" to System.currentTimeMillis().toDouble()))
        till.sideMenu("Delivery Order")
        till.tap("Third party delivery")
        assertTrue(till.shown(), till.shown().contains("Delivery# dd-5101|"))
        till.tap("Track")
        till.await { till.dialogs().any { it is MPDoorDashDeliveryTrackDialog } }
        val page = till.dialogs().last().window!!.decorView.find(WebView::class.java)!!
        assertEquals(till.office.baseURL() + "/drive/v2/deliveries/dd-5101/track", page.url)
    }
}
