package com.torsabex.quanticpos.views.pay

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPPaidOrderMark
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.views.cashmanagement.HarborTill
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import spinhost.SpinHost

/** More of the pay screen's options and prompts on the back office's seed (8 % tax at the counter). */
@RunWith(RobolectricTestRunner::class)
class MPPayScreenMoreOptionsTest {
    private val till = HarborTill()

    @After
    fun stop() = till.stop()

    private fun stored() = MPAddOrderManager.getCurrentOrder()!!.let { CouchbaseDBHelper.getOrderByOrderID(it.orderID, "loc-harbor-1")!! }

    /**
     * A79: where the location runs a loyalty program, Redeem Points on a check without a customer asks for one first;
     * Dana's 500 points (at 0.01 each) take 5.00 off the check (1.00 + 8 % tax), as a reward discount.
     */
    /**
     * A74: where the terminal's Dejavoo gateway takes debit with a PIN, a card payment first asks debit or credit; the
     * debit choice goes to the terminal as a debit sale and is stored as one.
     */
    @Test
    fun debitChosenAtTheCreditDebitPromptIsPaidAsDebit() {
        val spin = SpinHost(0).start()
        try {
            till.signIn("terminal:term-1" to mapOf("gatewayID" to "gw-dejavoo-1", "gatewayIDList" to listOf("gw-dejavoo-1")),
                "paymentGateway:gw-dejavoo-1" to mapOf("gateWayURL" to "http://127.0.0.1:${spin.port}/", "apiURL" to "http://127.0.0.1:${spin.port}/",
                    "enableDebitPin" to 1))
            till.tap("Food"); till.tap("Clam Chowder"); till.tap("PAY")
            val orderID = MPAddOrderManager.getCurrentOrder()!!.orderID
            till.tap("Card amt")
            till.tap("Debit $7.83")
            till.await { (CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")?.paidAmount ?: 0.0) > 0.0 }
            val order = CouchbaseDBHelper.getOrderByOrderID(orderID, "loc-harbor-1")!!
            assertEquals(7.83, order.paidAmount!!, 0.001)
            val trans = CouchbaseDBHelper.getPaymentDocumentByOrderID(orderID, "loc-harbor-1", order.checkList!![0].checkID)!!.transactionList!!.single()
            assertEquals("debit", CouchbaseDBHelper.getTransactionDetailForTransID(trans.transactionID, "loc-harbor-1")!!.tenderType)
        } finally {
            spin.stop()
        }
    }

    @Test
    fun customersPointsAreRedeemedOnTheCheck() {
        till.signIn("location:loc-harbor-1" to mapOf("loyaltyEnable" to 1),
            "rewardProgram:rp-1" to mapOf("docType" to "rewardProgram", "rewardProgramID" to "rp-1", "rewardName" to "Harbor Points",
                "locationID" to "loc-harbor-1", "accrualRate" to 1.0, "accrualTarget" to 100.0, "conversionRate" to 0.01, "status" to 1),
            "customer:cust-dana" to mapOf("docType" to "customer", "customerID" to "cust-dana", "firstName" to "Dana", "lastName" to "Reyes",
                "mobilePhone" to "5551234567", "locationID" to "loc-harbor-1", "status" to 1, "rewardNumber" to "R-1",
                "rewardList" to listOf(mapOf("rewardHistoryID" to "rh-1", "availablePoints" to 500.0))))
        till.tap("Drinks"); till.tap("Harbor Ale"); till.tap("PAY")
        till.tap("Redeem Points")
        till.tap("Dana Reyes")
        till.tap("Redeem Points")
        val order = stored()
        assertEquals("cust-dana", order.customerID)
        assertEquals(1.08, order.total!!, 0.001)
        val reward = order.checkList!![0].cartList!![0].discountList!!.single()
        assertEquals(MPPaidOrderMark.REWARD.rawValue, reward.associationType)
        assertEquals(5.0, reward.discountPrice!!, 0.001)
    }
}
