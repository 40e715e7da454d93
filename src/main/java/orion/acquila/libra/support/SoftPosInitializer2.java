/*
 * Runs the start-up checks for a SoftPos session and reports the outcome to the caller's listener.
 * The checks cover a stored preference flag, device permissions, certificates and the PIN
 * component; when they pass, the remaining work is queued on a background executor and results
 * come back through a message handler. Every wrapper packs its arguments into an Object array and
 * passes a numeric id to one of two dispatch methods, which choose a case from the id's remainder
 * against a value computed at runtime. The state shared between calls is the executor, the lazily
 * built handler, the wrapped result callback and the PIN-initialized flag, which is read again
 * when results are delivered. Class names, method names and log texts used at runtime are
 * assembled character by character from encoded readers with per-call keys.
 */
package orion.acquila.libra.support;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.pelriren.softpos.interfaces.CustomUpdateListener;
import com.pelriren.softpos.interfaces.InitializeListener;
import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.utils.InternalErrorCodes;
import com.pelriren.softpos.utils.SoftPosInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

/**
 * Each instance owns one executor and one handler, so callbacks from separate instances never
 * share a thread pool or a posting target.
 */
public class SoftPosInitializer2 implements InitializeHandler {

    /**
     * Gateway used for certificate checks, registration queries, terminal updates and certificate
     * sync; fixed for the instance's lifetime.
     */
    private final HostGateway service;

    /**
     * Data store taken once from the gateway in the constructor; it answers device readiness,
     * missing permissions and device-hash verification.
     */
    private final SoftPosSession settings;

    /**
     * Set by the full initialize path to an InitResultReporter wrapping the caller's listener; it
     * stays null until that path runs, and the static accessor hands out whatever it holds.
     */
    private TransactionListener2 initializeCallback;

    /**
     * Not final because it is recreated on demand: a null, shut-down or terminated executor makes
     * the next executor request build a new one instead of reusing it.
     */
    private ExecutorService executor;

    /**
     * Built on the first post and then reused, so every later runnable goes to the same looper.
     */
    private Handler handler;

    /**
     * Records whether PinSessionManager was already initialized during the last initialize call
     * with PIN support; result delivery reads it to decide between waiting for a PIN listener and
     * posting at once.
     */
    private boolean updateInProgress = false;

    public SoftPosInitializer2(HostGateway paramSoftPosService) {
        try {
            // The two masks are complements in the low 16 bits (0x6de5 + 0x921a = 0xffff), so the
            // expression equals seed XOR 0x6de5 truncated to a short; for seed 0x0001 the key is
            // 0x6de4.
            int seed = SeededRandom.getSeedInt();
            short key = (short) ((~seed | 0xffff921a) & (seed | 0x6de5));
            // Holds at most 30 characters; a longer sequence would throw
            // ArrayIndexOutOfBoundsException, which reaches the catch below and is rethrown.
            int[] chars = new int[30];
            EncodedReader reader = new EncodedReader("");
            int length = 0;
            while (true) {
                boolean hasNext = reader.hasNext();
                int step = 1;
                if (!hasNext) {
                    break;
                }
                int code = reader.next();
                CharMapper mapper = CharMapper.forCode(code);
                int value = mapper.toInt(code);
                // The mask cycles through KeyTable.values by position; with five table entries,
                // position 7 uses entry 2.
                short mask = KeyTable.values[length % KeyTable.values.length];
                int offset = key;
                int carry = length;
                // Adds length to key using only XOR, AND and shift: XOR gives the sum without
                // carries, AND shifted left gives the carries, and the loop repeats until no carry
                // is left. For 5 and 3 the steps give (6,2), (4,4), (0,8), (8,0), so the result is
                // 8.
                while (carry != 0) {
                    int sum = offset ^ carry;
                    carry = (carry & offset) << 1;
                    offset = sum;
                }
                // Each character is the mapped value minus (mask XOR (key + position)).
                chars[length] = mapper.toChar(value - (mask ^ offset));
                // The same carry loop with step 1 advances length by exactly one per character.
                while (step != 0) {
                    int sum = length ^ step;
                    step = (length & step) << 1;
                    length = sum;
                }
            }
            // A class that cannot be found throws ClassNotFoundException, which the outer catch
            // rethrows, so the constructor fails before any field is set.
            Class<?> ownerClass = Class.forName(new String(chars, 0, length));
            Class<?>[] parameterTypes = new Class[0];
            Object[] arguments = new Object[0];
            int methodSeed = SeedProvider.nextSeed();
            // The first key uses the complement pattern, which works out to methodSeed XOR
            // 0xffffe377 in the low 16 bits. Only a no-argument method declared directly on the
            // class is looked up, so inherited methods are not found.
            Method factoryMethod = ownerClass.getDeclaredMethod(StringDecoder.decode("",
                    (short) ((~methodSeed | 0x1c88) & (methodSeed | 0xffffe377)), (short) (SeedProvider.nextSeed() ^ 0xffffcb0f)), parameterTypes);
            Object result;
            try {
                // setAccessible lets a non-public method be called, and the null target means the
                // method must be static or invoke throws.
                factoryMethod.setAccessible(true);
                result = factoryMethod.invoke(null, arguments);
            } catch (InvocationTargetException e) {
                // Unwrapping the reflective wrapper lets callers see the factory's own exception
                // instead of InvocationTargetException.
                throw e.getCause();
            }
            // The factory's result must be an ExecutorService, or the cast throws
            // ClassCastException and construction fails.
            this.executor = (ExecutorService) result;
            this.service = paramSoftPosService;
            // getDataStore is called once, so later replacement of the gateway's data store is not
            // seen by this instance.
            this.settings = paramSoftPosService.getDataStore();
        } catch (Throwable throwable) {
            // Checked exceptions from reflection leave the constructor undeclared, without being
            // wrapped.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The executor-creating case is the only instance case that returns a non-null value, so the
     * cast is applied either to that executor or to null.
     */
    private ExecutorService getExecutor() {
        return (ExecutorService) dispatch(13558, new Object[0]);
    }

    /**
     * Each private wrapper only packs its arguments; all of the behaviour lives in the selected
     * dispatch case.
     */
    private void postRunnable(Runnable paramRunnable) {
        dispatch(102200, new Object[]{paramRunnable});
    }

    private void postResult(TransactionListener2 paramInternalInitializeC) {
        dispatch(73885, new Object[]{paramInternalInitializeC});
    }

    private void registerOperationListener(TransactionListener2 paramInternalInitializeC) {
        dispatch(40645, new Object[]{paramInternalInitializeC});
    }

    private void runTask(final TransactionListener2 paramInternalInitializeC) {
        dispatch(35727, new Object[]{paramInternalInitializeC});
    }

    private void startOperation(final TransactionListener2 paramInternalInitializeC) {
        dispatch(29570, new Object[]{paramInternalInitializeC});
    }

    private void runInitializeTask(final TransactionListener2 paramInternalInitializeC) {
        dispatch(87416, new Object[]{paramInternalInitializeC});
    }

    private void initializeWithUpdate(final TransactionListener2 paramInternalInitializeC, final CustomUpdateListener listener) {
        dispatch(14788, new Object[]{paramInternalInitializeC, listener});
    }

    private void createExecutorAndRelease(CountDownLatch paramCountDownLatch) {
        dispatch(92346, new Object[]{paramCountDownLatch});
    }

    private void runOnExecutor(TransactionListener2 internalInitializeCallback) {
        dispatch(3712, new Object[]{internalInitializeCallback});
    }

    private void initialize(CustomUpdateListener listener, TransactionListener2 paramInternalInitializeC) {
        dispatch(116965, new Object[]{listener, paramInternalInitializeC});
    }

    public void initialize(final InitializeListener paramInitializeCallback, CustomUpdateListener listener) {
        dispatch(4925, new Object[]{paramInitializeCallback, listener});
    }

    public void shutdown() {
        dispatch(30777, new Object[0]);
    }

    /**
     * Public entry point that passes a raw id and arguments straight to the same selection rule,
     * so callers outside the class can reach any case whose argument layout they match.
     */
    public Object invoke(int paramInt, Object... paramVarArgs) {
        return dispatch(paramInt, paramVarArgs);
    }

    // Routes a call id to its handler; the id is reduced modulo a runtime key.
    private Object dispatch(int paramInt, Object... paramVarArgs) {
        try {
            // Java's % keeps the sign of the dividend, so the positive ids used here give
            // non-negative remainders. A divisor of zero throws ArithmeticException, which the
            // catch rethrows.
            switch (paramInt % (PcgRandom.nextInt() ^ 0xeaea77f8)) {

                // Initialize flow. It either calls exactly one listener method (permission,
                // registration or error) and returns, or it hands control to the asynchronous
                // update path.
                case 1: {

                    //region -> #initialize
                    InitializeListener initializeCallback = (InitializeListener) paramVarArgs[0];
                    // Arguments arrive in the public method's order: the listener first, then the
                    // update listener.
                    CustomUpdateListener updateListener = (CustomUpdateListener) paramVarArgs[1];

                    // Reads the app-wide default preferences, so AppContextHolder.context must be
                    // set before initialization.
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.context);

                    int seed = SeedStream.nextInt3();
                    // Complementary masks again: the key equals seed XOR 0x3bb6 in the low 16
                    // bits.
                    short key = (short) ((~seed | 0xffffc449) & (seed | 0x3bb6));
                    int[] chars = new int[16];
                    EncodedReader reader = new EncodedReader("");
                    int length = 0;
                    while (reader.hasNext()) {
                        int code = reader.next();
                        CharMapper mapper = CharMapper.forCode(code);
                        int value = mapper.toInt(code);
                        // offset starts as 2 × key, the first carry loop adds key once more and
                        // the second adds the position, giving 3 × key + position; with key 2 at
                        // position 4 that is 10, added to the mapped value.
                        int offset = key + key;
                        int carry = key;
                        while (carry != 0) {
                            int sum = offset ^ carry;
                            carry = (offset & carry) << 1;
                            offset = sum;
                        }
                        int index = length;
                        while (index != 0) {
                            int sum = offset ^ index;
                            index = (offset & index) << 1;
                            offset = sum;
                        }
                        chars[length] = mapper.toChar(offset + value);
                        // (n | 1) + (n & 1) equals n + 1: for 2 it gives 3 + 0, and for 3 it gives
                        // 3 + 1.
                        length = (length | 1) + (length & 1);
                    }
                    String preferenceKey = new String(chars, 0, length);

                    // The labeled block lets the PIN-mandatory failure jump straight to
                    // onInitializeError. Only two paths leave the block normally, the E125 break
                    // and the E120 fall-through, and both assign error before use.
                    SoftPosError error;
                    failed:
                    {
                        //region *** [INTERNAL] Registration Check ***
                        if (!preferences.getBoolean(preferenceKey, false)) {

                            //region *** [INTERNAL] Permission Check ***
                            if (!settings.isDeviceReady() && SoftPosInfo.isGeoCoordinates()) {
                                // Only reached when the flag is unset, the device is not ready and
                                // geo coordinates are in use; the caller is expected to obtain the
                                // listed permissions and call initialize again.
                                initializeCallback.onPermissionNeed(settings.getMissingPermissions());
                                return null;
                            }
                            //endregion

                            if (HostGateway.getEnvironment() != null) {

                                // While SecurityTaskManager.enabled is false the full start-up
                                // runs; while it is true the flag is cleared and the caller is
                                // asked to register instead.
                                if (!SecurityTaskManager.enabled) {

                                    // Runs before the PIN check; an exception here propagates
                                    // through the outer catch, so the listener receives no
                                    // callback at all.
                                    this.service.checkValidCertificates();

                                    //region *** [INTERNAL] PIN SDK Check ***
                                    if (HostGateway.getEnvironment().isPinSupported()) {

                                        // Stored on the instance because result delivery later
                                        // uses it to decide whether to wait for the PIN component.
                                        this.updateInProgress = PinSessionManager.getInstance().isInitialized();
                                        String simpleName = getClass().getSimpleName();
                                        StringBuilder builder = new StringBuilder();
                                        // The tag is taken from Class.getSimpleName of the runtime
                                        // class, not from the instance method of the same name
                                        // declared below.
                                        short logKey = (short) (SeedGenerator.getSeedInt() ^ 0xffffd865);
                                        int[] logChars = new int[13];
                                        EncodedReader logReader = new EncodedReader("");
                                        int logLength = 0;
                                        while (logReader.hasNext()) {
                                            int code = logReader.next();
                                            CharMapper mapper = CharMapper.forCode(code);
                                            int value = mapper.toInt(code);
                                            // With carry and offset both equal to logKey, the loop
                                            // doubles it; for 3 the steps are (0,6) then (6,0),
                                            // giving 6.
                                            int carry = logKey;
                                            int offset = carry;
                                            while (carry != 0) {
                                                int sum = offset ^ carry;
                                                carry = (carry & offset) << 1;
                                                offset = sum;
                                            }
                                            // Character = 2 × logKey + position + mapped value.
                                            logChars[logLength] = mapper.toChar(offset + logLength + value);
                                            int step = 1;
                                            while (step != 0) {
                                                int sum = logLength ^ step;
                                                step = (logLength & step) << 1;
                                                logLength = sum;
                                            }
                                        }
                                        StringBuilder prefixed = builder.append(new String(logChars, 0, logLength));
                                        String suffix;
                                        // The second half of the debug message depends only on
                                        // whether PIN is mandatory.
                                        if (HostGateway.getEnvironment().isPinMandatory()) {
                                            suffix = TextDecoder.decode("", (short) (SeededRandom.getSeedInt() ^ 0x5674));
                                        } else {
                                            int suffixSeed = MersenneRandom.nextInt();
                                            // (~s & k) | (~k & s) is s XOR k, so the key is
                                            // suffixSeed XOR 0x6eaf in the low 16 bits.
                                            short suffixKey = (short) (~suffixSeed & 0x6eaf | ~0x6eaf & suffixSeed);
                                            int[] suffixChars = new int[5];
                                            EncodedReader suffixReader = new EncodedReader("");
                                            int suffixLength = 0;
                                            while (suffixReader.hasNext()) {
                                                int code = suffixReader.next();
                                                CharMapper mapper = CharMapper.forCode(code);
                                                int value = mapper.toInt(code);
                                                short mask = KeyTable.values[suffixLength % KeyTable.values.length];
                                                int offset = suffixKey + suffixLength;
                                                // Mapped value minus (mask XOR (key + position)),
                                                // the same shape used in the constructor.
                                                suffixChars[suffixLength] = mapper.toChar(value - (~mask & offset | ~offset & mask));
                                                suffixLength++;
                                            }
                                            suffix = new String(suffixChars, 0, suffixLength);
                                        }
                                        SoftPosLogger.d(simpleName, prefixed.append(suffix).toString());

                                        // Fails only when PIN is mandatory and the PIN component
                                        // was not already initialized; a supported but optional
                                        // PIN continues.
                                        if (!this.updateInProgress && HostGateway.getEnvironment().isPinMandatory()) {

                                            // Error code E125 goes to the listener together with
                                            // the message built below.
                                            error = new SoftPosError(InternalErrorCodes.E125);
                                            StringBuilder messageBuilder = new StringBuilder()
                                                    .append(SoftPosInfo.getPinAppPackageName());
                                            short messageKey = (short) (PcgRandom.nextInt() ^ 0x3a00);
                                            int messageSeed = PcgRandom.nextInt();
                                            // The key works out to messageSeed XOR 0x2a23 in the
                                            // low 16 bits.
                                            short messageFactor = (short) ((~messageSeed | 0xffffd5dc) & (messageSeed | 0x2a23));
                                            int[] messageChars = new int[17];
                                            EncodedReader messageReader = new EncodedReader("");
                                            int messageLength = 0;
                                            while (messageReader.hasNext()) {
                                                int code = messageReader.next();
                                                CharMapper mapper = CharMapper.forCode(code);
                                                int value = mapper.toInt(code);
                                                int offset = messageLength * messageFactor;
                                                // (~a | ~b) & (a | b) is a XOR b, so each character
                                                // subtracts (position × factor) XOR messageKey; at
                                                // position 0 only messageKey is subtracted.
                                                messageChars[messageLength] = mapper.toChar(value - ((~offset | ~messageKey) & (offset | messageKey)));
                                                messageLength = (messageLength | 1) + (messageLength & 1);
                                            }
                                            // The message starts with the PIN application's
                                            // package name and ends with the assembled text.
                                            error.setInternalErrorMessage(messageBuilder.append(new String(messageChars, 0, messageLength)).toString());
                                            break failed;
                                        }
                                    }
                                    //endregion

                                    OperatorInfo.deviceId = HostGateway.getEnvironment().getDeviceId();
                                    // The device id and salt are copied into static OperatorInfo
                                    // fields before any asynchronous work starts, so later stages
                                    // can read them without the environment.
                                    OperatorInfo.salt = HostGateway.getEnvironment().getSalt();

                                    // Stored in the field so that later tasks, which hold only
                                    // this instance, can reach the wrapped callback through the
                                    // static accessor.
                                    this.initializeCallback = new InitResultReporter(this, initializeCallback);
                                    // Queues the update and returns at once; the listener hears
                                    // the result later, from another thread.
                                    initializeWithUpdate(this.initializeCallback, updateListener);
                                    return null;
                                }

                                int logSeed = SeededRandom.getSeedInt();
                                SoftPosLogger.i(LogTextDecoder.decode("",
                                        (short) (~logSeed & 0x3f65 | ~0x3f65 & logSeed)));

                                this.service.isRegistered();
                                // Clearing the switch makes the next initialize call, with the
                                // flag still unset, take the full start-up path.
                                SecurityTaskManager.enabled = false;
                                initializeCallback.onRegisterNeed();
                                return null;
                            }

                            // Without an environment nothing can be checked, so the caller is
                            // asked to register.
                            initializeCallback.onRegisterNeed();
                            return null;
                        }

                        if (service.isRegistered()) {
                            // commit writes synchronously before returning, unlike apply, so the
                            // cleared flag is stored before the listener is told to register.
                            preferences.edit().putBoolean(preferenceKey, false).commit();
                            initializeCallback.onRegisterNeed();
                            return null;
                        }

                        // Flag set but the gateway is not registered: this is reported as E120.
                        error = new SoftPosError();
                        error.setErrorCode(InternalErrorCodes.E120);
                        //endregion
                    }
                    initializeCallback.onInitializeError(error);
                    //endregion

                    break;
                }

                case 2: {

                    ExecutorService executor = this.executor;
                    if (executor != null && !executor.isShutdown()) {
                        // shutdown lets queued tasks finish but keeps the reference, so the next
                        // executor request sees isShutdown and builds a new one.
                        this.executor.shutdown();
                    }
                    break;
                }

                case 15: {

                    TransactionListener2 initializeCallback = (TransactionListener2) paramVarArgs[0];
                    // Each executor-submitting case wraps the callback in its own task type and
                    // relies on the lazy executor getter, so submission works even after shutdown.
                    getExecutor().execute(new InitializeTask(this, initializeCallback));
                    break;
                }

                case 16: {

                    TransactionListener2 initializeCallback = (TransactionListener2) paramVarArgs[0];
                    CustomUpdateListener updateListener = (CustomUpdateListener) paramVarArgs[1];
                    // The update task receives both listeners, in the order update listener then
                    // result callback.
                    getExecutor().execute(new UpdateTask(this, updateListener, initializeCallback));
                    break;
                }

                case 17: {

                    ExecutorService executor = this.executor;
                    // Recreation is needed when the executor is missing, shut down or terminated;
                    // a live executor is returned unchanged.
                    if (executor == null || executor.isShutdown() || this.executor.isTerminated()) {

                        // myLooper returns null on a thread without a looper; if the reflective
                        // call below also returns null, the identity test still passes and the
                        // executor is created inline.
                        Looper myLooper = Looper.myLooper();
                        int ownerSeed = MersenneRandom.nextInt();
                        short ownerKey = (short) (~ownerSeed & 0x50af | ~0x50af & ownerSeed);
                        int ownerFactorSeed = MersenneRandom.nextInt();
                        // Both keys use (~s & k) | (~k & s), which is seed XOR constant.
                        short ownerFactor = (short) (~ownerFactorSeed & 0x1382 | ~0x1382 & ownerFactorSeed);
                        int[] ownerChars = new int[17];
                        EncodedReader ownerReader = new EncodedReader("");
                        int ownerLength = 0;
                        while (ownerReader.hasNext()) {
                            int code = ownerReader.next();
                            CharMapper mapper = CharMapper.forCode(code);
                            int value = mapper.toInt(code);
                            short mask = KeyTable.values[ownerLength % KeyTable.values.length];
                            int offset = ownerLength * ownerFactor;
                            int carry = ownerKey;
                            while (carry != 0) {
                                int sum = offset ^ carry;
                                carry = (offset & carry) << 1;
                                offset = sum;
                            }
                            // offset is position × factor + ownerKey, and each character subtracts
                            // mask XOR that offset.
                            ownerChars[ownerLength] = mapper.toChar(value - (~mask & offset | ~offset & mask));
                            ownerLength = (ownerLength & 1) + (ownerLength | 1);
                        }
                        Class<?> ownerClass = Class.forName(new String(ownerChars, 0, ownerLength));
                        Class<?>[] parameterTypes = new Class[0];
                        Object[] arguments = new Object[0];
                        int methodSeed = MersenneRandom.nextInt();
                        short methodKey = (short) ((~methodSeed | 0xffffd02e) & (methodSeed | 0x2fd1));
                        int methodFactorSeed = MersenneRandom.nextInt();
                        short methodFactor = (short) ((~methodFactorSeed | 0xffffed48) & (methodFactorSeed | 0x12b7));
                        int[] methodChars = new int[13];
                        EncodedReader methodReader = new EncodedReader("");
                        int methodLength = 0;
                        while (methodReader.hasNext()) {
                            int code = methodReader.next();
                            CharMapper mapper = CharMapper.forCode(code);
                            int value = mapper.toInt(code);
                            int product = methodLength * methodFactor;
                            // (p | k) & (~k | ~p) is p XOR k; the loop that follows adds the
                            // mapped value to it.
                            int offset = (product | methodKey) & (~methodKey | ~product);
                            while (value != 0) {
                                int sum = offset ^ value;
                                value = (offset & value) << 1;
                                offset = sum;
                            }
                            methodChars[methodLength] = mapper.toChar(offset);
                            methodLength = (methodLength | 1) + (methodLength & 1);
                        }
                        Method looperMethod = ownerClass.getDeclaredMethod(new String(methodChars, 0, methodLength), parameterTypes);
                        Object looperResult;
                        try {
                            looperMethod.setAccessible(true);
                            looperResult = looperMethod.invoke(null, arguments);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }

                        // Identity comparison: when the current thread owns the looper returned by
                        // the reflective call, the executor is built right here; otherwise
                        // creation is handed to the handler thread.
                        if (myLooper == (Looper) looperResult) {
                            int factorySeed = MersenneRandom.nextInt();
                            short factoryKey = (short) (~factorySeed & 0x7c34 | ~0x7c34 & factorySeed);
                            int factoryFactorSeed = MersenneRandom.nextInt();
                            short factoryFactor = (short) (~factoryFactorSeed & 0x6015 | ~0x6015 & factoryFactorSeed);
                            int[] factoryChars = new int[30];
                            EncodedReader factoryReader = new EncodedReader("");
                            int factoryLength = 0;
                            while (factoryReader.hasNext()) {
                                int code = factoryReader.next();
                                CharMapper mapper = CharMapper.forCode(code);
                                int value = mapper.toInt(code);
                                short mask = KeyTable.values[factoryLength % KeyTable.values.length];
                                int doubled = factoryKey + factoryKey;
                                int product = factoryLength * factoryFactor;
                                int offset = (doubled & product) + (doubled | product);
                                int masked = ~mask & offset | ~offset & mask;
                                factoryChars[factoryLength] = mapper.toChar((masked & value) + (value | masked));
                                int step = 1;
                                while (step != 0) {
                                    int sum = factoryLength ^ step;
                                    step = (factoryLength & step) << 1;
                                    factoryLength = sum;
                                }
                            }
                            Class<?> factoryClass = Class.forName(new String(factoryChars, 0, factoryLength));
                            Class<?>[] factoryParameterTypes = new Class[0];
                            Object[] factoryArguments = new Object[0];
                            int nameSeed = SeededRandom.getSeedInt();
                            short nameKey = (short) ((~nameSeed | 0xffffaee3) & (nameSeed | 0x511c));
                            int[] nameChars = new int[23];
                            EncodedReader nameReader = new EncodedReader("");
                            int nameLength = 0;
                            while (nameReader.hasNext()) {
                                int code = nameReader.next();
                                CharMapper mapper = CharMapper.forCode(code);
                                int value = mapper.toInt(code);
                                short mask = KeyTable.values[nameLength % KeyTable.values.length];
                                int offset = nameKey + nameKey;
                                int carry = nameLength;
                                while (carry != 0) {
                                    int sum = offset ^ carry;
                                    carry = (offset & carry) << 1;
                                    offset = sum;
                                }
                                nameChars[nameLength] = mapper.toChar((~mask & offset | ~offset & mask) + value);
                                int step = 1;
                                while (step != 0) {
                                    int sum = nameLength ^ step;
                                    step = (nameLength & step) << 1;
                                    nameLength = sum;
                                }
                            }
                            Method factoryMethod = factoryClass.getDeclaredMethod(new String(nameChars, 0, nameLength), factoryParameterTypes);
                            Object created;
                            try {
                                factoryMethod.setAccessible(true);
                                created = factoryMethod.invoke(null, factoryArguments);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                            // A failing factory throws out of this case through the outer catch,
                            // and the old reference stays in place.
                            this.executor = (ExecutorService) created;
                        } else {
                            // The latch starts at one and is released by the creation task once
                            // the executor exists, or once it finds one already present.
                            CountDownLatch latch = new CountDownLatch(1);
                            this.postRunnable(new ExecutorCreationTask(this, latch));
                            try {
                                // Blocks the caller until the handler's looper has run the
                                // creation task, so that looper's thread must be free to process
                                // messages.
                                latch.await();
                            } catch (InterruptedException e) {
                                // The interrupt status is restored before throwing, so code
                                // further up the stack can still see that the thread was
                                // interrupted.
                                Thread.currentThread().interrupt();
                                short messageKey = (short) (SeedSource.randomInt() ^ 0xffffd42a);
                                int messageSeed = SeedSource.randomInt();
                                short messageShift = (short) ((~messageSeed | 0x1562) & (messageSeed | 0xffffea9d));
                                int[] messageChars = new int[35];
                                EncodedReader messageReader = new EncodedReader("");
                                int messageLength = 0;
                                while (messageReader.hasNext()) {
                                    int code = messageReader.next();
                                    CharMapper mapper = CharMapper.forCode(code);
                                    int value = mapper.toInt(code);
                                    int offset = messageKey;
                                    int carry = messageLength;
                                    while (carry != 0) {
                                        int sum = offset ^ carry;
                                        carry = (carry & offset) << 1;
                                        offset = sum;
                                    }
                                    messageChars[messageLength] = mapper.toChar(offset + value + messageShift);
                                    messageLength = (messageLength | 1) + (messageLength & 1);
                                }
                                String message = new String(messageChars, 0, messageLength);
                                // The InterruptedException is kept as the cause of the unchecked
                                // exception.
                                throw new RuntimeException(message, e);
                            }
                        }
                    }
                    // countDown happens-before the matching await returns, so an executor assigned
                    // on the handler thread is visible here.
                    return this.executor;
                }

                case 19: {

                    TransactionListener2 initializeCallback = (TransactionListener2) paramVarArgs[0];
                    // PIN delivery is deferred only when PIN is supported, not mandatory and was
                    // already initialized at initialize time.
                    if (HostGateway.getEnvironment().isPinSupported() && !HostGateway.getEnvironment().isPinMandatory() && this.updateInProgress) {
                        // The result reaches the callback when PinSessionManager calls this
                        // listener, not immediately.
                        PinSessionManager.getInstance().setPinListener(new InternalInitCallback(this, initializeCallback));
                        break;
                    }
                    // In every other case the initialized notice is posted to the handler thread
                    // right away.
                    this.postRunnable(new InitNotifier(initializeCallback));

                    break;
                }

                case 20: {

                    CustomUpdateListener updateListener = (CustomUpdateListener) paramVarArgs[0];
                    TransactionListener2 initializeCallback = (TransactionListener2) paramVarArgs[1];
                    // ResultForwarder carries both listeners so the terminal update's outcome can
                    // reach either of them.
                    this.service.sendTerminalUpdate(new ResultForwarder(this, updateListener, initializeCallback));
                    break;
                }

                case 21: {

                    CountDownLatch latch = (CountDownLatch) paramVarArgs[0];
                    ExecutorService executor = this.executor;
                    // The same three-part test is repeated on the handler thread, so an executor
                    // created in the meantime is not replaced.
                    if (executor == null || executor.isShutdown() || this.executor.isTerminated()) {
                        short ownerKey = (short) (SeededRandom.getSeedInt() ^ 0x1ab6);
                        int[] ownerChars = new int[30];
                        EncodedReader ownerReader = new EncodedReader("");
                        int ownerLength = 0;
                        while (ownerReader.hasNext()) {
                            int code = ownerReader.next();
                            CharMapper mapper = CharMapper.forCode(code);
                            int value = mapper.toInt(code);
                            int offset = ownerKey + ownerLength;
                            // (a & b) + (b | a) equals a + b, so each character is value +
                            // ownerKey + position.
                            ownerChars[ownerLength] = mapper.toChar((offset & value) + (value | offset));
                            ownerLength = (ownerLength | 1) + (ownerLength & 1);
                        }
                        Class<?> ownerClass = Class.forName(new String(ownerChars, 0, ownerLength));
                        Class<?>[] parameterTypes = new Class[0];
                        Object[] arguments = new Object[0];
                        short methodKey = (short) (SeedGenerator.getSeedInt() ^ 0xffffecc9);
                        short methodShift = (short) (SeedGenerator.getSeedInt() ^ 0xffff98a4);
                        int[] methodChars = new int[23];
                        EncodedReader methodReader = new EncodedReader("");
                        int methodLength = 0;
                        while (methodReader.hasNext()) {
                            int code = methodReader.next();
                            CharMapper mapper = CharMapper.forCode(code);
                            int value = mapper.toInt(code);
                            int offset = methodKey;
                            int carry = methodLength;
                            while (carry != 0) {
                                int sum = offset ^ carry;
                                carry = (offset & carry) << 1;
                                offset = sum;
                            }
                            // Character = methodKey + position + value − methodShift.
                            methodChars[methodLength] = mapper.toChar(offset + value - methodShift);
                            methodLength = (methodLength | 1) + (methodLength & 1);
                        }
                        Method factoryMethod = ownerClass.getDeclaredMethod(new String(methodChars, 0, methodLength), parameterTypes);
                        Object created;
                        try {
                            factoryMethod.setAccessible(true);
                            created = factoryMethod.invoke(null, arguments);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        this.executor = (ExecutorService) created;
                    }
                    // Reached after creation or after finding a live executor; it wakes the thread
                    // waiting in the executor getter.
                    latch.countDown();

                    break;
                }

                case 22: {

                    TransactionListener2 initializeCallback = (TransactionListener2) paramVarArgs[0];
                    // Operation results from the PIN component are routed through an adapter that
                    // holds this instance and the callback.
                    PinSessionManager.getInstance().setOperationListener(new ResultReporterAdapter(this, initializeCallback));
                    break;
                }

                case 25: {

                    TransactionListener2 initializeCallback = (TransactionListener2) paramVarArgs[0];
                    try {

                        // A matching device hash posts the verified notice at once; a mismatch
                        // starts a certificate sync whose listener completes the flow later.
                        if (settings.verifyDeviceHash(HostGateway.getEnvironment().getDeviceHash())) postRunnable(new VerifiedNotifier(initializeCallback));
                        else service.startCertificateSync(new InitializeListenerAdapter(this, initializeCallback));
                    } catch (Throwable e2) {
                        // Any throwable from the hash check or the sync start is posted to the
                        // handler as a failure notice. A null environment would throw a
                        // NullPointerException inside the try and end up here as well.
                        postRunnable(new FailureNotifier(initializeCallback, e2));
                        break;
                    }
                    break;
                }

                case 26: {

                    TransactionListener2 initializeCallback = (TransactionListener2) paramVarArgs[0];
                    getExecutor().execute(new OperationStarter(this, initializeCallback));
                    break;
                }

                case 27: {

                    // The runnable is posted through the handler built below, so it runs on that
                    // handler's looper thread.
                    Runnable r = (Runnable) paramVarArgs[0];

                    // The handler is built once; later posts reuse it even if its looper has since
                    // quit.
                    if (this.handler == null) {
                        int ownerSeed = MersenneRandom.nextInt();
                        // Key = ownerSeed XOR 0x130f in the low 16 bits; each character is the
                        // value minus (key + position).
                        short ownerKey = (short) (~ownerSeed & 0x130f | ~0x130f & ownerSeed);
                        int[] ownerChars = new int[17];
                        EncodedReader ownerReader = new EncodedReader("");
                        int ownerLength = 0;
                        while (ownerReader.hasNext()) {
                            int code = ownerReader.next();
                            CharMapper mapper = CharMapper.forCode(code);
                            int value = mapper.toInt(code);
                            int offset = ownerKey;
                            int carry = ownerLength;
                            while (carry != 0) {
                                int sum = offset ^ carry;
                                carry = (carry & offset) << 1;
                                offset = sum;
                            }
                            ownerChars[ownerLength] = mapper.toChar(value - offset);
                            int step = 1;
                            while (step != 0) {
                                int sum = ownerLength ^ step;
                                step = (ownerLength & step) << 1;
                                ownerLength = sum;
                            }
                        }
                        Class<?> ownerClass = Class.forName(new String(ownerChars, 0, ownerLength));
                        Class<?>[] parameterTypes = new Class[0];
                        Object[] arguments = new Object[0];
                        short methodKey = (short) (ScrambledRandom.nextInt2() ^ 0x22c6);
                        int[] methodChars = new int[13];
                        EncodedReader methodReader = new EncodedReader("");
                        int methodLength = 0;
                        while (methodReader.hasNext()) {
                            int code = methodReader.next();
                            CharMapper mapper = CharMapper.forCode(code);
                            // Subtracts 2 × key + position; with key 5 at position 2, 12 is
                            // subtracted.
                            methodChars[methodLength] = mapper.toChar(mapper.toInt(code) - (methodKey + methodKey + methodLength));
                            methodLength++;
                        }
                        Method looperMethod = ownerClass.getDeclaredMethod(new String(methodChars, 0,
                                methodLength), parameterTypes);
                        Object looperResult;
                        try {
                            looperMethod.setAccessible(true);
                            looperResult = looperMethod.invoke(null, arguments);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        Looper looper = (Looper) looperResult;
                        // Binding to the looper returned by the reflective call decides which
                        // thread runs every posted runnable.
                        this.handler = new Handler(looper);
                    }

                    // Unlike the handler, the class, parameter type and method name for posting
                    // are rebuilt on every call.
                    Handler handler = this.handler;
                    int handlerSeed = SeedProvider.nextSeed();
                    // (~s & ~k) | (k & s) keeps the bits where seed and constant agree, i.e. the
                    // complement of seed XOR 0x596f.
                    short handlerKey = (short) (~handlerSeed & ~0x596f | 0x596f & handlerSeed);
                    int[] handlerChars = new int[18];
                    EncodedReader handlerReader = new EncodedReader("");
                    int handlerLength = 0;
                    while (handlerReader.hasNext()) {
                        int code = handlerReader.next();
                        CharMapper mapper = CharMapper.forCode(code);
                        int value = mapper.toInt(code);
                        int offset = (handlerKey | handlerLength) & (~handlerKey | ~handlerLength);
                        // offset is handlerKey XOR position, and (o & v) + (v | o) adds it to the
                        // mapped value.
                        handlerChars[handlerLength] = mapper.toChar((offset & value) + (value | offset));
                        int step = 1;
                        while (step != 0) {
                            int sum = handlerLength ^ step;
                            step = (handlerLength & step) << 1;
                            handlerLength = sum;
                        }
                    }
                    Class<?> handlerClass = Class.forName(new String(handlerChars, 0, handlerLength));
                    int typeSeed = MersenneRandom.nextInt();
                    short typeKey = (short) ((~typeSeed | 0xffffa212) & (typeSeed | 0x5ded));
                    short typeShift = (short) (MersenneRandom.nextInt() ^ 0x635f);
                    int[] typeChars = new int[18];
                    EncodedReader typeReader = new EncodedReader("");
                    int typeLength = 0;
                    while (typeReader.hasNext()) {
                        int code = typeReader.next();
                        CharMapper mapper = CharMapper.forCode(code);
                        int value = mapper.toInt(code);
                        int offset = typeKey;
                        int carry = typeLength;
                        while (carry != 0) {
                            int sum = offset ^ carry;
                            carry = (carry & offset) << 1;
                            offset = sum;
                        }
                        // Value minus (typeKey + position) minus typeShift; the resulting type
                        // name forms the single-parameter signature looked up below.
                        typeChars[typeLength] = mapper.toChar(value - offset - typeShift);
                        typeLength++;
                    }
                    Class<?>[] targetTypes = {Class.forName(new String(typeChars, 0, typeLength))};
                    Object[] targetArguments = {r};
                    int targetSeed = ScrambledRandom.nextInt2();
                    short targetKey = (short) (~targetSeed & 0x5692 | ~0x5692 & targetSeed);
                    short targetShift = (short) (ScrambledRandom.nextInt2() ^ 0x1538);
                    // The method name holds at most four characters.
                    int[] targetChars = new int[4];
                    EncodedReader targetReader = new EncodedReader("");
                    int targetLength = 0;
                    while (targetReader.hasNext()) {
                        int code = targetReader.next();
                        CharMapper mapper = CharMapper.forCode(code);
                        int shifted = mapper.toInt(code) - ((targetKey & targetLength) + (targetKey | targetLength));
                        // shifted is value − (targetKey + position); the same add identity then
                        // adds targetShift.
                        targetChars[targetLength] = mapper.toChar((shifted & targetShift) + (shifted | targetShift));
                        int step = 1;
                        while (step != 0) {
                            int sum = targetLength ^ step;
                            step = (targetLength & step) << 1;
                            targetLength = sum;
                        }
                    }
                    // getMethod finds only public methods, including inherited ones, unlike the
                    // getDeclaredMethod lookups used elsewhere in this class.
                    Method targetMethod = handlerClass.getMethod(new String(targetChars, 0, targetLength), targetTypes);
                    try {
                        targetMethod.setAccessible(true);
                        // Invoked on the cached handler with the runnable as the only argument.
                        targetMethod.invoke(handler, targetArguments);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    break;
                }

                case 28: {

                    TransactionListener2 initializeCallback = (TransactionListener2) paramVarArgs[0];
                    getExecutor().execute(new TaskRunner(this, initializeCallback));
                    break;
                }

                // Remainders without a case do nothing and return null; no error is raised.
                default: {
                    return null;
                }
            }

            return null;
        } catch (Throwable throwable) {
            // Errors from any case leave dispatch undeclared, so checked exceptions reach callers
            // as they are.
            throw sneakyThrow(throwable);
        }
    }

    //region -> Static Dispatch Method
    public static void runOnExecutorFor(SoftPosInitializer2 o, TransactionListener2 transactionListener) {
        // Static entry points take the instance explicitly, and their cases call private instance
        // methods on it, so code holding only a reference can reach them.
        dispatchStatic(38168, o, transactionListener);
    }

    public static void createExecutorAndReleaseFor(SoftPosInitializer2 o, CountDownLatch latch) {
        dispatchStatic(59096, o, latch);
    }

    /**
     * The notify and send methods carry only the callback (and a throwable where failure is
     * reported), not an instance.
     */
    public static void notifyVerified(TransactionListener2 paramInternalInitializeC) {
        dispatchStatic(25860, paramInternalInitializeC);
    }

    public static void registerOperationListenerFor(SoftPosInitializer2 o, TransactionListener2 transactionListener) {
        dispatchStatic(23395, o, transactionListener);
    }

    public static void notifyInitialized(TransactionListener2 internalInitializeCallback) {
        dispatchStatic(29548, internalInitializeCallback);
    }

    public static void notifyFailure(TransactionListener2 paramInternalInitializeC, Throwable throwable) {
        dispatchStatic(32016, paramInternalInitializeC, throwable);
    }

    private static void sendInitialized(TransactionListener2 paramInternalInitializeC) {
        dispatchStatic(48027, paramInternalInitializeC);
    }

    static void postRunnableFor(SoftPosInitializer2 o, Runnable runnable) {
        dispatchStatic(49254, o, runnable);
    }

    public static void postResultFor(SoftPosInitializer2 o, TransactionListener2 transactionListener) {
        dispatchStatic(75096, o, transactionListener);
    }

    static void runTaskFor(SoftPosInitializer2 o, TransactionListener2 transactionListener) {
        dispatchStatic(84952, o, transactionListener);
    }

    public static void initializeFor(SoftPosInitializer2 o, CustomUpdateListener customUpdateListener, TransactionListener2 transactionListener) {
        dispatchStatic(75094, o, customUpdateListener, transactionListener);
    }

    private static void sendFailure(TransactionListener2 paramInternalInitializeC, Throwable throwable) {
        dispatchStatic(71422, paramInternalInitializeC, throwable);
    }

    private static void sendVerified(TransactionListener2 paramInternalInitializeC) {
        dispatchStatic(20950, paramInternalInitializeC);
    }

    /**
     * Returns the stored wrapper, or null if the full initialize path has not run for that
     * instance.
     */
    static TransactionListener2 getInitializeCallback(SoftPosInitializer2 o) {
        return (TransactionListener2) dispatchStatic(1243, o);
    }

    /**
     * No try block here: exceptions raised by a case propagate unchanged, and instance calls
     * already rethrow through sneakyThrow.
     */
    public static Object dispatchStatic(int paramInt, Object... paramVarArgs) {

        // Same divisor expression as the instance dispatcher, but with a different set of cases.
        switch (paramInt % (PcgRandom.nextInt() ^ 0xeaea77f8)) {

            case 3: {

                SoftPosInitializer2 o = (SoftPosInitializer2) paramVarArgs[0];
                CustomUpdateListener customUpdateListener = (CustomUpdateListener) paramVarArgs[1];
                TransactionListener2 transactionListener = (TransactionListener2) paramVarArgs[2];

                // The private overload takes the update listener first and the internal callback
                // second, the reverse kind and order of the public method's parameters.
                o.initialize(customUpdateListener, transactionListener);
                break;
            }

            case 4: {

                TransactionListener2 transactionListener = (TransactionListener2) paramVarArgs[0];
                sendInitialized(transactionListener);

                break;
            }

            case 5: {

                SoftPosInitializer2 o = (SoftPosInitializer2) paramVarArgs[0];
                TransactionListener2 transactionListener = (TransactionListener2) paramVarArgs[1];
                o.postResult(transactionListener);

                break;
            }

            case 6: {

                SoftPosInitializer2 o = (SoftPosInitializer2) paramVarArgs[0];
                TransactionListener2 transactionListener = (TransactionListener2) paramVarArgs[1];
                o.registerOperationListener(transactionListener);

                break;
            }

            case 7: {

                SoftPosInitializer2 o = (SoftPosInitializer2) paramVarArgs[0];
                TransactionListener2 transactionListener = (TransactionListener2) paramVarArgs[1];

                o.runOnExecutor(transactionListener);

                break;
            }

            case 8: {

                SoftPosInitializer2 o = (SoftPosInitializer2) paramVarArgs[0];
                CountDownLatch latch = (CountDownLatch) paramVarArgs[1];
                o.createExecutorAndRelease(latch);

                break;
            }

            case 9: {

                TransactionListener2 transactionListener = (TransactionListener2) paramVarArgs[0];
                sendVerified(transactionListener);

                break;
            }

            case 10: {

                TransactionListener2 transactionListener = (TransactionListener2) paramVarArgs[0];
                Throwable throwable = (Throwable) paramVarArgs[1];

                sendFailure(transactionListener, throwable);

                break;
            }

            case 12: {

                SoftPosInitializer2 o = (SoftPosInitializer2) paramVarArgs[0];
                // The only static case with a non-null result.
                return o.initializeCallback;
            }

            case 13: {

                SoftPosInitializer2 o = (SoftPosInitializer2) paramVarArgs[0];
                TransactionListener2 transactionListener = (TransactionListener2) paramVarArgs[1];

                o.runTask(transactionListener);

                break;
            }

            case 14: {

                SoftPosInitializer2 o = (SoftPosInitializer2) paramVarArgs[0];
                Runnable r = (Runnable) paramVarArgs[1];

                o.postRunnable(r);

                break;
            }

            case 18: {

                TransactionListener2 transactionListener = (TransactionListener2) paramVarArgs[0];
                // Success carries no payload; only the outcome value tells initialized and
                // verified apart.
                transactionListener.notifyResult(null, InitOutcome.INITIALIZED);

                break;
            }

            case 23: {

                TransactionListener2 transactionListener = (TransactionListener2) paramVarArgs[0];
                transactionListener.notifyResult(null, InitOutcome.VERIFIED);

                break;
            }

            case 24: {

                TransactionListener2 transactionListener = (TransactionListener2) paramVarArgs[0];
                Throwable throwable = (Throwable) paramVarArgs[1];
                // Failures are always reported as E100 with the throwable's localized message,
                // which may be null; a null throwable would throw NullPointerException here.
                transactionListener.reportError(InternalErrorCodes.E100, throwable.getLocalizedMessage());

                break;
            }
        }

        // Every case other than the callback accessor ends here with null.
        return null;
    }
    //endregion

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and erased, so no check happens at runtime.
        // Because the declared result is RuntimeException, call sites write throw sneakyThrow(t)
        // and the compiler treats the path as ended; the method itself never returns.
        throw (T) thrown;
    }

    public static void access$36400(SoftPosInitializer2 a0, HandshakeTask a1) {
    }

    public static void access$36400(SoftPosInitializer2 a0, InitializedNotifier a1) {
    }

    public static void access$36400(SoftPosInitializer2 a0, StatusNotifier a1) {
    }

    /**
     * This overload and the two below all post the runnable through the same static route, so they
     * have the same effect.
     */
    public static void access$36400(SoftPosInitializer2 initializer, Runnable runnable) {
        postRunnableFor(initializer, runnable);
    }

    public static void postRunnable(SoftPosInitializer2 initializer, Runnable runnable) {
        postRunnableFor(initializer, runnable);
    }

    public static void postTask(SoftPosInitializer2 initializer, Runnable runnable) {
        postRunnableFor(initializer, runnable);
    }

    public static void dispatchError(TransactionListener2 a0, Throwable a1) {
    }

    public static void dispatchReady(TransactionListener2 a0) {
    }

    public static Object handle(TransactionListener2 a0) {
        return null;
    }

    public static void handleLatch(SoftPosInitializer2 a0, CountDownLatch a1) {
    }

    public static void postRunnable(SoftPosInitializer2 a0, E123ErrorTask a1) {
    }

    public static void postTask(SoftPosInitializer2 a0, CompleteNotifyTask a1) {
    }

    public static void postTask(SoftPosInitializer2 a0, FailureNotifyTask a1) {
    }

    public static void runCallback(SoftPosInitializer2 a0, TransactionListener2 a1) {
    }


    /**
     * Only explicit calls on this instance reach this method; the initialize flow's log tag comes
     * from Class.getSimpleName instead.
     */
    public String getSimpleName() {
        return "";
    }
}
