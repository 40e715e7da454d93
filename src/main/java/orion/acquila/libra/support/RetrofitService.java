package orion.acquila.libra.support;

import com.pelriren.softpos.model.response.SettleResponse;
import okhttp3.ResponseBody;
import retrofit2.Call;

/* State that the SoftPOS support code reads and writes. */
public interface RetrofitService extends ApiService {
    Call<ResponseBody> approval(TransactionData2 a0);

    Call<ResponseBody> attestation(EncryptedRequest a0);

    Call<ResponseBody> attestationInit(EncryptedRequest a0);

    Call<ResponseBody> checkAppVersion(AcquirerInfo a0);

    Call<SdkConfig2> checkPOS(ApprovalResult a0);

    Call<AuthorizationPayload> createSecureChannel(AuthRequest a0);

    Call<ResponseBody> event(EventDescriptor a0);

    Call<Certificates> getCertifications(AcquirerInfo a0);

    Call<CustomUIResponse> getCustomUIParameters();

    Call<ApiResponse> getKeys(String a0, String a1, String a2);

    Call<SafetyNetRequest> getNonce(DeviceInfo2 a0);

    Call<TerminalProfile> getParameters(ParameterRequest a0);

    Call<PinKeyResponse> getPinKeys(ExchangeRequest a0);

    Call<ReceiptResponse> getReceipt(TransactionMessage a0);

    Call<String> getSeeds(String a0);

    Call<SecureDeviceConfig> register(EncryptedRequest a0);

    Call<SecureDeviceConfig> register(PaymentSession a0);

    Call<String> sendCustomRequest(String a0, String a1, String a2);

    Call<String> sendCustomRequest(String a0, String a1, String a2, String a3);

    Call<SettleResponse> sendManuelSettlement(MerchantTerminal a0);

    Call<EmvElementList> sendQRTransaction(QrPaymentData a0);

    Call<EmvElementList> sendRefundTransaction(EmvTransactionResult a0);

    Call<EmvElementList> sendReversal(EmvTransactionResult a0);

    Call<ResponseBody> sendSecondTapData(TransactionInfo2 a0);

    Call<EmvElementList> sendTransaction(EmvTransactionResult a0);

    Call<EmvElementList> sendTransaction(EncryptedPayload a0);

    Call<EmvElementList> sendVoidTransaction(EmvTransactionResult a0);

    Call<ResponseBody> updateDevice(DeviceInfo3 a0);
}
