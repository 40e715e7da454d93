package orion.acquila.libra.support;

import com.pelriren.softpos.model.response.CustomUIResponse;
import com.pelriren.softpos.model.response.SettleResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit API service interface for communicating with the backend.
 */
public interface ApiService {

    @POST("init/checkDeviceInitAsync")
    Call<ResponseBody> attestationInit(
            @Body EncryptedRequest sync
    );

    @POST("init/checkDeviceAsync")
    Call<ResponseBody> attestation(
            @Body EncryptedRequest sync
    );

    @POST("init/checkAppVersion")
    Call<ResponseBody> checkAppVersion(
            @Body AcquirerInfo sync
    );
    /**
     * Requests a nonce.
     *
     * @param request device payload
     * @return call returning {@link SafetyNetRequest}
     */
    @Headers({"Cache-Control: no-cache", "Content-Type: application/json; charset=UTF-8"})
    @POST("init/nonce")
    Call<SafetyNetRequest> getNonce(
            @Body DeviceInfo2 request
    );

    /**
     * Registers the device.
     *
     * @param request registration payload
     * @return call returning {@link SecureDeviceConfig}
     */
    @POST("init/registerAsync")
    Call<SecureDeviceConfig> register(
            @Body PaymentSession request
    );

    /**
     * Sends Updated Device Info.
     *
     * @param deviceInfo Device info to be sent.
     * @return Call for the information.
     */
    @POST("sec/updateDevice")
    Call<ResponseBody> updateDevice(
            @Body DeviceInfo3 deviceInfo
    );

    /**
     * Registers with an encrypted request payload.
     *
     * @param request encrypted wrapper payload
     * @return call returning {@link SecureDeviceConfig}
     */
    @POST("init/registerAsync")
    Call<SecureDeviceConfig> register(
            @Body EncryptedRequest request
    );

    /**
     * Reports an event.
     * @param event Event data to be reported.
     * @return Call for the request.
     */
    @POST("init/event")
    Call<ResponseBody> event(
            @Body EventDescriptor event
    );

    /**
     * Creates a secure channel.
     *
     * @param request auth request payload
     * @return call returning {@link AuthorizationPayload}
     */
    @POST("init/createSecureChannelAsync")
    Call<AuthorizationPayload> createSecureChannel(
            @Body AuthRequest request
    );

    /**
     * Checks the POS.
     *
     * @param request check payload
     * @return call returning {@link SdkConfig2}
     */
    @POST("sec/checkPOSAsync")
    Call<SdkConfig2> checkPOS(
            @Body ApprovalResult request
    );

    /**
     * Requests the parameters from the backend.
     *
     * @param request parameter request payload
     * @return call returning {@link TerminalProfile}
     */
    @POST("sec/getParameters")
    Call<TerminalProfile> getParameters(
            @Body ParameterRequest request
    );

    @POST("sec/manuelSettlement")
    Call<SettleResponse> sendManuelSettlement(
            @Body MerchantTerminal request
    );

    @GET("sec/getCustomUIParameters")
    Call<CustomUIResponse> getCustomUIParameters();

    @POST("sec/startQRTransactionAsync")
    Call<EmvElementList> sendQRTransaction(
            @Body QrPaymentData request
    );

    @POST("sec/refundAsync")
    Call<EmvElementList> sendRefundTransaction(
            @Body EmvTransactionResult request
    );

    @POST("sec/voidAsync")
    Call<EmvElementList> sendVoidTransaction(
            @Body EmvTransactionResult request
    );

    @POST("sec/reversalAsync")
    Call<EmvElementList> sendReversal(
            @Body EmvTransactionResult request
    );

    @POST("init/getCertifications")
    Call<Certificates> getCertifications(
            @Body AcquirerInfo request
    );

    @GET("sec/getKeys/{pkFingerprint}/{clientExchangeKey}")
    Call<ApiResponse> getKeys(
            @Path("pkFingerprint") String pkFingerprint,
            @Path("clientExchangeKey") String clientExchangeKey,
            @Query("version") String version
    );

    @POST("sec/pinRKI")
    Call<PinKeyResponse> getPinKeys(
            @Body ExchangeRequest request
    );

    @POST("sec/transactionAsync")
    Call<EmvElementList> sendTransaction(@Body EmvTransactionResult request);

    @POST("sec/transactionAsync")
    Call<EmvElementList> sendTransaction(@Body EncryptedPayload request);

    @POST("sec/secondTap")
    Call<ResponseBody> sendSecondTapData(@Body TransactionInfo2 request);

    @POST("sec/getReceipt")
    Call<ReceiptResponse> getReceipt(@Body TransactionMessage request);

    @POST("sec/approval")
    Call<ResponseBody> approval(@Body TransactionData2 request);

    @Headers("Content-Type: application/json; charset=UTF-8")
    @POST("sec/getSeeds")
    Call<String> getSeeds(@Body String encrypedSeedRequest);

    /**
     * Sends a custom POST request to a dynamic endpoint.
     *
     * @param baseUrl  First path segment of the request.
     * @param endpoint Second path segment of the request.
     * @param body     Request body.
     * @return Response as String.
     */

    @Headers("Content-Type: application/json; charset=UTF-8")
    @POST("{base}/{customPath}")
    Call<String> sendCustomRequest(
            @Path("base") String baseUrl,
            @Path("customPath") String endpoint,
            @Body String body
    );

    @Headers("Content-Type: application/json; charset=UTF-8")
    @POST("{base}/{customPath}")
    Call<String> sendCustomRequest(
            @Path("base") String baseUrl,
            @Path("customPath") String endpoint,
            @Header("Authorization") String authorization,
            @Body String body
    );


}
