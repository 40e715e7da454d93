package com.torsabex.quanticpos.helpers.paymenthelpers

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.pax.poslink.BatchResponse
import com.pax.poslink.PaymentRequest
import com.pax.poslink.PaymentResponse
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A card sale on the PAX terminal and the batch close that totals it, through the app's PAX helper. */
@RunWith(RobolectricTestRunner::class)
class MPPaxHelperManagerTest {

    private fun awaitMain(done: () -> Boolean) {
        for (i in 0 until 100) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun saleIsApprovedInCentsAndTheBatchCloseTotalsIt() {
        val payReq = MPPaymentRequestObject().apply {
            amount = 12.34
            tenderType = PaymentRequest.TENDER_DEBIT
            refID = "ORDER-7"
        }
        var approved: PaymentResponse? = null
        MPPaxHelperManager.startPaxPayment(null, payReq, MPPaxHelperManager.getSaleRequest(payReq), object : PaxGatewayListener {
            override fun onPaxPaymentApproved(response: Any) { approved = response as PaymentResponse }
        })
        awaitMain { approved != null }
        assertEquals("1234", approved!!.ApprovedAmount)

        var closed: BatchResponse? = null
        MPPaxHelperManager.startBatchClose(ApplicationProvider.getApplicationContext(), payReq, MPPaxHelperManager.batchRequest,
            object : PaxGatewayListener {
                override fun onPaxBatchCloseApproved(response: BatchResponse) { closed = response }
            })
        awaitMain { closed != null }
        assertEquals("1", closed!!.DebitCount)
        assertEquals("1234", closed!!.DebitAmount)
    }
}
