package com.torsabex.quanticpos.dialogs.ship

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MPShipDialogTest {

    private val till = HarborTill()

    @After
    fun stop() {
        System.clearProperty("places.url")
        till.stop()
    }

    /**
     * The delivery area's + takes the customer and the address (the street looked up among the back office's
     * addresses), finds its delivery zone by zip code (one in no zone is asked about) and starts the order.
     */
    @Test
    fun deliveryOrderIsStartedInItsZone() {
        till.signIn("serviceArea:sa-delivery" to mapOf("docType" to "serviceArea", "serviceAreaID" to "sa-delivery", "name" to "Delivery",
                "serviceAreaType" to 2, "sortingOrder" to 4, "locationID" to "loc-harbor-1", "terminalIDList" to listOf("term-1"), "status" to 1),
            "configuration:enableDeliveryZone" to mapOf("docType" to "configuration", "configID" to "enableDeliveryZone",
                "key" to "enableDeliveryZone", "value" to "1", "status" to 1),
            "deliveryInfo:loc-harbor-1" to mapOf("docType" to "deliveryInfo", "locationID" to "loc-harbor-1", "zoneType" to 2,
                "zoneList" to listOf(mapOf("zoneID" to "zone-harbor", "name" to "Harbor", "zipCodes" to listOf("03801"))), "status" to 1))
        System.setProperty("places.url", till.office.baseURL())
        till.sideMenu("Service Area")
        till.tap("Delivery")
        till.tap("+")
        // Phone, first and last name, street, its second line, city, zip code, state.
        val fields = till.fields()
        val first = fields[1]
        first.setText("-"); fields[0].setText("2025550163")
        // The phone number is looked up once typing pauses, which clears the name fields for the customer it may find.
        till.await { first.text.isEmpty() }
        first.setText("Sam"); fields[2].setText("Lee")
        fields[3].setText("pier")
        till.tap("12 Pier Road, Portsmouth, NH 03801")
        fields[5].setText("Portsmouth"); fields[6].setText("02999"); fields[7].setText("NH")
        // A zip code in no zone is asked about; No keeps the form.
        till.tap("Start order")
        assertTrue(till.shown(), till.shown().contains("Selected address is not serviceable for delivery|"))
        till.tap("No")
        fields[6].setText("03801")
        till.tap("Start order")
        till.tap("Lemonade"); till.tap("Done")
        val order = CouchbaseDBHelper.getOrderByOrderID(MPAddOrderManager.getCurrentOrder()!!.orderID, "loc-harbor-1")!!
        assertEquals(listOf("sa-delivery", "Sam Lee", "12 Pier Road", "03801", "zone-harbor"),
            listOf(order.serviceAreaID, order.customerName, order.custAddress, order.custZip, order.deliveryZoneID))
        assertNotNull(order.deliveryDate)
    }
}
