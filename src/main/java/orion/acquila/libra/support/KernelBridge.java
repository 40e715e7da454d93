/*
 * Connects Java callers to a native payment kernel. The static block loads the native library.
 * Each public method then passes a fixed id and its arguments to dispatch, which picks a case by
 * the remainder of that id modulo a value from PcgRandom.nextInt(). A case either calls a native
 * method, sets shared session and listener state, or starts or stops a worker thread. Two
 * transaction cases and staticDispatch build a class name, parameter types and a method name from
 * encoded character streams, then call that method through reflection with settings from
 * SoftPosInfo and AppContextHolder. Case 11 must run before case 12, and case 13 before case 14.
 */
package orion.acquila.libra.support;

import android.nfc.Tag;

import com.pelriren.softpos.constants.CardType;
import com.pelriren.softpos.interfaces.L2KernelListener;
import com.pelriren.softpos.kernel.L2KernelNative2Java;
import com.pelriren.softpos.utils.SoftPosInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Acts as a bridge between the Java application and the native EMV kernel.
 * <p>
 * This class loads a native library and forwards calls to its JNI methods.
 */
public class KernelBridge {
    /**
     * Static, so it is shared by every KernelBridge instance. Case 11 assigns it and case 12 reads
     * it, so case 12 throws NullPointerException while it is still null.
     */
    private static SoftPosCardSession operation;
    /**
     * Thread running UiStartTask, created by case 13 and interrupted by case 14. Each start
     * replaces the reference, so case 14 only interrupts the most recent thread.
     */
    Thread worker;

    static {
        // Each key is a source value XORed with a constant, narrowed to its low 16 bits by the
        // short cast; both keys feed decodeString to produce the library name.
        short firstKey = (short) (SeedSource.randomInt() ^ 0xffffaa27);
        short secondKey = (short) (SeedSource.randomInt() ^ 0xffffd73e);
        // Runs once during class initialization, before any native method can be called. If
        // loading fails, UnsatisfiedLinkError makes initialization fail, and later uses of
        // KernelBridge fail as well.
        System.loadLibrary(StartTransactionTask.decodeString("", firstKey, secondKey));
    }

    /**
     * These declarations bind to functions in the library loaded above. Their parameter lists must
     * match the native side exactly, and the reflective lookups in dispatch build type arrays
     * against them.
     */
    private native boolean Kz(String amount, int transactionType);

    private native String Mz(int cardTypeId);

    private native int Pz(String amount, int transactionType, byte[] seed, int configType);

    private native String Rz(int cardTypeId);

    /**
     * The six parameters are in the same order as the type and value arrays built in dispatch case
     * 10.
     */
    private native int Xz(String amount, int transactionType, boolean pinOnRefundEnabled, int tapConfigType,
                          byte[] rngSeed, boolean active);

    private native byte[] Yz(byte[] dol, int maxOutLen);

    private native String Zz();

    private native int fz();

    /**
     * The nine parameters are in the same order as the type and value arrays built in dispatch
     * case 9.
     */
    private native int iz(Tag tag,
                          String amount,
                          int transactionType,
                          boolean applyTestUI,
                          int isoDepTimeoutMs,
                          boolean pinOnRefundEnabled,
                          int tapConfigType,
                          byte[] rngSeed,
                          boolean active);

    private native int pz(String filename, byte[] content);

    private native String wz();

    private native int xz();

    private native int zz();

    /**
     * Resolves a method of this class by its encoded name and invokes it on the given bridge.
     */
    public static Object staticDispatch(int opId, Object... args) {
        // Returns null unless the id's remainder is 31. Otherwise args must hold, in order, the
        // bridge, amount, transaction type, seed and config type; other types raise
        // ClassCastException.
        try {
            if (opId % (PcgRandom.nextInt() ^ 0xEAEA77F8) != 31) {
                return null;
            }
            KernelBridge bridge = (KernelBridge) args[0];
            String amount = (String) args[1];
            int transactionType = (Integer) args[2];
            byte[] seed = (byte[]) args[3];
            int configType = (Integer) args[4];

            // Builds the owner class name one character at a time. CharMapper turns each code
            // point into a value, the value is reduced by KeyTable.values[index % length] XOR
            // (index * classStep + classKey), and the result is mapped back. At index 0, for
            // example, KeyTable.values[0] ^ classKey is subtracted.
            short classKey = (short) (EntropySource.nextInt() ^ 0x456);
            short classStep = (short) (EntropySource.nextInt() ^ 0x185);
            // Holds at most 25 characters; a longer name would throw
            // ArrayIndexOutOfBoundsException.
            int[] classChars = new int[25];
            EncodedStringReader classReader = new EncodedStringReader("");
            int classLength = 0;
            while (classReader.hasNext()) {
                int codePoint = classReader.next();
                CharMapper mapper = CharMapper.forCodePoint(codePoint);
                int value = mapper.toValue(codePoint);
                short key = KeyTable.values[classLength % KeyTable.values.length];
                classChars[classLength] = mapper.fromValue(value - (key ^ (classLength * classStep + classKey)));
                classLength++;
            }
            Class<?> ownerClass = Class.forName(new String(classChars, 0, classLength));

            // The parameter type name uses another rule: the value is increased by (index *
            // parameterStep) XOR parameterKey, so index 0 adds parameterKey alone.
            short parameterKey = (short) (SeedSource.randomInt() ^ 0xffffff8f);
            short parameterStep = (short) (SeedSource.randomInt() ^ 0xffffe243);
            int[] parameterChars = new int[16];
            EncodedStringReader parameterReader = new EncodedStringReader("");
            int parameterLength = 0;
            while (parameterReader.hasNext()) {
                int codePoint = parameterReader.next();
                CharMapper mapper = CharMapper.forCodePoint(codePoint);
                int value = mapper.toValue(codePoint);
                parameterChars[parameterLength] = mapper.fromValue(((parameterLength * parameterStep) ^ parameterKey) + value);
                parameterLength++;
            }
            Class<?> parameterClass = Class.forName(new String(parameterChars, 0, parameterLength));

            // getDeclaredMethod matches these exact types, so this order and the order of values
            // must both agree with the target's declared signature.
            Class<?>[] parameterTypes = {parameterClass, int.class, byte[].class, int.class};
            Object[] values = {amount, transactionType, seed, configType};
            Method method = ownerClass.getDeclaredMethod(StringUnscrambler.unscramble("",
                    (short) (PcgRandom.nextInt() ^ 0x6e28),
                    (short) (PcgRandom.nextInt() ^ 0x2cbd)), parameterTypes);
            Object result;
            try {
                // Lets invoke reach a private target; without it invoke throws
                // IllegalAccessException.
                method.setAccessible(true);
                result = method.invoke(bridge, values);
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper, so callers see the target's own exception rather
                // than InvocationTargetException.
                throw e.getCause();
            }
            // A non-Integer result raises ClassCastException, and a null result throws
            // NullPointerException on unboxing.
            return ((Integer) result).intValue();
        } catch (Throwable thrown) {
            // Rethrows any failure, checked or not, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    static int access$36400(KernelBridge bridge, String amount, int transactionType, byte[] seed, int configType) {
        // The result is unboxed, so when the remainder check returns null this line throws
        // NullPointerException.
        return (Integer) staticDispatch(14803, bridge, amount, transactionType, seed, configType);
    }

    @SuppressWarnings("UnusedDeclaration")
            private Object dispatch(int opId, Object ... args) {
        try {
            // Ids whose remainder matches no case fall through to default and return null. The
            // unboxing casts in the public wrappers then turn that null into NullPointerException.
            switch (opId % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
                case 1:
                    return Kz((String) args[0], (Integer) args[1]);
                case 2:
                    return zz();
                case 3:
                    // Only the CardType's numeric id is passed to native code.
                    return Rz(((CardType) args[0]).getId());
                case 4:
                    return Mz(((CardType) args[0]).getId());
                case 5:
                    return Zz();
                case 6:
                    return wz();
                case 7:
                    return Yz((byte[]) args[0], (Integer) args[1]);
                case 8:
                    return xz();
                case 9: {
                    Tag tag = (Tag) args[0];
                    String amount = (String) args[1];
                    int transactionType = (Integer) args[2];
                    Boolean applyTestUI = (Boolean) args[3];
                    int tapConfigType = (Integer) args[4];
                    byte[] rngSeed = (byte[]) args[5];
                    // Unboxing throws NullPointerException if the caller passed a null Boolean.
                    boolean applyTestUIValue = applyTestUI;
                    // These three settings are read at call time rather than taken from the
                    // caller, so changes in SoftPosInfo or AppContextHolder apply to the next
                    // call.
                    int isoDepTimeoutMs = SoftPosInfo.getIsoDepTimeoutMs();
                    boolean pinOnRefundEnabled = SoftPosInfo.isPinOnRefundEnabled();
                    boolean active = AppContextHolder.isActive();

                    // Resolve the target class and method from encoded names
                    short classKey = (short) (SaltSource.nextInt() ^ 0xffffcf97);
                    int[] classChars = new int[25];
                    EncodedStringReader classReader = new EncodedStringReader("");
                    int classLength = 0;
                    while (classReader.hasNext()) {
                        int codePoint = classReader.next();
                        CharMapper mapper = CharMapper.forCodePoint(codePoint);
                        int value = mapper.toValue(codePoint);
                        short key = KeyTable.values[classLength % KeyTable.values.length];
                        // Here the mask is KeyTable.values[index % length] XOR (2 * classKey +
                        // index), and it is added, not subtracted. At index 0 the mask is
                        // KeyTable.values[0] ^ (2 * classKey).
                        int mask = key ^ (classKey + classKey + classLength);
                        classChars[classLength] = mapper.fromValue(mask + value);
                        classLength++;
                    }
                    Class<?> ownerClass = Class.forName(new String(classChars, 0, classLength));

                    short parameterKey = (short) (ScrambledRandom.nextInt2() ^ 0xffffe81c);
                    short parameterOffset = (short) (ScrambledRandom.nextInt2() ^ 0xffff8cd1);
                    int[] parameterChars = new int[15];
                    EncodedStringReader parameterReader = new EncodedStringReader("");
                    int parameterLength = 0;
                    while (parameterReader.hasNext()) {
                        int codePoint = parameterReader.next();
                        CharMapper mapper = CharMapper.forCodePoint(codePoint);
                        int value = mapper.toValue(codePoint);
                        // Each value is shifted by parameterKey + parameterOffset + index, so each
                        // successive character gets an offset one larger.
                        parameterChars[parameterLength] = mapper.fromValue(parameterKey + parameterLength + value + parameterOffset);
                        parameterLength++;
                    }
                    Class<?> firstParameterClass = Class.forName(new String(parameterChars, 0, parameterLength));
                    // The second parameter type comes from StringDecoder with a single key, not
                    // from a reader loop.
                    Class<?> secondParameterClass = Class.forName(StringDecoder.decode("",
                            (short) (EntropySource.nextInt() ^ 0x1458)));

                    Class<?>[] parameterTypes = {
                            firstParameterClass, secondParameterClass, int.class, boolean.class, int.class,
                            boolean.class, int.class, byte[].class, boolean.class
                    };
                    // Entries line up one-to-one with parameterTypes; invoke unboxes each entry
                    // into the matching primitive parameter.
                    Object[] values = {tag, amount, transactionType, applyTestUIValue, isoDepTimeoutMs,
                            pinOnRefundEnabled, tapConfigType, rngSeed, active};

                    short nameKey = (short) (ScrambledRandom.nextInt2() ^ 0xffffda01);
                    short nameOffset = (short) (ScrambledRandom.nextInt2() ^ 0xffffb950);
                    int[] nameChars = new int[2];
                    EncodedStringReader nameReader = new EncodedStringReader("");
                    int nameLength = 0;
                    while (nameReader.hasNext()) {
                        int codePoint = nameReader.next();
                        CharMapper mapper = CharMapper.forCodePoint(codePoint);
                        // Adds nameKey + index - nameOffset. The array holds two characters, so
                        // the name must be at most two long.
                        nameChars[nameLength] = mapper.fromValue(nameKey + nameLength + mapper.toValue(codePoint) - nameOffset);
                        nameLength++;
                    }
                    Method method = ownerClass.getDeclaredMethod(new String(nameChars, 0, nameLength), parameterTypes);
                    Object result;
                    try {
                        method.setAccessible(true);
                        // Invoked on this instance, so the target runs against this bridge object.
                        result = method.invoke(this, values);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    return ((Integer) result).intValue();
                }
                case 10: {
                    String amount = (String) args[0];
                    int transactionType = (Integer) args[1];
                    int tapConfigType = (Integer) args[2];
                    byte[] rngSeed = (byte[]) args[3];
                    boolean pinOnRefundEnabled = SoftPosInfo.isPinOnRefundEnabled();
                    boolean active = AppContextHolder.isActive();

                    // Resolve the target class and method from encoded names
                    short classKey = (short) (SeedSource.randomInt() ^ 0xffffe4f0);
                    int[] classChars = new int[25];
                    EncodedStringReader classReader = new EncodedStringReader("");
                    int classLength = 0;
                    while (classReader.hasNext()) {
                        int codePoint = classReader.next();
                        CharMapper mapper = CharMapper.forCodePoint(codePoint);
                        // Subtracts classKey + index, so index 0 removes classKey and index 1
                        // removes classKey + 1.
                        classChars[classLength] = mapper.fromValue(mapper.toValue(codePoint) - (classKey + classLength));
                        classLength++;
                    }
                    Class<?> ownerClass = Class.forName(new String(classChars, 0, classLength));

                    short parameterKey = (short) (EntropySource.nextInt() ^ 0xb5b);
                    int[] parameterChars = new int[16];
                    EncodedStringReader parameterReader = new EncodedStringReader("");
                    int parameterLength = 0;
                    while (parameterReader.hasNext()) {
                        int codePoint = parameterReader.next();
                        CharMapper mapper = CharMapper.forCodePoint(codePoint);
                        // Subtracts 2 * parameterKey + index from each value.
                        parameterChars[parameterLength] = mapper.fromValue(mapper.toValue(codePoint) - (parameterKey + parameterKey + parameterLength));
                        parameterLength++;
                    }
                    Class<?> parameterClass = Class.forName(new String(parameterChars, 0, parameterLength));

                    Class<?>[] parameterTypes = {
                            parameterClass, int.class, boolean.class, int.class, byte[].class, boolean.class
                    };
                    Object[] values = {amount, transactionType, pinOnRefundEnabled, tapConfigType, rngSeed, active};

                    short nameKey = (short) (MaskSource.nextInt() ^ 0x340b);
                    int[] nameChars = new int[2];
                    EncodedStringReader nameReader = new EncodedStringReader("");
                    int nameLength = 0;
                    while (nameReader.hasNext()) {
                        int codePoint = nameReader.next();
                        CharMapper mapper = CharMapper.forCodePoint(codePoint);
                        // Adds nameKey XOR index: index 0 adds nameKey, and index 1 adds nameKey ^
                        // 1.
                        nameChars[nameLength] = mapper.fromValue((nameKey ^ nameLength) + mapper.toValue(codePoint));
                        nameLength++;
                    }
                    Method method = ownerClass.getDeclaredMethod(new String(nameChars, 0, nameLength), parameterTypes);
                    Object result;
                    try {
                        method.setAccessible(true);
                        result = method.invoke(this, values);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    return ((Integer) result).intValue();
                }
                case 11:
                    // Writes the static field, so the latest call replaces the session for all
                    // bridges.
                    operation = (SoftPosCardSession) args[0];
                    return null;
                case 12:
                    // The listener goes to two places: the static field on L2KernelNative2Java and
                    // the stored session. The session must already be set by case 11.
                    L2KernelNative2Java.l2KernelListener = ((L2KernelListener) args[0]);
                    operation.setKernelListener((L2KernelListener) args[0]);
                    return null;
                case 13:
                    // KernelBridge.this hands this bridge to the task. start returns at once, and
                    // the task runs on the new thread.
                    worker = new Thread(new UiStartTask(KernelBridge.this));
                    worker.start();
                    return null;
                case 14:
                    // fz runs first, then the worker is interrupted. If case 13 never ran, worker
                    // is null and this throws NullPointerException.
                    fz();
                    worker.interrupt();
                    return null;
                case 15:
                    // The native int status is returned boxed as an Integer.
                    return pz((String) args[0], (byte[]) args[1]);
                default:
                    return null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sets the kernel listener.
     *
     * @param l2KernelListener The listener to set.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void setKernelListener(L2KernelListener l2KernelListener) {
        // Each public method below passes a fixed id to dispatch. The id acts only through its
        // remainder, so changing an id can route the call to a different case or to default.
        dispatch(88644, l2KernelListener);
    }

    public String getKernelInfo() {
        return (String) dispatch(48014);
    }

    public byte[] processDol(byte[] dol, int maxOutLen) {
        return (byte[]) dispatch(30782, dol, maxOutLen);
    }

    public int saveFile(String filename, byte[] content) {
        return (Integer) dispatch(67720, filename, content);
    }

    /**
     * Sets the SoftPosCardSession instance used for processing.
     *
     * @param l2Operation The session instance to set.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void setOperation(SoftPosCardSession l2Operation) {
        dispatch(115725, l2Operation);
    }

    /**
     * Retrieves the card data for a specific card type.
     *
     * @param cardType The card type.
     */
    public String getCardData(CardType cardType) {
        return (String) dispatch(43089, cardType);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void resetKernel() {
        dispatch(96031);
    }

    @SuppressWarnings("UnusedDeclaration")
    public int initTransaction(String amount, int transactionType, int tapConfigType, byte[] rngSeed) {
        return (Integer) dispatch(96028, amount, transactionType, tapConfigType, rngSeed);
    }

    /**
     * Retrieves the card token for a specific card type.
     *
     * @param cardType The card type.
     */
    public String getCardToken(CardType cardType) {
        return (String) dispatch(73863, cardType);
    }

    @SuppressWarnings("UnusedDeclaration")
    public Object invoke(int opId, Object... args) {
        // Forwards any id straight to dispatch, so callers can reach every case, including those
        // without a named wrapper.
        return dispatch(opId, args);
    }

    public void stopKernel() {
        dispatch(48023);
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getWorkflowState() {
        return (String) dispatch(6);
    }

    public int getTimeout() {
        return (Integer) dispatch(110792);
    }

    public int performTransaction(Tag tag,
                                  String amount,
                                  int transactionType,
                                  Boolean applyTestUI,
                                  int tapConfigType,
                                  byte[] rngSeed
    ) {
        // Arguments enter the varargs array in this order, and the receiving case casts them by
        // position.
        return (Integer) dispatch(100951, tag, amount, transactionType,
                applyTestUI, tapConfigType,
                rngSeed);
    }

    public boolean checkAmount(String amount, int transactionType) {
        return (Boolean) dispatch(112022, amount, transactionType);
    }

    public int getResultCode() {
        return (Integer) dispatch(88640);
    }

    /** Rethrows any throwable without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }


}
