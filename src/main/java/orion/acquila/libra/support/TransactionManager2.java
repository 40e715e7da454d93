package orion.acquila.libra.support;

import android.app.Activity;
import com.pelriren.softpos.constants.CardType;
import com.pelriren.softpos.constants.CurrencyCode;
import com.pelriren.softpos.constants.TransactionType;
import com.pelriren.softpos.enums.SCAType;
import com.pelriren.softpos.interfaces.CustomRequestListener;
import com.pelriren.softpos.interfaces.DoubleTapListener;
import com.pelriren.softpos.interfaces.ExplicitAppSelectionListener;
import com.pelriren.softpos.interfaces.InternalInputListener;
import com.pelriren.softpos.interfaces.PinAppListener;
import com.pelriren.softpos.interfaces.RupayTransactionListener;
import com.pelriren.softpos.interfaces.TransactionListener;
import com.pelriren.softpos.kernel.L2KernelNative2Java;
import com.pelriren.softpos.model.entity.CardAppInfo;
import com.pelriren.softpos.outcome.L2Outcome;
import com.pelriren.softpos.results.CardInfo;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.results.TransactionResult;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import retrofit2.Callback;

/* State that the SoftPOS support code reads and writes. */
public class TransactionManager2 extends QrPaymentData {
    public static int offlinePinStore = nextState();
    public static int statusPending = nextState();
    public static int statusRunning = nextState();
    public String converter;
    public TransactionManager2 core;
    public TransactionManager2 kernelManager;
    public int onlinePinCallback;
    public PinAppListener pinAppListener;
    public boolean pinAppVisible;
    public boolean pinCancelled;
    public boolean pinReceived;
    public SoftPosError pinAppError;
    public CurrencyCode currencyCode;
    public Object customRequestListener;
    public Callback<EmvElementList> responseCallback;
    public TransactionManager2 pinSession;

    public TransactionManager2(AppContextHolder a0, TransactionProcessor a1, HostGateway a2) {
    }

    public TransactionManager2() {
    }

    public static TransactionManager2 access$49800(TransactionManager2 a0) {
        return new TransactionManager2();
    }

    public static boolean access$52000(TransactionManager2 manager) {
        return manager.pinReceived;
    }

    public static void access$53400(TransactionManager2 a0, Object a1) {
    }

    public static void access$54400(TransactionManager2 a0, boolean a1) {
    }

    public static void access$57700(TransactionManager2 a0) {
    }

    public static boolean access$61000(TransactionManager2 a0) {
        return false;
    }

    public static Object access$61100(TransactionManager2 manager) {
        return manager.customRequestListener;
    }

    public static boolean access$61200(TransactionManager2 manager) {
        return manager.pinReceived;
    }

    public static Object access$61400(TransactionManager2 a0) {
        return null;
    }

    public static void access$62300(TransactionManager2 a0, boolean a1) {
    }

    public static TransactionManager2 access$63400(TransactionManager2 a0) {
        return new TransactionManager2();
    }

    public static boolean access$63600(TransactionManager2 manager) {
        return manager.pinCancelled;
    }

    public static void access$64500(TransactionManager2 a0, Object a1) {
    }

    public static CurrencyCode access$64600(TransactionManager2 a0) {
        return null;
    }

    public static void access$64900(TransactionManager2 a0, SoftPosError a1) {
    }

    public static SoftPosError access$65100(TransactionManager2 manager) {
        return manager.pinAppError;
    }

    public static TransactionManager2 access$65300(TransactionManager2 a0) {
        return new TransactionManager2();
    }

    public static void access$66100(TransactionManager2 a0, Object a1, TransactionManager2 a2) {
    }

    public static TransactionManager2 access$66200() {
        return new TransactionManager2();
    }

    public static TransactionManager2 access$66700(TransactionManager2 a0) {
        return new TransactionManager2();
    }

    public static TransactionManager2 access$67000(TransactionManager2 a0) {
        return new TransactionManager2();
    }

    public static TransactionManager2 access$67300(TransactionManager2 a0) {
        return new TransactionManager2();
    }

    public static void access$67400(TransactionManager2 a0, boolean a1) {
    }

    public static TransactionManager2 access$67600(TransactionManager2 manager) {
        return manager;
    }

    public static long access$67700(TransactionManager2 a0) {
        return (long) nextState();
    }

    public static void finishTransaction(TransactionManager2 a0) {
    }

    public static int getActiveTransaction() {
        return PcgRandom.nextInt();
    }

    public static long getAmount(TransactionManager2 a0) {
        return (long) nextState();
    }

    public static TransactionManager2 getCallback(TransactionManager2 a0) {
        return new TransactionManager2();
    }

    public static CurrencyCode getCurrencyCode(TransactionManager2 manager) {
        return manager.currencyCode;
    }

    public static TransactionManager2 getCurrencyLookup(TransactionManager2 a0) {
        return new TransactionManager2();
    }

    public static int getDefaultAmount(TransactionManager2 a0) {
        return nextState();
    }

    public static int getDefaultCurrency(TransactionManager2 a0) {
        return nextState();
    }

    public static ExecutorService getExecutor(TransactionManager2 a0) {
        return null;
    }

    public static int getFailedStatus() {
        return PcgRandom.nextInt();
    }

    public static TransactionManager2 getInstance() {
        return new TransactionManager2();
    }

    public static Object getLastResponse(TransactionManager2 a0) {
        return null;
    }

    public static TransactionManager2 getParser(TransactionManager2 a0) {
        return new TransactionManager2();
    }

    public static Object getPinAppInfo(TransactionManager2 a0) {
        return null;
    }

    public static SoftPosError getPinData(TransactionManager2 manager) {
        return manager.pinAppError;
    }

    public static PinData getPinData(TransactionFlow flow) {
        return flow.pinData;
    }

    public static String getPinData(int a0) {
        return "";
    }

    public static int getReaderState(TransactionManager2 manager) {
        return manager.onlinePinCallback;
    }

    public static TransactionManager2 getRequest(TransactionManager2 a0) {
        return new TransactionManager2();
    }

    public static TransactionManager2 getRequestFactory(TransactionManager2 a0) {
        return new TransactionManager2();
    }

    public static Callback<EmvElementList> getResponseCallback(TransactionManager2 manager) {
        return manager.responseCallback;
    }

    public static TransactionManager2 getResultListener(TransactionManager2 manager) {
        return manager;
    }

    public static boolean getScaType(TransactionManager2 manager) {
        return manager.pinCancelled;
    }

    public static TransactionManager2 getServiceWrapper(TransactionManager2 a0) {
        return new TransactionManager2();
    }

    public static TransactionManager2 getState(TransactionManager2 a0) {
        return new TransactionManager2();
    }

    public static TransactionManager2 getSuccessListener(TransactionManager2 a0) {
        return new TransactionManager2();
    }

    public static int getTerminalOptions(TransactionManager2 manager) {
        return manager.onlinePinCallback;
    }

    public static TransactionManager2 getTransactionHelper(TransactionManager2 a0) {
        return new TransactionManager2();
    }

    public static boolean getTransactionId(TransactionManager2 manager) {
        return manager.pinReceived;
    }

    public static TransactionManager2 getTransactionListener(TransactionManager2 a0) {
        return new TransactionManager2();
    }

    public static TransactionManager2 getTransactionStore(TransactionManager2 a0) {
        return new TransactionManager2();
    }

    public static TransactionManager2 getUiController(TransactionManager2 manager) {
        return manager;
    }

    public static boolean isAutoApproved(TransactionManager2 a0) {
        return false;
    }

    public static boolean isQrTransaction(TransactionManager2 a0) {
        return false;
    }

    public static boolean isWithPin(TransactionManager2 a0) {
        return false;
    }

    public static void processPinData(TransactionManager2 a0, PinData a1, TransactionListener a2) {
    }

    public static TransactionManager2 requestExecutor() {
        return new TransactionManager2();
    }

    public static TransactionManager2 requestFactory(TransactionManager2 a0) {
        return new TransactionManager2();
    }

    public static void setAmount(TransactionManager2 a0, Object a1) {
    }

    public static void setCurrencyCode(TransactionManager2 a0, Object a1) {
    }

    public static void setDone(TransactionManager2 a0, boolean a1) {
    }

    public static void setPinEntryActive(TransactionManager2 a0, boolean a1) {
    }

    public static void setPinRequired(TransactionManager2 a0, boolean a1) {
    }

    public static void setResponseCode(TransactionManager2 a0, Object a1) {
    }

    public static void setScaType(int a0, SCAType a1) {
    }

    public static void setSecondaryCode(TransactionManager2 a0, Object a1) {
    }

    public static void startTransaction(TransactionManager2 a0, TransactionRequest2 a1) {
    }

    public static void storeOfflinePin(int a0, PinData a1) {
    }

    public void attachActivity(Activity a0) {
    }

    public TransactionRequest2 buildRequest(EmvElementList a0) {
        return null;
    }

    public void startTransaction(TransactionRequest2 a0, ResultListener2 a1) {
    }

    public int callForOnlinePin(int a0, int a1, int a2) {
        return a0;
    }

    public TransactionManager2 callback() {
        return new TransactionManager2();
    }

    public void cancel() {
    }

    public void cancelPinTimer() {
    }

    public void clearCachedData() {
    }

    public void clearPinAppInfo() {
    }

    public void completeTransaction() {
    }

    public void continueQrTransaction(String a0, Map a1) {
    }

    public TransactionManager2 create(ResponseEnvelope a0) {
        return new TransactionManager2();
    }

    public Object createRequest(byte[] a0, CardType a1, String a2, Map a3, PinData a4, boolean a5, SCAType a6) {
        return null;
    }

    public void deferResult(TransactionResult a0) {
    }

    public void dispatchFinish() {
    }

    public void execute(TransactionManager2 a0, FollowUpResponseListener a1) {
    }

    public boolean executeCheckPOS() {
        return false;
    }

    public CurrencyCode findCurrency(Object a0) {
        return currencyCode;
    }

    public void finishCardRead() {
    }

    public byte[] getAuthorizationData(EmvElementList a0) {
        return null;
    }

    public long getAmount(EmvElementList elements) {
        return parseAmount(elements);
    }

    public CurrencyCode getCurrencyCode(EmvElementList elements) {
        return parseCurrency(elements);
    }

    public void setPinData(byte[] a0) {
    }

    public void setAmount(long a0) {
    }

    public TransactionManager2 getBytes() {
        return new TransactionManager2();
    }

    public int getCallbackData() {
        return nextState();
    }

    public Object getCardAppsForType(TransactionType a0) {
        return null;
    }

    public CardInfo getCardData() {
        return null;
    }

    public TransactionManager2 getCardDataRecorder() {
        return new TransactionManager2();
    }

    public int getCode() {
        return nextState();
    }

    public CurrencyCode getCurrency(Object a0) {
        return currencyCode;
    }

    public boolean getDSADataSignature() {
        return false;
    }

    public int getDoubleTapData() {
        return nextState();
    }

    public DoubleTapListener getDoubleTapListener() {
        return null;
    }

    public TransactionManager2 getEnvironmentInfo() {
        return new TransactionManager2();
    }

    public TransactionManager2 getErrorHandler() {
        return new TransactionManager2();
    }

    public TransactionManager2 getInternalInputListener() {
        return new TransactionManager2();
    }

    public L2KernelNative2Java getKernel() {
        return null;
    }

    public String getKernelId() {
        return "";
    }

    public L2Outcome getL2Outcome() {
        return null;
    }

    public GeoPoint getLastLocation() {
        return null;
    }

    public TransactionManager2 getLocationClient() {
        return new TransactionManager2();
    }

    public TransactionManager2 getLocationState() {
        return new TransactionManager2();
    }

    public TransactionManager2 getMsgIdFilter() {
        return new TransactionManager2();
    }

    public L2KernelNative2Java getNativeBridge() {
        return null;
    }

    public TransactionManager2 getPaymentSession() {
        return new TransactionManager2();
    }

    public SoftPosError getPinAppError() {
        return null;
    }

    public TransactionManager2 getPinHandler() {
        return new TransactionManager2();
    }

    public TransactionManager2 getPosManager() {
        return new TransactionManager2();
    }

    public TransactionManager2 getProvider() {
        return new TransactionManager2();
    }

    public String getRefusalCode(EmvElementList a0) {
        return null;
    }

    public TransactionManager2 getRemoteQrRequest() {
        return new TransactionManager2();
    }

    public Object getResponseCode(EmvElementList a0) {
        return null;
    }

    public RupayTransactionListener getRupaySecondTapListener() {
        return null;
    }

    public SCAType scaType;

    public SCAType getScaType() {
        return scaType;
    }

    public Object getSecondaryCode(EmvElementList a0) {
        return null;
    }

    public long getTransactionAmount() {
        return (long) nextState();
    }

    /* The transaction's listener, which also takes the host's answer to a QR transaction. */
    public interface ResponseListener extends TransactionListener, Callback<EmvElementList> {
    }

    public ResponseListener transactionCallback;

    public ResponseListener getTransactionCallback() {
        return transactionCallback;
    }

    public CurrencyCode getTransactionCurrency() {
        return null;
    }

    public int getTransactionData() {
        return nextState();
    }

    public SoftPosError getTransactionError() {
        return null;
    }

    public String getTransactionId() {
        return "";
    }

    public TransactionManager2 getTransactionManagerCallback() {
        return new TransactionManager2();
    }

    public boolean getTrxCancelled() {
        return false;
    }

    public Map<String, String> getTrxCustomMsg() {
        return null;
    }

    public String getTrxErrorMsgId() {
        return "";
    }

    public void handleCardSelection() {
    }

    public void handleError(ErrorResponse a0, ErrorType a1, List<Object> a2, ResultListener2 a3) {
    }

    public void handleGiroCard() {
    }

    public void handleProceedToPinEntry(Object a0, TransactionListener a1) {
    }

    public void handleProceedToPinEntry(int a0, TransactionListener a1) {
    }

    public boolean hasLocation() {
        return false;
    }

    public boolean isAppRegistered() {
        return false;
    }

    public boolean isCardReadReported() {
        return false;
    }

    public boolean isCleanupRequired() {
        return false;
    }

    public boolean isFailure(String a0) {
        return false;
    }

    public boolean isFinished() {
        return false;
    }

    public boolean isPinOffline() {
        return false;
    }

    public boolean isProceedShown() {
        return false;
    }

    public boolean isReadSuccess(String a0) {
        return false;
    }

    public boolean isTransactionApproved() {
        return false;
    }

    public boolean maintainActive() {
        return false;
    }

    public void notifyCardRemoved() {
    }

    public void notifyComplete() {
    }

    public void onAuthorizationReceived() {
    }

    public void onCompleted(TransactionResult a0) {
    }

    public void onFail(TransactionResult a0, String a1) {
    }

    public void onInputCompleted() {
    }

    public void onPinAppClosed() {
    }

    public void onRupayProceedToPin(TransactionResult a0) {
    }

    public void onStartTransactionError(SoftPosError a0) {
    }

    public void onSuccess(Object a0) {
    }

    public int onTimeout() {
        return nextState();
    }

    public void onTimeoutOrCancelled() {
    }

    public long parseAmount(EmvElementList a0) {
        return (long) nextState();
    }

    public Object parseAuthData(EmvElementList a0) {
        return null;
    }

    public CurrencyCode parseCurrency(EmvElementList a0) {
        return null;
    }

    public Map<String, String> parseCustomFields(EmvElementList a0) {
        return null;
    }

    public String parseRefusalCode(EmvElementList a0) {
        return null;
    }

    public String parseTransactionId(EmvElementList a0) {
        return null;
    }

    public int prepareData(CardInfo a0) {
        return 0;
    }

    public void prepareTransaction() {
    }

    public void processAuthData(Object a0) {
    }

    public void processRequest(Object a0, TransactionCallback6 a1) {
    }

    public void record(byte[] a0) {
    }

    public void release() {
    }

    public void releaseResources() {
    }

    public int reload() {
        return nextState();
    }

    public void reportError(SoftPosError a0) {
    }

    public boolean requiresHostAuthorization(EmvElementList a0) {
        return false;
    }

    public CurrencyCode resolveCurrency(Object a0) {
        return null;
    }

    public SCAType resolveDefaultScaType(EmvElementList a0, int a1) {
        return null;
    }

    public SCAType resolveScaType(int a0, EmvElementList a1) {
        return null;
    }

    public void restartCardDetection() {
    }

    public void sendAuthData(Object a0, ResultListener2 a1) {
    }

    public void setAmount(TransactionManager2 a0) {
    }

    public void setAppInfo(Object a0) {
    }

    public void setCallState(int a0) {
    }

    public void setCallback(KernelEventHandler a0) {
    }

    public void setCardAppInfo(CardAppInfo a0) {
    }

    public void setCardData(Object a0) {
    }

    public void setCardDataReceived(boolean a0) {
    }

    public void setCurrentAmount(int a0) {
    }

    public void setCurrentEmvFlow() {
    }

    public void setCustomData(List<DataField> a0) {
    }

    public void setCustomRequestListener(CustomRequestListener a0) {
    }

    public void setDoubleTapApps(List a0) {
    }

    public Object setDoubleTapListener(DoubleTapListener a0) {
        return null;
    }

    public Object setExplicitAppSelectionListener(ExplicitAppSelectionListener a0) {
        return null;
    }

    public void setFlagForSCA() {
    }

    public void setFlagForSessionValidate() {
    }

    public void setForeignExAmount(long a0) {
    }

    public void setInProgress(boolean a0) {
    }

    public void setInvAmount(QrPaymentData a0) {
    }

    public void setKernelData(byte[] a0) {
    }

    public void setL2Outcome(L2Outcome a0) {
    }

    public void setL2Outcome(Object a0) {
    }

    public void setManual(boolean a0) {
    }

    public void setNextState(Object a0) {
    }

    public void setOfflinePinVerified(boolean a0) {
    }

    public void setPayload(byte[] a0) {
    }

    public Object setPinAppListener(PinAppListener a0) {
        return null;
    }

    public void setPinAppStarting(boolean a0) {
    }

    public void setPinFailed(boolean a0) {
    }

    public void setPinFinished(boolean a0) {
    }

    public void setPinInProgress(boolean a0) {
    }

    public void setPinListener(EmvPinInputListener a0) {
    }

    public void setPinPadShown(boolean a0) {
    }

    public void setPinPrompt(boolean a0) {
    }

    public void setQrTransactionData(QrTransactionData a0) {
    }

    public void setQrTransactionId(String a0) {
    }

    public void setRupayAutoHandleSecondTap(boolean a0) {
    }

    public Object setRupayListener(RupayTransactionListener a0) {
        return null;
    }

    public void setSCAType(SCAType a0) {
    }

    public void setScaNeeded(boolean a0) {
    }

    public void setScaType(SCAType a0) {
    }

    public void setTransactionCallback(TransactionCallback a0) {
    }

    public void setTransactionError(SoftPosError a0) {
    }

    public void setTransactionListener(TransactionListener a0) {
    }

    public void showPinDisplay() {
    }

    public void startTransaction(TransactionRequest2 a0, boolean a1, CustomRequestListener a2) {
    }

    public void startTransaction(int a0, TransactionType a1, int a2, int a3) {
    }

    public void startWithParameters(TransactionRequest2 a0) {
    }

    public void stopCardReader() {
    }

    public boolean stopTransaction(boolean a0) {
        return false;
    }

    public void storeAuthorizationData(byte[] a0) {
    }

    public void submit(AuthorizationTask a0) {
    }

    public void updateLastTransaction(Object a0) {
    }

    public void updateTransactionActive(boolean a0) {
    }

    public void updateTrxErrorMsgId(String a0) {
    }

    private static int seedState = 0x758258dd;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }
}
