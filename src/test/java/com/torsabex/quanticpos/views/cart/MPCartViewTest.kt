package com.torsabex.quanticpos.views.cart

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.couchbase.lite.CouchbaseLite
import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBCartDiscountAssociation
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The cart's totals rules, with the location's default 8 % tax class. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MPCartViewTest {

    @Before
    fun openDatabase() {
        CouchbaseLite.init(ApplicationProvider.getApplicationContext())
        // No sync server listens on port 1: the data stays local.
        CouchbaseHelper.connectToCouchDB("cashier@example.com", "secret", "ws://127.0.0.1:1/db", 1)
        MPLocationManager.locationID = "L1"
        CBQuery.saveNew("taxClass", "t8", mapOf("docType" to "taxClass", "taxClassID" to "t8", "taxType" to "percentage",
            "taxValue" to 8.0, "isDefault" to 1, "locationID" to "L1", "status" to 1))
    }

    @After
    fun closeDatabase() {
        CouchbaseHelper.stopReplicator(true)
        CouchbaseHelper.deinitLocalDB(true)
    }

    /**
     * Modifiers count per unit, the tax is taken after the discount, and a tax-inclusive item's tax
     * stays inside its price: it is the check's taxInclusiveAmount, not tax added on top.
     */
    @Test
    fun taxIsAddedOnTheDiscountedUnitsAndKeptApartForInclusiveItems() {
        val burgers = CBCart(cartID = "c1", quantity = 2.0, itemPrice = 12.5, modifierPrice = 1.0,
            discountList = arrayListOf(CBCartDiscountAssociation(discountPercent = 10.0, discountID = "d1")))
        val wine = CBCart(cartID = "c2", quantity = 1.0, itemPrice = 10.8, taxInclusive = 1)
        val check = CBCheck(checkID = "k1", cartList = arrayListOf(burgers, wine))
        MPAddOrderManager.calculateOrderPrice(CBOrder(orderID = "o1", checkList = arrayListOf(check)))

        assertEquals(37.8, check.subTotal, 0.001)
        assertEquals(2.7, check.totalDiscount!!, 0.001)
        assertEquals(1.94, burgers.tax!!, 0.001)
        assertEquals(0.8, wine.tax!!, 0.001)
        assertEquals(1.94, check.tax, 0.001)
        assertEquals(0.8, check.taxInclusiveAmount!!, 0.001)
        assertEquals(37.04, check.total, 0.001)
    }
}
