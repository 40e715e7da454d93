package com.torsabex.quanticpos.views.orders

import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The orders list's advanced search, on the back office's seed. */
@RunWith(RobolectricTestRunner::class)
class MPOrderAdvSearchTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    /** A139: of two sent orders, the advanced search by order number lists only the one asked for. */
    @Test
    fun advancedSearchFindsTheOrderByItsNumber() {
        till.signIn("privilege:priv-adv-search" to mapOf("docType" to "privilege", "privilegeID" to "priv-adv-search", "privKey" to "enableAdvancedSearchOrder",
                "name" to "enableAdvancedSearchOrder", "status" to 1),
            "empRoleAssociation:era-1" to mapOf("privilegeList" to listOf("priv-cash-drawer", "priv-add-item", "priv-udp", "priv-refund", "priv-adv-search")))
        till.tap("Drinks"); till.tap("Harbor Ale"); till.tap("Send")
        till.tap("Food"); till.tap("Clam Chowder"); till.tap("Send")
        till.sideMenu("Orders")
        till.tap("Advance search")
        till.fields().first { it.hint.toString() == "Order#" }.setText("2")
        till.idle()
        till.tap("Apply")
        assertTrue(till.shown(), till.shown().contains("|Search orders|Total orders|1|"))
        assertTrue(till.shown(), till.shown().contains("|2|10002|") && !till.shown().contains("\$6.48"))
    }
}
