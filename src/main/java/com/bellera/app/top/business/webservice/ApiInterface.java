/*
 * Declares the HTTP endpoints the app calls through Retrofit, which builds an implementation from
 * these annotations and returns a Call for each method that the caller runs with execute or
 * enqueue. Many methods take an encoded apiPath and a header map from the caller, so the final URL
 * and headers are decided outside this interface; the rest carry fixed paths resolved against the
 * base URL of the Retrofit instance they are created from. Bodies are either raw okhttp
 * RequestBody objects or model classes, and responses either raw ResponseBody or typed models, the
 * typed ones relying on a converter registered on that instance.
 */
package com.bellera.app.top.business.webservice;

import com.bellera.app.top.business.VoidApiResponse;
import com.bellera.app.top.business.models.FileDownloadRequest;
import com.bellera.app.top.business.models.UpdgradeAppResponse;
import com.bellera.app.top.business.models.UpgradeAppRequest;
import com.bellera.app.top.business.models.VoidTxnRequest;
import com.bellera.app.top.uilayer.sdk.CheckRegister;

import java.util.HashMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Has no state; Retrofit.create returns a proxy that builds a new request on each method call, and
 * each returned Call can be executed only once, so a retry needs clone().
 */
public interface ApiInterface
{
    /**
     * "." resolves to the base URL's own directory, so the request goes to the base URL with no
     * extra path; Retrofit only accepts a base URL that ends in a slash.
     */
    @GET(".")
    public Call<ResponseBody> commitPayment();

    @GET
    @Streaming
    public Call<ResponseBody> downloadImage(@Url String fileUrl);

    /**
     * encoded = true puts apiPath into the URL without escaping, so a value like "v1/echo" keeps
     * its slash and spans two path segments; without it the slash would be sent as "%2F".
     */
    @GET("{apiPath}")
    public Call<ResponseBody> echoTest(@Path(value = "apiPath", encoded = true) String apiPath);

    //Used to get the file download
    @HTTP(method = "POST", path = "{apiPath}", hasBody = true)
    Call<ResponseBody> fileDownload(@Path(value = "apiPath", encoded = true) String apiPath,
                                    @HeaderMap HashMap<String, String> headerMap,
                                    @Body FileDownloadRequest fileDownloadRequest);

    @GET("{apiPath}")
    Call<ResponseBody> getAuthKey(@Path(value = "apiPath", encoded = true) String apiPath,
                                  @HeaderMap HashMap<String, String> headerMap,
                                  @Query("tpn") String tpn);

    /**
     * page and size are ints and isFilter a boolean, so they are always written, while the String
     * queries are dropped when null; for example page 0, size 20 and a null status give
     * "page=0&size=20" in the query and no status parameter at all.
     */
    @GET("{apiPath}")
    Call<ResponseBody> refreshInvoiceItem(@Path(value = "apiPath", encoded = true) String apiPath,
                                        @HeaderMap HashMap<String, String> headerMap,
                                        @Query("page") int page_number,
                                        @Query("size") int page_size,
                                        @Query("tpn") String tpn,
                                        @Query("queryString") String query_string,
                                        @Query("status") String status,
                                        @Query("isFilter") boolean isFilter,
                                        @Query("sort") String sort_order
                                        );

    @GET("{apiPath}")
    Call<ResponseBody> getPreSaleList(@Path(value = "apiPath", encoded = true) String apiPath,
                                      @HeaderMap HashMap<String, String> headerMap,
                                      @Query("tpn") String tpn);

    /**
     * invoiceNumber travels as an escaped query value, not as part of the path.
     */
    @GET("{apiPath}")
    Call<ResponseBody> getPreSaleStatus(@Path(value = "apiPath", encoded = true) String apiPath,
                                                  @HeaderMap HashMap<String, String> headerMap,
                                                  @Query("tpn") String tpn,
                                                  @Query("invoiceNumber") String invoice_number);

    /**
     * Fixed path appended to the base URL with two path slots; encoded = true inserts the merchant
     * and branch identifiers unescaped, so a "/", "?" or "#" in them would change the URL's
     * structure. The Authorization value is sent exactly as passed, so any scheme prefix must
     * already be part of it.
     */
    @POST("partners/merchants/{merchant_uid}/branches/{branch_uid}/devices")
    Call<ResponseBody> getDeviceIdApi(@Header("Authorization") String authHeader,
                                      @Path(value = "merchant_uid", encoded = true) String merchant_uid,
                                      @Path(value = "branch_uid", encoded = true) String branch_id,
                                      @Body RequestBody BodyParams);

    /**
     * getParamApi, getHBApi and getTxnDetails share one shape: a POST to a caller-given path with
     * caller headers and a prebuilt body whose media type the caller sets.
     */
    @POST("{apiPath}")
    Call<ResponseBody> getParamApi(@Path(value = "apiPath", encoded = true) String apiPath,
                                   @HeaderMap HashMap<String, String> headerMap,
                                   @Body RequestBody BodyParams);
    @POST("{apiPath}")
    Call<ResponseBody> getHBApi(@Path(value = "apiPath", encoded = true) String apiPath,
                                @HeaderMap HashMap<String, String> headerMap,
                                @Body RequestBody BodyParams);

    @POST("{apiPath}")
    Call<ResponseBody> getTxnDetails(@Path(value = "apiPath", encoded = true) String apiPath,
                                     @HeaderMap HashMap<String, String> headerMap,
                                     @Body RequestBody BodyParams);

    //TaponPhone
    @POST("devices/match/")
    public Call<ResponseBody> getPairApi(@Body RequestBody RequestBody_GetPairings);


    /**
     * The trailing slash in "transactions/init/" is kept in the request URL; a path without a
     * leading slash is appended to the base URL's own path.
     */
    @POST("transactions/init/")
    public Call<ResponseBody> initTxnApi(@Body RequestBody RequestBody_InitRequest);

    @POST("transactions/refund")
    public Call<ResponseBody> refundTxnApi(@Body RequestBody RequestBody_RefundRequest);

    /**
     * txnId is inserted into the path unescaped, so it must be one plain path segment.
     */
    @POST("transactions/cancel/{txnId}")
    public Call<ResponseBody> cancelTxnApi(@Path(value = "txnId", encoded = true) String txnId,
                                   @Body RequestBody RequestBody_RefundRequest);

    @GET("transactions/multiple")
    public Call<ResponseBody> statusMultipleTxnApi(@Body RequestBody RequestBody_MultipleTxnStatus);

    /**
     * Token request with no header parameter; any credentials travel in the body the caller
     * builds.
     */
    @POST("partners/auth/token")
    public Call<ResponseBody> getAuthTokenApi(@Body RequestBody RequestBody_InitRequest);

    /**
     * The leading slash makes the path absolute, replacing the base URL's path: with a base path
     * of "/api/" the request goes to "/token", not "/api/token". The same holds for both
     * payment-proxy endpoints below.
     */
    @POST("/token")
    public Call<ResponseBody> getPagoBearerToken(@Header("Authorization") String authHeader,
                                  @Body RequestBody RequestBody_InitRequest);


    @POST("/payment-proxy/transaction-id")
    public Call<ResponseBody> initPagoTxnApi(@Header("Authorization") String auth,
                                         @Body RequestBody BodyParams);

    /**
     * The hyphenated slot name must match the {transaction-id} placeholder exactly; txnId goes in
     * unescaped.
     */
    @GET("/payment-proxy/transaction-status/{transaction-id}")
    public Call<ResponseBody> getPagoTxnStatus(@Header("Authorization") String bearerAuth,
                                               @Path(value = "transaction-id", encoded = true) String txnId);

    /**
     * Query names such as "isClosedbatch" and "tagvalue" are sent with exactly this spelling and
     * case; renaming the Java parameters changes nothing on the wire, but editing the annotation
     * strings does.
     */
    @GET("{apiPath}")
    public Call<ResponseBody> getBatchDetailsFilter(@Path(value="apiPath", encoded = true) String apiPath,
                                                    @HeaderMap HashMap<String, String> headerMap,
                                                    @Query("filterType") String filterType,
                                                    @Query("cardTypes") String cardTypes,
                                                    @Query("txnTypes") String txnTypes,
                                                    @Query("tagvalue") String tagValue,
                                                    @Query("profileId") String profileId,
                                                    @Query("isClosedbatch") boolean closebatchValue);

    @GET("{apiPath}")
    public Call<ResponseBody> getOpenBatchDetails(@Path(value = "apiPath", encoded = true) String apiPath,
                                     @HeaderMap HashMap<String, String> headerMap);

    /**
     * getTippedBatch and getTippedBatchWithFilter differ only by the tagvalue and filter queries;
     * a null card_reader_type leaves out tagvalue, while filter is always sent as true or false.
     */
    @GET("{apiPath}")
    public Call<ResponseBody> getTippedBatch(@Path(value = "apiPath", encoded = true) String apiPath,
                                @HeaderMap HashMap<String, String> headerMap,
                                @Query("tippedType") String tippedType,
                                @Query("isClosedbatch") boolean close_batch_value);

    @GET("{apiPath}")
    public Call<ResponseBody> getTippedBatchWithFilter(@Path(value = "apiPath", encoded = true) String apiPath,
                                          @HeaderMap HashMap<String, String> headerMap,
                                          @Query("tippedType") String tippedType,
                                          @Query("isClosedbatch") boolean close_batch_value,
                                          @Query("tagvalue") String card_reader_type,
                                          @Query("filter") boolean only_tips);

    /**
     * order_asc goes out under the query name "order" and order_field under "orderByField", so the
     * Java names do not match what the server receives.
     */
    @GET("{apiPath}")
    public Call<ResponseBody> getGroupingBatch(@Path(value="apiPath", encoded = true) String apiPath,
                                               @HeaderMap HashMap<String, String> headerMap,
                                               @Query("summaryType") String summary_type,
                                               @Query("dailyReportType") String dailyReportType,
                                               @Query("orderByField") String order_field,
                                               @Query("order") String order_asc,
                                               @Query("isClosedbatch") boolean close_batch_value);

    @POST("{apiPath}")
    public Call<ResponseBody> createSupportTicket(@Path(value = "apiPath", encoded = true) String apiPath,
                                                  @HeaderMap HashMap<String, String> headerMap,
                                                  @Body RequestBody RequestBody_SupportTicket);


    /**
     * The fixed headers are added to every call, and the body is sent as given, so the caller must
     * build it already in form-encoded key=value shape.
     */
    @Headers({
            "Content-Type: application/x-www-form-urlencoded",
            "Accept: application/json"
    })
    @POST("binapp/token")
    public Call<ResponseBody> rewardPayAccessToken(@Body RequestBody RequestBody_RewardPayAccessToken);

    /**
     * pan is put into the path without escaping. dtl and vbs are primitives and so always appear
     * in the query, for example "dtl=1&vbs=true".
     */
    @GET("BinApp/Api/BinInfo/{pan}")
    @Headers("Content-Type: application/json")
    public Call<ResponseBody> rewardPayCheckingBinInfo(@Header("Authorization") String authHeader,
                                                       @Path(value = "pan", encoded = true) String pan,
                                                       @Query(value = "dtl", encoded = true) int dtl,
                                                       @Query(value = "vbs", encoded = true) boolean vbs);

    /**
     * CheckRegister is not a RequestBody, so a converter registered on the Retrofit instance must
     * be able to serialise it, or building the call fails.
     */
    @POST("{apiPath}")
    Call<ResponseBody> registerDevice(@Path(value = "apiPath", encoded = true) String apiPath,
                                      @HeaderMap HashMap<String, String> headerMap,
                                      @Body CheckRegister registerInfo);

    @HTTP(method = "POST", path = "{apiPath}", hasBody = true)
    Call<UpdgradeAppResponse> getUpdateAppLink(@Path(value = "apiPath", encoded = true) String apiPath,
                                                @HeaderMap HashMap<String, String> headerMap,
                                                @Body UpgradeAppRequest body);
    @HTTP(method = "POST", path = "{apiPath}", hasBody = true)
    Call<ResponseBody> updateAppStatus(@Path(value = "apiPath", encoded = true) String apiPath,
                                       @HeaderMap HashMap<String, String> headerMap,
                                       @Body RequestBody info);

    //Payment Links
    @Headers("Content-Type: application/json")
    @POST("{apiPath}")
    Call<ResponseBody> getSendLinkApiURL(@Path(value = "apiPath", encoded = true) String apiPath,
                                         @Header("token") String token,
                                         @Body RequestBody sendLink);

    /**
     * getEmailList and getFilteredEmailItem differ only by isFilter, which the second always
     * sends; the phone pair below follows the same pattern with "phone" as the search key.
     */
    @GET("{apiPath}")
    Call<ResponseBody> getEmailList(@Path(value = "apiPath", encoded = true) String apiPath,
                                    @HeaderMap HashMap<String, String> headerMap,
                                    @Query("page") int page_number,
                                    @Query("size") int page_size,
                                    @Query("tpn") String tpn_value,
                                    @Query("email") String search_text,
                                    @Query("status") String status,
                                    @Query("sort") String sort_order
    );

    @GET("{apiPath}")
    Call<ResponseBody> getFilteredEmailItem(@Path(value = "apiPath", encoded = true) String apiPath,
                                            @HeaderMap HashMap<String, String> headerMap,
                                            @Query("page") int page_number,
                                            @Query("size") int page_size,
                                            @Query("tpn") String tpn_value,
                                            @Query("email") String search_text,
                                            @Query("status") String status,
                                            @Query("isFilter") boolean isFilter,
                                            @Query("sort") String sort_order
    );

    @GET("{apiPath}")
    Call<ResponseBody> getPhoneList(@Path(value = "apiPath", encoded = true) String apiPath,
                                    @HeaderMap HashMap<String, String> headerMap,
                                    @Query("page") int page_number,
                                    @Query("size") int page_size,
                                    @Query("tpn") String tpn_value,
                                    @Query("phone") String search_text,
                                    @Query("status") String status,
                                    @Query("sort") String sort_order
    );

    @GET("{apiPath}")
    Call<ResponseBody> getFilteredPhoneItem(@Path(value = "apiPath", encoded = true) String apiPath,
                                            @HeaderMap HashMap<String, String> headerMap,
                                            @Query("page") int page_number,
                                            @Query("size") int page_size,
                                            @Query("tpn") String tpn_value,
                                            @Query("phone") String search_text,
                                            @Query("status") String status,
                                            @Query("isFilter") boolean isFilter,
                                            @Query("sort") String sort_order
    );

    /**
     * Sends the credential under a header named "token", not "Authorization", with Content-Type
     * fixed to JSON.
     */
    @Headers("Content-Type: application/json")
    @POST("{apiPath}")
    //Payment Link v2
    Call<ResponseBody> getPreSaleURL(@Path(value = "apiPath", encoded = true) String apiPath,
                                     @Header("token") String token,
                                     @Body RequestBody sendLink);

    /**
     * Same query set as refreshInvoiceItem but without isFilter.
     */
    @GET("{apiPath}")
    Call<ResponseBody> getInvoicesList(@Path(value = "apiPath", encoded = true) String apiPath,
                                       @HeaderMap HashMap<String, String> headerMap,
                                       @Query("page") int page_number,
                                       @Query("size") int page_size,
                                       @Query("tpn") String tpn_value,
                                       @Query("queryString") String query_string,
                                       @Query("status") String status,
                                       @Query("sort") String sort_order
    );

    /**
     * Typed request and response go through the instance's converters; SettlementApiResponse and
     * SettlementTxnRequest resolve from this package, as they are not imported.
     */
    @Headers("Content-Type: application/json")
    @POST("{apiPath}")
    Call<SettlementApiResponse> processSettlement(@Path(value = "apiPath", encoded = true) String apiPath, @Header("Authorization") String authHeader, @Body SettlementTxnRequest txnRequest);

    /**
     * Raw body and caller headers, the same shape as the upload endpoints below.
     */
    @POST("{apiPath}")
    public Call<ResponseBody> sendReprintSmsOrEmail(@Path(value = "apiPath", encoded = true) String apiPath,
                                                    @HeaderMap HashMap<String, String> headerMap,
                                                    @Body RequestBody body);

    /**
     * The credential goes under the "token" header, as in processTipAdjust and process_ios_txn,
     * whereas processSettlement and process_void_txn use "Authorization".
     */
    @Headers("Content-Type: application/json")
    @POST("{apiPath}")
    Call<StatusCheckResponse> statusCheck(@Path(value = "apiPath", encoded = true) String apiPath, @Header("token") String authHeader, @Body StatusCheckRequest txnRequest);

    @Headers("Content-Type: application/json")
    @POST("{apiPath}")
    Call<TipAdjustResponse> processTipAdjust(@Path(value = "apiPath", encoded = true) String apiPath,
                                             @Header("token") String authHeader,
                                             @Body TipAdjustRequest txnRequest);

    /**
     * process_void_txn and process_ios_txn share request and response types and differ only in
     * header name, "Authorization" versus "token"; calling the wrong one sends the credential
     * under the wrong name.
     */
    @Headers("Content-Type: application/json")
    @POST("{apiPath}")
    Call<VoidApiResponse> process_void_txn(@Path(value = "apiPath", encoded = true) String apiPath,
                                             @Header("Authorization") String authHeader,
                                             @Body VoidTxnRequest txnRequest);

    @Headers("Content-Type: application/json")
    @POST("{apiPath}")
    Call<VoidApiResponse> process_ios_txn(@Path(value = "apiPath", encoded = true) String apiPath,
                                          @Header("token") String authHeader,
                                          @Body VoidTxnRequest txnRequest);

    /**
     * uploadTransaction, uploadGiftTransaction and uploadAlternativeTxn have identical signatures,
     * so only the path the caller passes decides which endpoint is hit.
     */
    @POST("{apiPath}")
    Call<ResponseBody> uploadTransaction(@Path(value = "apiPath", encoded = true) String apiPath,
                                         @HeaderMap HashMap<String, String> headerMap,
                                         @Body RequestBody body);

    @POST("{apiPath}")
    Call<ResponseBody> uploadGiftTransaction(@Path(value = "apiPath", encoded = true) String apiPath,
                                             @HeaderMap HashMap<String, String> headerMap,
                                             @Body RequestBody body);

    @POST("{apiPath}")
    Call<ResponseBody> uploadAlternativeTxn(@Path(value = "apiPath", encoded = true) String apiPath,
                                             @HeaderMap HashMap<String, String> headerMap,
                                             @Body RequestBody body);
}
