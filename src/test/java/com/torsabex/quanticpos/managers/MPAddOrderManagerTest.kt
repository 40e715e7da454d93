package com.torsabex.quanticpos.managers

import android.app.Application
import com.torsabex.quanticpos.helpers.MPPaidOrderMark
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBCartDiscountAssociation
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MPAddOrderManagerTest {

    /**
     * The check's totals: a percentage discount comes off its item, a comped item
     * counts as wholly discounted, and payments and redeemed deposits come off the balance.
     */
    @Test
    fun checkTotalsTakeDiscountsCompsPaymentsAndDeposits() {
        val tenPercent = CBCartDiscountAssociation(discountPercent = 10.0, discountID = "d1")
        val burgers = CBCart(cartID = "c1", quantity = 2.0, itemPrice = 10.0, discountList = arrayListOf(tenPercent))
        val soda = CBCart(cartID = "c2", quantity = 1.0, itemPrice = 5.0, closeType = MPPaidOrderMark.COMP.rawValue)
        val check = CBCheck(checkID = "k1", cartList = arrayListOf(burgers, soda), paidAmount = 5.0, totalDepositAmount = 3.0)
        val order = MPAddOrderManager.calculateOrderPrice(CBOrder(orderID = "o1", checkList = arrayListOf(check)))

        assertEquals(25.0, check.subTotal, 0.0)
        assertEquals(7.0, check.totalDiscount!!, 0.0)
        assertEquals(18.0, check.total, 0.0)
        assertEquals(10.0, check.balanceAmount!!, 0.0)
        assertEquals(18.0, order.total!!, 0.0)
        assertEquals(10.0, order.balanceAmount!!, 0.0)
    }
}
