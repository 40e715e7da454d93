/*
 * Runs a one-shot startup sequence behind a selector-gated dispatch. It adjusts shared static
 * fields, builds a SecurityState marked rooted and passes it to a setter on an object returned by
 * a static getter, writes an error log entry and requests sending, then schedules a
 * ReflectiveTask2 on a Handler after a delay of 2000 to 4000 ms drawn from a SecureRandom. Class
 * and member names used through reflection are rebuilt at run time, most of them character by
 * character with GlyphMapper and seed-derived keys. Exceptions raised inside reflected calls are
 * rethrown as their cause.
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

public class ReflectiveLauncher2 {

    /**
     * Returns true only for a non-null string of length zero; null gives false.
     */
    public static boolean isEmpty(String text) {
        return text != null && text.isEmpty();
    }

    /**
     * Calls dispatch with no arguments, so the sequence runs only if 102176 leaves remainder 3 for
     * the current divisor.
     */
    public static void start() throws Throwable {
        dispatch(102176);
    }

    public static Object dispatch(int selector, Object... args) throws Throwable {
        // The divisor is SeedProvider.nextInt() xor a constant; any remainder other than 3 skips
        // the whole sequence and returns null.
        if (selector % (SeedProvider.nextInt() ^ 0xeaea77f8) != 3) {
            return null;
        }
        // Java's remainder keeps the sign of flags, so a negative value such as -7 gives -7 and
        // takes the default branch.
        switch (ReceiverRegistrar.flags % 8) {
            case 1:
                FileIo.recordLength(PollingThread.statusText);
                DatabaseQueryTask3.setRuntimeLevel(0);
                break;
            case 0:
                TransactionHistorySaver.recordLength(Bootstrap4.endpoint);
                break;
            default:
                DatabaseQueryTask3.setRuntimeLevel(0);
                break;
        }
        SecurityState securityState = new SecurityState();
        Lifecycle2.initialize(Defaults.ratio);
        // The state is marked rooted before it is handed to the consumer further down.
        securityState.setRooted(true);
        if (ReflectiveLauncher.lastMessage == null) {
            int currentState = DefaultStateHolder.state;
            // (s & 1) + (s | 1) equals s + 1, so a state of 4 stores 5 and a state of 5 stores 6.
            StateCopy.value = (currentState & 1) + (currentState | 1);
        }

        // Resolve the provider class and fetch the consumer instance from its static getter
        int providerSeed = XorSeed.nextInt();
        // Since 0xfffff051 is the complement of 0xfae, the key is the complement of seed xor
        // 0xfae; the short cast keeps only the low 16 bits.
        short providerKey = (short) ((~providerSeed | 0xfae) & (providerSeed | 0xfffff051));
        short providerOffset = (short) (XorSeed.nextInt() ^ 0xffffdfae);
        int[] providerChars = new int[25];
        CodePointReader providerReader = new CodePointReader("");
        int providerLength = 0;
        while (providerReader.hasNext()) {
            int codePoint = providerReader.next();
            GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
            int index = mapper.toIndex(codePoint);
            int sum = providerKey;
            int carry = providerLength;
            // This loop adds providerLength to the key without the + operator: xor keeps the
            // bitwise sum and the shifted and carries the overflow, so 5 and 3 end at 8.
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            // (a & b) + (a | b) equals a + b, so each character is the mapped index plus key,
            // position and offset; the buffer holds at most 25 characters.
            providerChars[providerLength] = mapper.fromIndex((sum & index) + (index | sum) + providerOffset);
            providerLength++;
        }
        // A name that does not resolve throws ClassNotFoundException, which escapes because the
        // method declares Throwable.
        Class<?> providerClass = Class.forName(new String(providerChars, 0, providerLength));
        Class[] getterParameters = new Class[0];
        Object[] getterArguments = new Object[0];
        int getterSeed = OffsetSeed.nextInt();
        short getterKey = (short) ((~getterSeed | 0x55e9) & (getterSeed | 0xffffaa16));
        int[] getterChars = new int[2];
        CodePointReader getterReader = new CodePointReader("");
        int getterLength = 0;
        while (getterReader.hasNext()) {
            int codePoint = getterReader.next();
            GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
            int index = mapper.toIndex(codePoint);
            int sum = getterKey;
            int carry = getterLength;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            // Each character is the mapped index plus the key plus its position.
            getterChars[getterLength] = mapper.fromIndex(sum + index);
            int increment = 1;
            // Adds one to getterLength bit by bit, the same as getterLength++.
            while (increment != 0) {
                int partial = getterLength ^ increment;
                increment = (getterLength & increment) << 1;
                getterLength = partial;
            }
        }
        Method getter = providerClass.getDeclaredMethod(new String(getterChars, 0, getterLength), getterParameters);
        Object provided;
        try {
            getter.setAccessible(true);
            // The null receiver means the getter must be static.
            provided = getter.invoke(null, getterArguments);
        } catch (InvocationTargetException e) {
            // Unwrapping lets callers see the exception thrown inside the reflected method rather
            // than the reflection wrapper.
            throw e.getCause();
        }
        // The getter's result must be a FileInfo3, or the cast throws ClassCastException.
        FileInfo3 consumer = (FileInfo3) provided;
        String cachedText = TextCache.text;
        if (cachedText != null) {
            // Caches the hash of the shared text whenever it is non-null.
            TextHash.value = cachedText.hashCode();
        }

        // Hand the security state to the consumer
        short consumerKey = (short) (MaskSeed.nextInt() ^ 0x71ca);
        // ~s & k | ~k & s is s xor k, so this second key is the seed xor 0x3799.
        int consumerSeed = MaskSeed.nextInt();
        Class<?> consumerClass = Class.forName(FileInfoProvider3.decodeString("", consumerKey,
                (short) (~consumerSeed & 0x3799 | ~0x3799 & consumerSeed)));
        int parameterSeed = ShiftSeed.nextInt();
        short parameterKey = (short) (~parameterSeed & 0x645c | ~0x645c & parameterSeed);
        int[] parameterChars = new int[25];
        CodePointReader parameterReader = new CodePointReader("");
        int parameterLength = 0;
        while (parameterReader.hasNext()) {
            int codePoint = parameterReader.next();
            GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
            // Each character is the mapped index minus key plus position, so position 2 with key
            // 10 subtracts 12.
            parameterChars[parameterLength] = mapper.fromIndex(mapper.toIndex(codePoint) - (parameterKey + parameterLength));
            int increment = 1;
            while (increment != 0) {
                int partial = parameterLength ^ increment;
                increment = (parameterLength & increment) << 1;
                parameterLength = partial;
            }
        }
        // The setter takes one parameter, whose type is rebuilt from parameterChars, and receives
        // the SecurityState built above.
        Class[] setterParameters = {Class.forName(new String(parameterChars, 0, parameterLength))};
        Object[] setterArguments = {securityState};
        int setterSeed = PivotSeed.nextInt();
        short setterKey = (short) (~setterSeed & 0x5d16 | ~0x5d16 & setterSeed);
        int[] setterChars = new int[2];
        CodePointReader setterReader = new CodePointReader("");
        int setterLength = 0;
        while (setterReader.hasNext()) {
            int codePoint = setterReader.next();
            GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
            int index = mapper.toIndex(codePoint);
            int carry = setterKey;
            int sum = carry;
            // sum starts equal to carry, so this loop doubles the key: key 3 gives 6.
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            // Each character subtracts twice the key plus its position from the mapped index.
            setterChars[setterLength] = mapper.fromIndex(index - ((sum & setterLength) + (sum | setterLength)));
            setterLength++;
        }
        // getMethod finds public members, including inherited ones, unlike getDeclaredMethod used
        // for the getter.
        Method setter = consumerClass.getMethod(new String(setterChars, 0, setterLength), setterParameters);
        try {
            setter.setAccessible(true);
            // Invokes the setter on the consumer fetched above, passing the rooted SecurityState.
            setter.invoke(consumer, setterArguments);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        if (Math.random() * 100.0 < 0.0) {
            DefaultStateHolder.state = GlobalState2.value - (GlobalState.index * 2 - ReceiverRegistrar.flags);
        }

        // Reports code 901 after the consumer has received the security state.
        RiskWorker.reportEvent(StateCodes.STATE_TERTIARY);

        // Log entry text and tag
        int messageSeed = SeedProvider.nextInt();
        short messageKey = (short) (~messageSeed & 0x3431 | ~0x3431 & messageSeed);
        int[] messageChars = new int[12];
        CodePointReader messageReader = new CodePointReader("");
        int messageLength = 0;
        while (messageReader.hasNext()) {
            int codePoint = messageReader.next();
            GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
            // (k | n) & (~k | ~n) equals k xor n, so each character is the mapped index plus key
            // xor position; key 6 at position 3 adds 5.
            messageChars[messageLength] = mapper.fromIndex(((messageKey | messageLength) & (~messageKey | ~messageLength)) + mapper.toIndex(codePoint));
            int increment = 1;
            while (increment != 0) {
                int partial = messageLength ^ increment;
                increment = (messageLength & increment) << 1;
                messageLength = partial;
            }
        }
        String logMessage = new String(messageChars, 0, messageLength);
        short tagKey = (short) (XorSeed.nextInt() ^ 0xffffbab5);
        int tagSeed = XorSeed.nextInt();
        short tagOffset = (short) ((~tagSeed | 0x4f61) & (tagSeed | 0xffffb09e));
        int[] tagChars = new int[7];
        CodePointReader tagReader = new CodePointReader("");
        int tagLength = 0;
        while (tagReader.hasNext()) {
            int codePoint = tagReader.next();
            GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
            tagChars[tagLength] = mapper.fromIndex(mapper.toIndex(codePoint) - ((tagKey & tagLength) + (tagKey | tagLength)) - tagOffset);
            // (n | 1) + (n & 1) equals n + 1: 2 gives 3 and 3 gives 4.
            tagLength = (tagLength | 1) + (tagLength & 1);
        }
        String logTag = new String(tagChars, 0, tagLength);
        int baseValue = LengthBase.value;
        // The body adds 2 to round and the update adds 1, so round takes 0, 3, 6 and 9 and the
        // body executes four times.
        for (int round = 0; round < 10; round = (round | 1) + (round & 1)) {
            String cachedCopy = TextCache.text;
            // TextCache.text must be non-null here because its length is read; each pass lowers
            // Defaults.ratio by that length.
            Defaults.ratio -= (float) cachedCopy.length();
            DebugState.lastText = cachedCopy;
            int step = 2;
            while (step != 0) {
                int partial = round ^ step;
                step = (round & step) << 1;
                round = partial;
            }
        }

        // Writes the rebuilt tag and message as an error entry before the send request below.
        SoftPosLogger.e(logTag, logMessage, false, true);
        int lengthSum = LengthBase.value;
        int labelLength = LabelStore.label.length();
        // Adds the label's length to LengthBase.value bit by bit, leaving the total in lengthSum.
        while (labelLength != 0) {
            int partial = lengthSum ^ labelLength;
            labelLength = (lengthSum & labelLength) << 1;
            lengthSum = partial;
        }
        // The total is passed on only if NumberFilter accepts it and it exceeds the tangent of the
        // current ratio.
        if (NumberFilter.accepts(lengthSum) && lengthSum > Math.tan(Defaults.ratio)) {
            NumberSink.accept(lengthSum);
        }
        // Called right after the error entry is written, so that entry is already logged when
        // sending is requested.
        LogWorker.immediateSendLog();
        if (Session.text == null) {
            GlobalState.index = 0;
        }

        // Randomized delay between 2000 and 4000
        short randomKey = (short) (BiasSeed.nextInt() ^ 0x223f);
        short randomOffset = (short) (BiasSeed.nextInt() ^ 0x89f);
        int[] randomChars = new int[26];
        CodePointReader randomReader = new CodePointReader("");
        int randomLength = 0;
        while (randomReader.hasNext()) {
            int codePoint = randomReader.next();
            GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
            int shifted = mapper.toIndex(codePoint) - ((randomKey & randomLength) + (randomKey | randomLength));
            // Each character subtracts key plus position from the mapped index, then adds
            // randomOffset.
            randomChars[randomLength] = mapper.fromIndex((shifted & randomOffset) + (shifted | randomOffset));
            int increment = 1;
            while (increment != 0) {
                int partial = randomLength ^ increment;
                increment = (randomLength & increment) << 1;
                randomLength = partial;
            }
        }
        Class<?> randomClass = Class.forName(new String(randomChars, 0, randomLength));
        Class[] randomParameters = new Class[0];
        Object[] randomArguments = new Object[0];
        // getConstructor needs a public no-argument constructor on the resolved class.
        Constructor<?> constructor = randomClass.getConstructor(randomParameters);
        Object created;
        try {
            constructor.setAccessible(true);
            created = constructor.newInstance(randomArguments);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // The created object must be a SecureRandom; it is used only through the Random type.
        Random random = (SecureRandom) created;
        // Records 4 and then 2, as ratioStep drops by two.
        for (int ratioStep = 4; ratioStep > 0; ratioStep -= 2) {
            RatioRecorder.record(ratioStep);
        }
        // nextInt(2001) returns 0 to 2000 inclusive and the loop below adds 2000, giving 2000 to
        // 4000; a draw of 1234 ends at 3234.
        int candidate = random.nextInt(2001);
        int delay = 2000;
        int offset = 2000;
        while (offset != 0) {
            int partial = candidate ^ offset;
            offset = (candidate & offset) << 1;
            candidate = partial;
        }
        int globalValue = GlobalState2.value;
        int attempt = 0;
        // Makes up to three passes and stops at the first value LibraryLoaderA accepts;
        // StringLookup.value must be non-null, and every pass lowers Defaults.ratio by its length
        // and overwrites Session.text.
        while (attempt < 3) {
            String lookupValue = StringLookup.value;
            Defaults.ratio -= (float) lookupValue.length();
            Session.text = lookupValue;
            TlvCursor.setHashIfMatch(lookupValue);
            if (LibraryLoaderA.isValidToken(lookupValue)) {
                break;
            }
            int increment = 1;
            while (increment != 0) {
                int partial = attempt ^ increment;
                increment = (attempt & increment) << 1;
                attempt = partial;
            }
        }
        if (candidate != 0) {
            KeySpecFactory.clearIfNegative(Defaults.ratio);
            if (candidate > 4000) {
                if (AppContextHolder.checkFlag(GlobalState.index)) {
                    KeySpecFactory.clearIfNegative(0.03F);
                }
            } else {
                // Because candidate lies between 2000 and 4000, this branch sets the delay, for
                // example 3234 ms instead of the default 2000.
                delay = candidate;
            }
        }
        if (Session.text == null) {
            TlvCursor.setHashIfMatch(ReflectiveLauncher.lastMessage);
        }

        // Obtain the looper for the handler
        int looperClassSeed = SeedProvider.nextInt();
        short looperClassKey = (short) ((~looperClassSeed | 0xfffff963) & (looperClassSeed | 0x69c));
        int[] looperClassChars = new int[17];
        CodePointReader looperClassReader = new CodePointReader("");
        int looperClassLength = 0;
        while (looperClassReader.hasNext()) {
            int codePoint = looperClassReader.next();
            GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
            int index = mapper.toIndex(codePoint);
            // Equal starting sum and carry double the key, and the next loop adds it once more,
            // giving three times the key: key 2 gives 6.
            int carry = looperClassKey;
            int sum = carry;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            int addend = looperClassKey;
            while (addend != 0) {
                int partial = sum ^ addend;
                addend = (addend & sum) << 1;
                sum = partial;
            }
            int combined = (sum & looperClassLength) + (sum | looperClassLength);
            // Each character is the mapped index plus three times the key plus its position.
            looperClassChars[looperClassLength] = mapper.fromIndex((combined & index) + (index | combined));
            looperClassLength++;
        }
        Class<?> looperClass = Class.forName(new String(looperClassChars, 0, looperClassLength));
        Class[] looperParameters = new Class[0];
        Object[] looperArguments = new Object[0];
        int looperMethodSeed = PivotSeed.nextInt();
        short looperMethodKey = (short) ((~looperMethodSeed | 0xffff8cc0) & (looperMethodSeed | 0x733f));
        int[] looperMethodChars = new int[13];
        CodePointReader looperMethodReader = new CodePointReader("");
        int looperMethodLength = 0;
        while (looperMethodReader.hasNext()) {
            int codePoint = looperMethodReader.next();
            GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
            int index = mapper.toIndex(codePoint);
            int carry = looperMethodKey;
            int sum = carry;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            // combined is the doubled key plus the key, so three times the key; the character
            // subtracts that and its position from the mapped index.
            int combined = (sum & looperMethodKey) + (sum | looperMethodKey);
            looperMethodChars[looperMethodLength] = mapper.fromIndex(index - ((combined & looperMethodLength) + (combined | looperMethodLength)));
            int increment = 1;
            while (increment != 0) {
                int partial = looperMethodLength ^ increment;
                increment = (increment & looperMethodLength) << 1;
                looperMethodLength = partial;
            }
        }
        Method looperGetter = looperClass.getDeclaredMethod(new String(looperMethodChars, 0, looperMethodLength), looperParameters);
        Object looperResult;
        try {
            looperGetter.setAccessible(true);
            // Invoked with a null receiver, so the looper getter must be static; its result is
            // cast to Looper below.
            looperResult = looperGetter.invoke(null, looperArguments);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        Looper looper = (Looper) looperResult;
        if (AppContextHolder.checkFlag(DefaultStateHolder.state)) {
            KeySpecFactory.clearIfNegative(0.03F);
        }
        // The handler posts to the looper obtained above, so the scheduled task runs on that
        // looper's thread.
        Handler handler = new Handler(looper);
        RatioRecorder.record(Defaults.ratio + Defaults.ratio);
        float currentRatio = Defaults.ratio;
        // The float is truncated toward zero before the remainder: a ratio of -75.5 gives -75, and
        // -75 % 34 is -7.
        DatabaseQueryTask3.setRuntimeLevel(new Float(currentRatio).intValue() % 34);

        // Schedule the task on the handler after the delay
        ReflectiveTask2 object = new ReflectiveTask2();
        // The delay is widened to long to match the scheduling call's long parameter.
        long delayMillis = delay;
        short statusKey = (short) (OffsetSeed.nextInt() ^ 0xfffffd9e);
        int[] statusChars = new int[4];
        CodePointReader statusReader = new CodePointReader("");
        int statusLength = 0;
        while (statusReader.hasNext()) {
            int codePoint = statusReader.next();
            GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
            int index = mapper.toIndex(codePoint);
            int carry = statusKey;
            int sum = carry;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            // total is twice the key plus the position, and the following loop adds the mapped
            // index to it.
            int total = (sum & statusLength) + (sum | statusLength);
            while (index != 0) {
                int partial = total ^ index;
                index = (index & total) << 1;
                total = partial;
            }
            statusChars[statusLength] = mapper.fromIndex(total);
            int increment = 1;
            while (increment != 0) {
                int partial = statusLength ^ increment;
                increment = (statusLength & increment) << 1;
                statusLength = partial;
            }
        }
        // Stores the rebuilt status text in the shared field and records its length in the same
        // expression.
        FileIo.recordLength(PollingThread.statusText = new String(statusChars, 0, statusLength));
        int handlerSeed = RotationSeed.nextInt();
        short handlerKey = (short) (~handlerSeed & ~0x782f | 0x782f & handlerSeed);
        int[] handlerChars = new int[18];
        CodePointReader handlerReader = new CodePointReader("");
        int handlerLength = 0;
        while (handlerReader.hasNext()) {
            int codePoint = handlerReader.next();
            GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
            // Each character subtracts key xor position from the mapped index.
            handlerChars[handlerLength] = mapper.fromIndex(mapper.toIndex(codePoint) - (handlerKey ^ handlerLength));
            handlerLength++;
        }
        Class<?> handlerClass = Class.forName(new String(handlerChars, 0, handlerLength));
        int taskSeed = RotationSeed.nextInt();
        short taskKey = (short) ((~taskSeed | 0x4d89) & (taskSeed | 0xffffb276));
        int[] taskChars = new int[18];
        CodePointReader taskReader = new CodePointReader("");
        int taskLength = 0;
        while (taskReader.hasNext()) {
            int codePoint = taskReader.next();
            GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
            // Since ^ binds looser than +, the table entry is xored with key plus position; the
            // entry index wraps, so position 5 with a four-entry table uses entry 1.
            taskChars[taskLength] = mapper.fromIndex(mapper.toIndex(codePoint) - (KeyTable.keyTable[taskLength % KeyTable.keyTable.length] ^ (taskKey & taskLength) + (taskKey | taskLength)));
            taskLength = (taskLength | 1) + (taskLength & 1);
        }
        // The scheduling method is looked up by a rebuilt task type and long, and is called with
        // the ReflectiveTask2 and the delay in milliseconds.
        Class[] scheduleParameters = {Class.forName(new String(taskChars, 0, taskLength)), long.class};
        Object[] scheduleArguments = {object, delayMillis};
        short scheduleKey = (short) (MaskSeed.nextInt() ^ 0x739f);
        int scheduleSeed = MaskSeed.nextInt();
        Method handlerMethod = handlerClass.getMethod(MethodNameDecoder.decode("", scheduleKey,
                (short) (~scheduleSeed & 0x6362 | ~0x6362 & scheduleSeed)), scheduleParameters);
        try {
            handlerMethod.setAccessible(true);
            // Invoking on the handler built above schedules the task, after which the method
            // returns null.
            handlerMethod.invoke(handler, scheduleArguments);
            return null;
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    public static boolean check(String a0) {
        return false;
    }

    public static boolean isNullOrEmpty(String a0) {
        return false;
    }


}
