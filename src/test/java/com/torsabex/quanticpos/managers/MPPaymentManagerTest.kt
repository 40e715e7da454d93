package com.torsabex.quanticpos.managers

import android.app.Application
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MPPaymentManagerTest {

    /** A card sale's tip is read as its TIPADD child: that sale's own tip, and none for a sale without one. */
    @Test
    fun aSalesTipIsItsTipAddChild() {
        val sale = CBTransaction(transactionID = "t1", transactionType = MPTransactionType.PAY.rawValue, paidAmount = 20.0)
        val other = CBTransaction(transactionID = "t2", transactionType = MPTransactionType.PAY.rawValue, paidAmount = 8.0)
        val tip = CBTransaction(transactionID = "t3", parentTransactionID = "t1", transactionType = MPTransactionType.TIPADD.rawValue, paidAmount = 3.0)
        val payments = listOf(sale, other, tip)

        assertEquals(3.0, MPPaymentManager.getTipTransactions(payments, "t1")!!.paidAmount!!, 0.0)
        assertNull(MPPaymentManager.getTipTransactions(payments, "t2"))
    }
}
