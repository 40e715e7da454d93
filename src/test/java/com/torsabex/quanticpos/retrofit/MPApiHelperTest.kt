package com.torsabex.quanticpos.retrofit

import backoffice.BackOffice
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.model.LoginResponse
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

/** The login, the launch code, the account's expiry and a portal call through the app's REST layer, pointed at the back-office stand-in by its setting. */
@RunWith(RobolectricTestRunner::class)
class MPApiHelperTest {

    companion object {
        private lateinit var office: BackOffice

        /** Starts the back office where the setting points, or on a free port that the setting then names. */
        @BeforeClass @JvmStatic
        fun startBackOffice() {
            val given = System.getProperty(RetrofitUtil.SSO_URL_PROPERTY)
            office = BackOffice(given?.let { java.net.URI(it).port } ?: 0, "stubs/backoffice/seed.json").apply { start() }
            if (given == null) System.setProperty(RetrofitUtil.SSO_URL_PROPERTY, office.baseURL() + "/apis/poslogin")
            // RetrofitUtil reads the setting once: an earlier test may have made it before the setting was given.
            RetrofitUtil.BASE_URL_SSO = System.getProperty(RetrofitUtil.SSO_URL_PROPERTY)
        }

        @AfterClass @JvmStatic
        fun stopBackOffice() = office.stop()
    }

    private fun login(password: String): UseCaseResult<LoginResponse> = runBlocking {
        // As requestToCallSsoApi joins it: its own service on the SSO base URL.
        MPApiHelper.apiService = RetrofitUtil.createBaseApiService(RetrofitUtil.BASE_URL_SSO)
        MPApiHelper.loginSSOAuth(
            hashMapOf("loginemailid" to "owner@harborcafe.example", "loginpassword" to password, "regCode" to "",
                "bundleID" to "com.torsabex.quanticpos", "appType" to "pos"),
            hashMapOf("datetime" to "")
        )
    }

    @Test
    fun loginReturnsTheAccountWhoseAddressesPointAtTheBackOffice() {
        val result = login("Harbor#2024") as UseCaseResult.Success<LoginResponse>
        assertEquals(1, result.data.status)
        val userData = result.data.userData!!
        MPSSOManager.setSSOObject(userData)
        assertEquals("harborcafe", MPSSOManager.commonApiHeader["connID"])
        assertTrue(MPSSOManager.newAPIURL.startsWith(office.baseURL()))
        assertTrue(userData.syncURL!!.endsWith("/harborcafe"))

        val wrong = login("Harbor#0000") as UseCaseResult.Success<LoginResponse>
        assertEquals(0, wrong.data.status)
        assertEquals("Invalid email or password.", wrong.data.msg)
    }

    @Test
    fun theAccountsExpiryDrivesTheAlertAndTheExpiredState() {
        val userData = (login("Harbor#2024") as UseCaseResult.Success<LoginResponse>).data.userData!!
        MPSSOManager.setSSOObject(userData)
        assertFalse(MPSSOManager.isApplicationAuthenticationGoingToBeExpired())
        userData.expDate = System.currentTimeMillis() + 2 * 24 * 3600_000.0
        assertTrue(MPSSOManager.isApplicationAuthenticationGoingToBeExpired())
        assertFalse(MPSSOManager.isApplicationAuthenticationExpired())
        userData.expDate = System.currentTimeMillis() - 1000.0
        assertTrue(MPSSOManager.isApplicationAuthenticationExpired())
        userData.expDate = 0.0
        assertFalse(MPSSOManager.isApplicationAuthenticationGoingToBeExpired())
    }

    @Test
    fun launchCodeIsVerifiedAndAnUnknownCodeEndsInHttp422() = runBlocking {
        fun request(code: String) = MPServiceRequest().apply {
            serviceURl = office.baseURL() + "/api/auth/partner-launch"
            requestParams = hashMapOf("code" to code, "deviceID" to "device-1")
            requestHeaders = hashMapOf("token" to "pos-app-token")
        }
        val found = request("482913")
        MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(found.serviceURl)
        val ok = MPApiHelper.requestToPartnerLaunch(found) as UseCaseResult.Success
        assertEquals("partner-harbor", (ok.data!!["data"] as Map<*, *>)["partnerID"])

        val unknown = MPApiHelper.requestToPartnerLaunch(request("000000")) as UseCaseResult.Error
        assertEquals(422, (unknown.exception as HttpException).code())
    }

    @Test
    fun smsReceiptIsRefusedForAnInvalidNumberAndSentForAValidOne() = runBlocking {
        MPApiHelper.apiService = RetrofitUtil.createBaseApiService(office.baseURL() + "/index.php/webservice")
        val params = hashMapOf<String, Any>("connID" to "harborcafe", "customerPhone" to "555-01")
        val refused = MPApiHelper.sendSMSReceipt(params, hashMapOf("token" to "pos-app-token")) as UseCaseResult.Success
        assertEquals(0.0, refused.data["status"])
        params["customerPhone"] = "(555) 010-0199"
        val sent = MPApiHelper.sendSMSReceipt(params, hashMapOf("token" to "pos-app-token")) as UseCaseResult.Success
        assertEquals(1.0, sent.data["status"])
        assertEquals("(555) 010-0199", office.outbox.last()["to"])
    }
}
