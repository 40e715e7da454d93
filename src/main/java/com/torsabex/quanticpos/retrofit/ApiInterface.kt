/*
 * Declares the HTTP endpoints the app calls, as a Retrofit service interface: Retrofit builds the
 * implementation at runtime, and each method turns its arguments into one request resolved against
 * the base URL of the Retrofit instance that created the service. Most bodies and answers are
 * untyped HashMaps that the instance's converter writes and reads, so field names and value types
 * are checked only by callers. Methods returning Deferred need a coroutine call adapter on that
 * instance and are awaited by the caller, while the suspend methods near the end use Retrofit's
 * own coroutine support. Many methods target "." or a {path}/{url} placeholder, so the host a call
 * reaches depends on which instance's base URL is used.
 */
package com.torsabex.quanticpos.retrofit

import com.torsabex.quanticpos.model.LoginResponse
import com.torsabex.quanticpos.model.OrderWebhookResponseObject
import kotlinx.coroutines.Deferred
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Relative paths below are appended to the base URL's path only when that base ends with a slash,
 * which Retrofit requires; a base ending in /v1/ turns "webservice/advancedsearch" into
 * /v1/webservice/advancedsearch.
 */
interface ApiInterface {
    /**
     * "." resolves to the base URL itself, so the whole login address comes from the instance; the
     * String-only body is written as JSON and the answer is read into LoginResponse.
     */
    @POST(".")
    fun loginUserAsync(@HeaderMap header: HashMap<String, Any>, @Body request: HashMap<String, String>): Deferred<LoginResponse>

    @POST("webservice/advancedsearch")
    fun advanceSearchOrders(@HeaderMap header: HashMap<String, Any>, @Body request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    /**
     * Has the same annotations and parameter shape as authBinLookUpOld, so both send an identical
     * request; Kotlin callers that omit accept send "application/json".
     */
    @POST("auth")
    fun authBinLookUp(@Header("Accept") accept: String = "application/json", @Body request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    @POST("auth")
    fun authBinLookUpOld(@Header("Accept") accept: String = "application/json", @Body request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    /**
     * card_number fills one path segment and is percent-encoded, and every query map entry becomes
     * a query parameter; Retrofit throws when the call is built if a key or value is null.
     */
    @GET("Api/BinInfo/{card_number}")
    fun cardInfoBinLookUp(@Header("Authorization") token: String, @Header("Accept") accept: String = "application/json", @Header("Content-Type") contentType: String = "text/plain", @Path("card_number") cardNumber: String, @QueryMap request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    @GET("bininfo/cardinfo")
    fun cardInfoBinLookUpOld(@Header("Authorization") token: String, @Header("Accept") accept: String = "application/json", @QueryMap request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    /**
     * The path value fills a single segment: Retrofit percent-encodes a slash in it, so "a/b" is
     * sent as "a%2Fb" rather than as two segments; authNetRefundRequest works the same way.
     */
    @POST("{path}")
    fun authNetTipRequest(@HeaderMap headers: HashMap<String, Any>, @Body request: HashMap<String, Any>, @Path("path") path: String): Deferred<HashMap<String, Any>>

    @POST("{path}")
    fun authNetRefundRequest(@HeaderMap headers: HashMap<String, Any>, @Body request: HashMap<String, Any>, @Path("path") path: String): Deferred<HashMap<String, Any>>

    /**
     * Sends a PUT to the fixed "auth" segment; only the header map and the body vary between
     * calls.
     */
    @PUT("auth")
    fun cardConnectAuthRequest(@HeaderMap map: HashMap<String, Any>, @Body request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    @PUT("{path}")
    fun cardConnectCaptureRequest(@HeaderMap map: HashMap<String, Any>, @Body request: HashMap<String, Any>, @Path("path") path: String): Deferred<HashMap<String, Any>>

    /**
     * Both maps are typed to allow null values, yet Retrofit throws IllegalArgumentException for a
     * null header or query value, so callers must leave null entries out; the Any result takes
     * whatever shape the converter reads, object or array.
     */
    @GET("settlestat")
    fun cardConnectBatchSattlement(@HeaderMap map: HashMap<String, Any?>, @QueryMap request: HashMap<String, Any?>): Deferred<Any>

    /**
     * The caller's value is appended after the fixed "closebatch/" segment as one encoded segment.
     */
    @GET("closebatch/{path}")
    fun cardConnectCloseBatch(@HeaderMap map: HashMap<String, Any>, @Path("path") path: String): Deferred<Any>

    /**
     * Values in the answer may be null, so readers of this map and of the disconnect answer must
     * check each field.
     */
    @POST("cancel")
    fun cardConnectCancelBoltRequest(@HeaderMap map: HashMap<String, Any>, @Body request: HashMap<String, Any>): Deferred<HashMap<String, Any?>>

    @POST("disconnect")
    fun cardConnectEndSessionRequest(@HeaderMap map: HashMap<String, Any>, @Body request: HashMap<String, Any>): Deferred<HashMap<String, Any?>>

    @GET("inquireByOrderid/{path}")
    fun cardConnectInquiryRequest(@HeaderMap map: HashMap<String, Any>, @Path("path") path: String): Deferred<HashMap<String, Any?>>

    /**
     * The full path comes from the caller, while cardConnectRefundInCloseBatchRequest below always
     * targets the fixed "refund" segment.
     */
    @PUT("{path}")
    fun cardConnectRefundInOpenBatchRequest(@HeaderMap map: HashMap<String, Any>, @Body request: HashMap<String, Any>, @Path("path") path: String): Deferred<HashMap<String, Any?>>


    @PUT("refund")
    fun cardConnectRefundInCloseBatchRequest(@HeaderMap map: HashMap<String, Any>, @Body request: HashMap<String, Any>): Deferred<HashMap<String, Any?>>

    @POST("readCard")
    fun cardConnectEVMTransaction(@HeaderMap map: HashMap<String, Any>, @Body request: HashMap<String, Any>): Deferred<HashMap<String, Any?>>

    @POST("readManual")
    fun cardConnectTransactionReadManual(@HeaderMap map: HashMap<String, Any>, @Body request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    /**
     * Response<Void> discards any body, so the caller learns the outcome only from the status code
     * and headers; the Any body is serialized from its runtime type.
     */
    @POST("connect")
    fun cardConnectSessionRequest(@Header("Accept") accept: String = "application/json", @Header("Authorization") authorization: String, @Body request: Any): Deferred<Response<Void>>


    @PUT("{path}")
    fun cardConnectVoidTransactionRequest(@HeaderMap map: HashMap<String, Any>, @Body request: HashMap<String, Any>, @Path("path") path: String): Deferred<HashMap<String, Any?>>

    /**
     * The id fills the path segment; the answer's map type allows null keys.
     */
    @PUT("{id}")
    fun clearentAdjustTransactionRequest(@HeaderMap headers: HashMap<String, Any>, @Body request: HashMap<String, Any>, @Path("id") id: String): Deferred<HashMap<String?, Any>>

    @GET(".")
    fun clearentSearchTransactionRequest(@HeaderMap headers: HashMap<String, Any>, @QueryMap request: HashMap<String, Any>): Deferred<HashMap<String?, Any>>

    @POST(".")
    fun clearentTransactionRequest(@HeaderMap headers: HashMap<String, Any>, @Body request: HashMap<String, Any>): Deferred<HashMap<String?, Any>>

    /**
     * Wrapping in Response means a non-2xx status does not fail the Deferred: body() is then null
     * and the error text is in errorBody().
     */
    @POST("transactions")
    fun clearentTransactionRequestTest(@HeaderMap headers: HashMap<String, Any>, @Body request: Any): Deferred<Response<String?>>

    /**
     * GET and connectPayRedeem's PATCH both target the base URL, so balance and redeem differ only
     * by HTTP method and body.
     */
    @GET(".")
    fun connectPayBalance(@HeaderMap headers: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    @PATCH(".")
    fun connectPayRedeem(@HeaderMap headers: HashMap<String, Any>,@Body request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    @POST(".")
    fun tsysCommonPaymentRequest(@HeaderMap headers: HashMap<String, Any>, @Body request: HashMap<String, Any>): Deferred<HashMap<String?, Any>>

    /**
     * Paths are case-sensitive, so the upper-case "CAPTURE" segment must match the host exactly; a
     * Content-Type given here overrides the body's media type.
     */
    @POST("CAPTURE")
    fun createAMPResultCaptureRequest(@Header("Content-Type") contentType: String = "application/json",@Body request: HashMap<String, Any>): Deferred<HashMap<String, Any>>


    /**
     * This and the other createAMPCloud POST methods share one signature, so the caller's path
     * alone picks the command the host runs.
     */
    @POST("{path}")
    fun createAMPCloudPreAuthRequest(@Header("Content-Type") contentType: String = "application/json",@Path("path") path: String,@Body request: HashMap<String, Any>): Deferred<HashMap<String, Any>>


    @POST("{path}")
    fun createAMPCloudRefundRequest(@Header("Content-Type") contentType: String = "application/json",@Path("path") path: String,@Body request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    @POST("{path}")
    fun createAMPCloudTipAdjustRequest(@Header("Content-Type") contentType: String = "application/json",@Path("path") path: String,@Body request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    @POST("{path}")
    fun createAMPCloudCommonRequest(@Header("Content-Type") contentType: String = "application/json",@Path("path") path: String,@Body request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    @POST("{path}")
    fun createAMPCloudVoidRequest(@Header("Content-Type") contentType: String = "application/json",@Path("path") path: String,@Body request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    @POST("{path}")
    fun createAMPCloudCaptureRequest(@Header("Content-Type") contentType: String = "application/json",@Path("path") path: String,@Body request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    @POST("{path}")
    fun createAMPCloudBatchCloseRequest(@Header("Content-Type") contentType: String = "application/json",@Path("path") path: String,@Body request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    /**
     * With no parameters, the request address is exactly the instance's base URL, so the status
     * being asked for is fixed by how that instance was built.
     */
    @GET(".")
    fun createAMPCloudTransactionStatusCommand(): Deferred<HashMap<String, Any>>

    /**
     * Same address shape as its siblings but read as a String, so the caller parses the text
     * itself.
     */
    @GET(".")
    fun createAMPCloudPreAuthStatusCommand():Deferred<String>

    @GET(".")
    fun createAMPCloudPreAuthSmallStatusCommand():Deferred<HashMap<String, Any>>

    /**
     * Several POST methods below send to the same "TRANSACTION" segment; only the body tells the
     * host which operation to perform.
     */
    @POST("TRANSACTION")
    fun createAMPPreAuthRequest(@Header("Content-Type") contentType: String = "application/json", @Body request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    /**
     * This and createAMPPreAuthStatusCommand are the same GET on "TRANSACTION"; only the method
     * name tells them apart.
     */
    @GET("TRANSACTION")
    fun createAMPPreAuthSmallStatusCommand():Deferred<HashMap<String, Any>>

    @GET("TRANSACTION")
    fun createAMPPreAuthStatusCommand():Deferred<HashMap<String, Any>>

    @POST("DISPLAY")
    fun createAMPDisplayRequest(@Header("Content-Type") contentType: String = "application/json", @Body request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    @POST("PRINT")
    fun createAMPPrintRequest(@Header("Content-Type") contentType: String = "application/json",@Body request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    @POST("TRANSACTION")
    fun createAMPBatchCloseRequest(@Header("Content-Type") contentType: String = "application/json",@Body request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    @POST("TRANSACTION")
    fun createAMPVoidRequest(@Header("Content-Type") contentType: String = "application/json",@Body request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    @POST("TRANSACTION")
    fun createAMPRefundRequest(@Header("Content-Type") contentType: String = "application/json",@Body request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    @POST("TRANSACTION")
    fun createAMPCaptureRequest(@Header("Content-Type") contentType: String = "application/json",@Body request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    @POST("TRANSACTION")
    fun createAMPTipAdjustRequest (@Header("Content-Type") contentType: String = "application/json",@Body request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    @GET("TRANSACTION")
    fun createAMPTransactionStatusCommand():Deferred<HashMap<String, Any>>

    /**
     * Response<Any> keeps the status code available and leaves the body shape to the converter.
     */
    @GET(".")
    fun createPaidYetCommonGetRequest(@HeaderMap headers: HashMap<String, Any>, @QueryMap request: HashMap<String, Any>): Deferred<Response<Any>>

    @POST("{path}")
    fun createPaidYetCommonRequest(@HeaderMap headers: HashMap<String, Any>,@Body  request: HashMap<String, Any>,@Path("path") path: String): Deferred<HashMap<String, Any>>

    /**
     * A GET whose address is the caller's single path segment under the base URL, with only
     * headers added.
     */
    @GET("{path}")
    fun createPaidYetLocalReportRequest(@HeaderMap headers: HashMap<String, Any>, @Path("path") path: String): Deferred<Response<Any>>

    /**
     * PATCH answer values may be null, unlike createPaidYetCommonRequest above.
     */
    @PATCH("{path}")
    fun createPaidYetPatchRequest(@HeaderMap headers: HashMap<String, Any>,@Body  request: HashMap<String, Any>,@Path("path") path: String): Deferred<HashMap<String, Any?>>

    @POST("{path}")
    fun createPaidYetTokenRequest(@HeaderMap headers: HashMap<String, Any>,@Body  request: HashMap<String, Any>,@Path("path") path: String): Deferred<HashMap<String, Any>>

    @POST("ProcessData")
    fun magensaFirstDataAuthEMVRequest(@Body request: ArrayList<HashMap<String, Any>>?): Deferred<HashMap<String, Any>>

    /**
     * Refund, void and capture below all post to "ProcessToken" with the same signature, so the
     * list contents alone decide the operation.
     */
    @POST("ProcessToken")
    fun magensaFirstDataRefundRequest(@Body request: ArrayList<HashMap<String, Any>>?): Deferred<HashMap<String, Any>>

    @POST("ProcessToken")
    fun magensaFirstDataVoidRequest(@Body request: ArrayList<HashMap<String, Any>>?): Deferred<HashMap<String, Any>>

    @POST("ProcessToken")
    fun magensaFirstDataCaptureRequest(@Body request: ArrayList<HashMap<String, Any>>?): Deferred<HashMap<String, Any>>

    @POST("ProcessCardSwipe")
    fun magensaFirstDataAuthSwipeRequest(@Body request: ArrayList<HashMap<String, Any>>?): Deferred<HashMap<String, Any>>

    //Magensa TSYS
    @POST("ProcessData")
    fun magensaTSYSSaleEMVRequest(@Body request: ArrayList<HashMap<String, Any>>?): Deferred<HashMap<String, Any>>

    /**
     * Same list-of-maps body as the EMV sale; the segment "ProcessCardSwipe" selects the swipe
     * flow.
     */
    @POST("ProcessCardSwipe")
    fun magensaTSYSSaleSwipeRequest(@Body request: ArrayList<HashMap<String, Any>>?): Deferred<HashMap<String, Any>>

    @POST("ProcessToken")
    fun magensaTSYSTokenResaleRequest (@Body request: ArrayList<HashMap<String, Any>>?): Deferred<HashMap<String, Any>>

    /**
     * Refund, void and capture all post to "ProcessReferenceID"; the body decides which one the
     * host runs.
     */
    @POST("ProcessReferenceID")
    fun magensaTSYSRefundRequest (@Body request: ArrayList<HashMap<String, Any>>?): Deferred<HashMap<String, Any>>

    @POST("ProcessReferenceID")
    fun magensaTSYSVoidRequest (@Body request: ArrayList<HashMap<String, Any>>?): Deferred<HashMap<String, Any>>

    @POST("ProcessReferenceID")
    fun magensaTSYSCaptureRequest (@Body request: ArrayList<HashMap<String, Any>>?): Deferred<HashMap<String, Any>>


    //Magensa Fenterio
    @POST("ProcessData")
    fun magensaFenterioSaleEMVRequest(@Body request: ArrayList<HashMap<String, Any>>?): Deferred<HashMap<String, Any>>

    /**
     * Follows the same ProcessData/ProcessCardSwipe/ProcessToken split as the other Magensa
     * groups.
     */
    @POST("ProcessCardSwipe")
    fun magensaFenterioSaleSwipeRequest(@Body request: ArrayList<HashMap<String, Any>>?): Deferred<HashMap<String, Any>>

    @POST("ProcessToken")
    fun magensaFenterioRefundRequest(@Body request: ArrayList<HashMap<String, Any>>?): Deferred<HashMap<String, Any>>

    /**
     * Only headers vary; the tracking address is the instance's base URL.
     */
    @GET(".")
    fun createTrackThirdPartyDeliveryCommand(@HeaderMap headerMap: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    @POST("{url}")
    fun magensaRequest(@Body  request: Any,@Path("url") path: String): Deferred<String>


    @POST("{url}")
    fun  requestToGenerateDTIQData(@HeaderMap headers: HashMap<String, Any>, @Body request: HashMap<String, Any>, @Path("url") path: String): Deferred<HashMap<String, Any>>

    /**
     * Form encoding sends each map value as its toString() text in a form field, and a null value
     * makes Retrofit throw when the call is built.
     */
    @FormUrlEncoded
    @POST("{url}")
    fun  requestToGenerateDTIQToken(@HeaderMap headers: HashMap<String, Any>, @FieldMap request: HashMap<String, Any>, @Path("url") path: String): Deferred<HashMap<String, Any>>


    /**
     * The query map values are appended to the caller's path and the answer is kept as a String.
     */
    @GET("{path}")
    fun createDejavooGiftCardRequest(@HeaderMap headers: HashMap<String, Any>, @Path("path") path: String, @QueryMap request: HashMap<String, Any>): Deferred<String>

    /**
     * RequestBody and ResponseBody bypass the converter: the body goes out as built with its own
     * media type, and the caller must read and close the returned ResponseBody to release the
     * connection.
     */
    @POST("{path}")
    fun createDejavooGiftCard(@HeaderMap headers: HashMap<String, Any>, @Path("path") path: String, @Body request: RequestBody): Deferred<ResponseBody>

    /**
     * The segment is fixed, so the reader's address must already be the instance's base URL.
     */
    @GET("GetDeviceLocalIP")
    fun getIPFromPaxReader(@QueryMap request: HashMap<String, Any>): Deferred<String>


    /**
     * Has the same signature as createCommonPOSPathRequest below, so both build the same request.
     */
    @POST("{path}")
    fun createPOSTCommonRequest(@HeaderMap headers: HashMap<String, Any>, @Body  request: HashMap<String, Any>, @Path("path") path: String): Deferred<HashMap<String, Any>>

    @POST("{path}")
    fun createCommonPOSPathRequest(@HeaderMap headers: HashMap<String, Any>, @Body request: HashMap<String, Any>, @Path("path") path: String): Deferred<HashMap<String, Any>>
    //Positive Weblink
    @GET(".")
    fun createPositiveWeblinkCommonRequest(@HeaderMap headers: HashMap<String, Any>, @QueryMap request: HashMap<String, Any>): Deferred<Response<Map<String, Any>>>

    /**
     * Sends the Any body as JSON together with query parameters on the fixed "transaction"
     * segment.
     */
    @POST("transaction")
    fun createPositiveWeblinkCommonPOSTRequest(@HeaderMap headers: HashMap<String, Any>, @Body request: Any, @QueryMap queryMap: HashMap<String, Any>): Deferred<String>

    //QUEST REQUESTS

    @GET(".")
    fun createQuestSingleTransactionRequest(@HeaderMap headers: HashMap<String, Any>, @QueryMap request: HashMap<String, Any>): Deferred<Response<Any>>

    /**
     * PUT on "open" is used to close the batch, while the two GETs below read the same segment.
     */
    @PUT("open")
    fun createQuestBatchCloseRequest(@HeaderMap headers: HashMap<String, Any>): Deferred<Response<Any>>

    /**
     * createQuestBatchDetailRequest is the same GET on "open"; this one yields the parsed map, the
     * other keeps the status code.
     */
    @GET("open")
    fun createQuestBatchStatusRequest(@HeaderMap headers: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    @GET("open")
    fun createQuestBatchDetailRequest(@HeaderMap headers: HashMap<String, Any>): Deferred<Response<Any>>

    @POST("fetchorderdetail")
    fun fetchorderdetail(@HeaderMap header: HashMap<String, Any>, @Body request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    @GET
    fun getDynamicReport(@HeaderMap header: HashMap<String, Any>,@Url  url: String, @QueryMap request: HashMap<String, Any>): Deferred<String>

    /**
     * Form-encoded POST whose answer is read as plain text rather than a map.
     */
    @FormUrlEncoded
    @POST("index.php/apis/printinvoice")
    fun getInvoice(@HeaderMap headerMap:HashMap<String, Any>,@FieldMap request: HashMap<String, Any>): Deferred<String>

    @GET("giftcard/giftcardtransaction")
    fun giftCard(@HeaderMap headerMap: HashMap<String, Any>, @QueryMap request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    /**
     * Verification and the transaction call above differ only in their fixed path; both send data
     * as query parameters.
     */
    @GET("giftcard/giftcardverify")
    fun giftCardVerify(@HeaderMap header: HashMap<String, Any>,@QueryMap  request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    /**
     * The "apis/" paths have no leading slash, so they keep the base URL's own path prefix.
     */
    @POST("apis/ibxrefund")
    fun ibxRefund(@HeaderMap headerMap: HashMap<String, Any>, @Body request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    @POST("apis/ibxtip")
    fun ibxTipAdjust(@HeaderMap headerMap: HashMap<String, Any>, @Body request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    @POST("apis/sendorderpdf")
    fun sendInvoiceByEmailID(@HeaderMap headerMap:HashMap<String, Any>, @Body request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    @POST("apis/sendordersms")
    fun sendInvoiceByPhoneNo(@HeaderMap headerMap:HashMap<String, Any>,@Body  request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    /**
     * The path comes from the caller and the map is sent as the JSON body.
     */
    @POST("{path}")
    fun sendPaymentLink(@HeaderMap headerMap: HashMap<String, Any>, @Path("path") path: String, @Body request: HashMap<String, Any>): Deferred<HashMap<String, Any>>

    /**
     * Unlike most bodies here, this one accepts only String values.
     */
    @POST("webservice/searchtransactiondetail")
    fun requestToGetTransDetailListFromParamDict(@HeaderMap map: HashMap<String, Any>, @Body request: HashMap<String, String>): Deferred<HashMap<String, Any>>

    @POST("{path}")
    fun requestToTipAdjustMQTT(@HeaderMap headers: HashMap<String, Any>, @Body request: HashMap<String, Any>, @Path("path") path: String): Deferred<HashMap<String,Any>>

    /**
     * Both parameters are typed nullable, but Retrofit throws on a null header map or a null body,
     * so both must be present.
     */
    @POST("webservice/fetchtransactiondetail")
    fun requestToFetchTransactionDetail(@HeaderMap header: HashMap<String, Any>?, @Body request: HashMap<String, Any>?): Deferred<HashMap<String, Any>>

    @POST("{path}")
    fun requestCommonDejavoo(@HeaderMap headers: HashMap<String, Any>, @Body request: HashMap<String, Any>, @Path("path") path: String): Deferred<HashMap<String, Any>>

    /**
     * This, the Mirefen token call and the upload call below share one signature; the path picks
     * the endpoint.
     */
    @POST("{path}")
    fun  requestToGetRefreshIntegrationToken(@HeaderMap headers: HashMap<String, Any>, @Body request: HashMap<String, Any>, @Path("path") path: String): Deferred<HashMap<String, Any>>

    @POST("{url}")
    fun  requestToPartnerLaunch(@HeaderMap headers: HashMap<String, Any>, @Body request: HashMap<String, Any>, @Path("url") path: String): Deferred<HashMap<String, Any>>

    @POST("{path}")
    fun  requestToGetMirefenIntegrationToken(@HeaderMap headers: HashMap<String, Any>, @Body request: HashMap<String, Any>, @Path("path") path: String): Deferred<HashMap<String, Any>>

    @POST("{path}")
    fun  requestToUploadIntegrationObject(@HeaderMap headers: HashMap<String, Any>, @Body request: HashMap<String, Any>, @Path("path") path: String): Deferred<HashMap<String, Any>>

    /**
     * The answer is read into the typed OrderWebhookResponseObject instead of a map.
     */
    @POST("{url}")
    fun  requestToPostOrderIfFound(@HeaderMap headers: HashMap<String, Any>, @Body request: HashMap<String, Any>, @Path("url") path: String): Deferred<OrderWebhookResponseObject>

    /**
     * Same request as above, but the caller supplies a full address that replaces the base URL.
     */
    @POST
    fun  requestToPostOrderIfFoundWithFullUrl(@HeaderMap headers: HashMap<String, Any>, @Body request: HashMap<String, Any>, @Url path: String): Deferred<OrderWebhookResponseObject>


    /**
     * Carries no header map, so any headers come only from the Retrofit instance's client.
     */
    @POST(".")
    fun  loginWalk(@Body request: HashMap<String, Any>): Deferred<HashMap<String,Any>>


    /**
     * common logs
     */
    @POST("apis/uploadDeviceLog")
    fun uploadLogs(@HeaderMap headerMap: HashMap<String, Any>, @Body  request: HashMap<String, Any>): Deferred<HashMap<String, Any>>


    /**
     * The answer's map type allows null keys.
     */
    @POST("{url}")
    fun  requestToUpdateOrderSummaryStatus(@HeaderMap headers: HashMap<String, Any>, @Body request: HashMap<String, Any>, @Path("url") path: String): Deferred<HashMap<String?, Any>>


    @Multipart
    @POST("api/savelogfile")
    fun uploadCommonLogs(@HeaderMap headerMap:HashMap<String, Any>, @Part files:List<MultipartBody.Part>? = null): Deferred<HashMap<String, Any>>

    /**
     * Same endpoint and rules as uploadCommonLogs; only the declared list type differs.
     */
    @Multipart
    @POST("api/savelogfile")
    fun uploadSyncLogs(@HeaderMap headerMap:HashMap<String, Any>, @Part files:ArrayList<MultipartBody.Part>? = null): Deferred<HashMap<String, Any>>

    @POST("{path}")
    fun requestToGetMqttCredentials(@HeaderMap headers: HashMap<String, Any>, @Body  request: HashMap<String, Any>, @Path("path") path: String): Deferred<HashMap<String,Any>>


    /**
     * A GET that sends its data as query parameters; the answer is a map.
     */
    @GET("giftcard/sendgiftcardsms")
    fun sendGiftCardSms(@HeaderMap headers: HashMap<String, Any>, @QueryMap request: HashMap<String, Any>): Deferred<HashMap<String,Any>>

    /**
     * The email and SMS receipt calls below differ only by their fixed segment.
     */
    @POST("emailreceipt")
    fun sendEmailReceipt(@HeaderMap headers: HashMap<String, Any>, @Body  request: HashMap<String, Any>): Deferred<HashMap<String,Any>>

    @POST("sendreceiptsms")
    fun sendSmsReceipt(@HeaderMap headers: HashMap<String, Any>, @Body  request: HashMap<String, Any>): Deferred<HashMap<String,Any>>

    @POST("notifycustomer")
    fun notifycustomer(@HeaderMap headers: HashMap<String, Any>, @Body  request: HashMap<String, Any>): Deferred<HashMap<String,Any>>

    @POST("sendsms")
    fun requestToSendGenericMessage(@HeaderMap headers: HashMap<String, Any>, @Body  request: HashMap<String, Any>): Deferred<HashMap<String,Any>>

    /**
     * Sends only headers and query parameters to the base URL.
     */
    @GET(".")
    fun requestToresenddigittalGiftCard(@HeaderMap headerMap:HashMap<String, Any>,@QueryMap  request: HashMap<String, Any>): Deferred<HashMap<String,Any>>

    @POST("sendMessage")
    fun requestToSendOrderCompleteMessage(@HeaderMap headers: HashMap<String, Any>, @Body  request: HashMap<String, Any>): Deferred<HashMap<String,Any>>

    /**
     * A POST to a full URL; the caller reads the status and the body from the Response. Its body and answer are
     * plain Maps, which each service's converter (Gson or Moshi) reads and writes, whichever service apiService holds.
     */
    @POST
    suspend fun rawPOST(@Url url: String, @HeaderMap headers: HashMap<String, Any>, @Body request: Map<String, @JvmSuppressWildcards Any>): Response<Map<String, Any?>>

    /**
     * A non-2xx status does not throw; body() is then null and errorBody() holds the reply, while
     * a network failure is thrown from the suspend call.
     */
    @GET
    suspend fun get(@Url url: String, @QueryMap request: HashMap<String, Any>, @HeaderMap headers: HashMap<String, Any>): Response<HashMap<String, Any?>>

    /**
     * Same Response handling as get, with the map written as the JSON body.
     */
    @POST
    suspend fun post(@Url url: String, @Body request: HashMap<String, Any>, @HeaderMap headers: HashMap<String, Any>): Response<HashMap<String, Any?>>

    /**
     * Same as post but with PUT, so the caller picks the method by choosing the function.
     */
    @PUT
    suspend fun put(@Url url: String, @Body request: HashMap<String, Any>, @HeaderMap headers: HashMap<String, Any>): Response<HashMap<String, Any?>>

    /**
     * Targets the base URL itself, so the clock-in endpoint is set by the instance.
     */
    @POST(".")
    fun requestToGetLatestClockIn(@HeaderMap headers: HashMap<String, Any>, @Body  request: HashMap<String, Any>): Deferred<HashMap<String,Any>>

}
