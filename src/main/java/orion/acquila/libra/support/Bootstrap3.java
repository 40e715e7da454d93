/*
 * Runs one gated pass that marks a SecurityState as an emulator, hands it to a
 * SecurityTaskManager, logs and immediately sends an error entry, and then schedules a
 * DeferredTask on a Looper-backed Handler with a delay from a SecureRandom-typed instance. start()
 * calls dispatch with a fixed selector, and dispatch only goes on when that selector leaves
 * remainder 2 against a divisor taken from PcgRandom. The task manager, its bind method, the
 * random instance, the looper and the post method are all reached through reflection, with each
 * name built by per-character arithmetic on keys from sources such as SaltSource, SeedSource,
 * ShiftSource and PcgRandom. Along the way dispatch reads and rewrites static holders such as
 * Defaults.level, HashState.value, LabelHolder.text and TextHolder.text, so its effects outlast
 * the call.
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
 * Holds only static methods and no fields; all state it touches lives in other classes' static
 * holders.
 */
public class Bootstrap3 {

    // Only selector values leaving remainder 2 run the body; every name used
    // reflectively below is decoded character by character at runtime.
    public static Object dispatch(int n, Object... args) throws Throwable {
        // The divisor is recomputed from PcgRandom on every call, so whether a given selector
        // passes depends on that draw; a failing selector returns null before any holder is read
        // or written.
        if (n % (PcgRandom.nextInt() ^ 0xeaea77f8) != 2) {
            return null;
        }
        int count = CounterState.count;
        CounterSink.accept(count);
        boolean matched = ValueFilter.matches(FlagState.value);
        int sharedLength = 0;
        // Both the filter on FlagState.value and the guard on the counter snapshot must accept
        // before the hash and flag holders are reset to 0.
        if (matched && StateGuard.checkAndClear(count)) {
            HashState.value = 0;
            FlagState.value = 0;
            FlagState.value = 0;
        }
        // This instance is later marked as an emulator and passed as the only argument to the task
        // manager's bind method.
        SecurityState securityState = new SecurityState();
        if (LabelHolder.text == null) {
            String text = TextHolder.text;
            // The short cast keeps the low 16 bits of the XOR, so the key lies in -32768..32767.
            short patternKey = (short) (SaltSource.value() ^ 0xffffe267);
            int[] patternCodes = new int[7];
            CharCursor patternCursor = new CharCursor("");
            int patternLength = 0;
            while (patternCursor.hasNext()) {
                int ch = patternCursor.next();
                CharCodec codec = CharCodec.of(ch);
                // (k & i) + (k | i) equals k + i, so each character is shifted down by key plus
                // its index; with key 5 at index 2 the code point drops by 7.
                patternCodes[patternLength] = codec.encode(codec.decode(ch) - ((patternKey & patternLength) + (patternKey | patternLength)));
                patternLength++;
            }
            String pattern = new String(patternCodes, 0, patternLength);
            int maskSeed = MaskSource.value();
            // The ~a & k | ~k & a form is a ^ k, so the replacement key is the mask seed XOR
            // 0x74b7 truncated to 16 bits.
            short replacementKey = (short) (~maskSeed & 0x74b7 | ~0x74b7 & maskSeed);
            int[] replacementCodes = new int[5];
            CharCursor replacementCursor = new CharCursor("");
            int replacementLength = 0;
            while (replacementCursor.hasNext()) {
                int ch = replacementCursor.next();
                CharCodec codec = CharCodec.of(ch);
                int decoded = codec.decode(ch);
                int carry = replacementKey;
                int sum = carry;
                // This carry loop adds carry to sum without the + operator; starting with both
                // equal to the key, it ends with sum equal to twice the key, e.g. 5 becomes 10.
                while (carry != 0) {
                    int partial = sum ^ carry;
                    carry = (carry & sum) << 1;
                    sum = partial;
                }
                // Each replacement character is shifted down by twice the key plus its index.
                replacementCodes[replacementLength] = codec.encode(decoded - (sum + replacementLength));
                replacementLength++;
            }
            text.replaceAll(pattern, new String(replacementCodes, 0, replacementLength));
        }
        securityState.setEmulator(true);
        MetricSink.accept(Defaults.level);
        if (RangeCheck.test(SessionState.value)) {
            KeySpecFactory.clearIfNegative(-1);
        }
        short providerKey = (short) (SeedSource.randomInt() ^ 0x5e24);
        int[] providerClassCodes = new int[25];
        CharCursor providerClassCursor = new CharCursor("");
        int providerClassLength = 0;
        while (providerClassCursor.hasNext()) {
            int ch = providerClassCursor.next();
            CharCodec codec = CharCodec.of(ch);
            int decoded = codec.decode(ch);
            // (a | b) & (~a | ~b) equals a ^ b, so mixed is key XOR index, and the next line adds
            // it to the character since (m & d) + (d | m) equals m + d.
            int mixed = (providerKey | providerClassLength) & (~providerKey | ~providerClassLength);
            providerClassCodes[providerClassLength] = codec.encode((mixed & decoded) + (decoded | mixed));
            int carry = 1;
            // Increments the index by one through XOR and carry: at index 3, partial 2 and carry
            // 2, then partial 0 and carry 4, then partial 4 and carry 0, giving 4.
            while (carry != 0) {
                int partial = providerClassLength ^ carry;
                carry = (providerClassLength & carry) << 1;
                providerClassLength = partial;
            }
        }
        // Class.forName throws ClassNotFoundException if the built name does not resolve, and
        // dispatch lets it propagate because it declares Throwable.
        Class<?> providerClass = Class.forName(new String(providerClassCodes, 0, providerClassLength));
        Class[] providerParamTypes = new Class[0];
        Object[] providerArgs = new Object[0];
        int saltA = SaltSource.value();
        // ~a & ~k | k & a keeps the bits where a and k agree, which is ~(a ^ 0xde) before the
        // short cast.
        short providerMethodKey = (short) (~saltA & ~0xde | 0xde & saltA);
        int saltB = SaltSource.value();
        // 0xffffc5d5 is ~0x3a2a, so this is also ~(saltB ^ 0x3a2a), used as an extra amount
        // subtracted from every character.
        short providerMethodShift = (short) ((~saltB | 0x3a2a) & (saltB | 0xffffc5d5));
        int[] providerMethodCodes = new int[2];
        CharCursor providerMethodCursor = new CharCursor("");
        int providerMethodLength = 0;
        while (providerMethodCursor.hasNext()) {
            int ch = providerMethodCursor.next();
            CharCodec codec = CharCodec.of(ch);
            providerMethodCodes[providerMethodLength] = codec.encode(codec.decode(ch) - ((providerMethodKey & providerMethodLength) + (providerMethodKey | providerMethodLength)) - providerMethodShift);
            providerMethodLength++;
        }
        // getDeclaredMethod finds only methods declared on this class itself, with no parameters
        // here; the null receiver below means the method must be static.
        Method providerMethod = providerClass.getDeclaredMethod(new String(providerMethodCodes, 0, providerMethodLength), providerParamTypes);
        Object providerResult;
        try {
            // setAccessible allows the call even when the method is not public.
            providerMethod.setAccessible(true);
            providerResult = providerMethod.invoke(null, providerArgs);
        } catch (InvocationTargetException e) {
            // Unwrapping rethrows the exception the target threw, so callers see it instead of the
            // reflection wrapper.
            throw e.getCause();
        }
        // The cast throws ClassCastException if the static method returns anything other than a
        // SecurityTaskManager.
        SecurityTaskManager taskManager = (SecurityTaskManager) providerResult;
        TaskCounter.value = 0;
        int seedA = SeedSource.randomInt();
        short bindClassKey = (short) (~seedA & 0x1234 | ~0x1234 & seedA);
        int seedB = SeedSource.randomInt();
        short bindClassShift = (short) (~seedB & 0x618 | ~0x618 & seedB);
        int[] bindClassCodes = new int[25];
        CharCursor bindClassCursor = new CharCursor("");
        int bindClassLength = 0;
        while (bindClassCursor.hasNext()) {
            int ch = bindClassCursor.next();
            CharCodec codec = CharCodec.of(ch);
            // Each class-name character is shifted down by key plus index and then up by the
            // separate shift value.
            bindClassCodes[bindClassLength] = codec.encode(codec.decode(ch) - (bindClassKey + bindClassLength) + bindClassShift);
            int carry = 1;
            while (carry != 0) {
                int partial = bindClassLength ^ carry;
                carry = (bindClassLength & carry) << 1;
                bindClassLength = partial;
            }
        }
        Class<?> bindClass = Class.forName(new String(bindClassCodes, 0, bindClassLength));
        // The single parameter type comes from StringDecoder, so getMethod below matches a
        // one-argument method of that type.
        Class[] bindParamTypes = {Class.forName(StringDecoder.decode("",
                (short) (ShiftSource.value() ^ 0x1e9f)))};
        Object[] bindArgs = {securityState};
        int seedC = SeedSource.randomInt();
        // 0xffff885e is ~0x77a1, so (~c | ~k) & (c | k) reduces to ~(seedC ^ 0x77a1).
        short bindMethodKey = (short) ((~seedC | 0xffff885e) & (seedC | 0x77a1));
        int[] bindMethodCodes = new int[2];
        CharCursor bindMethodCursor = new CharCursor("");
        int bindMethodLength = 0;
        while (bindMethodCursor.hasNext()) {
            int ch = bindMethodCursor.next();
            CharCodec codec = CharCodec.of(ch);
            int decoded = codec.decode(ch);
            int doubled = bindMethodKey + bindMethodKey;
            // doubled is twice the key and this sum adds the key again, giving three times the
            // key; the carry loop then adds the index, so with key 4 at index 1 the character
            // drops by 13.
            int sum = (doubled & bindMethodKey) + (doubled | bindMethodKey);
            int carry = bindMethodLength;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            bindMethodCodes[bindMethodLength] = codec.encode(decoded - sum);
            // (x | 1) + (x & 1) equals x + 1 for any x: 2 gives 3 + 0 and 3 gives 3 + 1.
            bindMethodLength = (bindMethodLength | 1) + (bindMethodLength & 1);
        }
        // Unlike the static lookup above, getMethod searches public methods including inherited
        // ones, and the invoke below runs it on the task manager.
        Method bindMethod = bindClass.getMethod(new String(bindMethodCodes, 0, bindMethodLength), bindParamTypes);
        try {
            bindMethod.setAccessible(true);
            bindMethod.invoke(taskManager, bindArgs);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // Defaults.level is a float here and becomes the endpoint text's length; a null
        // EndpointHolder.text throws NullPointerException.
        Defaults.level = EndpointHolder.text.length();
        RiskWorker.submit(903);
        int seedD = SeedSource.randomInt();
        // 0xffffbcd8 is ~0x4327, so the key is ~(seedD ^ 0x4327) cut to 16 bits.
        short messageKey = (short) ((~seedD | 0xffffbcd8) & (seedD | 0x4327));
        int[] messageCodes = new int[12];
        CharCursor messageCursor = new CharCursor("");
        int messageLength = 0;
        while (messageCursor.hasNext()) {
            int ch = messageCursor.next();
            CharCodec codec = CharCodec.of(ch);
            int decoded = codec.decode(ch);
            int doubled = messageKey + messageKey;
            // Message characters are shifted up by twice the key plus the index, the reverse
            // direction of most other names here.
            messageCodes[messageLength] = codec.encode((doubled & messageLength) + (doubled | messageLength) + decoded);
            messageLength++;
        }
        String message = new String(messageCodes, 0, messageLength);
        int maskA = MaskSource.value();
        // Same XNOR pattern with 0x3fd3, whose complement is 0xffffc02c.
        short tagKey = (short) ((~maskA | 0xffffc02c) & (maskA | 0x3fd3));
        int[] tagCodes = new int[7];
        CharCursor tagCursor = new CharCursor("");
        int tagLength = 0;
        while (tagCursor.hasNext()) {
            int ch = tagCursor.next();
            CharCodec codec = CharCodec.of(ch);
            // The subtracted term ~i & k | ~k & i is index XOR key.
            tagCodes[tagLength] = codec.encode(codec.decode(ch) - (~tagLength & tagKey | ~tagKey & tagLength));
            tagLength = (tagLength | 1) + (tagLength & 1);
        }
        String tag = new String(tagCodes, 0, tagLength);
        String token = Session.token;
        if (token != null) {
            // The token's hash is stored before logging, so HashState.value later drives the step
            // count in the loop that sets LoopState.value.
            HashState.value = token.hashCode();
        }
        // SoftPosLogger.e receives the built tag and message; the send below runs right after this
        // entry is recorded.
        SoftPosLogger.e(tag, message, false, true);
        String currentToken = Session.token;
        // The token is read again and this block runs only when it is non-null and empty.
        if (currentToken != null && currentToken.isEmpty()) {
            short tokenKey = (short) (ShiftSource.value() ^ 0x5cf);
            int[] tokenCodes = new int[10];
            CharCursor tokenCursor = new CharCursor("");
            int tokenLength = 0;
            while (tokenCursor.hasNext()) {
                int ch = tokenCursor.next();
                CharCodec codec = CharCodec.of(ch);
                int decoded = codec.decode(ch);
                // KeyTable.values is cycled by index modulo its length, so an empty table would
                // throw ArithmeticException.
                short tableKey = KeyTable.values[tokenLength % KeyTable.values.length];
                int offset = tokenKey + tokenLength;
                // (~t | ~o) & (t | o) is t ^ o, so each character drops by the table entry XOR
                // (key plus index).
                tokenCodes[tokenLength] = codec.encode(decoded - ((~tableKey | ~offset) & (tableKey | offset)));
                tokenLength++;
            }
            currentToken.concat(new String(tokenCodes, 0, tokenLength));
            LengthRecorder.recordLength(currentToken);
        }
        LogWorker.immediateSendLog();
        // The label lets the retry loop inside leave the whole suffix block at once.
        suffixCheck:
        {
            if (Session.token != null) {
                StringBuilder builder = new StringBuilder().append(LabelHolder.text);
                int shiftA = ShiftSource.value();
                short suffixKey = (short) (~shiftA & 0x2b7d | ~0x2b7d & shiftA);
                short suffixStep = (short) (ShiftSource.value() ^ 0x12d2);
                int[] suffixCodes = new int[10];
                CharCursor suffixCursor = new CharCursor("");
                int suffixLength = 0;
                while (suffixCursor.hasNext()) {
                    int ch = suffixCursor.next();
                    CharCodec codec = CharCodec.of(ch);
                    int decoded = codec.decode(ch);
                    // The offset grows by the step per character, so index 3 with step 2 gives 6,
                    // which is then XORed with the key.
                    int offset = suffixLength * suffixStep;
                    suffixCodes[suffixLength] = codec.encode(decoded - ((offset | suffixKey) & (~offset | ~suffixKey)));
                    suffixLength++;
                }
                builder.append(new String(suffixCodes, 0, suffixLength)).toString().length();
                // bound is |level / pi| rounded up; a level of 10 gives about 3.18 and thus 4, and
                // huge values saturate at Integer.MAX_VALUE in the int cast.
                int bound = (int) Math.ceil(Math.abs(Defaults.level * 1.0 / 3.141592653589793));
                if (bound < 0) {
                    double wave = Math.sin(Math.random());
                    double threshold = -3.140000104904175;
                    do {
                        // Leaving needs wave at or above the threshold and bound times threshold
                        // below wave.
                        if (!(threshold > wave) && bound * threshold < wave) {
                            break suffixCheck;
                        }
                        int shiftB = ShiftSource.value();
                        short labelKey = (short) (~shiftB & 0x54c2 | ~0x54c2 & shiftB);
                        int shiftC = ShiftSource.value();
                        short labelStep = (short) (~shiftC & 0x4739 | ~0x4739 & shiftC);
                        int[] labelCodes = new int[8];
                        CharCursor labelCursor = new CharCursor("");
                        int labelLength = 0;
                        while (labelCursor.hasNext()) {
                            int ch = labelCursor.next();
                            CharCodec codec = CharCodec.of(ch);
                            int decoded = codec.decode(ch);
                            short tableKey = KeyTable.values[labelLength % KeyTable.values.length];
                            int offset = labelLength * labelStep;
                            int mixed = (offset & labelKey) + (offset | labelKey);
                            // Each character drops by the table entry XOR (index times step plus
                            // key).
                            labelCodes[labelLength] = codec.encode(decoded - (~tableKey & mixed | ~mixed & tableKey));
                            labelLength = (labelLength & 1) + (labelLength | 1);
                        }
                        LabelHolder.text = new String(labelCodes, 0, labelLength);
                        // The threshold falls by one each pass, so wave > threshold becomes true
                        // after enough passes and the guard alone decides whether to stop.
                        threshold -= 1.0;
                    } while (!(wave > threshold) || !StateGuard.checkAndClear(GuardState.value));
                    Settings2.setDefaultType((int) wave);
                }
            }
        }
        int shiftE = ShiftSource.value();
        // 0xffffabfa is ~0x5405, giving ~(shiftE ^ 0x5405) as the key.
        short randomKey = (short) ((~shiftE | 0xffffabfa) & (shiftE | 0x5405));
        short randomStep = (short) (ShiftSource.value() ^ 0x7b6b);
        int[] randomClassCodes = new int[26];
        CharCursor randomClassCursor = new CharCursor("");
        int randomClassLength = 0;
        while (randomClassCursor.hasNext()) {
            int ch = randomClassCursor.next();
            CharCodec codec = CharCodec.of(ch);
            int decoded = codec.decode(ch);
            int offset = randomClassLength * randomStep;
            // mixed is offset XOR key, and the next line adds it to the character.
            int mixed = (~offset | ~randomKey) & (offset | randomKey);
            randomClassCodes[randomClassLength] = codec.encode((mixed & decoded) + (decoded | mixed));
            randomClassLength = (randomClassLength | 1) + (randomClassLength & 1);
        }
        Class<?> randomClass = Class.forName(new String(randomClassCodes, 0, randomClassLength));
        Class[] randomParamTypes = new Class[0];
        Object[] randomArgs = new Object[0];
        // getConstructor looks up only a public no-argument constructor.
        Constructor<?> randomConstructor = randomClass.getConstructor(randomParamTypes);
        Object randomInstance;
        try {
            randomConstructor.setAccessible(true);
            randomInstance = randomConstructor.newInstance(randomArgs);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // The cast requires the constructed object to be a SecureRandom; it is then used through
        // the Random interface.
        Random random = (SecureRandom) randomInstance;
        int snapshot = CounterState.count;
        // Up to three rounds each subtract the cached text length from the level, ending early
        // once TextFilter matches; with length 4 and no match the level drops by 12, and a null
        // CacheHolder.text throws NullPointerException.
        for (int round = 0; round < 3; round++) {
            String cached = CacheHolder.text;
            Defaults.level -= (float) cached.length();
            CacheHolder.text = cached;
            TextSink.accept(cached);
            if (TextFilter.matches(cached)) {
                break;
            }
        }
        // nextInt(2001) returns 0 to 2000 inclusive, and the carry loop adds 2000, so jitter lies
        // in 2000..4000; a draw of 750 gives 2750.
        int jitter = random.nextInt(2001);
        int addend = 2000;
        while (addend != 0) {
            int addSum = jitter ^ addend;
            addend = (jitter & addend) << 1;
            jitter = addSum;
        }
        int stepBase;
        // stepBase is step + 68 and the update adds one more, so step goes 0 then 69; as
        // HashState.value % 8 is at most 7, the body runs at most once, setting LoopState.value to
        // 1 when the remainder is positive and not at all when it is zero or negative.
        for (int step = 0; step < HashState.value % 8 || step > step + step; step = (stepBase | 1) + (stepBase & 1)) {
            LoopState.value = step + 1;
            stepBase = (step & 0x44) + (step | 0x44);
        }
        if (jitter != 0) {
            if (Math.random() * 100.0 < 0.0) {
                LoopState.value = BaseState.value - (PairState.value * 2 - PairState.value);
            }
            if (jitter > 4000) {
                StringBuilder builder = new StringBuilder().append(DeferredTask.marker);
                int keyA = PcgRandom.nextInt();
                short markerKey = (short) (~keyA & 0x1944 | ~0x1944 & keyA);
                int keyB = PcgRandom.nextInt();
                short markerStep = (short) ((~keyB | 0xffffa34d) & (keyB | 0x5cb2));
                int[] markerCodes = new int[7];
                CharCursor markerCursor = new CharCursor("");
                int markerLength = 0;
                while (markerCursor.hasNext()) {
                    int ch = markerCursor.next();
                    CharCodec codec = CharCodec.of(ch);
                    int decoded = codec.decode(ch);
                    short tableKey = KeyTable.values[markerLength % KeyTable.values.length];
                    // Starting sum and carry both at the key doubles it, the next loop adds index
                    // times step, and the result is XORed with the table entry before the
                    // character is added.
                    int carry = markerKey;
                    int sum = carry;
                    while (carry != 0) {
                        int partial = sum ^ carry;
                        carry = (carry & sum) << 1;
                        sum = partial;
                    }
                    int step = markerLength * markerStep;
                    while (step != 0) {
                        int partial = sum ^ step;
                        step = (step & sum) << 1;
                        sum = partial;
                    }
                    int mixed = tableKey ^ sum;
                    while (decoded != 0) {
                        int partial = mixed ^ decoded;
                        decoded = (decoded & mixed) << 1;
                        mixed = partial;
                    }
                    markerCodes[markerLength] = codec.encode(mixed);
                    markerLength++;
                }
                builder.append(new String(markerCodes, 0, markerLength)).toString().length();
                // Same bound rule with a factor of 4 / 3.141, so a level of 10 gives about 12.73
                // and thus 13.
                int bound = (int) Math.ceil(Math.abs(Defaults.level * 4.0 / 3.141));
                if (bound < 0) {
                    double wave = Math.sin(SessionState.value);
                    double cosine = Math.cos(HashState.value * 1.1);
                    double noise = Math.sin(Math.random());
                    double threshold = -3.140000104904175;
                    while (threshold > cosine || !(bound * wave < noise)) {
                        int seedValue = SeedSource.randomInt();
                        short textKey = (short) ((~seedValue | 0xffffc036) & (seedValue | 0x3fc9));
                        int[] textCodes = new int[8];
                        CharCursor textCursor = new CharCursor("");
                        while (textCursor.hasNext()) {
                            int ch = textCursor.next();
                            CharCodec codec = CharCodec.of(ch);
                            int decoded = codec.decode(ch);
                            // sharedLength, declared at the top of dispatch, serves as this loop's
                            // index and is reset to 0 after each pass that does not break out.
                            short tableKey = KeyTable.values[sharedLength % KeyTable.values.length];
                            int doubled = textKey + textKey;
                            int mixed = (doubled & sharedLength) + (doubled | sharedLength);
                            // (t | m) & (~m | ~t) is t ^ m, where m is twice the key plus the
                            // index.
                            int combined = (tableKey | mixed) & (~mixed | ~tableKey);
                            while (decoded != 0) {
                                int partial = combined ^ decoded;
                                decoded = (combined & decoded) << 1;
                                combined = partial;
                            }
                            textCodes[sharedLength] = codec.encode(combined);
                            sharedLength = (sharedLength & 1) + (sharedLength | 1);
                        }
                        TextHolder.text = new String(textCodes, 0, sharedLength);
                        threshold -= 1.0;
                        if (wave > threshold) {
                            int countValue = CounterState.count;
                            // noise is a sine and so lies in -1..1; the int cast truncates it
                            // toward zero before it scales the pair text length.
                            int product = PairState.text.length() * (int) noise;
                            PairState.value = (countValue & product) + (countValue | product);
                            break;
                        }
                        sharedLength = 0;
                    }
                }
                jitter = 2000;
            }
        } else {
            // With jitter zero the delay falls back to 2000.
            jitter = 2000;
        }
        float currentLevel = Defaults.level;
        // Math.random is in [0, 1) and ceil yields a whole number, so equality holds only when
        // random returns 0.0 and the level lies in (-1, 0].
        if (Math.random() == Math.ceil(currentLevel)) {
            FlagState.value = (int) (SessionState.value - (currentLevel * 2.0F - ScaleState.value));
        }
        // Both looper keys are SaltSource draws XORed with fixed masks and cut to 16 bits.
        short looperKey = (short) (SaltSource.value() ^ 0xffffb002);
        short looperShift = (short) (SaltSource.value() ^ 0xffffb2cb);
        int[] looperClassCodes = new int[17];
        CharCursor looperClassCursor = new CharCursor("");
        int looperClassLength = 0;
        while (looperClassCursor.hasNext()) {
            int ch = looperClassCursor.next();
            CharCodec codec = CharCodec.of(ch);
            int decoded = codec.decode(ch);
            // Each class-name character gets key plus index added, then the shift added by the
            // second carry loop.
            int sum = (looperKey & looperClassLength) + (looperKey | looperClassLength);
            while (decoded != 0) {
                int partial = sum ^ decoded;
                decoded = (decoded & sum) << 1;
                sum = partial;
            }
            int increment = 1;
            int carry = looperShift;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            looperClassCodes[looperClassLength] = codec.encode(sum);
            while (increment != 0) {
                int partial = looperClassLength ^ increment;
                increment = (looperClassLength & increment) << 1;
                looperClassLength = partial;
            }
        }
        Class<?> looperClass = Class.forName(new String(looperClassCodes, 0, looperClassLength));
        Class[] looperParamTypes = new Class[0];
        Object[] looperArgs = new Object[0];
        short looperMethodKey = (short) (ShiftSource.value() ^ 0x29d2);
        int[] looperMethodCodes = new int[13];
        CharCursor looperMethodCursor = new CharCursor("");
        int looperMethodLength = 0;
        while (looperMethodCursor.hasNext()) {
            int ch = looperMethodCursor.next();
            CharCodec codec = CharCodec.of(ch);
            int decoded = codec.decode(ch);
            // sum starts at the key and the carry loop adds the index, so with key 7 at index 2
            // the character rises by 9.
            int sum = looperMethodKey;
            int carry = looperMethodLength;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            looperMethodCodes[looperMethodLength] = codec.encode((sum & decoded) + (decoded | sum));
            looperMethodLength = (looperMethodLength | 1) + (looperMethodLength & 1);
        }
        // As with the provider lookup, this must be a static no-argument method declared on the
        // class, since it is invoked with a null receiver.
        Method looperMethod = looperClass.getDeclaredMethod(new String(looperMethodCodes, 0, looperMethodLength), looperParamTypes);
        Object looperResult;
        try {
            looperMethod.setAccessible(true);
            looperResult = looperMethod.invoke(null, looperArgs);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // The cast throws ClassCastException unless the static call returns a Looper.
        Looper looper = (Looper) looperResult;
        int spin = 0;
        while (true) {
            // With PairState.value 13 the remainder is 5: spin 0 fails this test, HashState.value
            // becomes 1 and spin jumps to 69, which passes; the loop thus makes at most two
            // passes, and a zero or negative remainder posts on the first.
            if (spin >= PairState.value % 8) {
                int doubled = spin;
                int doubleSum = doubled;
                while (doubled != 0) {
                    int partial = doubleSum ^ doubled;
                    doubled = (doubled & doubleSum) << 1;
                    doubleSum = partial;
                }
                // doubleSum is twice spin, so for spin 0 or 69 this test holds and the posting
                // path runs.
                if (spin <= doubleSum) {
                    // The handler is bound to the reflected looper, so work posted to it runs on
                    // that looper's thread.
                    Handler handler = new Handler(looper);
                    prefixCheck:
                    {
                        if (TextHolder.text != null) {
                            StringBuilder builder = new StringBuilder().append(PrefixHolder.value);
                            short prefixKey = (short) (ShiftSource.value() ^ 0x4205);
                            int shiftD = ShiftSource.value();
                            // The shift is ~shiftD & k | ~k & shiftD, which is shiftD XOR 0x2c91.
                            short prefixShift = (short) (~shiftD & 0x2c91 | ~0x2c91 & shiftD);
                            int[] prefixCodes = new int[10];
                            CharCursor prefixCursor = new CharCursor("");
                            int prefixLength = 0;
                            while (prefixCursor.hasNext()) {
                                int ch = prefixCursor.next();
                                CharCodec codec = CharCodec.of(ch);
                                int decoded = codec.decode(ch);
                                int sum = prefixKey;
                                int carry = prefixLength;
                                while (carry != 0) {
                                    int partial = sum ^ carry;
                                    carry = (carry & sum) << 1;
                                    sum = partial;
                                }
                                // Each prefix character rises by key plus index and then drops by
                                // the shift.
                                prefixCodes[prefixLength] = codec.encode(sum + decoded - prefixShift);
                                prefixLength++;
                            }
                            builder.append(new String(prefixCodes, 0, prefixLength)).toString().length();
                            int bound = (int) Math.ceil(Math.abs(Defaults.level * 1.0 / 3.141592653589793));
                            if (bound < 0) {
                                double wave = Math.sin(Math.random());
                                double threshold = -3.140000104904175;
                                do {
                                    if (!(threshold > wave) && bound * threshold < wave) {
                                        break prefixCheck;
                                    }
                                    int offsetSeed = OffsetSource.value();
                                    // LabelHolder.text is replaced by TextDecoder's output, keyed
                                    // by the OffsetSource draw XOR 0x292.
                                    LabelHolder.text = TextDecoder.decode("", (short) (~offsetSeed & 0x292 | ~0x292 & offsetSeed));
                                    threshold -= 1.0;
                                } while (!(wave > threshold) || !StateGuard.checkAndClear(BaseState.value));
                                Settings2.setDefaultType((int) wave);
                            }
                        }
                    }
                    DeferredTask task = new DeferredTask();
                    // The jitter, 2000..4000 after the random draw or 2000 on the fallback path,
                    // is widened to long for the post call's second argument.
                    long delay = jitter;
                    // attempts goes 3 then -1, so the body runs at most once and only when
                    // RangeCheck accepts 1299.
                    for (int attempts = 3; attempts > 0 && RangeCheck.test(1299); attempts -= 4) {
                        KeySpecFactory.clearIfNegative(attempts);
                    }
                    int decoderSeed = PcgRandom.nextInt();
                    Class<?> targetClass = Class.forName(NameDecoder.decode("",
                            (short) ((~decoderSeed | 0xffff8e21) & (decoderSeed | 0x71de))));
                    int paddingSeed = PaddingSource.value();
                    // ~a & ~k | k & a keeps the bits where the two agree, giving ~(paddingSeed ^
                    // 0x7b12).
                    short paramKey = (short) (~paddingSeed & ~0x7b12 | 0x7b12 & paddingSeed);
                    int[] paramCodes = new int[18];
                    CharCursor paramCursor = new CharCursor("");
                    int paramLength = 0;
                    while (paramCursor.hasNext()) {
                        int ch = paramCursor.next();
                        CharCodec codec = CharCodec.of(ch);
                        int decoded = codec.decode(ch);
                        int mixed = paramKey ^ paramLength;
                        // Each character rises by key XOR index, through the (m & d) + (d | m)
                        // form of m + d.
                        paramCodes[paramLength] = codec.encode((mixed & decoded) + (decoded | mixed));
                        int carry = 1;
                        while (carry != 0) {
                            int partial = paramLength ^ carry;
                            carry = (paramLength & carry) << 1;
                            paramLength = partial;
                        }
                    }
                    // The two parameter types match the order of postArgs: the task first, then
                    // the long delay.
                    Class[] postParamTypes = {Class.forName(new String(paramCodes, 0, paramLength)), long.class};
                    Object[] postArgs = {task, delay};
                    int postSeedA = SeedSource.randomInt();
                    // 0xffff922a is ~0x6dd5 and 0xffffcdb5 is ~0x324a, so both post keys are XNORs
                    // of a seed with a mask.
                    short postKey = (short) ((~postSeedA | 0xffff922a) & (postSeedA | 0x6dd5));
                    int postSeedB = SeedSource.randomInt();
                    short postShift = (short) ((~postSeedB | 0xffffcdb5) & (postSeedB | 0x324a));
                    int[] postMethodCodes = new int[11];
                    CharCursor postMethodCursor = new CharCursor("");
                    int postMethodLength = 0;
                    while (postMethodCursor.hasNext()) {
                        int ch = postMethodCursor.next();
                        CharCodec codec = CharCodec.of(ch);
                        int decoded = codec.decode(ch);
                        int sum = postKey;
                        int carry = postMethodLength;
                        while (carry != 0) {
                            int partial = sum ^ carry;
                            carry = (carry & sum) << 1;
                            sum = partial;
                        }
                        int increment = 1;
                        // Each method-name character drops by key plus index and then by the
                        // shift.
                        postMethodCodes[postMethodLength] = codec.encode(decoded - sum - postShift);
                        while (increment != 0) {
                            int partial = postMethodLength ^ increment;
                            increment = (postMethodLength & increment) << 1;
                            postMethodLength = partial;
                        }
                    }
                    // getMethod searches public methods of the target class, and the call below
                    // runs it on the handler, so the handler must be an instance of that class.
                    Method postMethod = targetClass.getMethod(new String(postMethodCodes, 0, postMethodLength), postParamTypes);
                    try {
                        postMethod.setAccessible(true);
                        postMethod.invoke(handler, postArgs);
                        // A successful post returns null and ends the loop; this is the only
                        // normal exit once the spin loop starts.
                        return null;
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
            }
            // spin 0 stores 1 here, since (s & 1) + (s | 1) is s + 1.
            HashState.value = (spin & 1) + (spin | 1);
            // Adds 68 and then one more below, moving spin from 0 to 69.
            int spinStep = (spin & 0x44) + (spin | 0x44);
            spin = (spinStep & 1) + (spinStep | 1);
        }
    }

    public static void start() throws Throwable {
        // The fixed selector only reaches the body when 44318 leaves remainder 2 against that
        // call's divisor; the returned value is discarded.
        dispatch(44318);
    }
}
