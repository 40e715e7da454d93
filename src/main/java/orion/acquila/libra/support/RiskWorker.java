/*
 * Forwards risk events to a static listener, and builds and queues a sealed message for a newly
 * created worker thread before starting it. `startWorker` and three stages of `dispatchStage`
 * share one pattern. Each resolves class and method names at runtime from characters keyed by
 * values from the seed providers. Each calls two static String getters by reflection, creates a
 * `SecureRandom` instance by reflection to draw a nonce, and builds a `ReflectiveRunnerThread`
 * from the nonce and both strings. Then, holding the lock on `TaskScheduler.pendingTasks`, each
 * builds a separator-joined message of token, hashed thread id, both strings and a long suffix,
 * seals it, adds it to that list and only then starts the thread.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.interfaces.InternalDetectionListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * Only the stage wrappers at the bottom are instance methods, and they read no instance fields, so
 * any instance reaches the same static state: the listener here and `TaskScheduler.pendingTasks`.
 */
public class RiskWorker {

    /**
     * Receives `onRiskDetected` callbacks from `dispatchEvent`. It is public and static, so any
     * code may replace it at any time, and null means no one is notified.
     */
    public static InternalDetectionListener listener;

    /**
     * Picks its action from `selector` modulo a runtime divisor, `PcgRandom.getSeedInt()` XOR a
     * constant. Only a remainder of 8 notifies the listener. Java's `%` takes the sign of the
     * dividend, so a negative selector never gives 8. A divisor of zero throws
     * `ArithmeticException`. The method returns null on every path.
     */
    public static Object dispatchEvent(int selector, Object... args) {
        if (selector % (PcgRandom.getSeedInt() ^ 0xeaea77f8) == 8) {
            ((Integer) args[0]).intValue();
            // The field is read once into a local, so a concurrent reassignment to null between
            // the null check and the call cannot cause a `NullPointerException`.
            InternalDetectionListener eventListener = RiskWorker.listener;
            if (eventListener != null) {
                eventListener.onRiskDetected();
            }
        }
        return null;
    }

    /**
     * Draws a nonce, creates the worker thread, queues its sealed description and starts it, in
     * that order. Any failure in name resolution or in the reflective calls escapes as a
     * `Throwable` before anything is queued. Only the suffix lookup is allowed to fail quietly.
     */
    public static void startWorker() throws Throwable {
        // Runs before anything new is built, so whatever it does to the task list happens before
        // this call adds its own entry.
        TaskScheduler.drainStaleTasks();
        int seed1 = StringDecryptor.getSeedInt();
        // The two constants are bitwise complements, so this reduces to `seed1 XOR 0x5e341d8e`.
        // The bits equal to those of `0xa1cbe271` become 1.
        int mixed1 = (~seed1 | 0xa1cbe271) & (0x5e341d8e | seed1);
        int seed2 = SeededRandom.getSeedInt();
        // `a & ~b | ~a & b` is `a XOR b`, so `key1` is the low 16 bits of `mixed1 XOR seed2`. As a
        // `short` it is sign-extended again when used in int arithmetic.
        short key1 = (short) (mixed1 & ~seed2 | ~mixed1 & seed2);
        short offset1 = (short) (SeededRandom.getSeedInt() ^ 0x651d);
        // The decoded class name must fit in 25 characters, or the store into `classChars1` throws
        // `ArrayIndexOutOfBoundsException`.
        int[] classChars1 = new int[25];
        CharCursor cursor1 = new CharCursor("");
        int hashNamePos = 0;
        int pos1 = 0;
        while (cursor1.hasNext()) {
            int ch = cursor1.nextChar();
            // A codec is chosen per character. The same codec's `decrement` runs before the key
            // arithmetic and its `increment` after, so every output character passes through the
            // codec it was read with.
            IntCodec codec = IntCodec.select(ch);
            int code = codec.decrement(ch);
            // The loop below adds `pos1` to `key1` with XOR and shifted AND, wrapping like `+`.
            // For example 5 plus 3 goes through (6, carry 2), (4, carry 4), (0, carry 8) and ends
            // at 8.
            int sum = key1;
            int carry = pos1;
            // bitwise addition
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            // Each output character is `increment(code - (key1 + pos1) - offset1)`. With `key1` 3,
            // `offset1` 1, `pos1` 2 and `code` 100, the value passed to `increment` is 94.
            classChars1[pos1] = codec.increment(code - sum - offset1);
            // `(p | 1) + (p & 1)` equals `p + 1`. For even 4 it is 5 + 0, for odd 5 it is 5 + 1.
            pos1 = (pos1 | 1) + (pos1 & 1);
        }
        // `Class.forName` throws `ClassNotFoundException` if the decoded name is not loadable, and
        // that propagates through the `throws Throwable` clause.
        Class<?> cls1 = Class.forName(new String(classChars1, 0, pos1));
        Class[] paramTypes1 = new Class[0];
        Object[] noArgs1 = new Object[0];
        int seed3 = SeedStream.getSeedInt();
        // The constants are complements, so `mixed2` is `seed3 XOR 0x301721c`. The first key
        // passed to the decoder is then `mixed2 XOR seed4`, cut to 16 bits.
        int mixed2 = ~seed3 & 0x301721c | 0xfcfe8de3 & seed3;
        int seed4 = MersenneRandom.getSeedInt();
        int seed5 = MersenneRandom.getSeedInt();
        // The getter is looked up with an empty parameter list, so only a declared no-argument
        // method of that exact name matches. Otherwise `NoSuchMethodException` is thrown.
        Method firstGetter = cls1.getDeclaredMethod(SessionController.decode("", (short) (mixed2 & ~seed4 | ~mixed2 & seed4),
                (short) ((~seed5 | 0xffffa93e) & (seed5 | 0x56c1))), paramTypes1);
        Object firstResult;
        try {
            // `setAccessible` lets a non-public getter be called. A null receiver in `invoke`
            // works only if the method is static.
            firstGetter.setAccessible(true);
            firstResult = firstGetter.invoke(null, noArgs1);
        } catch (InvocationTargetException e) {
            // Unwrapping `InvocationTargetException` makes the caller see the getter's own
            // exception, not the reflection wrapper.
            throw e.getCause();
        }
        // A non-String result throws `ClassCastException`. A null passes the cast and later joins
        // the message as the text "null".
        String firstValue = (String) firstResult;
        short key2 = (short) (ScrambledRandom.getSeedInt() ^ 0xfffff3c6);
        int[] classChars2 = new int[25];
        CharCursor cursor2 = new CharCursor("");
        int pos2 = 0;
        while (cursor2.hasNext()) {
            int ch = cursor2.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int code = codec.decrement(ch);
            // With the loop below, `sum` becomes `3 * key2 + pos2`. Unlike the first loop, this
            // value is added to the code rather than subtracted.
            int sum = key2 + key2 + key2;
            int carry = pos2;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            // `(s & c) + (c | s)` equals `s + c`. So with `key2` 2, `pos2` 1 and `code` 70,
            // `increment` gets 70 + 7 = 77.
            classChars2[pos2] = codec.increment((sum & code) + (code | sum));
            int step = 1;
            // Adds 1 to `pos2` by the same carry loop, so the position advances exactly one per
            // character.
            while (step != 0) {
                int partial = pos2 ^ step;
                step = (pos2 & step) << 1;
                pos2 = partial;
            }
        }
        Class<?> cls2 = Class.forName(new String(classChars2, 0, pos2));
        Class[] paramTypes2 = new Class[0];
        Object[] noArgs2 = new Object[0];
        short key3 = (short) (SeededRandom.getSeedInt() ^ 0x4fc3);
        // Room for two characters only, so the decoded method name may be at most two characters
        // long.
        int[] nameChars = new int[2];
        CharCursor cursor3 = new CharCursor("");
        int namePos = 0;
        while (cursor3.hasNext()) {
            int ch = cursor3.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int code = codec.decrement(ch);
            int doubled = key3 + key3;
            // `(a & b) + (a | b)` is `a + b`, so `sum` starts as `2 * key3 + key3`, and the loop
            // then adds `namePos`.
            int sum = (doubled & key3) + (doubled | key3);
            int carry = namePos;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            // The character becomes `increment(code - (3 * key3 + namePos))`.
            nameChars[namePos] = codec.increment(code - sum);
            int step = 1;
            while (step != 0) {
                int partial = namePos ^ step;
                step = (namePos & step) << 1;
                namePos = partial;
            }
        }
        Method secondGetter = cls2.getDeclaredMethod(new String(nameChars, 0, namePos), paramTypes2);
        Object secondResult;
        try {
            secondGetter.setAccessible(true);
            secondResult = secondGetter.invoke(null, noArgs2);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        String secondValue = (String) secondResult;
        short key4 = (short) (PcgRandom.getSeedInt() ^ 0x12bc);
        int[] randomClassChars = new int[26];
        CharCursor cursor4 = new CharCursor("");
        int pos3 = 0;
        while (cursor4.hasNext()) {
            int ch = cursor4.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int code = codec.decrement(ch);
            // The shift is `2 * key4 + pos3`, and the next line adds it to `code` via the same
            // AND/OR identity.
            int shift = key4 + key4 + pos3;
            randomClassChars[pos3] = codec.increment((shift & code) + (code | shift));
            pos3++;
        }
        Class<?> randomClass = Class.forName(new String(randomClassChars, 0, pos3));
        Class[] ctorTypes = new Class[0];
        Object[] ctorArgs = new Object[0];
        // `getConstructor` finds only a public no-argument constructor. The cast further down
        // requires the created object to be a `SecureRandom` or a subclass.
        Constructor<?> constructor = randomClass.getConstructor(ctorTypes);
        Object randomInstance;
        try {
            constructor.setAccessible(true);
            randomInstance = constructor.newInstance(ctorArgs);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // `nextInt(Integer.MAX_VALUE)` yields a value from 0 to `Integer.MAX_VALUE - 1`, so the
        // nonce is never negative.
        int nonce = ((SecureRandom) randomInstance).nextInt(Integer.MAX_VALUE);
        // The thread is only constructed here. It is not started until its message has been queued
        // inside the synchronized block.
        Thread thread = new ReflectiveRunnerThread(nonce, firstValue, secondValue);
        // The token from `DeferredCall.invokeReflective`, computed from the nonce and the new
        // thread's id, becomes the first field of the queued message.
        int token = DeferredCall.invokeReflective(nonce, thread.getId());
        // Building, sealing, adding and `thread.start()` all happen under this list's monitor. If
        // the new thread locks the same list, it cannot get past that lock before its own entry is
        // present.
        synchronized (TaskScheduler.pendingTasks) {
            long threadId = thread.getId();
            int seed6 = StringDecryptor.getSeedInt();
            // The two constants are 16-bit complements, so the key is `seed6 XOR 0x60ef` in its
            // low 16 bits. The decoded separator goes between every pair of message fields.
            String separator = StringDecodingProvider.decodeStringAlt("", (short) ((~seed6 | 0xffff9f10) & (seed6 | 0x60ef)));
            String prefix = token + separator;
            StringBuilder builder = new StringBuilder().append(prefix);
            // Only the low 32 bits of the thread id reach the hash method.
            int threadIdInt = (int) threadId;
            int seed7 = PcgRandom.getSeedInt();
            short key5 = (short) (~seed7 & 0x4144 | ~0x4144 & seed7);
            int[] hashClassChars = new int[25];
            CharCursor cursor5 = new CharCursor("");
            int pos4 = 0;
            while (cursor5.hasNext()) {
                int ch = cursor5.nextChar();
                IntCodec codec = IntCodec.select(ch);
                // Because `+` binds tighter than `^`, the subtracted value is `keyTable[pos4 %
                // len] ^ (key5 + pos4)`. The modulo cycles through the table and requires it to be
                // non-empty.
                hashClassChars[pos4] = codec.increment(codec.decrement(ch)
                        - (PreferencesManager.keyTable[pos4 % PreferencesManager.keyTable.length] ^ key5 + pos4));
                pos4++;
            }
            Class<?> hashClass = Class.forName(new String(hashClassChars, 0, pos4));
            Class[] hashTypes = {int.class};
            // `threadIdInt` is autoboxed to `Integer`, and reflection unboxes it to match the
            // declared `int` parameter.
            Object[] hashArgs = {threadIdInt};
            int seed8 = PcgRandom.getSeedInt();
            short key6 = (short) (~seed8 & 0x7cee | ~0x7cee & seed8);
            int seed9 = PcgRandom.getSeedInt();
            short factor1 = (short) ((~seed9 | 0xffffc95d) & (seed9 | 0x36a2));
            int[] hashNameChars = new int[2];
            CharCursor cursor6 = new CharCursor("");
            while (cursor6.hasNext()) {
                int ch = cursor6.nextChar();
                IntCodec codec = IntCodec.select(ch);
                // `*` binds tighter than `^`, so the subtracted value is `(hashNamePos * factor1)
                // ^ key6`. `hashNamePos` is still 0 here, because this loop is the first place
                // that changes it.
                hashNameChars[hashNamePos] = codec.increment(codec.decrement(ch) - (hashNamePos * factor1 ^ key6));
                hashNamePos = (hashNamePos & 1) + (hashNamePos | 1);
            }
            // Looked up with exactly one `int` parameter, so an overload taking `Integer` would
            // not match.
            Method hashMethod = hashClass.getDeclaredMethod(new String(hashNameChars, 0, hashNamePos), hashTypes);
            Object hashResult;
            try {
                hashMethod.setAccessible(true);
                hashResult = hashMethod.invoke(null, hashArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // The message so far reads token, sep, hash, sep, first, sep, second, sep. The long
            // suffix is appended last, just before sealing.
            String withFirst = builder.append(((Integer) hashResult).intValue()).append(separator).toString() + firstValue + separator;
            String withSecond = withFirst + secondValue + separator;
            StringBuilder messageBuilder = new StringBuilder().append(withSecond);
            // Stays 0 if any `Exception` occurs in the lookup or call below, including a null
            // return failing to unbox. The message is then still queued with 0 as its suffix.
            long suffixValue = 0L;
            try {
                int seed10 = SeedStream.getSeedInt();
                short key7 = (short) (~seed10 & 0x3a4d | ~0x3a4d & seed10);
                int seed11 = SeedStream.getSeedInt();
                short factor2 = (short) (~seed11 & 0x2c1a | ~0x2c1a & seed11);
                int[] suffixClassChars = new int[16];
                CharCursor cursor7 = new CharCursor("");
                int pos5 = 0;
                while (cursor7.hasNext()) {
                    int ch = cursor7.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int code = codec.decrement(ch);
                    short tableKey = PreferencesManager.keyTable[pos5 % PreferencesManager.keyTable.length];
                    int scaled = pos5 * factor2;
                    // `mask` is `pos5 * factor2 + key7`, and the next line subtracts `tableKey XOR
                    // mask`, since `~t & m | ~m & t` is XOR.
                    int mask = (scaled & key7) + (scaled | key7);
                    suffixClassChars[pos5] = codec.increment(code - (~tableKey & mask | ~mask & tableKey));
                    int step = 1;
                    while (step != 0) {
                        int partial = pos5 ^ step;
                        step = (pos5 & step) << 1;
                        pos5 = partial;
                    }
                }
                Class<?> suffixClass = Class.forName(new String(suffixClassChars, 0, pos5));
                int seed12 = SeedGenerator.getSeedInt();
                int seed13 = SeedGenerator.getSeedInt();
                // `getMethod` with no parameter types matches a public no-argument method,
                // inherited ones included. The `Long` cast and unboxing need a non-null `Long`
                // result.
                suffixValue = (Long) suffixClass.getMethod(SymbolDecoder.decode("",
                        (short) ((~seed12 | 0x745) & (seed12 | 0xfffff8ba)), (short) (~seed13 & ~0x2da | 0x2da & seed13)))
                        .invoke(null);
            } catch (Exception e) {
            }
            // The full text is sealed into bytes, and those bytes, not the string, are what the
            // list holds.
            byte[] sealed = TaskScheduler.sealMessage(messageBuilder.append(suffixValue).toString());
            TaskScheduler.pendingTasks.add(sealed);
            // Starting the thread is the last step, so a failure in any step above leaves the
            // thread unstarted and nothing added.
            thread.start();
        }
    }

    /**
     * Boxes `eventId` as `args[0]` and uses the fixed selector 38169. The listener fires only when
     * 38169 modulo the runtime divisor is 8.
     */
    public static void reportEvent(int eventId) {
        dispatchEvent(38169, eventId);
    }

    /** Selects the stage from the selector modulo a runtime seed. */
    private Object dispatchStage(int selector, Object... args) throws Throwable {
        // Uses the same divisor as `dispatchEvent`. A remainder of 1 runs the pipeline in the last
        // branch, 2 and 4 each call one no-argument static method, and 3 runs the pipeline with a
        // local separator. Any other value does nothing.
        int stage = selector % (PcgRandom.getSeedInt() ^ 0xeaea77f8);
        // Declared at method scope but used only by stage 3's separator loop, which starts it at
        // 0.
        int separatorPos = 0;
        // Holds the list reference that stages 1 and 3 lock on and then add to through the same
        // static field.
        ArrayList tasks;
        if (stage != 1) {
            if (stage == 2) {
                int seed1 = SeedGenerator.getSeedInt();
                // The constants are complements, so the key is the low 16 bits of `seed1 XOR
                // 0xb09b`.
                short key1 = (short) ((~seed1 | 0x4f64) & (seed1 | 0xffffb09b));
                int[] classChars = new int[25];
                CharCursor cursor = new CharCursor("");
                int pos = 0;
                while (cursor.hasNext()) {
                    int ch = cursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int code = codec.decrement(ch);
                    // The first carry loop makes `sum` equal to `3 * key1`, and the second adds
                    // `pos`, so each character is `increment(code + 3 * key1 + pos)`.
                    int sum = key1 + key1;
                    int carry = key1;
                    while (carry != 0) {
                        int partial = sum ^ carry;
                        carry = (sum & carry) << 1;
                        sum = partial;
                    }
                    int offset = pos;
                    while (offset != 0) {
                        int partial = sum ^ offset;
                        offset = (sum & offset) << 1;
                        sum = partial;
                    }
                    classChars[pos] = codec.increment(sum + code);
                    pos = (pos | 1) + (pos & 1);
                }
                Class<?> cls = Class.forName(new String(classChars, 0, pos));
                Class[] paramTypes = new Class[0];
                Object[] noArgs = new Object[0];
                int seed2 = SeedStream.getSeedInt();
                Method method = cls.getDeclaredMethod(LabelDecoder.decode("", (short) ((~seed2 | 0xffffc28c) & (seed2 | 0x3d73))),
                        paramTypes);
                try {
                    method.setAccessible(true);
                    // The return value of the invoked method is discarded, and this stage yields
                    // null.
                    method.invoke(null, noArgs);
                    return null;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
            // Stage 3 is handled by the else branch below. A stage other than 1 to 4 passes
            // through both tests and reaches the final `return null`.
            if (stage != 3) {
                if (stage == 4) {
                    int seed1 = SeedGenerator.getSeedInt();
                    // The constants are complements, so the key is the low 16 bits of `seed1 XOR
                    // 0xcfe4`.
                    short key1 = (short) ((~seed1 | 0x301b) & (seed1 | 0xffffcfe4));
                    int seed2 = SeedGenerator.getSeedInt();
                    short offset1 = (short) (~seed2 & ~0x125d | 0x125d & seed2);
                    int[] classChars = new int[25];
                    CharCursor cursor = new CharCursor("");
                    int pos = 0;
                    while (cursor.hasNext()) {
                        int ch = cursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int code = codec.decrement(ch);
                        int sum = key1;
                        int carry = pos;
                        while (carry != 0) {
                            int partial = sum ^ carry;
                            carry = (carry & sum) << 1;
                            sum = partial;
                        }
                        // The character is `increment(code + key1 + pos - offset1)`, using the
                        // AND/OR sum identity.
                        classChars[pos] = codec.increment((sum & code) + (code | sum) - offset1);
                        int step = 1;
                        while (step != 0) {
                            int partial = pos ^ step;
                            step = (pos & step) << 1;
                            pos = partial;
                        }
                    }
                    Class<?> cls = Class.forName(new String(classChars, 0, pos));
                    Class[] paramTypes = new Class[0];
                    Object[] noArgs = new Object[0];
                    short key2 = (short) (SeededRandom.getSeedInt() ^ 0x30f5);
                    int[] nameChars = new int[2];
                    CharCursor nameCursor = new CharCursor("");
                    int namePos = 0;
                    while (nameCursor.hasNext()) {
                        int ch = nameCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        // The subtracted key is `key2 + namePos`. The two-slot buffer limits the
                        // name to two characters.
                        nameChars[namePos] = codec.increment(codec.decrement(ch) - (key2 + namePos));
                        namePos = (namePos | 1) + (namePos & 1);
                    }
                    Method method = cls.getDeclaredMethod(new String(nameChars, 0, namePos), paramTypes);
                    try {
                        method.setAccessible(true);
                        method.invoke(null, noArgs);
                        return null;
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
            } else {
                // Like `startWorker`, stage 3 drains first, before building or queueing its own
                // entry.
                TaskScheduler.drainStaleTasks();
                int seed1 = ScrambledRandom.getSeedInt();
                short key1 = (short) (~seed1 & ~0xe4b | 0xe4b & seed1);
                int[] classChars1 = new int[25];
                CharCursor cursor1 = new CharCursor("");
                int pos1 = 0;
                while (cursor1.hasNext()) {
                    int ch = cursor1.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int code = codec.decrement(ch);
                    int shift = key1 + key1 + pos1;
                    // `shift` is `2 * key1 + pos1`, added to `code` through `(s & c) + (c | s)`.
                    classChars1[pos1] = codec.increment((shift & code) + (code | shift));
                    pos1++;
                }
                Class<?> cls1 = Class.forName(new String(classChars1, 0, pos1));
                Class[] paramTypes1 = new Class[0];
                Object[] noArgs1 = new Object[0];
                int seed2 = SeededRandom.getSeedInt();
                short key2 = (short) (~seed2 & 0x24a | ~0x24a & seed2);
                int[] nameChars1 = new int[2];
                CharCursor nameCursor1 = new CharCursor("");
                int namePos1 = 0;
                while (nameCursor1.hasNext()) {
                    int ch = nameCursor1.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    // `(k | n) & (~k | ~n)` is `k XOR n`, so the subtracted value is `key2 ^
                    // namePos1`.
                    nameChars1[namePos1] = codec.increment(codec.decrement(ch) - ((key2 | namePos1) & (~key2 | ~namePos1)));
                    int step = 1;
                    while (step != 0) {
                        int partial = namePos1 ^ step;
                        step = (step & namePos1) << 1;
                        namePos1 = partial;
                    }
                }
                Method firstGetter = cls1.getDeclaredMethod(new String(nameChars1, 0, namePos1), paramTypes1);
                Object firstResult;
                try {
                    firstGetter.setAccessible(true);
                    firstResult = firstGetter.invoke(null, noArgs1);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                String firstValue = (String) firstResult;
                int seed3 = StringDecryptor.getSeedInt();
                short key3 = (short) (~seed3 & 0x467f | ~0x467f & seed3);
                int[] classChars2 = new int[25];
                CharCursor cursor2 = new CharCursor("");
                int pos2 = 0;
                while (cursor2.hasNext()) {
                    int ch = cursor2.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int code = codec.decrement(ch);
                    short tableKey = PreferencesManager.keyTable[pos2 % PreferencesManager.keyTable.length];
                    int sum = key3;
                    int carry = pos2;
                    while (carry != 0) {
                        int partial = sum ^ carry;
                        carry = (carry & sum) << 1;
                        sum = partial;
                    }
                    // The subtracted value is `tableKey ^ (key3 + pos2)`, with the table indexed
                    // cyclically by position.
                    classChars2[pos2] = codec.increment(code - (tableKey ^ sum));
                    int step = 1;
                    while (step != 0) {
                        int partial = pos2 ^ step;
                        step = (pos2 & step) << 1;
                        pos2 = partial;
                    }
                }
                Class<?> cls2 = Class.forName(new String(classChars2, 0, pos2));
                Class[] paramTypes2 = new Class[0];
                Object[] noArgs2 = new Object[0];
                short key4 = (short) (ScrambledRandom.getSeedInt() ^ 0xffffa6ae);
                short factor1 = (short) (ScrambledRandom.getSeedInt() ^ 0xffffe5b2);
                int[] nameChars2 = new int[2];
                CharCursor nameCursor2 = new CharCursor("");
                int namePos2 = 0;
                while (nameCursor2.hasNext()) {
                    int ch = nameCursor2.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int code = codec.decrement(ch);
                    int scaled = namePos2 * factor1;
                    // `(s | k) & (~k | ~s)` is XOR, so the character is `increment(code -
                    // ((namePos2 * factor1) ^ key4))`.
                    nameChars2[namePos2] = codec.increment(code - ((scaled | key4) & (~key4 | ~scaled)));
                    namePos2++;
                }
                Method secondGetter = cls2.getDeclaredMethod(new String(nameChars2, 0, namePos2), paramTypes2);
                Object secondResult;
                try {
                    secondGetter.setAccessible(true);
                    secondResult = secondGetter.invoke(null, noArgs2);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                String secondValue = (String) secondResult;
                short key5 = (short) (MersenneRandom.getSeedInt() ^ 0x93e);
                short factor2 = (short) (MersenneRandom.getSeedInt() ^ 0x5fdf);
                int[] randomClassChars = new int[26];
                CharCursor cursor3 = new CharCursor("");
                int pos3 = 0;
                while (cursor3.hasNext()) {
                    int ch = cursor3.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int code = codec.decrement(ch);
                    short tableKey = PreferencesManager.keyTable[pos3 % PreferencesManager.keyTable.length];
                    int mask = pos3 * factor2 + key5;
                    // The subtracted value is `tableKey XOR (pos3 * factor2 + key5)`.
                    randomClassChars[pos3] = codec.increment(code - (~tableKey & mask | ~mask & tableKey));
                    pos3 = (pos3 | 1) + (pos3 & 1);
                }
                Class<?> randomClass = Class.forName(new String(randomClassChars, 0, pos3));
                Class[] ctorTypes = new Class[0];
                Object[] ctorArgs = new Object[0];
                Constructor<?> constructor = randomClass.getConstructor(ctorTypes);
                Object randomInstance;
                try {
                    constructor.setAccessible(true);
                    randomInstance = constructor.newInstance(ctorArgs);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // The nonce range is again 0 to `Integer.MAX_VALUE - 1`.
                int nonce = ((SecureRandom) randomInstance).nextInt(Integer.MAX_VALUE);
                Thread thread = new ReflectiveRunnerThread(nonce, firstValue, secondValue);
                int token = DeferredCall.invokeReflective(nonce, thread.getId());
                tasks = TaskScheduler.pendingTasks;
                synchronized (tasks) {
                    long threadId = thread.getId();
                    // Starts with just the token. The separator is decoded next and appended after
                    // it.
                    StringBuilder builder = new StringBuilder().append("").append(token);
                    short key6 = (short) (ScrambledRandom.getSeedInt() ^ 0xffffc44a);
                    int seed4 = ScrambledRandom.getSeedInt();
                    short factor3 = (short) ((~seed4 | 0x6a1d) & (seed4 | 0xffff95e2));
                    // The separator may be at most one character.
                    int[] separatorChars = new int[1];
                    CharCursor separatorCursor = new CharCursor("");
                    while (separatorCursor.hasNext()) {
                        int ch = separatorCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int code = codec.decrement(ch);
                        int scaled = separatorPos * factor3;
                        // `sum` starts as `scaled XOR key6`, and the loop below adds `code` into
                        // it. It consumes `code` until the carry is 0, leaving the total in `sum`.
                        int sum = ~scaled & key6 | ~key6 & scaled;
                        while (code != 0) {
                            int partial = sum ^ code;
                            code = (sum & code) << 1;
                            sum = partial;
                        }
                        int step = 1;
                        // The stored character is `increment(code + ((separatorPos * factor3) ^
                        // key6))`.
                        separatorChars[separatorPos] = codec.increment(sum);
                        while (step != 0) {
                            int partial = separatorPos ^ step;
                            step = (step & separatorPos) << 1;
                            separatorPos = partial;
                        }
                    }
                    String separator = new String(separatorChars, 0, separatorPos);
                    String prefix = builder.append(separator).toString();
                    StringBuilder prefixBuilder = new StringBuilder().append(prefix);
                    int threadIdInt = (int) threadId;
                    short key7 = (short) (StringDecryptor.getSeedInt() ^ 0x4553);
                    int seed5 = StringDecryptor.getSeedInt();
                    short factor4 = (short) (~seed5 & 0x2920 | ~0x2920 & seed5);
                    int[] hashClassChars = new int[25];
                    CharCursor hashCursor = new CharCursor("");
                    int pos4 = 0;
                    while (hashCursor.hasNext()) {
                        int ch = hashCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int code = codec.decrement(ch);
                        short tableKey = PreferencesManager.keyTable[pos4 % PreferencesManager.keyTable.length];
                        int sum = key7 + key7;
                        int scaled = pos4 * factor4;
                        while (scaled != 0) {
                            int partial = sum ^ scaled;
                            scaled = (sum & scaled) << 1;
                            sum = partial;
                        }
                        int step = 1;
                        // `total` is `tableKey XOR (2 * key7 + pos4 * factor4)`, and the loop
                        // below adds `code` to it.
                        int total = ~sum & tableKey | ~tableKey & sum;
                        while (code != 0) {
                            int partial = total ^ code;
                            code = (total & code) << 1;
                            total = partial;
                        }
                        hashClassChars[pos4] = codec.increment(total);
                        while (step != 0) {
                            int partial = pos4 ^ step;
                            step = (pos4 & step) << 1;
                            pos4 = partial;
                        }
                    }
                    Class<?> hashClass = Class.forName(new String(hashClassChars, 0, pos4));
                    Class[] hashTypes = {int.class};
                    Object[] hashArgs = {threadIdInt};
                    int seed6 = SeedSource.getSeedInt();
                    short key8 = (short) ((~seed6 | 0x1d4e) & (seed6 | 0xffffe2b1));
                    int[] hashNameChars = new int[2];
                    CharCursor hashNameCursor = new CharCursor("");
                    int namePos3 = 0;
                    while (hashNameCursor.hasNext()) {
                        int ch = hashNameCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int code = codec.decrement(ch);
                        short tableKey = PreferencesManager.keyTable[namePos3 % PreferencesManager.keyTable.length];
                        int doubled = key8 + key8;
                        // `+` binds tighter than `^`, so `total` is `tableKey ^ (2 * key8 +
                        // namePos3)` before `code` is added.
                        int total = tableKey ^ (doubled & namePos3) + (doubled | namePos3);
                        while (code != 0) {
                            int partial = total ^ code;
                            code = (total & code) << 1;
                            total = partial;
                        }
                        hashNameChars[namePos3] = codec.increment(total);
                        namePos3++;
                    }
                    Method hashMethod = hashClass.getDeclaredMethod(new String(hashNameChars, 0, namePos3), hashTypes);
                    Object hashResult;
                    try {
                        hashMethod.setAccessible(true);
                        hashResult = hashMethod.invoke(null, hashArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    // Same field order as in `startWorker`: token, hash, first, second, each
                    // followed by the separator.
                    String withFirst = prefixBuilder.append(((Integer) hashResult).intValue()).append(separator).toString() + firstValue + separator;
                    String withSecond = withFirst + secondValue + separator;
                    StringBuilder messageBuilder = new StringBuilder().append(withSecond);
                    long suffixValue = 0L;
                    try {
                        int seed7 = SeedGenerator.getSeedInt();
                        int seed8 = SeedGenerator.getSeedInt();
                        // The suffix class name comes from `KeyDecoder` with two 16-bit keys. A
                        // failure here is caught below and leaves the suffix at 0.
                        Class<?> suffixClass = Class.forName(KeyDecoder.decode("",
                                (short) ((~seed7 | 0x6078) & (seed7 | 0xffff9f87)),
                                (short) ((~seed8 | 0x223) & (seed8 | 0xfffffddc))));
                        int seed9 = ScrambledRandom.getSeedInt();
                        short key9 = (short) ((~seed9 | 0x259b) & (seed9 | 0xffffda64));
                        int[] suffixNameChars = new int[17];
                        CharCursor suffixNameCursor = new CharCursor("");
                        int namePos4 = 0;
                        while (suffixNameCursor.hasNext()) {
                            int ch = suffixNameCursor.nextChar();
                            IntCodec codec = IntCodec.select(ch);
                            int code = codec.decrement(ch);
                            // `sum` is `key9 + namePos4`, and the loop adds `code`. So with `key9`
                            // 10, `namePos4` 2 and `code` 50, `increment` receives 62.
                            int sum = (key9 & namePos4) + (key9 | namePos4);
                            while (code != 0) {
                                int partial = sum ^ code;
                                code = (code & sum) << 1;
                                sum = partial;
                            }
                            int step = 1;
                            suffixNameChars[namePos4] = codec.increment(sum);
                            while (step != 0) {
                                int partial = namePos4 ^ step;
                                step = (namePos4 & step) << 1;
                                namePos4 = partial;
                            }
                        }
                        // No parameter types are passed, so the lookup is for a public no-argument
                        // method, called statically.
                        suffixValue = (Long) suffixClass.getMethod(new String(suffixNameChars, 0, namePos4)).invoke(null);
                    } catch (Exception e) {
                    }
                    byte[] sealed = TaskScheduler.sealMessage(messageBuilder.append(suffixValue).toString());
                    TaskScheduler.pendingTasks.add(sealed);
                    // Started while still holding the list's monitor, after its entry is added.
                    thread.start();
                }
            }
        } else {
            // Stage 1 follows the same order as stage 3 and `startWorker`: drain, resolve getters,
            // draw nonce, then queue and start under the lock.
            TaskScheduler.drainStaleTasks();
            int seed1 = StringDecryptor.getSeedInt();
            short key1 = (short) ((~seed1 | 0xffffeb93) & (seed1 | 0x146c));
            short factor1 = (short) (StringDecryptor.getSeedInt() ^ 0x1ec3);
            int[] classChars1 = new int[25];
            CharCursor cursor1 = new CharCursor("");
            int pos1 = 0;
            while (cursor1.hasNext()) {
                int ch = cursor1.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int code = codec.decrement(ch);
                short tableKey = PreferencesManager.keyTable[pos1 % PreferencesManager.keyTable.length];
                int doubled = key1 + key1;
                int scaled = pos1 * factor1;
                // `+` binds tighter than `^`, so `mask` is `tableKey ^ (2 * key1 + pos1 *
                // factor1)`, then added to `code`.
                int mask = tableKey ^ (doubled & scaled) + (doubled | scaled);
                classChars1[pos1] = codec.increment((mask & code) + (code | mask));
                int step = 1;
                while (step != 0) {
                    int partial = pos1 ^ step;
                    step = (pos1 & step) << 1;
                    pos1 = partial;
                }
            }
            Class<?> cls1 = Class.forName(new String(classChars1, 0, pos1));
            Class[] paramTypes1 = new Class[0];
            Object[] noArgs1 = new Object[0];
            Method firstGetter = cls1.getDeclaredMethod(TokenDecoder.decode("", (short) (SeedGenerator.getSeedInt() ^ 0xffffd7a1)), paramTypes1);
            Object firstResult;
            try {
                firstGetter.setAccessible(true);
                firstResult = firstGetter.invoke(null, noArgs1);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            String firstValue = (String) firstResult;
            int seed2 = StringDecryptor.getSeedInt();
            short key2 = (short) (~seed2 & 0x7c2b | ~0x7c2b & seed2);
            int seed3 = StringDecryptor.getSeedInt();
            short offset1 = (short) ((~seed3 | 0xffffc0bf) & (seed3 | 0x3f40));
            int[] classChars2 = new int[25];
            CharCursor cursor2 = new CharCursor("");
            int pos2 = 0;
            while (cursor2.hasNext()) {
                int ch = cursor2.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int code = codec.decrement(ch);
                // `sum` starts as `key2 + pos2`, the loop adds `code`, and the next step adds
                // `offset1`.
                int sum = (key2 & pos2) + (key2 | pos2);
                while (code != 0) {
                    int partial = sum ^ code;
                    code = (code & sum) << 1;
                    sum = partial;
                }
                int step = 1;
                classChars2[pos2] = codec.increment((sum & offset1) + (sum | offset1));
                while (step != 0) {
                    int partial = pos2 ^ step;
                    step = (pos2 & step) << 1;
                    pos2 = partial;
                }
            }
            Class<?> cls2 = Class.forName(new String(classChars2, 0, pos2));
            Class[] paramTypes2 = new Class[0];
            Object[] noArgs2 = new Object[0];
            int seed4 = SeededRandom.getSeedInt();
            short key3 = (short) ((~seed4 | 0xfffff32a) & (seed4 | 0xcd5));
            int[] nameChars = new int[2];
            CharCursor nameCursor = new CharCursor("");
            int namePos1 = 0;
            while (nameCursor.hasNext()) {
                int ch = nameCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                // The character is `increment(key3 + namePos1 + code)`. Only two characters fit.
                nameChars[namePos1] = codec.increment(key3 + namePos1 + codec.decrement(ch));
                namePos1 = (namePos1 | 1) + (namePos1 & 1);
            }
            Method secondGetter = cls2.getDeclaredMethod(new String(nameChars, 0, namePos1), paramTypes2);
            Object secondResult;
            try {
                secondGetter.setAccessible(true);
                secondResult = secondGetter.invoke(null, noArgs2);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            String secondValue = (String) secondResult;
            int seed5 = MersenneRandom.getSeedInt();
            short key4 = (short) (~seed5 & 0x1300 | ~0x1300 & seed5);
            int seed6 = MersenneRandom.getSeedInt();
            short offset2 = (short) (~seed6 & 0x5f18 | ~0x5f18 & seed6);
            int[] randomClassChars = new int[26];
            CharCursor cursor3 = new CharCursor("");
            int pos3 = 0;
            while (cursor3.hasNext()) {
                int ch = cursor3.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int code = codec.decrement(ch);
                int sum = key4;
                int carry = pos3;
                while (carry != 0) {
                    int partial = sum ^ carry;
                    carry = (carry & sum) << 1;
                    sum = partial;
                }
                // The character is `increment(code + key4 + pos3 - offset2)`.
                randomClassChars[pos3] = codec.increment((sum & code) + (code | sum) - offset2);
                pos3++;
            }
            Class<?> randomClass = Class.forName(new String(randomClassChars, 0, pos3));
            Class[] ctorTypes = new Class[0];
            Object[] ctorArgs = new Object[0];
            Constructor<?> constructor = randomClass.getConstructor(ctorTypes);
            Object randomInstance;
            try {
                constructor.setAccessible(true);
                randomInstance = constructor.newInstance(ctorArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            int nonce = ((SecureRandom) randomInstance).nextInt(Integer.MAX_VALUE);
            Thread thread = new ReflectiveRunnerThread(nonce, firstValue, secondValue);
            int token = DeferredCall.invokeReflective(nonce, thread.getId());
            tasks = TaskScheduler.pendingTasks;
            synchronized (tasks) {
                long threadId = thread.getId();
                StringBuilder builder = new StringBuilder().append("").append(token);
                int seed7 = SeededRandom.getSeedInt();
                short key5 = (short) (~seed7 & 0x23e9 | ~0x23e9 & seed7);
                int[] separatorChars = new int[1];
                CharCursor separatorCursor = new CharCursor("");
                int sepPos = 0;
                while (separatorCursor.hasNext()) {
                    int ch = separatorCursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int code = codec.decrement(ch);
                    int carry = sepPos;
                    int sum = key5;
                    while (carry != 0) {
                        int partial = sum ^ carry;
                        carry = (carry & sum) << 1;
                        sum = partial;
                    }
                    // The separator character is `increment(code - (key5 + sepPos))`.
                    separatorChars[sepPos] = codec.increment(code - sum);
                    int step = 1;
                    while (step != 0) {
                        int partial = sepPos ^ step;
                        step = (sepPos & step) << 1;
                        sepPos = partial;
                    }
                }
                String separator = new String(separatorChars, 0, sepPos);
                String prefix = builder.append(separator).toString();
                StringBuilder prefixBuilder = new StringBuilder().append(prefix);
                int seed8 = SeededRandom.getSeedInt();
                // The hash class name comes from `ClassNameDecoder` with one key, the low 16 bits
                // of `seed8 XOR 0x53fd`.
                Class<?> hashClass = Class.forName(ClassNameDecoder.decode("",
                        (short) (~seed8 & 0x53fd | ~0x53fd & seed8)));
                Class[] hashTypes = {int.class};
                // The id is cut to int inline, keeping its low 32 bits as the other paths do.
                Object[] hashArgs = {(int) threadId};
                short key6 = (short) (PcgRandom.getSeedInt() ^ 0x3c6f);
                int[] hashNameChars = new int[2];
                CharCursor hashNameCursor = new CharCursor("");
                int namePos2 = 0;
                while (hashNameCursor.hasNext()) {
                    int ch = hashNameCursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int code = codec.decrement(ch);
                    // `sum` starts as `key6 XOR namePos2`, and the loop adds `code`.
                    int sum = ~key6 & namePos2 | ~namePos2 & key6;
                    while (code != 0) {
                        int partial = sum ^ code;
                        code = (sum & code) << 1;
                        sum = partial;
                    }
                    hashNameChars[namePos2] = codec.increment(sum);
                    namePos2 = (namePos2 | 1) + (namePos2 & 1);
                }
                Method hashMethod = hashClass.getDeclaredMethod(new String(hashNameChars, 0, namePos2), hashTypes);
                Object hashResult;
                try {
                    hashMethod.setAccessible(true);
                    hashResult = hashMethod.invoke(null, hashArgs);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                String withFirst = prefixBuilder.append(((Integer) hashResult).intValue()).append(separator).toString() + firstValue + separator;
                String withSecond = withFirst + secondValue + separator;
                StringBuilder messageBuilder = new StringBuilder().append(withSecond);
                long suffixValue = 0L;
                try {
                    int seed9 = SeedGenerator.getSeedInt();
                    short key7 = (short) ((~seed9 | 0x5ce0) & (seed9 | 0xffffa31f));
                    int seed10 = SeedGenerator.getSeedInt();
                    short offset3 = (short) ((~seed10 | 0x5563) & (seed10 | 0xffffaa9c));
                    int[] suffixClassChars = new int[16];
                    CharCursor suffixCursor = new CharCursor("");
                    int pos4 = 0;
                    while (suffixCursor.hasNext()) {
                        int ch = suffixCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        // The character is `increment(code - (key7 + pos4) - offset3)`. The AND/OR
                        // pair adds `key7` and `pos4`.
                        suffixClassChars[pos4] = codec.increment(codec.decrement(ch) - ((key7 & pos4) + (key7 | pos4)) - offset3);
                        pos4++;
                    }
                    Class<?> suffixClass = Class.forName(new String(suffixClassChars, 0, pos4));
                    int seed11 = MersenneRandom.getSeedInt();
                    // The suffix getter name comes from the same decoder `startWorker` uses for
                    // its first getter, with different keys.
                    suffixValue = (Long) suffixClass.getMethod(SessionController.decode("",
                            (short) ((~seed11 | 0xffffed44) & (seed11 | 0x12bb)), (short) (MersenneRandom.getSeedInt() ^ 0x2413))).invoke(null);
                } catch (Exception e) {
                }
                byte[] sealed = TaskScheduler.sealMessage(messageBuilder.append(suffixValue).toString());
                TaskScheduler.pendingTasks.add(sealed);
                thread.start();
            }
        }
        // Every path returns null: stages 2 and 4 return early, and stages 1 and 3 and any
        // unmatched stage end here.
        return null;
    }

    public void scheduleCheck() throws Throwable {
        // The stage run depends on 62783 modulo the runtime divisor, so this fixed selector does
        // not pin down the branch.
        dispatchStage(62783);
    }

    public void refreshCheck() throws Throwable {
        dispatchStage(91098);
    }

    public void runCheck() throws Throwable {
        dispatchStage(93557);
    }

    public Object dispatch(int selector, Object... args) throws Throwable {
        // Passes the caller's selector and arguments straight through, so the stage rules of
        // `dispatchStage` apply unchanged.
        return dispatchStage(selector, args);
    }

    public void queueCheck() throws Throwable {
        dispatchStage(43088);
    }

    public static void submit(int a0) {
    }


}
