package io.renbeza.client

import android.app.Application
import android.content.ComponentName
import android.content.IntentFilter
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import io.renbeza.app.RenbezaAppActivity
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.domain.DomainUtil
import io.renbeza.client.domain.Integrator
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionStates
import io.renbeza.client.domain.TransactionTypes
import io.renbeza.client.domain.amountTip
import io.renbeza.client.meta.mapping.BundleMapper
import io.renbeza.client.meta.mapping.Protocols
import io.renbeza.client.meta.transport.RequestTransport
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.call
import java.util.Locale
import org.robolectric.shadows.ShadowLog
import io.renbeza.client.samples.GetTransactionCallSuspendSamples
import io.renbeza.client.samples.ProcessConfigCallSuspendSamples
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.PurchaseParameters
import io.renbeza.client.transaction.RefundParameters
import io.renbeza.client.transaction.RefundTransaction
import io.renbeza.client.transaction.Tipping
import io.renbeza.client.transaction.TippingVariants
import io.renbeza.client.transaction.posAppTippingOptionsOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The client as MPRenbezaHelper and the samples use it, against the Renbeza app stand-in: each
 * request the client starts is answered by running the stand-in's activity on its intent.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RenbezaClientTest {

    private lateinit var app: Application
    private lateinit var client: Client

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        val component = ComponentName(app, RenbezaAppActivity::class.java)
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForActivity(component, IntentFilter(RequestTransport.ACTION_REQUEST))
        // as MPRenbezaHelper.initClient makes it
        client = Renbeza.clientOrNew { ClientOptions(app, integrator = Integrator("api-key", "M100", "secret".toCharArray(), target = RenbezaTarget.PRODUCTION)) }
    }

    @After
    fun tearDown() = client.dispose()

    /** Lets the stand-in answer every request the client has started, until none is left. */
    private fun answer() {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val intent = shadowOf(app).nextStartedActivity ?: return
            Robolectric.buildActivity(RenbezaAppActivity::class.java, intent).create()
        }
    }

    private fun <T> run(block: suspend () -> T): T? {
        var result: T? = null
        CoroutineScope(Dispatchers.Unconfined).launch { result = block() }
        answer()
        return result
    }

    private class Recorder<R> : Action<R> {
        var result: Any? = null
        var failure: Failure? = null
        override fun onSuccess(request: Request, result: R) { this.result = result ?: "null" }
        override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) { this.failure = failure }
    }

    private fun login() {
        val action = object : LoginRenbeza, Action<Boolean> by Recorder() {
            override fun onCredentials(request: Request, state: LoginRenbeza.State, key: RenbezaKey, response: Action.Callback<RenbezaCredentials>) =
                response.invoke(request, DomainUtil.usernamePasswordOf(USER.toCharArray(), PASSWORD.toCharArray(), key))
        }
        client.configManager.requestFor(action) { it.process() }
        answer()
    }

    // As MPRenbezaHelper.processSaleTransactions: amount in minor units, tipping, then process.
    private fun purchase(minor: Long, tipping: Tipping = Tipping.off()): Recorder<Transaction> {
        val outcome = Recorder<Transaction>()
        val action = object : PaymentTransaction, Action<Transaction> by outcome {
            override val parameters = PurchaseParameters.Builder().amount(DomainUtil.amountOf(minor, "USD")).tipping(tipping).build()
        }
        client.transactionManager.requestFor(action) { it.process() }
        answer()
        return outcome
    }

    private fun refund(minor: Long, reference: String?): Recorder<Transaction> {
        val outcome = Recorder<Transaction>()
        val action = object : RefundTransaction, Action<Transaction> by outcome {
            override val parameters = RefundParameters.Builder().amount(DomainUtil.amountOf(minor, "USD")).posReferenceNumber(reference).build()
        }
        client.transactionManager.requestFor(action) { it.process() }
        answer()
        return outcome
    }

    private fun readiness(): Pair<Readiness?, Failure?> {
        var result: Pair<Readiness?, Failure?>? = null
        client.clientManager.readiness { readiness, failure -> result = readiness to failure }
        return result!!
    }

    @Test
    fun loginMakesTheAppReady() {
        assertFalse(readiness().first!!.ready)
        login()
        assertTrue(readiness().first!!.ready)
        assertEquals("renbeza-M100", client.clientManager.capabilities!!.descriptor!!.appId)
        assertEquals(false, run { ProcessConfigCallSuspendSamples.loginAtRenbezaSample(client) })
    }

    @Test
    fun invalidCredentialsAskAgainAndAnAbortEndsTheLogin() {
        // the app's own account is checked: a wrong password is refused as a blank name is
        val wrong = RenbezaCredentials(USER.toCharArray(), "pw".toCharArray())
        assertNull(run { ProcessConfigCallSuspendSamples.loginRenbezaOutcomeSuspendSample(client, wrong) })
        assertFalse(readiness().first!!.authenticated)
        // credentials given once are not given again when the app asks again, which ends the login
        val blank = RenbezaCredentials(CharArray(0), PASSWORD.toCharArray())
        assertNull(run { ProcessConfigCallSuspendSamples.loginRenbezaSample(client, blank) })
    }

    @Test
    fun purchaseRefundAndLookupComeBackFromTheApp() {
        login()
        val sale = purchase(1234, posAppTippingOptionsOf(TippingVariants.TIP_BEFORE_TAP, 100.0, mutableListOf(10.0, 15.0)))
        val transaction = sale.result as Transaction
        assertEquals(TransactionStates.COMPLETED, transaction.state)
        assertEquals(123L, transaction.amountTip!!.minor)
        assertEquals(1357L, transaction.amount.value)
        assertTrue(OutputUtil.toJson(transaction)!!.contains("\"requestId\":\"${transaction.requestId}\""))

        val returned = refund(1357, transaction.posReferenceNumber).result as Transaction
        assertEquals(TransactionTypes.REFUND, returned.type)
        assertEquals(TransactionStates.COMPLETED, returned.state)

        val found = run { GetTransactionCallSuspendSamples.getTransactionSample(client, transaction.requestId) }
        assertEquals(transaction.requestId, found!!.requestId)
        assertNull(run { GetTransactionCallSuspendSamples.getTransactionSample(client, "00000000-0000-0000-0000-000000000000") })
    }

    @Test
    fun aDeclinedPurchaseComesBackNotCompleted() {
        login()
        assertEquals(TransactionStates.DECLINED, (purchase(1051).result as Transaction).state)
    }

    @Test
    fun aRefundAboveThePurchaseFails() {
        login()
        val transaction = purchase(500).result as Transaction
        assertEquals(RequestTransport.FAILURE_DECLINED, refund(501, transaction.posReferenceNumber).failure!!.code)
    }

    @Test
    fun aPurchaseBeforeLoginFails() {
        assertEquals(RequestTransport.FAILURE_NOT_READY, purchase(100).failure!!.code)
    }

    @Test
    fun configureByAcquirerStoreId() {
        login()
        assertEquals("M100", run { ProcessConfigCallSuspendSamples.configureRenbezaByAcquirerStoreIdSample(client, "M100") }!!.acquirerStoreId)
        assertNull(run { ProcessConfigCallSuspendSamples.configureRenbezaByAcquirerStoreIdOutcomeSample(client, "M999") })
    }

    @Test
    fun launchUnlockAndRelease() {
        assertTrue(run { ProcessConfigCallSuspendSamples.launchRenbezaSample(client) }!!)
        val credentials = RenbezaCredentials(USER.toCharArray(), PASSWORD.toCharArray())
        assertTrue(run { ProcessConfigCallSuspendSamples.unlockRenbezaSample(client, credentials, "1234".toCharArray()) }!!)
        assertTrue(readiness().first!!.ready)
        run { ProcessConfigCallSuspendSamples.releaseRenbezaSample(client) }
        assertFalse(readiness().first!!.authenticated)
    }

    @Test
    fun theDispatcherRefusesWhatTheAppCantTake() {
        login()
        // a lookup of a purchase still on its way
        var inFlight: Request? = null
        val pay = object : PaymentTransaction, Action<Transaction> by Recorder() {
            override val parameters = PurchaseParameters.Builder().amount(DomainUtil.amountOf(100, "USD")).build()
        }
        client.transactionManager.requestFor(pay) { inFlight = it; it.process() }
        val lookup = Recorder<Transaction?>()
        client.transactionManager.requestFor(object : GetTransaction, Action<Transaction?> by lookup {
            override val requestId = inFlight!!.id
        }) { it.process() }
        answer()
        assertEquals(500 to 180, lookup.failure!!.code to lookup.failure!!.detailedCode)
        // a purchase once the app reported it is no longer logged in, refused before it is sent
        run { ProcessConfigCallSuspendSamples.releaseRenbezaSample(client) }
        val refused = purchase(100).failure!!
        assertEquals(Triple(RequestTransport.FAILURE_NOT_READY, 200, Tier.LOCAL), Triple(refused.code, refused.detailedCode, refused.tier))
    }

    @Test
    fun aFourthLoginWhileThreeAreOnTheirWayIsRefused() {
        val outcomes = List(4) { Recorder<Boolean>() }
        outcomes.forEach { outcome ->
            client.configManager.requestFor(object : LoginRenbeza, Action<Boolean> by outcome {
                override fun onCredentials(request: Request, state: LoginRenbeza.State, key: RenbezaKey, response: Action.Callback<RenbezaCredentials>) =
                    response.invoke(request, DomainUtil.usernamePasswordOf(USER.toCharArray(), PASSWORD.toCharArray(), key))
            }) { it.process() }
        }
        answer()
        assertEquals(listOf(null, null, null), outcomes.take(3).map { it.failure })
        assertEquals(310 to 280, outcomes[3].failure!!.code to outcomes[3].failure!!.detailedCode)
    }

    @Test
    fun transactionsAndReceiptOfTheBatch() {
        login()
        val transaction = purchase(250).result as Transaction
        val listed = run { GetTransactions.call(client.transactionManager, transaction.batchNumber) }!!
        assertEquals(listOf(transaction.requestId), listed.map { it.requestId })
        val receipt = run { GetReceipt.call(client.transactionManager, transaction.requestId) }!!
        assertTrue(receipt.format().contains(transaction.auditNumber))
    }

    @Test
    fun endOfDayReportTotalsTheBatch() {
        login()
        val first = purchase(1000).result as Transaction
        purchase(500)
        refund(300, first.posReferenceNumber)
        ShadowLog.clear()
        run { GetTransactionCallSuspendSamples.getEndOfDaySample(client, locale = Locale.US) }
        val log = ShadowLog.getLogsForTag("Renbeza").map { it.msg }
        assertTrue(log.toString(), log.any { it.startsWith("= Total purchase:") && it.endsWith("2 = $15.00") })
        assertTrue(log.toString(), log.any { it.startsWith("= Total:") && it.endsWith("$12.00") })
        assertTrue(log.toString(), log.any { it.startsWith("= Batch total:") && it.endsWith("$12.00") })
    }

    @Test
    fun marshalling() {
        login()
        var request: Request? = null
        val recorder = Recorder<Transaction>()
        val action = object : PaymentTransaction, Action<Transaction> by recorder {
            override val parameters = PurchaseParameters.Builder().amount(DomainUtil.amountOf(1234, "USD")).build()
        }
        client.transactionManager.requestFor(action) { request = it; it.process() }
        answer()
        assertEquals(request!!.id, JSONObject(request.toJson()!!).getString("id"))
        val transaction = recorder.result as Transaction
        val json = JSONObject(OutputUtil.toJson(transaction)!!)
        assertEquals(1234L, json.getJSONObject("amount").getLong("value"))
        assertEquals("USD", json.getJSONObject("amount").getJSONObject("currency").getString("code"))
        assertEquals("COMPLETED", json.getString("state"))

        // an empty configuration read strictly takes the defaults and flags them
        val mapper = object : BundleMapper {
            override val client = this@RenbezaClientTest.client
            override val log = null
        }
        val capabilities = mapper.parseRequest(null, "id", null, true, Protocols.CURRENT)!!
        assertEquals(listOf("da-DK", "en-US"), capabilities.locales.map { it.toLanguageTag() })
        assertEquals(0x1 or 0x4 or 0x8 or 0x10 or 0x20 or 0x40 or 0x80, capabilities.flags)
        assertFalse(capabilities.readiness.ready)
    }

    private companion object {
        /** The Renbeza app stand-in's account. */
        const val USER = "softpay@harborcafe.example"
        const val PASSWORD = "Renbeza#2024"
    }
}
