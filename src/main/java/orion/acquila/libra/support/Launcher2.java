/*
 * Carries out a gated chain of reflective calls. start passes a fixed op to dispatch, which goes
 * on only when that op passes a modulus test against PcgRandom.nextInt. It then rewrites shared
 * static counters and marks a new SecurityState as rooted. It gets a SecurityTaskManager from a
 * static method found by reflection, passes it that state, logs a built message and sends logs.
 * Last, it hands a new StartupTask3 and a 2000 to 4000 ms delay to a method on a Handler bound to
 * a reflectively obtained Looper.
 */
package orion.acquila.libra.support;

import android.os.Handler;
import android.os.Looper;

import com.pelriren.softpos.log.LogWorker;
import com.pelriren.softpos.log.SoftPosLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

public class Launcher2 {
    public static void start() throws Throwable {
        dispatch(14774);
    }

    /**
     * Returns null on every path that completes and never reads args; a reflective target's
     * exception reaches the caller as its own cause, not as InvocationTargetException.
     */
    public static Object dispatch(int op, Object... args) throws Throwable {
        // The rest runs only when op modulo (PcgRandom.nextInt() ^ 0xeaea77f8) equals 2, so the
        // outcome depends on the generator's next value; a zero divisor would throw
        // ArithmeticException.
        if (op % (PcgRandom.nextInt() ^ 0xeaea77f8) != 2) {
            return null;
        }
        int settingsCounter = Settings2.counter;
        int intSlot = FieldResolver.intSlot;
        int offset = RequestEncryptor.offset;
        // Saves GlobalState.index before the next statement overwrites it; the saved value is
        // later added to a string position to set the runtime level.
        ReflectiveTaskRunner2.counter = GlobalState.index;
        // (a & b) + (a | b) equals a + b, so the new index is counter + intSlot - (2 *
        // SessionState.counter - ListUtils2.state); for example 5, 3, 4 and 1 give 5 + 3 - 7 = 1.
        GlobalState.index = (settingsCounter & intSlot) + (settingsCounter | intSlot) - (SessionState.counter * 2 - ListUtils2.state);
        SecurityState securityState = new SecurityState();
        if (Math.random() * 100.0 < 0.0) {
            ReceiverRegistrar.flags = ListUtils2.state - (ReflectionCaller.callCount * 2 - FieldResolver.intSlot);
        }
        // This rooted state is the single argument later passed to the manager method.
        securityState.setRooted(true);
        String text = ReflectiveKernelTask.text;
        int seed2 = PcgRandom.nextInt();
        int seed3 = PcgRandom.nextInt();
        // (~s & k) | (~k & s) is s ^ k, so both keys are a seed xor its constant cut to 16 bits;
        // probe is ReflectiveKernelTask.text followed by the returned string.
        String probe = text + ErrorNotifier.decodeString("", (short) (~seed2 & 0x3112 | ~0x3112 & seed2),
                (short) (~seed3 & 0xb8 | ~0xb8 & seed3));
        // Repeats while NamedBlob.isFlagSet(Settings2.counter) holds; apart from exceptions, it
        // ends only when the flag turns false or probe fails to match one of the built patterns.
        while (NamedBlob.isFlagSet(Settings2.counter)) {
            if (AppContextHolder.isActive(GlobalState.index)) {
                short key1 = (short) (StringDecryptor.getSeedInt() ^ 0x59d7);
                int seed4 = StringDecryptor.getSeedInt();
                // Same xor identity: key2 is seed4 ^ 0x623f.
                short key2 = (short) (~seed4 & 0x623f | ~0x623f & seed4);
                int[] codes = new int[5];
                CharCursor cursor = new CharCursor("");
                int index = 0;
                // Each character is decremented by the IntCodec chosen for it, combined with
                // index-dependent keys, then incremented back; codes holds five code points, so a
                // longer input would throw ArrayIndexOutOfBoundsException.
                while (cursor.hasNext()) {
                    int ch = cursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int value = codec.decrement(ch);
                    short mask = KeyTable.keyTable[index % KeyTable.keyTable.length];
                    int addend = key1;
                    int sum = addend;
                    // This carry loop is bitwise addition; since sum starts equal to addend, it
                    // ends as 2 * key1.
                    while (addend != 0) {
                        int partial = sum ^ addend;
                        addend = (sum & addend) << 1;
                        sum = partial;
                    }
                    int scaled = index * key2;
                    // (a & b) + (a | b) adds, so shift = 2 * key1 + index * key2.
                    int shift = (sum & scaled) + (sum | scaled);
                    // (m | s) & (~m | ~s) is m ^ s, so the stored code is increment((mask ^ shift)
                    // + value).
                    codes[index] = codec.increment(((mask | shift) & (~mask | ~shift)) + value);
                    index++;
                }
                // The built string is the regular expression, and String.matches requires it to
                // match the whole of probe.
                if (!probe.matches(new String(codes, 0, index))) {
                    break;
                }
            }
            int seed4 = SeedGenerator.getSeedInt();
            // 0xffffd383 is ~0x2c7c, and (~s | k) & (s | ~k) is ~(s ^ k), so key1 is the
            // complement of seed4 ^ 0x2c7c cut to 16 bits.
            short key1 = (short) ((~seed4 | 0x2c7c) & (seed4 | 0xffffd383));
            int[] codes = new int[9];
            CharCursor cursor = new CharCursor("");
            int index = 0;
            while (cursor.hasNext()) {
                int ch = cursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int value = codec.decrement(ch);
                // + binds tighter than ^ in Java, so sum = tableEntry ^ (2 * key1 + index); the
                // carry loop below then adds value.
                int sum = KeyTable.keyTable[index % KeyTable.keyTable.length] ^ key1 + key1 + index;
                while (value != 0) {
                    int partial = sum ^ value;
                    value = (value & sum) << 1;
                    sum = partial;
                }
                codes[index] = codec.increment(sum);
                index++;
            }
            if (!probe.matches(new String(codes, 0, index))) {
                break;
            }
        }
        int seed4 = SeedGenerator.getSeedInt();
        // (~s & ~k) | (k & s) is ~(s ^ k), the complement of seed4 ^ 0x48aa.
        short key1 = (short) (~seed4 & ~0x48aa | 0x48aa & seed4);
        short key2 = (short) (SeedGenerator.getSeedInt() ^ 0xffff840f);
        int[] codes = new int[25];
        CharCursor cursor = new CharCursor("");
        int index = 0;
        // Each code is increment(key1 + index + decrement(ch) + key2), and the carry loop adds 1
        // to index, which ends as the length given to new String.
        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = key1 + index + codec.decrement(ch);
            codes[index] = codec.increment((value & key2) + (value | key2));
            int carry = 1;
            while (carry != 0) {
                int partial = index ^ carry;
                carry = (index & carry) << 1;
                index = partial;
            }
        }
        // Class.forName throws ClassNotFoundException for an unknown name, and new String throws
        // IllegalArgumentException for an invalid code point.
        Class<?> taskClass = Class.forName(new String(codes, 0, index));
        Class[] noTypes = new Class[0];
        Object[] noArgs = new Object[0];
        int seed5 = StringDecryptor.getSeedInt();
        // 0xffffacda is ~0x5325 and (~s | ~k) & (s | k) is s ^ k, so key3 is seed5 ^ 0x5325.
        short key3 = (short) ((~seed5 | 0xffffacda) & (seed5 | 0x5325));
        int[] codes1 = new int[2];
        CharCursor cursor1 = new CharCursor("");
        int index1 = 0;
        while (cursor1.hasNext()) {
            int ch = cursor1.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = codec.decrement(ch);
            int sum = key3;
            int addend = index1;
            while (addend != 0) {
                int partial = sum ^ addend;
                addend = (sum & addend) << 1;
                sum = partial;
            }
            // sum is key3 + index1, and (a & b) + (a | b) adds, giving increment(key3 + index1 +
            // value).
            codes1[index1] = codec.increment((sum & value) + (sum | value));
            int carry = 1;
            while (carry != 0) {
                int partial = index1 ^ carry;
                carry = (index1 & carry) << 1;
                index1 = partial;
            }
        }
        // getDeclaredMethod finds a no-parameter method declared on taskClass itself, including a
        // non-public one, which setAccessible then allows to be called.
        Method declaredMethod = taskClass.getDeclaredMethod(new String(codes1, 0, index1), noTypes);
        Object result;
        try {
            declaredMethod.setAccessible(true);
            // The null receiver requires a static target; its result is cast to
            // SecurityTaskManager, so any other type throws ClassCastException.
            result = declaredMethod.invoke(null, noArgs);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        SecurityTaskManager taskManager = (SecurityTaskManager) result;
        // Only when verifyToken accepts DeferredTask3.text does DebugState.lastText become
        // ReflectiveKernelTask.text plus the built suffix; otherwise it keeps its earlier value,
        // which the string search further down reads.
        if (ErrorReporter4.verifyToken(DeferredTask3.text)) {
            StringBuilder builder = new StringBuilder().append(ReflectiveKernelTask.text);
            int seed6 = MersenneRandom.nextInt();
            short key4 = (short) (~seed6 & 0x32c8 | ~0x32c8 & seed6);
            short key5 = (short) (MersenneRandom.nextInt() ^ 0x6005);
            int[] codes2 = new int[8];
            CharCursor cursor2 = new CharCursor("");
            int index2 = 0;
            while (cursor2.hasNext()) {
                int ch = cursor2.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int value = codec.decrement(ch);
                int sum = key4;
                int addend = index2;
                while (addend != 0) {
                    int partial = sum ^ addend;
                    addend = (sum & addend) << 1;
                    sum = partial;
                }
                // Each code is increment(key4 + index2 + value - key5).
                codes2[index2] = codec.increment(sum + value - key5);
                index2++;
            }
            DebugState.lastText = builder.append(new String(codes2, 0, index2)).toString();
        }
        int seed6 = SeedSource.randomInt();
        // 0xffffe14a is ~0x1eb5, so key4 is ~(seed6 ^ 0x1eb5).
        short key4 = (short) ((~seed6 | 0x1eb5) & (seed6 | 0xffffe14a));
        int[] codes2 = new int[25];
        CharCursor cursor2 = new CharCursor("");
        int index2 = 0;
        while (cursor2.hasNext()) {
            int ch = cursor2.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = codec.decrement(ch);
            int sum = key4;
            int addend = index2;
            while (addend != 0) {
                int partial = sum ^ addend;
                addend = (addend & sum) << 1;
                sum = partial;
            }
            // Subtracts key4 + index2 from each decremented character.
            codes2[index2] = codec.increment(value - sum);
            index2++;
        }
        Class<?> managerClass = Class.forName(new String(codes2, 0, index2));
        short key5 = (short) (PcgRandom.nextInt() ^ 0x5193);
        int[] codes3 = new int[25];
        CharCursor cursor3 = new CharCursor("");
        int index3 = 0;
        while (cursor3.hasNext()) {
            int ch = cursor3.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = codec.decrement(ch);
            // After the carry loop, sum is 2 * key5 + index3.
            int sum = key5 + key5;
            int addend = index3;
            while (addend != 0) {
                int partial = sum ^ addend;
                addend = (sum & addend) << 1;
                sum = partial;
            }
            codes3[index3] = codec.increment(value - sum);
            // (i | 1) + (i & 1) is i + 1 for every i: 4 gives 5 + 0, and 5 gives 5 + 1.
            index3 = (index3 | 1) + (index3 & 1);
        }
        // The manager method is looked up by this single parameter type, and securityState is the
        // matching argument.
        Class[] stateTypes = {Class.forName(new String(codes3, 0, index3))};
        Object[] stateArgs = {securityState};
        short key6 = (short) (ScrambledRandom.nextInt2() ^ 0xffffd0d1);
        int[] codes4 = new int[2];
        CharCursor cursor4 = new CharCursor("");
        int index4 = 0;
        while (cursor4.hasNext()) {
            int ch = cursor4.nextChar();
            IntCodec codec = IntCodec.select(ch);
            // (~k & i) | (~i & k) is k ^ i, so each code is increment((key6 ^ index4) +
            // decrement(ch)).
            codes4[index4] = codec.increment((~key6 & index4 | ~index4 & key6) + codec.decrement(ch));
            index4 = (index4 | 1) + (index4 & 1);
        }
        // getMethod, unlike the earlier getDeclaredMethod, finds only public methods but also
        // inherited ones.
        Method method = managerClass.getMethod(new String(codes4, 0, index4), stateTypes);
        try {
            method.setAccessible(true);
            method.invoke(taskManager, stateArgs);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        if (ReflectiveLauncher.lastMessage == null) {
            String source = PollingThread.statusText;
            short key7 = (short) (SeedSource.randomInt() ^ 0xffffccd3);
            short key8 = (short) (SeedSource.randomInt() ^ 0xffffe00c);
            int[] codes5 = new int[5];
            CharCursor cursor5 = new CharCursor("");
            int index5 = 0;
            while (cursor5.hasNext()) {
                int ch = cursor5.nextChar();
                IntCodec codec = IntCodec.select(ch);
                // Each code is increment(decrement(ch) - (key7 + index5) - key8).
                codes5[index5] = codec.increment(codec.decrement(ch) - (key7 + index5) - key8);
                index5++;
            }
            String regex = new String(codes5, 0, index5);
            int seed7 = StringDecryptor.getSeedInt();
            short key10 = (short) (~seed7 & 0x6c35 | ~0x6c35 & seed7);
            int seed8 = StringDecryptor.getSeedInt();
            short key11 = (short) (~seed8 & 0x764e | ~0x764e & seed8);
            int[] codes6 = new int[2];
            CharCursor cursor6 = new CharCursor("");
            int index6 = 0;
            while (cursor6.hasNext()) {
                int ch = cursor6.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int value = codec.decrement(ch);
                int sum = key10;
                int addend = index6;
                while (addend != 0) {
                    int partial = sum ^ addend;
                    addend = (addend & sum) << 1;
                    sum = partial;
                }
                int diff = value - sum;
                // diff starts as value - (key10 + index6), and this carry loop adds key11.
                int rest = key11;
                while (rest != 0) {
                    int partial = diff ^ rest;
                    rest = (diff & rest) << 1;
                    diff = partial;
                }
                codes6[index6] = codec.increment(diff);
                int carry = 1;
                while (carry != 0) {
                    int partial = index6 ^ carry;
                    carry = (index6 & carry) << 1;
                    index6 = partial;
                }
            }
            source.replaceAll(regex, new String(codes6, 0, index6));
        }
        RiskWorker.reportEvent(901);
        TransactionHistorySaver.recordLength(Bootstrap4.endpoint);
        Random random = new Random();
        int callCount = ReflectionCaller.callCount;
        int nextInt = random.nextInt(2001);
        // nextInt(2001) yields 0 to 2000 and (a & b) + (a | b) adds, so delay is that value plus
        // 0x7d0 (2000), which is 2000 to 4000 ms; for example 150 gives 2150.
        int delay = (nextInt & 0x7d0) + (nextInt | 0x7d0);
        short key7 = (short) (PcgRandom.nextInt() ^ 0xc4a);
        int[] codes5 = new int[12];
        CharCursor cursor5 = new CharCursor("");
        int index5 = 0;
        while (cursor5.hasNext()) {
            int ch = cursor5.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = codec.decrement(ch);
            // sum starts at 2 * key7, the first loop adds key7 and the second adds index5, so each
            // code is increment(3 * key7 + index5 + value).
            int sum = key7 + key7;
            int addend = key7;
            while (addend != 0) {
                int partial = sum ^ addend;
                addend = (sum & addend) << 1;
                sum = partial;
            }
            int rest = index5;
            while (rest != 0) {
                int partial = sum ^ rest;
                rest = (sum & rest) << 1;
                sum = partial;
            }
            codes5[index5] = codec.increment(sum + value);
            index5++;
        }
        String message = new String(codes5, 0, index5);
        int seed8 = SeedStream.nextInt3();
        // 0xffffbaf0 is ~0x450f, so key9 is seed8 ^ 0x450f.
        short key9 = (short) ((~seed8 | 0xffffbaf0) & (seed8 | 0x450f));
        int[] codes6 = new int[7];
        CharCursor cursor6 = new CharCursor("");
        int index6 = 0;
        while (cursor6.hasNext()) {
            int ch = cursor6.nextChar();
            IntCodec codec = IntCodec.select(ch);
            // Each code is increment(decrement(ch) - (3 * key9 + index6)).
            codes6[index6] = codec.increment(codec.decrement(ch) - (key9 + key9 + key9 + index6));
            int carry = 1;
            while (carry != 0) {
                int partial = index6 ^ carry;
                carry = (index6 & carry) << 1;
                index6 = partial;
            }
        }
        String tag = new String(codes6, 0, index6);
        // The carry loop adds -4, so attempts goes from 3 to -1 and the body runs at most once,
        // only if NamedBlob.isFlagSet(1299) holds.
        int attempts = 3;
        while (attempts > 0 && NamedBlob.isFlagSet(1299)) {
            KeySpecFactory.clearIfNegative(attempts);
            int addend = -4;
            while (addend != 0) {
                int partial = attempts ^ addend;
                addend = (attempts & addend) << 1;
                attempts = partial;
            }
        }
        // Logs the built message under the built tag; LogWorker.immediateSendLog runs after the
        // possible update to GlobalState2.activeCount.
        SoftPosLogger.e(tag, message, false, true);
        if (PollingThread.statusText == null) {
            GlobalState2.activeCount = ReflectionCaller.callCount + 1;
        }
        LogWorker.immediateSendLog();
        int remainder = RequestEncryptor.offset % 4;
        short key11 = (short) (SeedStream.nextInt3() ^ 0x2466);
        int[] codes7 = new int[17];
        CharCursor cursor7 = new CharCursor("");
        int index7 = 0;
        while (cursor7.hasNext()) {
            int ch = cursor7.nextChar();
            IntCodec codec = IntCodec.select(ch);
            // Each code is increment(decrement(ch) - (key11 ^ index7)).
            codes7[index7] = codec.increment(codec.decrement(ch) - (key11 ^ index7));
            index7++;
        }
        Class<?> looperClass = Class.forName(new String(codes7, 0, index7));
        Class[] noTypes1 = new Class[0];
        Object[] noArgs1 = new Object[0];
        short key12 = (short) (StringDecryptor.getSeedInt() ^ 0x200a);
        int[] codes8 = new int[13];
        CharCursor cursor8 = new CharCursor("");
        int index8 = 0;
        while (cursor8.hasNext()) {
            int ch = cursor8.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = codec.decrement(ch);
            short mask = KeyTable.keyTable[index8 % KeyTable.keyTable.length];
            int shift = key12 + index8;
            // (~m & s) | (~s & m) is m ^ s, so each code subtracts tableEntry ^ (key12 + index8).
            codes8[index8] = codec.increment(value - (~mask & shift | ~shift & mask));
            index8++;
        }
        Method looperMethod = looperClass.getDeclaredMethod(new String(codes8, 0, index8), noTypes1);
        Object result1;
        try {
            looperMethod.setAccessible(true);
            // A static no-argument call whose result must be an android.os.Looper; the cast below
            // throws ClassCastException otherwise.
            result1 = looperMethod.invoke(null, noArgs1);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        Looper looper = (Looper) result1;
        // reverseBytes swaps the four bytes, so 0x12345678 becomes 0x78563412; the value is
        // negative only when the low byte of GlobalState.index has its top bit set.
        int reverseBytes = Integer.reverseBytes(GlobalState.index);
        if (reverseBytes < 0 && DatabaseLookupTask.checkFlag(SessionState.counter)) {
            int hashCode = FieldResolver.textSlot.hashCode();
            // The xor is zero only when reverseBytes equals the hash code of
            // FieldResolver.textSlot; a null textSlot would throw NullPointerException.
            if ((reverseBytes & ~hashCode | ~reverseBytes & hashCode) == 0) {
                int runnerCounter = ReflectiveTaskRunner2.counter;
                String source = DebugState.lastText;
                short key13 = (short) (ScrambledRandom.nextInt2() ^ 0xffffc7d3);
                short key14 = (short) (ScrambledRandom.nextInt2() ^ 0xffff853f);
                int[] codes9 = new int[4];
                CharCursor cursor9 = new CharCursor("");
                int index9 = 0;
                while (cursor9.hasNext()) {
                    int ch = cursor9.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int value = codec.decrement(ch);
                    int scaled = index9 * key14;
                    codes9[index9] = codec.increment(value - (~scaled & key13 | ~key13 & scaled));
                    int carry = 1;
                    while (carry != 0) {
                        int partial = index9 ^ carry;
                        carry = (index9 & carry) << 1;
                        index9 = partial;
                    }
                }
                // lastIndexOf returns -1 when the built string is absent, and a null
                // DebugState.lastText throws NullPointerException.
                int lastIndexOf = source.lastIndexOf(new String(codes9, 0, index9));
                // (a & b) + (a | b) adds, so the level is the saved counter plus the position; for
                // example 7 and 3 give 10, and 7 and -1 give 6.
                DatabaseQueryTask3.setRuntimeLevel((runnerCounter & lastIndexOf) + (runnerCounter | lastIndexOf));
            }
        }
        // The handler is bound to the reflectively obtained looper, so its work runs on that
        // looper's thread.
        Handler handler = new Handler(looper);
        if (PathUtils2.label == null) {
            String source = Bootstrap4.endpoint;
            int seed9 = SeedStream.nextInt3();
            int seed10 = SeedStream.nextInt3();
            String regex = ReflectiveTaskRunner3.decodeString("", (short) (~seed9 & 0x557a | ~0x557a & seed9),
                    (short) ((~seed10 | 0xffffdf06) & (seed10 | 0x20f9)));
            int seed11 = PcgRandom.nextInt();
            short key14 = (short) ((~seed11 | 0xfffff18c) & (seed11 | 0xe73));
            int seed12 = PcgRandom.nextInt();
            short key15 = (short) (~seed12 & 0x7fbc | ~0x7fbc & seed12);
            int[] codes9 = new int[2];
            CharCursor cursor9 = new CharCursor("");
            int index9 = 0;
            while (cursor9.hasNext()) {
                int ch = cursor9.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int value = codec.decrement(ch);
                int scaled = index9 * key15;
                // (~s & k) | (~k & s) is s ^ k, so each code is increment(((index9 * key15) ^
                // key14) + value).
                codes9[index9] = codec.increment((~scaled & key14 | ~key14 & scaled) + value);
                index9++;
            }
            source.replaceAll(regex, new String(codes9, 0, index9));
        }
        StartupTask3 startupTask = new StartupTask3();
        // Widens the delay to long to match the target method's long parameter.
        long delayMillis = delay;
        if (AppContextHolder.isActive(SessionState.counter)) {
            KeySpecFactory.clearIfNegative(0.03F);
        }
        int seed9 = SeedGenerator.getSeedInt();
        // 0xffffdf48 is ~0x20b7, so the first key is ~(seed9 ^ 0x20b7).
        Class<?> handlerClass = Class.forName(ClassNameDecoder.decode("",
                (short) ((~seed9 | 0x20b7) & (seed9 | 0xffffdf48)), (short) (SeedGenerator.getSeedInt() ^ 0xffffa6e6)));
        short key13 = (short) (StringDecryptor.getSeedInt() ^ 0x394f);
        int[] codes9 = new int[18];
        CharCursor cursor9 = new CharCursor("");
        int index9 = 0;
        while (cursor9.hasNext()) {
            int ch = cursor9.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = codec.decrement(ch);
            short mask = KeyTable.keyTable[index9 % KeyTable.keyTable.length];
            int shift = key13 + key13 + index9;
            int mixed = (~mask | ~shift) & (mask | shift);
            // mixed is mask ^ shift with shift = 2 * key13 + index9, and (a & b) + (a | b) adds,
            // so each code is increment(mixed + value).
            codes9[index9] = codec.increment((mixed & value) + (value | mixed));
            index9 = (index9 | 1) + (index9 & 1);
        }
        // The target takes a runtime-built type and a primitive long; callArgs matches it with the
        // new StartupTask3 and the boxed delay.
        Class[] argTypes = {Class.forName(new String(codes9, 0, index9)), long.class};
        Object[] callArgs = {startupTask, delayMillis};
        short key14 = (short) (SeededRandom.getSeedInt() ^ 0x593c);
        int seed10 = SeededRandom.getSeedInt();
        // 0xfffffbb1 is ~0x44e, so the second key is seed10 ^ 0x44e; getMethod needs a public
        // method.
        Method handlerMethod = handlerClass.getMethod(MethodNameDecoder.decode("", key14,
                (short) ((~seed10 | 0xfffffbb1) & (seed10 | 0x44e))), argTypes);
        try {
            handlerMethod.setAccessible(true);
            handlerMethod.invoke(handler, callArgs);
            return null;
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
