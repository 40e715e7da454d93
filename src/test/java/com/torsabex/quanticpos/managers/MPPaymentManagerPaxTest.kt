package com.torsabex.quanticpos.managers

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.couchbase.lite.CouchbaseLite
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.datamodels.MPPayModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A card payment on the PAX terminal (the POSLink stand-in), from the pay screen's card flow. */
@RunWith(RobolectricTestRunner::class)
class MPPaymentManagerPaxTest {

    @Before
    fun openDatabase() {
        // As after a fresh start: no payment under way and no location picked by an earlier test's sign-in.
        MPPaymentManager.paymentObject = null
        MPLocationManager.locationID = ""
        CouchbaseLite.init(ApplicationProvider.getApplicationContext())
        // No sync server listens on port 1, so the data stays local.
        CouchbaseHelper.connectToCouchDB("cashier@example.com", "secret", "ws://127.0.0.1:1/db", 1)
    }

    @After
    fun closeDatabase() {
        MPAddOrderManager.setCurrentOrder(null, refreshScreen = false)
        MPPaymentGatewayManager.creditPaymentGateway = null
        MPPaymentManager.paymentObject = null
        MPPaxHelperManager.paxListner = null
        CouchbaseHelper.stopReplicator(true)
        CouchbaseHelper.deinitLocalDB(true)
    }

    @Test
    fun paxSaleIsRecordedWithTheTerminalsAnswer() {
        val gateway = CBPaymentGateway(name = MPPaymentGateway.PAX.rawValue, gatewayID = "pax1", gatewayType = "credit")
        MPPaymentGatewayManager.creditPaymentGateway = gateway
        val check = CBCheck(checkID = "k1", cartList = arrayListOf(CBCart(cartID = "c1", itemID = "tea", name = "Tea", quantity = 1.0, itemPrice = 12.5)))
        val order = CBOrder(orderID = "o1", locationID = MPLocationManager.getLocationID(), checkList = arrayListOf(check))
        MPAddOrderManager.setCurrentOrder(order, refreshScreen = false)
        MPPaymentManager.enteredAmount = 0.0

        MPPaymentManager.startCreditFlow(MPPayModel().apply {
            ctx = ApplicationProvider.getApplicationContext()
            type = MPPaymentGateway.PAX
        }, null, null)
        // The terminal answers on the PAX thread; its answer is handled on the main thread.
        var payment = CouchbaseDBHelper.getPaymentDocumentByOrderID("o1", order.locationID, "k1")
        for (i in 0 until 100) {
            if (payment != null) break
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            payment = CouchbaseDBHelper.getPaymentDocumentByOrderID("o1", order.locationID, "k1")
        }

        val sale = payment!!.transactionList!!.single()
        assertEquals(12.5, sale.paidAmount!!, 0.0)
        assertEquals(1, check.isClosed)
        val detail = CouchbaseDBHelper.getTransactionDetailForTransID(sale.transactionID, order.locationID)
        assertNotNull(detail)
        assertEquals(12.5, detail!!.amount!!, 0.0)
        assertEquals("000000", detail.responseCode)
        assertEquals(6, detail.authCode!!.length)
    }
}
