package com.torsabex.quanticpos.views.customers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A customer's reward points from the side menu's Customer, on the back office's seed. */
@RunWith(RobolectricTestRunner::class)
class MPCustomerPointsTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /**
     * A server edits Dana's points behind the manager's PIN (the manager may edit points); the whole number typed is
     * stored as her reward points.
     */
    @Test
    fun pointsAreEditedBehindAManagersPin() {
        till.signIn("privilege:priv-loyalty-edit" to mapOf("docType" to "privilege", "privilegeID" to "priv-loyalty-edit", "privKey" to "allowLoyaltyEdit",
                "name" to "allowLoyaltyEdit", "status" to 1),
            "empRoleAssociation:era-1" to mapOf("privilegeList" to listOf("priv-cash-drawer", "priv-add-item", "priv-udp", "priv-refund", "priv-loyalty-edit")),
            "customer:cust-dana" to mapOf("docType" to "customer", "customerID" to "cust-dana", "firstName" to "Dana", "lastName" to "Reyes",
                "mobilePhone" to "5551234567", "locationID" to "loc-harbor-1", "status" to 1), pin = "2222")
        till.tap("Server")
        till.sideMenu("Customer")
        till.tap("Dana Reyes")
        till.tap("Points: 0.0")
        repeat(4) { till.tap("1") }
        // Points are a whole number: 1, 5, 0 are 150 points.
        listOf("1", "5", "0").forEach { till.tap(it) }
        till.tap("Apply")
        val dana = CouchbaseDBHelper.getCustomerIfSaved("cust-dana")!!
        assertEquals(150.0, dana.loyaltyPoints!!, 0.001)
        assertEquals(150.0, dana.rewardList!!.single().availablePoints!!, 0.001)
        assertTrue(till.shown(), till.shown().contains("|Points: 150.0|"))
    }
}
