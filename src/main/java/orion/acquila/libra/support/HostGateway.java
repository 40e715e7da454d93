/*
 * Builds requests for the SoftPOS host, starts them as asynchronous Retrofit calls from ApiFacade,
 * and hands each response to a callback object built from this gateway and the caller's
 * ResultListener2; longer jobs (log sending, UI index, version check, session refresh) run on a
 * shared cached thread pool. The stored environment is cached in the static
 * CardlessCallbackRelay.environment: loadEnvironment fills it lazily, setEnvironment replaces it,
 * and clearSession empties it along with the AuthInterceptor device id and salt. Most request
 * methods catch any Throwable raised while building a call and report it with error code E100. The
 * constructor must run before any request, because it gives NetworkClient its context and crypto
 * module.
 */
package orion.acquila.libra.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelriren.softpos.constants.MtiType;
import com.pelriren.softpos.interfaces.UnregisterListener;
import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.model.request.BatchLogEvent;
import com.pelriren.softpos.model.request.LogEventRequest;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.utils.InternalErrorCodes;
import com.pelriren.softpos.utils.SoftPosInfo;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Host gateway for the SoftPOS SDK: registration, session, certificate and log requests.
 */
public class HostGateway implements BodyParser {
    
    /**
     * Supplies the public key for parameter requests, certificate hashing in checkPosition, the
     * unwrap used by initTerminal, key storage and key clearing.
     */
    private final CryptoEngine cryptoModule;
    /**
     * SessionManager singleton holding the persisted registration, terminal data, key data and
     * environment.
     */
    private final SessionManager storageManager;
    /**
     * Session built on the same crypto engine; sendTerminalUpdate reads device and environment
     * details from it, and locationProvider points to the same object.
     */
    private final SoftPosSession dataStore;
    /**
     * Receives every error response passed to handleError or handleErrorResponse; it is built with
     * this gateway, so it can call back into it.
     */
    private final OnlineResponseHandler resultHelper;
    /**
     * Starts empty in the constructor and is package-visible, so classes in this package share it
     * through the gateway.
     */
    List<Object> pendingLogs;
    private final AppContextHolder softPosManager;
    /**
     * Cached pool, so each submitted task gets an idle or new thread rather than waiting in a
     * fixed queue; static accessors also expose it to other classes.
     */
    ExecutorService executor;
    /**
     * Set to CERTIFICATE_UPDATE by checkPosition and to UI_UPDATE by processCheckPosResponse, so
     * it reflects the latest of those two steps that ran.
     */
    private ConnectionState2 state = ConnectionState2.CERTIFICATE_UPDATE;

    /**
     * Sets up shared static network state and per-gateway helpers; the crypto engine given here is
     * shared by the gateway, its session and NetworkClient.
     */
    public HostGateway(Context context, AppContextHolder softPosManager, CryptoEngine cryptoModule) {
        this.softPosManager = softPosManager;
        this.storageManager = SessionManager.getInstance();
        this.cryptoModule = cryptoModule;
        // getEnvironment already fills the static cache from storage when the cache is empty, so
        // this assignment stores that same value again, or null when the read failed.
        CardlessCallbackRelay.environment = getEnvironment();
        this.dataStore = new SoftPosSession(cryptoModule);
        // Field initialisers such as transactionDatabase run before this body, but
        // locationProvider has none and gets its value only here.
        this.locationProvider = this.dataStore;
        this.resultHelper = new OnlineResponseHandler(this);
        this.pendingLogs = new ArrayList<>();
        // NetworkClient is configured statically, so a later gateway's context and crypto module
        // replace the ones set by an earlier gateway.
        NetworkClient.setContext(context);
        NetworkClient.setCryptoModule(cryptoModule);
        this.executor = Executors.newCachedThreadPool();
    }

    /**
     * Serves the cached environment and reads storage only when the cache is empty or isHardRead
     * forces it; being static and synchronized, concurrent callers never run two of these reads at
     * once.
     */
    public static synchronized Environment2 loadEnvironment(boolean isHardRead) {
        Environment2 environment = null;
        try {
            if (CardlessCallbackRelay.environment == null || isHardRead) {
                // A failed read leaves the cache as it was, but the method still returns null,
                // because the local variable is assigned only after a successful read.
                CardlessCallbackRelay.environment = SessionManager.getInstance().readEnvironment();
            }
            environment = CardlessCallbackRelay.environment;
        } catch (Exception e) {
            SoftPosLogger.logStackTrace(e, false, true);
        }
        // Example: with a cached value and isHardRead true, a read that throws returns null while
        // the old cached value stays in place for the next call.
        return environment;
    }

    /**
     * The cache follows storage: it takes the new value only when saveEnvironment reports success,
     * and is emptied when it reports failure, so the next getEnvironment reads storage again.
     */
    public static void setEnvironment(Environment2 environment) throws Exception {
        // An exception from saveEnvironment passes to the caller before either branch runs,
        // leaving the cache unchanged.
        if (SessionManager.getInstance().saveEnvironment(environment)) {
            CardlessCallbackRelay.environment = environment;
            return;
        }
        CardlessCallbackRelay.environment = null;
    }

    /**
     * Non-forcing form used across this class; after the first successful read it returns the
     * cached object without touching storage.
     */
    public static synchronized Environment2 getEnvironment() {
        return loadEnvironment(false);
    }

    /**
     * Both HTTP clients get the same pinning flag, and each is rebuilt right after its flag
     * changes, so the setting takes effect on the next call made through it.
     */
    public static void applySslPinning(boolean isWithSSLPinning) {
        NetworkClient.setSslPinning(isWithSSLPinning);
        NetworkClient.rebuild();
        SecondaryNetworkClient.setSslPinning(isWithSSLPinning);
        SecondaryNetworkClient.rebuild();
    }

    /**
     * Static route into the private sendLogBatch, so code outside this class can send a batch for
     * a given gateway.
     */
    public static void dispatchLogBatch(HostGateway gateway, List list, ResultListener2 callback) {
        gateway.sendLogBatch(list, callback);
    }

    public SoftPosSession getDataStore() {
        return dataStore;
    }

    public OnlineResponseHandler getResultHelper() {
        return resultHelper;
    }

    public AppContextHolder getSoftPosManager() {
        return softPosManager;
    }

    /**
     * The host identifies the device by the upper-case hex of the crypto engine's public key;
     * fetchHostCertificate calls this with a null sub-terminal.
     */
    public void fetchSubTerminalInfo(final String subTerminal, final ResultListener2 callback) {
        try {
            String hashKey = DataCodec.bytesToUpperHex(cryptoModule.getKeyInfo().getPublicKey());
            Call call = ApiFacade.createGetParametersCall(new ParametersRequest(hashKey, subTerminal));
            Callback responseCallback = new ResponseCallback3(this, callback);
            // Only errors raised while building the call reach the catch block below; network and
            // server results arrive later through ResponseCallback3.
            call.enqueue(responseCallback);
        } catch (Throwable t) {
            SoftPosLogger.logStackTrace(t, false);
            callback.onFailure(InternalErrorCodes.E100, t.getLocalizedMessage());
        }
    }

    /**
     * An empty buffer returns at once without calling the callback; otherwise the buffer goes to a
     * LogSendTask on the executor and this method returns without waiting.
     */
    public void sendLogEvents(List<LogEventRequest> logBuffer, ResultListener2 callback) {
        if (logBuffer.isEmpty()) return;
        executor.execute(new LogSendTask(this, logBuffer, callback));
    }

    /**
     * Wraps the events in one BatchLogEvent and chooses the upload route by whether a stored
     * environment exists; the result reaches the listener through LogCallback.
     */
    private void sendLogBatch(final List<LogEventRequest> logs, final ResultListener2 listener) {
        // The shared AuthInterceptor takes its device id and salt from the environment before the
        // call is made; with no environment the values set earlier stay in place.
        if (getEnvironment() != null) {
            AuthInterceptor.deviceId = getEnvironment().getDeviceId();
            AuthInterceptor.salt = getEnvironment().getSalt();
        }
        // The batch is labelled with the acquirer id in decimal text.
        String batchId = String.valueOf(SoftPosInfo.getAcquirerId());
        // Decodes the log event type
        int typeSeed = MethodNameSeed.value();
        // Both loop constants come from MethodNameSeed, so the label depends on that seed's value.
        short typeKey = (short) (~typeSeed & ~0x4fe9 | 0x4fe9 & typeSeed);
        short typeStep = (short) (MethodNameSeed.value() ^ 0xffffe5dc);
        // Space for at most ten code points; a longer source would overrun the array.
        int[] typeCodes = new int[10];
        CodePointIterator typeReader = new CodePointIterator("");
        int typeLength = 0;
        while (typeReader.hasNext()) {
            int codePoint = typeReader.next();
            CharTransform transform = CharTransform.forCodePoint(codePoint);
            // Each output code point is the transformed source value plus the sum of the key and
            // the index, (k & i) + (k | i) being k + i, minus typeStep.
            typeCodes[typeLength] = transform.encode((typeKey & typeLength) + (typeKey | typeLength)
                    + transform.decode(codePoint) - typeStep);
            // (n | 1) + (n & 1) is n + 1: for n = 2 it gives 3 + 0 = 3, for n = 3 it gives 3 + 1 =
            // 4.
            typeLength = (typeLength | 1) + (typeLength & 1);
        }
        String logType = new String(typeCodes, 0, typeLength);
        BatchLogEvent<LogEventRequest> batch = new BatchLogEvent<>(logType, batchId);
        batch.setItems(logs);

        Call<ResponseBody> call;
        // Without a stored environment the batch is not sent as plain JSON but compressed and
        // encrypted for the secure log endpoint.
        if (getEnvironment() == null) {
            EncryptedRequest sr = null;
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The JSON of the whole batch is written as UTF-8 through GZIP into an in-memory
                // buffer.
                GZIPOutputStream gzip = new GZIPOutputStream(out);
                Moshi moshi = new Moshi.Builder().build();
                JsonAdapter<BatchLogEvent<LogEventRequest>> adapter = moshi.adapter(
                        Types.newParameterizedType(BatchLogEvent.class, LogEventRequest.class));
                String json = adapter.toJson(batch);
                gzip.write(json.getBytes(StandardCharsets.UTF_8));
                // finish writes the GZIP trailer, which must be in the buffer before toByteArray
                // copies it; without it the data would be an incomplete stream.
                gzip.finish();
                // The compressed bytes are boxed and unboxed again before hex encoding.
                byte[] dataToSend = DataCodec.unboxBytes(DataCodec.boxBytes(out.toByteArray()));
                RequestEncryptor<String> enc = new RequestEncryptor<>();
                // The compressed payload travels as an upper-case hex string, encrypted with the
                // String type and the flag set to true.
                sr = enc.encryptData(DataCodec.bytesToUpperHex(dataToSend), String.class, true);
                out.reset();
                out.close();
            } catch (Exception e) {
            }
            // The encrypted wrapper is sent through the secure log call; sr is null only when an
            // exception was thrown in the block above.
            call = ApiFacade.createSecureLogCall(sr);
        } else {
            // With an environment the batch object itself is the request body.
            call = ApiFacade.createBatchLogCall(batch);
        }
        call.enqueue(new LogCallback(this, listener));
    }

    /**
     * Sends a receipt advice for an earlier transaction: the message's own MTI is always the
     * receipt value, and the MTI of the transaction it refers to goes in a separate field.
     */
    public void sendTransactionAdvice(final String transactionId,
                                      final String transactionMti,
                                      final ResultListener2 callback) {
        try {
            TransactionMessage msg = new TransactionMessage();
            msg.setTransactionId(transactionId);
            msg.setMti(MtiType.Receipt.getValue());
            msg.setTransactionMti(transactionMti);
            Call call = ApiFacade.createReceiptCall(msg);
            Callback responseCallback =
                    new TransactionCallback5(this, callback, transactionId, transactionMti);
            call.enqueue(responseCallback);
        } catch (Throwable t) {
            SoftPosLogger.logStackTrace(t, false);
            callback.onFailure(InternalErrorCodes.E100, t.getLocalizedMessage());
        }
    }

    /**
     * Starts certificate sync by asking IntegrityChecker for an integrity token; CallbackAdapter
     * gets the result and the caller's callback, and only a synchronous error is reported here.
     */
    public void startCertificateSync(final ResultListener2 callback) {
        try {
            IntegrityChecker.getInstance().requestIntegrityToken(new CallbackAdapter(this, callback));
        } catch (Throwable t) {
            SoftPosLogger.logStackTrace(t, false);
            callback.onFailure(InternalErrorCodes.E100, t.getLocalizedMessage());
        }
    }

    /**
     * Decides whether a newer custom UI index from the host has to be applied; the update runs on
     * the executor, otherwise the callback succeeds at once with null.
     */
    public void processCheckPosResponse(SdkConfig2 checkPosResponse, final ResultListener2 callback) {
        state = ConnectionState2.UI_UPDATE;
        // The stored index lives in the default shared preferences of the app context held by
        // AppContextHolder.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.appContext);
        // Decodes the preference key of the stored custom UI index
        short prefKey = (short) (ClassNameSeed.value() ^ 0xffffd516);
        // The key buffer holds at most thirteen code points.
        int[] prefCodes = new int[13];
        CodePointIterator prefReader = new CodePointIterator("");
        int prefLength = 0;
        while (prefReader.hasNext()) {
            int codePoint = prefReader.next();
            CharTransform transform = CharTransform.forCodePoint(codePoint);
            int value = transform.decode(codePoint);
            // A repeating key stream: index i uses KeyStream.values[i mod length], so the keys
            // cycle once the index passes the array length.
            short streamKey = KeyStream.values[prefLength % KeyStream.values.length];
            int carry = prefKey;
            int doubled = carry;
            // Carry-based addition of carry into doubled; both start at prefKey, so the loop ends
            // with twice prefKey, e.g. 3 gives 0 with carry 6, then 6 with carry 0.
            while (carry != 0) {
                int sum = doubled ^ carry;
                carry = (carry & doubled) << 1;
                doubled = sum;
            }
            int offset = doubled + prefLength;
            // (~a & b | ~b & a) is a xor b, so each code point is the source value plus the stream
            // key xored with twice prefKey plus the index.
            prefCodes[prefLength] = transform.encode((~streamKey & offset | ~offset & streamKey) + value);
            prefLength = (prefLength | 1) + (prefLength & 1);
        }
        // -1 is the default when the key has never been written, which the test below treats as no
        // stored index.
        int uiIndex = sp.getInt(new String(prefCodes, 0, prefLength), -1);
        // Example: stored 3 and host 5 starts UiIndexHandler; host 3 or 0, or a null response,
        // goes straight to onSuccess(null).
        if (checkPosResponse != null && checkPosResponse.getCustomUIIndex() > 0
                && (uiIndex == -1 || checkPosResponse.getCustomUIIndex() > uiIndex)) {
            this.executor.submit(new UiIndexHandler(this, callback));
            // The callback is not called on this path; UiIndexHandler gets it and finishes the
            // work.
            return;
        }
        callback.onSuccess(null);
    }

    /**
     * No try block here, so an exception from building the register call reaches the caller and
     * not the callback.
     */
    public void registerTerminal(final String merchantId, final String terminalId, final ResultListener2 callback) {
        DeviceRequest request = new DeviceRequest();
        request.setMerchantId(merchantId);
        request.setTerminalId(terminalId);
        // RegisterUnregister gets the merchant and terminal ids along with the callback, for use
        // when the host responds.
        ApiFacade.createRegisterCall(request).enqueue(new RegisterUnregister(this, callback, merchantId, terminalId));
    }

    /**
     * Ends registration locally: isRegistered first clears session, registration and keys, and
     * only when that reports true is the stored registration flag set to false.
     */
    public void unregister(final UnregisterListener unregisterListener) {
        if (!isRegistered()) {
            SoftPosError err = new SoftPosError();
            // E112 is reported through the listener when that clearing step returns false.
            err.setErrorCode(InternalErrorCodes.E112);
            unregisterListener.onUnregisterError(err);
            return;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.appContext).edit();
        // Decodes the preference key of the registration flag
        int keySeed = PreferenceSeed.value();
        // Both keys come from PreferenceSeed, so the flag's key depends on that seed's value.
        short keyBase = (short) ((~keySeed | 0xffffead0) & (keySeed | 0x152f));
        short keyStep = (short) (PreferenceSeed.value() ^ 0x14b8);
        int[] keyCodes = new int[16];
        CodePointIterator keyReader = new CodePointIterator("");
        int keyLength = 0;
        while (keyReader.hasNext()) {
            int codePoint = keyReader.next();
            CharTransform transform = CharTransform.forCodePoint(codePoint);
            int value = transform.decode(codePoint);
            // (k & i) + (k | i) equals k + i, the key plus the index.
            int sum = (keyBase & keyLength) + (keyBase | keyLength);
            // Carry-based addition of value into sum: each round keeps the bits without carry in
            // sum and moves the carries left one bit until none remain.
            while (value != 0) {
                int partial = sum ^ value;
                value = (value & sum) << 1;
                sum = partial;
            }
            // Each code point is the source value plus key plus index, minus keyStep.
            keyCodes[keyLength] = transform.encode(sum - keyStep);
            keyLength++;
        }
        // commit writes synchronously, so the flag is stored before the success callback below
        // runs.
        editor.putBoolean(new String(keyCodes, 0, keyLength), false).commit();
        unregisterListener.onUnregisterSuccess();
    }

    /**
     * Checks whether the bundled host certificates match the hashes the host reports; a mismatch,
     * or any init call, starts VersionCheckTask on the executor, otherwise the callback succeeds
     * with null.
     */
    public void checkPosition(SdkConfig2 checkPosResponse, final ResultListener2 callback, boolean isInit) {
        state = ConnectionState2.CERTIFICATE_UPDATE;
        List<String> localHashList = new ArrayList<>();
        // Hashing happens only on init or when the host sends a non-empty hash list; a null
        // response is safe on init because its hashes are read only when isInit is false.
        if (isInit || (checkPosResponse != null && checkPosResponse.getCertificationHash() != null
                && !checkPosResponse.getCertificationHash().isEmpty())) {
            for (InputStream is : SoftPosInfo.getHostCertificateList()) {
                try {
                    // Each bundled certificate stream is read fully and run through the crypto
                    // engine's processBlock with flags true and false; the hex result is
                    // upper-cased so the comparison below ignores case.
                    String hash = DataCodec.bytesToHexLower(cryptoModule.processBlock(DataCodec.readStreamBytes(is), true, false));
                    localHashList.add(hash.toUpperCase());
                } catch (IOException | CryptoException e) {
                    // A certificate that cannot be read or processed is reported as E100 and the
                    // loop goes on with the next one.
                    callback.onFailure(InternalErrorCodes.E100, e.getMessage());
                }
            }
            if (!isInit) {
                // The certificates are only updated when a trusted hash is missing locally
                boolean allPresent = true;
                for (String hashTrusted : checkPosResponse.getCertificationHash()) {
                    // Host hashes are upper-cased as well; example: host [A, B] and local [A]
                    // leaves B unmatched, so VersionCheckTask is submitted.
                    if (!localHashList.contains(hashTrusted.toUpperCase())) {
                        allPresent = false;
                        break;
                    }
                }
                if (allPresent) {
                    callback.onSuccess(null);
                    return;
                }
            }
            // On init the comparison above is skipped, so this task runs whatever the hashes are.
            executor.submit(new VersionCheckTask(this, callback));
        } else {
            callback.onSuccess(null);
        }
    }

    // Clears the stored session, registration and keys; true when session and registration were cleared
    public boolean isRegistered() {
        // clearSession runs first, and deleteRegistration runs only after it succeeded, so a
        // failed session clear keeps the stored registration.
        boolean cleared;
        try {
            cleared = clearSession();
            if (cleared) {
                cleared = storageManager.deleteRegistration();
            }
            // Keys are cleared whether or not the steps before it succeeded; an exception at any
            // step makes the result false.
            cryptoModule.clearKeys();
        } catch (Exception e) {
            SoftPosLogger.logStackTrace(e, false);
            return false;
        }
        return cleared;
    }

    /**
     * Wipes the cached environment, the interceptor credentials and the stored terminal and key
     * data; returns false when storage throws, with the in-memory values possibly already reset.
     */
    public boolean clearSession() {
        try {
            // Emptying the cache makes the next getEnvironment read storage again.
            CardlessCallbackRelay.environment = null;
            // The interceptor goes back to device id zero and an empty salt, not null, so code
            // reading these fields finds a value.
            AuthInterceptor.deviceId = 0L;
            AuthInterceptor.salt = new byte[0];
            storageManager.clearTerminalData();
            storageManager.clearKeyData();
            return true;
        } catch (Exception e) {
            SoftPosLogger.logStackTrace(e, false);
            return false;
        }
    }

    /**
     * Sends a custom request to base plus path: a String is sent as is, any other object is first
     * turned into JSON by a Moshi adapter for its runtime class.
     */
    public <E> void postRequest(final E request, final String base, final String path, final String authHeader, final ResultListener2 callback) {
        String json;
        try {
            Class<?> clasz;
            if (!(request instanceof String)) {
                Moshi moshi = new Moshi.Builder().build();
                clasz = request.getClass();
                // The adapter is looked up from the runtime class, not from E, so a subclass is
                // serialised with its own fields.
                JsonAdapter adapter = moshi.adapter(clasz);
                json = adapter.toJson(request);
            } else {
                json = (String) request;
            }
        } catch (Throwable t) {
            SoftPosLogger.logStackTrace(t, false);
            // A serialisation failure ends the method after reporting E100; no call is made.
            callback.onFailure(InternalErrorCodes.E100, t.getLocalizedMessage());
            return;
        }
        // Decodes the log prefix of the request body
        int tagSeed = PathSeed.value();
        short tagKey = (short) ((~tagSeed | 0x36d) & (tagSeed | 0xfffffc92));
        // The prefix buffer holds at most seventeen code points.
        int[] tagCodes = new int[17];
        CodePointIterator tagReader = new CodePointIterator("");
        int tagLength = 0;
        while (tagReader.hasNext()) {
            int codePoint = tagReader.next();
            CharTransform transform = CharTransform.forCodePoint(codePoint);
            int value = transform.decode(codePoint);
            // Carry-based addition of the index to tagKey; the loop ends when no carry bits
            // remain.
            int offset = tagKey;
            int carry = tagLength;
            while (carry != 0) {
                int sum = offset ^ carry;
                carry = (offset & carry) << 1;
                offset = sum;
            }
            tagCodes[tagLength] = transform.encode(offset + value);
            // Adds 1 to tagLength bit by bit: the loop ends when the carry shifts out, e.g. 3
            // becomes 2, then 0, then 4.
            int step = 1;
            while (step != 0) {
                int next = tagLength ^ step;
                step = (step & tagLength) << 1;
                tagLength = next;
            }
        }
        String logPrefix = new String(tagCodes, 0, tagLength);
        try {
            Call<String> call;
            // The full request body is logged at info level after the prefix.
            SoftPosLogger.i(new StringBuilder().append(logPrefix).append(json).toString());
            // A non-empty auth header picks the call that sends it; null or empty sends no header.
            if (authHeader != null && !authHeader.isEmpty()) {
                call = ApiFacade.createCustomRequestCall(json, base, path, authHeader);
            } else {
                call = ApiFacade.createSendCustomRequestCall(json, base, path);
            }
            // The callback keeps the original request and path, so the response can be matched to
            // what was sent.
            call.enqueue(new StringResponseCallback(this, callback, request, path));
        } catch (Throwable t) {
            SoftPosLogger.logStackTrace(t, false);
            callback.onFailure(InternalErrorCodes.E100, t.getLocalizedMessage());
        }
    }

    /**
     * Sends to a base address built below and always with an empty auth header, so postRequest
     * takes the call without a header.
     */
    public <E> void postJson(final E request, final String path, final ResultListener2 callback) {
        // Decodes the base of the request
        int baseSeed = PathSeed.value();
        short baseKey = (short) ((~baseSeed | 0x39f1) & (baseSeed | 0xffffc60e));
        short baseStep = (short) (PathSeed.value() ^ 0xffff89b2);
        // The base buffer holds at most three code points.
        int[] baseCodes = new int[3];
        CodePointIterator baseReader = new CodePointIterator("");
        int baseLength = 0;
        while (baseReader.hasNext()) {
            int codePoint = baseReader.next();
            CharTransform transform = CharTransform.forCodePoint(codePoint);
            // The index and key are added directly, and the loop below adds baseStep by
            // carry-based addition.
            int sum = baseKey + baseLength + transform.decode(codePoint);
            int carry = baseStep;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            baseCodes[baseLength] = transform.encode(sum);
            baseLength = (baseLength | 1) + (baseLength & 1);
        }
        postRequest(request, new String(baseCodes, 0, baseLength), path, "", callback);
    }

    /**
     * Refreshes host certificates, aligns SSL pinning with whether an environment exists, then
     * sends the acquirer id, package name and version to the host.
     */
    public void fetchAcquirerConfig(final ResultListener2 callback) {
        AcquirerInfo acquirerInfo;
        Context context;
        try {
            // Runs before anything is sent, so any certificate stored locally that checks out is
            // used by the clients for this call.
            checkValidCertificates();
            // Pinning must be on exactly when an environment exists: with no environment and
            // pinning enabled, true == true holds and pinning is switched off; with an environment
            // and both clients pinned, neither side holds and nothing changes.
            if (NetworkClient.isSslPinningEnabled() == (getEnvironment() == null)
                    || SecondaryNetworkClient.isSslPinningEnabled() == (getEnvironment() == null)) {
                applySslPinning(getEnvironment() != null);
            }
            acquirerInfo = new AcquirerInfo();
            acquirerInfo.setAcquirerId(SoftPosInfo.getAcquirerId());
            context = AppContextHolder.appContext;
        } catch (Throwable t) {
            SoftPosLogger.logStackTrace(t, false);
            SoftPosLogger.logStackTrace(t, false);
            callback.onFailure(InternalErrorCodes.E100, t.getLocalizedMessage());
            return;
        }
        // The class to reflect on is named from SingleKeyDecoder output with a key from
        // ClassNameSeed.
        String className = SingleKeyDecoder.decode("", (short) (ClassNameSeed.value() ^ 0xffffbc48));
        Class<?> contextClass;
        Class[] parameterTypes;
        Object[] arguments;
        try {
            // Class.forName fails if no class by that name loads; the failure is reported as E100
            // and the method stops.
            contextClass = Class.forName(className);
            parameterTypes = new Class[0];
            arguments = new Object[0];
        } catch (Throwable t) {
            SoftPosLogger.logStackTrace(t, false);
            SoftPosLogger.logStackTrace(t, false);
            callback.onFailure(InternalErrorCodes.E100, t.getLocalizedMessage());
            return;
        }
        // Decodes the name of the context method that supplies the package name
        int nameSeed = MethodNameSeed.value();
        short nameKey = (short) ((~nameSeed | 0x4d0e) & (nameSeed | 0xffffb2f1));
        // The method name buffer holds at most fourteen code points.
        int[] nameCodes = new int[14];
        CodePointIterator nameReader = new CodePointIterator("");
        int nameLength = 0;
        while (nameReader.hasNext()) {
            int codePoint = nameReader.next();
            CharTransform transform = CharTransform.forCodePoint(codePoint);
            int value = transform.decode(codePoint);
            // The offset is twice nameKey, and the loop adds the index to it.
            int offset = nameKey + nameKey;
            int carry = nameLength;
            while (carry != 0) {
                int sum = offset ^ carry;
                carry = (offset & carry) << 1;
                offset = sum;
            }
            int step = 1;
            // Each code point is the source value minus twice the key minus the index.
            nameCodes[nameLength] = transform.encode(value - offset);
            while (step != 0) {
                int next = nameLength ^ step;
                step = (nameLength & step) << 1;
                nameLength = next;
            }
        }
        String methodName = new String(nameCodes, 0, nameLength);
        try {
            // getMethod finds only public methods, here one with no parameters.
            Method method = contextClass.getMethod(methodName, parameterTypes);
            Object result;
            try {
                method.setAccessible(true);
                result = method.invoke(context, arguments);
            } catch (InvocationTargetException e) {
                // The exception thrown inside the invoked method is rethrown in place of the
                // reflection wrapper, so the callback gets its own message.
                throw e.getCause();
            }
            // The result must be a String; anything else fails the cast and is reported as E100.
            acquirerInfo.setPackageName((String) result);
            // The version field takes the value returned by getImei.
            acquirerInfo.setVersion(ReflectionUtils.getInstance().getImei());
            // Only once every field is filled is the app data call started; ResponseCallback2
            // handles the reply.
            ApiFacade.createAppDataCall(acquirerInfo).enqueue(new ResponseCallback2(this, callback));
        } catch (Throwable t) {
            SoftPosLogger.logStackTrace(t, false);
            SoftPosLogger.logStackTrace(t, false);
            callback.onFailure(InternalErrorCodes.E100, t.getLocalizedMessage());
        }
    }

    /**
     * A parameters request with no sub-terminal, going through the same path and callback as
     * fetchSubTerminalInfo.
     */
    public void fetchHostCertificate(final ResultListener2 callback) {
        fetchSubTerminalInfo(null, callback);
    }

    /**
     * Copies device and app details from the session into an update request; the SDK version comes
     * from getPinSdkVersion, the UI name from getAppVersion and the UI version from getSdkVersion.
     */
    public void sendTerminalUpdate(final ResultListener2 callback) {
        try {
            DeviceInfo3 deviceInfo = new DeviceInfo3();
            DeviceInfo2 mElo = dataStore.getDeviceInfo();
            ApplicationInfo2 mEnvInfo = dataStore.getDeviceEnvironment();
            deviceInfo.setOsFmBuild(mElo.getOsFmBuild());
            deviceInfo.setOsVersion(mElo.getOsVersion());
            deviceInfo.setSerialNumber(mElo.getSerialNumber());
            deviceInfo.setSdkVersion(mEnvInfo.getPinSdkVersion());
            deviceInfo.setOsFmBuild(mElo.getOsFmBuild());
            deviceInfo.setUiName(mEnvInfo.getAppVersion());
            deviceInfo.setUiVersion(mEnvInfo.getSdkVersion());
            Call call = ApiFacade.createUpdateDeviceCall(deviceInfo);
            // TaskContext gets both source objects, so the response handler can work with the same
            // values that were sent.
            TaskContext responseCallback = new TaskContext(this, mElo, mEnvInfo, callback);
            call.enqueue(responseCallback);
        } catch (Throwable t) {
            SoftPosLogger.logStackTrace(t, false);
            callback.onFailure(InternalErrorCodes.E100, t.getLocalizedMessage());
        }
    }

    /**
     * Returns right after submitting; the refresh and its callback run on an executor thread.
     */
    public void refreshSession(final ResultListener2 callback) {
        executor.submit(new SessionRefreshTask(this, callback));
    }

    /**
     * The key exchange sends the device identifier and the upper-case hex of the crypto engine's
     * unwrap of the value from pollEncrypted.
     */
    public void initTerminal(final ResultListener2 callback) {
        try {
            Call call = ApiFacade.createKeyExchangeCall(
                    ReflectionUtils.getInstance().getDeviceIdentifier(),
                    DataCodec.bytesToUpperHex(cryptoModule.unwrap(EncryptedLogQueue.getInstance().pollEncrypted())));
            Callback responseCallback = new ResponseCallback4(this, callback);
            call.enqueue(responseCallback);
        } catch (Throwable t) {
            SoftPosLogger.logStackTrace(t, false);
            callback.onFailure(InternalErrorCodes.E100, t.getLocalizedMessage());
        }
    }

    /**
     * Finds four files in directories obtained from the app context: two stored host certificates
     * and their encrypted hashes; a certificate is installed only when its digest matches its
     * decrypted hash.
     */
    public void checkValidCertificates() {
        try {
            // Directory of the primary host certificate, taken from a context method
            Context primaryContext = AppContextHolder.appContext;
            int primaryClassSeed = ContextClassSeed.value();
            // (~s & c | ~c & s) is s xor c, so the key is the seed xored with a constant.
            short primaryClassKey = (short) (~primaryClassSeed & 0x39ae | ~0x39ae & primaryClassSeed);
            // Class name buffers in this method hold at most twenty-three code points.
            int[] primaryClassCodes = new int[23];
            CodePointIterator primaryClassReader = new CodePointIterator("");
            int primaryClassLength = 0;
            while (primaryClassReader.hasNext()) {
                int codePoint = primaryClassReader.next();
                CharTransform transform = CharTransform.forCodePoint(codePoint);
                int value = transform.decode(codePoint);
                // (k | i) & (~k | ~i) is k xor i, and the sum on the next line, (m & v) + (v | m),
                // is m + v.
                int mask = (primaryClassKey | primaryClassLength) & (~primaryClassKey | ~primaryClassLength);
                primaryClassCodes[primaryClassLength] = transform.encode((mask & value) + (value | mask));
                int step = 1;
                while (step != 0) {
                    int next = primaryClassLength ^ step;
                    step = (primaryClassLength & step) << 1;
                    primaryClassLength = next;
                }
            }
            Class<?> primaryClass = Class.forName(new String(primaryClassCodes, 0, primaryClassLength));
            Class[] primaryParameterTypes = new Class[0];
            Object[] primaryArguments = new Object[0];
            short primaryMethodKey = (short) (AccessorSeed.value() ^ 0x32fe);
            int primaryMethodSeed = AccessorSeed.value();
            // The mask pair is a constant and its 16-bit complement, so this expression is the
            // seed xored with the constant.
            short primaryMethodStep = (short) ((~primaryMethodSeed | 0xffff8c2a) & (primaryMethodSeed | 0x73d5));
            int[] primaryMethodCodes = new int[11];
            CodePointIterator primaryMethodReader = new CodePointIterator("");
            int primaryMethodLength = 0;
            while (primaryMethodReader.hasNext()) {
                int codePoint = primaryMethodReader.next();
                CharTransform transform = CharTransform.forCodePoint(codePoint);
                // Each code point is the source value minus the sum of key and index, minus
                // primaryMethodStep.
                primaryMethodCodes[primaryMethodLength] = transform.encode(transform.decode(codePoint)
                        - ((primaryMethodKey & primaryMethodLength) + (primaryMethodKey | primaryMethodLength))
                        - primaryMethodStep);
                primaryMethodLength = (primaryMethodLength & 1) + (primaryMethodLength | 1);
            }
            Method primaryMethod = primaryClass.getMethod(new String(primaryMethodCodes, 0, primaryMethodLength),
                    primaryParameterTypes);
            Object primaryResult;
            try {
                primaryMethod.setAccessible(true);
                // The directory getter is called with no arguments on the application context, and
                // its result must be a File.
                primaryResult = primaryMethod.invoke(primaryContext, primaryArguments);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            File primaryCertDir = (File) primaryResult;
            int primaryNameSeed = DispatchSeed.value();
            int primaryNameStep = DispatchSeed.value();
            // The primary certificate's file name comes from DualKeyDecoder with two keys built
            // from DispatchSeed.
            String primaryCertName = DualKeyDecoder.decode("",
                    (short) (~primaryNameSeed & 0x4ddb | ~0x4ddb & primaryNameSeed),
                    (short) (~primaryNameStep & 0x2656 | ~0x2656 & primaryNameStep));
            File primaryCertFile = new File(primaryCertDir, primaryCertName);

            // Directory of the secondary host certificate
            Context secondaryContext = AppContextHolder.appContext;
            int secondaryClassSeed = DispatchSeed.value();
            short secondaryClassKey = (short) (~secondaryClassSeed & 0x1d84 | ~0x1d84 & secondaryClassSeed);
            int[] secondaryClassCodes = new int[23];
            CodePointIterator secondaryClassReader = new CodePointIterator("");
            int secondaryClassLength = 0;
            while (secondaryClassReader.hasNext()) {
                int codePoint = secondaryClassReader.next();
                CharTransform transform = CharTransform.forCodePoint(codePoint);
                // The offset is three times the key plus the index.
                secondaryClassCodes[secondaryClassLength] = transform.encode(secondaryClassKey + secondaryClassKey
                        + secondaryClassKey + secondaryClassLength + transform.decode(codePoint));
                int step = 1;
                while (step != 0) {
                    int next = secondaryClassLength ^ step;
                    step = (secondaryClassLength & step) << 1;
                    secondaryClassLength = next;
                }
            }
            Class<?> secondaryClass = Class.forName(new String(secondaryClassCodes, 0, secondaryClassLength));
            Class[] secondaryParameterTypes = new Class[0];
            Object[] secondaryArguments = new Object[0];
            short secondaryMethodKey = (short) (MethodNameSeed.value() ^ 0xffff8891);
            int[] secondaryMethodCodes = new int[11];
            CodePointIterator secondaryMethodReader = new CodePointIterator("");
            int secondaryMethodLength = 0;
            while (secondaryMethodReader.hasNext()) {
                int codePoint = secondaryMethodReader.next();
                CharTransform transform = CharTransform.forCodePoint(codePoint);
                int value = transform.decode(codePoint);
                int doubled = secondaryMethodKey + secondaryMethodKey;
                // doubled is twice the key, and (d & k) + (d | k) adds the key again, giving three
                // times the key before the index is added.
                int offset = (doubled & secondaryMethodKey) + (doubled | secondaryMethodKey);
                int carry = secondaryMethodLength;
                while (carry != 0) {
                    int sum = offset ^ carry;
                    carry = (offset & carry) << 1;
                    offset = sum;
                }
                secondaryMethodCodes[secondaryMethodLength] = transform.encode(value - offset);
                secondaryMethodLength = (secondaryMethodLength | 1) + (secondaryMethodLength & 1);
            }
            Method secondaryMethod = secondaryClass.getMethod(
                    new String(secondaryMethodCodes, 0, secondaryMethodLength), secondaryParameterTypes);
            Object secondaryResult;
            try {
                secondaryMethod.setAccessible(true);
                secondaryResult = secondaryMethod.invoke(secondaryContext, secondaryArguments);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            File secondaryCertDir = (File) secondaryResult;
            int secondaryNameSeed = PathSeed.value();
            // (~s & ~c | c & s) is the complement of s xor c.
            short secondaryNameKey = (short) (~secondaryNameSeed & ~0x299 | 0x299 & secondaryNameSeed);
            int[] secondaryNameCodes = new int[20];
            CodePointIterator secondaryNameReader = new CodePointIterator("");
            int secondaryNameLength = 0;
            while (secondaryNameReader.hasNext()) {
                int codePoint = secondaryNameReader.next();
                CharTransform transform = CharTransform.forCodePoint(codePoint);
                int value = transform.decode(codePoint);
                // Doubles secondaryNameKey by carry-based addition of the key to itself.
                int carry = secondaryNameKey;
                int doubled = carry;
                while (carry != 0) {
                    int sum = doubled ^ carry;
                    carry = (carry & doubled) << 1;
                    doubled = sum;
                }
                // Each code point is twice the key plus the index plus the source value.
                secondaryNameCodes[secondaryNameLength] = transform.encode(doubled + secondaryNameLength + value);
                secondaryNameLength++;
            }
            String secondaryCertName = new String(secondaryNameCodes, 0, secondaryNameLength);
            File secondaryCertFile = new File(secondaryCertDir, secondaryCertName);

            // Directory of the encrypted hash of the primary certificate
            Context primaryHashContext = AppContextHolder.appContext;
            int primaryHashClassSeed = DirectorySeed.value();
            short primaryHashClassKey = (short) (~primaryHashClassSeed & 0x493e | ~0x493e & primaryHashClassSeed);
            int[] primaryHashClassCodes = new int[23];
            CodePointIterator primaryHashClassReader = new CodePointIterator("");
            int primaryHashClassLength = 0;
            while (primaryHashClassReader.hasNext()) {
                int codePoint = primaryHashClassReader.next();
                CharTransform transform = CharTransform.forCodePoint(codePoint);
                primaryHashClassCodes[primaryHashClassLength] = transform.encode(transform.decode(codePoint)
                        - (~primaryHashClassLength & primaryHashClassKey | ~primaryHashClassKey & primaryHashClassLength));
                int step = 1;
                while (step != 0) {
                    int next = primaryHashClassLength ^ step;
                    step = (primaryHashClassLength & step) << 1;
                    primaryHashClassLength = next;
                }
            }
            Class<?> primaryHashClass = Class.forName(new String(primaryHashClassCodes, 0, primaryHashClassLength));
            Class[] primaryHashParameterTypes = new Class[0];
            Object[] primaryHashArguments = new Object[0];
            int primaryHashMethodSeed = PreferenceSeed.value();
            short primaryHashMethodKey = (short) ((~primaryHashMethodSeed | 0xffffc3bb) & (primaryHashMethodSeed | 0x3c44));
            int[] primaryHashMethodCodes = new int[11];
            CodePointIterator primaryHashMethodReader = new CodePointIterator("");
            int primaryHashMethodLength = 0;
            while (primaryHashMethodReader.hasNext()) {
                int codePoint = primaryHashMethodReader.next();
                CharTransform transform = CharTransform.forCodePoint(codePoint);
                int value = transform.decode(codePoint);
                // The same repeating key stream as elsewhere, indexed by position modulo its
                // length.
                short streamKey = KeyStream.values[primaryHashMethodLength % KeyStream.values.length];
                int offset = primaryHashMethodKey;
                int carry = primaryHashMethodLength;
                while (carry != 0) {
                    int sum = offset ^ carry;
                    carry = (offset & carry) << 1;
                    offset = sum;
                }
                primaryHashMethodCodes[primaryHashMethodLength] = transform.encode(value
                        - ((streamKey | offset) & (~offset | ~streamKey)));
                primaryHashMethodLength++;
            }
            Method primaryHashMethod = primaryHashClass.getMethod(
                    new String(primaryHashMethodCodes, 0, primaryHashMethodLength), primaryHashParameterTypes);
            Object primaryHashResult;
            try {
                primaryHashMethod.setAccessible(true);
                primaryHashResult = primaryHashMethod.invoke(primaryHashContext, primaryHashArguments);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            File primaryHashDir = (File) primaryHashResult;
            int primaryHashNameSeed = DirectorySeed.value();
            short primaryHashNameKey = (short) (~primaryHashNameSeed & 0x1883 | ~0x1883 & primaryHashNameSeed);
            int primaryHashNameStepSeed = DirectorySeed.value();
            short primaryHashNameStep = (short) (~primaryHashNameStepSeed & 0x4085 | ~0x4085 & primaryHashNameStepSeed);
            int[] primaryHashNameCodes = new int[25];
            CodePointIterator primaryHashNameReader = new CodePointIterator("");
            int primaryHashNameLength = 0;
            while (primaryHashNameReader.hasNext()) {
                int codePoint = primaryHashNameReader.next();
                CharTransform transform = CharTransform.forCodePoint(codePoint);
                int value = transform.decode(codePoint);
                // The per-position amount grows with the index times primaryHashNameStep before it
                // is xored with the key.
                int product = primaryHashNameLength * primaryHashNameStep;
                primaryHashNameCodes[primaryHashNameLength] = transform.encode(value
                        - (~product & primaryHashNameKey | ~primaryHashNameKey & product));
                // Adds 1 to the index; the name buffer holds at most twenty-five code points.
                primaryHashNameLength = (primaryHashNameLength | 1) + (primaryHashNameLength & 1);
            }
            String primaryHashName = new String(primaryHashNameCodes, 0, primaryHashNameLength);
            File primaryHashFile = new File(primaryHashDir, primaryHashName);

            // Directory of the encrypted hash of the secondary certificate
            Context secondaryHashContext = AppContextHolder.appContext;
            int secondaryHashClassSeed = PreferenceSeed.value();
            short secondaryHashClassKey = (short) ((~secondaryHashClassSeed | 0xffffec0a) & (secondaryHashClassSeed | 0x13f5));
            short secondaryHashClassStep = (short) (PreferenceSeed.value() ^ 0x7c7b);
            int[] secondaryHashClassCodes = new int[23];
            CodePointIterator secondaryHashClassReader = new CodePointIterator("");
            int secondaryHashClassLength = 0;
            while (secondaryHashClassReader.hasNext()) {
                int codePoint = secondaryHashClassReader.next();
                CharTransform transform = CharTransform.forCodePoint(codePoint);
                int value = transform.decode(codePoint);
                short streamKey = KeyStream.values[secondaryHashClassLength % KeyStream.values.length];
                // The offset is index times step, and the loop adds the key to it.
                int offset = secondaryHashClassLength * secondaryHashClassStep;
                int carry = secondaryHashClassKey;
                while (carry != 0) {
                    int sum = offset ^ carry;
                    carry = (offset & carry) << 1;
                    offset = sum;
                }
                secondaryHashClassCodes[secondaryHashClassLength] = transform.encode(value
                        - (~streamKey & offset | ~offset & streamKey));
                secondaryHashClassLength = (secondaryHashClassLength | 1) + (secondaryHashClassLength & 1);
            }
            Class<?> secondaryHashClass = Class.forName(new String(secondaryHashClassCodes, 0, secondaryHashClassLength));
            Class[] secondaryHashParameterTypes = new Class[0];
            Object[] secondaryHashArguments = new Object[0];
            int secondaryHashMethodSeed = PathSeed.value();
            short secondaryHashMethodKey = (short) ((~secondaryHashMethodSeed | 0x32fe) & (secondaryHashMethodSeed | 0xffffcd01));
            short secondaryHashMethodStep = (short) (PathSeed.value() ^ 0xffff842a);
            int[] secondaryHashMethodCodes = new int[11];
            CodePointIterator secondaryHashMethodReader = new CodePointIterator("");
            int secondaryHashMethodLength = 0;
            while (secondaryHashMethodReader.hasNext()) {
                int codePoint = secondaryHashMethodReader.next();
                CharTransform transform = CharTransform.forCodePoint(codePoint);
                // * binds tighter than ^, so the amount is (index times step) xored with the key,
                // added to the source value.
                secondaryHashMethodCodes[secondaryHashMethodLength] = transform.encode(
                        (secondaryHashMethodLength * secondaryHashMethodStep ^ secondaryHashMethodKey)
                                + transform.decode(codePoint));
                int step = 1;
                while (step != 0) {
                    int next = secondaryHashMethodLength ^ step;
                    step = (secondaryHashMethodLength & step) << 1;
                    secondaryHashMethodLength = next;
                }
            }
            Method secondaryHashMethod = secondaryHashClass.getMethod(
                    new String(secondaryHashMethodCodes, 0, secondaryHashMethodLength), secondaryHashParameterTypes);
            Object secondaryHashResult;
            try {
                secondaryHashMethod.setAccessible(true);
                secondaryHashResult = secondaryHashMethod.invoke(secondaryHashContext, secondaryHashArguments);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            File secondaryHashDir = (File) secondaryHashResult;
            int secondaryHashNameSeed = PreferenceSeed.value();
            // The secondary hash's file name comes from MixedKeyDecoder with two keys built from
            // PreferenceSeed.
            String secondaryHashName = MixedKeyDecoder.decode("",
                    (short) (~secondaryHashNameSeed & 0x513a | ~0x513a & secondaryHashNameSeed),
                    (short) (PreferenceSeed.value() ^ 0x45ae));
            File secondaryHashFile = new File(secondaryHashDir, secondaryHashName);

            // When the primary certificate file or the secondary hash file exists, the bundled
            // list is replaced by an empty one; with neither present the bundled list stays.
            if (primaryCertFile.exists() || secondaryHashFile.exists()) {
                SoftPosInfo.setHostCertificateList(new ArrayList());
            }
            // The stored hashes are decrypted with a KeyStoreCipher for the app context before
            // comparison.
            KeyStoreCipher cipher = new KeyStoreCipher(AppContextHolder.appContext);
            try {
                // A stored certificate is used only when its hash matches the stored encrypted hash
                if (primaryCertFile.exists() && DataCodec.normalizeHex(DataCodec.bytesToHexLower(
                        cipher.decrypt(PrimaryHashReader.apply(PrimaryHashPath.apply(primaryHashFile)))))
                        .equalsIgnoreCase(DataCodec.bytesToHexLower(new HashEngine()
                                .digest(PrimaryCertReader.apply(PrimaryCertPath.apply(primaryCertFile)), true, false)))) {
                    byte[] certificate = PrimaryCertLoader.apply(PrimaryCertLoadPath.apply(primaryCertFile));
                    // The verified bytes are handed over as a new in-memory stream, not as the
                    // file.
                    SoftPosInfo.setHostCertificate(new ByteArrayInputStream(certificate));
                }
                // Both checks share one try block, so an exception in the primary check also skips
                // the secondary one.
                if (secondaryCertFile.exists() && DataCodec.normalizeHex(DataCodec.bytesToHexLower(
                        cipher.decrypt(SecondaryHashReader.apply(SecondaryHashPath.apply(secondaryHashFile)))))
                        .equalsIgnoreCase(DataCodec.bytesToHexLower(new HashEngine()
                                .digest(SecondaryCertReader.apply(SecondaryCertPath.apply(secondaryCertFile)), true, false)))) {
                    byte[] certificate = SecondaryCertLoader.apply(SecondaryCertLoadPath.apply(secondaryCertFile));
                    SoftPosInfo.setHostCertificate(new ByteArrayInputStream(certificate));
                }
            } catch (Exception e) {
                // Certificates that cannot be read or verified are skipped
            }
        } catch (Throwable t) {
            // Anything thrown outside the verification block is rethrown unchanged and unwrapped;
            // fetchAcquirerConfig catches it as Throwable.
            throw rethrow(t);
        }
    }

    private boolean hasValidCertificates() {
        try {
            TerminalKeyInfo keyInfo = storageManager.getTerminalKeys();
            if (keyInfo == null || keyInfo.getIssueTime() == 0L || keyInfo.getExpiryTime() == 0L) {
                return false;
            }
        } catch (Exception e) {
            SoftPosLogger.logStackTrace(e, false);
            return false;
        }
        return true;
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of erasure the cast is not checked at runtime, so the original throwable is
        // thrown as is, and at a call site T is inferred as RuntimeException, so no checked
        // exception has to be declared.
        throw (T) thrown;
    }

    /**
     * Set in the constructor to the same object as dataStore.
     */
    public SoftPosSession locationProvider;
    /**
     * Points to this same gateway from the start, because the initialiser runs before the
     * constructor body.
     */
    public HostGateway transactionDatabase = this;

    public static HostGateway access$36400(HostGateway a0) {
        return null;
    }

    public static HostGateway access$36400(int a0) {
        return null;
    }

    public static void access$47600(TransactionHistoryCallback a0, int a1) {
    }

    /**
     * Static access to the cached environment, with the same lazy read as getEnvironment.
     */
    public static Environment2 access$49800() {
        return getEnvironment();
    }

    /**
     * Returns the gateway it was given.
     */
    public static HostGateway access$52000(HostGateway gateway) {
        return gateway;
    }

    /* Hands the host's public key and its serial number to the crypto engine's key slot. */
    public void importKeys(byte[] publicKey, byte[] ksn, int slot) throws BlockedException {
        // A BlockedException from the crypto engine passes straight to the caller.
        cryptoModule.storeKey(publicKey, ksn, slot);
    }

    public static List<Object> access$53400(int a0) {
        return null;
    }

    public static HostGateway access$54400(HostGateway a0) {
        return null;
    }

    public static Object access$57700(Environment2 a0) {
        return null;
    }

    public static HostGateway access$58500(HostGateway a0) {
        return null;
    }

    public static HostGateway access$58500(TransactionHistoryCallback a0) {
        return null;
    }

    public static HostGateway access$60000(HostGateway gateway) {
        return gateway;
    }

    public static HostGateway access$60000(TransactionHistoryCallback a0) {
        return null;
    }

    public static HostGateway access$60000(int a0) {
        return null;
    }

    /**
     * Exposes the gateway's own thread pool, so outside tasks can share it.
     */
    public static ExecutorService access$60800(HostGateway gateway) {
        return gateway.executor;
    }

    public static ExecutorService access$60800(int a0) {
        return null;
    }

    public static void addCertificatePinning(boolean a0) {
    }

    /**
     * Returns the gateway passed in, not its crypto engine.
     */
    public static HostGateway getCryptoModule(HostGateway gateway) {
        return gateway;
    }

    public static ExecutorService getExecutor(HostGateway gateway) {
        return gateway.executor;
    }

    /**
     * Every caller gets the same ApprovalResult instance.
     */
    public static ApprovalResult getIntegrityInfo() {
        return integrityInfo;
    }

    /**
     * Created once when the class loads and shared by all gateways.
     */
    private static final ApprovalResult integrityInfo = new ApprovalResult();

    public static HostGateway getResultHelper(HostGateway a0) {
        return null;
    }

    public static HostGateway getStorageManager(HostGateway a0) {
        return null;
    }

    public static void processItems(HostGateway a0, List a1, ResultListener2 a2) {
    }

    public void applyPendingUpdate() {
    }

    public void checkPOS(ResultListener2 a0) {
    }

    public Object checkPosStatus(ResultListener2 a0) {
        return null;
    }

    public void checkVersion(ResultListener2 a0) {
    }

    public Object computeHash(String a0) {
        return null;
    }

    /* The attestation of a secure-channel request: the integrity token and its nonce. */
    public AttestationData createAttestation(String token, String nonce) {
        AttestationData attestationData = new AttestationData();
        // The token goes in the JWT field and the nonce in the attestation nonce field.
        attestationData.setJwt(token);
        attestationData.setAttestationNonce(nonce);
        return attestationData;
    }

    public String createToken(String identifier) {
        // The identifier is returned unchanged.
        return identifier;
    }

    public SessionState2 decryptSession(String a0, String a1) {
        return null;
    }

    public TransactionInfo3 getLastTransaction() {
        return null;
    }

    public int getLocation() {
        // Each call advances the shared xorshift state, so repeated calls return different values.
        return nextState();
    }

    public void getReceiptData(String a0, String a1, ResultListener2 a2) {
    }

    public int getSha() {
        // Uses the same shared state as getLocation, so calls to either method advance one common
        // sequence.
        return nextState();
    }

    public void handleError(ErrorResponse errorResponse, ErrorType errorType, List<Object> methodParams, ResultListener2 listener) {
        // Passes the error, its type, the original method parameters and the listener to the
        // result helper.
        getResultHelper().submit(errorResponse, errorType, methodParams, listener);
    }

    public void handleErrorResponse(ErrorResponse errorResponse, ErrorType errorType, List<Object> methodParams, ResultListener2 listener) {
        // Does the same as handleError.
        getResultHelper().submit(errorResponse, errorType, methodParams, listener);
    }

    public boolean hasPendingUpdate() {
        return false;
    }

    public boolean isDecrypted() {
        return false;
    }

    public boolean isValidKey(ApiResponse a0) {
        return false;
    }

    public void onSuccess() {
    }

    public void requestTerminalConfig(TerminalConfigCallback a0) {
    }

    public void reset() {
    }

    public void resetRegistration() {
    }

    public void saveSession(SessionState2 a0) {
    }

    public void setHashKey(Object a0) {
    }

    public void setHashValue(String a0) throws Exception {
        // Delegates to the SessionManager singleton; its exceptions pass to the caller.
        SessionManager.getInstance().setHashValue(a0);
    }

    public void setKey(byte[] a0) {
    }

    public void setPendingRequest(Object a0) {
    }

    public void setScaParameters(ConfigData scaParameters) throws Exception {
        // Stored through the SessionManager singleton; any exception passes to the caller.
        SessionManager.getInstance().setScaParameters(scaParameters);
    }

    public void setTerminalPermissions(List<PermissionEntity> permissions) throws Exception {
        // The permissions are copied into a new list before storing, so later changes to the
        // caller's list do not reach the stored one.
        SessionManager.getInstance().setTerminalPermissions(new ArrayList<TerminalPermission>(permissions));
    }

    public void settle(String a0, String a1, ResultListener2 a2) {
    }

    public void submit(ResponseCallbackTask a0) {
    }

    public void submit(StoreWriteTask a0) {
    }

    public boolean validateParameters(ParameterResponse.SecurityInfo a0) {
        return false;
    }

    public void verifyIntegrity() throws Exception {
        // Delegates to the SessionManager singleton, and any failure is thrown to the caller.
        SessionManager.getInstance().verifyIntegrity();
    }

    /**
     * Static and non-zero at start; each xorshift step can be undone, so a non-zero state never
     * becomes zero.
     */
    private static int seedState = 0xfb4d5d;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        // The shifts are 13 left, 17 unsigned right and 5 left; >>> shifts in zeros, so negative
        // states do not fill with sign bits.
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        // The new state is stored before it is returned, so the next call continues the sequence
        // from here.
        seedState = x;
        return x;
    }
}
