/*
 * Runs a gated sequence: once an opcode passes a remainder check, it updates shared static
 * counters and flags in many helper classes, then does its main work through reflection on names
 * rebuilt from code points. The reflective steps run in a fixed order. A static factory yields a
 * SecurityTaskManager, and a SecurityState already marked for hooking is passed to a setter on it.
 * An error entry is logged and the log is sent. Finally a DelayedTask is posted, after a delay
 * drawn from a reflectively built SecureRandom, on a Handler bound to a Looper that a static
 * accessor returns. Exceptions thrown inside reflected calls are unwrapped and rethrown as the
 * callee's own cause.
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
 * Has only static methods and no fields; state between calls lives in static fields of the helper
 * classes it reads and writes.
 */
public class ReflectInvoker {

    /**
     * Passes opcode 0xDD34 (56628) and discards the result. Whether anything runs depends on the
     * remainder test at the top of dispatch, so a call may return with no effect, while any
     * Throwable from the reflected calls reaches the caller.
     */
    public static void init() throws Throwable {
        dispatch(0xDD34);
    }

    /**
     * Runs the routine only for opcodes that reduce to 2; all names used through
     * reflection are decoded at runtime from encoded code points.
     */
    public static Object dispatch(int opEncrypt, Object... args) throws Throwable {
        // The divisor is the next PcgRandom value XORed with a mask, so the same opcode can pass
        // on one call and fail on another. Java's % keeps the dividend's sign, so a negative
        // opcode cannot give 2, and a zero divisor makes % throw ArithmeticException. Example: a
        // divisor of 7 gives 56628 % 7 = 5, so dispatch returns null.
        if (opEncrypt % (PcgRandom.nextInt() ^ 0xeaea77f8) != 2) {
            return null;
        }
        // Reads Defaults.ratio before the label check below may overwrite it, so this update sees
        // the value from before this call.
        SessionState.update(Defaults.ratio);
        if (NamedBlob.isFlagSet(Flags.bits)) {
            // Adds x and y using XOR for the sum and AND-shift for the carry, repeating until no
            // carry is left; the same pattern recurs throughout the method. Here -1 + 0 finishes
            // after one pass with y = -1, so clearIfNegative receives -1 every time.
            int x = -1, y = 0;
            while (x != 0) {
                int carry = y ^ x;
                x = (x & y) << 1;
                y = carry;
            }
            KeySpecFactory.clearIfNegative(y);
        }
        SecurityState ntkChannelObj = new SecurityState();
        // Java % keeps the dividend's sign, so a negative counter gives a slot in -7..-1 and takes
        // the non-zero branch. Slot 1 also records the text slot before the runtime level is set
        // to 0. Only slot 0 records the label length instead.
        int slot = Settings2.counter % 8;
        if (slot != 0) {
            if (slot == 1) {
                FileIo.recordLength(FieldResolver.textSlot);
            }
            DatabaseQueryTask3.setRuntimeLevel(0);
        } else {
            TransactionHistorySaver.recordLength(PathUtils2.label);
        }
        // The hooking flag is set before this object is passed to the setter further down, so it
        // already carries the flag when handed over.
        ntkChannelObj.setHooking(true);
        String label = PathUtils2.label;
        // A non-empty label, together with a settings label that passes the eligibility check,
        // replaces ratio with the label length and zeroes activeCount. activeCount later sets the
        // loop limit, so zero here makes that limit 0. For example, label "abc" sets ratio to 3.
        if (label.length() != 0 && FileUtils2.isEligibleRecord(Settings2.label)) {
            Defaults.ratio = label.length();
            GlobalState2.activeCount = 0;
        }

        // Owner class of the static factory
        int ownerSeed = CipherSalt.value();
        // The masks reduce to ~(seed ^ 0x5efb) truncated to 16 bits. The shift is a second
        // CipherSalt read XORed with 0xffffa127 and truncated the same way.
        short ownerBase = (short) (~ownerSeed & ~0x5efb | 0x5efb & ownerSeed);
        short ownerShift = (short) (CipherSalt.value() ^ 0xffffa127);
        // Capacity 25 bounds the decoded name; more code points raise
        // ArrayIndexOutOfBoundsException, and the String is built from the filled prefix only.
        int[] ownerCodes = new int[25];
        CodePointReader ownerReader = new CodePointReader("");
        int ownerLength = 0;
        while (ownerReader.hasNext()) {
            int codePoint = ownerReader.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int offset = codec.toOffset(codePoint);
            // Each decoded point is offset + base + index − shift, with both additions done by
            // carry loops. For example, base 10, index 2, offset 100 and shift 5 give 107, which
            // the codec maps back to a code point.
            int sum = ownerBase;
            int carry = ownerLength;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            while (offset != 0) {
                int partial = sum ^ offset;
                offset = (offset & sum) << 1;
                sum = partial;
            }
            ownerCodes[ownerLength] = codec.fromOffset(sum - ownerShift);
            // (n | 1) + (n & 1) equals n + 1 for every n: an even 4 gives 5 + 0, and an odd 5
            // gives 5 + 1.
            ownerLength = (ownerLength | 1) + (ownerLength & 1);
        }
        // Loads and initializes the named class; an unknown name raises ClassNotFoundException
        // before any reflective call is made.
        Class<?> clz = Class.forName(new String(ownerCodes, 0, ownerLength));
        Class[] parameterTypes = new Class[]{};
        Object[] parameters = new Object[]{};
        // This base is BlockSalt XOR 0x3684 with no separate shift, so each point is offset minus
        // (base + index). Capacity 2 limits the method name to two code points.
        short factoryBase = (short) (BlockSalt.value() ^ 0x3684);
        int[] factoryCodes = new int[2];
        CodePointReader factoryReader = new CodePointReader("");
        int factoryLength = 0;
        while (factoryReader.hasNext()) {
            int codePoint = factoryReader.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int offset = codec.toOffset(codePoint);
            int sum = factoryBase;
            int carry = factoryLength;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            factoryCodes[factoryLength] = codec.fromOffset(offset - sum);
            factoryLength++;
        }
        // getDeclaredMethod searches only methods declared on this class itself, of any access,
        // that take no parameters. setAccessible lets a non-public one be invoked, and the null
        // receiver means an instance method would fail with NullPointerException.
        Method method = clz.getDeclaredMethod(new String(factoryCodes, 0, factoryLength), parameterTypes);
        Object factoryResult;
        try {
            method.setAccessible(true);
            factoryResult = method.invoke(null, parameters);
        } catch (InvocationTargetException e) {
            // Unwrapping InvocationTargetException rethrows the factory's own exception, so
            // callers see the same type a direct call would throw.
            throw e.getCause();
        }
        // A result of another type fails here with ClassCastException. A null result passes the
        // cast and only fails when the setter is invoked on it.
        SecurityTaskManager ntkChannel = (SecurityTaskManager) factoryResult;
        Lifecycle2.update(Defaults.ratio);
        // callCount is reported here and cleared only when the inner loop below exits without
        // posting.
        Diagnostics.reportStatus(ReflectionCaller.callCount);

        // Class declaring the listener setter
        int managerSeed = StreamSalt.value();
        // Plain XOR with 0xb35. Each point then subtracts twice the base plus the index, because
        // (a & b) + (a | b) equals a + b; for example, base 3 at index 4 gives (6 & 4) + (6 | 4) =
        // 10 subtracted from the offset.
        short managerBase = (short) (~managerSeed & 0xb35 | ~0xb35 & managerSeed);
        int[] managerCodes = new int[25];
        CodePointReader managerReader = new CodePointReader("");
        int managerLength = 0;
        while (managerReader.hasNext()) {
            int codePoint = managerReader.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int offset = codec.toOffset(codePoint);
            int doubled = managerBase + managerBase;
            managerCodes[managerLength] = codec.fromOffset(offset - ((doubled & managerLength) + (doubled | managerLength)));
            managerLength++;
        }
        // The setter is looked up on this class but invoked on the factory's instance, so invoke
        // throws IllegalArgumentException unless that instance belongs to this class.
        Class<?> clz2 = Class.forName(new String(managerCodes, 0, managerLength));
        short listenerBase = (short) (StreamSalt.value() ^ 0x54be);
        int[] listenerCodes = new int[25];
        CodePointReader listenerReader = new CodePointReader("");
        int listenerLength = 0;
        while (listenerReader.hasNext()) {
            int codePoint = listenerReader.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int offset = codec.toOffset(codePoint);
            // mixed is the base XOR the index, and the sum identity adds it to the offset. For
            // example, base 5 at index 2 gives mixed 7, so an offset of 20 becomes 27.
            int mixed = ~listenerBase & listenerLength | ~listenerLength & listenerBase;
            listenerCodes[listenerLength] = codec.fromOffset((mixed & offset) + (mixed | offset));
            listenerLength = (listenerLength | 1) + (listenerLength & 1);
        }
        // The parameter type comes from a class loaded by name, and getMethod matches parameter
        // types exactly. A decoded type that differs from the setter's declared parameter
        // therefore yields NoSuchMethodException.
        Class[] parameterTypes2 = new Class[]{
                Class.forName(new String(listenerCodes, 0, listenerLength))
        };
        Object[] parameters2 = new Object[]{
                ntkChannelObj
        };
        short setterBase = (short) (BlockSalt.value() ^ 0x2413);
        int setterSeed = BlockSalt.value();
        // 0xffffc4f5 and 0x3b0a are complements in their low 16 bits, so (~s | ~k) & (s | k)
        // reduces to seed ^ 0x3b0a.
        short setterShift = (short) ((~setterSeed | 0xffffc4f5) & (setterSeed | 0x3b0a));
        int[] setterCodes = new int[2];
        CodePointReader setterReader = new CodePointReader("");
        int setterLength = 0;
        while (setterReader.hasNext()) {
            int codePoint = setterReader.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            // Each point is the offset minus (base + index) minus the shift; capacity 2 limits the
            // setter name to two code points.
            setterCodes[setterLength] = codec.fromOffset(codec.toOffset(codePoint) - ((setterBase & setterLength) + (setterBase | setterLength)) - setterShift);
            setterLength++;
        }
        // getMethod finds only public methods, inherited ones included, unlike the declared-only
        // lookup used for the factory.
        Method method2 = clz2.getMethod(new String(setterCodes, 0, setterLength), parameterTypes2);
        try {
            method2.setAccessible(true);
            // Passes the SecurityState created at the start to the setter on the factory's
            // instance; a void setter makes invoke return null, which is ignored.
            method2.invoke(ntkChannel, parameters2);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // The level is read once into a local, so writes to GuardState.level made inside the loop
        // do not change what the condition tests.
        int guardLevel = GuardState.level;
        while (NamedBlob.isFlagSet(guardLevel)) {
            ScreenMetrics2.drain(Integer.numberOfLeadingZeros(Counters.total));
        }
        Marker.mark(904);

        // Log message and tag
        short messageBase = (short) (TextSalt.value() ^ 0x6aaf);
        // After the mask reduction the shift is seed ^ 0x3288. Each point is offset − (base +
        // index) + shift, and capacity 12 bounds the message.
        int messageSeed = TextSalt.value();
        short messageShift = (short) ((~messageSeed | 0xffffcd77) & (messageSeed | 0x3288));
        int[] messageCodes = new int[12];
        CodePointReader messageReader = new CodePointReader("");
        int messageLength = 0;
        while (messageReader.hasNext()) {
            int codePoint = messageReader.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            messageCodes[messageLength] = codec.fromOffset(codec.toOffset(codePoint) - ((messageBase & messageLength) + (messageBase | messageLength)) + messageShift);
            messageLength++;
        }
        String logMessage = new String(messageCodes, 0, messageLength);
        short tagBase = (short) (NameSalt.value() ^ 0x638f);
        int[] tagCodes = new int[7];
        CodePointReader tagReader = new CodePointReader("");
        int tagLength = 0;
        while (tagReader.hasNext()) {
            int codePoint = tagReader.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int offset = codec.toOffset(codePoint);
            // Adds three times the base plus the index to the offset. For example, base 2 at index
            // 1 gives 7, so offset 30 becomes 37. Capacity 7 bounds the tag.
            int tripled = tagBase + tagBase + tagBase;
            int shift = (tripled & tagLength) + (tripled | tagLength);
            tagCodes[tagLength] = codec.fromOffset((shift & offset) + (offset | shift));
            int increment = 1;
            while (increment != 0) {
                int partial = tagLength ^ increment;
                increment = (tagLength & increment) << 1;
                tagLength = partial;
            }
        }
        String logTag = new String(tagCodes, 0, tagLength);
        // Multiplying by -2 wraps on overflow; a count of 3 gives -6, which becomes the loop
        // limit.
        int doubledCount = GlobalState2.activeCount * -2;
        int slotIndex = FieldResolver.slotIndex;
        float position = 0.0F;
        // The pass through float can round integers above 2^24 in magnitude before the cast back
        // to int.
        int limit = (int) (doubledCount + 0.0F);
        // Each outer pass lowers position by 256, so position < limit eventually holds for any
        // finite limit. Limit -6 is passed on the first pass at -256, and limit -300 on the second
        // at -512. The loop ends only through the return after posting or an exception.
        while (true) {
            position -= 256.0F;
            // The body runs while position is below the limit or differs from the guard level. It
            // ends either at the return after the post or by exiting to the counter reset below.
            while (position < limit || GuardState.level != position) {
                float slotValue = slotIndex;
                if (position == slotValue && position > slotValue) {
                    FieldResolver.slotIndex = limit;
                    continue;
                }
                // The error entry is written before the immediate send below and before any delay
                // is chosen.
                SoftPosLogger.e(logTag, logMessage, false, true);
                if (LimitCheck.test(Thresholds.limit)) {
                    KeySpecFactory.applyFactor(0.03F);
                }
                LogWorker.immediateSendLog();
                String cached = TextCodec.cached;
                // With no cached text, builds a pattern and a replacement and applies replaceAll
                // to the path label. The pattern base reduces to seed ^ 0x1285, and each point
                // subtracts three times the base plus the index.
                if (cached == null) {
                    String source = PathUtils2.label;
                    int patternSeed = StreamSalt.value();
                    short patternBase = (short) ((~patternSeed | 0xffffed7a) & (patternSeed | 0x1285));
                    int[] patternCodes = new int[7];
                    CodePointReader patternReader = new CodePointReader("");
                    int patternLength = 0;
                    while (patternReader.hasNext()) {
                        int codePoint = patternReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int offset = codec.toOffset(codePoint);
                        int tripled = patternBase + patternBase + patternBase;
                        patternCodes[patternLength] = codec.fromOffset(offset - ((tripled & patternLength) + (tripled | patternLength)));
                        patternLength++;
                    }
                    String pattern = new String(patternCodes, 0, patternLength);
                    int replacementSeed = TextSalt.value();
                    // The replacement key reduces to seed ^ 0x2d8f. replaceAll reads the pattern
                    // as a regular expression, so an invalid one throws PatternSyntaxException,
                    // and it treats $ and backslash in the replacement specially.
                    source.replaceAll(pattern, TextCodec.decode("", (short) ((~replacementSeed | 0xffffd270) & (replacementSeed | 0x2d8f))));
                    TextSink.accept(cached);
                }

                // Random source for the delay
                short randomBase = (short) (TextSalt.value() ^ 0x1cf2);
                int[] randomCodes = new int[26];
                CodePointReader randomReader = new CodePointReader("");
                int randomLength = 0;
                while (randomReader.hasNext()) {
                    int codePoint = randomReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    // Each point subtracts the index XOR the base; for example, base 6 at index 3
                    // removes 5 from the offset. Capacity 26 bounds the class name.
                    randomCodes[randomLength] = codec.fromOffset(codec.toOffset(codePoint) - (~randomLength & randomBase | ~randomBase & randomLength));
                    int increment = 1;
                    while (increment != 0) {
                        int partial = randomLength ^ increment;
                        increment = (randomLength & increment) << 1;
                        randomLength = partial;
                    }
                }
                Class<?> randomClass = Class.forName(new String(randomCodes, 0, randomLength));
                Class[] randomParameterTypes = new Class[]{};
                Object[] randomParameters = new Object[]{};
                // getConstructor requires a public no-argument constructor; setAccessible is still
                // applied before newInstance.
                Constructor<?> constructor = randomClass.getConstructor(randomParameterTypes);
                Object randomInstance;
                try {
                    constructor.setAccessible(true);
                    randomInstance = constructor.newInstance(randomParameters);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // The instance must be a SecureRandom or a subclass, otherwise the cast throws
                // ClassCastException; afterwards it is used only for nextInt.
                Random random = (SecureRandom) randomInstance;
                short digitsBase = (short) (CipherSalt.value() ^ 0xffffd1a4);
                int[] digitsCodes = new int[3];
                CodePointReader digitsReader = new CodePointReader("");
                int digitsLength = 0;
                while (digitsReader.hasNext()) {
                    int codePoint = digitsReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int offset = codec.toOffset(codePoint);
                    // The key table is indexed modulo its length, so keys repeat: with 4 entries,
                    // index 5 uses entry 1. Each point subtracts the key XOR (base + index).
                    short key = KeyTable.values[digitsLength % KeyTable.values.length];
                    int shift = (digitsBase & digitsLength) + (digitsBase | digitsLength);
                    digitsCodes[digitsLength] = codec.fromOffset(offset - ((~key | ~shift) & (key | shift)));
                    digitsLength = (digitsLength | 1) + (digitsLength & 1);
                }
                String digits = new String(digitsCodes, 0, digitsLength);
                // parseInt accepts only an optional sign and decimal digits, and throws
                // NumberFormatException otherwise. Capacity 3 keeps any parsed value within
                // -99..999.
                int parsed = Integer.parseInt(digits);
                // Every int is either non-negative or at most the string length, so the break
                // below ends this loop after its first pass.
                while (NamedBlob.isFlagSet(parsed)) {
                    int index = parsed;
                    while (true) {
                        int length = digits.length();
                        // Adding -8 through the carry loop gives length − 8. With three digits the
                        // bound is -5, so any starting index of -5 or more breaks at once.
                        int adjust = -8;
                        while (adjust != 0) {
                            int partial = length ^ adjust;
                            adjust = (length & adjust) << 1;
                            length = partial;
                        }
                        if (index >= length) {
                            break;
                        }
                        // Each index below the bound that passes IntCheck, or a counter that
                        // passes it, lowers ratio by Offsets.delta.
                        if (IntCheck.test(index) || IntCheck.test(Settings2.counter)) {
                            Defaults.ratio -= (float) Offsets.delta;
                        }
                        index = (index | 1) + (index & 1);
                    }
                    if (parsed <= digits.length() || parsed >= 0) {
                        break;
                    }
                }
                // Delay in the range 2000..4000
                int delay = random.nextInt(2001);
                int addend = 2000;
                while (addend != 0) {
                    int partial = delay ^ addend;
                    addend = (delay & addend) << 1;
                    delay = partial;
                }
                short suffixBase = (short) (PcgRandom.nextInt() ^ 0x6e3e);
                short suffixStep = (short) (PcgRandom.nextInt() ^ 0x8cb);
                int[] suffixCodes = new int[1];
                CodePointReader suffixReader = new CodePointReader("");
                int suffixLength = 0;
                while (suffixReader.hasNext()) {
                    int codePoint = suffixReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int offset = codec.toOffset(codePoint);
                    int step = suffixLength * suffixStep;
                    // Each point subtracts the base XOR (index × step). Base and step both come
                    // from PcgRandom, so the suffix depends on the generator's state at this
                    // point.
                    suffixCodes[suffixLength] = codec.fromOffset(offset - ((~suffixBase | ~step) & (step | suffixBase)));
                    suffixLength++;
                }
                String suffix = new String(suffixCodes, 0, suffixLength);
                // Capacity 1 keeps the suffix below 25, so delta changes by the length minus 4; a
                // one-point suffix lowers it by 3.
                if (suffix.length() < 25) {
                    int delta = Offsets.delta;
                    int adjust = suffix.length() - 4;
                    while (adjust != 0) {
                        int partial = delta ^ adjust;
                        adjust = (adjust & delta) << 1;
                        delta = partial;
                    }
                    Offsets.delta = delta;
                }
                // Breaking delayCheck keeps the drawn delay, while leaving resetDelay any other
                // way reaches the reset to 2000. A drawn delay is 2000..4000, so the delay <= 4000
                // break is taken and the value survives.
                delayCheck:
                {
                    resetDelay:
                    {
                        if (delay != 0) {
                            // With no prefix set, the template goes through replaceAll with a
                            // regex from PairCodec. The replacement's base and step reduce to
                            // ~(seed ^ 0x2d3e) and ~(seed ^ 0x7b80), and each point adds base XOR
                            // (index × step) to its offset.
                            if (Prefixes.value == null) {
                                String template = Templates.pattern;
                                int regexBaseSeed = StreamSalt.value();
                                int regexShiftSeed = StreamSalt.value();
                                String regex = PairCodec.decode("", (short) (~regexBaseSeed & 0x55d8 | ~0x55d8 & regexBaseSeed),
                                        (short) (~regexShiftSeed & 0x3e5a | ~0x3e5a & regexShiftSeed));
                                int replacementBaseSeed = ClassSalt.value();
                                short replacementBase = (short) (~replacementBaseSeed & ~0x2d3e | 0x2d3e & replacementBaseSeed);
                                int replacementStepSeed = ClassSalt.value();
                                short replacementStep = (short) (~replacementStepSeed & ~0x7b80 | 0x7b80 & replacementStepSeed);
                                int[] replacementCodes = new int[5];
                                CodePointReader replacementReader = new CodePointReader("");
                                int replacementLength = 0;
                                while (replacementReader.hasNext()) {
                                    int codePoint = replacementReader.next();
                                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                                    int offset = codec.toOffset(codePoint);
                                    int step = replacementLength * replacementStep;
                                    replacementCodes[replacementLength] = codec.fromOffset(((step | replacementBase) & (~replacementBase | ~step)) + offset);
                                    replacementLength = (replacementLength & 1) + (replacementLength | 1);
                                }
                                template.replaceAll(regex, new String(replacementCodes, 0, replacementLength));
                            }
                            if (delay <= 4000) {
                                break delayCheck;
                            }
                            // Appends a decoded part to the prefix. The part base reduces to seed
                            // ^ 0x58f3 and the step to seed ^ 0x51b9, and each point adds key XOR
                            // (2 × base + index × step) to its offset.
                            if (Registry.entry != null) {
                                StringBuilder builder = new StringBuilder().append(Prefixes.value);
                                int partBaseSeed = PcgRandom.nextInt();
                                short partBase = (short) ((~partBaseSeed | 0xffffa70c) & (partBaseSeed | 0x58f3));
                                int partStepSeed = PcgRandom.nextInt();
                                short partStep = (short) (~partStepSeed & 0x51b9 | ~0x51b9 & partStepSeed);
                                int[] partCodes = new int[10];
                                CodePointReader partReader = new CodePointReader("");
                                int partLength = 0;
                                while (partReader.hasNext()) {
                                    int codePoint = partReader.next();
                                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                                    int offset = codec.toOffset(codePoint);
                                    short key = KeyTable.values[partLength % KeyTable.values.length];
                                    int doubled = partBase + partBase;
                                    int step = partLength * partStep;
                                    int shift = (doubled & step) + (doubled | step);
                                    partCodes[partLength] = codec.fromOffset((~key & shift | ~shift & key) + offset);
                                    partLength = (partLength | 1) + (partLength & 1);
                                }
                                builder.append(new String(partCodes, 0, partLength)).toString().length();
                                // turns is ceil(|ratio / π|); a ratio of 10 gives 3.18, rounded up
                                // to 4.
                                int turns = (int) Math.ceil(Math.abs(Defaults.ratio * 1.0 / 3.141592653589793));
                                if (turns < 0) {
                                    double sin = Math.sin(Math.random());
                                    double bound = -3.140000104904175;
                                    do {
                                        if (!(bound > sin) && turns * bound < sin) {
                                            break resetDelay;
                                        }
                                        int labelSeed = PcgRandom.nextInt();
                                        short labelBase = (short) (~labelSeed & 0x3c84 | ~0x3c84 & labelSeed);
                                        int[] labelCodes = new int[8];
                                        CodePointReader labelReader = new CodePointReader("");
                                        int labelLength = 0;
                                        while (labelReader.hasNext()) {
                                            int codePoint = labelReader.next();
                                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                                            int offset = codec.toOffset(codePoint);
                                            // Addition binds tighter than ^, so the key is XORed
                                            // with 2 × base + index, and the carry loop then adds
                                            // the offset.
                                            int sum = KeyTable.values[labelLength % KeyTable.values.length] ^ labelBase + labelBase + labelLength;
                                            while (offset != 0) {
                                                int partial = sum ^ offset;
                                                offset = (sum & offset) << 1;
                                                sum = partial;
                                            }
                                            labelCodes[labelLength] = codec.fromOffset(sum);
                                            labelLength++;
                                        }
                                        Settings2.label = new String(labelCodes, 0, labelLength);
                                        bound -= 1.0;
                                    } while (!(sin > bound) || !IntCheck.test(Settings2.counter));
                                    DatabaseQueryTask3.setRuntimeLevel((int) sin);
                                }
                            }
                        }
                    }
                    // Reached when the delay is 0, when it is above 4000 with no registry entry,
                    // or through the resetDelay break; each case sets the delay to the low end of
                    // its range.
                    delay = 2000;
                }
                int flagBits = Flags.bits;
                while (NamedBlob.isFlagSet(Integer.lowestOneBit(Bits.mask)) && FieldResolver.textSlot.length() < 0) {
                    Lifecycle2.update(flagBits);
                }

                // Looper accessor
                int looperBaseSeed = ClassSalt.value();
                // The masks reduce to ~(seed ^ 0x637f) and ~(seed ^ 0x532). Each point is base +
                // index + offset, and the shift is then added through the sum identity.
                short looperBase = (short) ((~looperBaseSeed | 0x637f) & (looperBaseSeed | 0xffff9c80));
                int looperShiftSeed = ClassSalt.value();
                short looperShift = (short) (~looperShiftSeed & ~0x532 | 0x532 & looperShiftSeed);
                int[] looperCodes = new int[17];
                CodePointReader looperReader = new CodePointReader("");
                int looperLength = 0;
                while (looperReader.hasNext()) {
                    int codePoint = looperReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int offset = codec.toOffset(codePoint);
                    int sum = looperBase;
                    int carry = looperLength;
                    while (carry != 0) {
                        int partial = sum ^ carry;
                        carry = (carry & sum) << 1;
                        sum = partial;
                    }
                    int total = sum + offset;
                    looperCodes[looperLength] = codec.fromOffset((total & looperShift) + (total | looperShift));
                    int increment = 1;
                    while (increment != 0) {
                        int partial = looperLength ^ increment;
                        increment = (looperLength & increment) << 1;
                        looperLength = partial;
                    }
                }
                Class<?> looperClass = Class.forName(new String(looperCodes, 0, looperLength));
                Class[] looperParameterTypes = new Class[]{};
                Object[] looperParameters = new Object[]{};
                int accessorSeed = ClassSalt.value();
                short accessorBase = (short) (~accessorSeed & ~0x7557 | 0x7557 & accessorSeed);
                int[] accessorCodes = new int[13];
                CodePointReader accessorReader = new CodePointReader("");
                int accessorLength = 0;
                while (accessorReader.hasNext()) {
                    int codePoint = accessorReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    // Each point is base + index + offset, with the base reduced to ~(seed ^
                    // 0x7557).
                    accessorCodes[accessorLength] = codec.fromOffset(accessorBase + accessorLength + codec.toOffset(codePoint));
                    accessorLength++;
                }
                // Looked up with no parameters and invoked with a null receiver, so the accessor
                // must be a static no-argument method of the loaded class. Its result must be a
                // Looper, or the cast below fails.
                Method looperMethod = looperClass.getDeclaredMethod(new String(accessorCodes, 0, accessorLength), looperParameterTypes);
                Object looperResult;
                try {
                    looperMethod.setAccessible(true);
                    looperResult = looperMethod.invoke(null, looperParameters);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                Looper looper = (Looper) looperResult;
                int probeBaseSeed = PcgRandom.nextInt();
                int probeShiftSeed = PcgRandom.nextInt();
                // The two keys reduce to seed ^ 0x33af and seed ^ 0x2a2d; the probe only feeds the
                // threshold update below.
                String probe = DualCodec.decode("", (short) ((~probeBaseSeed | 0xffffcc50) & (probeBaseSeed | 0x33af)),
                        (short) ((~probeShiftSeed | 0xffffd5d2) & (probeShiftSeed | 0x2a2d)));
                if (probe.length() < 25) {
                    int pending = Counters.total;
                    int length = probe.length();
                    // The threshold becomes the pending total plus the probe length minus 4; a
                    // total of 10 and a length of 6 give 12.
                    int adjust = -4;
                    while (adjust != 0) {
                        int partial = length ^ adjust;
                        adjust = (length & adjust) << 1;
                        length = partial;
                    }
                    Thresholds.limit = (pending & length) + (length | pending);
                }
                // The handler is bound to the returned looper, so the posted task runs on that
                // looper's thread.
                Handler handler = new Handler(looper);
                // (r | 0xfffffffc) + (r & ~3) equals r − 4, so the loop runs with 8 and then 4
                // before reaching 0.
                for (int remaining = 8; remaining > 0; remaining = (remaining | 0xfffffffc) + (remaining & ~3)) {
                    KeySpecFactory.clearIfNegative(remaining);
                }
                DelayedTask task = new DelayedTask();
                // Widened to long and boxed as Long in the argument array, which reflection
                // unboxes for the long parameter.
                long delayMillis = delay;
                int previousSum = Accumulator.sum;
                int bitsValue = Flags.bits;
                int spareBits = Flags.bits;
                Bits.mask = Counters.total;
                // (p & b) + (p | b) is p + b, and 2 × size − size is size, so the sum becomes
                // previous + bits − Step.size; 10, 3 and 4 give 9.
                Accumulator.sum = (previousSum & bitsValue) + (previousSum | bitsValue) - (Step.size * 2 - Step.size);

                // Delayed post on the handler
                int handlerSeed = BlockSalt.value();
                // The base reduces to seed ^ 0x2e3c, and each point subtracts base + index.
                short handlerBase = (short) ((~handlerSeed | 0xffffd1c3) & (handlerSeed | 0x2e3c));
                int[] handlerCodes = new int[18];
                CodePointReader handlerReader = new CodePointReader("");
                int handlerLength = 0;
                while (handlerReader.hasNext()) {
                    int codePoint = handlerReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int offset = codec.toOffset(codePoint);
                    int sum = handlerBase;
                    int carry = handlerLength;
                    while (carry != 0) {
                        int partial = sum ^ carry;
                        carry = (carry & sum) << 1;
                        sum = partial;
                    }
                    handlerCodes[handlerLength] = codec.fromOffset(offset - sum);
                    int increment = 1;
                    while (increment != 0) {
                        int partial = handlerLength ^ increment;
                        increment = (handlerLength & increment) << 1;
                        handlerLength = partial;
                    }
                }
                Class<?> handlerClass = Class.forName(new String(handlerCodes, 0, handlerLength));
                int taskSeed = BlockSalt.value();
                // The base reduces to seed ^ 0x67bf, and each point subtracts twice the base plus
                // the index.
                short taskBase = (short) ((~taskSeed | 0xffff9840) & (taskSeed | 0x67bf));
                int[] taskCodes = new int[18];
                CodePointReader taskReader = new CodePointReader("");
                int taskLength = 0;
                while (taskReader.hasNext()) {
                    int codePoint = taskReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    taskCodes[taskLength] = codec.fromOffset(codec.toOffset(codePoint) - (taskBase + taskBase + taskLength));
                    int increment = 1;
                    while (increment != 0) {
                        int partial = taskLength ^ increment;
                        increment = (taskLength & increment) << 1;
                        taskLength = partial;
                    }
                }
                // The post method is matched on the decoded first parameter type and primitive
                // long, in the same order as the task and delay in postParameters.
                Class[] postParameterTypes = new Class[]{Class.forName(new String(taskCodes, 0, taskLength)), long.class};
                Object[] postParameters = new Object[]{task, delayMillis};
                int postSeed = CipherSalt.value();
                // The base reduces to ~(seed ^ 0x7e2b), and each point adds the base XOR the index
                // to its offset through the carry loop.
                short postBase = (short) (~postSeed & ~0x7e2b | 0x7e2b & postSeed);
                int[] postCodes = new int[11];
                CodePointReader postReader = new CodePointReader("");
                int postLength = 0;
                while (postReader.hasNext()) {
                    int codePoint = postReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int offset = codec.toOffset(codePoint);
                    int sum = (postBase | postLength) & (~postBase | ~postLength);
                    while (offset != 0) {
                        int partial = sum ^ offset;
                        offset = (offset & sum) << 1;
                        sum = partial;
                    }
                    postCodes[postLength] = codec.fromOffset(sum);
                    int increment = 1;
                    while (increment != 0) {
                        int partial = postLength ^ increment;
                        increment = (postLength & increment) << 1;
                        postLength = partial;
                    }
                }
                // With getMethod, the post method must be public on the loaded class or one of its
                // superclasses.
                Method postMethod = handlerClass.getMethod(new String(postCodes, 0, postLength), postParameterTypes);
                try {
                    postMethod.setAccessible(true);
                    postMethod.invoke(handler, postParameters);
                    // Returning here ends dispatch right after a successful post, so the outer
                    // loops do not repeat; every normal return from dispatch yields null.
                    return null;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
            // Reached only when the inner loop's condition fails; the count is cleared before the
            // next outer pass lowers position by another 256.
            ReflectionCaller.callCount = 0;
        }
    }

    /**
     * Returns the license check's result directly and keeps no state of its own.
     */
    public static boolean isReady() {
        return LicenseVerifier.isLicensed();
    }

}
