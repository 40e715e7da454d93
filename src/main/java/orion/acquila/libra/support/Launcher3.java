/*
 * Registers a SecurityState, with hooking switched on, with a task manager obtained through
 * reflection. It then logs and flushes an error entry and posts a ReflectiveRunnable to a Handler
 * on a reflectively obtained Looper, after a random delay of 2000 to 4000 ms. Each class or method
 * name used reflectively is rebuilt one character at a time from an encoded literal, with keys
 * that mix a seed generator's output with a constant. Arithmetic is written as bitwise identities:
 * a loop of xor plus shifted and-carry is addition, (a & b) + (a | b) equals a + b, and (~a & K |
 * ~K & a) equals a ^ K. Static fields of many other classes are read and updated along the way.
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
 * Holds no state of its own; all work happens in the static dispatch method.
 */
public class Launcher3 {
    /**
     * Passes the fixed selector 49242 and ignores the result, so whether anything runs depends
     * only on the gate at the top of dispatch.
     */
    public static void start() throws Throwable {
        dispatch(49242);
    }

    /**
     * Returns null in every completed path, either at once when the gate fails or after the
     * handler call succeeds; args is never read. Lookup failures such as ClassNotFoundException or
     * NoSuchMethodException propagate unchanged through throws Throwable. Exceptions raised inside
     * an invoked method surface as their own cause, not wrapped.
     */
    public static Object dispatch(int selector, Object... args) throws Throwable {
        // Work continues only when the remainder is exactly 2. Java's % takes the sign of the
        // dividend, so for the positive selector passed by start the remainder is never negative.
        if (selector % (PcgRandom.nextInt() ^ 0xeaea77f8) != 2) {
            return null;
        }
        // The status reports below run only when Flags.value passes AppContextHolder.isEnabled and
        // NamedBlob reports flag 0 as set.
        boolean enabled = AppContextHolder.isEnabled(Flags.value);
        int endpointLength = 0;
        if (enabled && NamedBlob.isFlagSet(0)) {
            Diagnostics.reportStatus(1);
            Diagnostics.reportStatus(1);
            String textSlot = FieldResolver.textSlot;
            int slotSeed = MaskSeed.next();
            // Both keys are a seed xor a constant, slotSeed ^ 0x31df and slotSeed2 ^ 0x3145,
            // written in and/or form.
            short slotKey = (short) (~slotSeed & 0x31df | ~0x31df & slotSeed);
            int slotSeed2 = MaskSeed.next();
            short slotKey2 = (short) (~slotSeed2 & 0x3145 | ~0x3145 & slotSeed2);
            int[] slotChars = new int[8];
            CodePointReader slotReader = new CodePointReader("");
            int slotLength = 0;
            // Decode the string character by character; the bit loops are additions.
            while (slotReader.hasNext()) {
                int codePoint = slotReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.toValue(codePoint);
                // sum starts at slotKey and the carry loop adds the index, so each output char is
                // value + slotKey + index + slotKey2. For example, keys 5 and 7, index 2 and value
                // 100 give 114.
                int sum = slotKey;
                int carry = slotLength;
                while (carry != 0) {
                    int partial = sum ^ carry;
                    carry = (carry & sum) << 1;
                    sum = partial;
                }
                int shifted = (sum & value) + (value | sum);
                slotChars[slotLength] = codec.fromValue((shifted & slotKey2) + (shifted | slotKey2));
                int increment = 1;
                while (increment != 0) {
                    int partial = slotLength ^ increment;
                    increment = (slotLength & increment) << 1;
                    slotLength = partial;
                }
            }
            // compareTo yields 0 for equal strings, otherwise the difference of the first
            // mismatching chars, or of the lengths when one string is a prefix of the other.
            Diagnostics.reportStatus(textSlot.compareTo(new String(slotChars, 0, slotLength)));
        }
        // The state is created here and its hooking flag is set before the object is handed to the
        // task manager further down, so the manager receives it already switched on.
        SecurityState securityState = new SecurityState();
        // Strings.initialize runs only when Bootstrap4.endpoint passes
        // FileUtils2.isEligibleRecord.
        if (FileUtils2.isEligibleRecord(Bootstrap4.endpoint)) {
            Strings.initialize(ReflectiveKernelTask.text);
        }
        securityState.setHooking(true);
        // Appends a label built as value + labelKey + index per char, with labelKey = seed ^
        // 0x1fca. The final length is computed but not stored.
        StringBuilder builder = new StringBuilder().append(Settings2.label);
        int labelSeed = ShiftSeed.next();
        short labelKey = (short) (~labelSeed & 0x1fca | ~0x1fca & labelSeed);
        int[] labelChars = new int[7];
        CodePointReader labelReader = new CodePointReader("");
        int labelLength = 0;
        while (labelReader.hasNext()) {
            int codePoint = labelReader.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int value = codec.toValue(codePoint);
            int sum = labelKey;
            int carry = labelLength;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            labelChars[labelLength] = codec.fromValue((sum & value) + (value | sum));
            labelLength++;
        }
        builder.append(new String(labelChars, 0, labelLength)).toString().length();
        // For example, a ratio of 2.0 gives 8 / 3.141 ≈ 2.547, which rounds up to 3.
        int bound = (int) Math.ceil(Math.abs(Defaults.ratio * 4.0 / 3.141));
        if (bound < 0) {
            double sin = Math.sin(GlobalState.index);
            double cos = Math.cos(OnlineResponseTypeAdapter.defaultCode * 1.1);
            double randomSin = Math.sin(Math.random());
            double limit = -3.140000104904175;
            while (limit > cos || !(bound * sin < randomSin)) {
                int endpointSeed = XorSeed.next();
                short endpointKey = (short) (~endpointSeed & 0x113b | ~0x113b & endpointSeed);
                short endpointOffset = (short) (XorSeed.next() ^ 0x3039);
                int[] endpointChars = new int[8];
                CodePointReader endpointReader = new CodePointReader("");
                while (endpointReader.hasNext()) {
                    int codePoint = endpointReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int value = codec.toValue(codePoint);
                    int sum = (endpointKey & endpointLength) + (endpointKey | endpointLength);
                    while (value != 0) {
                        int partial = sum ^ value;
                        value = (sum & value) << 1;
                        sum = partial;
                    }
                    endpointChars[endpointLength] = codec.fromValue(sum - endpointOffset);
                    endpointLength = (endpointLength | 1) + (endpointLength & 1);
                }
                Bootstrap4.endpoint = new String(endpointChars, 0, endpointLength);
                limit -= 1.0;
                if (sin > limit) {
                    ProgressCounter.value = RequestEncryptor.offset + Bootstrap4.endpoint.length() * (int) randomSin;
                    break;
                }
                endpointLength = 0;
            }
        }
        // managerKey is seed ^ 0x6283, and each char is value − (managerKey + index). For example,
        // key 3, index 4 and value 100 give 93. The length grows by one per char, since (n | 1) +
        // (n & 1) equals n + 1.
        int managerSeed = OffsetSeed.next();
        short managerKey = (short) (~managerSeed & 0x6283 | ~0x6283 & managerSeed);
        int[] managerClassChars = new int[25];
        CodePointReader managerClassReader = new CodePointReader("");
        int managerClassLength = 0;
        while (managerClassReader.hasNext()) {
            int codePoint = managerClassReader.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int value = codec.toValue(codePoint);
            int sum = managerKey;
            int carry = managerClassLength;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            managerClassChars[managerClassLength] = codec.fromValue(value - sum);
            managerClassLength = (managerClassLength | 1) + (managerClassLength & 1);
        }
        // Class.forName throws ClassNotFoundException if the rebuilt name resolves to no class.
        Class<?> managerClass = Class.forName(new String(managerClassChars, 0, managerClassLength));
        // Empty type and argument arrays select and call a method that takes no parameters.
        Class[] getterTypes = new Class[0];
        Object[] getterArgs = new Object[0];
        int getterSeed = StepSeed.next();
        // getterKey is the complement of (seed ^ 0x4698), and each char is value − (2·getterKey +
        // index).
        short getterKey = (short) (~getterSeed & ~0x4698 | 0x4698 & getterSeed);
        int[] getterChars = new int[2];
        CodePointReader getterReader = new CodePointReader("");
        int getterLength = 0;
        while (getterReader.hasNext()) {
            int codePoint = getterReader.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            getterChars[getterLength] = codec.fromValue(codec.toValue(codePoint) - (getterKey + getterKey + getterLength));
            getterLength = (getterLength | 1) + (getterLength & 1);
        }
        // Static getter that yields the task manager.
        Method managerGetter = managerClass.getDeclaredMethod(new String(getterChars, 0, getterLength), getterTypes);
        Object managerObject;
        try {
            // setAccessible allows a non-public declared method to be called. The null receiver
            // only works for a static method. Unwrapping InvocationTargetException rethrows the
            // getter's own exception.
            managerGetter.setAccessible(true);
            managerObject = managerGetter.invoke(null, getterArgs);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // The cast throws ClassCastException if the getter returns any other type.
        SecurityTaskManager manager = (SecurityTaskManager) managerObject;
        // Each char is value + (probeKey ^ index), with probeKey = seed ^ 0x1038.
        short probeKey = (short) (OffsetSeed.next() ^ 0x1038);
        int[] probeChars = new int[1];
        CodePointReader probeReader = new CodePointReader("");
        int probeLength = 0;
        while (probeReader.hasNext()) {
            int codePoint = probeReader.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int value = codec.toValue(codePoint);
            int mask = probeKey ^ probeLength;
            probeChars[probeLength] = codec.fromValue((mask & value) + (value | mask));
            probeLength = (probeLength | 1) + (probeLength & 1);
        }
        String probe = new String(probeChars, 0, probeLength);
        // Settings2.counter becomes OffsetBase.value + probe length − 4, because (n & ~3) + (n |
        // ~3) equals n + (−4). For example, length 10 with OffsetBase.value 50 gives 56.
        if (probe.length() < 25) {
            int counter = OffsetBase.value;
            int probeSize = probe.length();
            int addend = (probeSize & ~3) + (probeSize | 0xfffffffc);
            while (addend != 0) {
                int partial = counter ^ addend;
                addend = (counter & addend) << 1;
                counter = partial;
            }
            Settings2.counter = counter;
        }
        int managerTypeSeed = MaskSeed.next();
        // Both keys are seed xor constant, in the (~s | ~K) & (s | K) form. Each char is value −
        // (managerTypeKey + index) − managerTypeOffset.
        short managerTypeKey = (short) ((~managerTypeSeed | 0xffffe89d) & (managerTypeSeed | 0x1762));
        int managerTypeSeed2 = MaskSeed.next();
        short managerTypeOffset = (short) ((~managerTypeSeed2 | 0xffffd562) & (managerTypeSeed2 | 0x2a9d));
        int[] managerTypeChars = new int[25];
        CodePointReader managerTypeReader = new CodePointReader("");
        int managerTypeLength = 0;
        while (managerTypeReader.hasNext()) {
            int codePoint = managerTypeReader.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int value = codec.toValue(codePoint);
            int sum = managerTypeKey;
            int carry = managerTypeLength;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            managerTypeChars[managerTypeLength] = codec.fromValue(value - sum - managerTypeOffset);
            managerTypeLength = (managerTypeLength | 1) + (managerTypeLength & 1);
        }
        Class<?> managerTypeClass = Class.forName(new String(managerTypeChars, 0, managerTypeLength));
        int paramSeed = SaltSeed.next();
        // The single parameter type comes from StringDecoder.decode with two keys: the complement
        // of (seed ^ 0x224e), and the next seed ^ 0xfffffc1b. Since the argument array holds
        // securityState, the resolved type must accept that object or invoke fails.
        Class[] managerMethodTypes = {Class.forName(StringDecoder.decode("",
                (short) ((~paramSeed | 0x224e) & (paramSeed | 0xffffddb1)), (short) (SaltSeed.next() ^ 0xfffffc1b)))};
        Object[] managerMethodArgs = {securityState};
        int managerMethodSeed = OffsetSeed.next();
        // managerMethodKey is seed ^ 0x3b61.
        short managerMethodKey = (short) (~managerMethodSeed & 0x3b61 | ~0x3b61 & managerMethodSeed);
        int[] managerMethodChars = new int[2];
        CodePointReader managerMethodReader = new CodePointReader("");
        int managerMethodLength = 0;
        while (managerMethodReader.hasNext()) {
            int codePoint = managerMethodReader.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int value = codec.toValue(codePoint);
            // The first carry loop adds the key to itself, giving 2·key. sum then becomes 3·key +
            // index, and the second loop adds value, so each char is value + 3·key + index. For
            // example, key 2, index 1 and value 65 give 72.
            int carry = managerMethodKey;
            int doubled = carry;
            while (carry != 0) {
                int partial = doubled ^ carry;
                carry = (carry & doubled) << 1;
                doubled = partial;
            }
            int increment = 1;
            int sum = doubled + managerMethodKey + managerMethodLength;
            while (value != 0) {
                int partial = sum ^ value;
                value = (value & sum) << 1;
                sum = partial;
            }
            managerMethodChars[managerMethodLength] = codec.fromValue(sum);
            while (increment != 0) {
                int partial = managerMethodLength ^ increment;
                increment = (managerMethodLength & increment) << 1;
                managerMethodLength = partial;
            }
        }
        // Hand the security state to the task manager.
        Method managerMethod = managerTypeClass.getMethod(new String(managerMethodChars, 0, managerMethodLength), managerMethodTypes);
        int round;
        try {
            // getMethod finds public methods, including inherited ones, unlike the
            // getDeclaredMethod lookup above. round is set to 0 only after invoke returns, so the
            // loop below starts only once the state has been handed over.
            managerMethod.setAccessible(true);
            managerMethod.invoke(manager, managerMethodArgs);
            round = 0;
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // Runs at most two passes. With round at 0, the inner block is entered when
        // LimitHolder.index % 8 is 0 or less. Otherwise round becomes 69, which exceeds any
        // remainder of % 8, so the second pass enters. For example, index 13 gives remainder 5:
        // the first pass sets ProgressCounter.value to 1 and round to 69, and the second pass
        // proceeds. The inner block has no path back into the loop.
        while (true) {
            if (round >= LimitHolder.index % 8) {
                // The self-add loop yields 2·round, and round ≤ 2·round holds for both values
                // round can take here, 0 and 69.
                int roundCarry = round;
                int doubledRound = roundCarry;
                while (roundCarry != 0) {
                    int partial = doubledRound ^ roundCarry;
                    roundCarry = (roundCarry & doubledRound) << 1;
                    doubledRound = partial;
                }
                if (round <= doubledRound) {
                    // Runs DebugState checks with code 904 before the log entry is built.
                    DebugState.runChecks(904);
                    int messageSeed = XorSeed.next();
                    // messageKey is seed ^ 0x5d6. Because (twice & k) + (twice | k) equals 3k,
                    // each char is value − (3·messageKey + index).
                    short messageKey = (short) (~messageSeed & 0x5d6 | ~0x5d6 & messageSeed);
                    int[] messageChars = new int[12];
                    CodePointReader messageReader = new CodePointReader("");
                    int messageLength = 0;
                    while (messageReader.hasNext()) {
                        int codePoint = messageReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int value = codec.toValue(codePoint);
                        int twice = messageKey + messageKey;
                        messageChars[messageLength] = codec.fromValue(value - ((twice & messageKey) + (twice | messageKey) + messageLength));
                        messageLength++;
                    }
                    String logMessage = new String(messageChars, 0, messageLength);
                    int tagSeed = BaseSeed.next();
                    // tagKey is the complement of (seed ^ 0x56a9). The first loop doubles it and
                    // the second adds the index, so each char is value + 2·tagKey + index.
                    short tagKey = (short) ((~tagSeed | 0x56a9) & (tagSeed | 0xffffa956));
                    int[] tagChars = new int[7];
                    CodePointReader tagReader = new CodePointReader("");
                    int tagLength = 0;
                    while (tagReader.hasNext()) {
                        int codePoint = tagReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int value = codec.toValue(codePoint);
                        int carry = tagKey;
                        int sum = carry;
                        while (carry != 0) {
                            int partial = sum ^ carry;
                            carry = (carry & sum) << 1;
                            sum = partial;
                        }
                        int increment = 1;
                        int indexCarry = tagLength;
                        while (indexCarry != 0) {
                            int partial = sum ^ indexCarry;
                            indexCarry = (indexCarry & sum) << 1;
                            sum = partial;
                        }
                        tagChars[tagLength] = codec.fromValue((sum & value) + (value | sum));
                        while (increment != 0) {
                            int partial = tagLength ^ increment;
                            increment = (tagLength & increment) << 1;
                            tagLength = partial;
                        }
                    }
                    String logTag = new String(tagChars, 0, tagLength);
                    String pendingText = PendingText.value;
                    // Only for an empty PendingText.value: a suffix is built as value − (index ^
                    // suffixKey) per char, and FileIo.recordLength is called with pendingText.
                    if (pendingText.isEmpty()) {
                        short suffixKey = (short) (PcgRandom.nextInt() ^ 0x5bc2);
                        int[] suffixChars = new int[10];
                        CodePointReader suffixReader = new CodePointReader("");
                        int suffixLength = 0;
                        while (suffixReader.hasNext()) {
                            int codePoint = suffixReader.next();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            suffixChars[suffixLength] = codec.fromValue(codec.toValue(codePoint) - (~suffixLength & suffixKey | ~suffixKey & suffixLength));
                            int increment = 1;
                            while (increment != 0) {
                                int partial = suffixLength ^ increment;
                                increment = (suffixLength & increment) << 1;
                                suffixLength = partial;
                            }
                        }
                        pendingText.concat(new String(suffixChars, 0, suffixLength));
                        FileIo.recordLength(pendingText);
                    }
                    // Logs the rebuilt tag and message as an error, then asks LogWorker to send
                    // logs right away instead of waiting.
                    SoftPosLogger.e(logTag, logMessage, false, true);
                    if (ReflectiveKernelTask.text != null) {
                        // Runs only when ReflectiveKernelTask.text is non-null, storing the hash
                        // of PathUtils2.label into FieldResolver.intSlot.
                        FieldResolver.intSlot = PathUtils2.label.hashCode();
                    }
                    LogWorker.immediateSendLog();
                    Lifecycle2.dispatchEvent(Defaults.ratio);
                    int randomSeed = PcgRandom.nextInt();
                    // randomKey is seed ^ 0x274f. Each char is value − (tableKey ^ (randomKey +
                    // index)), where tableKey cycles through KeyTable.keyTable by index modulo its
                    // length.
                    short randomKey = (short) (~randomSeed & 0x274f | ~0x274f & randomSeed);
                    int[] randomClassChars = new int[26];
                    CodePointReader randomClassReader = new CodePointReader("");
                    int randomClassLength = 0;
                    while (randomClassReader.hasNext()) {
                        int codePoint = randomClassReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int value = codec.toValue(codePoint);
                        short tableKey = KeyTable.keyTable[randomClassLength % KeyTable.keyTable.length];
                        int sum = randomKey + randomClassLength;
                        randomClassChars[randomClassLength] = codec.fromValue(value - (~tableKey & sum | ~sum & tableKey));
                        randomClassLength = (randomClassLength | 1) + (randomClassLength & 1);
                    }
                    Class<?> randomClass = Class.forName(new String(randomClassChars, 0, randomClassLength));
                    Class[] constructorTypes = new Class[0];
                    Object[] constructorArgs = new Object[0];
                    // getConstructor needs a public no-argument constructor. The cast below throws
                    // ClassCastException unless the instance is a SecureRandom.
                    Constructor<?> constructor = randomClass.getConstructor(constructorTypes);
                    Object randomObject;
                    try {
                        constructor.setAccessible(true);
                        randomObject = constructor.newInstance(constructorArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    Random random = (SecureRandom) randomObject;
                    // When SessionController.verifyToken accepts ReflectiveKernelTask.text,
                    // DeferredTask3.text is cleared before it is read below.
                    if (SessionController.verifyToken(ReflectiveKernelTask.text)) {
                        DeferredTask3.text = "";
                    }
                    // nextInt(2001) returns 0 to 2000, and the carry loop adds 2000, so jitter
                    // ends in 2000 to 4000 and delay takes its value. For example, 731 becomes
                    // 2731 ms.
                    int jitter = random.nextInt(2001);
                    int delay = 2000;
                    int addend = 2000;
                    while (addend != 0) {
                        int partial = jitter ^ addend;
                        addend = (jitter & addend) << 1;
                        jitter = partial;
                    }
                    int checkSeed = PcgRandom.nextInt();
                    // checkKey and checkStep are seeds xored with 0x5dc8 and 0xd2d. Each char is
                    // value − ((index·checkStep) ^ checkKey).
                    short checkKey = (short) (~checkSeed & 0x5dc8 | ~0x5dc8 & checkSeed);
                    int checkSeed2 = PcgRandom.nextInt();
                    short checkStep = (short) ((~checkSeed2 | 0xfffff2d2) & (checkSeed2 | 0xd2d));
                    int[] checkChars = new int[1];
                    CodePointReader checkReader = new CodePointReader("");
                    int checkLength = 0;
                    while (checkReader.hasNext()) {
                        int codePoint = checkReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int value = codec.toValue(codePoint);
                        int product = checkLength * checkStep;
                        checkChars[checkLength] = codec.fromValue(value - ((~product | ~checkKey) & (product | checkKey)));
                        checkLength = (checkLength | 1) + (checkLength & 1);
                    }
                    String check = new String(checkChars, 0, checkLength);
                    if (check.length() > 25) {
                        Diagnostics.reportStatus(check.length());
                    }
                    if (jitter != 0) {
                        String deferredText = DeferredTask3.text;
                        // A non-empty DeferredTask3.text overwrites Defaults.ratio with its
                        // length, which later feeds the labelSize branch and the tan comparison.
                        if (deferredText.length() != 0) {
                            Defaults.ratio = deferredText.length();
                        }
                        if (jitter > 4000) {
                            Defaults.ratio = CertificateKeys.emptyText.length();
                        } else {
                            delay = jitter;
                        }
                    }
                    if (Math.random() * 100.0 < 0.0) {
                        FieldResolver.intSlot -= OnlineResponseTypeAdapter.defaultCode * 2 - ProgressCounter.value;
                    }
                    int looperClassSeed = PcgRandom.nextInt();
                    // Each char is value − (tableKey ^ (index·looperClassStep + looperClassKey));
                    // ^ binds more loosely than * and +, so the product and sum are formed first.
                    short looperClassKey = (short) (~looperClassSeed & 0x7b8 | ~0x7b8 & looperClassSeed);
                    int looperClassSeed2 = PcgRandom.nextInt();
                    short looperClassStep = (short) ((~looperClassSeed2 | 0xffffac03) & (looperClassSeed2 | 0x53fc));
                    int[] looperClassChars = new int[17];
                    CodePointReader looperClassReader = new CodePointReader("");
                    int looperClassLength = 0;
                    while (looperClassReader.hasNext()) {
                        int codePoint = looperClassReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        looperClassChars[looperClassLength] = codec.fromValue(codec.toValue(codePoint) - (KeyTable.keyTable[looperClassLength % KeyTable.keyTable.length] ^ looperClassLength * looperClassStep + looperClassKey));
                        looperClassLength = (looperClassLength | 1) + (looperClassLength & 1);
                    }
                    Class<?> looperClass = Class.forName(new String(looperClassChars, 0, looperClassLength));
                    Class[] looperGetterTypes = new Class[0];
                    Object[] looperGetterArgs = new Object[0];
                    int looperGetterSeed = SaltSeed.next();
                    // Both keys are complements of seed xor constant (0x713b and 0x7147). The
                    // carry loop adds value to (index·step) ^ key.
                    short looperGetterKey = (short) ((~looperGetterSeed | 0x713b) & (looperGetterSeed | 0xffff8ec4));
                    int looperGetterSeed2 = SaltSeed.next();
                    short looperGetterStep = (short) (~looperGetterSeed2 & ~0x7147 | 0x7147 & looperGetterSeed2);
                    int[] looperGetterChars = new int[13];
                    CodePointReader looperGetterReader = new CodePointReader("");
                    int looperGetterLength = 0;
                    while (looperGetterReader.hasNext()) {
                        int codePoint = looperGetterReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int value = codec.toValue(codePoint);
                        int product = looperGetterLength * looperGetterStep;
                        int sum = (~product | ~looperGetterKey) & (product | looperGetterKey);
                        while (value != 0) {
                            int partial = sum ^ value;
                            value = (value & sum) << 1;
                            sum = partial;
                        }
                        looperGetterChars[looperGetterLength] = codec.fromValue(sum);
                        looperGetterLength++;
                    }
                    Method looperGetter = looperClass.getDeclaredMethod(new String(looperGetterChars, 0, looperGetterLength), looperGetterTypes);
                    Object looperObject;
                    try {
                        looperGetter.setAccessible(true);
                        // The looper getter is static and takes no arguments, and its result must
                        // be a Looper or the cast below fails.
                        looperObject = looperGetter.invoke(null, looperGetterArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    Looper looper = (Looper) looperObject;
                    StringBuilder labelBuilder = new StringBuilder().append(Settings2.label);
                    int tailSeed = PcgRandom.nextInt();
                    // tailKey and tailStep are seeds xored with 0x4dc1 and 0x4110. Each char is
                    // (tableKey ^ (2·tailKey + index·tailStep)) + value.
                    short tailKey = (short) (~tailSeed & 0x4dc1 | ~0x4dc1 & tailSeed);
                    int tailSeed2 = PcgRandom.nextInt();
                    short tailStep = (short) (~tailSeed2 & 0x4110 | ~0x4110 & tailSeed2);
                    int[] tailChars = new int[8];
                    CodePointReader tailReader = new CodePointReader("");
                    int tailLength = 0;
                    while (tailReader.hasNext()) {
                        int codePoint = tailReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int value = codec.toValue(codePoint);
                        short tableKey = KeyTable.keyTable[tailLength % KeyTable.keyTable.length];
                        int twice = tailKey + tailKey;
                        int product = tailLength * tailStep;
                        int sum = (twice & product) + (twice | product);
                        tailChars[tailLength] = codec.fromValue((~tableKey & sum | ~sum & tableKey) + value);
                        int increment = 1;
                        while (increment != 0) {
                            int partial = tailLength ^ increment;
                            increment = (tailLength & increment) << 1;
                            tailLength = partial;
                        }
                    }
                    // labelSize is the length of Settings2.label plus the rebuilt tail.
                    int labelSize = labelBuilder.append(new String(tailChars, 0, tailLength)).toString().length();
                    // The 0xfe mask gives an even value from 0 to 254. limitIndex + 255 −
                    // (limitIndex | 0xff) equals limitIndex & 0xff.
                    int messageHash = MessageHolder.lastMessage.hashCode() & 0xfe;
                    int limitIndex = LimitHolder.index;
                    // mixed is (labelSize << 3) ^ (messageHash − (limitIndex & 0xff)). For
                    // example, labelSize 10, messageHash 40 and limitIndex 300 give 80 ^ −4 = −84.
                    // Since −84 % 256 stays −84, the else branch lowers Defaults.ratio by 0.1.
                    int mixed = labelSize << 3 ^ messageHash - (limitIndex + 255 - (limitIndex | 0xff));
                    if (mixed % 256 > labelSize) {
                        // mixed + 15 − (mixed | 0xf) equals mixed & 15, the low four bits.
                        Accumulator.value = OnlineResponseTypeAdapter.defaultCode + (mixed + 15 - (mixed | 0xf));
                    } else {
                        Defaults.ratio -= labelSize / 100.0F;
                    }
                    // Binding the Handler to this looper makes the posted runnable run on that
                    // looper's thread.
                    Handler handler = new Handler(looper);
                    int defaultCode = OnlineResponseTypeAdapter.defaultCode;
                    // Keeps calling ScreenMetrics2.drain with the leading-zero count of
                    // Flags.value for as long as NamedBlob reports flag defaultCode set.
                    while (NamedBlob.isFlagSet(defaultCode)) {
                        ScreenMetrics2.drain(Integer.numberOfLeadingZeros(Flags.value));
                    }
                    ReflectiveRunnable runnable = new ReflectiveRunnable();
                    // Widened to long to match the long.class parameter; invoke boxes and unboxes
                    // it.
                    long delayMillis = delay;
                    // flagSum is Flags.value plus the length of MessageHolder.lastMessage. drain
                    // runs only when it passes ThresholdChecker and exceeds tan(Defaults.ratio).
                    int flagSum = Flags.value;
                    int messageSize = MessageHolder.lastMessage.length();
                    while (messageSize != 0) {
                        int partial = flagSum ^ messageSize;
                        messageSize = (flagSum & messageSize) << 1;
                        flagSum = partial;
                    }
                    if (ThresholdChecker.isAbove(flagSum) && flagSum > Math.tan(Defaults.ratio)) {
                        ScreenMetrics2.drain(flagSum);
                    }
                    int handlerSeed = ShiftSeed.next();
                    // handlerKey is seed ^ 0xc3c. Each char is value + (tableKey ^ (2·handlerKey +
                    // index)), since (~t | ~s) & (t | s) equals t ^ s.
                    short handlerKey = (short) ((~handlerSeed | 0xfffff3c3) & (handlerSeed | 0xc3c));
                    int[] handlerClassChars = new int[18];
                    CodePointReader handlerClassReader = new CodePointReader("");
                    int handlerClassLength = 0;
                    while (handlerClassReader.hasNext()) {
                        int codePoint = handlerClassReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int value = codec.toValue(codePoint);
                        short tableKey = KeyTable.keyTable[handlerClassLength % KeyTable.keyTable.length];
                        int sum = handlerKey + handlerKey + handlerClassLength;
                        int mask = (~tableKey | ~sum) & (tableKey | sum);
                        handlerClassChars[handlerClassLength] = codec.fromValue((mask & value) + (value | mask));
                        handlerClassLength = (handlerClassLength | 1) + (handlerClassLength & 1);
                    }
                    Class<?> handlerClass = Class.forName(new String(handlerClassChars, 0, handlerClassLength));
                    // Both keys are seed xor constant (0x3663 and 0x4a6). Each char is value +
                    // paramTypeKey + index + paramTypeOffset.
                    short paramTypeKey = (short) (MaskSeed.next() ^ 0x3663);
                    int paramTypeSeed = MaskSeed.next();
                    short paramTypeOffset = (short) ((~paramTypeSeed | 0xfffffb59) & (paramTypeSeed | 0x4a6));
                    int[] paramTypeChars = new int[18];
                    CodePointReader paramTypeReader = new CodePointReader("");
                    int paramTypeLength = 0;
                    while (paramTypeReader.hasNext()) {
                        int codePoint = paramTypeReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int value = codec.toValue(codePoint);
                        int sum = paramTypeKey;
                        int carry = paramTypeLength;
                        while (carry != 0) {
                            int partial = sum ^ carry;
                            carry = (carry & sum) << 1;
                            sum = partial;
                        }
                        paramTypeChars[paramTypeLength] = codec.fromValue((sum & value) + (value | sum) + paramTypeOffset);
                        paramTypeLength++;
                    }
                    // The resolved type is paired with long, matching the argument pair of
                    // runnable and delayMillis; a type that rejects ReflectiveRunnable makes
                    // invoke fail.
                    Class[] handlerMethodTypes = {Class.forName(new String(paramTypeChars, 0, paramTypeLength)), long.class};
                    Object[] handlerMethodArgs = {runnable, delayMillis};
                    int handlerMethodSeed = MaskSeed.next();
                    // handlerMethodKey is seed ^ 0x49cf. Each char is value + handlerMethodKey +
                    // index.
                    short handlerMethodKey = (short) ((~handlerMethodSeed | 0xffffb630) & (handlerMethodSeed | 0x49cf));
                    int[] handlerMethodChars = new int[11];
                    CodePointReader handlerMethodReader = new CodePointReader("");
                    int handlerMethodLength = 0;
                    while (handlerMethodReader.hasNext()) {
                        int codePoint = handlerMethodReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int value = codec.toValue(codePoint);
                        int sum = (handlerMethodKey & handlerMethodLength) + (handlerMethodKey | handlerMethodLength);
                        while (value != 0) {
                            int partial = sum ^ value;
                            value = (value & sum) << 1;
                            sum = partial;
                        }
                        handlerMethodChars[handlerMethodLength] = codec.fromValue(sum);
                        handlerMethodLength = (handlerMethodLength | 1) + (handlerMethodLength & 1);
                    }
                    // Hand the runnable and the random delay to the handler.
                    Method handlerMethod = handlerClass.getMethod(new String(handlerMethodChars, 0, handlerMethodLength), handlerMethodTypes);
                    try {
                        // Invokes on the handler instance built above and returns null once the
                        // call returns. A failure inside it is rethrown as its own cause.
                        handlerMethod.setAccessible(true);
                        handlerMethod.invoke(handler, handlerMethodArgs);
                        return null;
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
            }
            // (round & 1) + (round | 1) equals round + 1, so ProgressCounter.value is 1 when round
            // is 0.
            ProgressCounter.value = (round & 1) + (round | 1);
            // The carry loop adds 68, and the next step adds 1 more via (r | 1) + (r & 1), so
            // round grows by 69 per pass.
            int step = 68;
            while (step != 0) {
                int partial = round ^ step;
                step = (round & step) << 1;
                round = partial;
            }
            round = (round | 1) + (round & 1);
        }
    }
}
