/*
 * Runs a one-shot security sequence behind an opcode gate. It builds a SecurityState with
 * setDebugger(true), gets a SecurityTaskManager from a static reflective getter and passes the
 * state to it through a reflective setter. It then reports event 902, writes an error log entry
 * and calls LogWorker.immediateSendLog. Last, it wraps a reflectively obtained Looper in a Handler
 * and hands it a DelayedTask with a random 2000 to 4000 ms delay. Every reflective class and
 * member name is rebuilt at run time by keyed decoding, drawing values from shared seed
 * generators, and shared static fields such as Defaults.ratio, Settings2.label and
 * ReflectiveKernelTask.text are read and written along the way.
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

/**
 * Holds only static members: start is the entry point and dispatch does all the work.
 */
public class Bootstrap2 {
    /**
     * Goes on only when opcode modulo the PcgRandom-derived divisor leaves remainder 3; any other
     * remainder returns null at once with nothing done. On the full path it returns null after the
     * final reflective call. Any exception thrown inside a reflectively called method is rethrown
     * as itself rather than wrapped.
     */
    public static Object dispatch(int opcode, Object... args) throws Throwable {
        if (opcode % (PcgRandom.nextInt() ^ 0xeaea77f8) != 3) {
            return null;
        }
        int index = 0;
        // Starting at 0, the step (round & 0x80) + (round | 0x80) + 1 moves round to 129, and 129
        // > 258 is false. So the body runs at most once, and only when callCount % 16 is above 0.
        for (int round = 0; round < ReflectionCaller.callCount % 16 || round > round + round; round = (round & 0x80) + (round | 0x80) + 1) {
            short mask = (short) (StringDecryptor.getSeedInt() ^ 0x1736);
            int seed = StringDecryptor.getSeedInt();
            // The two masks are complements of each other, so this reduces to seed ^ 0xd97 in the
            // low 16 bits.
            short factor = (short) ((~seed | 0xfffff268) & (seed | 0xd97));
            int[] ratioChars = new int[4];
            CharCursor cursor = new CharCursor("");
            int length = 0;
            while (cursor.hasNext()) {
                int ch = cursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int value = codec.decrement(ch);
                short key = KeyTable.keyTable[length % KeyTable.keyTable.length];
                int product = length * factor;
                // Java's + binds tighter than ^, and (product & mask) + (product | mask) equals
                // product + mask. Each char therefore loses key ^ (index * factor + mask), where
                // key is the table entry at index modulo the table length. The array holds four
                // chars, so a fifth would throw ArrayIndexOutOfBoundsException.
                ratioChars[length] = codec.increment(value - (key ^ (product & mask) + (product | mask)));
                length++;
            }
            index = 0;
            String ratioText = new String(ratioChars, 0, length);
            // parseFloat throws NumberFormatException on non-numeric text, and that exception
            // leaves dispatch as is.
            float ratio = Float.parseFloat(ratioText);
            ClearDatabaseTask2.wrapNegative(ratio);
            // Calls clearIfNegative when the ratio is positive, below round * 5628 (0 on the first
            // pass), or accepted by ReflectiveLauncher2.isNullOrEmpty.
            if (ratio > 0.0F || ratio < round * 5628 || ReflectiveLauncher2.isNullOrEmpty(ratioText)) {
                KeySpecFactory.clearIfNegative(ratio);
            }
        }
        // The state is created and flagged here, before the manager lookup, so the manager
        // receives it with setDebugger(true) already applied.
        SecurityState state = new SecurityState();
        ScriptRunner.advancePhase(Defaults.ratio);
        KeySpecFactory.clearIfNegative(Defaults.ratio);
        state.setDebugger(true);
        StringBuilder builder = new StringBuilder().append(CertificateKeys.emptyText);
        short shift = (short) (ScrambledRandom.nextInt2() ^ 0xffffd677);
        int[] suffixChars = new int[7];
        CharCursor suffixCursor = new CharCursor("");
        int suffixLength = 0;
        while (suffixCursor.hasNext()) {
            int ch = suffixCursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = codec.decrement(ch);
            short key = KeyTable.keyTable[suffixLength % KeyTable.keyTable.length];
            int sum = shift;
            int carry = suffixLength;
            // Adds carry to sum bit by bit
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            // Subtracts the table key XOR (shift + index), where the sum comes from the carry loop
            // above.
            suffixChars[suffixLength] = codec.increment(value - (key ^ sum));
            // (n | 1) + (n & 1) is n + 1 for both parities: 4 gives 5 + 0 and 5 gives 5 + 1. The
            // same increment recurs in the later loops.
            suffixLength = (suffixLength | 1) + (suffixLength & 1);
        }
        builder.append(new String(suffixChars, 0, suffixLength)).toString().length();
        // The ceiling of |ratio * 4 / 3.141|; with ratio 1.5 this is ceil(1.910...) = 2.
        int scaled = (int) Math.ceil(Math.abs(Defaults.ratio * 4.0 / 3.141));
        if (scaled < 0) {
            double sine = Math.sin(Flags.flagValue);
            double cosine = Math.cos(ReflectionCaller.callCount * 1.1);
            double randomSine = Math.sin(Math.random());
            double limit = -3.140000104904175;
            while (limit > cosine || !(scaled * sine < randomSine)) {
                int seedA = StringDecryptor.getSeedInt();
                short keyA = (short) (~seedA & 0x29c | ~0x29c & seedA);
                int seedB = StringDecryptor.getSeedInt();
                short keyB = (short) (~0x1487 & seedB | ~seedB & 0x1487);
                int[] messageChars = new int[8];
                CharCursor messageCursor = new CharCursor("");
                while (messageCursor.hasNext()) {
                    int ch = messageCursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    messageChars[index] = codec.increment(codec.decrement(ch) - (index * keyB ^ keyA));
                    index = (index & 1) + (index | 1);
                }
                ReflectiveLauncher.lastMessage = new String(messageChars, 0, index);
                limit -= 1.0;
                if (sine > limit) {
                    Flags.flagValue += ReflectiveKernelTask.text.length() * (int) randomSine;
                    break;
                }
                index = 0;
            }
        }
        // The second key passed to StringEncoder reduces to classSeed ^ 0x3a50, because the two
        // masks are complements.
        short classKey = (short) (MersenneRandom.nextInt() ^ 0x1786);
        int classSeed = MersenneRandom.nextInt();
        Class<?> ownerClass = Class.forName(StringEncoder.encodeString("", classKey,
                (short) ((~classSeed | 0xffffc5af) & (classSeed | 0x3a50))));
        Class[] noTypes = new Class[0];
        Object[] noArgs = new Object[0];
        int methodSeedA = SeedGenerator.getSeedInt();
        int methodSeedB = SeedGenerator.getSeedInt();
        // getDeclaredMethod finds only methods declared on ownerClass itself, not inherited ones.
        // The method takes no parameters.
        Method getterMethod = ownerClass.getDeclaredMethod(TextDecoder.decode("", (short) ((~methodSeedA | 0x1630) & (methodSeedA | 0xffffe9cf)),
                (short) (~methodSeedB & ~0x7969 | 0x7969 & methodSeedB)), noTypes);
        // Obtains the manager instance through a static method
        Object managerObject;
        try {
            // setAccessible allows a non-public declared method to be invoked. The null receiver
            // requires the getter to be static.
            getterMethod.setAccessible(true);
            managerObject = getterMethod.invoke(null, noArgs);
        } catch (InvocationTargetException e) {
            // Unwraps the target's own exception. Other reflective failures, such as
            // IllegalAccessException, propagate unchanged.
            throw e.getCause();
        }
        // A result of the wrong type throws ClassCastException here. A null result passes the cast
        // but makes the later instance invoke throw NullPointerException.
        SecurityTaskManager manager = (SecurityTaskManager) managerObject;
        // The argument is ratio minus itself: 0 for any finite ratio and NaN for an infinite or
        // NaN ratio.
        if (KeyTable.isAboveThreshold(Defaults.ratio - Defaults.ratio)) {
            float currentRatio = Defaults.ratio;
            // intValue truncates toward zero and % keeps the sign, so the level lies in -12..12;
            // for example, 27.9 gives 27 % 13 = 1.
            DatabaseQueryTask3.setRuntimeLevel(new Float(currentRatio).intValue() % 13);
        }
        int managerSeedA = PcgRandom.nextInt();
        short managerKeyA = (short) (~managerSeedA & 0x6cc0 | ~0x6cc0 & managerSeedA);
        int managerSeedB = PcgRandom.nextInt();
        short managerKeyB = (short) ((~managerSeedB | 0xffffe119) & (managerSeedB | 0x1ee6));
        int[] managerClassChars = new int[25];
        CharCursor managerClassCursor = new CharCursor("");
        int managerClassLength = 0;
        while (managerClassCursor.hasNext()) {
            int ch = managerClassCursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = codec.decrement(ch);
            short key = KeyTable.keyTable[managerClassLength % KeyTable.keyTable.length];
            int doubled = managerKeyA + managerKeyA;
            int product = managerClassLength * managerKeyB;
            // (doubled & product) + (doubled | product) equals doubled + product, so offset is key
            // ^ (2 * managerKeyA + index * managerKeyB).
            int offset = key ^ (doubled & product) + (doubled | product);
            // (offset & value) + (value | offset) equals value + offset, so this loop adds its key
            // instead of subtracting it.
            managerClassChars[managerClassLength] = codec.increment((offset & value) + (value | offset));
            managerClassLength++;
        }
        // Throws ClassNotFoundException if the rebuilt name does not resolve to a loadable class.
        Class<?> managerClass = Class.forName(new String(managerClassChars, 0, managerClassLength));
        int paramSeed = SeedStream.nextInt();
        short paramKey = (short) (~paramSeed & ~0x7f9d | 0x7f9d & paramSeed);
        int[] paramClassChars = new int[25];
        CharCursor paramClassCursor = new CharCursor("");
        int paramClassLength = 0;
        while (paramClassCursor.hasNext()) {
            int ch = paramClassCursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = codec.decrement(ch);
            short key = KeyTable.keyTable[paramClassLength % KeyTable.keyTable.length];
            int offset = paramKey + paramKey + paramClassLength;
            // (~key | ~offset) & (key | offset) equals key ^ offset, with offset = 2 * paramKey +
            // index.
            paramClassChars[paramClassLength] = codec.increment(((~key | ~offset) & (key | offset)) + value);
            paramClassLength = (paramClassLength | 1) + (paramClassLength & 1);
        }
        // getMethod below matches only a public method, declared or inherited, whose single
        // parameter type is exactly this class.
        Class[] stateTypes = {Class.forName(new String(paramClassChars, 0, paramClassLength))};
        Object[] stateArgs = {state};
        short nameKeyA = (short) (SeedStream.nextInt() ^ 0xffffe506);
        int nameSeed = SeedStream.nextInt();
        short nameKeyB = (short) (~nameSeed & ~0x611b | 0x611b & nameSeed);
        int[] setterNameChars = new int[2];
        CharCursor setterNameCursor = new CharCursor("");
        int setterNameLength = 0;
        while (setterNameCursor.hasNext()) {
            int ch = setterNameCursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = codec.decrement(ch);
            int sum = nameKeyA;
            int carry = setterNameLength;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            int increment = 1;
            // The char is stored at the current index, and the carry loop below then adds 1 to the
            // index.
            setterNameChars[setterNameLength] = codec.increment(sum + value + nameKeyB);
            while (increment != 0) {
                int partial = setterNameLength ^ increment;
                increment = (setterNameLength & increment) << 1;
                setterNameLength = partial;
            }
        }
        Method setterMethod = managerClass.getMethod(new String(setterNameChars, 0, setterNameLength), stateTypes);
        int remaining;
        try {
            setterMethod.setAccessible(true);
            setterMethod.invoke(manager, stateArgs);
            // remaining is set only after invoke returns normally.
            remaining = 3;
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // Adding -4 through the carry loop takes remaining from 3 to -1, so the body runs at most
        // once, and only while NamedBlob.isFlagSet(1299) holds.
        while (remaining > 0 && NamedBlob.isFlagSet(1299)) {
            KeySpecFactory.clearIfNegative(remaining);
            int step = -4;
            while (step != 0) {
                int partial = remaining ^ step;
                step = (step & remaining) << 1;
                remaining = partial;
            }
        }
        // The event is reported after the state reaches the manager and before the log text is
        // rebuilt and sent.
        RiskWorker.reportEvent(902);
        int messageSeed = StringDecryptor.getSeedInt();
        short messageKey = (short) ((~messageSeed | 0xffffd4af) & (messageSeed | 0x2b50));
        int[] logMessageChars = new int[12];
        CharCursor logMessageCursor = new CharCursor("");
        int logMessageLength = 0;
        while (logMessageCursor.hasNext()) {
            int ch = logMessageCursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = codec.decrement(ch);
            // (messageKey & i) + (messageKey | i) equals messageKey + i, and that offset is added
            // to each value.
            int offset = (messageKey & logMessageLength) + (messageKey | logMessageLength);
            logMessageChars[logMessageLength] = codec.increment((offset & value) + (value | offset));
            logMessageLength = (logMessageLength | 1) + (logMessageLength & 1);
        }
        String logMessage = new String(logMessageChars, 0, logMessageLength);
        int tagSeedA = StringDecryptor.getSeedInt();
        short tagKeyA = (short) (~tagSeedA & 0xd00 | ~0xd00 & tagSeedA);
        int tagSeedB = StringDecryptor.getSeedInt();
        short tagKeyB = (short) ((~tagSeedB | 0xffffdf66) & (tagSeedB | 0x2099));
        int[] logTagChars = new int[7];
        CharCursor logTagCursor = new CharCursor("");
        int logTagLength = 0;
        while (logTagCursor.hasNext()) {
            int ch = logTagCursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = codec.decrement(ch);
            int sum = tagKeyA + logTagLength;
            // This carry loop adds value into tagKeyA + index and consumes value; tagKeyB is
            // subtracted afterwards.
            while (value != 0) {
                int partial = sum ^ value;
                value = (value & sum) << 1;
                sum = partial;
            }
            int increment = 1;
            logTagChars[logTagLength] = codec.increment(sum - tagKeyB);
            while (increment != 0) {
                int partial = logTagLength ^ increment;
                increment = (logTagLength & increment) << 1;
                logTagLength = partial;
            }
        }
        String logTag = new String(logTagChars, 0, logTagLength);
        int labelSeed = MersenneRandom.nextInt();
        short labelKey = (short) ((~labelSeed | 0xffff9459) & (labelSeed | 0x6ba6));
        int[] labelChars = new int[4];
        CharCursor labelCursor = new CharCursor("");
        int labelLength = 0;
        while (labelCursor.hasNext()) {
            int ch = labelCursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            labelChars[labelLength] = codec.increment(codec.decrement(ch) - (labelKey + labelLength));
            labelLength++;
        }
        // Assigns the rebuilt text to Settings2.label and registers the same string with LogTags
        // in one expression. From here on label is non-null, which the later label.length() call
        // relies on.
        LogTags.register(Settings2.label = new String(labelChars, 0, labelLength));
        SoftPosLogger.e(logTag, logMessage, false, true);
        int configLevel = Config.level;
        // Called after the error entry is written, so the send request follows that entry.
        LogWorker.immediateSendLog();
        if (ReflectiveKernelTask.text != null) {
            // Only runs while ReflectiveKernelTask.text is non-null; it then sets counter to the
            // hash of CertificateKeys.emptyText.
            Settings2.counter = CertificateKeys.emptyText.hashCode();
        }
        int randomSeed = MersenneRandom.nextInt();
        short randomKey = (short) ((~randomSeed | 0xffff825a) & (randomSeed | 0x7da5));
        int[] randomClassChars = new int[26];
        CharCursor randomClassCursor = new CharCursor("");
        int randomClassLength = 0;
        while (randomClassCursor.hasNext()) {
            int ch = randomClassCursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = codec.decrement(ch);
            int sum = randomKey + randomKey;
            int carry = randomClassLength;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            randomClassChars[randomClassLength] = codec.increment(value - sum);
            randomClassLength = (randomClassLength | 1) + (randomClassLength & 1);
        }
        Class<?> randomClass = Class.forName(new String(randomClassChars, 0, randomClassLength));
        Class[] constructorTypes = new Class[0];
        Object[] constructorArgs = new Object[0];
        Constructor<?> constructor = randomClass.getConstructor(constructorTypes);
        Object randomObject;
        try {
            constructor.setAccessible(true);
            randomObject = constructor.newInstance(constructorArgs);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // The public no-arg constructor's result must be a SecureRandom, otherwise this cast
        // throws ClassCastException.
        Random random = (SecureRandom) randomObject;
        int paddingSeed = SeedStream.nextInt();
        short paddingKey = (short) ((~paddingSeed | 0x3032) & (paddingSeed | 0xffffcfcd));
        int[] paddingChars = new int[1];
        CharCursor paddingCursor = new CharCursor("");
        int paddingLength = 0;
        while (paddingCursor.hasNext()) {
            int ch = paddingCursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            // (~i & key | ~key & i) equals i ^ paddingKey, and that value is added to each
            // decremented char.
            paddingChars[paddingLength] = codec.increment((~paddingLength & paddingKey | ~paddingKey & paddingLength) + codec.decrement(ch));
            int increment = 1;
            while (increment != 0) {
                int partial = paddingLength ^ increment;
                increment = (paddingLength & increment) << 1;
                paddingLength = partial;
            }
        }
        String padding = new String(paddingChars, 0, paddingLength);
        if (padding.length() > 25) {
            SizeMonitor.record(padding.length());
        }
        // Random delay between 2000 and 4000 ms
        int jitter = random.nextInt(2001);
        int delay = 2000;
        // nextInt(2001) returns 0..2000, so candidate falls in 2000..4000; for example, jitter 731
        // gives 2731.
        int candidate = jitter + 2000;
        if (Math.random() * 100.0 < 0.0) {
            ClearDatabaseTask2.wrapNegative(ScaleFactors.value * Defaults.ratio);
        }
        // A candidate above 4000 would keep delay at 2000 and set DelayState.overflow; otherwise
        // delay takes the candidate. statusText is cleared in both cases.
        if (candidate != 0) {
            ReflectiveTaskRunner2.statusText = "";
            if (candidate > 4000) {
                DelayState.overflow = 1;
            } else {
                delay = candidate;
            }
        }
        if (Settings2.label == null) {
            PhaseCounter.value = ReflectionCaller.callCount + 1;
        }
        short looperKeyA = (short) (SeededRandom.getSeedInt() ^ 0x6cef);
        short looperKeyB = (short) (SeededRandom.getSeedInt() ^ 0x4deb);
        int[] looperClassChars = new int[17];
        CharCursor looperClassCursor = new CharCursor("");
        int looperClassLength = 0;
        while (looperClassCursor.hasNext()) {
            int ch = looperClassCursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            // (keyA & i) + (keyA | i) equals keyA + i, so each char loses looperKeyA + index +
            // looperKeyB.
            looperClassChars[looperClassLength] = codec.increment(codec.decrement(ch) - ((looperKeyA & looperClassLength) + (looperKeyA | looperClassLength)) - looperKeyB);
            int increment = 1;
            while (increment != 0) {
                int partial = looperClassLength ^ increment;
                increment = (looperClassLength & increment) << 1;
                looperClassLength = partial;
            }
        }
        Class<?> looperClass = Class.forName(new String(looperClassChars, 0, looperClassLength));
        Class[] looperTypes = new Class[0];
        Object[] looperArgs = new Object[0];
        short looperMethodKey = (short) (SeedStream.nextInt() ^ 0xffffff50);
        int looperMethodSeed = SeedStream.nextInt();
        Method looperMethod = looperClass.getDeclaredMethod(SymbolDecoder.decode("", looperMethodKey,
                (short) (~looperMethodSeed & ~0x2a99 | 0x2a99 & looperMethodSeed)), looperTypes);
        Object looperObject;
        try {
            looperMethod.setAccessible(true);
            // The no-arg method is invoked with a null receiver, so it must be static; its result
            // is cast to Looper below.
            looperObject = looperMethod.invoke(null, looperArgs);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        Looper looper = (Looper) looperObject;
        String countText = NumberDecoder.decode("", (short) (SeedStream.nextInt() ^ 0xffffba9d));
        // Throws NumberFormatException if the decoded count is not an integer.
        int attempts = Integer.parseInt(countText);
        // The body builds ReflectiveKernelTask.text as MessageState.prefix, then the rebuilt
        // prefix, then lastMessage, then the end char. It leaves through the break, since a string
        // length is never negative.
        do {
            StringBuilder prefixBuilder = new StringBuilder();
            int prefixSeed = SeededRandom.getSeedInt();
            short prefixKey = (short) ((~prefixSeed | 0xffffb0ad) & (prefixSeed | 0x4f52));
            int[] prefixChars = new int[5];
            CharCursor prefixCursor = new CharCursor("");
            int prefixLength = 0;
            while (prefixCursor.hasNext()) {
                int ch = prefixCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int value = codec.decrement(ch);
                int doubled = prefixKey + prefixKey;
                // (doubled & key) + (doubled | key) equals 3 * prefixKey, and the carry loop then
                // adds the index.
                int sum = (doubled & prefixKey) + (doubled | prefixKey);
                int carry = prefixLength;
                while (carry != 0) {
                    int partial = sum ^ carry;
                    carry = (carry & sum) << 1;
                    sum = partial;
                }
                prefixChars[prefixLength] = codec.increment(value - sum);
                prefixLength++;
            }
            // Reads the shared static ReflectiveLauncher.lastMessage as it stands at this moment.
            String combined = prefixBuilder.append(new String(prefixChars, 0, prefixLength)).append(ReflectiveLauncher.lastMessage).toString();
            StringBuilder textBuilder = new StringBuilder().append(MessageState.prefix).append(combined);
            int endSeed = SeedStream.nextInt();
            short endKey = (short) ((~endSeed | 0x5cc4) & (endSeed | 0xffffa33b));
            int[] endChars = new int[1];
            CharCursor endCursor = new CharCursor("");
            int endLength = 0;
            while (endCursor.hasNext()) {
                int ch = endCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int value = codec.decrement(ch);
                int sum = endKey + endKey + endLength;
                while (value != 0) {
                    int partial = sum ^ value;
                    value = (value & sum) << 1;
                    sum = partial;
                }
                endChars[endLength] = codec.increment(sum);
                endLength++;
            }
            ReflectiveKernelTask.text = textBuilder.append(new String(endChars, 0, endLength)).toString();
            if (combined.length() >= 0) {
                break;
            }
            TextSink.write(combined);
            attempts--;
        } while (attempts > countText.length());
        // A Handler bound to this looper runs the messages given to it on that looper's thread.
        Handler handler = new Handler(looper);
        if (Settings2.label == null) {
            int count = MessageState.count;
            int increment = 1;
            while (increment != 0) {
                int partial = count ^ increment;
                increment = (count & increment) << 1;
                count = partial;
            }
            MessageState.count = count;
        }
        DelayedTask task = new DelayedTask();
        long delayMillis = delay;
        // phase is |PhaseCounter.value| + 1. Math.abs(Integer.MIN_VALUE) stays negative, so that
        // input gives MIN_VALUE + 1.
        int phase = Math.abs(PhaseCounter.value);
        int phaseStep = 1;
        while (phaseStep != 0) {
            int partial = phase ^ phaseStep;
            phaseStep = (phase & phaseStep) << 1;
            phase = partial;
        }
        // Scales ratio by 1.01023, then subtracts the label length if the result is positive and
        // negates it otherwise. For example, 10 becomes 10.1023 - 4 = 6.1023 for a four-char
        // label.
        if (phase > Thresholds.base * 2) {
            Defaults.ratio = (float) (Defaults.ratio * 1.01023);
            Defaults.ratio = Defaults.ratio > 0.0F ? Defaults.ratio - Settings2.label.length() : Defaults.ratio * -1.0F;
        }
        int handlerSeed = ScrambledRandom.nextInt2();
        Class<?> handlerClass = Class.forName(CertificateKeys.decode("", (short) ((~handlerSeed | 0x6ad4) & (handlerSeed | 0xffff952b))));
        short taskKey = (short) (SeedSource.randomInt() ^ 0x13);
        int[] taskClassChars = new int[18];
        CharCursor taskClassCursor = new CharCursor("");
        int taskClassLength = 0;
        while (taskClassCursor.hasNext()) {
            int ch = taskClassCursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = codec.decrement(ch);
            short key = KeyTable.keyTable[taskClassLength % KeyTable.keyTable.length];
            int sum = taskKey;
            int carry = taskClassLength;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            taskClassChars[taskClassLength] = codec.increment(value - ((~key | ~sum) & (key | sum)));
            taskClassLength = (taskClassLength | 1) + (taskClassLength & 1);
        }
        // The parameter types are the rebuilt task class and primitive long, matching postArgs,
        // where the int delay is widened to long and boxed.
        Class[] postTypes = {Class.forName(new String(taskClassChars, 0, taskClassLength)), long.class};
        Object[] postArgs = {task, delayMillis};
        int postSeed = SeedGenerator.getSeedInt();
        short postKeyA = (short) ((~postSeed | 0x380f) & (postSeed | 0xffffc7f0));
        short postKeyB = (short) (SeedGenerator.getSeedInt() ^ 0xffffb3b5);
        int[] postNameChars = new int[11];
        CharCursor postNameCursor = new CharCursor("");
        int postNameLength = 0;
        while (postNameCursor.hasNext()) {
            int ch = postNameCursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = codec.decrement(ch);
            int product = postNameLength * postKeyB;
            // (~p | ~postKeyA) & (p | postKeyA) equals p ^ postKeyA, with p = index * postKeyB.
            postNameChars[postNameLength] = codec.increment(value - ((~product | ~postKeyA) & (product | postKeyA)));
            postNameLength = (postNameLength | 1) + (postNameLength & 1);
        }
        Method postMethod = handlerClass.getMethod(new String(postNameChars, 0, postNameLength), postTypes);
        // Schedules the task on the handler after the chosen delay
        try {
            postMethod.setAccessible(true);
            postMethod.invoke(handler, postArgs);
            return null;
        } catch (InvocationTargetException e) {
            // Rethrows the invoked method's own exception, as the earlier reflective calls do.
            throw e.getCause();
        }
    }

    /**
     * Passes opcode 94790 with no arguments; whether the sequence runs depends on the remainder
     * check inside dispatch.
     */
    public static void start() throws Throwable {
        Bootstrap2.dispatch(94790);
    }
}
