/*
 * Lazily creates one manager that, unless the SoftPos log API is disabled, builds a shared
 * identifier string from the acquirer id, app version and current time. It also starts a cached
 * thread pool, gives ApiClient2 a crypto module and an application Context obtained by reflection,
 * and copies the host device id and salt into AuthInterceptor. Every public method routes through
 * handle with a numeric selector, which is reduced modulo a seed-derived divisor to pick a case.
 * Log, transaction, result and error reports are gated by the log-disable flag and by the
 * eventPermission bit mask, then queued as tasks on the executor.
 */
package orion.acquila.libra.support;

import android.content.Context;
import android.util.Log;

import com.pelriren.softpos.results.TransactionResult;
import com.pelriren.softpos.utils.SoftPosInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SoftPosManager {
    /**
     * Bit mask ANDed with the mask parsed for a level or category. It starts at 0, so nothing is
     * queued until a value is assigned through handle.
     */
    private int eventPermission = 0;
    /**
     * Created only when the log API is enabled at construction. Each path in handle that submits
     * to it first checks SoftPosInfo.isLogApiDisable.
     */
    private ExecutorService executor;

    /**
     * Passes the new mask through the selector dispatch in handle rather than assigning the field
     * directly.
     */
    public void setEventPermission(int eventPermission) {
        handle(65247, eventPermission);
    }

    /**
     * Private, and reached through the lazy creation in dispatchStatic under the class lock. Any
     * throwable from the steps below, including checked reflection exceptions, leaves through
     * rethrow unchanged.
     */
    private SoftPosManager() {
        try {
            // When the log API is disabled the constructor returns at once, leaving the shared
            // value, the executor and the ApiClient2 context unset, and initialize is not called.
            if (SoftPosInfo.isLogApiDisable()) {
                return;
            }
            StringBuilder builder = new StringBuilder().append(SoftPosInfo.getAcquirerId());
            int separatorSeed = DispatchSeed.value();
            // The AND/OR/NOT expression is a plain XOR of the seed with the constant.
            short separatorKey = (short) (~separatorSeed & 0x34a2 | ~0x34a2 & separatorSeed);
            int[] separatorCodes = new int[1];
            CodePointReader separatorReader = new CodePointReader("");
            int separatorLength = 0;
            // Each code point is mapped by its CharCodec to a code, reduced by the table entry XOR
            // (key + position), and mapped back to build the separator.
            while (separatorReader.hasNext()) {
                int point = separatorReader.next();
                CharCodec codec = CharCodec.of(point);
                int code = codec.toCode(point);
                short tableKey = KeyTable.values[separatorLength % KeyTable.values.length];
                int shift = separatorKey + separatorLength;
                separatorCodes[separatorLength] = codec.fromCode(code - ((~tableKey | ~shift) & (tableKey | shift)));
                // (n | 1) + (n & 1) equals n + 1 for any n; for example n = 2 gives 3 + 0, and n =
                // 3 gives 3 + 1.
                separatorLength = (separatorLength | 1) + (separatorLength & 1);
            }
            String separator = new String(separatorCodes, 0, separatorLength);
            // The separator goes between the acquirer id and the version name and again after the
            // version, before the formatted date appended below.
            StringBuilder withVersion = builder.append(separator).append(DeviceInfo4.getInstance().getAppVersionName()).append(separator);
            int patternBaseSeed = FormatSeed.value();
            // Equivalent to the complement of (seed XOR 0xc72), truncated to a short; the step
            // below is the complement of (seed XOR 0x71ee).
            short patternBase = (short) ((~patternBaseSeed | 0xc72) & (patternBaseSeed | 0xfffff38d));
            int patternStepSeed = FormatSeed.value();
            short patternStep = (short) (~patternStepSeed & ~0x71ee | 0x71ee & patternStepSeed);
            int[] patternCodes = new int[8];
            CodePointReader patternReader = new CodePointReader("");
            int patternLength = 0;
            while (patternReader.hasNext()) {
                int point = patternReader.next();
                CharCodec codec = CharCodec.of(point);
                int code = codec.toCode(point);
                int shift = patternLength * patternStep;
                // Each code is reduced by (position * step) XOR base, since (~s | ~b) & (s | b) is
                // s ^ b.
                patternCodes[patternLength] = codec.fromCode(code - ((~shift | ~patternBase) & (shift | patternBase)));
                patternLength++;
            }
            String datePattern = new String(patternCodes, 0, patternLength);
            // SimpleDateFormat throws IllegalArgumentException on an invalid pattern, and that
            // exception would leave the constructor through rethrow before the executor is
            // created.
            ManagerState.sharedValue = withVersion.append(new SimpleDateFormat(datePattern).format(Calendar.getInstance().getTime())).toString();
            // A cached pool creates threads on demand and reuses idle ones, so bursts of log tasks
            // run in parallel.
            this.executor = Executors.newCachedThreadPool();
            ApiClient2.setCryptoModule(new Initializer());
            int classBaseSeed = MessageSeed.value();
            // The base is the complement of (seed XOR 0x68fb), and the step below is seed XOR
            // 0x49f7.
            short classBase = (short) ((~classBaseSeed | 0xffff9704) & (classBaseSeed | 0x68fb));
            int classStepSeed = MessageSeed.value();
            short classStep = (short) (~classStepSeed & 0x49f7 | ~0x49f7 & classStepSeed);
            int[] classNameCodes = new int[46];
            CodePointReader classNameReader = new CodePointReader("");
            int classNameLength = 0;
            while (classNameReader.hasNext()) {
                int point = classNameReader.next();
                CharCodec codec = CharCodec.of(point);
                int code = codec.toCode(point);
                short tableKey = KeyTable.values[classNameLength % KeyTable.values.length];
                int shift = classNameLength * classStep + classBase;
                // Each code is reduced by tableKey XOR (position * step + base).
                classNameCodes[classNameLength] = codec.fromCode(code - (~tableKey & shift | ~shift & tableKey));
                classNameLength = (classNameLength | 1) + (classNameLength & 1);
            }
            // The no-argument static method found on this class must return an Android Context,
            // because its result is cast unchecked when it is passed to ApiClient2.setContext.
            Class<?> providerClass = Class.forName(new String(classNameCodes, 0, classNameLength));
            Class[] parameterTypes = new Class[0];
            Object[] arguments = new Object[0];
            int methodBaseSeed = DispatchSeed.value();
            short methodBase = (short) (~methodBaseSeed & 0x52a7 | ~0x52a7 & methodBaseSeed);
            short methodStep = (short) (DispatchSeed.value() ^ 0x2a5a);
            int[] methodNameCodes = new int[17];
            CodePointReader methodNameReader = new CodePointReader("");
            int methodNameLength = 0;
            while (methodNameReader.hasNext()) {
                int point = methodNameReader.next();
                CharCodec codec = CharCodec.of(point);
                int code = codec.toCode(point);
                int shift = methodNameLength * methodStep;
                // Unlike the loops above, this one adds the key, base XOR (position * step), to
                // the code instead of subtracting it.
                methodNameCodes[methodNameLength] = codec.fromCode((~shift & methodBase | ~methodBase & shift) + code);
                // Adds 1 to the length with XOR and shifted carries; from 3, the steps give sum 2
                // and carry 2, then sum 0 and carry 4, then sum 4 and carry 0.
                int carry = 1;
                while (carry != 0) {
                    int sum = methodNameLength ^ carry;
                    carry = (methodNameLength & carry) << 1;
                    methodNameLength = sum;
                }
            }
            Method contextGetter = providerClass.getDeclaredMethod(new String(methodNameCodes, 0, methodNameLength), parameterTypes);

            Object context;
            try {
                contextGetter.setAccessible(true);
                // The receiver is null because the method is static; setAccessible above allows
                // calling it even when it is not public.
                context = contextGetter.invoke(null, arguments);
            } catch (InvocationTargetException e) {
                // The exception thrown inside the invoked method is rethrown instead of its
                // reflection wrapper, and the outer catch passes it on unchanged.
                throw e.getCause();
            }

            ApiClient2.setContext((Context) context);
            // Without a host environment, the device id falls back to 0 and the salt to an empty
            // array. getEnvironment is called again for each value rather than cached.
            if (HostGateway.getEnvironment() != null) {
                AuthInterceptor.deviceId = HostGateway.getEnvironment().getDeviceId();
            } else {
                AuthInterceptor.deviceId = 0L;
            }

            if (HostGateway.getEnvironment() != null) {
                AuthInterceptor.salt = HostGateway.getEnvironment().getSalt();
            } else {
                AuthInterceptor.salt = new byte[0];
            }

            // Runs last, once the executor, the context and the AuthInterceptor fields are in
            // place.
            this.initialize();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Static calls by selector: 7 returns the shared value, 10 returns the lazily created instance.
    public static Object dispatchStatic(int selector, Object... args) {
        // The remainder of the selector modulo a DispatchSeed-derived value picks the case. A
        // remainder with no case, including any negative one, returns null.
        switch (selector % (DispatchSeed.value() ^ 0xeaea77f8)) {
        case 7:
            return ManagerState.sharedValue;
        case 10:
            SoftPosManager instance;
            // The class lock makes concurrent first calls create a single instance. getInstance is
            // also static synchronized, so this lock is re-entered from there.
            synchronized (SoftPosManager.class) {
                if (ManagerState.sharedState == null) {
                    // If the constructor throws, sharedState stays null and the next call tries to
                    // create the instance again.
                    ManagerState.sharedState = new SoftPosManager();
                }
                instance = ManagerState.sharedState;
            }
            return instance;
        default:
            return null;
        }
    }

    static String getSharedValue() {
        // The result of dispatchStatic is cast to String, so this yields null when the selector
        // falls through to the default case.
        return (String) dispatchStatic(7393);
    }

    // Invokes a reflectively resolved static method taking three longs and returning a long.
    public static long invokeLong(long first, long second, long third) throws Throwable {
        int indexSeed = IndexSeed.value();
        // The expression is the complement of (seed XOR 0x749a9d3c); it feeds the base of the
        // class-name key.
        int mask = (~indexSeed | 0x8b6562c3) & (0x749a9d3c | indexSeed);
        int classSeed = ClassSeed.value();
        short classBase = (short) (mask & ~classSeed | ~mask & classSeed);
        short classStep = (short) (ClassSeed.value() ^ 0x71fe);
        int[] classNameCodes = new int[25];
        CodePointReader reader = new CodePointReader("");
        int length = 0;
        while (reader.hasNext()) {
            int point = reader.next();
            CharCodec codec = CharCodec.of(point);
            int code = codec.toCode(point);
            short tableKey = KeyTable.values[length % KeyTable.values.length];
            int doubled = classBase + classBase;
            int shift = length * classStep;
            // Because + binds tighter than ^, and (d & s) + (d | s) equals d + s, each code gains
            // tableKey XOR (2 * base + position * step).
            classNameCodes[length] = codec.fromCode((tableKey ^ (doubled & shift) + (doubled | shift)) + code);
            length = (length | 1) + (length & 1);
        }
        Class<?> targetClass = Class.forName(new String(classNameCodes, 0, length));
        // Types and arguments must line up slot by slot, since getDeclaredMethod looks for a
        // method declared with exactly these parameter types.
        Class[] parameterTypes = new Class[3];
        parameterTypes[0] = long.class;
        parameterTypes[1] = long.class;
        int typeIndexSeed = IndexSeed.value();
        parameterTypes[(~typeIndexSeed | 0x8b652431) & (typeIndexSeed | 0x749adbce)] = long.class;
        Object[] arguments = new Object[3];
        arguments[0] = first;
        arguments[1] = second;
        int argumentIndexSeed = IndexSeed.value();
        arguments[~argumentIndexSeed & 0x749adbce | 0x8b652431 & argumentIndexSeed] = third;
        int methodSeed = DispatchSeed.value();
        // The method name comes from StringCipher, keyed by the DispatchSeed value XOR 0x3b18.
        Method targetMethod = targetClass.getDeclaredMethod(StringCipher.decode("", (short) (~methodSeed & 0x3b18 | ~0x3b18 & methodSeed)), parameterTypes);

        Object result;
        try {
            targetMethod.setAccessible(true);
            result = targetMethod.invoke(null, arguments);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // Unboxes the returned Long, so a null return from the target would throw
        // NullPointerException here.
        return (Long) result;
    }

    private void initialize() {
        // Runs a single selector through handle and is called only as the last constructor step.
        handle(17243);
    }

    public static synchronized SoftPosManager getInstance() {
        // Creates the manager on first use; exceptions from the constructor reach the caller
        // without being declared.
        return (SoftPosManager) dispatchStatic(34478);
    }

    public void processTransaction(TransactionRequest2 transactionParameters) {
        handle(45552, transactionParameters);
    }

    public void reportResult(TransactionResult transactionResult) {
        handle(6157, transactionResult);
    }

    public void log(int logLevel, String tag, String msg) {
        handle(55396, logLevel, tag, msg);
    }

    public void reportError(int errorCode, int subErrorCode, String errorMessage) {
        handle(83711, errorCode, subErrorCode, errorMessage);
    }

    public Object dispatch(int selector, Object... args) {
        // Public entry to the same switch, so other classes can reach any case with a raw
        // selector.
        return handle(selector, args);
    }

    /**
     * Each case reads its arguments by position and casts them. A caller must match the order and
     * types the chosen case expects, or a ClassCastException or ArrayIndexOutOfBoundsException
     * follows.
     */
    private Object handle(int selector, Object... args) {

        switch (selector % (DispatchSeed.value() ^ 0xeaea77f8)) {
        // Log request: writes a debug line with a decoded label and the current mask, then queues
        // a LogTask only when the level's parsed mask shares a bit with eventPermission.
        case 1: {
            int level = (Integer) args[0];
            String tag = (String) args[1];
            String message = (String) args[2];
            if (!SoftPosInfo.isLogApiDisable()) {
                String simpleName = this.getClass().getSimpleName();
                StringBuilder builder = new StringBuilder();
                int baseSeed = LogSeed.value();
                short base = (short) (~baseSeed & 0x3a73 | ~0x3a73 & baseSeed);
                short offset = (short) (LogSeed.value() ^ 0x15e9);
                int[] codes = new int[21];
                CodePointReader reader = new CodePointReader("");
                int length = 0;
                while (reader.hasNext()) {
                    int point = reader.next();
                    CharCodec codec = CharCodec.of(point);
                    int value = codec.toCode(point);
                    // The carry loop computes base + position; (sum & value) + (sum | value) then
                    // adds the code, and the same form adds the offset.
                    int sum = base;
                    int carry = length;
                    while (carry != 0) {
                        int next = sum ^ carry;
                        carry = (sum & carry) << 1;
                        sum = next;
                    }
                    int mixed = (sum & value) + (sum | value);
                    codes[length] = codec.fromCode((mixed & offset) + (mixed | offset));
                    int increment = 1;
                    while (increment != 0) {
                        int next = length ^ increment;
                        increment = (length & increment) << 1;
                        length = next;
                    }
                }
                Log.d(simpleName, builder.append(new String(codes, 0, length)).append(this.eventPermission).toString());
                // The level becomes a string through StringDecoder, VersionParser turns that
                // string into a mask, and the mask is ANDed with eventPermission.
                if ((this.eventPermission & VersionParser.parse(StringDecoder.decode(level)).getMask()) != 0) {
                    this.executor.submit(new LogTask(this, level, tag, message));
                }
            }
            return null;
        }
        // Result report: dropped when logging is disabled or when the mask parsed for code 2
        // shares no bit with eventPermission; otherwise a TransactionLogTask is queued.
        case 2: {
            TransactionResult result = (TransactionResult) args[0];
            if (SoftPosInfo.isLogApiDisable()) {
                return null;
            }
            if ((this.eventPermission & VersionParser.parse(StringDecoder.decode(2)).getMask()) == 0) {
                return null;
            }
            try {
                this.executor.submit(new TransactionLogTask(this, result));
            } catch (Exception e) {
                String name = this.getClass().getName();
                int seed = ResultSeed.value();
                short base = (short) (~seed & 0x71e | ~0x71e & seed);
                int[] codes = new int[16];
                CodePointReader reader = new CodePointReader("");
                int length = 0;
                while (reader.hasNext()) {
                    int point = reader.next();
                    CharCodec codec = CharCodec.of(point);
                    int value = codec.toCode(point);
                    // The inner loop adds the code to base + position with XOR and carries.
                    int sum = base + length;
                    while (value != 0) {
                        int next = sum ^ value;
                        value = (value & sum) << 1;
                        sum = next;
                    }
                    codes[length] = codec.fromCode(sum);
                    length++;
                }
                Log.e(name, new String(codes, 0, length), e);
            }
            return null;
        }
        // Error report: gated like the result report and queues a LogErrorTask. On a submit
        // failure, the decoded string becomes the log tag and the exception message the body.
        case 3: {
            int errorCode = (Integer) args[0];
            int subErrorCode = (Integer) args[1];
            String errorMessage = (String) args[2];
            if (SoftPosInfo.isLogApiDisable()) {
                return null;
            }
            if ((this.eventPermission & VersionParser.parse(StringDecoder.decode(2)).getMask()) != 0) {
                try {
                    this.executor.submit(new LogErrorTask(this, errorCode, subErrorCode, errorMessage));
                } catch (Exception e) {
                    int baseSeed = IndexSeed.value();
                    short base = (short) ((~baseSeed | 0x7ac4) & (baseSeed | 0xffff853b));
                    int offsetSeed = IndexSeed.value();
                    short offset = (short) ((~offsetSeed | 0x2767) & (offsetSeed | 0xffffd898));
                    int[] codes = new int[20];
                    CodePointReader reader = new CodePointReader("");
                    int length = 0;
                    while (reader.hasNext()) {
                        int point = reader.next();
                        CharCodec codec = CharCodec.of(point);
                        int value = codec.toCode(point);
                        int sum = base;
                        int carry = length;
                        while (carry != 0) {
                            int next = sum ^ carry;
                            carry = (carry & sum) << 1;
                            sum = next;
                        }
                        // (sum & value) + (value | sum) is sum + value, and the offset is then
                        // subtracted.
                        codes[length] = codec.fromCode((sum & value) + (value | sum) - offset);
                        int increment = 1;
                        while (increment != 0) {
                            int next = length ^ increment;
                            increment = (length & increment) << 1;
                            length = next;
                        }
                    }
                    Log.e(new String(codes, 0, length), e.getMessage());
                }
            }
            return null;
        }
        case 4:
            // Unboxing the first argument throws NullPointerException if it is null.
            this.eventPermission = (Integer) args[0];
            return null;
        // Transaction request report: gated like the result report and queues a
        // TransactionLogTask2.
        case 5: {
            TransactionRequest2 transactionParameters = (TransactionRequest2) args[0];
            if (SoftPosInfo.isLogApiDisable()) {
                return null;
            }
            if ((this.eventPermission & VersionParser.parse(StringDecoder.decode(2)).getMask()) == 0) {
                return null;
            }
            try {
                this.executor.submit(new TransactionLogTask2(this, transactionParameters));
            } catch (Exception e) {
                String name = this.getClass().getName();
                int seed = MessageSeed.value();
                short base = (short) (~seed & 0x4fed | ~0x4fed & seed);
                int[] codes = new int[16];
                CodePointReader reader = new CodePointReader("");
                int length = 0;
                while (reader.hasNext()) {
                    int point = reader.next();
                    CharCodec codec = CharCodec.of(point);
                    int value = codec.toCode(point);
                    int sum = base;
                    int carry = length;
                    while (carry != 0) {
                        int next = sum ^ carry;
                        carry = (carry & sum) << 1;
                        sum = next;
                    }
                    // Here the code is reduced by base + position.
                    codes[length] = codec.fromCode(value - sum);
                    length = (length | 1) + (length & 1);
                }
                Log.e(name, new String(codes, 0, length), e);
            }
            return null;
        }
        // Takes the mask from the host environment, or 255, with the low eight bits set, when
        // there is none.
        case 9:
            if (HostGateway.getEnvironment() == null) {
                this.eventPermission = 255;
            } else {
                this.eventPermission = HostGateway.getEnvironment().getEventPermission();
            }
            return null;
        default:
            return null;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates as it is; the
        // RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    public static String access$36400() {
        return "";
    }

    public void reportEvent(int a0, String a1, String a2) {
    }


}
