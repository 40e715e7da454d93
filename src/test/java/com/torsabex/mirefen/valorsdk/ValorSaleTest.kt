package com.torsabex.mirefen.valorsdk

import com.torsabex.mirefen.valorhost.ValorCloudHost
import com.torsabex.mirefen.valorsdk.api.ValorSdk
import com.torsabex.mirefen.valorsdk.api.ValorSdkFactory
import com.torsabex.mirefen.valorsdk.model.Gateway
import com.torsabex.mirefen.valorsdk.model.MPError
import com.torsabex.mirefen.valorsdk.model.PaymentRequestObject
import com.torsabex.mirefen.valorsdk.model.SdkConfig
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** E1-E8: the cloud Valor SDK as MPValorHelper builds it, against the loopback host stand-in. */
@RunWith(RobolectricTestRunner::class)
class ValorSaleTest {

    private lateinit var host: ValorCloudHost
    private lateinit var gateway: Gateway
    private lateinit var sdk: ValorSdk

    @Before
    fun setUp() {
        host = ValorCloudHost(0, 500.0).start()
        gateway = Gateway("http://127.0.0.1", host.port.toString(), "app-id", "app-key", "channel",
            "epi-1", "tpn-1", "auth", 0)
        // The gateway URL serves as base URL, with a 60 s connect timeout, as MPValorHelper sets it.
        sdk = ValorSdkFactory.create(true, SdkConfig(gateway.gateWayURL, gateway.gateWayURL, 60, 300, 300), true)
    }

    @After
    fun tearDown() = host.stop()

    private fun call(block: suspend ((HashMap<String, Any?>?, MPError?) -> Unit) -> Unit): Pair<HashMap<String, Any?>?, MPError?> {
        var result: Pair<HashMap<String, Any?>?, MPError?>? = null
        runBlocking { block { map, error -> result = map to error } }
        return result!!
    }

    private fun sale(amount: Double, ref: String) =
        call { sdk.paymentPublish(PaymentRequestObject(gateway, ref, amount, transType = "SALE"), false, it) }

    @Test
    fun saleReturnsTheAmountTheHostApproves() {
        val (map, error) = sale(42.5, "ref-1")
        assertNull(error)
        assertEquals("00", map!!["responseCode"])
        assertEquals("42.50", map["AMOUNT"])

        // Over the host's limit the sale is approved in part, for the limit.
        val (partial, partialError) = sale(620.0, "ref-2")
        assertNull(partialError)
        assertEquals("500.00", partial!!["AMOUNT"])
    }

    @Test
    fun declinedSaleReportsTheHostText() {
        val (_, error) = sale(0.0, "ref-3")
        assertEquals("DECLINED", error!!.errorMessage)
    }

    @Test
    fun statusTipVoidAndBatchCloseFollowTheSale() {
        sale(20.0, "ref-4")
        val status = call { sdk.transactionStatus(PaymentRequestObject(gateway, "x", 0.0), "ref-4", it) }
        assertEquals("20.00", status.first!!["AMOUNT"])

        val tip = call { sdk.tipAdjust(gateway, "ref-4", 3.0, it) }
        assertNull(tip.second)
        assertEquals("3.00", tip.first!!["TIP_AMOUNT"])

        sale(10.0, "ref-5")
        assertNull(call { sdk.voidTx(gateway, "ref-5", 0, it) }.second)

        val open = call { sdk.openBatch(gateway, completion = it) }
        assertEquals(1, (open.first!!["batchSummaryDetails"] as List<*>).size)

        val closed = call { sdk.batchClose(batchNo = "1", gateway = gateway, completion = it) }
        assertNull(closed.second)
        assertEquals("23.00", closed.first!!["TOTAL_AMOUNT"])
    }

    @Test
    fun unknownTransactionStatusIsAnError() {
        val (_, error) = call { sdk.transactionStatus(PaymentRequestObject(gateway, "x", 0.0), "nope", it) }
        assertNotNull(error)
    }
}
