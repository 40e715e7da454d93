/*
 * Builds Retrofit Call objects for the requests of the ApiService interface. Each public create
 * method passes an integer mode and its arguments to _callInternal. That method picks a case from
 * the remainder of the mode divided by a value derived from PcgRandom.nextInt(), casts the
 * arguments to the types that case expects, and returns the Call made by ApiClient's service, or
 * by ServiceProvider's service for the two log cases. The create method then casts the result back
 * to its own Call type; nothing is sent here, so the caller still has to enqueue or execute that
 * Call.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.model.request.BatchLogEvent;
import com.pelriren.softpos.model.request.LogEventRequest;
import com.pelriren.softpos.model.response.CustomUIResponse;
import com.pelriren.softpos.model.response.SettleResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ApiFacade {

    /**
     * Each create method only forwards. Its mode constant alone decides which service method is
     * reached, so changing a constant retargets the request with no compile-time error, and a
     * request of the wrong type fails with ClassCastException inside _callInternal.
     */
    public static Call<EmvElementList> createFinancialTxnCall(
            EmvTransactionResult financialTxnRequest) {
        // The cast to Call<EmvElementList> is unchecked, and a null from an unmatched mode passes
        // through it unchanged.
        return (Call<EmvElementList>) _callInternal(32030, financialTxnRequest);
    }

    public static Call<EmvElementList> createFinancialTxnAltCall(
            EmvTransactionResult financialTxnRequest) {
        return (Call<EmvElementList>) _callInternal(80042, financialTxnRequest);
    }

    public static Call<PinKeyResponse> createPinRkiCall(ExchangeRequest pinRKIRequest) {
        return (Call<PinKeyResponse>) _callInternal(54176, pinRKIRequest);
    }

    public static Call<ResponseBody> createAttestationCall(EncryptedRequest attestationRequest) {
        return (Call<ResponseBody>) _callInternal(78787, attestationRequest);
    }

    public static Call<AuthorizationPayload> createSecureChannelCall(
            AuthRequest secureChannelRequest) {
        return (Call<AuthorizationPayload>) _callInternal(35705, secureChannelRequest);
    }

    public static Call<EmvElementList> createQrTransactionCall(
            QrPaymentData qrTransactionRequest) {
        return (Call<EmvElementList>) _callInternal(76345, qrTransactionRequest);
    }

    public static Call<ReceiptResponse> createReceiptCall(TransactionMessage receiptRequest) {
        return (Call<ReceiptResponse>) _callInternal(40636, receiptRequest);
    }

    /**
     * The four strings travel as args[0] to args[3] in the order given; the switch reorders them
     * before they reach the service.
     */
    public static Call<String> createCustomRequestCall(
            String request, String base, String path, String authHeader) {
        return (Call<String>) _callInternal(34489, request, base, path, authHeader);
    }

    public static Call<SafetyNetRequest> createNonceCall(
            DeviceInfoRequest nonceRequest) {
        return (Call<SafetyNetRequest>) _callInternal(112036, nonceRequest);
    }

    public static Call<TerminalProfile> createGetParametersCall(GetParametersRequest getParametersRequest) {
        return (Call<TerminalProfile>) _callInternal(119418, getParametersRequest);
    }

    public static Call<EmvElementList> createFinancialTxnThirdCall(
            EmvTransactionResult financialTxnRequest) {
        return (Call<EmvElementList>) _callInternal(40648, financialTxnRequest);
    }

    public static Call<SecureDeviceConfig> createRegisterCall(
            RegisterRequest registerRequest) {
        return (Call<SecureDeviceConfig>) _callInternal(61568, registerRequest);
    }

    /**
     * The case taken depends on both mode and the value PcgRandom.nextInt() returns on this call,
     * since a fresh value is drawn every time. Each case reads args at fixed positions: too few
     * arguments raise ArrayIndexOutOfBoundsException, a wrong type raises ClassCastException, and
     * a divisor of zero raises ArithmeticException.
     */
    public static Object _callInternal(int mode, Object... args) {
        switch (mode % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 2:
                EncryptedRequest _cg2 = (EncryptedRequest) args[0];
                return ApiClient.getService().attestation(_cg2);
            case 3:
                EncryptedRequest _cg3 = (EncryptedRequest) args[0];
                return ApiClient.getService().attestationInit(_cg3);
            case 4:
                AcquirerInfo _cg4 = (AcquirerInfo) args[0];
                return ApiClient.getService().checkAppVersion(_cg4);
            case 5:
                ApprovalResult _cg5 = (ApprovalResult) args[0];
                return ApiClient.getService().checkPOS(_cg5);
            case 6:
                AuthRequest _cg6 = (AuthRequest) args[0];
                return ApiClient.getService().createSecureChannel(_cg6);
            case 7:
                EventDescriptor _cg7 = (EventDescriptor) args[0];
                return ApiClient.getService().event(_cg7);
            case 8:
                AcquirerInfo _cg8 = (AcquirerInfo) args[0];
                return ApiClient.getService().getCertifications(_cg8);
            case 9:
                // This case reads no arguments, which matches createCustomUiCall passing only a
                // mode.
                return ApiClient.getService().getCustomUIParameters();
            case 10:
                String _cg10 = (String) args[0];
                String _cg11 = (String) args[1];
                {
                    // The caller supplies only the first two getKeys arguments. The third is
                    // produced here by UuidHolder.decodeString from two shorts computed from fresh
                    // PcgRandom draws.
                    ApiService service = ApiClient.getService();
                    int _t = PcgRandom.nextInt();
                    return service.getKeys(_cg10, _cg11,
                            UuidHolder.decodeString("", (short) ((~_t | 0xffffa836) & (_t | 0x57c9)),
                                    (short) (PcgRandom.nextInt() ^ 0x3869)));
                }
            case 11:
                GetParametersRequest _cg12 = (GetParametersRequest) args[0];
                return ApiClient.getService().getParameters(_cg12);
            case 12:
                ExchangeRequest _cg13 = (ExchangeRequest) args[0];
                return ApiClient.getService().getPinKeys(_cg13);
            case 13:
                TransactionMessage _cg14 = (TransactionMessage) args[0];
                return ApiClient.getService().getReceipt(_cg14);
            case 14:
                String _cg15 = (String) args[0];
                return ApiClient.getService().getSeeds(_cg15);
            case 15:
                DeviceInfoRequest _cg16 = (DeviceInfoRequest) args[0];
                return ApiClient.getService().getNonce(_cg16);
            case 16:
                BatchLogEvent<LogEventRequest> _cg17 = (BatchLogEvent<LogEventRequest>) args[0];
                // Both log cases go through ServiceProvider.getService() rather than ApiClient, so
                // they use whatever service instance ServiceProvider returns.
                return ServiceProvider.getService().batchLogEventRequest(_cg17);
            case 17:
                EncryptedRequest _cg18 = (EncryptedRequest) args[0];
                return ServiceProvider.getService().logEventRequestInit(_cg18);
            case 18:
                // register is overloaded, and the declared type of the cast local picks the
                // overload: RegisterRequest here, EncryptedRequest in case 19.
                RegisterRequest _cg19 = (RegisterRequest) args[0];
                return ApiClient.getService().register(_cg19);
            case 19:
                EncryptedRequest _cg20 = (EncryptedRequest) args[0];
                return ApiClient.getService().register(_cg20);
            case 20:
                String _cg22 = (String) args[0];
                String _cg23 = (String) args[1];
                String _cg24 = (String) args[2];
                // Reorders the three strings so that args[1] and args[2] go first and args[0] goes
                // last. A call with (request, base, path) therefore becomes
                // sendCustomRequest(base, path, request).
                return ApiClient.getService().sendCustomRequest(_cg23, _cg24, _cg22);
            case 21:
                String _cg26 = (String) args[0];
                String _cg27 = (String) args[1];
                String _cg28 = (String) args[2];
                String _cg29 = (String) args[3];
                // The same reordering applies with four strings: (request, base, path, authHeader)
                // reaches the service as (base, path, authHeader, request).
                return ApiClient.getService().sendCustomRequest(_cg27, _cg28, _cg29,
                        _cg26);
            case 22:
                MerchantTerminal _cg30 = (MerchantTerminal) args[0];
                return ApiClient.getService().sendManuelSettlement(_cg30);
            case 23:
                QrPaymentData _cg31 = (QrPaymentData) args[0];
                return ApiClient.getService().sendQRTransaction(_cg31);
            case 24:
                EmvTransactionResult _cg32 = (EmvTransactionResult) args[0];
                return ApiClient.getService().sendRefundTransaction(_cg32);
            case 25:
                EmvTransactionResult _cg33 = (EmvTransactionResult) args[0];
                return ApiClient.getService().sendReversal(_cg33);
            case 26:
                TransactionInfo2 _cg34 = (TransactionInfo2) args[0];
                return ApiClient.getService().sendSecondTapData(_cg34);
            case 27:
                EmvTransactionResult _cg35 = (EmvTransactionResult) args[0];
                return ApiClient.getService().sendTransaction(_cg35);
            // sendTransaction is overloaded; case 27 reaches the EmvTransactionResult form and
            // case 28 the EncryptedPayload form.
            case 28:
                EncryptedPayload _cg36 = (EncryptedPayload) args[0];
                return ApiClient.getService().sendTransaction(_cg36);
            case 29:
                EmvTransactionResult _cg37 = (EmvTransactionResult) args[0];
                return ApiClient.getService().sendVoidTransaction(_cg37);
            case 30:
                TransactionData2 _cg38 = (TransactionData2) args[0];
                return ApiClient.getService().approval(_cg38);
            case 31:
                DeviceInfo3 _cg39 = (DeviceInfo3) args[0];
                return ApiClient.getService().updateDevice(_cg39);
        }
        // Reached when the remainder matches none of cases 2 through 31; the create method that
        // called it then returns null instead of a Call.
        return null;
    }

    public static Call<String> createSendCustomRequestCall(
            String request, String base, String path) {
        // With three strings, only a case that reads args[0] to args[2] can succeed; a case
        // reading args[3] would throw ArrayIndexOutOfBoundsException.
        return (Call<String>) _callInternal(33257, request, base, path);
    }

    public static Call<SettleResponse> createSettlementCall(
            MerchantTerminal settleRequest) {
        return (Call<SettleResponse>) _callInternal(49262, settleRequest);
    }

    public static Call<ResponseBody> createAppDataCall(AcquirerInfo appDataRequest) {
        return (Call<ResponseBody>) _callInternal(12314, appDataRequest);
    }

    public static Call<ResponseBody> createAttestationResponseCall(
            EncryptedRequest attestationRequest) {
        return (Call<ResponseBody>) _callInternal(54166, attestationRequest);
    }

    public static Call<SecureDeviceConfig> createRegisterJlCall(
            EncryptedRequest registerRequest) {
        return (Call<SecureDeviceConfig>) _callInternal(108347, registerRequest);
    }

    public static Call<CustomUIResponse> createCustomUiCall() {
        // No arguments are passed, so any case other than 9 that reads args[0] would throw
        // ArrayIndexOutOfBoundsException.
        return (Call<CustomUIResponse>) _callInternal(36939);
    }

    public static Call<ApiResponse> createKeyExchangeCall(String pkFingerprint,
                                                          String clientExchangeKey) {
        return (Call<ApiResponse>) _callInternal(78794, pkFingerprint, clientExchangeKey);
    }

    public static Call<ResponseBody> createSecureLogCall(
            EncryptedRequest secureLogEvent) {
        return (Call<ResponseBody>) _callInternal(40640, secureLogEvent);
    }

    public static Call<SdkConfig2> createCheckPosCall(ApprovalResult checkPOSRequest) {
        return (Call<SdkConfig2>) _callInternal(68941, checkPOSRequest);
    }

    public static Call<ResponseBody> createReversalCall(
            TransactionData2 reversalMessage) {
        return (Call<ResponseBody>) _callInternal(89893, reversalMessage);
    }

    public static Call<ResponseBody> createSecondTapCall(
            TransactionInfo2 secondTapRequest) {
        return (Call<ResponseBody>) _callInternal(61576, secondTapRequest);
    }

    public static Call<ResponseBody> createUpdateDeviceCall(
            DeviceInfo3 updateDeviceRequest) {
        return (Call<ResponseBody>) _callInternal(98511, updateDeviceRequest);
    }

    public static Call<ResponseBody> createEventCall(EventDescriptor eventInfo) {
        return (Call<ResponseBody>) _callInternal(28320, eventInfo);
    }

    public static Call<EmvElementList> createFinancialTxnVoidCall(
            EmvTransactionResult financialTxnRequest) {
        return (Call<EmvElementList>) _callInternal(62810, financialTxnRequest);
    }

    public static Call<Certificates> createCertificateCall(AcquirerInfo certificateRequest) {
        return (Call<Certificates>) _callInternal(36938, certificateRequest);
    }

    public static Call<String> createSeedCall(String seedRequest) {
        return (Call<String>) _callInternal(20941, seedRequest);
    }

    public static Call<EmvElementList> createTransactionCall(
            EncryptedPayload transactionRequest) {
        return (Call<EmvElementList>) _callInternal(18493, transactionRequest);
    }

    public static Call<ResponseBody> createBatchLogCall(
            BatchLogEvent<LogEventRequest> batchLogEvent) {
        // The generic BatchLogEvent<LogEventRequest> type is erased at run time, so the cast in
        // _callInternal checks only that args[0] is a BatchLogEvent.
        return (Call<ResponseBody>) _callInternal(116961, batchLogEvent);
    }

    public static ApiFacade sendDeviceInfo(DeviceInfo2 a0) {
        return null;
    }

    public void enqueue(ServiceCallback a0) {
    }


}
