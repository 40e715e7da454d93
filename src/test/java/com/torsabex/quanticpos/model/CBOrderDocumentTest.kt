package com.torsabex.quanticpos.model

import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A paid check ends with the order stored as paid: the order document the data layer writes must read
 * back as the same paid order, with its check and the list of payment kinds.
 */
@RunWith(RobolectricTestRunner::class)
class CBOrderDocumentTest {

    private fun paidOrder(): CBOrder {
        val check = CBCheck().getObjectFromDictonary(
            mapOf("checkID" to "c1", "checkName" to "Check 1", "orderID" to "o1", "isClosed" to 1, "closeType" to "paid",
                "paidType" to listOf("cash"))
        )
        return CBOrder().getObjectFromDictonary(
            mapOf(
                "orderID" to "o1", "orderNumber" to "12", "locationID" to "loc1", "isClosed" to 1, "closeType" to "paid",
                "subTotal" to 10.0, "tax" to 0.8, "total" to 10.8, "paidAmount" to 20.0, "balanceAmount" to 0.0,
                "paidType" to listOf("cash"), "checkList" to listOf(CBCheck().getHashMapFromObject(check))
            )
        )
    }

    @Test
    fun paidOrderRoundTripsThroughItsDocument() {
        val order = paidOrder()
        val back = CBOrder().getObjectFromDictonary(CBOrder().getHashMapFromObject(order))

        assertEquals("o1", back.orderID)
        assertEquals("12", back.orderNumber)
        assertEquals(1, back.isClosed)
        assertEquals("paid", back.closeType)
        assertEquals(10.8, back.total!!, 0.0)
        assertEquals(0.0, back.balanceAmount!!, 0.0)
        assertEquals(listOf("cash"), back.paidType)
        val check = back.checkList!!.single()
        assertEquals("c1", check.checkID)
        assertEquals(1, check.isClosed)
        assertEquals(listOf("cash"), check.paidType)
    }

    @Test
    fun storedPaidTypeTextReadsAsAListOfOne() {
        val order = CBOrder().getObjectFromDictonary(mapOf("orderID" to "o2", "paidType" to "credit"))
        assertEquals(listOf("credit"), order.paidType)

        val unpaid = CBOrder().getObjectFromDictonary(mapOf("orderID" to "o3", "paidType" to ""))
        assertNull(unpaid.paidType)
    }

    @Test
    fun aVoidMarkIsAddedToTheOrdersKinds() {
        // As managers/VoidPaymentListener does: the order's list gets the mark and the check shares it.
        val order = paidOrder()
        val tags = order.paidType
        tags?.add("voided")
        order.checkList!!.single().paidType = tags

        val back = CBOrder().getObjectFromDictonary(CBOrder().getHashMapFromObject(order))
        assertEquals(listOf("cash", "voided"), back.paidType)
        assertEquals(listOf("cash", "voided"), back.checkList!!.single().paidType)
    }
}
