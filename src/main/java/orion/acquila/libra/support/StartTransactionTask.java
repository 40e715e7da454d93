/*
 * Starts a contactless payment transaction for TransactionManager2 once its dispatcher receives a
 * selector that passes a modulus gate. Preconditions are checked in a fixed order: environment
 * converter, a device feature, the NFC adapter, a service looked up by name, the POS check,
 * location, then SCA and session state. The first failure sends a SoftPosError with its own
 * InternalErrorCodes value to the handler's callback and ends the run. Names for the device checks
 * are built at runtime and resolved reflectively. Exceptions caught at each step become E100
 * through reportUnexpectedError. The remaining public members return fixed defaults, this, or
 * shared xorshift values.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.kernel.BeepType;
import com.pelriren.softpos.outcome.L2Outcome;
import com.pelriren.softpos.results.TransactionResult;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import com.pelriren.softpos.SoftPosService;
import com.pelriren.softpos.constants.TransactionType;
import com.pelriren.softpos.enums.SCAType;
import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.model.entity.CardAppInfo;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.utils.InternalErrorCodes;
import com.pelriren.softpos.utils.SoftPosInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Implements Runnable so the start sequence can run on whichever thread executes it; run and
 * dispatch both lead into the same private execute method.
 */
public class StartTransactionTask implements Runnable {

    /**
     * Passed unchanged to the POS manager's startTransaction as the last step of a successful run.
     */
    final TransactionType transactionType;
    /**
     * Supplies both the start parameters handed to the handler and the amount, which is read
     * twice: once for setCurrentAmount and once for startTransaction.
     */
    final TransactionRequest2 parameters;
    /**
     * Steers several branches: true skips the E105 check and session validation and sets the SCA
     * flag; false forces SCAType.noSCA.
     */
    final boolean scaTransaction;
    /**
     * Optional; when null the handler keeps whatever card application info it already holds.
     */
    final CardAppInfo cardAppInfo;
    /**
     * Owns the error callback, cached data, POS manager and transaction state that every step
     * reads or changes.
     */
    final TransactionManager2 handler;
    /**
     * Attached to the POS manager just before the handler is started, after all checks have
     * passed.
     */
    final Activity activity;
    /**
     * Timeout in milliseconds, forwarded as is to startTransaction with no range check here.
     */
    final int timeoutMs;

    /**
     * Package-private; only stores the references, with no null or range checks, and because every
     * field is final each task is bound to one request for its lifetime.
     */
    StartTransactionTask(TransactionManager2 handler,
                         TransactionRequest2 parameters,
                         TransactionType transactionType,
                         CardAppInfo cardAppInfo,
                         boolean scaTransaction,
                         Activity activity,
                         int timeoutMs) {
        this.handler = handler;
        this.parameters = parameters;
        this.transactionType = transactionType;
        this.cardAppInfo = cardAppInfo;
        this.scaTransaction = scaTransaction;
        this.activity = activity;
        this.timeoutMs = timeoutMs;
    }

    /**
     * Returns null on every path, so callers learn the outcome only through handler callbacks;
     * args is accepted but never read. A selector that fails the gate returns null without any
     * callback at all.
     */
    private Object execute(int selector, Object... args) {
        // The outer try exists so that any Throwable, including checked ones rethrown from the
        // reflective calls, leaves through rethrow without being wrapped.
        try {
            // Only the selector that matches the dispatch key starts the transaction
            if (selector % (DispatchKey.value() ^ 0xeaea77f8) == 995) {
                // Key for the marker loop; (~seed | M) & (seed | ~M) equals seed ^ ~M, so here key
                // is the low 16 bits of seed ^ 0x1c5d.
                int seed = SeedSource.value();
                short key = (short) ((~seed | 0xffffe3a2) & (seed | 0x1c5d));
                int[] codes = new int[4];
                CharCursor cursor = new CharCursor("");
                int length = 0;
                while (cursor.hasNext()) {
                    int ch = cursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    // (key & length) + (key | length) always equals key + length, so each code is
                    // shifted down by key plus its position; for key 5 and length 3 that is 1 + 7
                    // = 8 = 5 + 3. The codes array holds four entries, so a longer cursor would
                    // overflow it.
                    codes[length] = codec.increment(codec.decrement(ch) - ((key & length) + (key | length)));
                    length++;
                }
                String marker = new String(codes, 0, length);
                seed = KeySource.value();
                // The run is abandoned only when both hold: the marker differs from the decoded
                // text (case ignored) and the device reports charging. It then starts the monitor
                // and returns without calling onStartTransactionError.
                if (!marker.equalsIgnoreCase(TextDecoder.decode("", (short) (~seed & 0x133b | ~0x133b & seed)))
                        && DeviceInfo4.getInstance().isCharging()) {
                    Bootstrapper.startMonitor();
                    return null;
                }

                Context context;
                try {
                    // Only the PRIMARY and SECONDARY environments require a converter; any other
                    // environment type skips the E132 check.
                    if (HostGateway.getEnvironment().getType() == EnvironmentType.PRIMARY
                            || HostGateway.getEnvironment().getType() == EnvironmentType.SECONDARY) {
                        if (handler.converter == null) {
                            SoftPosError error = new SoftPosError();
                            error.setErrorCode(InternalErrorCodes.E132);
                            handler.callback().onStartTransactionError(error);
                            return null;
                        }
                    }

                    // Cached handler data is cleared only when the session manager reports it is
                    // ready, so a stale cache survives when it is not.
                    if (SessionManager.getInstance().isReady()) {
                        handler.clearCachedData();
                    }

                    if (cardAppInfo != null) handler.setCardAppInfo(cardAppInfo);

                    // Captured here so the reflective getter below has a receiver; every later
                    // context is read again from AppContextHolder rather than reused.
                    context = AppContextHolder.context;
                } catch (Exception e) {
                    return reportUnexpectedError(e);
                }

                // Device feature and NFC checks go through reflection with names decoded at runtime
                seed = SeedSource.value();
                // ~seed & K | ~K & seed is seed ^ K, so key is seed ^ 0x35b8 cut to a short.
                key = (short) (~seed & 0x35b8 | ~0x35b8 & seed);
                codes = new int[23];
                cursor = new CharCursor("");
                length = 0;
                while (cursor.hasNext()) {
                    int ch = cursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    // Adds key ^ position to each code rather than subtracting, unlike the
                    // previous loop.
                    codes[length] = codec.increment((key ^ length) + codec.decrement(ch));
                    length++;
                }
                String contextClassName = new String(codes, 0, length);
                Class<?> contextClass;
                Class<?>[] contextParameterTypes;
                Object[] contextArguments;
                try {
                    // Any failure to load the class, such as ClassNotFoundException, is reported
                    // as E100; the getter on it takes no parameters.
                    contextClass = Class.forName(contextClassName);
                    contextParameterTypes = new Class<?>[0];
                    contextArguments = new Object[0];
                } catch (Exception e) {
                    return reportUnexpectedError(e);
                }

                seed = MaskSource.value();
                // Both key and step come from separate MaskSource reads; key equals seed ^ 0x7225
                // and step equals seed ^ 0x78af, each cut to 16 bits.
                key = (short) ((~seed | 0xffff8dda) & (seed | 0x7225));
                seed = MaskSource.value();
                short step = (short) (~seed & 0x78af | ~0x78af & seed);
                codes = new int[17];
                cursor = new CharCursor("");
                length = 0;
                while (cursor.hasNext()) {
                    int ch = cursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    // Subtracts key + position + step from each code, using the same and/or sum
                    // identity as above.
                    codes[length] = codec.increment(codec.decrement(ch) - ((key & length) + (key | length)) - step);
                    length++;
                }
                String packageManagerGetterName = new String(codes, 0, length);
                PackageManager packageManager;
                try {
                    // getMethod finds only public methods. Unwrapping InvocationTargetException
                    // makes the catch see the getter's own exception, and a result of another type
                    // fails the PackageManager cast and also ends as E100.
                    Method method = contextClass.getMethod(packageManagerGetterName, contextParameterTypes);
                    Object result;
                    try {
                        method.setAccessible(true);
                        result = method.invoke(context, contextArguments);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    packageManager = (PackageManager) result;
                } catch (Exception e) {
                    return reportUnexpectedError(e);
                }

                key = (short) (SeedSource.value() ^ 0x1819);
                step = (short) (SeedSource.value() ^ 0x2314);
                codes = new int[20];
                cursor = new CharCursor("");
                length = 0;
                while (cursor.hasNext()) {
                    int ch = cursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    // Subtracts key + position, then adds step back, so the net shift is step −
                    // key − position.
                    codes[length] = codec.increment(codec.decrement(ch) - (key + length) + step);
                    length++;
                }
                String featureName = new String(codes, 0, length);
                seed = KeySource.value();
                // The class name comes from NameDecoder with key seed ^ 0x3eff, unlike the
                // loop-built names around it.
                String packageManagerClassName = NameDecoder.decode("", (short) (~seed & 0x3eff | ~0x3eff & seed));
                Class<?> packageManagerClass;
                try {
                    packageManagerClass = Class.forName(packageManagerClassName);
                } catch (Exception e) {
                    return reportUnexpectedError(e);
                }

                // XOR with 0xffff85d7 then a short cast keeps only the low 16 bits, so the high
                // half of the constant has no effect.
                key = (short) (SaltSource.value() ^ 0xffff85d7);
                codes = new int[16];
                cursor = new CharCursor("");
                length = 0;
                while (cursor.hasNext()) {
                    int ch = cursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int value = codec.decrement(ch);
                    // offset is recomputed for each character although it depends only on key; the
                    // following sum equals offset + position, i.e. 3·key + position.
                    int offset = key * 3;
                    codes[length] = codec.increment(value - ((offset & length) + (offset | length)));
                    length++;
                }
                String featureParameterClassName = new String(codes, 0, length);
                Class<?>[] featureParameterTypes;
                Object[] featureArguments;
                try {
                    // The feature check takes exactly one parameter, whose type is loaded by name,
                    // and receives featureName as its sole argument.
                    featureParameterTypes = new Class<?>[]{Class.forName(featureParameterClassName)};
                    featureArguments = new Object[]{featureName};
                } catch (Exception e) {
                    return reportUnexpectedError(e);
                }

                seed = ShiftSource.value();
                // The constant pair again reduces to seed ^ ~0x5b19; only the low 16 bits of the
                // result are kept by the short cast.
                String featureCheckName = SymbolDecoder.decode("", (short) ((~seed | 0x5b19) & (seed | 0xffffa4e6)));
                Context adapterContext;
                try {
                    Method method = packageManagerClass.getMethod(featureCheckName, featureParameterTypes);
                    Object result;
                    try {
                        method.setAccessible(true);
                        result = method.invoke(packageManager, featureArguments);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    // The result is unboxed from Boolean: false reports E110, while a null result
                    // throws NullPointerException, which the catch below reports as E100.
                    if (!(Boolean) result) {
                        SoftPosError error = new SoftPosError();
                        error.setErrorCode(InternalErrorCodes.E110);
                        handler.callback().onStartTransactionError(error);
                        return null;
                    }
                    adapterContext = AppContextHolder.context;
                } catch (Exception e) {
                    return reportUnexpectedError(e);
                }

                // LabelDecoder supplies the class name for the context-getter lookup, keyed by
                // KeySource ^ 0x21d4.
                String adapterContextClassName = LabelDecoder.decode("", (short) (KeySource.value() ^ 0x21d4));
                Class<?> adapterContextClass;
                Class<?>[] adapterParameterTypes;
                Object[] adapterArguments;
                try {
                    adapterContextClass = Class.forName(adapterContextClassName);
                    adapterParameterTypes = new Class<?>[0];
                    adapterArguments = new Object[0];
                } catch (Exception e) {
                    return reportUnexpectedError(e);
                }

                seed = ShiftSource.value();
                key = (short) ((~seed | 0x64dc) & (seed | 0xffff9b23));
                codes = new int[21];
                cursor = new CharCursor("");
                length = 0;
                while (cursor.hasNext()) {
                    int ch = cursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    // ^ binds more loosely than +, so each code is reduced by the table entry XOR
                    // (key + position); the table index wraps with modulo, so any cursor length
                    // reuses entries cyclically.
                    codes[length] = codec.increment(codec.decrement(ch) - (KeyTable.values[length % KeyTable.values.length] ^ key + length));
                    length++;
                }
                String adapterContextGetterName = new String(codes, 0, length);
                Context serviceContext;
                try {
                    Method method = adapterContextClass.getMethod(adapterContextGetterName, adapterParameterTypes);
                    Object result;
                    try {
                        method.setAccessible(true);
                        result = method.invoke(adapterContext, adapterArguments);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    // NfcAdapter.getDefaultAdapter returns null on devices without NFC; that case
                    // shares E110 with the feature check, so the code alone does not tell the two
                    // apart.
                    if (NfcAdapter.getDefaultAdapter((Context) result) == null) {
                        SoftPosError error = new SoftPosError();
                        error.setErrorCode(InternalErrorCodes.E110);
                        handler.callback().onStartTransactionError(error);
                        return null;
                    }
                    serviceContext = AppContextHolder.context;
                } catch (Exception e) {
                    return reportUnexpectedError(e);
                }

                key = (short) (MaskSource.value() ^ 0x5da);
                seed = MaskSource.value();
                step = (short) (~seed & 0x426e | ~0x426e & seed);
                codes = new int[3];
                cursor = new CharCursor("");
                length = 0;
                while (cursor.hasNext()) {
                    int ch = cursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int value = codec.decrement(ch);
                    int offset = length * step;
                    // ~offset & key | ~key & offset is offset ^ key, where offset grows by step
                    // per position; position 0 therefore subtracts key alone.
                    codes[length] = codec.increment(value - (~offset & key | ~key & offset));
                    length++;
                }
                String serviceName = new String(codes, 0, length);

                seed = ShiftSource.value();
                key = (short) ((~seed | 0x4b1f) & (seed | 0xffffb4e0));
                seed = ShiftSource.value();
                // ~seed & ~K | K & seed is the complement of seed ^ K, i.e. seed ^ ~0x4a74 before
                // the short cast.
                step = (short) (~seed & ~0x4a74 | 0x4a74 & seed);
                codes = new int[23];
                cursor = new CharCursor("");
                length = 0;
                while (cursor.hasNext()) {
                    int ch = cursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int value = codec.decrement(ch);
                    short mask = KeyTable.values[length % KeyTable.values.length];
                    int offset = length * step;
                    // (offset & key) + (offset | key) is offset + key, which is then XORed with
                    // the cyclic table entry before being subtracted.
                    codes[length] = codec.increment(value - (mask ^ ((offset & key) + (offset | key))));
                    length++;
                }
                String serviceContextClassName = new String(codes, 0, length);
                Class<?> serviceContextClass;
                try {
                    serviceContextClass = Class.forName(serviceContextClassName);
                } catch (Exception e) {
                    return reportUnexpectedError(e);
                }

                key = (short) (MaskSource.value() ^ 0x248a);
                seed = MaskSource.value();
                step = (short) (~seed & 0x5d02 | ~0x5d02 & seed);
                codes = new int[16];
                cursor = new CharCursor("");
                length = 0;
                while (cursor.hasNext()) {
                    int ch = cursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    // * binds tighter than ^, so each code gains (position · step) ^ key; at
                    // position 0 that is just key.
                    codes[length] = codec.increment((length * step ^ key) + codec.decrement(ch));
                    length++;
                }
                String serviceParameterClassName = new String(codes, 0, length);
                Class<?>[] serviceParameterTypes;
                Object[] serviceArguments;
                try {
                    serviceParameterTypes = new Class<?>[]{Class.forName(serviceParameterClassName)};
                    serviceArguments = new Object[]{serviceName};
                } catch (Exception e) {
                    return reportUnexpectedError(e);
                }

                seed = SaltSource.value();
                // key is the complement of seed ^ 0x318, and step is seed ^ 0xffffde3c, both
                // truncated to 16 bits.
                key = (short) (~seed & ~0x318 | 0x318 & seed);
                seed = SaltSource.value();
                step = (short) ((~seed | 0x21c3) & (seed | 0xffffde3c));
                codes = new int[16];
                cursor = new CharCursor("");
                length = 0;
                while (cursor.hasNext()) {
                    int ch = cursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int value = codec.decrement(ch);
                    short mask = KeyTable.values[length % KeyTable.values.length];
                    // offset is 2·key + position·step and mixed is the table entry XOR offset;
                    // (mixed & value) + (mixed | value) equals mixed + value, so for mixed 6 and
                    // value 9 the code is 4 + 15 = 19.
                    int offset = key + key + length * step;
                    int mixed = ~mask & offset | ~offset & mask;
                    codes[length] = codec.increment((mixed & value) + (mixed | value));
                    length++;
                }
                String serviceGetterName = new String(codes, 0, length);

                SoftPosError error;
                try {
                    Method method = serviceContextClass.getMethod(serviceGetterName, serviceParameterTypes);
                    Object service;
                    try {
                        method.setAccessible(true);
                        service = method.invoke(serviceContext, serviceArguments);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    // A null service object is treated the same as a missing feature or NFC
                    // adapter and reports E110.
                    if (service == null) {
                        error = new SoftPosError();
                        error.setErrorCode(InternalErrorCodes.E110);
                        handler.callback().onStartTransactionError(error);
                        return null;
                    }

                    // Runs the POS manager's own check each time; a false result stops with E127
                    // before any location or SCA check.
                    if (!handler.getPosManager().executeCheckPOS()) {
                        error = new SoftPosError();
                        error.setErrorCode(InternalErrorCodes.E127);
                        handler.callback().onStartTransactionError(error);
                        return null;
                    }

                    // Location is required only when SoftPosInfo enables geo coordinates; then a
                    // missing location reports E102.
                    if (SoftPosInfo.isGeoCoordinates() && !handler.getEnvironmentInfo().getLocationState().hasLocation()) {
                        error = new SoftPosError();
                        error.setErrorCode(InternalErrorCodes.E102);
                        handler.callback().onStartTransactionError(error);
                        return null;
                    }

                    // Non-SCA transactions depend on an earlier successful POS check recorded in
                    // SoftPosService's static flag; SCA transactions bypass it.
                    if (!scaTransaction && !SoftPosService.isCheckPOSSuccess) {
                        error = new SoftPosError();
                        error.setErrorCode(InternalErrorCodes.E105);
                        handler.callback().onStartTransactionError(error);
                        return null;
                    }
                } catch (Exception e) {
                    return reportUnexpectedError(e);
                }

                // SCA path: logs a message built the same way as the names above, then marks the
                // handler for SCA before the SCA type is settled below.
                if (scaTransaction) {
                    seed = MaskSource.value();
                    key = (short) ((~seed | 0xffff9b7f) & (seed | 0x6480));
                    codes = new int[21];
                    cursor = new CharCursor("");
                    length = 0;
                    while (cursor.hasNext()) {
                        int ch = cursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int value = codec.decrement(ch);
                        short mask = KeyTable.values[length % KeyTable.values.length];
                        // offset is 2·key + position here, with no step factor, and mixed + value
                        // is formed through the same and/or sum identity.
                        int offset = key + key + length;
                        int mixed = ~mask & offset | ~offset & mask;
                        codes[length] = codec.increment((mixed & value) + (value | mixed));
                        length++;
                    }
                    String scaLogMessage = new String(codes, 0, length);
                    try {
                        SoftPosLogger.i(scaLogMessage);
                        handler.setFlagForSCA();
                    } catch (Exception e) {
                        return reportUnexpectedError(e);
                    }
                }

                boolean validateSession;
                try {
                    // A transaction marked SCA on an app the handler reports as unregistered still
                    // ends with SCAType.noSCA, even though setFlagForSCA was already called.
                    if (!scaTransaction || !handler.isAppRegistered()) {
                        handler.setSCAType(SCAType.noSCA);
                    }
                    // Short-circuit evaluation means validateState is called only for non-SCA
                    // transactions; for SCA ones validateSession is false without touching the
                    // session manager.
                    validateSession = !scaTransaction && SessionManager.getInstance().validateState();
                } catch (Exception e) {
                    return reportUnexpectedError(e);
                }

                if (validateSession) {
                    key = (short) (OffsetSource.value() ^ 0x4636);
                    seed = OffsetSource.value();
                    step = (short) (~seed & 0x5f7c | ~0x5f7c & seed);
                    codes = new int[39];
                    cursor = new CharCursor("");
                    length = 0;
                    while (cursor.hasNext()) {
                        int ch = cursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int value = codec.decrement(ch);
                        // Each code is shifted up by key + position + step in one plain addition.
                        codes[length] = codec.increment(key + length + value + step);
                        length++;
                    }
                    String sessionLogMessage = new String(codes, 0, length);
                    try {
                        SoftPosLogger.i(sessionLogMessage);
                        handler.setFlagForSessionValidate();
                    } catch (Exception e) {
                        return reportUnexpectedError(e);
                    }
                }

                try {
                    // Must finish before the start log and session refresh; an exception here
                    // aborts with E100 before the activity is attached.
                    handler.prepareTransaction();
                } catch (Exception e) {
                    return reportUnexpectedError(e);
                }

                seed = MaskSource.value();
                // key is seed ^ 0x609d; the loop below adds key + position to each code.
                key = (short) (~seed & 0x609d | ~0x609d & seed);
                codes = new int[24];
                cursor = new CharCursor("");
                length = 0;
                while (cursor.hasNext()) {
                    int ch = cursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int value = codec.decrement(ch);
                    codes[length] = codec.increment(key + length + value);
                    length++;
                }
                String startLogMessage = new String(codes, 0, length);
                try {
                    SoftPosLogger.d("", startLogMessage);
                    // Refresh is attempted only when the environment enables it and the refresher
                    // says it is needed; ErrorReporter3 receives this task for the refresh
                    // outcome.
                    if (HostGateway.getEnvironment().isSessionRefreshEnabled() && SessionRefresher.getInstance().isRefreshNeeded()) {
                        SessionRefresher.getInstance().refresh(new ErrorReporter3(this), true);
                    }
                } catch (Exception e) {
                    return reportUnexpectedError(e);
                }

                key = (short) (SaltSource.value() ^ 0xffffd8a8);
                step = (short) (SaltSource.value() ^ 0xfffffdd8);
                codes = new int[20];
                cursor = new CharCursor("");
                length = 0;
                while (cursor.hasNext()) {
                    int ch = cursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int value = codec.decrement(ch);
                    int offset = key + length;
                    // (offset & value) + (value | offset) equals offset + value, so each code
                    // becomes value + key + position − step.
                    codes[length] = codec.increment((offset & value) + (value | offset) - step);
                    length++;
                }
                String launchLogMessage = new String(codes, 0, length);
                try {
                    SoftPosLogger.d("", launchLogMessage);

                    // Order matters: the activity is attached, parameters and amount set, and
                    // KernelEventHandler installed as callback before startTransaction, so the
                    // handler is in place when the kernel begins.
                    handler.getPosManager().attachActivity(activity);

                    handler.startWithParameters(parameters);
                    handler.setCurrentAmount(parameters.getAmount());
                    handler.setCallback(new KernelEventHandler(this));
                    // The callback data is read from the handler after setCallback, so it reflects
                    // the newly installed callback.
                    handler.getPosManager().startTransaction(parameters.getAmount(), transactionType, timeoutMs, handler.getCallbackData());
                    return null;
                } catch (Exception e) {
                    return reportUnexpectedError(e);
                }
            }
            // Reached only when the selector fails the gate; nothing is started and no callback
            // fires.
            return null;
        } catch (Throwable throwable) {
            // rethrow never returns normally; writing it after throw satisfies the compiler's need
            // for a thrown expression.
            throw rethrow
                    (throwable);
        }
    }

    /**
     * Logs the stack trace, then sends E100 with the exception's localized message, which may be
     * null. Clearing the handler's next state before notifying leaves no pending state behind.
     * Returning null lets each caller write return reportUnexpectedError(e).
     */
    private Object reportUnexpectedError(Exception e) {
        SoftPosLogger.logStackTrace(e, false);
        SoftPosError errorobj = new SoftPosError();
        errorobj.setErrorCode(InternalErrorCodes.E100);
        errorobj.setInternalErrorMessage(e.getLocalizedMessage());
        handler.setNextState(null);
        handler.callback().onStartTransactionError(errorobj);
        return null;
    }

    /**
     * Decodes per code point: (~offset | ~key) & (offset | key) is offset ^ key with offset =
     * position·step, and that amount is subtracted. For key 3, step 2 at position 1 the offset is
     * 2 and 2 ^ 3 = 1, so the code drops by one.
     */
    public static String decodeString(String encoded, short key, short step) {

        // Sized by UTF-16 length, which is never less than the number of code points the cursor
        // yields, so the array is large enough.
        int[] nar = new int[encoded.length()];

        CharCursor cc = new CharCursor(encoded);

        int c = 0;

        while(cc.hasNext()) {

            int i = cc.nextChar();

            IntCodec nxc = IntCodec.select(i);

            int hex = nxc.decrement(i);

            int offset = c * step;

            nar[c] = nxc.increment(hex - ((~offset | ~key) & (offset | key)));

            c++;

        }


        // new String(int[], ...) treats the entries as code points and throws
        // IllegalArgumentException for any invalid one.
        return new String(
                nar, 0, c);

    }

    /**
     * Public entry that forwards the selector unchanged; whether anything happens depends entirely
     * on the gate inside execute.
     */
    public Object dispatch(int selector, Object... args) {
        return execute(selector, args);
    }

    @Override public void run() {
        // Uses a fixed selector, so a Runnable-driven run starts a transaction only if 78548
        // satisfies the gate for the current dispatch key.
        execute(78548);
    }

    /**
     * The unchecked cast to T lets a checked Throwable be thrown from a method that declares no
     * checked exception; the RuntimeException return type exists only so callers can write throw
     * rethrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public StartTransactionTask explicitAppSelectionListener;
    public StartTransactionTask gateway;

    /**
     * Returns the input string unchanged, ignoring both short arguments.
     */
    public static String decode(String a0, short a1, short a2) {
        return a0;
    }

    /**
     * Same behaviour as decode: the text comes back as given.
     */
    public static String decodeText(String a0, short a1, short a2) {
        return a0;
    }

    /**
     * Ignores its arguments and returns the next value of the shared xorshift sequence.
     */
    public static int dispatchTextFromList(String a0, short a1, short a2) {
        return nextState();
    }

    public void deferResult(TransactionResult a0) {
    }

    public void dispatchFinish() {
    }

    public void finishCardRead() {
    }

    /**
     * Like every int getter below that calls nextState, each call advances the shared sequence and
     * returns a different value.
     */
    public int getCardData() {
        return nextState();
    }

    public StartTransactionTask getCardDataRecorder() {
        // Returns this task itself, as do the other getters here whose return type is
        // StartTransactionTask.
        return this;
    }

    public int getCode() {
        return nextState();
    }

    public int getDSADataSignature() {
        return nextState();
    }

    public int getDoubleTapData() {
        return nextState();
    }

    public StartTransactionTask getDoubleTapListener() {
        return this;
    }

    public StartTransactionTask getKernel() {
        return this;
    }

    public int getL2Outcome() {
        return nextState();
    }

    public StartTransactionTask getMsgIdFilter() {
        return this;
    }

    public int getPinAppError() {
        return nextState();
    }

    public StartTransactionTask getPinHandler() {
        return this;
    }

    public int getRupaySecondTapListener() {
        return nextState();
    }

    /**
     * Always returns null, whatever tag bytes are passed.
     */
    public Object getTagValue(byte[] a0) {
        return null;
    }

    public int getTransactionAmount() {
        return nextState();
    }

    public StartTransactionTask getTransactionCallback() {
        return this;
    }

    public StartTransactionTask getTransactionCurrency() {
        return this;
    }

    public int getTransactionError() {
        return nextState();
    }

    public int getTransactionId() {
        return nextState();
    }

    /**
     * Fixed false, as are all the boolean queries that follow.
     */
    public boolean getTrxCancelled() {
        return false;
    }

    public int getTrxCustomMsg() {
        return nextState();
    }

    /**
     * Returns an empty string for every call.
     */
    public String getTrxErrorMsgId() {
        return "";
    }

    public void handleCardSelection() {
    }

    public void handleGiroCard() {
    }

    public void handleProceedToPinEntry(Object a0, StartTransactionTask a1) {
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

    public boolean isPinDisplayRequired() {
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

    public boolean isResultSuppressed() {
        return false;
    }

    public boolean isTransactionApproved() {
        return false;
    }

    public boolean maintainActive() {
        return false;
    }

    public void notifyComplete() {
    }

    public void onCardDetected() {
    }

    public void onCardReadFail() {
    }

    public void onCardReadSuccess() {
    }

    public void onCompleted(TransactionResult a0) {
    }

    public void onDoubleTapNeeded(int a0) {
    }

    public void onPlaySound(BeepType a0) {
    }

    public void onRupayProceedToPin(TransactionResult a0) {
    }

    public void onStartTransactionError(SoftPosError a0) {
    }

    public void onTimeout() {
    }

    /**
     * Returns null for any input and flag.
     */
    public Object parseCardData(byte[] a0, boolean a1) {
        return null;
    }

    public void prepareSecondTap() {
    }

    public void record(byte[] a0) {
    }

    public void release() {
    }

    public void reset() {
    }

    public void restartCardDetection() {
    }

    public void setCardData(Object a0) {
    }

    public void setCardDataReceived(boolean a0) {
    }

    public void setCurrentEmvFlow() {
    }

    public void setDoubleTapApps(List a0) {
    }

    public void setL2Outcome(L2Outcome a0) {
    }

    public void setL2Outcome(Object a0) {
    }

    public void setPinPrompt(boolean a0) {
    }

    public void setRupayAutoHandleSecondTap(boolean a0) {
    }

    public void setTransactionError(int a0) {
    }

    public void showPinDisplay() {
    }

    public void stopCardReader() {
    }

    public void updateLastTransaction(Object a0) {
    }

    public void updateTransactionActive(boolean a0) {
    }

    public void updateTrxErrorMsgId(String a0) {
    }

    /**
     * Shared by all instances: every nextState call from any method advances this one static
     * value.
     */
    private static int seedState = 0x4cd74b6b;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        // Shifts by 13, 17 (unsigned) and 5; each step is invertible, so a nonzero state never
        // becomes zero. From state 1: 1 ^ 8192 = 8193, then 8193 >>> 17 is 0, then 8193 ^ 262176 =
        // 270369.
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        // Stored before returning so the next call continues the sequence from this value.
        seedState = x;
        return x;
    }


}
