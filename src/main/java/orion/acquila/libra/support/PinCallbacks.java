/*
 * Bridges PIN-entry outcomes back into the payment kernel and the transaction owner. The three
 * callback methods each pack their arguments into an array and pass a fixed code to handleEvent.
 * handleEvent reduces that code with a seed-derived modulus and runs one branch per outcome. Each
 * branch updates the shared state on TransactionManager2 (PIN flags, pad visibility, timer, stored
 * PIN) and then, through reflection, passes one PinResultCode ordinal to a method on the kernel's
 * native bridge. The static loadEncryptedData follows the same pattern: it builds a class and
 * method name at runtime and invokes that method statically.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.enums.SCAType;
import com.pelriren.softpos.kernel.L2KernelNative2Java;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.utils.InternalErrorCodes;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Holds no state of its own; every effect lands on the owner or on static TransactionManager2
 * members.
 */
public class PinCallbacks implements ErrorCallback {
    /**
     * Every branch of handleEvent reads and writes this manager's PIN fields, so one instance
     * serves one owner.
     */
    final TransactionManager2 owner;

    PinCallbacks(final TransactionManager2 __owner) {
        this.owner = __owner;
    }

    @Override
    public void onStatus(int __status, int __subStatus, String __message) {
        // Arguments arrive in data as (int, int, String), which matches the casts in the 1002
        // branch.
        handleEvent(62552, __status, __subStatus, __message);
    }

    @Override
    public void onResult(Object result, ErrorContext context) {
        // Arguments arrive in data as (Object, ErrorContext), which matches the casts in the 71
        // branch.
        handleEvent(50542, result, context);
    }

    @Override
    public void onError(InternalErrorCodes __errorCode, String __errorMessage) {
        // Arguments arrive in data as (InternalErrorCodes, String), which matches the casts in the
        // 299 branch.
        handleEvent(47077, __errorCode, __errorMessage);
    }

    /**
     * Looks up a static method taking (long, int) on a class whose name is built at runtime, calls
     * it with key and context, and returns the byte array it produces.
     */
    public static byte[] loadEncryptedData(long key, int context) throws IOException {
        try {
            // decode the name of the class that declares the target method
            short classKey = (short) (GammaSeed.get() ^ 0xffffd6b4);
            // The array has a fixed capacity of 25 code points; a longer decoded name would throw
            // ArrayIndexOutOfBoundsException.
            int[] classChars = new int[25];
            CodePointReader classReader = new CodePointReader("");
            int classLength = 0;
            while (classReader.hasNext()) {
                int codePoint = classReader.next();
                CharCodec codec = CharCodec.of(codePoint);
                int value = codec.toValue(codePoint);
                short tableKey = KeyTable.values[classLength % KeyTable.values.length];
                // Each character is shifted back by a table entry XORed with the key plus its
                // position, so the same source character decodes differently at each index.
                classChars[classLength] = codec.fromValue(value - (tableKey ^ (classKey + classLength)));
                classLength++;
            }
            Class<?> targetClass = Class.forName(new String(classChars, 0, classLength));
            // The array size comes from a seed XOR; it must be at least 2, or the index
            // assignments below throw.
            Class<?>[] parameterTypes = new Class<?>[DeltaSeed.get() ^ 0xaa20dd51];
            parameterTypes[0] = long.class;
            parameterTypes[1] = int.class;
            Object[] arguments = new Object[EpsilonSeed.get() ^ 0x5e34450d];
            arguments[0] = key;
            arguments[1] = context;

            // decode the method name
            int nameSeed = GammaSeed.get() ^ 0xf2608561;
            short nameKey = (short) (EpsilonSeed.get() ^ 0x27fd);
            short nameStep = (short) (nameSeed ^ EpsilonSeed.get());
            int[] nameChars = new int[2];
            CodePointReader nameReader = new CodePointReader("");
            int nameLength = 0;
            while (nameReader.hasNext()) {
                int codePoint = nameReader.next();
                CharCodec codec = CharCodec.of(codePoint);
                int value = codec.toValue(codePoint);
                int step = nameLength * nameStep;
                nameChars[nameLength] = codec.fromValue(value - (step ^ nameKey));
                nameLength++;
            }
            // getDeclaredMethod finds non-public methods too, which is why setAccessible is called
            // before invoke.
            Method targetMethod = targetClass.getDeclaredMethod(new String(nameChars, 0, nameLength), parameterTypes);
            Object result;
            try {
                targetMethod.setAccessible(true);
                result = targetMethod.invoke(null, arguments);
            } catch (InvocationTargetException e) {
                // Unwrapping the cause means callers see the target method's own exception, not
                // the reflection wrapper.
                throw e.getCause();
            }
            byte[] data = (byte[]) result;
            // A null result is turned into an IOException instead of being returned to the caller.
            if (data == null) {
                throw new IOException();
            }
            return data;
        } catch (Throwable thrown) {
            // Any Throwable, checked or not, leaves unchanged, so the throws IOException clause
            // does not cover every case.
            throw rethrow(thrown);
        }
    }


    /**
     * Returns null on every path; the return type exists only so call can pass the result through.
     */
    private Object handleEvent(int eventCode, Object... data) {
        try {
            // The remainder selects the branch, so a code whose remainder matches no case falls
            // through and does nothing.
            switch (eventCode % (DispatchSeed.get() ^ 0xeaea77f8)) {
                case 299: {
                    InternalErrorCodes errorCode = (InternalErrorCodes) data[0];
                    String message = (String) data[1];
                    // Marks the PIN as failed, not finished, in contrast with the 1002 branch.
                    owner.setPinInProgress(false);
                    owner.setPinFailed(true);
                    // The PIN app is closed only if a listener exists and the app is visible, so a
                    // hidden app is not closed twice.
                    if (owner.pinAppListener != null && owner.pinAppVisible) {
                        owner.pinAppListener.onPinAppClosed();
                    }
                    owner.setPinPadShown(false);
                    owner.cancelPinTimer();
                    SoftPosError softPosError = new SoftPosError();
                    softPosError.setErrorCode(errorCode);
                    softPosError.setInternalErrorMessage(message);
                    // The error is reported before the kernel is told, so error listeners see it
                    // first.
                    owner.reportError(softPosError);
                    L2KernelNative2Java kernel = owner.kernelManager.getNativeBridge();
                    // The kernel receives the enum ordinal, so reordering PinResultCode constants
                    // changes the number sent.
                    int resultCode = PinResultCode.INTERNAL_ERROR.ordinal();

                    // decode the kernel class name
                    short classKey = (short) (DeltaSeed.get() ^ 0x5d73);
                    short classStep = (short) (DeltaSeed.get() ^ 0xffffdd4d);
                    int[] classChars = new int[46];
                    CodePointReader classReader = new CodePointReader("");
                    int classLength = 0;
                    while (classReader.hasNext()) {
                        int codePoint = classReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        int value = codec.toValue(codePoint);
                        short tableKey = KeyTable.values[classLength % KeyTable.values.length];
                        // Unlike the loops in the other branches, this one doubles the key and
                        // adds the mask to the value instead of subtracting it.
                        int mask = (classKey + classKey) + classLength * classStep;
                        classChars[classLength] = codec.fromValue((mask ^ tableKey) + value);
                        classLength++;
                    }
                    Class<?> kernelClass = Class.forName(new String(classChars, 0, classLength));

                    // decode the method name
                    short nameKey = (short) (AlphaSeed.get() ^ 0x3b8);
                    int[] nameChars = new int[12];
                    CodePointReader nameReader = new CodePointReader("");
                    int nameLength = 0;
                    while (nameReader.hasNext()) {
                        int codePoint = nameReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        int value = codec.toValue(codePoint);
                        short tableKey = KeyTable.values[nameLength % KeyTable.values.length];
                        int mask = (nameKey + nameKey) + nameLength;
                        nameChars[nameLength] = codec.fromValue((tableKey ^ mask) + value);
                        nameLength++;
                    }
                    // getMethod resolves only public methods, including inherited ones, that take
                    // a single int.
                    Method m = kernelClass.getMethod(new String(nameChars, 0, nameLength), int.class);
                    try {
                        m.setAccessible(true);
                        // The method is invoked on the bridge instance, not statically.
                        m.invoke(kernel, resultCode);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    // With no session, or one already finished, the input listener is left alone.
                    if (owner.pinSession == null || owner.pinSession.isFinished()) {
                        return null;
                    }
                    TransactionManager2.getInstance().getInternalInputListener().onInputCompleted();
                    break;
                }
                case 1002: {
                    int status = (int) data[0];
                    int subStatus = (int) data[1];
                    String statusMessage = (String) data[2];
                    owner.setPinInProgress(false);
                    if (owner.pinAppListener != null && owner.pinAppVisible) {
                        owner.pinAppListener.onPinAppClosed();
                    }
                    owner.setPinPadShown(false);
                    owner.cancelPinTimer();
                    // Only these three sub-statuses mark the PIN as finished; any other leaves
                    // that flag as it was.
                    if (subStatus == TransactionManager2.statusRunning || subStatus == TransactionManager2.statusPending
                            || subStatus == TransactionManager2.getFailedStatus()) {
                        owner.setPinFinished(true);
                    }
                    SoftPosError softPosError2 = new SoftPosError();
                    // The error code is always E122 here, and the raw status and sub-status travel
                    // as its internal code and subcode.
                    softPosError2.setErrorCode(InternalErrorCodes.E122);
                    softPosError2.setInternalErrorCode(status);
                    softPosError2.setInternalErrorSubCode(subStatus);
                    softPosError2.setInternalErrorMessage(statusMessage);
                    owner.reportError(softPosError2);
                    L2KernelNative2Java kernel = owner.kernelManager.getNativeBridge();
                    // The pending sub-status maps to PENDING_ERROR; every other sub-status,
                    // including running and failed, maps to KERNEL_ERROR.
                    int resultCode = (subStatus == TransactionManager2.statusPending
                            ? PinResultCode.PENDING_ERROR : PinResultCode.KERNEL_ERROR).ordinal();

                    // decode the kernel class name
                    short classKey = (short) (EpsilonSeed.get() ^ 0x679);
                    short classStep = (short) (EpsilonSeed.get() ^ 0x2644);
                    int[] classChars = new int[46];
                    CodePointReader classReader = new CodePointReader("");
                    int classLength = 0;
                    while (classReader.hasNext()) {
                        int codePoint = classReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        int value = codec.toValue(codePoint);
                        short tableKey = KeyTable.values[classLength % KeyTable.values.length];
                        int step = classLength * classStep;
                        classChars[classLength] = codec.fromValue(value - (tableKey ^ (step + classKey)));
                        classLength++;
                    }
                    Class<?> kernelClass = Class.forName(new String(classChars, 0, classLength));
                    short nameKey = (short) (DispatchSeed.get() ^ 0x7e06);
                    int nameSeed = DispatchSeed.get();
                    // The method name comes from StringCipher, not from an inline loop, using two
                    // seed-derived keys.
                    Method m = kernelClass.getMethod(StringCipher.decode("", nameKey,
                            (short) (nameSeed ^ 0x4f02)), int.class);
                    try {
                        m.setAccessible(true);
                        m.invoke(kernel, resultCode);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    // Completion is signalled before the cancellation check, so a cancelled
                    // PIN-type SCA flow receives onInputCompleted and then onTimeoutOrCancelled.
                    TransactionManager2.getInstance().getInternalInputListener().onInputCompleted();
                    // Both conditions must hold; a cancelled flow whose SCA type is not PIN
                    // continues to the second onInputCompleted.
                    if (owner.pinCancelled && owner.getScaType() == SCAType.PIN) {
                        TransactionManager2.getInstance().getInternalInputListener().onTimeoutOrCancelled();
                        return null;
                    }
                    TransactionManager2.getInstance().getInternalInputListener().onInputCompleted();
                    break;
                }
                case 71: {
                    Object result = data[0];
                    ErrorContext pinOperationType = (ErrorContext) data[1];
                    // Switching on a null context throws NullPointerException before any case
                    // runs.
                    switch (pinOperationType) {
                        case ONLINE_PIN:
                            // The online path hands off to callForOnlinePin with the owner's
                            // callback and does not notify the kernel or the input listener here.
                            owner.callForOnlinePin(owner.pinSession.getTransactionData(),
                                    owner.kernelManager.prepareData(owner.pinSession.getCardData()),
                                    owner.onlinePinCallback);
                            // Returning skips the onInputCompleted call after the inner switch.
                            return null;
                        case OFFLINE_PIN: {
                            if (owner.pinAppListener != null && owner.pinAppVisible) {
                                owner.pinAppListener.onPinAppClosed();
                            }
                            owner.setPinPadShown(false);
                            // The result is cast to PinData, so an offline result of any other
                            // type throws ClassCastException before any flag is set.
                            TransactionManager2.storeOfflinePin(TransactionManager2.offlinePinStore, (PinData) result);
                            owner.setOfflinePinVerified(true);
                            L2KernelNative2Java kernel = owner.kernelManager.getNativeBridge();
                            // Only the offline path sends SUCCESS to the kernel.
                            int resultCode = PinResultCode.SUCCESS.ordinal();

                            // decode the kernel class name
                            short classKey = (short) (EpsilonSeed.get() ^ 0x1a95);
                            int offsetSeed = EpsilonSeed.get();
                            short classOffset = (short) (offsetSeed ^ 0x5edb);
                            int[] classChars = new int[46];
                            CodePointReader classReader = new CodePointReader("");
                            int classLength = 0;
                            while (classReader.hasNext()) {
                                int codePoint = classReader.next();
                                CharCodec codec = CharCodec.of(codePoint);
                                int value = codec.toValue(codePoint);
                                // This decoding just adds key, position and offset to each value,
                                // with no table lookup.
                                classChars[classLength] = codec.fromValue(classKey + classLength + value + classOffset);
                                classLength++;
                            }
                            Class<?> kernelClass = Class.forName(new String(classChars, 0, classLength));

                            // decode the method name
                            int nameSeed = DispatchSeed.get();
                            short nameKey = (short) (nameSeed ^ 0x798b);
                            int[] nameChars = new int[12];
                            CodePointReader nameReader = new CodePointReader("");
                            int nameLength = 0;
                            while (nameReader.hasNext()) {
                                int codePoint = nameReader.next();
                                CharCodec codec = CharCodec.of(codePoint);
                                int value = codec.toValue(codePoint);
                                nameChars[nameLength] = codec.fromValue(nameKey + nameLength + value);
                                nameLength++;
                            }
                            Method m = kernelClass.getMethod(new String(nameChars, 0, nameLength), int.class);
                            try {
                                m.setAccessible(true);
                                m.invoke(kernel, resultCode);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                            // The break leaves only the inner switch, so control continues to the
                            // onInputCompleted call below.
                            break;
                        }
                        default:
                            // Any other context returns without notifying the kernel or the input
                            // listener.
                            return null;
                    }
                    TransactionManager2.getInstance().getInternalInputListener().onInputCompleted();
                    break;
                }
            }
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Public entry point that accepts any code; codes with an unmatched remainder return null
     * without side effects.
     */
    public Object call(int code, Object... args) {
        return handleEvent(code, args);
    }

    // rethrows any throwable unchanged, checked or not
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw rethrow(x), so the compiler
        // treats the call as ending the path.
        throw (T) thrown;
    }

    /**
     * Static initializers run in textual order, so these calls see seedState before its
     * initializer below has run, that is, its default 0; xorshift maps 0 to 0, so both fields
     * start as 0. Moving seedState above them would change both values.
     */
    public static int OFFLINE_PIN = nextState();
    public static int ONLINE_PIN = nextState();

    /**
     * Assigned after the two fields above are initialized, so only later calls to nextState start
     * from this value.
     */
    private static int seedState = 0xe9b2593;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        // Starting from 1, the three steps give 1^(1<<13)=0x2001, then
        // 0x2001^(0x2001>>>17)=0x2001, then 0x2001^(0x2001<<5)=0x42021. A non-zero state never
        // becomes zero.
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }


}
