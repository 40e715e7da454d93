/*
 * Runs either the SDK startup sequence or a single reflective static call, chosen inside openEntry
 * from its id. bootstrap and runHook call openEntry with fixed ids. The id modulo a value derived
 * from PcgRandom.nextInt() picks branch 2 (the sequence), branch 4 (the single call), or returns
 * null. The sequence gets a SecurityTaskManager from a static getter, hands it a new
 * SecurityState, reports event 906, and logs an error line that it sends at once. It then posts a
 * TimeoutTask to a Handler with a 2000 to 4000 ms delay. Class and member names are rebuilt from
 * encoded characters, and all failures are rethrown unchecked.
 */
package orion.acquila.libra.support;

import android.os.Handler;
import android.os.Looper;

import com.pelriren.softpos.log.LogWorker;
import com.pelriren.softpos.log.SoftPosLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;

/**
 * Sequential SDK bootstrap routine.
 */
public class Bootstrapper {

    /**
     * Runs the routine selected by {@code id}: either the bootstrap sequence or a single
     * reflective static call.
     */
    public static Object openEntry(int id, Object... args) {
        try {
            // The same divisor expression gates BackgroundTask and TransactionMessage, so ids
            // across these classes are chosen against one shared scheme. args is never read here.
            int selector = id % (PcgRandom.nextInt() ^ 0xeaea77f8);
            if (selector != 2) {
                if (selector != 4) {
                    return null;
                }
                // Invoke a parameterless static method resolved by name
                short classKey = (short) (PcgRandom.nextInt() ^ 0x590c);
                int[] classCodes = new int[25];
                CharCursor classCursor = new CharCursor("");
                int classLength = 0;
                while (classCursor.hasNext()) {
                    int ch = classCursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    classCodes[classLength] = codec.increment(classKey + classLength + codec.decrement(ch));
                    classLength++;
                }
                // Only this branch-4 class and its parameterless method are touched, and the
                // call's result is discarded.
                Class<?> clazz = Class.forName(new String(classCodes, 0, classLength));
                Class<?>[] parameterTypes = new Class[0];
                Object[] noArgs = new Object[0];
                short nameKey = (short) (SplitMixRandom.nextInt() ^ 0x2376);
                short nameOffset = (short) (SplitMixRandom.nextInt() ^ 0x4301);
                int[] nameCodes = new int[2];
                CharCursor nameCursor = new CharCursor("");
                int nameLength = 0;
                while (nameCursor.hasNext()) {
                    int ch = nameCursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int value = codec.decrement(ch);
                    int shifted = nameKey + nameLength;
                    nameCodes[nameLength] = codec.increment(shifted + value - nameOffset);
                    nameLength++;
                }
                Method method = clazz.getDeclaredMethod(new String(nameCodes, 0, nameLength), parameterTypes);
                try {
                    method.setAccessible(true);
                    method.invoke(null, noArgs);
                    return null;
                } catch (InvocationTargetException e) {
                    // Unwraps the target's own exception so the outer catch rethrows it instead of
                    // the reflective wrapper.
                    throw e.getCause();
                }
            }

            // Bootstrap: hand a fresh SecurityState to the task manager, log, then schedule
            // a TimeoutTask after a random delay
            SecurityState securityState = new SecurityState();
            int providerBase = PcgRandom.nextInt();
            short providerKey = (short) (providerBase ^ 0xf4b);
            int providerOffsetBase = PcgRandom.nextInt();
            short providerOffset = (short) (providerOffsetBase ^ 0xcb9);
            int[] providerCodes = new int[25];
            CharCursor providerCursor = new CharCursor("");
            int providerLength = 0;
            while (providerCursor.hasNext()) {
                int ch = providerCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int value = codec.decrement(ch);
                providerCodes[providerLength] = codec.increment(value - (providerKey + providerLength) - providerOffset);
                providerLength++;
            }
            // Provider class exposing a static parameterless getter whose result is cast to
            // SecurityTaskManager.
            Class<?> providerClass = Class.forName(new String(providerCodes, 0, providerLength));
            Class<?>[] parameterTypes = new Class[0];
            Object[] noArgs = new Object[0];
            // NameDecoder receives two keys, each derived from a separate WellRandom.nextInt()
            // call.
            Method getter = providerClass.getDeclaredMethod(NameDecoder.decode("", (short) (WellRandom.nextInt() ^ 0xffffd07e),
                    (short) (WellRandom.nextInt() ^ 0xffffba20)), parameterTypes);
            Object instance;
            try {
                getter.setAccessible(true);
                instance = getter.invoke(null, noArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // A returned object of any other type throws ClassCastException here, before the state
            // is applied.
            SecurityTaskManager taskManager = (SecurityTaskManager) instance;
            int managerBase = MersenneRandom.nextInt();
            short managerKey = (short) (managerBase ^ 0x27c5);
            int[] managerCodes = new int[25];
            CharCursor managerCursor = new CharCursor("");
            int managerLength = 0;
            while (managerCursor.hasNext()) {
                int ch = managerCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int value = codec.decrement(ch);
                managerCodes[managerLength] = codec.increment(managerKey + managerKey + managerKey + managerLength + value);
                managerLength++;
            }
            // The class whose public method applies the state; it is resolved separately from the
            // provider class.
            Class<?> managerClass = Class.forName(new String(managerCodes, 0, managerLength));
            int stateBase = XorShift128Plus.nextInt();
            short stateKey = (short) (stateBase ^ 0x198);
            int[] stateCodes = new int[25];
            CharCursor stateCursor = new CharCursor("");
            int stateLength = 0;
            while (stateCursor.hasNext()) {
                int ch = stateCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int value = codec.decrement(ch);
                stateCodes[stateLength] = codec.increment(value - (stateKey + stateKey + stateKey + stateLength));
                stateLength++;
            }
            // The parameter type is loaded by name, so the apply method must accept exactly that
            // class. The argument is the SecurityState created at the start.
            Class<?>[] stateTypes = {Class.forName(new String(stateCodes, 0, stateLength))};
            Object[] stateArgs = {securityState};
            int applyBase = LcgRandom.nextInt();
            short applyKey = (short) ~(applyBase ^ 0x3c22);
            int[] applyCodes = new int[2];
            CharCursor applyCursor = new CharCursor("");
            int applyLength = 0;
            while (applyCursor.hasNext()) {
                int ch = applyCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int value = codec.decrement(ch);
                applyCodes[applyLength] = codec.increment(applyKey + applyKey + applyLength + value);
                applyLength++;
            }
            // getMethod, unlike getDeclaredMethod, searches only public methods but includes
            // inherited ones.
            Method applyMethod = managerClass.getMethod(new String(applyCodes, 0, applyLength), stateTypes);
            try {
                applyMethod.setAccessible(true);
                applyMethod.invoke(taskManager, stateArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // The event is reported only after the state has been applied successfully.
            RiskWorker.reportEvent(906);
            short tagKey = (short) (WellRandom.nextInt() ^ 0xffffabf7);
            int[] tagCodes = new int[7];
            CharCursor tagCursor = new CharCursor("");
            int tagLength = 0;
            while (tagCursor.hasNext()) {
                int ch = tagCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                tagCodes[tagLength] = codec.increment(codec.decrement(ch) - (tagLength ^ tagKey));
                tagLength++;
            }
            // Log tag; its characters are shifted by the index XOR the key.
            String tag = new String(tagCodes, 0, tagLength);
            short messageKey = (short) (PcgRandom.nextInt() ^ 0x7f30);
            int[] messageCodes = new int[12];
            CharCursor messageCursor = new CharCursor("");
            int messageLength = 0;
            while (messageCursor.hasNext()) {
                int ch = messageCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                messageCodes[messageLength] = codec.increment(codec.decrement(ch)
                        - (KeyTable.entries[messageLength % KeyTable.entries.length] ^ (messageKey + messageLength)));
                messageLength++;
            }
            // Logged at error level with the two boolean flags false and true, then pushed out at
            // once rather than waiting for a batch.
            SoftPosLogger.e(tag, new String(messageCodes, 0, messageLength), false, true);
            LogWorker.immediateSendLog();
            int randomBase = WellRandom.nextInt();
            // The class is instantiated through its public no-argument constructor, and the result
            // is used as a SecureRandom.
            Class<?> randomClass = Class.forName(ClassNameDecoder.decode("",
                    (short) ~(randomBase ^ 0x5287), (short) (WellRandom.nextInt() ^ 0xffffc066)));
            Class<?>[] constructorTypes = new Class[0];
            Object[] constructorArgs = new Object[0];
            Constructor<?> constructor = randomClass.getConstructor(constructorTypes);
            Object randomInstance;
            try {
                constructor.setAccessible(true);
                randomInstance = constructor.newInstance(constructorArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // nextInt(2001) returns a value from 0 to 2000 inclusive.
            int nextInt = ((SecureRandom) randomInstance).nextInt(2001);
            int randomMilliseconds = 2000;
            int candidate = nextInt + 2000;
            // The candidate always lies between 2000 and 4000, so this test always passes.
            // Example: a draw of 750 gives a 2750 ms delay. The 2000 default only stands if the
            // test fails.
            if (candidate != 0 && candidate <= 4000) {
                randomMilliseconds = candidate;
            }
            int looperBase = XorShift64.nextInt();
            short looperKey = (short) (looperBase ^ 0x4b39);
            short looperStep = (short) (XorShift64.nextInt() ^ 0x1990);
            int[] looperCodes = new int[17];
            CharCursor looperCursor = new CharCursor("");
            int looperLength = 0;
            while (looperCursor.hasNext()) {
                int ch = looperCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int value = codec.decrement(ch);
                short entry = KeyTable.entries[looperLength % KeyTable.entries.length];
                int shifted = looperLength * looperStep + looperKey;
                looperCodes[looperLength] = codec.increment(value - (entry ^ shifted));
                looperLength++;
            }
            // Class supplying the Looper through a static parameterless method.
            Class<?> looperClass = Class.forName(new String(looperCodes, 0, looperLength));
            Class<?>[] looperTypes = new Class[0];
            Object[] looperArgs = new Object[0];
            int looperNameBase = WellRandom.nextInt();
            int looperNameOffsetBase = WellRandom.nextInt();
            Method looperGetter = looperClass.getDeclaredMethod(MethodNameDecoder.decode("",
                    (short) ~(looperNameBase ^ 0x179c), (short) ~(looperNameOffsetBase ^ 0x548b)), looperTypes);
            Object ins;
            try {
                looperGetter.setAccessible(true);
                ins = looperGetter.invoke(null, looperArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // The Handler is bound to this looper, so the TimeoutTask runs on that looper's
            // thread.
            Looper looper = (Looper) ins;
            Handler handler = new Handler(looper);
            TimeoutTask timeoutTask = new TimeoutTask();
            // Widened to long to match the long.class parameter of the posting method.
            long delay = randomMilliseconds;
            int handlerBase = XorShift128Plus.nextInt();
            short handlerKey = (short) (handlerBase ^ 0x2a2f);
            int handlerStepBase = XorShift128Plus.nextInt();
            short handlerStep = (short) (handlerStepBase ^ 0x228f);
            int[] handlerCodes = new int[18];
            CharCursor handlerCursor = new CharCursor("");
            int handlerLength = 0;
            while (handlerCursor.hasNext()) {
                int ch = handlerCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int value = codec.decrement(ch);
                short entry = KeyTable.entries[handlerLength % KeyTable.entries.length];
                // Each handler-class character is shifted by twice the key plus the index times
                // the step, XOR a cyclic KeyTable entry.
                int mixed = handlerKey + handlerKey + handlerLength * handlerStep;
                handlerCodes[handlerLength] = codec.increment((mixed ^ entry) + value);
                handlerLength++;
            }
            Class<?> handlerClass = Class.forName(new String(handlerCodes, 0, handlerLength));
            int runnableBase = MersenneRandom.nextInt();
            // The posting method's signature is the rebuilt type followed by a long. It is called
            // on the handler with the TimeoutTask and the delay.
            Class<?>[] postTypes = {Class.forName(TypeNameDecoder.decode("",
                    (short) (runnableBase ^ 0x506))), long.class};
            Object[] postArgs = {timeoutTask, delay};
            short postKey = (short) (MersenneRandom.nextInt() ^ 0x248f);
            int postOffsetBase = MersenneRandom.nextInt();
            // Both keys for MemberNameDecoder come from successive MersenneRandom.nextInt() calls.
            Method postMethod = handlerClass.getMethod(MemberNameDecoder.decode("", postKey, (short) (postOffsetBase ^ 0x7b6a)),
                    postTypes);
            try {
                postMethod.setAccessible(true);
                postMethod.invoke(handler, postArgs);
                return null;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable thrown) {
            // Any Throwable, checked or not, leaves openEntry unwrapped.
            throw rethrow(thrown);
        }
    }

    public static void bootstrap() {
        // The fixed id runs whichever branch its remainder selects, or nothing.
        openEntry(40625);
    }

    /**
     * Inline decoder (obfuscation helper).
     */
    public static String flags(String encoded, short seed) {
        // The output can never be longer than the input, because at most one code is written per
        // character the cursor yields.
        int[] codes = new int[encoded.length()];
        CharCursor cursor = new CharCursor(encoded);
        int length = 0;
        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = codec.decrement(ch);
            // Subtracts three times the seed plus the index. Example: with seed 1, the character
            // at index 2 is lowered by 5 in the decremented space before it is converted back.
            codes[length] = codec.increment(value - (seed + seed + seed + length));
            length++;
        }
        return new String(codes, 0, length);
    }

    public static void runHook() {
        // A separate fixed id, so it may reach a different branch of openEntry than bootstrap.
        openEntry(84943);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Returns the input unchanged, and the short is ignored.
     */
    public static String decode(String a0, short a1) {
        return a0;
    }

    /**
     * Returns the input unchanged, and the short is ignored.
     */
    public static String decodeText(String a0, short a1) {
        return a0;
    }

    public static void startMonitor() {
    }


}
