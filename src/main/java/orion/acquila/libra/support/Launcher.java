/*
 * Runs an SDK start-up sequence and a static-field check. initSdk runs only when the action code
 * passes a remainder test. It then builds a SecurityState with hooking enabled, gets a manager
 * object from a static no-argument method found by reflection, and passes the state to a method on
 * it. After that it reports event 904, writes an error log entry, forces an immediate log send,
 * and posts an Improvement object with a random 2000 to 4000 ms delay through a Handler bound to a
 * looper that is also fetched by reflection. Every class, method and field name used by reflection
 * is rebuilt at run time, character by character, from CodePointReader and CharMapper, with keys
 * mixed from several seed generators. Along the way the code reads and writes shared static
 * holders such as Settings2.label, RatioHolder.ratio, MessageHolder.text and
 * ReflectiveKernelTask.TASK_MANAGER_CLASS_NAME. isVerified compares a rebuilt string with a static
 * field read reflectively, and getState returns false.
 */
package orion.acquila.libra.support;

import android.os.Handler;
import android.os.Looper;

import com.pelriren.softpos.log.LogWorker;
import com.pelriren.softpos.log.SoftPosLogger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

/**
 * Has only static members and keeps no instance state, so every caller shares the same static
 * holders.
 */
public class Launcher {

    /**
     * Any path that finishes normally returns null; the reflective calls are made for their side
     * effects. When an invoked method throws, its cause is rethrown unwrapped, so callers see the
     * original exception type.
     */
    public static Object initSdk(int actionCode, Object... args) throws Throwable {
        // The divisor is a seed value XORed with a constant, and the whole start-up runs only when
        // the remainder equals 2. Any other remainder returns null at once with no state touched.
        if (actionCode % (PcgRandom.nextInt() ^ 0xeaea77f8) != 2) {
            return null;
        }
        int seed = ScrambledRandom.nextInt2();
        // (~seed & ~0x2e | 0x2e & seed) keeps the bits where seed and 0x2e agree, which is ~(seed
        // ^ 0x2e). For example, seed 0x2e gives all ones, so the short key is -1.
        String countText = ReflectiveKernelTask.decodeString("", (short) (~seed & ~0x2e | 0x2e & seed));
        // The rebuilt text must parse as an int; otherwise NumberFormatException leaves initSdk
        // before any holder is written.
        int remaining = Integer.parseInt(countText);
        do {
            StringBuilder builder = new StringBuilder();
            short key = (short) (ScrambledRandom.nextInt2() ^ 0xffff9680);
            int[] chars = new int[5];
            CodePointReader reader = new CodePointReader("");
            int index = 0;
            while (reader.hasNext()) {
                int codePoint = reader.next();
                CharMapper mapper = CharMapper.of(codePoint);
                // Each code point is shifted back inside its CharMapper range by key XOR its
                // position, so the same source character comes out differently at each index. The
                // array has 5 slots, so a longer source would throw
                // ArrayIndexOutOfBoundsException.
                chars[index] = mapper.fromOffset(mapper.toOffset(codePoint) - (key ^ index));
                // (index | 1) + (index & 1) equals index + 1. For 2 it gives 3 + 0 = 3, and for 3
                // it gives 3 + 1 = 4.
                index = (index | 1) + (index & 1);
            }
            String name = builder.append(new String(chars, 0, index)).append(SuffixHolder.text).toString();
            String label = Settings2.label;
            int suffixSeed = MersenneRandom.nextInt();
            // MessageHolder.text is read again near the end, when ReplaceSource.text is null.
            // Since 0xffffd88c is ~0x2773 in the low 16 bits, the key expression (~s | ~0x2773) &
            // (s | 0x2773) reduces to s ^ 0x2773.
            MessageHolder.text = label + name + SuffixDecoder.decodeString("",
                    (short) ((~suffixSeed | 0xffffd88c) & (suffixSeed | 0x2773)));
            // A string length is never negative, so the loop exits after its first pass, once
            // MessageHolder.text has been written.
            if (name.length() >= 0) {
                break;
            }
            Socket2.setHashIfMatch(name);
            remaining--;
        } while (remaining > countText.length());
        // This same instance gets hooking switched on below and is the only argument passed to the
        // manager's method.
        SecurityState securityState = new SecurityState();
        String lastText = LastTextHolder.text;
        if (lastText == null) {
            String suffix = SuffixHolder.text;
            short base = (short) (SeedSource.randomInt() ^ 0xffff902d);
            int stepSeed = SeedSource.randomInt();
            // The step uses the same agree-bits form as above, so it equals ~(stepSeed ^ 0x16c1).
            short step = (short) (~stepSeed & ~0x16c1 | 0x16c1 & stepSeed);
            int[] patternChars = new int[7];
            CodePointReader patternReader = new CodePointReader("");
            int patternLength = 0;
            while (patternReader.hasNext()) {
                int codePoint = patternReader.next();
                CharMapper mapper = CharMapper.of(codePoint);
                // Multiplication binds tighter than XOR, so this subtracts (position * step) ^
                // base. For example, position 2 with step 3 gives 6 ^ base.
                patternChars[patternLength] = mapper.fromOffset(mapper.toOffset(codePoint) - (patternLength * step ^ base));
                patternLength++;
            }
            String pattern = new String(patternChars, 0, patternLength);
            int addSeed = ScrambledRandom.nextInt2();
            // 0xffffea39 is ~0x15c6 in the low 16 bits, so (~s | 0x15c6) & (s | ~0x15c6) is ~(s ^
            // 0x15c6). The multiplier below uses the same form with 0xc9b.
            short add = (short) ((~addSeed | 0x15c6) & (addSeed | 0xffffea39));
            int multiplierSeed = ScrambledRandom.nextInt2();
            short multiplier = (short) ((~multiplierSeed | 0xc9b) & (multiplierSeed | 0xfffff364));
            int[] replacementChars = new int[5];
            CodePointReader replacementReader = new CodePointReader("");
            int replacementLength = 0;
            while (replacementReader.hasNext()) {
                int codePoint = replacementReader.next();
                CharMapper mapper = CharMapper.of(codePoint);
                int offset = mapper.toOffset(codePoint);
                // The modulo wraps the index into KeyTable.KEYS, so positions past the table's
                // length reuse keys from its start.
                short tableKey = KeyTable.KEYS[replacementLength % KeyTable.KEYS.length];
                int sum = replacementLength * multiplier;
                int carry = add;
                // Adds add to position * multiplier using only XOR and shifted AND. For 5 + 3:
                // 5^3=6 with carry 2, then 6^2=4 with carry 4, then 4^4=0 with carry 8, then 0^8=8
                // with carry 0, which gives 8.
                while (carry != 0) {
                    int next = sum ^ carry;
                    carry = (sum & carry) << 1;
                    sum = next;
                }
                replacementChars[replacementLength] = mapper.fromOffset(offset - (tableKey ^ sum));
                replacementLength++;
            }
            suffix.replaceAll(pattern, new String(replacementChars, 0, replacementLength));
            Socket2.setHashIfMatch(lastText);
        }
        securityState.setHooking(true);
        // Strings.initialize gets the class-name field while it still holds its value; the field
        // is set to an empty string only after the manager call, so this call must stay ahead of
        // that reset.
        Strings.initialize(ReflectiveKernelTask.TASK_MANAGER_CLASS_NAME);

        // Resolve the task manager through its static getter
        int managerSeedA = SeedStream.nextInt3();
        // (~s | ~0x39ae) & (s | 0x39ae) reduces to s ^ 0x39ae, and the step is s ^ 0x7204 by the
        // same form.
        short managerBase = (short) ((~managerSeedA | 0xffffc651) & (managerSeedA | 0x39ae));
        int managerSeedB = SeedStream.nextInt3();
        short managerStep = (short) ((~managerSeedB | 0xffff8dfb) & (managerSeedB | 0x7204));
        int[] managerClassChars = new int[25];
        CodePointReader managerClassReader = new CodePointReader("");
        int managerClassLength = 0;
        while (managerClassReader.hasNext()) {
            int codePoint = managerClassReader.next();
            CharMapper mapper = CharMapper.of(codePoint);
            int offset = mapper.toOffset(codePoint);
            int product = managerClassLength * managerStep;
            // (~product & base | ~base & product) is product ^ base, and that value is added to
            // the character's offset.
            managerClassChars[managerClassLength] = mapper.fromOffset((~product & managerBase | ~managerBase & product) + offset);
            managerClassLength++;
        }
        // An unknown name throws ClassNotFoundException, which leaves initSdk since the method
        // declares Throwable.
        Class<?> managerClass = Class.forName(new String(managerClassChars, 0, managerClassLength));
        Class[] managerGetterTypes = new Class[0];
        Object[] managerGetterArgs = new Object[0];
        int getterSeedA = MersenneRandom.nextInt();
        short getterBase = (short) (~getterSeedA & 0x26d7 | ~0x26d7 & getterSeedA);
        int getterSeedB = MersenneRandom.nextInt();
        short getterStep = (short) (~getterSeedB & 0x2069 | ~0x2069 & getterSeedB);
        int[] getterChars = new int[2];
        CodePointReader getterReader = new CodePointReader("");
        int getterLength = 0;
        while (getterReader.hasNext()) {
            int codePoint = getterReader.next();
            CharMapper mapper = CharMapper.of(codePoint);
            int offset = mapper.toOffset(codePoint);
            short tableKey = KeyTable.KEYS[getterLength % KeyTable.KEYS.length];
            // The key is the table entry XORed with (2 * base + position * step). (a & b) + (a |
            // b) equals a + b, and (t | m) & (~t | ~m) equals t ^ m.
            int doubled = getterBase + getterBase;
            int product = getterLength * getterStep;
            int mixed = (doubled & product) + (doubled | product);
            int sum = (tableKey | mixed) & (~tableKey | ~mixed);
            // Adds the offset to sum through repeated carry steps. Each pass shifts the carry left
            // by one, so the loop stops within 32 passes.
            while (offset != 0) {
                int next = sum ^ offset;
                offset = (sum & offset) << 1;
                sum = next;
            }
            getterChars[getterLength] = mapper.fromOffset(sum);
            int increment = 1;
            // Adds 1 to getterLength without '+'. From 3: 3^1=2 with carry 2, then 2^2=0 with
            // carry 4, then 0^4=4 with carry 0, which gives 4.
            while (increment != 0) {
                int next = getterLength ^ increment;
                increment = (increment & getterLength) << 1;
                getterLength = next;
            }
        }
        Method managerGetter = managerClass.getDeclaredMethod(new String(getterChars, 0, getterLength), managerGetterTypes);
        Object manager;
        try {
            // Invoking with a null receiver works only for a static method. setAccessible lets a
            // non-public one be called.
            managerGetter.setAccessible(true);
            manager = managerGetter.invoke(null, managerGetterArgs);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // Throws ClassCastException if the getter returns an object that is not a
        // SecurityTaskManager.
        SecurityTaskManager taskManager = (SecurityTaskManager) manager;
        int counter = CounterHolder.value;
        // (round & 2) + (round | 2) + 1 is round + 3, so the body runs for rounds 0, 3, 6 and 9.
        // That is four times, so a label of length 5 lowers RatioHolder.ratio by 20.
        for (int round = 0; round < 10; round = (round & 2) + (round | 2) + 1) {
            String label = PathUtils2.label;
            RatioHolder.ratio -= (float) label.length();
            Settings2.label = label;
        }

        // Hand the security state to the task manager
        short runnerKey = (short) (MersenneRandom.nextInt() ^ 0x38e3);
        // The inner carry loop turns doubled into runnerKey + runnerKey. For 3: 3^3=0 with carry
        // 6, then 0^6=6 with carry 0. Position is then added, the sum is XORed with the table key,
        // and the character offset is added.
        int[] runnerClassChars = new int[25];
        CodePointReader runnerClassReader = new CodePointReader("");
        int runnerClassLength = 0;
        while (runnerClassReader.hasNext()) {
            int codePoint = runnerClassReader.next();
            CharMapper mapper = CharMapper.of(codePoint);
            int offset = mapper.toOffset(codePoint);
            short tableKey = KeyTable.KEYS[runnerClassLength % KeyTable.KEYS.length];
            int carry = runnerKey;
            int doubled = carry;
            while (carry != 0) {
                int next = doubled ^ carry;
                carry = (carry & doubled) << 1;
                doubled = next;
            }
            int shifted = (doubled & runnerClassLength) + (doubled | runnerClassLength);
            int sum = (~tableKey | ~shifted) & (tableKey | shifted);
            while (offset != 0) {
                int next = sum ^ offset;
                offset = (offset & sum) << 1;
                sum = next;
            }
            runnerClassChars[runnerClassLength] = mapper.fromOffset(sum);
            runnerClassLength = (runnerClassLength | 1) + (runnerClassLength & 1);
        }
        Class<?> runnerClass = Class.forName(new String(runnerClassChars, 0, runnerClassLength));
        int typeSeed = SeedStream.nextInt3();
        // The single parameter type comes from a class name rebuilt with two keys. Class.forName
        // fails with ClassNotFoundException if that name does not resolve.
        Class[] runnerParameterTypes = {Class.forName(TypeNameDecoder.decodeString("",
                (short) (~typeSeed & 0x10dc | ~0x10dc & typeSeed),
                (short) (SeedStream.nextInt3() ^ 0x283d)))};
        Object[] runnerArgs = {securityState};
        int runSeed = ScrambledRandom.nextInt2();
        short runKey = (short) ((~runSeed | 0x6363) & (runSeed | 0xffff9c9c));
        int[] runChars = new int[2];
        CodePointReader runReader = new CodePointReader("");
        int runLength = 0;
        while (runReader.hasNext()) {
            int codePoint = runReader.next();
            CharMapper mapper = CharMapper.of(codePoint);
            int offset = mapper.toOffset(codePoint);
            int shifted = (runKey & runLength) + (runKey | runLength);
            runChars[runLength] = mapper.fromOffset((shifted & offset) + (offset | shifted));
            int increment = 1;
            while (increment != 0) {
                int next = runLength ^ increment;
                increment = (runLength & increment) << 1;
                runLength = next;
            }
        }
        // getMethod finds only public methods, including inherited ones. This differs from the
        // getDeclaredMethod lookups used for the static getters.
        Method runMethod = runnerClass.getMethod(new String(runChars, 0, runLength), runnerParameterTypes);
        try {
            runMethod.setAccessible(true);
            // Passes the SecurityState built above as the only argument, with the task manager as
            // the receiver.
            runMethod.invoke(taskManager, runnerArgs);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        int counterAfterRun = CounterHolder.value;
        // Reached only if the manager call returned without throwing, so event 904 follows a
        // completed run.
        RiskWorker.reportEvent(904);
        // Clears the class-name field after it has served Strings.initialize, so later readers of
        // this static see an empty string.
        ReflectiveKernelTask.TASK_MANAGER_CLASS_NAME = "";
        Random random = new Random();
        // KeySpecFactory.clearIfNegative runs only when AppContextHolder allows the PrimaryGate
        // value.
        if (AppContextHolder.isAllowed(PrimaryGate.value)) {
            KeySpecFactory.clearIfNegative(0.01F);
        }
        // nextInt(2001) yields 0 to 2000, so the delay ranges from 2000 to 4000 ms inclusive.
        int intervalMillis = random.nextInt(2001) + 2000;

        // Log entry written before sending logs right away
        short messageBase = (short) (SeedSource.randomInt() ^ 0xffffea87);
        short messageOffset = (short) (SeedSource.randomInt() ^ 0xffff9605);
        int[] messageChars = new int[12];
        CodePointReader messageReader = new CodePointReader("");
        int messageLength = 0;
        while (messageReader.hasNext()) {
            int codePoint = messageReader.next();
            CharMapper mapper = CharMapper.of(codePoint);
            int offset = mapper.toOffset(codePoint);
            int sum = messageBase;
            int carry = messageLength;
            while (carry != 0) {
                int next = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = next;
            }
            // The carry loop above gives messageBase + position. Each character is its offset plus
            // that sum, minus messageOffset.
            messageChars[messageLength] = mapper.fromOffset(sum + offset - messageOffset);
            messageLength = (messageLength | 1) + (messageLength & 1);
        }
        String message = new String(messageChars, 0, messageLength);
        int tagSeed = MersenneRandom.nextInt();
        short tagKey = (short) (~tagSeed & 0x4a83 | ~0x4a83 & tagSeed);
        int[] tagChars = new int[7];
        CodePointReader tagReader = new CodePointReader("");
        int tagLength = 0;
        while (tagReader.hasNext()) {
            int codePoint = tagReader.next();
            CharMapper mapper = CharMapper.of(codePoint);
            // (tagKey & i) + (tagKey | i) is tagKey + i. For tagKey 5 and position 2 that is 0 + 7
            // = 7, which is subtracted from the offset.
            tagChars[tagLength] = mapper.fromOffset(mapper.toOffset(codePoint) - ((tagKey & tagLength) + (tagKey | tagLength)));
            tagLength = (tagLength | 1) + (tagLength & 1);
        }
        String tag = new String(tagChars, 0, tagLength);
        int offsetValue = OffsetHolder.value;
        while (Conditions.check(offsetValue)) {
            ZeroCountSink.accept(Integer.numberOfLeadingZeros(MaskHolder.value));
        }
        SoftPosLogger.e(tag, message, false, true);
        // This branch runs only when PendingHolder.value is null, and it works on
        // ReplaceSource.text.
        if (PendingHolder.value == null) {
            String source = ReplaceSource.text;
            int patternSeed = SeedSource.randomInt();
            short patternKey = (short) ((~patternSeed | 0x1736) & (patternSeed | 0xffffe8c9));
            int[] sourcePatternChars = new int[5];
            CodePointReader sourcePatternReader = new CodePointReader("");
            int sourcePatternLength = 0;
            while (sourcePatternReader.hasNext()) {
                int codePoint = sourcePatternReader.next();
                CharMapper mapper = CharMapper.of(codePoint);
                int offset = mapper.toOffset(codePoint);
                int doubled = patternKey + patternKey;
                // doubled is 2 * patternKey, and the and/or sum adds the position. For key 4 at
                // position 1: doubled is 8, and (8 & 1) + (8 | 1) = 9.
                sourcePatternChars[sourcePatternLength] = mapper.fromOffset(offset
                        - ((doubled & sourcePatternLength) + (doubled | sourcePatternLength)));
                sourcePatternLength = (sourcePatternLength | 1) + (sourcePatternLength & 1);
            }
            String sourcePattern = new String(sourcePatternChars, 0, sourcePatternLength);
            int replacementSeed = ScrambledRandom.nextInt2();
            short replacementKey = (short) (~replacementSeed & ~0x7a96 | 0x7a96 & replacementSeed);
            int[] sourceReplacementChars = new int[2];
            CodePointReader sourceReplacementReader = new CodePointReader("");
            int sourceReplacementLength = 0;
            while (sourceReplacementReader.hasNext()) {
                int codePoint = sourceReplacementReader.next();
                CharMapper mapper = CharMapper.of(codePoint);
                // (k | i) & (~k | ~i) is replacementKey ^ position, and that value is added to the
                // offset.
                sourceReplacementChars[sourceReplacementLength] = mapper.fromOffset(
                        ((replacementKey | sourceReplacementLength) & (~replacementKey | ~sourceReplacementLength))
                                + mapper.toOffset(codePoint));
                sourceReplacementLength++;
            }
            source.replaceAll(sourcePattern, new String(sourceReplacementChars, 0, sourceReplacementLength));
        }
        // Called after SoftPosLogger.e, so the error entry is already written when the send is
        // triggered.
        LogWorker.immediateSendLog();
        int sequenceValue = SequenceHolder.value;

        // Obtain the looper through its static getter
        short looperBase = (short) (SeedSupplier.nextSeed() ^ 0x33f9);
        int looperSeed = SeedSupplier.nextSeed();
        // 0xffffe92c is ~0x16d3 in the low 16 bits, so this reduces to looperSeed ^ 0x16d3.
        short looperOffset = (short) ((~looperSeed | 0xffffe92c) & (looperSeed | 0x16d3));
        int[] looperClassChars = new int[17];
        CodePointReader looperClassReader = new CodePointReader("");
        int looperClassLength = 0;
        while (looperClassReader.hasNext()) {
            int codePoint = looperClassReader.next();
            CharMapper mapper = CharMapper.of(codePoint);
            // Subtracts (looperBase + position) and then looperOffset from each offset.
            looperClassChars[looperClassLength] = mapper.fromOffset(mapper.toOffset(codePoint)
                    - ((looperBase & looperClassLength) + (looperBase | looperClassLength)) - looperOffset);
            looperClassLength = (looperClassLength | 1) + (looperClassLength & 1);
        }
        Class<?> looperClass = Class.forName(new String(looperClassChars, 0, looperClassLength));
        Class[] looperGetterTypes = new Class[0];
        Object[] looperGetterArgs = new Object[0];
        int looperGetterSeedA = StringDecryptor.getSeedInt();
        // Both keys reduce to XOR with a constant: the getter seeds combine with 0x1699 and
        // 0x7f6d, whose low-16-bit complements are the other constants.
        short looperGetterBase = (short) ((~looperGetterSeedA | 0xffffe966) & (looperGetterSeedA | 0x1699));
        int looperGetterSeedB = StringDecryptor.getSeedInt();
        short looperGetterAdd = (short) ((~looperGetterSeedB | 0xffff8092) & (looperGetterSeedB | 0x7f6d));
        int[] looperGetterChars = new int[13];
        CodePointReader looperGetterReader = new CodePointReader("");
        int looperGetterLength = 0;
        while (looperGetterReader.hasNext()) {
            int codePoint = looperGetterReader.next();
            CharMapper mapper = CharMapper.of(codePoint);
            // The position-shifted base is subtracted first. The carry loop then adds
            // looperGetterAdd to what remains.
            int sum = mapper.toOffset(codePoint)
                    - ((looperGetterBase & looperGetterLength) + (looperGetterBase | looperGetterLength));
            int carry = looperGetterAdd;
            while (carry != 0) {
                int next = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = next;
            }
            looperGetterChars[looperGetterLength] = mapper.fromOffset(sum);
            int increment = 1;
            while (increment != 0) {
                int next = looperGetterLength ^ increment;
                increment = (looperGetterLength & increment) << 1;
                looperGetterLength = next;
            }
        }
        Method looperGetter = looperClass.getDeclaredMethod(new String(looperGetterChars, 0, looperGetterLength), looperGetterTypes);
        Object looperResult;
        try {
            looperGetter.setAccessible(true);
            looperResult = looperGetter.invoke(null, looperGetterArgs);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // Throws ClassCastException if the static getter returns anything other than a Looper. The
        // Handler below is bound to this looper, so posted work runs on its thread.
        Looper looper = (Looper) looperResult;
        String currentLabel = Settings2.label;
        StringBuilder labelBuilder = new StringBuilder().append(currentLabel);
        int labelSeed = SeedHash.nextSeed();
        short labelKey = (short) (~labelSeed & ~0x7c4d | 0x7c4d & labelSeed);
        int[] labelSuffixChars = new int[17];
        CodePointReader labelSuffixReader = new CodePointReader("");
        int labelSuffixLength = 0;
        while (labelSuffixReader.hasNext()) {
            int codePoint = labelSuffixReader.next();
            CharMapper mapper = CharMapper.of(codePoint);
            int offset = mapper.toOffset(codePoint);
            // sum starts at 2 * labelKey and the carry loop adds labelKey once more. For key 2:
            // 4^2=6 with carry 0, so sum is 3 * key = 6. Position and offset are added after.
            int sum = labelKey + labelKey;
            int carry = labelKey;
            while (carry != 0) {
                int next = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = next;
            }
            int shifted = sum + labelSuffixLength;
            labelSuffixChars[labelSuffixLength] = mapper.fromOffset((shifted & offset) + (offset | shifted));
            labelSuffixLength++;
        }
        // The regex checks below run against this string, which is the current Settings2.label
        // followed by the rebuilt suffix.
        String fullLabel = labelBuilder.append(new String(labelSuffixChars, 0, labelSuffixLength)).toString();
        // The loop ends when fullLabel fails to match a pattern. The first pattern is tested only
        // when SecondaryGate is allowed, and the second on every pass.
        while (Conditions.check(Settings2.counter)) {
            if (AppContextHolder.isAllowed(SecondaryGate.value)) {
                int checkSeed = PcgRandom.nextInt();
                short checkKey = (short) (~checkSeed & 0x6fb5 | ~0x6fb5 & checkSeed);
                int[] firstPatternChars = new int[5];
                CodePointReader firstPatternReader = new CodePointReader("");
                int firstPatternLength = 0;
                while (firstPatternReader.hasNext()) {
                    int codePoint = firstPatternReader.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    int offset = mapper.toOffset(codePoint);
                    // Same tripling as above, then the position is added. Each character is its
                    // offset minus 3 * checkKey + position.
                    int sum = checkKey + checkKey;
                    int carry = checkKey;
                    while (carry != 0) {
                        int next = sum ^ carry;
                        carry = (sum & carry) << 1;
                        sum = next;
                    }
                    int extra = firstPatternLength;
                    while (extra != 0) {
                        int next = sum ^ extra;
                        extra = (sum & extra) << 1;
                        sum = next;
                    }
                    firstPatternChars[firstPatternLength] = mapper.fromOffset(offset - sum);
                    firstPatternLength++;
                }
                if (!fullLabel.matches(new String(firstPatternChars, 0, firstPatternLength))) {
                    break;
                }
            }
            short secondKey = (short) (ScrambledRandom.nextInt2() ^ 0xffff8535);
            int[] secondPatternChars = new int[9];
            CodePointReader secondPatternReader = new CodePointReader("");
            int secondPatternLength = 0;
            while (secondPatternReader.hasNext()) {
                int codePoint = secondPatternReader.next();
                CharMapper mapper = CharMapper.of(codePoint);
                int offset = mapper.toOffset(codePoint);
                // Uses 2 * secondKey plus position, and the carry loop adds the offset to that.
                int sum = secondKey + secondKey + secondPatternLength;
                while (offset != 0) {
                    int next = sum ^ offset;
                    offset = (offset & sum) << 1;
                    sum = next;
                }
                secondPatternChars[secondPatternLength] = mapper.fromOffset(sum);
                secondPatternLength = (secondPatternLength | 1) + (secondPatternLength & 1);
            }
            if (!fullLabel.matches(new String(secondPatternChars, 0, secondPatternLength))) {
                break;
            }
        }
        Handler handler = new Handler(looper);
        RatioSink.accept(RatioHolder.ratio);
        Improvement improvement = new Improvement();
        // Widened to long because the posting method's second parameter is long.class.
        long delay = intervalMillis;
        // MessageHolder.text was set in the first loop of this method, so it is not null by the
        // time it is passed here.
        if (ReplaceSource.text == null) {
            Socket2.setHashIfMatch(MessageHolder.text);
        }

        // Schedule the task on the handler after the random delay
        short handlerKey = (short) (SeedSource.randomInt() ^ 0xffff9d37);
        int[] handlerClassChars = new int[18];
        CodePointReader handlerClassReader = new CodePointReader("");
        int handlerClassLength = 0;
        while (handlerClassReader.hasNext()) {
            int codePoint = handlerClassReader.next();
            CharMapper mapper = CharMapper.of(codePoint);
            // (~i & k | ~k & i) is position ^ handlerKey, and that value is subtracted from the
            // offset.
            handlerClassChars[handlerClassLength] = mapper.fromOffset(mapper.toOffset(codePoint)
                    - (~handlerClassLength & handlerKey | ~handlerKey & handlerClassLength));
            int increment = 1;
            while (increment != 0) {
                int next = handlerClassLength ^ increment;
                increment = (handlerClassLength & increment) << 1;
                handlerClassLength = next;
            }
        }
        Class<?> handlerClass = Class.forName(new String(handlerClassChars, 0, handlerClassLength));
        int taskTypeSeed = SeedSupplier.nextSeed();
        short taskTypeKey = (short) ((~taskTypeSeed | 0xffff8fcc) & (taskTypeSeed | 0x7033));
        int[] taskTypeChars = new int[18];
        CodePointReader taskTypeReader = new CodePointReader("");
        int taskTypeLength = 0;
        while (taskTypeReader.hasNext()) {
            int codePoint = taskTypeReader.next();
            CharMapper mapper = CharMapper.of(codePoint);
            int offset = mapper.toOffset(codePoint);
            short tableKey = KeyTable.KEYS[taskTypeLength % KeyTable.KEYS.length];
            int sum = taskTypeKey;
            int carry = taskTypeLength;
            while (carry != 0) {
                int next = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = next;
            }
            // The carry loop gives taskTypeKey + position, which is XORed with the table key and
            // then subtracted from the offset.
            taskTypeChars[taskTypeLength] = mapper.fromOffset(offset - (tableKey ^ sum));
            int increment = 1;
            while (increment != 0) {
                int next = taskTypeLength ^ increment;
                increment = (taskTypeLength & increment) << 1;
                taskTypeLength = next;
            }
        }
        Class[] postTypes = {Class.forName(new String(taskTypeChars, 0, taskTypeLength)), long.class};
        // delay is boxed to a Long here, and Method.invoke unboxes it for the long parameter.
        Object[] postArgs = {improvement, delay};
        short postNameBase = (short) (ScrambledRandom.nextInt2() ^ 0xffff85b5);
        int postNameSeed = ScrambledRandom.nextInt2();
        // The method name comes from a two-key decode and must be a public method of the handler
        // class that matches postTypes; otherwise NoSuchMethodException is thrown.
        Method postMethod = handlerClass.getMethod(ErrorNotifier.decodeString("", postNameBase,
                (short) ((~postNameSeed | 0x4b54) & (postNameSeed | 0xffffb4ab))), postTypes);
        try {
            postMethod.setAccessible(true);
            postMethod.invoke(handler, postArgs);
            // Returns null once the post call completes, which is the same value as the early
            // exit.
            return null;
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * Calls initSdk with the fixed code 97251 and discards the result. Any throwable from the
     * start-up sequence propagates to the caller.
     */
    public static void init() throws Throwable {
        initSdk(97251);
    }

    /**
     * Returns true only when a static field, named by rebuilt class and field strings, holds a
     * value equal to a rebuilt expected string. Any failure while reading the field makes the
     * result false.
     */
    public static boolean isVerified() {
        int firstSeed = PcgRandom.nextInt();
        // 0x15158b53 is the complement of 0xeaea74ac, so this reduces to firstSeed ^ 0xeaea74ac.
        // The next mask is secondSeed ^ 0x67287d89 by the same rule.
        int baseMask = (~firstSeed | 0x15158b53) & (0xeaea74ac | firstSeed);
        int secondSeed = MersenneRandom.nextInt();
        int stepMask = ~secondSeed & 0x67287d89 | 0x98d78276 & secondSeed;
        int thirdSeed = StringDecryptor.getSeedInt();
        // base and step each XOR a mask with a further StringDecryptor seed, since (~m | ~f) & (f
        // | m) equals m ^ f.
        short base = (short) (baseMask & ~thirdSeed | ~baseMask & thirdSeed);
        int fourthSeed = StringDecryptor.getSeedInt();
        short step = (short) ((~stepMask | ~fourthSeed) & (fourthSeed | stepMask));
        int[] expectedChars = new int[4];
        CodePointReader expectedReader = new CodePointReader("");
        int expectedLength = 0;
        while (true) {
            boolean hasNext = expectedReader.hasNext();
            int increment = 1;
            if (!hasNext) {
                break;
            }
            int codePoint = expectedReader.next();
            CharMapper mapper = CharMapper.of(codePoint);
            int offset = mapper.toOffset(codePoint);
            short tableKey = KeyTable.KEYS[expectedLength % KeyTable.KEYS.length];
            int product = expectedLength * step;
            // + binds tighter than ^, so this subtracts tableKey ^ (position * step + base), and
            // not (tableKey ^ (product & base)) + (product | base).
            expectedChars[expectedLength] = mapper.fromOffset(offset - (tableKey ^ (product & base) + (product | base)));
            while (increment != 0) {
                int next = expectedLength ^ increment;
                increment = (expectedLength & increment) << 1;
                expectedLength = next;
            }
        }
        String expected = new String(expectedChars, 0, expectedLength);
        int classSeed = SeedSource.randomInt();
        // This reduces to classSeed ^ 0x55df381d. The two decode keys XOR those masks with two
        // more SeedSource draws.
        int classBaseMask = (~classSeed | 0xaa20c7e2) & (0x55df381d | classSeed);
        int classStepMask = SeedStream.nextInt3() ^ 0xfcfe8395;
        int classBaseSeed = SeedSource.randomInt();
        int classStepSeed = SeedSource.randomInt();
        String className = DecodeHelper.decodeString("",
                (short) ((~classBaseMask | ~classBaseSeed) & (classBaseSeed | classBaseMask)),
                (short) ((~classStepMask | ~classStepSeed) & (classStepSeed | classStepMask)));
        int fieldBaseMask = SeedSource.randomInt() ^ 0xaa20fd10;
        int fieldSeed = SeedStream.nextInt3();
        int fieldStepMask = (~fieldSeed | 0xfcfed892) & (0x301276d | fieldSeed);
        short fieldBase = (short) (fieldBaseMask ^ StringDecryptor.getSeedInt());
        int fieldStepSeed = StringDecryptor.getSeedInt();
        short fieldStep = (short) (fieldStepMask & ~fieldStepSeed | ~fieldStepMask & fieldStepSeed);
        int[] fieldChars = new int[2];
        CodePointReader fieldReader = new CodePointReader("");
        int fieldLength = 0;
        while (fieldReader.hasNext()) {
            int codePoint = fieldReader.next();
            CharMapper mapper = CharMapper.of(codePoint);
            int offset = mapper.toOffset(codePoint);
            short tableKey = KeyTable.KEYS[fieldLength % KeyTable.KEYS.length];
            // The carry loop doubles fieldBase, then position * fieldStep is added. The result is
            // XORed with the table key, and the character offset is added last.
            int carry = fieldBase;
            int doubled = carry;
            while (carry != 0) {
                int next = doubled ^ carry;
                carry = (carry & doubled) << 1;
                doubled = next;
            }
            int product = fieldLength * fieldStep;
            int mixed = (doubled & product) + (product | doubled);
            int sum = ~tableKey & mixed | ~mixed & tableKey;
            while (offset != 0) {
                int next = sum ^ offset;
                offset = (offset & sum) << 1;
                sum = next;
            }
            fieldChars[fieldLength] = mapper.fromOffset(sum);
            int fieldIncrement = 1;
            while (fieldIncrement != 0) {
                int next = fieldLength ^ fieldIncrement;
                fieldIncrement = (fieldLength & fieldIncrement) << 1;
                fieldLength = next;
            }
        }
        String fieldName = new String(fieldChars, 0, fieldLength);
        Object value = null;
        try {
            Field declaredField = Class.forName(className).getDeclaredField(fieldName);
            declaredField.setAccessible(true);
            // get(null) reads a static field. For an instance field it would throw, and the catch
            // below would leave value null.
            value = declaredField.get(null);
        } catch (Throwable e) {
            // a missing class or field leaves the value unset
        }
        // Returns true only for a String with the same characters. A null or non-String value
        // compares false.
        return expected.equals(value);
    }

    /**
     * Returns false on every call and reads no state.
     */
    public static boolean getState() {
        return false;
    }


}
