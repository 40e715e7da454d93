/*
 * Wraps a SharedPreferences instance obtained at construction and removes named entries from it.
 * The constructor resolves a class, a parameter type and a method at runtime, then invokes that
 * method on the app Context held in AppContextHolder with a key name and 0, and keeps the returned
 * preferences. The public clear and remove methods pass fixed codes to handleCommand, which
 * reduces each code with a seed-derived modulus and removes ServiceLoader keys in one edit per
 * call.
 */
package orion.acquila.libra.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PreferenceStore {
    /**
     * Set once by the constructor; each command reads it, so a failed constructor leaves no usable
     * instance.
     */
    private SharedPreferences prefs;

    public PreferenceStore() throws Throwable {
        // The context must already be set; invoking an instance method with a null receiver throws
        // NullPointerException.
        Context context = AppContextHolder.context;

        // decode the name of the class that declares the target method
        short classKey = (short) (AlphaSeed.get() ^ 0x6749);
        short classStep = (short) (AlphaSeed.get() ^ 0x3b12);
        int[] classChars = new int[23];
        CodePointReader classReader = new CodePointReader("");
        int classLength = 0;
        while (classReader.hasNext()) {
            int codePoint = classReader.next();
            CharCodec codec = CharCodec.of(codePoint);
            // The capacity of 23 bounds the decoded class name; a longer one throws
            // ArrayIndexOutOfBoundsException.
            classChars[classLength] = codec.fromValue(codec.toValue(codePoint) - (classLength * classStep ^ classKey));
            classLength++;
        }
        Class<?> targetClass = Class.forName(new String(classChars, 0, classLength));

        // decode the name of the first parameter type
        int parameterSeed = AlphaSeed.get();
        short parameterKey = (short) (parameterSeed ^ 0x1870);
        short parameterStep = (short) (AlphaSeed.get() ^ 0x792);
        int[] parameterChars = new int[16];
        CodePointReader parameterReader = new CodePointReader("");
        int parameterLength = 0;
        while (parameterReader.hasNext()) {
            int codePoint = parameterReader.next();
            CharCodec codec = CharCodec.of(codePoint);
            int value = codec.toValue(codePoint);
            short tableKey = KeyTable.values[parameterLength % KeyTable.values.length];
            int mask = parameterLength * parameterStep + parameterKey;
            parameterChars[parameterLength] = codec.fromValue(value - (tableKey ^ mask));
            parameterLength++;
        }
        // The target method takes an object of the decoded type and an int.
        Class<?>[] parameterTypes = {Class.forName(new String(parameterChars, 0, parameterLength)), int.class};
        // The second argument is always 0.
        Object[] arguments = {ServiceLoader.secondaryNameKey, 0};

        int methodSeed = BetaSeed.get();
        // getMethod finds only public methods, declared or inherited.
        Method targetMethod = targetClass.getMethod(StringCipher.decode("",
                (short) (methodSeed ^ 0x482e), (short) (BetaSeed.get() ^ 0xb7b)), parameterTypes);
        Object result;
        try {
            targetMethod.setAccessible(true);
            // Invoked as an instance method on the context, not statically.
            result = targetMethod.invoke(context, arguments);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // The cast throws ClassCastException if the method returns anything other than
        // SharedPreferences.
        prefs = (SharedPreferences) result;
    }

    private Object handleCommand(int commandCode, Object... data) {
        // Codes whose remainder matches no case fall to the default and change nothing.
        switch (commandCode % (DispatchSeed.get() ^ 0xeaea77f8)) {
            case 1:
                // Chaining the four removals on one editor writes them together in a single apply.
                prefs.edit().remove(ServiceLoader.fieldNameKey)
                        .remove(ServiceLoader.quaternaryNameKey)
                        .remove(ServiceLoader.quinaryNameKey)
                        .remove(ServiceLoader.tertiaryNameKey)
                        .apply();
                break;

            case 3:
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so reads right after this see the removal.
                prefs.edit().remove(ServiceLoader.classNameKey).apply();
                break;

            case 4:
                prefs.edit().remove(ServiceLoader.methodNameKey).apply();
                break;

            case 2:
                // data[0] must be a PreferenceKeyType; a null value throws NullPointerException in
                // the switch below.
                PreferenceKeyType keyType = (PreferenceKeyType) data[0];
                SharedPreferences.Editor editor = prefs.edit();
                switch (keyType) {
                    case FIELD_NAME:
                        editor.remove(ServiceLoader.fieldNameKey);
                        break;
                    case QUATERNARY_NAME:
                        editor.remove(ServiceLoader.quaternaryNameKey);
                        break;
                    case QUINARY_NAME:
                        editor.remove(ServiceLoader.quinaryNameKey);
                        break;
                    case TERTIARY_NAME:
                        editor.remove(ServiceLoader.tertiaryNameKey);
                        break;
                }
                // For a key type with no matching case, an empty edit is still applied.
                editor.apply();
                break;

            default:
                break;
        }
        return null;
    }

    /**
     * All of these public methods return nothing and drop handleCommand's result, which is always
     * null.
     */
    public void clearPin() {
        handleCommand(109563);
    }

    public void clearSession() {
        handleCommand(103407);
    }

    public void clearAll() {
        handleCommand(81247);
    }

    public void removeKey(PreferenceKeyType keyType) {
        handleCommand(57859, keyType);
    }

    /**
     * Passes any command code and data through, so callers can reach the same cases as the named
     * methods.
     */
    public Object call(int commandCode, Object... data) {
        return handleCommand(commandCode, data);
    }

    /**
     * Static initialization runs in textual order, so all four fields are computed while seedState
     * still holds its default 0, and each of them is 0.
     */
    public static int FIELD_NAME = nextState();
    public static int QUATERNARY_NAME = nextState();
    public static int QUINARY_NAME = nextState();
    public static int TERTIARY_NAME = nextState();

    private static int seedState = 0x1c8161db;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        // One xorshift step with shifts 13, 17 and 5; state 0 stays 0 and any non-zero state stays
        // non-zero.
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }


}
