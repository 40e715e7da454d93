package com.jalvonor.valorvp500sdk

import androidx.test.core.app.ApplicationProvider
import com.jalvonor.valorsdk.Constants.Paymentmode
import com.jalvonor.valorsdk.Constants.Trancode
import com.jalvonor.valorsdk.Constants.Tranmode
import com.jalvonor.valorsdk.Listener.OnPerformTxnListener
import com.jalvonor.valorsdk.Listener.OnResult
import com.jalvonor.valorsdk.ValorSDK
import com.jalvonor.valorsdk.Vo.TranInputVo
import com.jalvonor.valorsdk.Vo.TranOutputVo
import com.jalvonor.vp500host.Vp500IsoHost
import android.content.Context
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A manual-entry credit sale through the on-device SDK's ISO engine and the host stand-in. */
@RunWith(RobolectricTestRunner::class)
class IsoSaleTest {

    private lateinit var host: Vp500IsoHost
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        host = Vp500IsoHost(0, 50000).start()
        ValorSDK().SDKInt(context, 0, object : OnResult {
            override fun Success() {}
            override fun Fail(errorMsg: String?) {}
            override fun Onprocess(msg: String?) {}
        })
    }

    @After
    fun tearDown() = host.stop()

    private fun sale(amountCents: Int): Pair<TranOutputVo?, String?> {
        val vo = TranInputVo().apply {
            tranCode = Trancode().SALE
            tranMode = Tranmode().CREDIT
            posEntryMode = Paymentmode().MANUAL_CNP
            amount = amountCents
            pan = "4111111111111111"
            expiryDate = "3012"
            stanNo = 7
            tranNumber = "1"
            batchNo = 1
            epiId = "2000000001"
            profileType = "1"
            txnServerIP = "127.0.0.1"
            txnServerPort = host.port
        }
        var result: Pair<TranOutputVo?, String?>? = null
        ValorSDK().PerformTxn(context, vo, object : OnPerformTxnListener {
            override fun onSuccess(outputVo: Any?) { result = (outputVo as TranOutputVo) to null }
            override fun onFailure(errorMessage: String?, outputVo: Any?, status: Int) {
                result = (outputVo as? TranOutputVo) to (errorMessage ?: "failed")
            }
            override fun onProgress(progressMessage: String?) {}
        })
        return result!!
    }

    @Test
    fun saleIsApprovedForTheAmountTheHostAuthorises() {
        val (output, error) = sale(2550)
        assertEquals(null, error)
        assertEquals("00", output!!.responseCode)
        assertEquals("100001", output.authcode)
    }

    @Test
    fun cashSaleSendsItsDiscountInTag21() {
        val vo = TranInputVo().apply { tranCode = Trancode().SALE; tranMode = Tranmode().CASH_TRAN; cashDiscountAmt = 150 }
        assertEquals("0021840C000000000150", DataElementBuilder.buildDataElement54(vo))
    }
}
