/*
 * Schedules a deferred task that carries a SecurityState and finds a native library directory,
 * reaching most classes, methods and fields through reflection on names rebuilt at run time. start
 * passes a fixed constant to dispatch, which turns it into an opcode; the switch has only case 2,
 * and any other opcode returns null. That case calls setDebugger(true) on a new SecurityState,
 * hands it to a Task2 made by a static factory, logs and sends an error entry, and posts a
 * DelayedTask to a Handler after 2000 to 4000 ms. getNativeLibraryDir reads a path from an
 * ApplicationInfo field and, if that path is an empty directory, probes one entry per supported
 * ABI near a second app path.
 */
package orion.acquila.libra.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.pelriren.softpos.log.LogWorker;
import com.pelriren.softpos.log.SoftPosLogger;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Holds only static members; the public no-argument constructor keeps no state, so instances add
 * nothing over calling the static methods directly.
 */
public class NativeLibraryLoader {

    public NativeLibraryLoader() {
    }

    /**
     * Runs dispatch with a fixed constant and drops its return value; any Throwable raised inside
     * dispatch, including causes unwrapped from reflective calls, propagates to the caller
     * unchanged.
     */
    public static void start() throws Throwable {
        dispatch(98482);
    }

    // Opcode 2 updates the security state, sends a log entry and hands a DelayedTask
    // to a Handler together with a random delay.
    public static Object dispatch(int dispatchConstant, Object... args) throws Throwable {
        // The opcode is the constant's remainder after division by the XOR of
        // SeedProvider.nextInt() and a mask, so which case runs depends on that provider's value
        // at call time; Java's % keeps the sign of the dividend, and 98482 is positive.
        int opcode = dispatchConstant % (SeedProvider.nextInt() ^ 0xEAEA77F8);
        switch (opcode) {
            case 2: {
                // This guarded block only feeds values to Diagnostics.reportStatus, two fixed ones
                // and then a compareTo result, and leaves nothing that the steps after it read.
                if (AppContextHolder.isReady(ReflectiveTaskRunner2.counter) && NamedBlob.isFlagSet(0)) {
                    Diagnostics.reportStatus(1);
                    Diagnostics.reportStatus(1);
                    String storedValue = DebugState.lastText;
                    int probeSeed = ConstantSourceA.randomInt();
                    // (~s | k) & (s | ~k) is the bitwise XNOR of s and k, so the key equals
                    // probeSeed XOR the complement of 0x12c, truncated to 16 bits by the short
                    // cast.
                    short probeKey = (short) ((~probeSeed | 0x12c) & (probeSeed | 0xfffffed3));
                    int[] probeCodes = new int[8];
                    CharStream probeStream = new CharStream("");
                    int probeLength = 0;
                    while (probeStream.hasNext()) {
                        int ch = probeStream.next();
                        HashUtil2 mapper = HashUtil2.queryB(ch);
                        int code = mapper.fetch(ch);
                        int doubled = probeKey + probeKey;
                        // doubled is twice the key and (a & b) + (a | b) equals a + b, so shift is
                        // three times the key; the stored value is the mapped code minus (3*key +
                        // position).
                        int shift = (doubled & probeKey) + (doubled | probeKey);
                        probeCodes[probeLength] = mapper.encrypt(code - ((shift & probeLength) + (shift | probeLength)));
                        // This carry loop is a plain add of 1 to probeLength: it XORs in the carry
                        // and moves the shared bits one place left until no carry is left, e.g. 3
                        // + 1 gives 2 with carry 2, then 0 with carry 4, then 4.
                        int carry = 1;
                        while (carry != 0) {
                            int sum = probeLength ^ carry;
                            carry = (probeLength & carry) << 1;
                            probeLength = sum;
                        }
                    }
                    Diagnostics.reportStatus(storedValue.compareTo(new String(probeCodes, 0, probeLength)));
                }

                // The SecurityState is created here and only reaches the task through the
                // reflective setter further down, so setDebugger(true) must run before that
                // hand-off for the task to see the flag.
                SecurityState securityState = new SecurityState();
                ListReducer.initialize(RuntimeState.label);
                securityState.setDebugger(true);
                PollingThread.statusText = "";

                int holderSeed = SeedSource.nextInt2();
                // ~s & ~k | k & s is again XNOR, so the key is holderSeed XOR the complement of
                // 0x2f88 cut to a short.
                short holderKey = (short) (~holderSeed & ~0x2f88 | 0x2f88 & holderSeed);
                int[] holderCodes = new int[25];
                CharStream holderStream = new CharStream("");
                int holderLength = 0;
                while (holderStream.hasNext()) {
                    int ch = holderStream.next();
                    HashUtil2 mapper = HashUtil2.queryB(ch);
                    int code = mapper.fetch(ch);
                    int doubled = holderKey + holderKey;
                    // Each character becomes its mapped code plus twice the key plus its position,
                    // because (a & b) + (a | b) reduces to a + b.
                    holderCodes[holderLength] = mapper.encrypt((doubled & holderLength) + (doubled | holderLength) + code);
                    holderLength++;
                }
                // The rebuilt text is used as a fully qualified class name; Class.forName throws
                // ClassNotFoundException if no such class can be loaded, which aborts the whole
                // opcode before anything is scheduled.
                Class<?> holderClass = Class.forName(new String(holderCodes, 0, holderLength));
                Class[] holderTypes = new Class[0];
                Object[] holderArgs = new Object[0];
                int factorySeed = ValueSource.next();
                // The method name comes from LabelCipher.decode with a key derived from
                // ValueSource; getDeclaredMethod finds only a method declared on that class itself
                // and taking no parameters.
                Method factoryMethod = holderClass.getDeclaredMethod(LabelCipher.decode("", (short) (~factorySeed & 0x450f | ~0x450f & factorySeed)), holderTypes);
                Object factoryResult;
                try {
                    factoryMethod.setAccessible(true);
                    // Passing null as the receiver works only because the looked-up method is
                    // static; a non-static method would make invoke throw NullPointerException.
                    factoryResult = factoryMethod.invoke(null, holderArgs);
                } catch (InvocationTargetException e) {
                    // Unwrapping InvocationTargetException rethrows the factory's own exception,
                    // so callers of dispatch see the real failure and not the reflection wrapper;
                    // the same pattern recurs after every reflective call below.
                    throw e.getCause();
                }
                // The factory's result is cast to Task2, so a return value of any other type fails
                // here with ClassCastException.
                Task2 task = (Task2) factoryResult;

                int amount = 3;
                // Adding -4 through the carry loop takes amount from 3 to -1 in one pass, so the
                // body runs at most once and clearIfNegative is only ever called with 3.
                while (amount > 0 && NamedBlob.isFlagSet(1299)) {
                    KeySpecFactory.clearIfNegative(amount);
                    int step = -4;
                    while (step != 0) {
                        int sum = amount ^ step;
                        step = (amount & step) << 1;
                        amount = sum;
                    }
                }

                // XOR with 0xffff88a6 and then the short cast keep only the low 16 bits of the
                // NoiseSource value mixed with 0x88a6.
                short taskKey = (short) (NoiseSource.next() ^ 0xffff88a6);
                int[] taskCodes = new int[25];
                CharStream taskStream = new CharStream("");
                int taskLength = 0;
                while (taskStream.hasNext()) {
                    int ch = taskStream.next();
                    HashUtil2 mapper = HashUtil2.queryB(ch);
                    int code = mapper.fetch(ch);
                    // ShiftTable.shifts is indexed modulo its length, so names longer than the
                    // table reuse its entries from the start; an empty table would make this
                    // modulo throw ArithmeticException.
                    short shift = ShiftTable.shifts[taskLength % ShiftTable.shifts.length];
                    int offset = taskKey + taskLength;
                    // ~a & b | ~b & a is XOR, so each code loses (key + position) XOR the table
                    // shift.
                    taskCodes[taskLength] = mapper.encrypt(code - (~offset & shift | ~shift & offset));
                    int carry = 1;
                    while (carry != 0) {
                        int sum = taskLength ^ carry;
                        carry = (carry & taskLength) << 1;
                        taskLength = sum;
                    }
                }
                Class<?> taskClass = Class.forName(new String(taskCodes, 0, taskLength));

                int paramSeed = NoiseSource.next();
                // The two seeds give a per-name key and a per-position step; each character below
                // is reduced by (position * step) XOR key.
                short paramKey = (short) ((~paramSeed | 0x139f) & (paramSeed | 0xffffec60));
                int paramStepSeed = NoiseSource.next();
                short paramStep = (short) (~paramStepSeed & ~0x48af | 0x48af & paramStepSeed);
                int[] paramCodes = new int[25];
                CharStream paramStream = new CharStream("");
                int paramLength = 0;
                while (paramStream.hasNext()) {
                    int ch = paramStream.next();
                    HashUtil2 mapper = HashUtil2.queryB(ch);
                    int code = mapper.fetch(ch);
                    int offset = paramLength * paramStep;
                    paramCodes[paramLength] = mapper.encrypt(code - (~offset & paramKey | ~paramKey & offset));
                    paramLength++;
                }
                // The setter is looked up with exactly one parameter type, the class loaded from
                // the rebuilt name, and receives the securityState object created earlier.
                Class[] setterTypes = {Class.forName(new String(paramCodes, 0, paramLength))};
                Object[] setterArgs = {securityState};

                int setterSeed = SeedSource.nextInt2();
                short setterKey = (short) ((~setterSeed | 0x35fb) & (setterSeed | 0xffffca04));
                int setterStepSeed = SeedSource.nextInt2();
                short setterStep = (short) (~setterStepSeed & ~0x1768 | 0x1768 & setterStepSeed);
                int[] setterCodes = new int[2];
                CharStream setterStream = new CharStream("");
                int setterLength = 0;
                while (setterStream.hasNext()) {
                    int ch = setterStream.next();
                    HashUtil2 mapper = HashUtil2.queryB(ch);
                    int code = mapper.fetch(ch);
                    short shift = ShiftTable.shifts[setterLength % ShiftTable.shifts.length];
                    int offset = setterLength * setterStep;
                    // Because + binds tighter than ^, this subtracts shift XOR (offset + key), not
                    // (shift XOR offset) + key, where offset is position times the step.
                    setterCodes[setterLength] = mapper.encrypt(code - (shift ^ (offset & setterKey) + (offset | setterKey)));
                    // (x | 1) + (x & 1) equals x + 1 for any int, so this advances the index by
                    // one.
                    setterLength = (setterLength | 1) + (setterLength & 1);
                }
                // getMethod searches public methods only, including inherited ones, unlike the
                // getDeclaredMethod lookups used for the static factories.
                Method setter = taskClass.getMethod(new String(setterCodes, 0, setterLength), setterTypes);
                try {
                    setter.setAccessible(true);
                    // After this call the Task2 instance holds the SecurityState; the later
                    // DelayedTask is posted separately, so any link between them lives in code
                    // outside this method.
                    setter.invoke(task, setterArgs);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }

                // These null checks on shared holders only reset counters and flags,
                // Config.intSlot here, and never change the values the log or scheduling steps
                // use.
                if (EndpointHolder.endpoint == null) {
                    Config.intSlot = 0;
                }
                // Checkpoint.reach is called with a fixed code between the task set-up and the
                // logging steps.
                Checkpoint.reach(902);

                int messageSeed = ConstantSource.next();
                // 0xffffe90f is the complement of 0x16f0, so (~s | ~k) & (s | k) reduces to
                // messageSeed XOR 0x16f0 before the short cast.
                short messageKey = (short) ((~messageSeed | 0xffffe90f) & (messageSeed | 0x16f0));
                int messageStepSeed = ConstantSource.next();
                short messageStep = (short) ((~messageStepSeed | 0xffffd52d) & (messageStepSeed | 0x2ad2));
                int[] messageCodes = new int[12];
                CharStream messageStream = new CharStream("");
                int messageLength = 0;
                while (messageStream.hasNext()) {
                    int ch = messageStream.next();
                    HashUtil2 mapper = HashUtil2.queryB(ch);
                    int code = mapper.fetch(ch);
                    int offset = messageLength * messageStep;
                    int mixed = ~offset & messageKey | ~messageKey & offset;
                    // mixed is (position * step) XOR key, and (mixed & code) + (code | mixed) is
                    // just code + mixed.
                    messageCodes[messageLength] = mapper.encrypt((mixed & code) + (code | mixed));
                    messageLength = (messageLength | 1) + (messageLength & 1);
                }
                String message = new String(messageCodes, 0, messageLength);

                short tagKey = (short) (ConstantSource.next() ^ 0x52c9);
                int tagStepSeed = ConstantSource.next();
                short tagStep = (short) (~tagStepSeed & 0x57a6 | ~0x57a6 & tagStepSeed);
                int[] tagCodes = new int[7];
                CharStream tagStream = new CharStream("");
                int tagLength = 0;
                while (tagStream.hasNext()) {
                    int ch = tagStream.next();
                    HashUtil2 mapper = HashUtil2.queryB(ch);
                    int code = mapper.fetch(ch);
                    short shift = ShiftTable.shifts[tagLength % ShiftTable.shifts.length];
                    int offset = tagKey + tagKey + tagLength * tagStep;
                    // (~a | ~b) & (a | b) is XOR, and the following carry loop adds the code to
                    // it, so each tag character is code + (shift XOR (2*key + position*step)).
                    int mixed = (~shift | ~offset) & (shift | offset);
                    while (code != 0) {
                        int sum = mixed ^ code;
                        code = (code & mixed) << 1;
                        mixed = sum;
                    }
                    tagCodes[tagLength] = mapper.encrypt(mixed);
                    tagLength = (tagLength | 1) + (tagLength & 1);
                }
                String tag = new String(tagCodes, 0, tagLength);

                if (Config.value == null) {
                    StateFlags.level = 0;
                }
                // Logged at error level with the rebuilt tag and message; the two boolean flags
                // are passed to SoftPosLogger as given, false then true.
                SoftPosLogger.e(tag, message, false, true);
                if (EndpointHolder.endpoint == null) {
                    LogState.pending = 0;
                }
                // Sends the pending log entries at once, so the entry just written is flushed
                // before the task is scheduled and not left for a later batch.
                LogWorker.immediateSendLog();
                if (RuntimeState.label == null) {
                    ReadyState.code = 0;
                }

                int randomSeed = ConstantSource.next();
                // The class name comes from NameCipher.decode; the instance built from it must be
                // a SecureRandom or the cast below throws ClassCastException.
                Class<?> randomClass = Class.forName(NameCipher.decode("",
                        (short) (~randomSeed & 0x14dd | ~0x14dd & randomSeed)));
                Class[] randomTypes = new Class[0];
                Object[] randomArgs = new Object[0];
                // getConstructor needs a public no-argument constructor; newInstance then creates
                // the generator that sets the delay.
                Constructor<?> randomConstructor = randomClass.getConstructor(randomTypes);
                Object randomInstance;
                try {
                    randomConstructor.setAccessible(true);
                    randomInstance = randomConstructor.newInstance(randomArgs);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                Random random = (SecureRandom) randomInstance;

                if (FileUtils2.isEligibleRecord(RuntimeState.label)) {
                    ListReducer.initialize(LabelCipher.emptyText);
                }
                // nextInt(2001) returns 0 to 2000 inclusive, so candidate lies in 2000 to 4000;
                // for example units = 750 gives candidate 2750.
                int units = random.nextInt(2001);
                int delay = 2000;
                int candidate = units + 2000;

                String shieldLabel = PathUtils2.label;
                // This block runs only when PathUtils2.label is non-empty and the endpoint passes
                // isEligibleRecord, and then it only copies the label's length into Defaults.ratio
                // and clears a default code.
                if (shieldLabel.length() != 0 && FileUtils2.isEligibleRecord(EndpointHolder.endpoint)) {
                    Defaults.ratio = shieldLabel.length();
                    OnlineResponseTypeAdapter.defaultCode = 0;
                }

                // Since candidate is never 0 and never above 4000, the else branch always runs and
                // the delay equals candidate; in the 750 example the task is posted after 2750 ms,
                // and the fallback of 2000 is never used.
                if (candidate != 0) {
                    int activeCount = GlobalState2.activeCount;
                    if (candidate > 4000) {
                        // Like the block near the top, this branch only sends fixed values and a
                        // compareTo result to Diagnostics.reportStatus.
                        if (AppContextHolder.isReady(Config.intSlot) && NamedBlob.isFlagSet(0)) {
                            Diagnostics.reportStatus(1);
                            Diagnostics.reportStatus(1);
                            String rowId = ReflectiveLauncher.lastMessage;
                            short firstMask = (short) (ConfigSource.next() ^ 0x4924);
                            int maskSeed = ConfigSource.next();
                            short secondMask = (short) ((~maskSeed | 0xffffd483) & (maskSeed | 0x2b7c));
                            int[] rowCodes = new int[8];
                            CharStream rowStream = new CharStream("");
                            int rowLength = 0;
                            while (rowStream.hasNext()) {
                                int ch = rowStream.next();
                                HashUtil2 mapper = HashUtil2.queryB(ch);
                                // value starts as firstMask plus position plus the mapped code,
                                // and the carry loop below adds secondMask to it.
                                int value = (firstMask & rowLength) + (firstMask | rowLength) + mapper.fetch(ch);
                                int addend = secondMask;
                                while (addend != 0) {
                                    int sum = value ^ addend;
                                    addend = (addend & value) << 1;
                                    value = sum;
                                }
                                rowCodes[rowLength] = mapper.encrypt(value);
                                int carry = 1;
                                while (carry != 0) {
                                    int sum = rowLength ^ carry;
                                    carry = (rowLength & carry) << 1;
                                    rowLength = sum;
                                }
                            }
                            Diagnostics.reportStatus(rowId.compareTo(new String(rowCodes, 0, rowLength)));
                        }
                    } else {
                        delay = candidate;
                    }
                }

                // reverseBytes swaps the byte order of the counter, e.g. 0x01020304 becomes
                // 0x04030201; only negative results, those whose low byte in the original has its
                // top bit set, go on to the hash check.
                int reversed = Integer.reverseBytes(ReflectiveTaskRunner2.counter);
                if (reversed < 0 && Guards.isEnabled(Switches.level)) {
                    int hashCode = EndpointHolder.endpoint.hashCode();
                    // The XOR form is zero only when the reversed counter equals the endpoint's
                    // hashCode, so the marker lookup runs only on that exact match.
                    if (((~reversed | ~hashCode) & (hashCode | reversed)) == 0) {
                        int counter = RuntimeState.counter;
                        String label = RuntimeState.label;
                        int markerSeed = ConstantSource.next();
                        short markerKey = (short) ((~markerSeed | 0xfffff50a) & (markerSeed | 0xaf5));
                        int[] markerCodes = new int[4];
                        CharStream markerStream = new CharStream("");
                        int markerLength = 0;
                        while (markerStream.hasNext()) {
                            int ch = markerStream.next();
                            HashUtil2 mapper = HashUtil2.queryB(ch);
                            int code = mapper.fetch(ch);
                            int value = markerKey;
                            int addend = markerLength;
                            while (addend != 0) {
                                int sum = value ^ addend;
                                addend = (addend & value) << 1;
                                value = sum;
                            }
                            markerCodes[markerLength] = mapper.encrypt(value + code);
                            markerLength = (markerLength | 1) + (markerLength & 1);
                        }
                        // lastIndexOf returns -1 when the marker text is absent, so ValueSink then
                        // receives the counter minus one.
                        ValueSink.accept(counter + label.lastIndexOf(new String(markerCodes, 0, markerLength)));
                    }
                }

                int looperSeed = ConstantSource.next();
                short looperKey = (short) ((~looperSeed | 0xfffff5eb) & (looperSeed | 0xa14));
                int looperOffsetSeed = ConstantSource.next();
                short looperOffset = (short) (~looperOffsetSeed & 0x5258 | ~0x5258 & looperOffsetSeed);
                int[] looperCodes = new int[17];
                CharStream looperStream = new CharStream("");
                int looperLength = 0;
                while (looperStream.hasNext()) {
                    int ch = looperStream.next();
                    HashUtil2 mapper = HashUtil2.queryB(ch);
                    int code = mapper.fetch(ch);
                    // shift is key + position, and each looper name character is code + key +
                    // position - offset.
                    int shift = (looperKey & looperLength) + (looperKey | looperLength);
                    looperCodes[looperLength] = mapper.encrypt((shift & code) + (code | shift) - looperOffset);
                    looperLength++;
                }
                Class<?> looperClass = Class.forName(new String(looperCodes, 0, looperLength));
                Class[] looperTypes = new Class[0];
                Object[] looperArgs = new Object[0];
                int getterSeed = ValueSource.next();
                short getterKey = (short) (~getterSeed & 0x3c5 | ~0x3c5 & getterSeed);
                int[] getterCodes = new int[13];
                CharStream getterStream = new CharStream("");
                int getterLength = 0;
                while (getterStream.hasNext()) {
                    int ch = getterStream.next();
                    HashUtil2 mapper = HashUtil2.queryB(ch);
                    getterCodes[getterLength] = mapper.encrypt(mapper.fetch(ch) - ((getterKey & getterLength) + (getterKey | getterLength)));
                    getterLength = (getterLength | 1) + (getterLength & 1);
                }
                // The getter is declared on the loaded class itself, takes no arguments and is
                // called statically; its result is cast to Looper and fixes which thread runs the
                // posted task.
                Method looperGetter = looperClass.getDeclaredMethod(new String(getterCodes, 0, getterLength), looperTypes);
                Object looperResult;
                try {
                    looperGetter.setAccessible(true);
                    looperResult = looperGetter.invoke(null, looperArgs);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                Looper looper = (Looper) looperResult;

                int fillerSeed = ValueSource.next();
                short fillerKey = (short) ((~fillerSeed | 0xffffb478) & (fillerSeed | 0x4b87));
                int[] fillerCodes = new int[3];
                CharStream fillerStream = new CharStream("");
                int fillerLength = 0;
                while (fillerStream.hasNext()) {
                    int ch = fillerStream.next();
                    HashUtil2 mapper = HashUtil2.queryB(ch);
                    int code = mapper.fetch(ch);
                    int doubled = fillerKey + fillerKey;
                    // Same pattern as the first name loop with twice the key: each code is reduced
                    // by 2*key + position.
                    fillerCodes[fillerLength] = mapper.encrypt(code - ((doubled & fillerLength) + (doubled | fillerLength)));
                    int carry = 1;
                    while (carry != 0) {
                        int sum = fillerLength ^ carry;
                        carry = (fillerLength & carry) << 1;
                        fillerLength = sum;
                    }
                }
                String filler = new String(fillerCodes, 0, fillerLength);
                int total = 0;
                // The loop repeats while TextChecks.matches holds and ends early once total
                // differs from the filler's length, resetting shared label, level and ratio state
                // on each pass.
                while (TextChecks.matches(LabelCipher.emptyText)) {
                    PathUtils2.label = filler;
                    StateFlags.level = 0;
                    Defaults.ratio = 0.0F;
                    total += RuntimeState.counter;
                    if (total != filler.length()) {
                        ValueSink.accept(total);
                        break;
                    }
                }

                // The Handler is bound to the Looper obtained above, so the DelayedTask runs on
                // that Looper's thread and not on the calling one.
                Handler handler = new Handler(looper);
                if (Config.value == null) {
                    Switches.level = 0;
                }
                DelayedTask delayedTask = new DelayedTask();
                // Widened to long because the posting method is looked up with long.class as its
                // second parameter type.
                long delayMillis = delay;
                // ratio - ratio is 0 for any finite ratio and NaN for NaN or infinite values, and
                // that result decides whether a value derived from ratio is passed to ValueSink.
                if (ShiftTable.accepts(Defaults.ratio - Defaults.ratio)) {
                    float ratio = Defaults.ratio;
                    ValueSink.accept(new Float(ratio).intValue() % 13);
                }

                int handlerSeed = SeedProvider.nextInt();
                // The receiver class and the first parameter class both come from cipher helpers;
                // the lookup below needs a public method taking that class and a long.
                Class<?> handlerClass = Class.forName(ShiftCipher.decode("", (short) (~handlerSeed & 0x2578 | ~0x2578 & handlerSeed)));
                Class[] postTypes = {Class.forName(PairCipher.decode("", (short) (SeedSource.nextInt2() ^ 0xffffa3e7),
                        (short) (SeedSource.nextInt2() ^ 0xffff8693))), long.class};
                Object[] postArgs = {delayedTask, delayMillis};
                int postSeed = ConstantSource.next();
                short postKey = (short) ((~postSeed | 0xffffd993) & (postSeed | 0x266c));
                short postOffset = (short) (ConstantSource.next() ^ 0x69e3);
                int[] postCodes = new int[11];
                CharStream postStream = new CharStream("");
                int postLength = 0;
                while (postStream.hasNext()) {
                    int ch = postStream.next();
                    HashUtil2 mapper = HashUtil2.queryB(ch);
                    // Each code becomes code - (key + position) + offset, the offset coming from a
                    // second ConstantSource value.
                    postCodes[postLength] = mapper.encrypt(mapper.fetch(ch) - (postKey + postLength) + postOffset);
                    int carry = 1;
                    while (carry != 0) {
                        int sum = postLength ^ carry;
                        carry = (postLength & carry) << 1;
                        postLength = sum;
                    }
                }
                Method post = handlerClass.getMethod(new String(postCodes, 0, postLength), postTypes);
                try {
                    post.setAccessible(true);
                    // The DelayedTask and delay go through the Handler method found by name; on
                    // success the opcode returns null, the same value the switch gives for any
                    // other opcode.
                    post.invoke(handler, postArgs);
                    return null;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        }
        // Reached for every opcode other than 2, without side effects beyond the opcode
        // computation.
        return null;
    }

    /**
     * Returns the directory from the first ApplicationInfo path field unless it is an empty
     * directory; in that case it returns the first existing ABI entry, or the original directory
     * if none exists.
     */
    public static File getNativeLibraryDir() throws Throwable {
        int appSeed = CodeSource.next();
        short appKey = (short) ((~appSeed | 0xfffff094) & (appSeed | 0xf6b));
        int[] appCodes = new int[25];
        CharStream appStream = new CharStream("");
        // Declared outside the ABI loop and reused as the prefix write index; the loop resets it
        // to 0 after each ABI so the next prefix is again written from index 0.
        int abiPrefixLength = 0;
        int appLength = 0;
        while (appStream.hasNext()) {
            int ch = appStream.next();
            HashUtil2 mapper = HashUtil2.queryB(ch);
            int code = mapper.fetch(ch);
            // tripled starts as twice the key, and the carry loop adds the key once more, giving
            // three times the key; each character is code + 3*key + position.
            int tripled = appKey + appKey;
            int addend = appKey;
            while (addend != 0) {
                int sum = tripled ^ addend;
                addend = (tripled & addend) << 1;
                tripled = sum;
            }
            int shift = (tripled & appLength) + (tripled | appLength);
            appCodes[appLength] = mapper.encrypt((shift & code) + (code | shift));
            int carry = 1;
            while (carry != 0) {
                int sum = appLength ^ carry;
                carry = (appLength & carry) << 1;
                appLength = sum;
            }
        }
        Class<?> appClass = Class.forName(new String(appCodes, 0, appLength));
        Class[] appTypes = new Class[0];
        Object[] appArgs = new Object[0];

        int contextSeed = SeedSource.nextInt2();
        short contextKey = (short) (~contextSeed & ~0x5aa5 | 0x5aa5 & contextSeed);
        int[] contextCodes = new int[2];
        CharStream contextStream = new CharStream("");
        int contextLength = 0;
        while (contextStream.hasNext()) {
            int ch = contextStream.next();
            HashUtil2 mapper = HashUtil2.queryB(ch);
            int code = mapper.fetch(ch);
            // offset starts at three times the key and the carry loop adds the position, so each
            // code is reduced by 3*key + position.
            int offset = contextKey + contextKey + contextKey;
            int addend = contextLength;
            while (addend != 0) {
                int sum = offset ^ addend;
                addend = (offset & addend) << 1;
                offset = sum;
            }
            contextCodes[contextLength] = mapper.encrypt(code - offset);
            int carry = 1;
            while (carry != 0) {
                int sum = contextLength ^ carry;
                carry = (contextLength & carry) << 1;
                contextLength = sum;
            }
        }
        Method contextGetter = appClass.getDeclaredMethod(new String(contextCodes, 0, contextLength), appTypes);
        Object contextResult;
        try {
            contextGetter.setAccessible(true);
            // A static no-argument method supplies the Context, which is then the receiver of the
            // info getter below.
            contextResult = contextGetter.invoke(null, appArgs);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        Context context = (Context) contextResult;

        int contextClassSeed = NoiseSource.next();
        short contextClassKey = (short) ((~contextClassSeed | 0x6fc7) & (contextClassSeed | 0xffff9038));
        int[] contextClassCodes = new int[23];
        CharStream contextClassStream = new CharStream("");
        int contextClassLength = 0;
        while (contextClassStream.hasNext()) {
            int ch = contextClassStream.next();
            HashUtil2 mapper = HashUtil2.queryB(ch);
            int code = mapper.fetch(ch);
            int doubled = contextClassKey + contextClassKey;
            int shift = (doubled & contextClassLength) + (doubled | contextClassLength);
            // shift is 2*key + position and is added to the mapped code.
            contextClassCodes[contextClassLength] = mapper.encrypt((shift & code) + (code | shift));
            contextClassLength = (contextClassLength | 1) + (contextClassLength & 1);
        }
        Class<?> contextClass = Class.forName(new String(contextClassCodes, 0, contextClassLength));
        Class[] infoTypes = new Class[0];
        Object[] infoArgs = new Object[0];

        int infoSeed = CodeSource.next();
        short infoKey = (short) ((~infoSeed | 0xffffb362) & (infoSeed | 0x4c9d));
        int[] infoCodes = new int[18];
        CharStream infoStream = new CharStream("");
        int infoLength = 0;
        while (infoStream.hasNext()) {
            int ch = infoStream.next();
            HashUtil2 mapper = HashUtil2.queryB(ch);
            // ~k & p | ~p & k is key XOR position, subtracted from each mapped code.
            infoCodes[infoLength] = mapper.encrypt(mapper.fetch(ch) - (~infoKey & infoLength | ~infoLength & infoKey));
            infoLength++;
        }
        Method infoGetter = contextClass.getMethod(new String(infoCodes, 0, infoLength), infoTypes);
        Object infoResult;
        try {
            infoGetter.setAccessible(true);
            // The getter is called on the Context obtained above, and its result is cast to
            // ApplicationInfo.
            infoResult = infoGetter.invoke(context, infoArgs);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        ApplicationInfo info = (ApplicationInfo) infoResult;

        String infoClassName = TextDecoder.decode("",
                (short) (ValueSource.next() ^ 0x67d1));
        int fieldSeed = ConstantSource.next();
        short fieldKey = (short) ((~fieldSeed | 0xffffc679) & (fieldSeed | 0x3986));
        int fieldStepSeed = ConstantSource.next();
        short fieldStep = (short) (~fieldStepSeed & 0xde4 | ~0xde4 & fieldStepSeed);
        int[] fieldCodes = new int[16];
        CharStream fieldStream = new CharStream("");
        int fieldLength = 0;
        while (fieldStream.hasNext()) {
            int ch = fieldStream.next();
            HashUtil2 mapper = HashUtil2.queryB(ch);
            int code = mapper.fetch(ch);
            int offset = fieldLength * fieldStep;
            // Each code loses (position * step) XOR key, as in the earlier setter parameter loop.
            fieldCodes[fieldLength] = mapper.encrypt(code - (~offset & fieldKey | ~fieldKey & offset));
            int carry = 1;
            while (carry != 0) {
                int sum = fieldLength ^ carry;
                carry = (fieldLength & carry) << 1;
                fieldLength = sum;
            }
        }
        String fieldName = new String(fieldCodes, 0, fieldLength);
        Object fieldValue = null;
        try {
            // Any failure while loading the class, finding the public field or reading it is
            // caught and ignored, leaving fieldValue null.
            Field field = Class.forName(infoClassName).getField(fieldName);
            field.setAccessible(true);
            fieldValue = field.get(info);
        } catch (Throwable e) {
        }
        String path = (String) fieldValue;
        // The field is expected to hold a path string; the File is returned as it is unless the
        // emptiness check below redirects to an ABI entry.
        File file = new File(path);

        // An empty directory falls back to an ABI-specific entry two levels above the second path
        if (file.isDirectory() && file.listFiles().length == 0) {
            int holderSeed = NoiseSource.next();
            short holderKey = (short) ((~holderSeed | 0x1dde) & (holderSeed | 0xffffe221));
            int holderStepSeed = NoiseSource.next();
            short holderStep = (short) ((~holderStepSeed | 0x1a6a) & (holderStepSeed | 0xffffe595));
            int[] holderCodes = new int[25];
            CharStream holderStream = new CharStream("");
            int holderLength = 0;
            while (holderStream.hasNext()) {
                int ch = holderStream.next();
                HashUtil2 mapper = HashUtil2.queryB(ch);
                // Each code is reduced by the table shift XOR (position * step + key), since * and
                // + bind tighter than ^.
                holderCodes[holderLength] = mapper.encrypt(mapper.fetch(ch) - (ShiftTable.shifts[holderLength % ShiftTable.shifts.length] ^ holderLength * holderStep + holderKey));
                holderLength++;
            }
            Class<?> holderClass = Class.forName(new String(holderCodes, 0, holderLength));
            Class[] holderTypes = new Class[0];
            Object[] holderArgs = new Object[0];
            int holderMethodSeed = ConstantSource.next();
            Method holderGetter = holderClass.getDeclaredMethod(NameDecoder.decode("", (short) ((~holderMethodSeed | 0xffff9b48) & (holderMethodSeed | 0x64b7)),
                    (short) (ConstantSource.next() ^ 0x39db)), holderTypes);
            Object holderResult;
            try {
                holderGetter.setAccessible(true);
                // This second Context comes from a separate static getter and is used only to read
                // the alternative path.
                holderResult = holderGetter.invoke(null, holderArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            Context appContext = (Context) holderResult;

            short appContextKey = (short) (CodeSource.next() ^ 0x2b17);
            int appContextSeed = CodeSource.next();
            Class<?> appContextClass = Class.forName(ClassDecoder.decode("", appContextKey,
                    (short) ((~appContextSeed | 0xffffc621) & (appContextSeed | 0x39de))));
            Class[] appInfoTypes = new Class[0];
            Object[] appInfoArgs = new Object[0];
            int appInfoSeed = ValueSource.next();
            short appInfoKey = (short) (~appInfoSeed & 0x418a | ~0x418a & appInfoSeed);
            int[] appInfoCodes = new int[18];
            CharStream appInfoStream = new CharStream("");
            int appInfoLength = 0;
            while (appInfoStream.hasNext()) {
                int ch = appInfoStream.next();
                HashUtil2 mapper = HashUtil2.queryB(ch);
                int code = mapper.fetch(ch);
                short shift = ShiftTable.shifts[appInfoLength % ShiftTable.shifts.length];
                int addend = appInfoKey;
                // doubled starts equal to the key and the carry loop adds the key again, so it
                // becomes twice the key; each character is code + (table shift XOR (2*key +
                // position)).
                int doubled = addend;
                while (addend != 0) {
                    int sum = doubled ^ addend;
                    addend = (doubled & addend) << 1;
                    doubled = sum;
                }
                int offset = (doubled & appInfoLength) + (doubled | appInfoLength);
                appInfoCodes[appInfoLength] = mapper.encrypt(((shift | offset) & (~shift | ~offset)) + code);
                int carry = 1;
                while (carry != 0) {
                    int sum = appInfoLength ^ carry;
                    carry = (carry & appInfoLength) << 1;
                    appInfoLength = sum;
                }
            }
            Method appInfoGetter = appContextClass.getMethod(new String(appInfoCodes, 0, appInfoLength), appInfoTypes);
            Object appInfoResult;
            try {
                appInfoGetter.setAccessible(true);
                appInfoResult = appInfoGetter.invoke(appContext, appInfoArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            ApplicationInfo appInfo = (ApplicationInfo) appInfoResult;

            short pathClassKey = (short) (ValueSource.next() ^ 0x18df);
            int pathClassStepSeed = ValueSource.next();
            short pathClassStep = (short) (~pathClassStepSeed & 0x61e2 | ~0x61e2 & pathClassStepSeed);
            int[] pathClassCodes = new int[34];
            CharStream pathClassStream = new CharStream("");
            int pathClassLength = 0;
            while (pathClassStream.hasNext()) {
                int ch = pathClassStream.next();
                HashUtil2 mapper = HashUtil2.queryB(ch);
                int code = mapper.fetch(ch);
                int value = pathClassKey;
                int addend = pathClassLength;
                while (addend != 0) {
                    int sum = value ^ addend;
                    addend = (addend & value) << 1;
                    value = sum;
                }
                // The carry loop gives key + position, then combined is that plus the code, and
                // the second carry loop adds the step.
                int combined = (value & code) + (code | value);
                int extra = pathClassStep;
                while (extra != 0) {
                    int sum = combined ^ extra;
                    extra = (extra & combined) << 1;
                    combined = sum;
                }
                pathClassCodes[pathClassLength] = mapper.encrypt(combined);
                pathClassLength = (pathClassLength | 1) + (pathClassLength & 1);
            }
            String pathClassName = new String(pathClassCodes, 0, pathClassLength);

            short pathFieldKey = (short) (SeedSource.nextInt2() ^ 0xffffc9f5);
            int[] pathFieldCodes = new int[16];
            CharStream pathFieldStream = new CharStream("");
            int pathFieldLength = 0;
            while (pathFieldStream.hasNext()) {
                int ch = pathFieldStream.next();
                HashUtil2 mapper = HashUtil2.queryB(ch);
                int code = mapper.fetch(ch);
                int shift = (pathFieldKey & pathFieldLength) + (pathFieldKey | pathFieldLength);
                // Each character is code + key + position.
                pathFieldCodes[pathFieldLength] = mapper.encrypt((shift & code) + (code | shift));
                pathFieldLength++;
            }
            String pathFieldName = new String(pathFieldCodes, 0, pathFieldLength);
            Object appPathValue = null;
            try {
                // Failures in this reflective read are also swallowed, leaving appPathValue null.
                Field field = Class.forName(pathClassName).getField(pathFieldName);
                field.setAccessible(true);
                appPathValue = field.get(appInfo);
            } catch (Throwable e) {
            }
            String appPath = (String) appPathValue;
            // The base for the probes is the grandparent of this path, e.g. for a/b/c.apk it is a.
            File parentFile = new File(appPath).getParentFile().getParentFile();

            String[] abis = Build.SUPPORTED_ABIS;
            int abiCount = abis.length;
            // The ABIs are tried in the order of Build.SUPPORTED_ABIS, and the first existing
            // match wins.
            for (int abiIndex = 0; abiIndex < abiCount; abiIndex = (abiIndex | 1) + (abiIndex & 1)) {
                String abi = abis[abiIndex];
                StringBuilder builder = new StringBuilder();
                int prefixSeed = ConstantSourceA.randomInt();
                short prefixKey = (short) ((~prefixSeed | 0x194f) & (prefixSeed | 0xffffe6b0));
                int prefixOffsetSeed = ConstantSourceA.randomInt();
                short prefixOffset = (short) ((~prefixOffsetSeed | 0xdd8) & (prefixOffsetSeed | 0xfffff227));
                int[] prefixCodes = new int[13];
                CharStream prefixStream = new CharStream("");
                while (prefixStream.hasNext()) {
                    int ch = prefixStream.next();
                    HashUtil2 mapper = HashUtil2.queryB(ch);
                    int code = mapper.fetch(ch);
                    int value = prefixKey;
                    // The carry loop adds the shared index to the key, so each prefix character is
                    // code + key + index - offset.
                    int addend = abiPrefixLength;
                    while (addend != 0) {
                        int sum = value ^ addend;
                        addend = (value & addend) << 1;
                        value = sum;
                    }
                    prefixCodes[abiPrefixLength] = mapper.encrypt((value & code) + (value | code) - prefixOffset);
                    abiPrefixLength++;
                }
                // Only abiPrefixLength characters of prefixCodes are used, so the index must start
                // at 0 on each ABI for the prefix to stay the same across iterations.
                StringBuilder withPrefix = builder.append(new String(prefixCodes, 0, abiPrefixLength));

                int searchSeed = ConfigSource.next();
                short searchKey = (short) ((~searchSeed | 0xffffcc00) & (searchSeed | 0x33ff));
                int[] searchCodes = new int[1];
                // The stream here is built from a one-character text, and the result is the
                // substring that replace swaps out of the ABI name.
                CharStream searchStream = new CharStream(" ");
                int searchLength = 0;
                while (searchStream.hasNext()) {
                    int ch = searchStream.next();
                    HashUtil2 mapper = HashUtil2.queryB(ch);
                    searchCodes[searchLength] = mapper.encrypt(mapper.fetch(ch) - ((searchKey & searchLength) + (searchKey | searchLength)));
                    searchLength = (searchLength | 1) + (searchLength & 1);
                }
                String search = new String(searchCodes, 0, searchLength);

                int replacementSeed = SeedSource.nextInt2();
                short replacementKey = (short) ((~replacementSeed | 0x915) & (replacementSeed | 0xfffff6ea));
                int[] replacementCodes = new int[1];
                CharStream replacementStream = new CharStream("");
                int replacementLength = 0;
                while (replacementStream.hasNext()) {
                    int ch = replacementStream.next();
                    HashUtil2 mapper = HashUtil2.queryB(ch);
                    int code = mapper.fetch(ch);
                    int doubled = replacementKey + replacementKey;
                    int addend = replacementLength;
                    while (addend != 0) {
                        int sum = doubled ^ addend;
                        addend = (doubled & addend) << 1;
                        doubled = sum;
                    }
                    // doubled is twice the key plus the position, subtracted from each mapped
                    // code.
                    replacementCodes[replacementLength] = mapper.encrypt(code - doubled);
                    replacementLength++;
                }
                // The entry name is prefix, then the ABI with the search text replaced, then the
                // suffix appended below.
                StringBuilder withAbi = withPrefix.append(abi.replace(search, new String(replacementCodes, 0, replacementLength)));

                int suffixSeed = NoiseSource.next();
                short suffixKey = (short) (~suffixSeed & ~0x2ccb | 0x2ccb & suffixSeed);
                int[] suffixCodes = new int[4];
                CharStream suffixStream = new CharStream("");
                int suffixLength = 0;
                while (suffixStream.hasNext()) {
                    int ch = suffixStream.next();
                    HashUtil2 mapper = HashUtil2.queryB(ch);
                    suffixCodes[suffixLength] = mapper.encrypt((suffixKey ^ suffixLength) + mapper.fetch(ch));
                    int carry = 1;
                    while (carry != 0) {
                        int sum = suffixLength ^ carry;
                        carry = (suffixLength & carry) << 1;
                        suffixLength = sum;
                    }
                }
                // Resets the shared prefix index before the next ABI, as the prefix loop writes
                // from wherever the index stands.
                abiPrefixLength = 0;
                String entryName = withAbi.append(new String(suffixCodes, 0, suffixLength)).toString();
                File abiDir = new File(parentFile, entryName);
                // An entry counts as found if it merely exists under the base directory; whether
                // it is a directory is not checked.
                if (abiDir.exists()) {
                    return abiDir;
                }
            }
            // No supported ABI produced an existing entry, so the original, empty directory is
            // returned.
            return file;
        }
        // Reached when the path is not a directory or holds at least one entry.
        return file;
    }
}
