package com.pelriren.softpos;

import android.app.Activity;

import com.pelriren.softpos.constants.CardType;
import com.pelriren.softpos.constants.CurrencyCode;
import com.pelriren.softpos.constants.MtiType;
import com.pelriren.softpos.constants.TransactionType;
import com.pelriren.softpos.enums.RequestType;
import com.pelriren.softpos.interfaces.CardlessTransactionListener;
import com.pelriren.softpos.interfaces.CheckAppVersionListener;
import com.pelriren.softpos.interfaces.CheckPOSServiceListener;
import com.pelriren.softpos.interfaces.CustomRequestListener;
import com.pelriren.softpos.interfaces.CustomUpdateListener;
import com.pelriren.softpos.interfaces.DetectionListener;
import com.pelriren.softpos.interfaces.DoubleTapListener;
import com.pelriren.softpos.interfaces.ExplicitAppSelectionListener;
import com.pelriren.softpos.interfaces.InitializeListener;
import com.pelriren.softpos.interfaces.KernelTestUIListener;
import com.pelriren.softpos.interfaces.PinAppListener;
import com.pelriren.softpos.interfaces.ReceiptDataListener;
import com.pelriren.softpos.interfaces.RegisterListener;
import com.pelriren.softpos.interfaces.RupayTransactionListener;
import com.pelriren.softpos.interfaces.SettleListener;
import com.pelriren.softpos.interfaces.SoftPosActionListener;
import com.pelriren.softpos.interfaces.TransactionListener;
import com.pelriren.softpos.interfaces.UnregisterListener;
import com.pelriren.softpos.model.AppProfile;
import com.pelriren.softpos.model.entity.CardAppInfo;
import com.pelriren.softpos.model.entity.TerminalCurrency;
import com.pelriren.softpos.outcome.L2Outcome;
import com.pelriren.softpos.results.KernelVersion;
import com.pelriren.softpos.results.SoftPosStatus;
import com.pelriren.softpos.results.TransactionResult;
import com.pelriren.softpos.utils.nfc.NFCMediaDownloadListener;
import java.util.List;
import java.util.Map;
import orion.acquila.libra.support.ResultListener2;
import orion.acquila.libra.support.ServiceMethod;

/**
 * Each method passes a fixed integer code, followed by its own parameters in declared order, to
 * invoke, then casts the result to its declared return type. Overloads of one name use different
 * codes. Keep each code and its argument order together when editing a signature.
 */
public class SoftPosService {

    public void alertAppTamper() {
        invoke(109560);
    }

    public boolean cancelTransaction() {
        // Unboxing the cast result into a primitive boolean throws NullPointerException if invoke
        // returns null. A result of another type fails with ClassCastException. The same holds for
        // every method here that returns boolean or int.
        return (Boolean) invoke(43087);
    }

    public boolean cancelTransaction(boolean isForceCancel) {
        return (Boolean) invoke(70170, isForceCancel);
    }

    public void changeCurrency(TerminalCurrency terminalCurrency, final SoftPosActionListener softPosActionListener) {
        invoke(84943, terminalCurrency, softPosActionListener);
    }

    public void checkAppVersion(final CheckAppVersionListener checkAppVersionListener) {
        invoke(36935, checkAppVersionListener);
    }

    public void checkPOSService(final CheckPOSServiceListener checkPOSServiceListener) {
        invoke(3699, checkPOSServiceListener);
    }

    public void checkPOSService(final CheckPOSServiceListener checkPOSServiceListener, final CustomUpdateListener customUpdateListener) {
        invoke(94794, checkPOSServiceListener, customUpdateListener);
    }

    public boolean confirmPassword(String password) throws Exception {
        return (Boolean) invoke(109567, password);
    }

    public boolean deInitialize() {
        return (Boolean) invoke(50480);
    }

    public boolean disableForegroundDispatch(Activity activity) {
        return (Boolean) invoke(35709, activity);
    }

    public boolean enableForegroundDispatch(Activity activity) {
        return (Boolean) invoke(65254, activity);
    }

    public AppProfile getAppProfile() {
        return (AppProfile) invoke(70179);
    }

    public String getBackendMinVersion() {
        return (String) invoke(34481);
    }

    public CurrencyCode getCurrency() {
        return (CurrencyCode) invoke(67719);
    }

    public String getKernelEntryPointVersion() {
        return (String) invoke(87416);
    }

    public KernelVersion getKernelVersion(CardType cardType) {
        return (KernelVersion) invoke(86186, cardType);
    }

    public L2Outcome getL2Outcome() {
        return (L2Outcome) invoke(55412);
    }

    public void getMediaOfNFCLocation(NFCMediaDownloadListener nfcMediaDownloadListener) {
        invoke(51720, nfcMediaDownloadListener);
    }

    public String getNFCLocationGifUrl() {
        return (String) invoke(20946);
    }

    /**
     * A call with a literal null as the second argument matches both getReceiptData overloads. It
     * will not compile unless the null is cast to TransactionType or String.
     */
    public void getReceiptData(final String transactionId, final TransactionType transactionType, final ReceiptDataListener receiptDataListener) {
        invoke(55415, transactionId, transactionType, receiptDataListener);
    }

    public void getReceiptData(final String transactionId, final String transactionMti, final ReceiptDataListener receiptDataListener) {
        invoke(103425, transactionId, transactionMti, receiptDataListener);
    }

    public SoftPosStatus getStatus() {
        return (SoftPosStatus) invoke(52955);
    }

    public byte[] getTagValue(byte[] dataObject) {
        // The byte array is wrapped explicitly so it arrives as exactly one argument. Java would
        // wrap a byte[] the same way on its own, because byte[] is not an Object[]. A null
        // dataObject still arrives as one null element, not as a null argument array.
        return (byte[]) invoke(118199, new Object[]{dataObject});
    }

    public List<TerminalCurrency> getTerminalCurrencyList() {
        // The raw List cast is unchecked. A list holding other element types only fails with
        // ClassCastException when an element is read as TerminalCurrency.
        return (List) invoke(61574);
    }

    public int getTerminalPermission() {
        return (Integer) invoke(24645);
    }

    public String getVersion() {
        return (String) invoke(33263);
    }

    public void initialize(final InitializeListener initializeListener) {
        invoke(27109, initializeListener);
    }

    public void initialize(final InitializeListener initializeListener, final CustomUpdateListener customUpdateListener) {
        invoke(114511, initializeListener, customUpdateListener);
    }

    public boolean isPartialRefundSupported() {
        return (Boolean) invoke(1260);
    }

    public boolean isPartialVoidSupported() {
        return (Boolean) invoke(6185);
    }

    public boolean isPasswordDefined() throws Exception {
        return (Boolean) invoke(86201);
    }

    /**
     * The boxed Boolean return type lets a null result reach the caller instead of failing here.
     * Callers must handle null before unboxing.
     */
    public Boolean isStandaloneAllowed() {
        return (Boolean) invoke(120670);
    }

    // Forwards an operation code and its arguments to the internal dispatcher.
    public Object dispatchCall(int opcode, Object... args) {
        // An Object[] passed as args is forwarded as the argument list itself, so it is not
        // nested. The callee receives the caller's array.
        return invoke(opcode, args);
    }

    public void onAppBackground() {
        invoke(51735);
    }

    /**
     * The result is an unchecked raw List cast, just as in getTerminalCurrencyList. The element
     * type is only checked when an entry is read as CardAppInfo.
     */
    public List<CardAppInfo> prepareAppList(TransactionType transactionType) {
        return (List) invoke(66508, transactionType);
    }

    public void register(final String merchantId, final String terminalId, final String activationCode, final RegisterListener registerListener) {
        invoke(32041, merchantId, terminalId, activationCode, registerListener);
    }

    public boolean removePassword() throws Exception {
        return (Boolean) invoke(102209);
    }

    public void runExternalDetection(DetectionListener detectionListener) {
        invoke(24657, detectionListener);
    }

    public void runTestOperation(ServiceMethod methodName, final ResultListener2 callback) {
        invoke(39430, methodName, callback);
    }

    /**
     * Only the listener is tied to T. responseClassType is a raw Class, so the compiler does not
     * check that it matches the listener's type.
     */
    public <E, T> void sendCustomRequest(final RequestType requestType, E request, final Class responseClassType, final CustomRequestListener<T> customRequestListener) {
        invoke(39, requestType, request, responseClassType, customRequestListener);
    }

    public <E, T> void sendCustomRequest(final RequestType requestType, E request, final Class responseClassType, String mti, final CustomRequestListener<T> customRequestListener) {
        invoke(103444, requestType, request, responseClassType, mti, customRequestListener);
    }

    /**
     * This overload and the RequestType one with four parameters differ only in the first
     * parameter. A literal null there must be cast to pick one.
     */
    public <E, T> void sendCustomRequest(final String path, final E request, final Class responseClassType, final CustomRequestListener<T> customRequestListener) {
        invoke(19737, path, request, responseClassType, customRequestListener);
    }

    public <E, T> void sendCustomRequest(final String base, final String path, final String authHeader, final E request, final Class responseClassType, final CustomRequestListener<T> customRequestListener) {
        invoke(83750, base, path, authHeader, request, responseClassType, customRequestListener);
    }

    public <T> void sendCustomRequest(final String path, Map<String, String> request, String mti, final CustomRequestListener<T> customRequestListener) {
        invoke(43, path, request, mti, customRequestListener);
    }

    public void sendSettlement(final String merchantId, final String terminalId, final SettleListener settlementListener) {
        invoke(17278, merchantId, terminalId, settlementListener);
    }

    public void setDoubleTapListener(DoubleTapListener doubleTapListener) {
        invoke(3738, doubleTapListener);
    }

    public void setExplicitAppSelectionListener(ExplicitAppSelectionListener explicitAppSelectionListener) {
        invoke(66520, explicitAppSelectionListener);
    }

    public void setKernelTestUIListener(KernelTestUIListener kernelTestUIListener) {
        invoke(82524, kernelTestUIListener);
    }

    public boolean setPassword(String oldPassword, String newPassword) throws Exception {
        return (Boolean) invoke(45595, oldPassword, newPassword);
    }

    public void setPinAppListener(PinAppListener pinAppListener) {
        invoke(87450, pinAppListener);
    }

    public void setRupayTransactionListener(RupayTransactionListener rupayTransactionListener) {
        invoke(119457, rupayTransactionListener);
    }

    public void startBlikTransaction(final long amount, final String blikCode, final String mti, boolean withPin, final Map<String, String> customMessage, final CustomRequestListener<TransactionResult> listener) {
        invoke(35750, amount, blikCode, mti, withPin, customMessage, listener);
    }

    public void startQRTransaction(final String qrTransactionId, final Map<String, String> customData, final TransactionListener transactionListener) {
        invoke(7438, qrTransactionId, customData, transactionListener);
    }

    public void startRefundTransaction(final String transactionId, final String customValue, final CardlessTransactionListener cardlessTransactionListener) {
        invoke(20980, transactionId, customValue, cardlessTransactionListener);
    }

    public void startRefundTransaction(final String transactionId, final String customValue, final CardlessTransactionListener cardlessTransactionListener, Map<String, String> customMessage) {
        invoke(33291, transactionId, customValue, cardlessTransactionListener, customMessage);
    }

    public void startReversalTransaction(final String transactionId, final String customValue, final CardlessTransactionListener cardlessTransactionListener) {
        invoke(36985, transactionId, customValue, cardlessTransactionListener);
    }

    public void startTestUI(Activity activity) {
        invoke(57913, activity);
    }

    /**
     * The amount is a long and is passed on as given. The timeout goes through as an int in
     * milliseconds, per the parameter name. Every startTransaction overload forwards these two in
     * the same leading positions.
     */
    public void startTransaction(final long amount, final int timeoutMs, final Activity activity, final TransactionListener transactionListener) {
        invoke(20984, amount, timeoutMs, activity, transactionListener);
    }

    public void startTransaction(final long amount, final int timeoutMs, final boolean isSCATransaction, final Activity activity, final TransactionListener transactionListener) {
        invoke(46836, amount, timeoutMs, isSCATransaction, activity, transactionListener);
    }

    public void startTransaction(final long amount, final TransactionType transactionType, final int timeoutMs, final String mti, final Activity activity, final TransactionListener transactionListener) {
        invoke(120697, amount, transactionType, timeoutMs, mti, activity, transactionListener);
    }

    public void startTransaction(final long amount, final TransactionType transactionType, final int timeoutMs, final String mti, final Map<String, String> customMessage, final Activity activity, final TransactionListener transactionListener) {
        invoke(112081, amount, transactionType, timeoutMs, mti, customMessage, activity, transactionListener);
    }

    public void startTransaction(final long amount, final TransactionType transactionType, final int timeoutMs, final String mti, final Map<String, String> customMessage, final boolean isSCATransaction, final Activity activity, final TransactionListener transactionListener) {
        invoke(120699, amount, transactionType, timeoutMs, mti, customMessage, isSCATransaction, activity, transactionListener);
    }

    public void startTransaction(final long amount, final TransactionType transactionType, final int timeoutMs, final String mti, final Map<String, String> customMessage, final boolean isSCATransaction, final Activity activity, final TransactionListener transactionListener, final CardAppInfo cardAppInfo) {
        invoke(93618, amount, transactionType, timeoutMs, mti, customMessage, isSCATransaction, activity, transactionListener, cardAppInfo);
    }

    /**
     * This overload and the one taking a customMessage Map both carry isSCATransaction. They
     * differ only by that Map, so each one's argument order must stay matched to its own code.
     */
    public void startTransaction(final long amount, final TransactionType transactionType, final int timeoutMs, final String mti, final boolean isSCATransaction, final Activity activity, final TransactionListener transactionListener) {
        invoke(81309, amount, transactionType, timeoutMs, mti, isSCATransaction, activity, transactionListener);
    }

    public void startVoidTransaction(final String transactionId, final MtiType mtiType, final String customValue, final CardlessTransactionListener cardlessTransactionListener, final Map<String, String> customMessage) {
        invoke(48073, transactionId, mtiType, customValue, cardlessTransactionListener, customMessage);
    }

    /**
     * The void overloads with three parameters differ by position. One is (id, customValue,
     * listener) and the other is (id, listener, customMessage). A literal null in the second or
     * third place can make a call ambiguous.
     */
    public void startVoidTransaction(final String transactionId, final CardlessTransactionListener cardlessTransactionListener) {
        invoke(55460, transactionId, cardlessTransactionListener);
    }

    public void startVoidTransaction(String transactionId, CardlessTransactionListener listener, Map<String, String> customMessage) {
        invoke(80081, transactionId, listener, customMessage);
    }

    public void startVoidTransaction(final String transactionId, final String customValue, final CardlessTransactionListener cardlessTransactionListener) {
        invoke(77620, transactionId, customValue, cardlessTransactionListener);
    }

    public void startVoidTransaction(String transactionId, String customValue, CardlessTransactionListener listener, Map<String, String> customMessage) {
        invoke(69004, transactionId, customValue, listener, customMessage);
    }

    public void stopTestUI() {
        invoke(25920);
    }

    public void unregister(final UnregisterListener unregisterListener) {
        invoke(29614, unregisterListener);
    }

    private void registerDevOptionListener() {
        invoke(86255);
    }

    private void setFileLogName() {
        invoke(46864);
    }

    // Rethrows any throwable without declaring it as a checked exception.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased and not checked at run time. A checked exception therefore
        // escapes with no throws clause. The RuntimeException return type lets callers write
        // "throw rethrow(e)" so that flow analysis sees the statement end.
        throw (T) thrown;
    }
}
