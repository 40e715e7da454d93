/*
 * Checks whether Google Play services are available and requests Play Integrity tokens for a
 * nonce. Each public entry point passes a numeric operation code to dispatchStatic or dispatch,
 * which pick a case by the code's remainder against a divisor taken from PcgRandom at run time.
 * The token path gets a context object by reflection from AppContextHolder.context, creates an
 * IntegrityManager, turns the nonce into a string through a static method found by reflection, and
 * reports back to a ResultListener3 through success, failure and cancel listeners. A lazily
 * created instance is kept in ConfigHolder2.instance. Checked exceptions raised in dispatch escape
 * unchecked through sneakyThrow.
 */
package orion.acquila.libra.support;

import android.content.Context;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

public class IntegrityChecker {

    /**
     * Synchronized on the class; it returns whatever dispatchStatic gives for this code, so the
     * result is null if no case matches.
     */
    public static synchronized IntegrityChecker getInstance() {
        return (IntegrityChecker) dispatchStatic(51708);
    }

    /**
     * Returns the text after the last match of a runtime-derived char when its index differs from
     * a second runtime-derived value; otherwise, or for a null file, it returns an empty string.
     */
    public static String getFileExtension(File file) {
        if (file != null) {
            String fileName = file.getName();
            int dotIndex = fileName.lastIndexOf((SeedGenerator.getSeedInt() ^ 0x749adbe2));
            if (dotIndex != (PcgRandom.nextInt() ^ 0x15158cc8)) {
                return fileName.substring(dotIndex + 1);
            }
        }
        return "";
    }

    public static Object dispatchStatic(int c, Object... v) {
        // The divisor is recomputed on every call, so the case taken depends on both the code and
        // the current PcgRandom value; codes with no case return null.
        switch (c % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 5:
                // v[0] must be an IntegrityChecker, or the cast throws ClassCastException.
                return ((IntegrityChecker) v[0]).isServicesAvailable();
            case 6:
                IntegrityChecker instance;
                // Takes the same lock as the synchronized getInstance; Java monitors are
                // reentrant, so the nested lock does not block, and only one instance is created.
                synchronized (IntegrityChecker.class) {
                    if (ConfigHolder2.instance == null) {
                        ConfigHolder2.instance = new IntegrityChecker();
                    }
                    instance = ConfigHolder2.instance;
                }
                return instance;
            default:
                return null;
        }
    }

    private boolean isServicesAvailable() {
        // If the code selects no case, dispatch returns null and this unboxing throws
        // NullPointerException.
        return ((Boolean) dispatch(62789));
    }

    public void requestIntegrityToken(ResultListener3 responseListener) {
        dispatch(119409, responseListener);
    }

    /**
     * Any Throwable from a case, including checked ones rethrown from reflection, leaves through
     * sneakyThrow unchanged.
     */
    private Object dispatch(int c, Object... v) {
        try {
            Object result = null;
            switch (c % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
                case 1: {
                    // Expects v[0] to be the nonce String and v[1] the listener.
                    String nonce = (String) v[0];
                    ResultListener3 responseListener = (ResultListener3) v[1];
                    // When services are unavailable, the whole block is skipped and control goes
                    // straight to the E119 report below.
                    if (isServicesAvailable()) {
                        try {
                            Context context = AppContextHolder.context;
                            // Builds a class name one char at a time, mixing a position offset
                            // with KeyTable entries taken cyclically; decoded holds at most 23
                            // chars.
                            short classOffset = (short) (SeedStream.nextInt3() ^ 0x4175);
                            int[] decoded = new int[23];
                            CharCursor cursor = new CharCursor("");
                            int length = 0;
                            while (cursor.hasNext()) {
                                int ch = cursor.nextChar();
                                IntCodec codec = IntCodec.select(ch);
                                short tableKey = KeyTable.keyTable[length % KeyTable.keyTable.length];
                                int shifted = classOffset + length;
                                decoded[length] = codec.increment(codec.decrement(ch) - (shifted ^ tableKey));
                                length++;
                            }
                            Class<?> clazz = Class.forName(new String(decoded, 0, length));
                            Class<?>[] types = new Class<?>[0];
                            Object[] args = new Object[0];

                            // Builds the name of a no-argument public method on that class with a
                            // key that grows with each position.
                            int methodSeed = SeedStream.nextInt3();
                            short methodKey = (short) ((~methodSeed | 0xffffc01c) & (methodSeed | 0x3fe3));
                            short methodStep = (short) (SeedStream.nextInt3() ^ 0x16af);
                            decoded = new int[21];
                            cursor = new CharCursor("");
                            length = 0;
                            while (cursor.hasNext()) {
                                int ch = cursor.nextChar();
                                IntCodec codec = IntCodec.select(ch);
                                int step = length * methodStep;
                                decoded[length] = codec.increment(codec.decrement(ch) - (~step & methodKey | ~methodKey & step));
                                length++;
                            }
                            Method method = clazz.getMethod(new String(decoded, 0, length), types);
                            Object appContext;
                            // Unwrapping InvocationTargetException makes the real cause reach the
                            // catch below instead of the wrapper.
                            try {
                                method.setAccessible(true);
                                appContext = method.invoke(context, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                            // The object returned by the reflective call must be a Context, or the
                            // cast throws.
                            IntegrityManager manager = IntegrityManagerFactory.create((Context) appContext);
                            byte[] nonceBytes = nonce.getBytes(StandardCharsets.UTF_8);

                            // The nonce is encoded reflectively before it is sent with the request
                            int encoderSeed = SeedStream.nextInt3();
                            // Loads the encoder class from a two-key string; its method takes a
                            // byte array and an int, and is called here with the nonce's UTF-8
                            // bytes and 10.
                            Class<?> encoderClass = Class.forName(TwoKeyDecoder.decode("",
                                    (short) ((~encoderSeed | 0xffffe316) & (encoderSeed | 0x1ce9)),
                                    (short) (SeedStream.nextInt3() ^ 0x624f)));
                            Class<?>[] encoderTypes = new Class<?>[]{byte[].class, int.class};
                            Object[] encoderArgs = new Object[]{nonceBytes, 10};

                            short encodeKey = (short) (StringDecryptor.getSeedInt() ^ 0x425c);
                            short encodeStep = (short) (StringDecryptor.getSeedInt() ^ 0x5a6b);
                            decoded = new int[14];
                            cursor = new CharCursor("");
                            length = 0;
                            while (cursor.hasNext()) {
                                int ch = cursor.nextChar();
                                IntCodec codec = IntCodec.select(ch);
                                int step = length * encodeStep;
                                decoded[length] = codec.increment(((step | encodeKey) & (~encodeKey | ~step)) + codec.decrement(ch));
                                length++;
                            }
                            // getDeclaredMethod also finds non-public methods, which is why
                            // setAccessible is called before invoking.
                            Method encodeMethod = encoderClass.getDeclaredMethod(new String(decoded, 0, length), encoderTypes);
                            encodeMethod.setAccessible(true);
                            Object encoded;
                            try {
                                // The receiver is null because the method is static; its result
                                // must be a String.
                                encoded = encodeMethod.invoke(null, encoderArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                            String encodedNonce = (String) encoded;
                            // The request runs asynchronously; only the success listener gets the
                            // original nonce, while all three get this checker and the caller's
                            // listener.
                            manager.requestIntegrityToken(IntegrityTokenRequest.builder()
                                    .setNonce(encodedNonce).build())
                                    .addOnSuccessListener(new IntegrityTokenListener(this, responseListener, nonce))
                                    .addOnFailureListener(new FailureListener(this, responseListener))
                                    .addOnCanceledListener(new CancelListener(this, responseListener));
                            // Returning here skips the E119 report, so on success the listener
                            // hears only from the task's listeners.
                            return null;
                        } catch (Exception e) {
                            short keyBase = (short) (SeedProvider.nextInt() ^ 0xd7f);
                            int stepSeed = SeedProvider.nextInt();
                            short keyStep = (short) (~stepSeed & 0x4709 | ~0x4709 & stepSeed);
                            int[] decoded = new int[26];
                            CharCursor cursor = new CharCursor("");
                            int length = 0;
                            while (cursor.hasNext()) {
                                int ch = cursor.nextChar();
                                IntCodec codec = IntCodec.select(ch);
                                short tableKey = KeyTable.keyTable[length % KeyTable.keyTable.length];
                                int doubled = keyBase + keyBase;
                                int step = length * keyStep;
                                decoded[length] = codec.increment(codec.decrement(ch) + (tableKey ^ (doubled + step)));
                                length++;
                            }
                            // Logs a keyed message and the stack trace, then falls through to the
                            // E119 report.
                            SoftPosLogger.e(new String(decoded, 0, length));
                            SoftPosLogger.logStackTrace(e, false);
                        }
                    }
                    // Reached when services are unavailable or setting up the request failed; the
                    // listener gets E119 with an empty message.
                    responseListener.onErrorCode(InternalErrorCodes.E119, "");
                    break;
                }
                case 2: {
                    // Expects the listener in v[0].
                    ResultListener3 responseListener = (ResultListener3) v[0];
                    // Starts a new thread for each call and returns null at once; the result
                    // reaches the listener from DeviceInfoUploadTask.
                    new Thread(new DeviceInfoUploadTask(this, responseListener)).start();
                    break;
                }
                case 8: {
                    // Stays false on every path except a successful check.
                    boolean available = false;
                    try {
                        GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
                        Context context = AppContextHolder.context;
                        // Repeats the reflective context lookup used for the token path, with its
                        // own keys.
                        int classSeed = SeedStream.nextInt3();
                        short classOffset = (short) (~classSeed & 0x6c25 | ~0x6c25 & classSeed);
                        int keySeed = SeedStream.nextInt3();
                        short classKey = (short) (~keySeed & 0x38cd | ~0x38cd & keySeed);
                        int[] decoded = new int[23];
                        CharCursor cursor = new CharCursor("");
                        int length = 0;
                        while (cursor.hasNext()) {
                            int ch = cursor.nextChar();
                            IntCodec codec = IntCodec.select(ch);
                            decoded[length] = codec.increment(codec.decrement(ch) - (classOffset + length) + classKey);
                            length++;
                        }
                        Class<?> clazz = Class.forName(new String(decoded, 0, length));
                        Class<?>[] types = new Class<?>[0];
                        Object[] args = new Object[0];

                        int methodSeed = SeedSource.randomInt();
                        short methodKey = (short) (~methodSeed & ~0x1878 | 0x1878 & methodSeed);
                        decoded = new int[21];
                        cursor = new CharCursor("");
                        length = 0;
                        while (cursor.hasNext()) {
                            int ch = cursor.nextChar();
                            IntCodec codec = IntCodec.select(ch);
                            decoded[length] = codec.increment(codec.decrement(ch) + methodKey + methodKey + methodKey + length);
                            length++;
                        }
                        Method method = clazz.getMethod(new String(decoded, 0, length), types);
                        Object appContext;
                        try {
                            method.setAccessible(true);
                            appContext = method.invoke(context, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        // GoogleApiAvailability reports 0 (ConnectionResult.SUCCESS) when Play
                        // services are usable; any other status is logged as an error.
                        if (instance.isGooglePlayServicesAvailable((Context) appContext) == 0) {
                            int infoSeed = SeedProvider.nextInt();
                            short infoKey = (short) ((~infoSeed | 0xffff83e4) & (infoSeed | 0x7c1b));
                            decoded = new int[46];
                            cursor = new CharCursor("");
                            length = 0;
                            while (cursor.hasNext()) {
                                int ch = cursor.nextChar();
                                IntCodec codec = IntCodec.select(ch);
                                decoded[length] = codec.increment(codec.decrement(ch) - (infoKey + infoKey + infoKey + length));
                                length++;
                            }
                            SoftPosLogger.i(new String(decoded, 0, length));
                            available = true;
                        } else {
                            // The tag comes from Class.getSimpleName, not from this class's
                            // getSimpleName method.
                            String tag = getClass().getSimpleName();
                            int errorSeed = SeedSource.randomInt();
                            short errorKey = (short) ((~errorSeed | 0xc01) & (errorSeed | 0xfffff3fe));
                            decoded = new int[38];
                            cursor = new CharCursor("");
                            length = 0;
                            while (cursor.hasNext()) {
                                int ch = cursor.nextChar();
                                IntCodec codec = IntCodec.select(ch);
                                decoded[length] = codec.increment(codec.decrement(ch) + errorKey + errorKey + length);
                                length++;
                            }
                            SoftPosLogger.e(tag, new String(decoded, 0, length));
                        }
                    } catch (Exception e) {
                        String tag = getClass().getSimpleName();
                        int failSeed = StringDecryptor.getSeedInt();
                        short failKey = (short) ((~failSeed | 0xffffc687) & (failSeed | 0x3978));
                        int[] decoded = new int[38];
                        CharCursor cursor = new CharCursor("");
                        int length = 0;
                        while (cursor.hasNext()) {
                            int ch = cursor.nextChar();
                            IntCodec codec = IntCodec.select(ch);
                            decoded[length] = codec.increment(codec.decrement(ch) - (~length & failKey | ~failKey & length));
                            length++;
                        }
                        SoftPosLogger.e(tag, new String(decoded, 0, length));
                    }
                    // Returned boxed, and isServicesAvailable unboxes it.
                    result = available;
                    break;
                }
                default:
                    break;
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Exposes dispatch to callers with any code and arguments.
     */
    public Object invokeOp(int c, Object... v) {

        return dispatch(c, v);
    }

    protected void requestTokenWithNonce(String nonce, ResultListener3 responseListener) {
        dispatch(118177, nonce, responseListener);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Static bridge that lets other classes call the private availability check.
     */
    public static boolean access$36400(IntegrityChecker a0) {
        return a0.isServicesAvailable();
    }


    /**
     * Always returns an empty string; it has no link to Class.getSimpleName.
     */
    public String getSimpleName() {
        return "";
    }
}
