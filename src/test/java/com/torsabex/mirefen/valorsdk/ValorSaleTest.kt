package com.torsabex.mirefen.valorsdk

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.jalvonor.valorsdk.Constants.Paymentmode
import com.jalvonor.valorsdk.Constants.Trancode
import com.jalvonor.valorsdk.Constants.Tranmode
import com.jalvonor.valorsdk.Listener.OnResult
import com.jalvonor.valorsdk.ValorSDK
import com.jalvonor.valorsdk.Vo.TranInputVo
import com.jalvonor.vp500host.Vp500IsoHost
import com.torsabex.mirefen.valorhost.ValorCloudHost
import com.torsabex.mirefen.valorsdk.api.ValorSdk
import com.torsabex.mirefen.valorsdk.api.ValorSdkFactory
import com.torsabex.mirefen.valorsdk.model.Gateway
import com.torsabex.mirefen.valorsdk.model.MPError
import com.torsabex.mirefen.valorsdk.model.PaymentRequestObject
import com.torsabex.mirefen.valorsdk.model.SdkConfig
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The cloud Valor SDK as MPValorHelper builds it, against the loopback host stand-in. */
@RunWith(RobolectricTestRunner::class)
class ValorSaleTest {

    private lateinit var host: ValorCloudHost
    private lateinit var gateway: Gateway
    private lateinit var sdk: ValorSdk

    @Before
    fun setUp() {
        host = ValorCloudHost(0, 500.0).start()
        gateway = Gateway("http://127.0.0.1:${host.port}", null, "app-id", "app-key", "channel",
            "epi-1", "tpn-1", "auth", 0)
        // The gateway URL serves as base URL, with a 60 s connect timeout, as MPValorHelper sets it.
        sdk = ValorSdkFactory.create(true, SdkConfig(gateway.gateWayURL, gateway.gateWayURL, 60, 300, 300), true)
    }

    @After
    fun tearDown() = host.stop()

    private fun call(block: suspend ((HashMap<String, Any?>?, MPError?) -> Unit) -> Unit): Pair<HashMap<String, Any?>?, MPError?> {
        var result: Pair<HashMap<String, Any?>?, MPError?>? = null
        val done = CountDownLatch(1)
        runBlocking { block { map, error -> result = map to error; done.countDown() } }
        // A refund's void completes on its own coroutine, after the call returns.
        done.await(10, TimeUnit.SECONDS)
        return result!!
    }

    private fun sale(amount: Double, ref: String) =
        call { sdk.paymentPublish(PaymentRequestObject(gateway, ref, amount, transType = "SALE"), false, it) }

    @Test
    fun saleReturnsTheAmountTheHostApproves() {
        val (map, error) = sale(42.5, "ref-1")
        assertNull(error)
        assertEquals("00", map!!["responseCode"])
        assertEquals("4250", map["AMOUNT"])

        // Over the host's limit the sale is approved in part, for the limit.
        val (partial, partialError) = sale(620.0, "ref-2")
        assertNull(partialError)
        assertEquals("50000", partial!!["AMOUNT"])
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
        assertEquals("2000", status.first!!["AMOUNT"])

        val tip = call { sdk.tipAdjust(gateway, "ref-4", 3.0, it) }
        assertNull(tip.second)
        assertEquals("300", tip.first!!["TIP_AMOUNT"])

        sale(10.0, "ref-5")
        assertNull(call { sdk.voidTx(gateway, "ref-5", 0, it) }.second)

        val open = call { sdk.openBatch(gateway, completion = it) }
        assertEquals(1, (open.first!!["batchSummaryDetails"] as List<*>).size)

        // A refund is booked against its sale, up to what is left of it.
        val saleRef = status.first!!["TXN_ID"] as String
        val refund = call { sdk.refund(gateway, "credit", saleRef, "4", 5.0, 0, "partialRefund", true, it) }
        assertNull(refund.second)
        assertEquals("REFUND", refund.first!!["TRAN_TYPE"])
        assertEquals(saleRef, refund.first!!["REF_TXN_ID"])
        assertNotNull(call { sdk.refund(gateway, "credit", saleRef, "4", 15.01, 0, "partialRefund", true, it) }.second)

        // Settlement closes what the batch holds: the refund comes off the sale.
        val closed = call { sdk.batchClose(batchNo = "1", gateway = gateway, completion = it) }
        assertNull(closed.second)
        val rows = closed.first!!["closedBatchDetails"] as List<*>
        assertEquals(listOf("SALE", "REFUND"), rows.map { (it as Map<*, *>)["txn_type"] })
        assertEquals(2000.0 - 500.0, rows.sumOf { r -> (r as Map<*, *>).let { (if (it["txn_type"] == "REFUND") -1 else 1) * (it["amount"] as Double) } }, 0.0)
        // An empty batch has nothing to settle.
        assertNotNull(call { sdk.batchClose(batchNo = "2", gateway = gateway, completion = it) }.second)
    }

    @Test
    fun tokenSaleChargesTheStoredCard() {
        val req = PaymentRequestObject(gateway, "ref-6", 12.0, token = "tok-1", isFromResale = true)
        val (map, error) = call { sdk.tokenPaymentMerchantApi(req, "US", false, it) }
        assertNull(error)
        assertEquals("1200", map!!["AMOUNT"])
    }

    @Test
    fun captureRefundAndSignatureFollowAnAuthorisation() {
        call { sdk.paymentPublish(PaymentRequestObject(gateway, "ref-7", 40.0, transType = "AUTH"), false, it) }
        val captured = call { sdk.capture(true, PaymentRequestObject(gateway, "ref-7", 35.0), gateway, "", "ref-7", "7", 35.0, 0, false, it) }
        assertEquals("3500", captured.first!!["AMOUNT"])

        // A full refund of a transaction still in the open batch is sent as a void.
        val refunded = call { sdk.refund(gateway, "credit", captured.first!!["TXN_ID"] as String, "7", 35.0, 0, "fullRefund", true, it) }
        assertNull(refunded.second)
        assertEquals(1.0, refunded.first!!["VOIDED"])

        // The terminal keeps the signature taken for the sale (it asks for one) and returns it with the sale's id.
        val signature = call { sdk.getSignature(gateway, it) }
        assertNull(signature.second)
        assertEquals(captured.first!!["TXN_ID"], signature.first!!["TXN_ID"])
        assertTrue((signature.first!!["signature"] as String).isNotEmpty())
    }

    /** The terminal's capture of an authorisation with a tip: the tip's surcharge comes off the amount and goes with the tip. */
    @Test
    fun deviceCaptureKeepsTheTipSurchargeInTheTotal() {
        call { sdk.paymentPublish(PaymentRequestObject(gateway, "ref-13", 50.0, transType = "AUTH"), false, it) }
        val req = PaymentRequestObject(gateway, "ref-13", 50.0, preTipAmount = 5.0, tipSurCharge = 0.2)
        val captured = call { sdk.capture(false, req, gateway, "", "ref-13", "13", 50.0, 1, false, it) }
        assertNull(captured.second)
        assertEquals("4480", captured.first!!["AMOUNT"])
        assertEquals("520", captured.first!!["TIP_AMOUNT"])
        assertEquals("5000", captured.first!!["TOTAL_AMOUNT"])
    }

    /** A close whose settlement the host refuses (the batch was settled already) fails, not with the batch closed before. */
    @Test
    fun batchCloseFailsWhenTheSettlementIsRefused() {
        sale(20.0, "ref-14")
        assertNull(call { sdk.batchClose(batchNo = "1", gateway = gateway, completion = it) }.second)
        val again = call { sdk.batchClose(batchNo = "1", gateway = gateway, completion = it) }
        assertEquals("No transactions to settle", again.second?.errorMessage)
    }

    @Test
    fun authorisationIsRaisedAndCompletedOnce() {
        val auth = call { sdk.paymentPublish(PaymentRequestObject(gateway, "ref-8", 30.0, transType = "AUTH"), false, it) }.first!!
        val raised = call { sdk.incrementalAuth(PaymentRequestObject(gateway, "ref-8", 10.0), "ref-8", false, 0, it) }
        assertNull(raised.second)
        assertEquals("4000", raised.first!!["AMOUNT"])

        val completed = call { sdk.completion(gateway, "ref-8", auth["TXN_ID"] as String, 45.0, 5.0, 0.0, it) }
        assertNull(completed.second)
        assertEquals("4000", completed.first!!["AMOUNT"])
        assertEquals("500", completed.first!!["TIP_AMOUNT"])
        // Once completed it is a sale: neither raised nor completed again.
        assertNotNull(call { sdk.completion(gateway, "ref-8", auth["TXN_ID"] as String, 45.0, 5.0, 0.0, it) }.second)
    }

    @Test
    fun tipIsTakenBackAndTheBatchSummarised() {
        call { sdk.paymentPublish(PaymentRequestObject(gateway, "ref-9", 20.0, transType = "SALE"), false, it) }
        call { sdk.tipAdjust(gateway, "ref-9", 4.0, it) }
        val tipRefund = call { sdk.tipRefundOpenBatch(gateway, "ref-9", "9", it) }
        assertNull(tipRefund.second)
        assertEquals("0", tipRefund.first!!["TIP_AMOUNT"])
        sale(12.5, "ref-10")

        val batch = call { sdk.batchSummary(gateway, it) }
        assertNull(batch.second)
        assertEquals(2, (batch.first!!["batchSummaryDetails"] as List<*>).size)
        val day = call { sdk.transactionSummary(gateway, it) }
        assertNull(day.second)
        assertEquals("3250", day.first!!["TOTAL_AMOUNT"])
    }

    /** In local mode: the on-device SDK runs the sale it is handed on the terminal, to the ISO host stand-in's approval. */
    @Test
    fun localSdkRunsATerminalSaleToItsHost() {
        val isoHost = Vp500IsoHost(0, 50000).start()
        try {
            val context = ApplicationProvider.getApplicationContext<Context>()
            val local = ValorSdkFactory.create(false, SdkConfig(localBaseUrl = gateway.gateWayURL, context = context))
            // The terminal SDK's own start; LocalValorSdk.init goes on to load the EMV configuration (README).
            ValorSDK().SDKInt(context, 0, object : OnResult {
                override fun Success() {}
                override fun Fail(errorMsg: String?) {}
                override fun Onprocess(msg: String?) {}
            })
            fun terminalSale(amountCents: Int): Pair<HashMap<String, Any?>?, MPError?> {
                val input = TranInputVo().apply {
                    tranCode = Trancode().SALE; tranMode = Tranmode().CREDIT; posEntryMode = Paymentmode().MANUAL_CNP
                    amount = amountCents; pan = "4111111111111111"; expiryDate = "3012"; stanNo = 8; tranNumber = "2"
                    batchNo = 1; epiId = "2000000001"; profileType = "1"; txnServerIP = "127.0.0.1"; txnServerPort = isoHost.port
                }
                var result: Pair<HashMap<String, Any?>?, MPError?>? = null
                val req = PaymentRequestObject(gateway, "ref-11", amountCents / 100.0, customFields = mapOf("TRANS_INFO" to Gson().toJson(input)))
                runBlocking { local.paymentPublish(req, false) { map, error -> result = map to error } }
                val end = System.currentTimeMillis() + 10000
                while (result == null && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                return result!!
            }
            // The terminal's answer comes back whole (the validator's verdict on it: README).
            val (map, _) = terminalSale(2550)
            assertEquals("00", map!!["responseCode"])
            assertEquals("100001", map["authcode"])
            // Without the transaction it is to run, the request is refused.
            val (_, missing) = call { local.paymentPublish(PaymentRequestObject(gateway, "ref-12", 1.0), false, it) }
            assertEquals("Input is missing", missing!!.errorMessage)
        } finally {
            isoHost.stop()
        }
    }

    @Test
    fun unknownTransactionStatusIsAnError() {
        val (_, error) = call { sdk.transactionStatus(PaymentRequestObject(gateway, "x", 0.0), "nope", it) }
        assertNotNull(error)
    }
}
