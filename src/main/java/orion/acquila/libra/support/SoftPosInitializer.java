/*
 * Initialises the SDK's security layer, then schedules a follow-up runner on a Looper after a
 * random delay. setupSdk does this only when its selector passes a modulo check. It builds a
 * SecurityState with hooking enabled, fetches a manager through a static getter and hands it the
 * state, and fills in configuration when none is held. It then logs, flushes the log, picks a
 * delay and posts a ReflectiveRunner2 through a Handler. Every class and method name is rebuilt
 * from a character buffer at run time, and several steps read and write shared static fields of
 * other classes.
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
import java.util.Random;

public class SoftPosInitializer {
    public static void initialize() throws Throwable {
        // Whether anything runs depends on 78786 modulo a value derived from what
        // PcgRandom.nextInt returns.
        setupSdk(78786);
    }

    public static Object setupSdk(int x, Object... args) throws Throwable {
        // A divisor of zero would throw ArithmeticException. Any other failed check returns null
        // at once.
        if (x % (PcgRandom.nextInt() ^ 0xeaea77f8) == 2) {
            // Advances phase 4 and then phase 2, in that order.
            for (int phase = 4; phase > 0; phase -= 2) {
                ScriptRunner.advancePhase(phase);
            }

            SecurityState state = new SecurityState();
            KeySpecFactory.clearIfNegative(Defaults.ratio);
            // The state is configured before it is handed to the manager further down.
            state.setHooking(true);

            // Decodes a numeric threshold
            int seed = SeedSource.randomInt();
            // Keeps the seed's bits where the constant has ones and flips the rest, which is the
            // seed XOR the constant's complement, cut to 16 bits.
            short key = (short) (~seed & ~0x2b1a | 0x2b1a & seed);
            int[] buf = new int[3];
            CharCursor cursor1 = new CharCursor("");
            int decoded = 0;

            while (cursor1.hasNext()) {
                int c = cursor1.nextChar();
                IntCodec codec1 = IntCodec.select(c);
                int v = codec1.decrement(c);
                int mask = key + key + key;
                // Each character is shifted back by three times the key plus its position. The
                // three-slot buffer allows at most three characters.
                buf[decoded] = codec1.increment(v - (mask + decoded));
                decoded++;
            }

            String thresholdEncrypted = new String(buf, 0, decoded);
            // The decoded text must be a base-10 int of at most three characters, such as 999 or a
            // sign and two digits; otherwise this throws NumberFormatException.
            int threshold = Integer.parseInt(thresholdEncrypted);

            while (NamedBlob.isFlagSet(threshold)) {
                // Runs only when threshold is below the text length minus 8. Each flagged position
                // lowers Defaults.ratio by GlobalState.index.
                for (int pos = threshold; pos < thresholdEncrypted.length() - 8; pos++) {
                    if (DatabaseLookupTask.checkFlag(pos) || DatabaseLookupTask.checkFlag(Flags.value)) {
                        Defaults.ratio -= (float) GlobalState.index;
                    }
                }

                // Every int satisfies one side, since a negative threshold is below any length, so
                // the outer loop body runs at most once.
                if (threshold <= thresholdEncrypted.length() || threshold >= 0) {
                    break;
                }
            }

            // Resolves the manager class and its static no-arg getter
            int seed1 = SeedSource.randomInt();
            // The two constants are complements in the low 16 bits, so each seed bit is kept where
            // the first constant has a one and flipped where it has a zero.
            short key1 = (short) ((~seed1 | 0x725a) & (seed1 | 0xffff8da5));
            int[] array1 = new int[25];
            int idx1 = 0;
            CharCursor iterator = new CharCursor("");

            while (iterator.hasNext()) {
                int ch = iterator.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int intCh = codec.decrement(ch);
                // Adds twice the key plus the position. The 25-slot buffer caps the class name
                // length.
                array1[idx1] = codec.increment(key1 + key1 + idx1 + intCh);
                idx1++;
            }

            Class<?> clz = Class.forName(new String(array1, 0, idx1));
            Class[] paramTypes = new Class[0];
            Object[] noArgs = new Object[0];

            int seed3 = PcgRandom.nextInt();
            short key3 = (short) ((~seed3 | 0xffff8124) & (seed3 | 0x7edb));
            int[] array = new int[2];
            int idx = 0;
            CharCursor iterator1 = new CharCursor("");

            while (iterator1.hasNext()) {
                int ch = iterator1.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int intCh = codec.decrement(ch);
                // Subtracts the key XOR the position. Only two characters fit, so the getter name
                // is at most two characters long.
                array[idx] = codec.increment(intCh - (key3 ^ idx));
                idx++;
            }

            // getDeclaredMethod also finds non-public methods, which setAccessible then lets
            // invoke call. The null receiver means the method must be static.
            Method getter = clz.getDeclaredMethod(new String(array, 0, idx), paramTypes);
            Object managerObj;
            try {
                getter.setAccessible(true);
                managerObj = getter.invoke(null, noArgs);
            } catch (InvocationTargetException ite) {
                // Unwrapping the cause makes callers see the getter's own exception instead of the
                // reflective wrapper.
                throw ite.getCause();
            }
            SecurityTaskManager manager = (SecurityTaskManager) managerObj;

            String configValue = ConfigHolder.value;
            // ConfigHolder.value is only read here, so this branch repeats on every run while it
            // stays null.
            if (configValue == null) {
                String text = TextStore.text;
                short key4 = (short) (SeedGenerator.nextSeed() ^ 0xffff9c81);
                int[] patternBuf = new int[7];
                CharCursor patternCursor = new CharCursor("");
                int patternIdx = 0;

                while (patternCursor.hasNext()) {
                    int ch = patternCursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int intCh = codec.decrement(ch);
                    // The key table is cycled by position modulo its length, so an empty table
                    // would throw ArithmeticException.
                    short tableKey = KeyTable.keyTable[patternIdx % KeyTable.keyTable.length];
                    int mask = key4 + patternIdx;
                    patternBuf[patternIdx] = codec.increment(intCh - (tableKey ^ mask));
                    patternIdx++;
                }

                String pattern = new String(patternBuf, 0, patternIdx);
                int seedA = SeedGenerator.nextSeed();
                int seedB = SeedGenerator.nextSeed();
                // replaceAll treats pattern as a regular expression and gives $ and backslash
                // special meaning in the replacement.
                configValue = text.replaceAll(pattern,
                        TextDecoder.decode("", (short) ((~seedA | 0x75e8) & (seedA | 0xffff8a17)),
                                (short) ((~seedB | 0x21ee) & (seedB | 0xffffde11))));
                ConfigApplier.apply(configValue);
            }

            // Resolves the class whose method receives the security state
            short key5 = (short) (SeedStream.nextInt3() ^ 0x110f);
            int seed5 = SeedStream.nextInt3();
            short key6 = (short) ((~seed5 | 0xffff8457) & (seed5 | 0x7ba8));
            int[] array2 = new int[25];
            int idx2 = 0;
            CharCursor it2 = new CharCursor("");

            while (it2.hasNext()) {
                int ch2 = it2.nextChar();
                IntCodec codec2 = IntCodec.select(ch2);
                int val2 = codec2.decrement(ch2);
                short tableKey = KeyTable.keyTable[idx2 % KeyTable.keyTable.length];
                // The mask changes per position: position 0 uses key5 alone, position 1 adds key6
                // once, and so on.
                int mask2 = idx2 * key6 + key5;
                array2[idx2] = codec2.increment(val2 - (tableKey ^ mask2));
                idx2++;
            }

            Class<?> c2 = Class.forName(new String(array2, 0, idx2));

            int seed6 = SeedStream.nextInt3();
            short key7 = (short) ((~seed6 | 0xffff9d44) & (seed6 | 0x62bb));
            int seed7 = SeedStream.nextInt3();
            short key8 = (short) (~seed7 & 0x2e5b | ~0x2e5b & seed7);
            int[] paramBuf = new int[25];
            int paramIdx = 0;
            CharCursor paramCursor = new CharCursor("");

            while (paramCursor.hasNext()) {
                int ch = paramCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                // Multiplication binds tighter than XOR, so this adds (position * key8) XOR key7
                // to the character.
                paramBuf[paramIdx] = codec.increment((paramIdx * key8 ^ key7) + codec.decrement(ch));
                paramIdx++;
            }

            // getMethod finds the target only if this single parameter type matches the method's
            // declared parameter exactly.
            Class[] paramTypes2 = new Class[]{Class.forName(new String(paramBuf, 0, paramIdx))};

            Object[] args2 = new Object[]{state};

            short key9 = (short) (SeedStream.nextInt3() ^ 0x36d4);
            int seed8 = SeedStream.nextInt3();
            short key10 = (short) (~seed8 & 0x15 | ~0x15 & seed8);
            int[] array3 = new int[2];
            int idx3 = 0;
            CharCursor it3 = new CharCursor("");

            while (it3.hasNext()) {
                int ch3 = it3.nextChar();
                IntCodec codec3 = IntCodec.select(ch3);
                int val3 = codec3.decrement(ch3);
                short tableKey = KeyTable.keyTable[idx3 % KeyTable.keyTable.length];
                int mask3 = key9 + key9 + idx3 * key10;
                array3[idx3] = codec3.increment((tableKey ^ mask3) + val3);
                idx3++;
            }

            // getMethod searches public methods, including inherited ones.
            Method method = c2.getMethod(new String(array3, 0, idx3), paramTypes2);
            try {
                method.setAccessible(true);
                // The method comes from c2 but is invoked on the manager, which must be an
                // instance of c2 or invoke throws IllegalArgumentException.
                method.invoke(manager, args2);
            } catch (InvocationTargetException ite) {
                throw ite.getCause();
            }

            int step = 3;
            if (Math.random() * 100.0 < 0) {
                int activeCount = GlobalState2.activeCount;
                if (activeCount == 1) {
                    Defaults.ratio += Defaults.ratio;
                    Defaults.ratio += Defaults.ratio;
                    Defaults.ratio -= Defaults.ratio * -2;
                } else if (activeCount == 2) {
                    Defaults.ratio += Defaults.ratio;
                    Defaults.ratio -= Defaults.ratio * -2;
                } else if (activeCount == 3) {
                    Defaults.ratio -= Defaults.ratio * -2;
                }
            }

            PhaseTracker.track(905);
            String logMessage = MessageDecoder.decode("", (short) (SeedCounter.nextSeed() ^ 0xffff9d8b));
            int seed9 = StringDecryptor.getSeedInt();
            short key11 = (short) ((~seed9 | 0xffffe698) & (seed9 | 0x1967));
            short key12 = (short) (StringDecryptor.getSeedInt() ^ 0x1aee);
            int[] tagBuf = new int[7];
            int tagIdx = 0;
            CharCursor tagCursor = new CharCursor("");

            while (tagCursor.hasNext()) {
                int ch = tagCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                tagBuf[tagIdx] = codec.increment(key11 + tagIdx + codec.decrement(ch) + key12);
                tagIdx++;
            }

            String logTag = new String(tagBuf, 0, tagIdx);
            // step starts at 3 and drops by 4, so the body runs at most once, and only when the
            // flag check passes.
            for (; step > 0 && NamedBlob.isFlagSet(1299); step -= 4) {
                KeySpecFactory.clearIfNegative(step);
            }

            SoftPosLogger.e(logTag, logMessage, false, true);

            int loopIndex = 0;
            // loopIndex jumps from 0 to 69, above any remainder modulo 8. The body therefore runs
            // at most once, setting LoopState.index to 1, and only when the counter's remainder is
            // positive.
            while (loopIndex < SharedState.counter % 8 || loopIndex > loopIndex + loopIndex) {
                LoopState.index = loopIndex + 1;
                loopIndex = loopIndex + 0x44 + 1;
            }

            LogWorker.immediateSendLog();
            int seed10 = StringDecryptor.getSeedInt();
            // The assignment inside the call stores the decoded label in TagHolder.tag and passes
            // the same string to LogSink.
            LogSink.put(TagHolder.tag = LabelDecoder.decode("", (short) (~seed10 & 0x5a85 | ~0x5a85 & seed10)));

            // Creates the random source reflectively
            short key13 = (short) (StringDecryptor.getSeedInt() ^ 0x2258);
            int seed11 = StringDecryptor.getSeedInt();
            short key14 = (short) (~seed11 & 0x77e0 | ~0x77e0 & seed11);
            int[] randomBuf = new int[26];
            int randomIdx = 0;
            CharCursor randomCursor = new CharCursor("");

            while (randomCursor.hasNext()) {
                int ch = randomCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int intCh = codec.decrement(ch);
                // Adds the first key plus the position and subtracts the second key. The 26 slots
                // cap the class name length.
                randomBuf[randomIdx] = codec.increment(intCh + (key13 + randomIdx) - key14);
                randomIdx++;
            }

            Class<?> randomClass = Class.forName(new String(randomBuf, 0, randomIdx));
            Class[] paramTypes3 = new Class[0];
            Object[] args3 = new Object[0];
            Constructor<?> constructor = randomClass.getConstructor(paramTypes3);
            Object randomObj;
            try {
                constructor.setAccessible(true);
                randomObj = constructor.newInstance(args3);
            } catch (InvocationTargetException ite) {
                throw ite.getCause();
            }
            // A failed cast here throws ClassCastException before any delay is chosen. This
            // generator is created anew on each call that passes the guard.
            Random random = (SecureRandom) randomObj;

            int mode = ModeState.value;
            while (NamedBlob.isFlagSet(Integer.lowestOneBit(BitState.value)) && TextStore.text.length() < 0) {
                ModeHandler.apply(mode);
            }

            // Random delay between 2000 and 4000 ms
            int delaySeed = random.nextInt(2001) + 2000;
            int delay = 2000;
            // Java's remainder keeps the sign of CycleState.value, so a negative value with a
            // nonzero remainder also takes the reset branch.
            int cycle = CycleState.value % 8;
            if (cycle != 0) {
                if (cycle == 1) {
                    LogSink.put(DefaultTag.value);
                }
                Resetter.reset(0);
            } else {
                MarkerSink.accept(LoopState.marker);
            }

            if (delaySeed != 0) {
                String label = TextStore.text;
                if (label.isEmpty()) {
                    int seed12 = SeedSupplier.nextSeed();
                    short key15 = (short) (~seed12 & 0x31c6 | ~0x31c6 & seed12);
                    int[] suffixBuf = new int[10];
                    int suffixIdx = 0;
                    CharCursor suffixCursor = new CharCursor("");

                    while (suffixCursor.hasNext()) {
                        int ch = suffixCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int intCh = codec.decrement(ch);
                        suffixBuf[suffixIdx] = codec.increment(intCh - (key15 + suffixIdx));
                        suffixIdx++;
                    }

                    label.concat(new String(suffixBuf, 0, suffixIdx));
                    LogSink.put(label);
                }

                if (delaySeed > 4000) {
                    int sum = GlobalState.index + CycleState.value;
                    int limit = LimitState.value;
                    OffsetState.value = LimitState.value;
                    GlobalState2.activeCount = sum - (CycleState.value * 2 - BitState.value);
                } else {
                    // Any draw from 2000 to 4000 lands here and replaces the 2000 ms default.
                    delay = delaySeed;
                }
            }

            if (GlobalState2.activeCount % 32 > 0
                    && (int) (Math.random() * Math.abs(GlobalState.index) + 1.0) >= Flags.value * 2) {
                NamedBlob.isFlagSet(0);
            }

            // Resolves the looper through a static no-arg getter
            int seed13 = SeedSupplier.nextSeed();
            // Uses the same kept-or-flipped bit pattern as the earlier keys.
            short key16 = (short) ((~seed13 | 0xffffe46f) & (seed13 | 0x1b90));
            int[] looperBuf = new int[17];
            int looperIdx = 0;
            CharCursor looperCursor = new CharCursor("");

            while (looperCursor.hasNext()) {
                int ch = looperCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int intCh = codec.decrement(ch);
                // Subtracts twice the key plus the position. The 17 slots cap the class name
                // length.
                looperBuf[looperIdx] = codec.increment(intCh - (key16 + key16 + looperIdx));
                looperIdx++;
            }

            Class<?> looperClass = Class.forName(new String(looperBuf, 0, looperIdx));
            Class[] paramTypes4 = new Class[0];
            Object[] args4 = new Object[0];
            short key17 = (short) (StringDecryptor.getSeedInt() ^ 0x1cb7);
            int[] getterBuf = new int[13];
            int getterIdx = 0;
            CharCursor getterCursor = new CharCursor("");

            while (getterCursor.hasNext()) {
                int ch = getterCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int intCh = codec.decrement(ch);
                // Adds the key XOR the position. The 13 slots cap the getter name length.
                getterBuf[getterIdx] = codec.increment((key17 ^ getterIdx) + intCh);
                getterIdx++;
            }

            Method looperGetter = looperClass.getDeclaredMethod(new String(getterBuf, 0, getterIdx), paramTypes4);
            Object looperObj;
            try {
                looperGetter.setAccessible(true);
                looperObj = looperGetter.invoke(null, args4);
            } catch (InvocationTargetException ite) {
                throw ite.getCause();
            }
            // The static getter's result must be a Looper, or the cast throws.
            Looper looper = (Looper) looperObj;
            KeySpecFactory.clearIfNegative(Defaults.ratio);
            // Binding the Handler to this looper makes the posted runner execute on that looper's
            // thread.
            Handler handler = new Handler(looper);

            String sharedText = SharedState.text;
            if (sharedText.length() != 0 && TextCheck.isValid(ConfigHolder.value)) {
                Defaults.ratio = sharedText.length();
                OffsetState.value = 0;
            }

            ReflectiveRunner2 runner = new ReflectiveRunner2();
            // Widened to long because the method resolved below takes a long, and invoke unboxes
            // the Long in args5.
            long delayMillis = delay;
            CycleLabel.value = String.valueOf(CycleState.value % 10);

            // Schedules the runner on the handler after the delay
            short key18 = (short) (SeedSupplier.nextSeed() ^ 0x4ce5);
            int seed14 = SeedSupplier.nextSeed();
            // The two derived keys go to ClassNameDecoder, which yields the name of the class
            // searched for the posting method.
            Class<?> handlerClass = Class.forName(ClassNameDecoder.decode("",
                    key18, (short) ((~seed14 | 0xfffff082) & (seed14 | 0xf7d))));
            short key19 = (short) (SeedStream.nextInt3() ^ 0x7978);
            int seed15 = SeedStream.nextInt3();
            short key20 = (short) ((~seed15 | 0xffffd671) & (seed15 | 0x298e));
            int[] runnableBuf = new int[18];
            int runnableIdx = 0;
            CharCursor runnableCursor = new CharCursor("");

            while (runnableCursor.hasNext()) {
                int ch = runnableCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int intCh = codec.decrement(ch);
                runnableBuf[runnableIdx] = codec.increment(intCh - (key19 + runnableIdx) + key20);
                runnableIdx++;
            }

            // The parameter list is one decoded type plus long, so the runner must be an instance
            // of that decoded type.
            Class[] paramTypes5 = new Class[]{Class.forName(new String(runnableBuf, 0, runnableIdx)), long.class};
            Object[] args5 = new Object[]{runner, delayMillis};
            short key21 = (short) (SeedTicker.nextSeed() ^ 0xa7c);
            int[] postBuf = new int[11];
            int postIdx = 0;
            CharCursor postCursor = new CharCursor("");

            while (postCursor.hasNext()) {
                int ch = postCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int intCh = codec.decrement(ch);
                // Adds three times the key plus the position. The 11 slots cap the method name
                // length.
                postBuf[postIdx] = codec.increment(key21 + key21 + key21 + postIdx + intCh);
                postIdx++;
            }

            Method post = handlerClass.getMethod(new String(postBuf, 0, postIdx), paramTypes5);
            try {
                post.setAccessible(true);
                // When posting returns normally, setupSdk yields null. Exceptions thrown by the
                // method surface unwrapped.
                post.invoke(handler, args5);
                return null;
            } catch (InvocationTargetException ite) {
                throw ite.getCause();
            }
        }
        return null;
    }
}
