/*
 * Sends the app's network calls through Retrofit services and turns each outcome into
 * UseCaseResult.Success or UseCaseResult.Error instead of throwing. Most suspend wrappers take
 * either an MPServiceRequest or caller-built maps, hand the headers, params and pathUrl straight
 * to the ApiInterface method of a similar name, await the deferred result and catch any Exception.
 * The non-suspending builders fill an MPServiceRequest with an endpoint name, the gateway URL and
 * a list body from MPSyviViaHelper. They leave the request unfilled when no gateway object is
 * present, and suspend methods of the same names accept list bodies of that shape. Every suspend
 * wrapper except requestToPostOrderIfFound reads the mutable apiService when it runs, so
 * setApiService changes every later call. makeRequest, getApiData and the Response-typed wrappers
 * see HTTP status codes directly, and getApiData reports through a callback rather than a return
 * value.
 */
package com.torsabex.quanticpos.retrofit

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.APIServiceParameters
import com.torsabex.quanticpos.managers.AuthBinLookUpCardNo
import com.torsabex.quanticpos.model.OrderWebhookResponseObject
import com.torsabex.quanticpos.helpers.paymenthelpers.MPSyviViaHelper
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import java.util.HashMap
import androidx.core.content.FileProvider
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.LoginResponse
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import com.torsabex.quanticpos.helpers.Constants
import retrofit2.Response
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException
import com.torsabex.quanticpos.model.MPError


// Suspending request calls that forward requests to the API service and wrap
// each outcome in a UseCaseResult.
object MPApiHelper {

    /**
     * Shared service behind every suspend wrapper except requestToPostOrderIfFound, created from
     * the base Retrofit setup when MPApiHelper is first accessed. The setter is renamed for the
     * JVM because the explicit setApiService function below would otherwise share its JVM
     * signature with the property's generated setter and fail to compile.
     */
    var apiService: ApiInterface = RetrofitUtil.createBaseApiService()
        @JvmName("apiServiceValue") set

    /**
     * Replaces the shared service in place. Wrappers read apiService when they start, so the new
     * instance serves the next call on, while a call already waiting in await keeps the deferred
     * result it got from the old one. searchApiService is not touched.
     */
    fun setApiService(apiService: ApiInterface) {
        this.apiService = apiService
    }

    /** A request map as the service takes it; callers build theirs with nullable or String values. */
    @Suppress("UNCHECKED_CAST")
    private fun Map<String, *>.asServiceMap(): HashMap<String, Any> = (this as? HashMap<String, Any>) ?: HashMap(this as Map<String, Any>)

    /**
     * Goes through a service built fresh on each call rather than through apiService, so
     * setApiService has no effect here. A pathUrl beginning with http is taken as the whole URL.
     * Otherwise the SSO base URL is used with only its final character checked, so a base ending
     * in one slash loses it and a base ending in two keeps one.
     */
    suspend fun requestToPostOrderIfFound(request: MPServiceRequest) : UseCaseResult<OrderWebhookResponseObject> {
        val apiService = RetrofitUtil.createBaseApiServiceWebHook()
        return try {
            val baseUrl : String
            if(request.pathUrl.startsWith("http") || request.pathUrl.startsWith("https")){
                baseUrl = request.pathUrl
            }else{
                baseUrl =  if (RetrofitUtil.BASE_URL_SSO.takeLast(1) == "/") {
                    RetrofitUtil.BASE_URL_SSO.dropLast(1)
                }else {
                    RetrofitUtil.BASE_URL_SSO
                }
            }
            // Headers, params and the chosen URL go to the service method that takes a full URL,
            // and any failure raised while awaiting the deferred result lands in the catch below.
            val response = apiService.requestToPostOrderIfFoundWithFullUrl(request.requestHeaders, request.requestParams , baseUrl)
            UseCaseResult.Success(response.await())

        } catch (e: Exception) {
            // Every failure becomes an Error value holding the original exception, so callers
            // branch on the result type instead of catching.
            UseCaseResult.Error(e)
        }
    }

    /**
     * Token request to the caller's pathUrl. Nothing is added to the headers or params here, so
     * whatever the endpoint needs must already be in the MPServiceRequest.
     */
    suspend fun requestToGenerateDTIQToken(request: MPServiceRequest) : UseCaseResult<HashMap<String, Any>> {
        return try {
            val response = apiService.requestToGenerateDTIQToken(request.requestHeaders, request.requestParams,request.pathUrl)
            UseCaseResult.Success(response.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }
    /**
     * Same shape as the token call but for the data endpoint, and the parsed map is returned
     * untouched.
     */
    suspend fun requestToGenerateDTIQData(request: MPServiceRequest) : UseCaseResult<HashMap<String, Any>> {
        return try {
            val response = apiService.requestToGenerateDTIQData(request.requestHeaders, request.requestParams,request.pathUrl)
            UseCaseResult.Success(response.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * Partner launch with the request's headers, params and pathUrl, passed in the order the
     * service method declares them.
     */
    suspend fun requestToPartnerLaunch(request: MPServiceRequest) : UseCaseResult<HashMap<String, Any>> {
        return try {
            val response = apiService.requestToPartnerLaunch(request.requestHeaders, request.requestParams,request.pathUrl)
            UseCaseResult.Success(response.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * The body is a list of maps, the same ArrayList<HashMap> shape the builders below put into
     * aryParams. No headers or path are passed by this wrapper.
     */
    suspend fun magensaFenterioSaleEMVRequest(request: ArrayList<HashMap<String, Any>>) : UseCaseResult<HashMap<String, Any>> {
        return try {
            val response = apiService.magensaFenterioSaleEMVRequest(request)
            UseCaseResult.Success(response.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }
    /**
     * Only headers and params are sent; the request's pathUrl is not used. The explicit return in
     * the catch gives the same result as the expression form used elsewhere.
     */
    suspend fun requestToresenddigittalGiftCard(request: MPServiceRequest) : UseCaseResult<HashMap<String, Any>> {
        return try{
            val response = apiService.requestToresenddigittalGiftCard(request.requestHeaders, request.requestParams)
            UseCaseResult.Success(response.await())
        } catch (e: Exception) {
            return  UseCaseResult.Error(e)
        }
    }

    /**
     * Swipe counterpart of the sale call, with the same list body and its own service method.
     */
    suspend fun magensaFenterioSaleSwipeRequest(request: ArrayList<HashMap<String, Any>>) : UseCaseResult<HashMap<String, Any>> {
        return try {
            val response = apiService.magensaFenterioSaleSwipeRequest(request)
            UseCaseResult.Success(response.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }


    /**
     * Refund body in the shape that the builder of the same name stores in aryParams, passed as
     * is.
     */
    suspend fun magensaFenterioRefundRequest(request: ArrayList<HashMap<String, Any>>) : UseCaseResult<HashMap<String, Any>> {
        return try {
            val response = apiService.magensaFenterioRefundRequest(request)
            UseCaseResult.Success(response.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * EMV sale body for the second gateway group, sent without headers or path.
     */
    suspend fun magensaTSYSSaleEMVRequest(request: ArrayList<HashMap<String, Any>>) : UseCaseResult<HashMap<String, Any>> {
        return try {
            val response = apiService.magensaTSYSSaleEMVRequest(request)
            UseCaseResult.Success(response.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    // Suspending API requests that call the shared API service and wrap each outcome in a UseCaseResult.

    suspend fun magensaTSYSSaleSwipeRequest(request: ArrayList<HashMap<String, Any>>?): UseCaseResult<HashMap<String, Any>> {
        // Unlike the non-null overloads above, this group accepts a null list and passes the null
        // straight to the service method; nothing here substitutes an empty list.
        return try {
            UseCaseResult.Success(apiService.magensaTSYSSaleSwipeRequest(request).await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * Token resale body. The wrapper only awaits and wraps, so the list is neither copied nor
     * checked.
     */
    suspend fun magensaTSYSTokenResaleRequest(request: ArrayList<HashMap<String, Any>>?): UseCaseResult<HashMap<String, Any>> {
        return try {
            UseCaseResult.Success(apiService.magensaTSYSTokenResaleRequest(request).await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * Capture, refund and void differ from the sale call only in which service method receives the
     * list, and each returns the map as parsed.
     */
    suspend fun magensaTSYSCaptureRequest(request: ArrayList<HashMap<String, Any>>?): UseCaseResult<HashMap<String, Any>> {
        return try {
            UseCaseResult.Success(apiService.magensaTSYSCaptureRequest(request).await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun magensaTSYSRefundRequest(request: ArrayList<HashMap<String, Any>>?): UseCaseResult<HashMap<String, Any>> {
        return try {
            UseCaseResult.Success(apiService.magensaTSYSRefundRequest(request).await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun magensaTSYSVoidRequest(request: ArrayList<HashMap<String, Any>>?): UseCaseResult<HashMap<String, Any>> {
        return try {
            UseCaseResult.Success(apiService.magensaTSYSVoidRequest(request).await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * These auth, refund, capture and void wrappers mirror the group above: a nullable list goes
     * in, and the parsed map or the thrown exception comes out.
     */
    suspend fun magensaFirstDataAuthEMVRequest(request: ArrayList<HashMap<String, Any>>?): UseCaseResult<HashMap<String, Any>> {
        return try {
            UseCaseResult.Success(apiService.magensaFirstDataAuthEMVRequest(request).await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun magensaFirstDataAuthSwipeRequest(request: ArrayList<HashMap<String, Any>>?): UseCaseResult<HashMap<String, Any>> {
        return try {
            UseCaseResult.Success(apiService.magensaFirstDataAuthSwipeRequest(request).await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun magensaFirstDataRefundRequest(request: ArrayList<HashMap<String, Any>>?): UseCaseResult<HashMap<String, Any>> {
        return try {
            UseCaseResult.Success(apiService.magensaFirstDataRefundRequest(request).await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun magensaFirstDataCaptureRequest(request: ArrayList<HashMap<String, Any>>?): UseCaseResult<HashMap<String, Any>> {
        return try {
            UseCaseResult.Success(apiService.magensaFirstDataCaptureRequest(request).await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun magensaFirstDataVoidRequest(request: ArrayList<HashMap<String, Any>>?): UseCaseResult<HashMap<String, Any>> {
        return try {
            UseCaseResult.Success(apiService.magensaFirstDataVoidRequest(request).await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }



    /**
     * Builds without sending: pathUrl names the endpoint, serviceURl is the gateway's URL taken
     * from the transaction, and aryParams is the list body produced from the whole transaction
     * object.
     */
    fun magensaFirstDataIncrementalAuthRequest(rqst: MPTransactionObject): MPServiceRequest {
        val request = MPServiceRequest()
        // The request is filled only when gtWayObject is non-null.
        rqst.gtWayObject?.let { gtWay ->
            request.pathUrl = "ProcessToken"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaFirstDataIncrementalJsonRequest(rqst)
        }
        return request
    }


    /**
     * Generic sender for a list body to a named endpoint. It returns the raw response text rather
     * than a parsed map, so the caller does its own parsing.
     */
    suspend fun magensaRequest(request: ArrayList<HashMap<String, Any>>, endPoint: String) : UseCaseResult<String> {
        return try {
            val result = apiService.magensaRequest(request, endPoint).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * Same service method as magensaRequest, but with one map as the body instead of a list.
     * asServiceMap hands over a HashMap argument as that same instance, null values included, and
     * copies any other Map into a new HashMap.
     */
    suspend fun magensaRequestDynaflex(request: Map<String, Any?>, endPoint: String) : UseCaseResult<String> {
        return try {
            val result = apiService.magensaRequest(request.asServiceMap(), endPoint).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }


    /**
     * The builders' pathUrl picks the endpoint by how the card data arrived: ProcessData for EMV
     * sale or auth, ProcessCardSwipe for swipes, and ProcessToken or ProcessReferenceID for later
     * operations. When rqst.gateway is null nothing is set, and the default MPServiceRequest comes
     * back.
     */
    fun magensaFenterioSaleEMVRequest(rqst: MPPaymentRequestObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gateway?.let { gtWay ->
            request.pathUrl = "ProcessData"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaFenterioSaleJsonEMVRequest(rqst)
        }
        return request
    }

    fun magensaFenterioSaleSwipeRequest(rqst: MPPaymentRequestObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gateway?.let { gtWay ->
            request.pathUrl = "ProcessCardSwipe"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaFenterioSaleJsonSwipeRequest(rqst)
        }
        return request
    }

    /**
     * A refund starts from a stored transaction and uses its gtWayObject, not a payment request's
     * gateway field, and goes to ProcessToken.
     */
    fun magensaFenterioRefundRequest(rqst: MPTransactionObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gtWayObject?.let { gtWay ->
            request.pathUrl = "ProcessToken"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaFenterioRefundRequest(rqst)
        }
        return request
    }

    /**
     * The sale request's body here comes from the auth EMV helper of MPSyviViaHelper.
     */
    fun magensaTSYSSaleEMVRequest(rqst: MPPaymentRequestObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gateway?.let { gtWay ->
            request.pathUrl = "ProcessData"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaTSYSAuthJsonEMVRequest(rqst)
        }
        return request
    }

    fun magensaTSYSSaleSwipeRequest(rqst: MPPaymentRequestObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gateway?.let { gtWay ->
            request.pathUrl = "ProcessCardSwipe"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaTSYSAuthJsonSwipeRequest(rqst)
        }
        return request
    }

    /**
     * Incremental auth for this group goes to ProcessReferenceID, while
     * magensaFirstDataIncrementalAuthRequest above goes to ProcessToken. The two differ in
     * endpoint and body helper.
     */
    fun magensaTSYSIncrementalAuthRequest(rqst: MPTransactionObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gtWayObject?.let { gtWay ->
            request.pathUrl = "ProcessReferenceID"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaTsysIncrementalJsonRequest(rqst)
        }
        return request
    }

    /**
     * Token resale starts from a payment request and its gateway, not from a stored transaction,
     * and targets ProcessToken.
     */
    fun magensaTSYSTokenResaleRequest(rqst: MPPaymentRequestObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gateway?.let { gtWay ->
            request.pathUrl = "ProcessToken"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaTsysTokenResaleJsonRequest(rqst)
        }
        return request
    }

    /**
     * Capture, refund and void in this group all go to ProcessReferenceID. The FirstData-named
     * builders further down send the same operations to ProcessToken.
     */
    fun magensaTSYSCaptureRequest(rqst: MPTransactionObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gtWayObject?.let { gtWay ->
            request.pathUrl = "ProcessReferenceID"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaTsysCaptureJsonRequest(rqst)
        }
        return request
    }

    /**
     * Overload that skips MPSyviViaHelper: the caller supplies the finished list, stored in
     * aryParams as the same list object, together with a nullable gateway. A null gateway leaves
     * the request unfilled, as the transaction-based overload does.
     */
    fun magensaTSYSCaptureRequest(gateway: CBPaymentGateway?, body: ArrayList<HashMap<String, Any>>): MPServiceRequest {
        val request = MPServiceRequest()
        gateway?.let {
            request.pathUrl = "ProcessReferenceID"
            request.serviceURl = it.gateWayURL
            request.aryParams = body
        }
        return request
    }

    fun magensaTSYSRefundRequest(rqst: MPTransactionObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gtWayObject?.let { gtWay ->
            request.pathUrl = "ProcessReferenceID"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaTsysRefundJsonRequest(rqst)
        }
        return request
    }

    fun magensaTSYSVoidRequest(rqst: MPTransactionObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gtWayObject?.let { gtWay ->
            request.pathUrl = "ProcessReferenceID"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaTsysVoidJsonRequest(rqst)
        }
        return request
    }

    /**
     * Auth builders follow the sale pattern, with ProcessData for EMV data and ProcessCardSwipe
     * for swipes, each with its own body helper.
     */
    fun magensaFirstDataAuthEMVRequest(rqst: MPPaymentRequestObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gateway?.let { gtWay ->
            request.pathUrl = "ProcessData"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaFirstDataAuthJsonEMVRequest(rqst)
        }
        return request
    }

    fun magensaFirstDataAuthSwipeRequest(rqst: MPPaymentRequestObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gateway?.let { gtWay ->
            request.pathUrl = "ProcessCardSwipe"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaFirstDataAuthJsonSwipeRequest(rqst)
        }
        return request
    }

    /**
     * Refund, capture and void below all target ProcessToken, each with a separate body helper
     * taking the stored transaction.
     */
    fun magensaFirstDataRefundRequest(rqst: MPTransactionObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gtWayObject?.let { gtWay ->
            request.pathUrl = "ProcessToken"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaFirstDataRefundJsonRequest(rqst)
        }
        return request
    }

    fun magensaFirstDataCaptureRequest(rqst: MPTransactionObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gtWayObject?.let { gtWay ->
            request.pathUrl = "ProcessToken"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaFirstDataCaptureJsonRequest(rqst)
        }
        return request
    }

    fun magensaFirstDataVoidRequest(rqst: MPTransactionObject): MPServiceRequest {
        val request = MPServiceRequest()
        rqst.gtWayObject?.let { gtWay ->
            request.pathUrl = "ProcessToken"
            request.serviceURl = gtWay.gateWayURL
            request.aryParams = MPSyviViaHelper.magensaFirstDataVoidJsonRequest(rqst)
        }
        return request
    }




    // The interface's first parameter is left at its default value.
    suspend fun createAMPPrintRequest(request: HashMap<String, Any>) : UseCaseResult<HashMap<String, Any>> {
        // Print job sent with a body only; the response map is returned as parsed.
        return try {
            val result = apiService.createAMPPrintRequest(request = request).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * Cloud variants take an explicit path alongside the body, while the local variants further
     * down take only the body.
     */
    suspend fun createAMPCloudPreAuthRequest(
        request: HashMap<String, Any>,
        path: String
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createAMPCloudPreAuthRequest(path = path, request = request).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * Named arguments keep path and request matched whatever their order in the service
     * declaration.
     */
    suspend fun createAMPCloudTipAdjustRequest(
        request: HashMap<String, Any>,
        path: String
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createAMPCloudTipAdjustRequest(path = path, request = request).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    // Suspend calls to the cloud, display and status endpoints, each returning a UseCaseResult.

    suspend fun createAMPCloudCaptureRequest(data: HashMap<String, Any>, pathUrl: String): UseCaseResult<HashMap<String, Any>> {
        // Kotlin's HashMap is a typealias for java.util.HashMap on the JVM, so this explicit type
        // matches the declared return type.
        return try {
            var result: java.util.HashMap<String, Any> =
                apiService.createAMPCloudCaptureRequest(
                    path = pathUrl,
                    request = data
                ).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createAMPCloudRefundRequest(request: HashMap<String, Any>, path: String): UseCaseResult<HashMap<String, Any>> {
        return try {
            var result: java.util.HashMap<String, Any> =
                apiService.createAMPCloudRefundRequest(
                    path = path,
                    request = request
                ).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createAMPCloudVoidRequest(request: HashMap<String, Any>, path: String): UseCaseResult<HashMap<String, Any>> {
        return try {
            var result: java.util.HashMap<String, Any> =
                apiService.createAMPCloudVoidRequest(
                    path = path,
                    request = request
                ).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createAMPCloudBatchCloseRequest(request: HashMap<String, Any>, path: String): UseCaseResult<HashMap<String, Any>> {
        return try {
            var result: java.util.HashMap<String, Any> =
                apiService.createAMPCloudBatchCloseRequest(
                    path = path, request = request
                ).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * Catch-all cloud call for endpoints without a dedicated wrapper; the caller names the
     * endpoint through path.
     */
    suspend fun createAMPCloudCommonRequest(request: HashMap<String, Any>, path: String): UseCaseResult<HashMap<String, Any>> {
        return try {
            var result: java.util.HashMap<String, Any> =
                apiService.createAMPCloudCommonRequest(
                    path = path,
                    request = request
                ).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * Takes no arguments, so nothing from the caller reaches the request, and the parsed map is
     * returned as is.
     */
    suspend fun createAMPCloudTransactionStatusCommand(): UseCaseResult<HashMap<String, Any>> {
        return try {
            var result: java.util.HashMap<String, Any> =
                apiService.createAMPCloudTransactionStatusCommand().await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createAMPCloudPreAuthSmallStatusCommand(): UseCaseResult<HashMap<String, Any>> {
        return try {
            var result: java.util.HashMap<String, Any> =
                apiService.createAMPCloudPreAuthSmallStatusCommand().await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * Unlike the other cloud status commands, this one yields the raw response text as a String.
     * The local createAMPPreAuthStatusCommand returns a map instead.
     */
    suspend fun createAMPCloudPreAuthStatusCommand(): UseCaseResult<String> {
        return try {
            var preAuthStatusCommandResponse: String =
                apiService.createAMPCloudPreAuthStatusCommand().await()
            UseCaseResult.Success(preAuthStatusCommandResponse)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * Only request.requestHeaders is sent; the params and pathUrl of the MPServiceRequest are
     * ignored, so anything this call needs has to be in the headers.
     */
    suspend fun createTrackThirdPartyDeliveryCommand(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            var trackDeliveryCommandResponse: HashMap<String, Any> =
                apiService.createTrackThirdPartyDeliveryCommand(request.requestHeaders).await()
            UseCaseResult.Success(trackDeliveryCommandResponse)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * Display request sent with its body only.
     */
    suspend fun createAMPDisplayRequest(request: HashMap<String, Any>): UseCaseResult<HashMap<String, Any>> {
        return try {
            var result: java.util.HashMap<String, Any> =
                apiService.createAMPDisplayRequest(
                    request = request
                ).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }


    /**
     * Each local call from here to createAMPBatchCloseRequest passes just the body, by name, to
     * the service method of the same name.
     */
    suspend fun createAMPResultCaptureRequest(
        request: HashMap<String, Any>
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createAMPResultCaptureRequest(request = request).await()
            UseCaseResult.Success(result)

        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createAMPPreAuthRequest(
        request: HashMap<String, Any>
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createAMPPreAuthRequest(request = request).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createAMPTipAdjustRequest(
        request: HashMap<String, Any>
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createAMPTipAdjustRequest(request = request).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createAMPCaptureRequest(
        request: HashMap<String, Any>
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createAMPCaptureRequest(request = request).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createAMPRefundRequest(
        request: HashMap<String, Any>
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createAMPRefundRequest(request = request).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createAMPVoidRequest(
        request: HashMap<String, Any>
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createAMPVoidRequest(request = request).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createAMPBatchCloseRequest(
        request: HashMap<String, Any>
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createAMPBatchCloseRequest(request = request).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * The local status commands take no arguments, and all three return maps.
     */
    suspend fun createAMPTransactionStatusCommand(): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createAMPTransactionStatusCommand().await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createAMPPreAuthSmallStatusCommand(): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createAMPPreAuthSmallStatusCommand().await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createAMPPreAuthStatusCommand(): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createAMPPreAuthStatusCommand().await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }


    // Suspend API calls that wrap the Retrofit service and turn any failure into UseCaseResult.Error.


    suspend fun uploadSyncLogs(fileName: ArrayList<File>): UseCaseResult<HashMap<String, Any>> {
        // Each File is exposed through the app's FileProvider, whose authority is the package name
        // plus .provider. If a file lies outside the provider's configured paths, getUriForFile
        // throws, and the whole upload ends as Error before any part is sent.
        return try {
            val filesToUpload = ArrayList<MultipartBody.Part>()
            // The terminal's displayName is used when a terminal object is loaded, otherwise the
            // installation ID.
            val terminalId = MPTerminalManager.terminalObject?.displayName ?: MPDeviceSettingManager.getInstalltionID()
            fileName.forEach {
                val uri = FileProvider.getUriForFile(
                        MPGlobalCache.globalContext,
                        MPGlobalCache.globalContext.packageName + ".provider",
                            it)
                // The resolver's MIME type, or an empty string when it has none. toMediaTypeOrNull
                // turns the empty string into null, so such a part goes without a content type.
                val mimeType = MPGlobalCache.globalContext.getContentResolver().getType(uri) ?:""
                val fileBody = RequestBody.create(mimeType.toMediaTypeOrNull(), it)
                // Remote file name: channel, app type, terminal and local name joined by
                // underscores. For example, channel C1, app type POS, terminal T7 and file
                // sync.txt give C1_POS_T7_sync.txt.
                val logFilePart = "${MPLocationManager.commChannel}_${MPUtility.getAndroidAppType()}_${terminalId}_${it.name}"
                // Every part shares the field name logfile[], so the files arrive as one repeated
                // field. An empty input list still sends a request, with no parts.
                val requestLogFile = MultipartBody.Part.createFormData("logfile[]", logFilePart, fileBody)
                filesToUpload.add(requestLogFile)

            }

            // Headers come from the variant without Content-Type, which leaves the multipart
            // content type, carrying the boundary, to the request body.
            val requestInfo = apiService.uploadSyncLogs(MPSSOManager.getCommonApiHeaderWithoutContentType(), filesToUpload)
            val result = requestInfo.await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * Same upload as uploadSyncLogs, except that each part is typed multipart/form-data directly
     * instead of getting a MIME type through a content URI, so no FileProvider is involved.
     */
    suspend fun uploadCommonLogs(commonLogFile: ArrayList<File>): UseCaseResult<HashMap<String, Any>> {
        return try {
            val lstLogFiles = ArrayList<MultipartBody.Part>()
            val terminalId = MPTerminalManager.terminalObject?.displayName ?: MPDeviceSettingManager.getInstalltionID()
            commonLogFile.forEach {
                //Make request body with file and media type
                val requestFile =
                    it.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                //Create multipart file and add in colection
                val logFilePart = "${MPLocationManager.commChannel}_${MPUtility.getAndroidAppType()}_${terminalId}_${it.name}"
                val filePart = MultipartBody.Part.createFormData("logfile[]", logFilePart, requestFile)
                lstLogFiles.add(filePart)
            }
            val requestInfo =
                apiService.uploadCommonLogs(MPSSOManager.getCommonApiHeaderWithoutContentType(), lstLogFiles)
            val result = requestInfo.await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * Login with caller-built headers and a String-valued body; the typed LoginResponse comes back
     * unchanged.
     */
    suspend fun loginSSOAuth(request:HashMap<String,String>,requestHeader:HashMap<String,Any>): UseCaseResult<LoginResponse> {
        return try {
          val requestInfo =  apiService.loginUserAsync(requestHeader,request)
            val result = requestInfo.await()
            UseCaseResult.Success(result)
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }


    /**
     * Before sending, deviceID is written into the caller's headerMap, replacing any value already
     * there. The caller's map stays changed after the call returns, whether it succeeds or fails.
     */
    suspend fun advanceSearchOrder(request: HashMap<String, Any>,headerMap:HashMap<String, Any>): UseCaseResult<HashMap<String, Any>> {

        return try {
             headerMap.let {
                it["deviceID"] =  MPUtility.getDeviceID()
             }
            val requestInfo = apiService.advanceSearchOrders(headerMap, request)

            val result = requestInfo.await()
            UseCaseResult.Success(result)

        }catch (e:Exception){

            UseCaseResult.Error(e)
        }
    }


    /**
     * Same device stamping as advanceSearchOrder, applied to the caller's own map before the order
     * detail request.
     */
    suspend fun fetchorderdetail(request: HashMap<String, Any>,headerMap:HashMap<String,Any>): UseCaseResult<HashMap<String, Any>> {

        return  try {
            headerMap.let {
                it["deviceID"] = MPUtility.getDeviceID()
            }
            val requestInfo = apiService.fetchorderdetail(headerMap, request)
            val result = requestInfo.await()
            UseCaseResult.Success(result)
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }

    /**
     * Uses MPSSOManager's common API headers, whereas ibxTipAdjust below takes headers from the
     * caller.
     */
    suspend fun ibxRefund(request:HashMap<String,Any>):UseCaseResult<HashMap<String, Any>>{
        return try {
            val requestInfo = apiService.ibxRefund(MPSSOManager.getCommonApiHeader(),request)
            val result= requestInfo.await()
            UseCaseResult.Success(result)
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }

    suspend fun ibxTipAdjust(request:HashMap<String,Any>,headerMap:java.util.HashMap<String, Any>):UseCaseResult<HashMap<String, Any>>{
        return try {
            val req  = apiService.ibxTipAdjust(headerMap,request)
            val result = req.await()
            UseCaseResult.Success(result)

        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }


    /**
     * The map goes through asServiceMap, so a HashMap passed in is sent as that same object and
     * any other Map is copied first.
     */
    suspend fun loginWalk(request: Map<String, Any?>):UseCaseResult<HashMap<String, Any>>{
        return try {
            val requestInfo = apiService.loginWalk(request.asServiceMap())
            val result= requestInfo.await()
            UseCaseResult.Success(result)
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }

    suspend fun checkWalkBalance(request: Map<String, Any?>):UseCaseResult<HashMap<String, Any>>{
        return try {
            val requestInfo = apiService.loginWalk(request.asServiceMap())
            val result= requestInfo.await()
            UseCaseResult.Success(result)
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }





    /**
     * BIN lookup with only a body; this wrapper adds no headers.
     */
    suspend fun authBinLookUp(request: Map<String, Any?>): UseCaseResult<HashMap<String, Any>> {
        return try {
            val binResponse = apiService.authBinLookUp(request = request.asServiceMap()).await()
            UseCaseResult.Success(binResponse)
        } catch (ex: Exception) {
            UseCaseResult.Error(ex)
        }
    }

    /**
     * The Bearer prefix is added here, so callers pass the bare token; a value that already starts
     * with Bearer is sent as Bearer Bearer followed by the token. The card number travels as its
     * own argument, apart from the body map.
     */
    suspend fun cardInfoBinLookUp(
        token: String,
        cardNumber: String,
        request: Map<String, Any?>
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            val binResponse =
                apiService.cardInfoBinLookUp(
                    token = "Bearer ".plus(token),
                    request = request.asServiceMap(),
                    cardNumber = cardNumber
                ).await()
            UseCaseResult.Success(binResponse)
        } catch (ex: Exception) {
            UseCaseResult.Error(ex)
        }
    }

    /**
     * The Old pair calls different service methods, and cardInfoBinLookUpOld takes no separate
     * card number.
     */
    suspend fun authBinLookUpOld(request: Map<String, Any?>): UseCaseResult<HashMap<String, Any>> {
        return try {
            val binResponse = apiService.authBinLookUpOld(request = request.asServiceMap()).await()
            UseCaseResult.Success(binResponse)
        } catch (ex: Exception) {
            UseCaseResult.Error(ex)
        }
    }

    suspend fun cardInfoBinLookUpOld(
            token: String,
            request: Map<String, Any?>
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            // The string template gives the same Bearer prefix as plus does in cardInfoBinLookUp.
            val binResponse =
                    apiService.cardInfoBinLookUpOld("Bearer $token", request = request.asServiceMap()).await()
            UseCaseResult.Success(binResponse)
        } catch (ex: Exception) {
            UseCaseResult.Error(ex)
        }
    }

    /** A request to a full URL with a bearer token; its values are named by its kind. */
    suspend fun makeRequest(parameters: APIServiceParameters): UseCaseResult<HashMap<String, Any?>> {
        // Headers are rebuilt on each call, with a JSON Accept and the parameters' token as a
        // bearer credential.
        return try {
            val headers = hashMapOf<String, Any>("Accept" to "application/json", "Authorization" to "Bearer ${parameters.token}")
            // Only AuthBinLookUpCardNo has a body layout: params1 to params5 fill TraderId,
            // Amount, SiteName, CountryCode and CardNumber in that order. Any other authType sends
            // an empty map.
            val request = when (parameters.authType) {
                AuthBinLookUpCardNo -> hashMapOf("TraderId" to parameters.params1, "Amount" to parameters.params2,
                    "SiteName" to parameters.params3, "CountryCode" to parameters.params4, "CardNumber" to parameters.params5)
                else -> hashMapOf()
            }.asServiceMap()
            // isPost picks the POST or GET service method for the full URL in parameters.url. Both
            // return a Retrofit Response, so an HTTP error status arrives as a value rather than
            // an exception.
            val response = if (parameters.isPost) apiService.post(parameters.url, request, headers) else apiService.get(parameters.url, request, headers)
            val body = response.body()
            // Turning that case into an HttpException gives callers the same Error shape as the
            // awaited calls. A 2xx response with no body also counts as a failure, so Success here
            // always carries a non-null body.
            if (!response.isSuccessful || body == null) throw HttpException(response)
            UseCaseResult.Success(body)
        } catch (ex: Exception) {
            UseCaseResult.Error(ex)
        }
    }

    suspend fun sendEmailReceipt(
        request: Map<String, Any?>,
        headerMap: Map<String, Any?>
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            // Both maps pass through asServiceMap, so either may hold null values from the caller.
            val emailReceipt = apiService.sendEmailReceipt(headerMap.asServiceMap(), request.asServiceMap()).await()
            UseCaseResult.Success(emailReceipt)
        } catch (ex: Exception) {
            UseCaseResult.Error(ex)
        }
    }

    /**
     * SMS receipt takes the two HashMaps as they are, with no conversion.
     */
    suspend fun sendSMSReceipt(
        request: HashMap<String, Any>,
        headerMap: HashMap<String, Any>
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            val smsReceipt = apiService.sendSmsReceipt(headerMap, request).await()
            UseCaseResult.Success(smsReceipt)
        } catch (ex: Exception) {
            UseCaseResult.Error(ex)
        }
    }

    /**
     * Gift card request sent with the common API headers and the converted body.
     */
    suspend fun giftCard(request: Map<String, Any?>): UseCaseResult<HashMap<String, Any>> {
        return try {
            val giftCardResponse =
                apiService.giftCard(MPSSOManager.getCommonApiHeader(), request.asServiceMap()).await()
            UseCaseResult.Success(giftCardResponse)
        } catch (ex: Exception) {
            UseCaseResult.Error(ex)
        }
    }

    suspend fun sendGiftCardSms(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            // Both headers are written into the MPServiceRequest itself, replacing any same-named
            // entries, and they stay there if the object is reused.
            request.requestHeaders.put("Content-Type", "application/json")
            request.requestHeaders.put("token", Constants.TOKEN)
            val jsonBody = request.requestParams
            val giftCardSmsResponse =
                apiService.sendGiftCardSms(request.requestHeaders, jsonBody).await()
            UseCaseResult.Success(giftCardSmsResponse)
        } catch (ex : Exception) {
            UseCaseResult.Error(ex)
        }
    }

    /**
     * Refund sent with headers, params and pathUrl exactly as the request holds them.
     */
    suspend fun authNetRefundRequest(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            val jsonBody = request.requestParams
            val authNetRefundResponse =
                apiService.authNetRefundRequest(
                    request.requestHeaders,
                    jsonBody,
                    request.pathUrl
                ).await()
            UseCaseResult.Success(authNetRefundResponse)
        } catch (ex : Exception) {
            UseCaseResult.Error(ex)
        }
    }

    suspend fun authNetTipRequest(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            val jsonBody = request.requestParams
            val authNetTipResponse =
                apiService.authNetTipRequest(request.requestHeaders, jsonBody, request.pathUrl)
                    .await()
            UseCaseResult.Success(authNetTipResponse)
        } catch (ex : Exception) {
            UseCaseResult.Error(ex)
        }
    }

    // Suspend wrappers that call the API service and return a UseCaseResult for each request.


    suspend fun giftCardVerify(request: HashMap<String, Any>): UseCaseResult<HashMap<String, Any>> {
        // Takes the common headers through the commonApiHeader property rather than
        // getCommonApiHeader().
        return try {
            val response: HashMap<String, Any> =
                apiService.giftCardVerify(MPSSOManager.commonApiHeader, request).await()
            UseCaseResult.Success(response)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * The invoice is returned as raw text, not parsed into a map.
     */
    suspend fun getInvoice(
        request: Map<String, Any?>, headerMap: HashMap<String, Any>
    ): UseCaseResult<String> {
        return try {
            val response: String = apiService.getInvoice(headerMap, request.asServiceMap()).await()
            UseCaseResult.Success(response)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun sendInvoiceByPhoneNo(
        request: Map<String, Any?>, headerMap: HashMap<String, Any>
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            val response: HashMap<String, Any> =
                apiService.sendInvoiceByPhoneNo(headerMap, request.asServiceMap()).await()
            UseCaseResult.Success(response)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun sendInvoiceByEmailID(
        request: Map<String, Any?>, headerMap: HashMap<String, Any>
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            val response: HashMap<String, Any> =
                apiService.sendInvoiceByEmailID(headerMap, request.asServiceMap()).await()
            UseCaseResult.Success(response)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * Argument order here is headers, path, params, not the headers, params, path order of most
     * MPServiceRequest wrappers; it follows the service method's parameter order.
     */
    suspend fun sendPaymentLink(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            val response: HashMap<String, Any> = apiService.sendPaymentLink(
                request.requestHeaders, request.pathUrl, request.requestParams
            ).await()
            UseCaseResult.Success(response)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun uploadLogs(
        request: Map<String, Any?>,
        headerMap: HashMap<String, Any>
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            // deviceID comes from MPUtility.deviceID and is written into the caller's map, as in
            // advanceSearchOrder.
            headerMap["deviceID"] = MPUtility.deviceID
            val response: HashMap<String, Any> =
                apiService.uploadLogs(headerMap, request.asServiceMap()).await()
            UseCaseResult.Success(response)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * The endpoint is given per call, and queryParams go through asServiceMap; the report comes
     * back as raw text.
     */
    suspend fun getDynamicReport(
        endpoint: String,
        queryParams : Map<String, Any?>,
        apiHeader: HashMap<String, Any>
    ):UseCaseResult<String> {
        return try {
            val response: String =
                apiService.getDynamicReport(apiHeader, endpoint, queryParams.asServiceMap()).await()
            UseCaseResult.Success(response)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * Response<Void> means the status reaches the caller even when the server answers with an
     * error code, so Success here does not by itself mean the session was accepted; the caller
     * checks isSuccessful or the code.
     */
    suspend fun cardConnectSessionRequest(
        apiKey: String, request: HashMap<String, String>
    ): UseCaseResult<Response<Void>> {
        return try {
            // The service's first parameter keeps its default value
            val response: Response<Void> =
                apiService.cardConnectSessionRequest(authorization = apiKey, request = request).await()
            UseCaseResult.Success(response)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * Auth request with caller-built headers and body, returning the parsed map.
     */
    suspend fun cardConnectAuthRequest(
        requestHeader: HashMap<String, Any>, request: HashMap<String, Any>
    ): UseCaseResult<java.util.HashMap<String, Any>> {
        return try {
            val response: HashMap<String, Any> =
                apiService.cardConnectAuthRequest(requestHeader, request).await()
            UseCaseResult.Success(response)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun cardConnectTransactionReadManual(
        requestHeader: HashMap<String, Any>, request: HashMap<String, Any>
    ): UseCaseResult<java.util.HashMap<String, Any>> {
        return try {
            val response: HashMap<String, Any> =
                apiService.cardConnectTransactionReadManual(requestHeader, request).await()
            UseCaseResult.Success(response)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }



    // Suspending CardConnect requests; each call awaits the API response and wraps
    // the outcome, or any exception thrown, in a UseCaseResult.


    suspend fun cardConnectCancelBoltRequest(requestHeader:Map<String,Any?>,request:Map<String,Any?>):UseCaseResult<HashMap<String,Any?>>{
        return try{
            UseCaseResult.Success(apiService.cardConnectCancelBoltRequest(requestHeader.asServiceMap(),request.asServiceMap()).await())
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }

    suspend fun cardConnectEVMTransaction(request: MPServiceRequest):UseCaseResult<HashMap<String,Any?>>{
        return try{
            UseCaseResult.Success(apiService.cardConnectEVMTransaction(request.requestHeaders,request.requestParams).await())
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }

    /**
     * Inquiry sends headers and a path only, with no body.
     */
    suspend fun cardConnectInquiryRequest(headerMap:Map<String,Any?>,path:String):UseCaseResult<HashMap<String,Any?>>{
        return try{
            UseCaseResult.Success(apiService.cardConnectInquiryRequest(headerMap.asServiceMap(),path).await())
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }
    /**
     * The batch close result is typed Any and returned exactly as the service method yields it.
     */
    suspend fun cardConnectCloseBatch(headerMap:HashMap<String,Any>,path:String):UseCaseResult<Any>{
        return try{
            UseCaseResult.Success(apiService.cardConnectCloseBatch(headerMap,path).await())
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }
    suspend fun cardConnectBatchSattlement(headerMap:HashMap<String,Any?>,request:HashMap<String,Any?>):UseCaseResult<Any>{
        return try{
            UseCaseResult.Success(apiService.cardConnectBatchSattlement(headerMap,request).await())
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }

    /**
     * Open-batch and closed-batch refunds call different service methods, and this closed-batch
     * one sends no pathUrl.
     */
    suspend fun cardConnectRefundInCloseBatchRequest(request: MPServiceRequest):UseCaseResult<HashMap<String,Any?>>{
        return try{
            UseCaseResult.Success(apiService.cardConnectRefundInCloseBatchRequest(request.requestHeaders,request.requestParams).await())
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }
    suspend fun cardConnectEndSessionRequest(requestHeader:HashMap<String,Any>,request:HashMap<String,Any>):UseCaseResult<HashMap<String,Any?>>{
        return try{
            UseCaseResult.Success(apiService.cardConnectEndSessionRequest(requestHeader,request).await())
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }
    /**
     * Capture, open-batch refund and void each pass pathUrl as well as headers and params.
     */
    suspend fun cardConnectCaptureRequest(request: MPServiceRequest):UseCaseResult<HashMap<String,Any>>{
        return try{
            UseCaseResult.Success(apiService.cardConnectCaptureRequest(request.requestHeaders,request.requestParams,request.pathUrl).await())
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }

    suspend fun cardConnectRefundInOpenBatchRequest(request: MPServiceRequest):UseCaseResult<HashMap<String,Any?>>{
        return try{
            UseCaseResult.Success(apiService.cardConnectRefundInOpenBatchRequest(request.requestHeaders,request.requestParams,request.pathUrl).await())
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }
    suspend fun cardConnectVoidTransactionRequest(request: MPServiceRequest):UseCaseResult<HashMap<String,Any?>>{
        return try{
            UseCaseResult.Success(apiService.cardConnectVoidTransactionRequest(request.requestHeaders,request.requestParams,request.pathUrl).await())
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }

    // Suspend functions that call the backend API through Retrofit and wrap each outcome in a UseCaseResult.


        suspend fun requestToGetTransDetailListFromParamDict(request:HashMap<String, String>):UseCaseResult<HashMap<String, Any>> {
            // Named arguments send MPSSOManager's common headers as map and the caller's String
            // map as request.
            try {
                val mRequest = apiService.requestToGetTransDetailListFromParamDict(
                    map = MPSSOManager.getCommonApiHeader(),
                    request = request)
                // await() suspends until the response arrives. Any exception it throws is caught
                // below and returned as Error, so callers never see a throw.
                return UseCaseResult.Success(data = mRequest.await())
            } catch (e: Exception) {
                return UseCaseResult.Error(exception = e)
            }
        }

        /**
         * Nullable header and request maps are passed on as given; this wrapper substitutes no
         * empty maps.
         */
        suspend fun requestToFetchTransactionDetail(
            request: HashMap<String, Any>?,
            header:HashMap<String, Any>?): UseCaseResult<HashMap<String, Any>> {
            try {
                val mRequest = apiService.requestToFetchTransactionDetail(
                    header, request
                )
                return UseCaseResult.Success(data = mRequest.await())
            } catch (e: Exception) {
                return UseCaseResult.Error(exception = e)
            }
        }

        /**
         * Success may carry a null String, since the type argument is String?.
         */
        suspend fun getIPFromPaxReader(request:HashMap<String, Any>):UseCaseResult<String?> {
            try {
                val mRequest = apiService.getIPFromPaxReader(
                    request
                )
                return UseCaseResult.Success(data = mRequest.await())
            } catch (e: Exception) {
                return UseCaseResult.Error(exception = e)
            }
        }

        /**
         * Sends the three fields that the requestToGetMqttCredentials(serialNum) builder below
         * fills: headers, params and pathUrl. The serviceURl that builder also sets is not passed
         * here.
         */
        suspend fun requestToGetMqttCredentials(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
            try {
                val mRequest = apiService.requestToGetMqttCredentials(
                    request.requestHeaders,
                    request.requestParams,
                    request.pathUrl
                )
                return UseCaseResult.Success(data = mRequest.await())
            } catch (e: Exception) {
                return UseCaseResult.Error(exception = e)
            }
        }

        suspend fun requestToTipAdjustMQTT(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
            try {
                val mRequest = apiService.requestToTipAdjustMQTT(
                    request.requestHeaders,
                    request.requestParams,
                    request.pathUrl
                )
                return UseCaseResult.Success(data = mRequest.await())
            } catch (e: Exception) {
                return UseCaseResult.Error(exception = e)
            }
        }

        /**
         * Calls the service method spelled notifycustomer; only headers and params go out.
         */
        suspend fun notifyCustomer(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
            try {
                val mRequest = apiService.notifycustomer(
                    request.requestHeaders,
                    request.requestParams)
                return UseCaseResult.Success(data = mRequest.await())
            } catch (e: Exception) {
                return UseCaseResult.Error(exception = e)
            }
        }

        suspend fun requestToSendGenericMessage(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
            try {
                val mRequest = apiService.requestToSendGenericMessage(
                    request.requestHeaders,
                    request.requestParams)
                return UseCaseResult.Success(data = mRequest.await())
            } catch (e: Exception) {
                return UseCaseResult.Error(exception = e)
            }
        }

        suspend fun requestToSendOrderCompleteMessage(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
            try {
                val mRequest = apiService.requestToSendOrderCompleteMessage(
                    request.requestHeaders,
                    request.requestParams)
                return UseCaseResult.Success(data = mRequest.await())
            } catch (e: Exception) {
                return UseCaseResult.Error(exception = e)
            }
        }

        /**
         * Balance request sends headers only, while the redeem call below also sends params.
         */
        suspend fun connectPayBalance(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
            try {
                val mRequest = apiService.connectPayBalance(
                    request.requestHeaders
                )
                return UseCaseResult.Success(data = mRequest.await())
            } catch (e: Exception) {
                return UseCaseResult.Error(exception = e)
            }
        }

        suspend fun connectPayRedeem(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
            try {
                val mRequest = apiService.connectPayRedeem(
                    request.requestHeaders,
                    request.requestParams
                )
                return UseCaseResult.Success(data = mRequest.await())
            } catch (e: Exception) {
                return UseCaseResult.Error(exception = e)
            }
        }


    // Builds API requests and sends them through the API service, wrapping each
    // outcome in a UseCaseResult.


        private val mirefenSearchServiceURL = "/api/v3/"
        /**
         * Built once when MPApiHelper is initialised, from the relative path above. setApiService
         * replaces apiService only, never this one.
         */
        private var searchApiService : ApiInterface = RetrofitUtil.createSearchApiService(mirefenSearchServiceURL)


    /**
     * serviceURl is mqttURL followed directly by index.php/apis/, so mqttURL needs its own
     * trailing slash. The params pair the serial number with the partner ID and the connection
     * bucket name.
     */
    fun requestToGetMqttCredentials(serialNum:String): MPServiceRequest{
        return MPServiceRequest().apply {
            serviceURl = Constants.mqttURL + "index.php/apis/"
            pathUrl = "getqpsauth"
            requestParams = hashMapOf(
                "serialNumber" to serialNum,
                "partnerID" to MPCommonFunctions.portalAPIParterID,
                "connID" to MPCommonFunctions.bucketNameForAPIConnection
            )
            requestHeaders = MPSSOManager.commonApiHeader
        }
    }

    /**
     * Success here may hold null, and the map allows null keys, as the type arguments declare.
     */
    suspend fun tsysCommonPaymentRequest(
        request : MPServiceRequest
    ) : UseCaseResult<HashMap<String?,Any>?> {
        return try {
            val responseBody = apiService.tsysCommonPaymentRequest(
                request.requestHeaders,
                request.requestParams
            ).await()
            UseCaseResult.Success(responseBody)
        } catch (exception : Exception) {
           UseCaseResult.Error(exception)
        }
    }

    suspend fun requestToUpdateOrderSummaryStatus(
        request : MPServiceRequest
    ) : UseCaseResult<HashMap<String?,Any>?> {
        return try {
            val responseBody = apiService.requestToUpdateOrderSummaryStatus(
                request.requestHeaders,
                request.requestParams,
                request.pathUrl
            ).await()
            UseCaseResult.Success(responseBody)
        } catch (exception : Exception) {
            UseCaseResult.Error(exception)
        }
    }

    /**
     * Returns the Retrofit Response, so error statuses come back inside Success with their code
     * and error body.
     */
    suspend fun requestToPositiveWeblinkCommonGetRequest(
        request : MPServiceRequest
    ) : UseCaseResult<Response<Map<String, Any>>> {
        return try {
            val responseBody = apiService.createPositiveWeblinkCommonRequest(
                request.requestHeaders,
                request.requestParams
            ).await()
            UseCaseResult.Success(responseBody)
        } catch (exception : Exception) {
            UseCaseResult.Error(exception)
        }
    }
    /**
     * Sends params as the body and paramsQueryMap separately, then returns the raw text.
     */
    suspend fun createPositiveWeblinkCommonPOSTRequest(requestObject : MPServiceRequest) : UseCaseResult<String?> {
        return try {
            val responseBody = apiService.createPositiveWeblinkCommonPOSTRequest(
                requestObject.requestHeaders,
                requestObject.requestParams,
                requestObject.paramsQueryMap
            ).await()
            UseCaseResult.Success(responseBody)
        } catch (exception : Exception) {
            UseCaseResult.Error(exception)
        }
    }

    /**
     * Transaction, search and adjust requests call separate service methods; only the adjust
     * request passes pathUrl.
     */
    suspend fun clearentTransactionRequest(request : MPServiceRequest) : UseCaseResult<HashMap<String?,Any>?> {
        return try {
            val responseBody = apiService.clearentTransactionRequest(request.requestHeaders,
                request.requestParams).await()
            UseCaseResult.Success(responseBody)
        } catch (exception : Exception) {
            UseCaseResult.Error(exception)
        }
    }

    suspend fun clearentSearchTransactionRequest(request : MPServiceRequest) : UseCaseResult<HashMap<String?,Any>?> {
        return try {
            val responseBody = apiService.clearentSearchTransactionRequest(request.requestHeaders,
                request.requestParams).await()
            UseCaseResult.Success(responseBody)
        } catch (exception : Exception) {
            UseCaseResult.Error(exception)
        }
    }
    /**
     * This variant returns the Response around a String body, so the status code stays visible to
     * the caller.
     */
    suspend fun clearentTransactionRequestTest(request : MPServiceRequest) : UseCaseResult<Response<String?>?> {
        return try {
            val responseBody = apiService.clearentTransactionRequestTest(request.requestHeaders,
                request.requestParams).await()
            UseCaseResult.Success(responseBody)
        } catch (exception : Exception) {
            UseCaseResult.Error(exception)
        }
    }

    suspend fun clearentAdjustTransactionRequest(request : MPServiceRequest) : UseCaseResult<HashMap<String?,Any>?> {
        return try {
            val responseBody = apiService.clearentAdjustTransactionRequest(
                request.requestHeaders,
                request.requestParams,
                request.pathUrl
            ).await()
            UseCaseResult.Success(responseBody)
        } catch (exception : Exception) {
            UseCaseResult.Error(exception)
        }
    }
    /**
     * Batch close sends headers only. Like the other Response-typed calls below, it succeeds for
     * any HTTP status that produces a response.
     */
    suspend fun createQuestBatchCloseRequest(request : MPServiceRequest) : UseCaseResult<Response<Any>> {
        return try {
            val responseBody = apiService.createQuestBatchCloseRequest(request.requestHeaders).await()
            UseCaseResult.Success(responseBody)
        } catch (exception : Exception) {
            UseCaseResult.Error(exception)
        }
    }


    suspend fun createQuestBatchDetailRequest(request: MPServiceRequest): UseCaseResult<Response<Any>> {
        return try {
            val result = apiService.createQuestBatchDetailRequest(
                request.requestHeaders
            )
            UseCaseResult.Success(result.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createQuestSingleTransactionRequest(request: MPServiceRequest): UseCaseResult<Response<Any>> {
        return try {
            val result = apiService.createQuestSingleTransactionRequest(
                request.requestHeaders,
                request.requestParams
            )
            UseCaseResult.Success(result.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * Local report request takes headers and a path, with no params.
     */
    suspend fun createPaidYetLocalReportRequest(request: MPServiceRequest): UseCaseResult<Response<Any>> {
        return try {
            val result = apiService.createPaidYetLocalReportRequest(
                request.requestHeaders,
                request.pathUrl
            )
            UseCaseResult.Success(result.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createPaidYetTokenRequest(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createPaidYetTokenRequest(
                request.requestHeaders,
                request.requestParams,
                request.pathUrl
            )
            UseCaseResult.Success(result.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createPaidYetCommonRequest(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createPaidYetCommonRequest(
                request.requestHeaders,
                request.requestParams,
                request.pathUrl
            )
            UseCaseResult.Success(result.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createPOSTCommonRequest(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createPOSTCommonRequest(
                request.requestHeaders,
                request.requestParams,
                request.pathUrl
            )
            UseCaseResult.Success(result.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * The result map of this call allows null values.
     */
    suspend fun createPaidYetPatchRequest(request: MPServiceRequest): UseCaseResult<HashMap<String, Any?>> {
        return try {
            val result = apiService.createPaidYetPatchRequest(
                request.requestHeaders,
                request.requestParams,
                request.pathUrl
            )
            UseCaseResult.Success(result.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * Calls the service method spelled createCommonPOSPathRequest.
     */
    suspend fun createCommonPOSTPathRequest(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createCommonPOSPathRequest(
                request.requestHeaders,
                request.requestParams,
                request.pathUrl
            )
            UseCaseResult.Success(result.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createPaidYetCommonGetRequest(request: MPServiceRequest): UseCaseResult<Response<Any>> {
        return try {
            val result = apiService.createPaidYetCommonGetRequest(
                request.requestHeaders,
                request.requestParams,
            )
            UseCaseResult.Success(result.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun requestToGetLatestClockIn(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            val requestMap = request.requestParams
            val result = apiService.requestToGetLatestClockIn(
                request.requestHeaders,
                requestMap
            )
            UseCaseResult.Success(result.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    // Suspend request functions that call the API service for integration tokens, uploads and
    // Dejavoo gift card requests, and map the results or errors to UseCaseResult.


    suspend fun requestToGetMirefenIntegrationToken(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        // The integration token, refresh and upload calls each send headers, params and pathUrl
        // and return the parsed map.
        return try {
            UseCaseResult.Success(
                apiService.requestToGetMirefenIntegrationToken(
                    request.requestHeaders,
                    request.requestParams,
                    request.pathUrl
                ).await()
            )
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun requestToGetRefreshIntegrationToken(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            UseCaseResult.Success(
                apiService.requestToGetRefreshIntegrationToken(
                    request.requestHeaders,
                    request.requestParams,
                    request.pathUrl
                ).await()
            )
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun requestToUploadIntegrationObject(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            UseCaseResult.Success(
                apiService.requestToUploadIntegrationObject(
                    request.requestHeaders,
                    request.requestParams,
                    request.pathUrl
                ).await()
            )
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun requestCommonDejavoo(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            val params = request.requestParams
            UseCaseResult.Success(
                apiService.requestCommonDejavoo(
                    request.requestHeaders,
                    params,
                    request.pathUrl
                ).await()
            )
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * Sends paramsQueryMap with the path and no body; the reply comes back as raw text.
     */
    suspend fun createDejavooGiftCardRequest(service: MPServiceRequest): UseCaseResult<String> {
        return try {
            UseCaseResult.Success(
                apiService.createDejavooGiftCardRequest(
                    service.requestHeaders,
                    service.pathUrl,
                    service.paramsQueryMap,
                ).await()
            )
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun dejavooGiftCard(service: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            // Gson serialises requestParams into a JSON string sent as an application/json body,
            // so this request does not go through Retrofit's body converter.
            val json = Gson().toJson(service.requestParams)
            val requestBody = json.toRequestBody("application/json".toMediaType())
            val response = apiService.createDejavooGiftCard(
                service.requestHeaders,
                service.pathUrl,
                requestBody
            ).await()
            // The raw body is parsed here. Gson turns JSON numbers in an untyped map into Double,
            // so an amount of 5 comes back as 5.0. An empty body makes fromJson return null, which
            // fails the non-null declaration and ends in the last catch.
            val result: HashMap<String, Any> = Gson().fromJson(
                response.string(),
                object : TypeToken<HashMap<String, Any>>() {}.type
            )
            UseCaseResult.Success(result)
        } catch (e: HttpException) {
            // Parse error body
            val errorResponse = e.response()?.errorBody()?.string()
            // The HttpException branch must stay above the generic catch, which would otherwise
            // take it too. The error body is consumed by the string() call above.
            val gson = Gson()
            try {
                val errorMap: Map<String, Any> = gson.fromJson(
                    errorResponse,
                    object : TypeToken<Map<String, Any>>() {}.type
                )
                // With status 400 and body {"GeneralResponse": {"DetailedMessage": "Declined"}},
                // the Error message is Declined. Without that nested string it is HTTP 400:
                // Unknown error.
                val generalResponse = errorMap["GeneralResponse"] as? Map<*, *>
                UseCaseResult.Error(
                    Exception(
                        generalResponse?.get("DetailedMessage") as? String
                            ?: "HTTP ${e.code()}: Unknown error"
                    )
                )
            } catch (parseException: Exception) {
                // Reached when the error body is malformed JSON, or is null or empty so that
                // fromJson yields null for a non-null Map. Only the status code survives, and the
                // HttpException itself is not attached.
                UseCaseResult.Error(Exception("HTTP ${e.code()}: Failed to parse error body"))
            }
        } catch (e: Exception) {
            // Network and other failures outside the HTTP error path keep their own exception.
            UseCaseResult.Error(e)
        }
    }


    /**
     * A call on the current service's base URL: path relative to it, params as the query of a GET
     * or the JSON body of a POST or PUT. With hastHeaders the request carries requestHeaders, or
     * headerParam when no requestHeaders are given; with both, headerParam is the query of a GET.
     * The callback gets the response body, or an MPError whose errorCode is the HTTP status and
     * whose errorResponse is the error body; a success with an empty body is the error "empty body".
     */
    suspend fun <T, R> getApiData(
        path: String = "",
        params: Map<String, Any?>? = null,
        methodType: String = MPServicesConstants.METHOD_TYPE_POST,
        isJson: Boolean = true,
        hastHeaders: Boolean = false,
        headerParam: Map<String, Any?>? = null,
        requestHeaders: Map<String, Any?>? = null,
        callback: (Any?, MPError?) -> Unit = { _, _ -> }
    ) {
        // Headers are filled only when hastHeaders is set; requestHeaders wins over headerParam,
        // and entries with null values are dropped. For example, a null requestHeaders and
        // headerParam {a: 1, b: null} give headers {a: 1}.
        val headers = HashMap<String, Any>()
        if (hastHeaders) (requestHeaders ?: headerParam)?.forEach { (key, value) -> if (value != null) headers[key] = value }
        // The body comes from params, or from headerParam when params is null and requestHeaders
        // is present, again without null values. With all three null it stays empty.
        val body = HashMap<String, Any>()
        (params ?: (if (requestHeaders != null) headerParam else null))?.forEach { (key, value) -> if (value != null) body[key] = value }
        // A body that is not JSON goes as the query of the request.
        val url = if (isJson || methodType == MPServicesConstants.METHOD_TYPE_GET || body.isEmpty()) path
        else path + "?" + body.entries.joinToString("&") { it.key + "=" + java.net.URLEncoder.encode(it.value.toString(), "UTF-8") }
        // The URL above matters only for a non-JSON POST or PUT. For example, isJson false, POST
        // and body {q: a b} give path?q=a+b, since URLEncoder encodes a space as a plus. Keys are
        // not encoded, and HashMap iteration decides the parameter order.
        try {
            // Any methodType other than GET or PUT is sent as a POST.
            val response = when (methodType) {
                // GET uses the bare path and hands the body map to the service's get method.
                MPServicesConstants.METHOD_TYPE_GET -> apiService.get(path, body, headers)
                // PUT and POST send the body only in JSON mode. Otherwise an empty map is sent and
                // the values travel in the URL.
                MPServicesConstants.METHOD_TYPE_PUT -> apiService.put(url, if (isJson) body else HashMap(), headers)
                else -> apiService.post(url, if (isJson) body else HashMap(), headers)
            }
            // The callback runs inside the try, so if it throws on this success path, the generic
            // catch below calls it again with an MPError.
            if (response.isSuccessful) {
                callback(response.body(), null)
            } else {
                // The error body is read through MPUtility. Its message entry, when it is a
                // String, becomes the MPError message, otherwise the HTTP reason phrase does, and
                // the parsed map is also the callback's first argument.
                val errorBody = MPUtility.getHashMapFromError(HttpException(response))
                callback(errorBody, MPError(errorBody?.get("message") as? String ?: response.message()).apply {
                    // Status as text; for example, a 404 response gives errorCode 404.
                    errorCode = response.code().toString()
                    errorResponse = errorBody
                })
            }
        } catch (e: java.io.EOFException) {
            // This clause must stay above the generic one, which would otherwise take the
            // EOFException.
            callback(null, MPError("empty body").apply { errorCode = "200" })
        } catch (e: Exception) {
            // A SocketTimeoutException is tagged apitimeout in errorType. Every other failure
            // leaves errorType empty, and a null exception message becomes Failed.
            callback(null, MPError(e.message ?: "Failed").apply { errorType = if (e is java.net.SocketTimeoutException) "apitimeout" else "" })
        }
    }
}
