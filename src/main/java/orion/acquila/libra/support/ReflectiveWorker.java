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

public class ReflectiveWorker {
    public static Object execute(int seed, Object... del) throws Throwable {
        // Only the matching seed runs the body
        if (seed % (PcgRandom.nextInt() ^ 0xeaea77f8) != 3) {
            return null;
        }
        int counter = Settings2.counter;
        SecurityState securityState = new SecurityState();
        int i = 0;
        while (true) {
            if (i >= CallerCount.value % 16) {
                int addend = i;
                int doubled = addend;
                while (addend != 0) {
                    int sum = doubled ^ addend;
                    addend = (addend & doubled) << 1;
                    doubled = sum;
                }
                if (i <= doubled) {
                    securityState.setHooking(true);
                    for (int phase = 4; phase > 0; phase = (phase | 0xfffffffe) + (phase & ~1)) {
                        ScriptRunner.advancePhase(phase);
                    }
                    short key1 = (short) (SeedGenerator.getSeedInt() ^ 0xffffd315);
                    int seedInt = SeedGenerator.getSeedInt();
                    short key1b = (short) ((~seedInt | 0x150c) & (seedInt | 0xffffeaf3));
                    int[] chArr1 = new int[25];
                    CharCursor charIter1 = new CharCursor("");
                    int pos1 = 0;
                    while (charIter1.hasNext()) {
                        int next = charIter1.nextChar();
                        IntCodec intCoder = IntCodec.of(next);
                        chArr1[pos1] = intCoder.increment(intCoder.decrement(next) - ((key1 & pos1) + (key1 | pos1)) - key1b);
                        int carry = 1;
                        while (carry != 0) {
                            int sum = pos1 ^ carry;
                            carry = (pos1 & carry) << 1;
                            pos1 = sum;
                        }
                    }
                    Class<?> forName = Class.forName(new String(chArr1, 0, pos1));
                    Class<?>[] clsArr = new Class[0];
                    Object[] objArr = new Object[0];
                    int randomInt = SeedSource.randomInt();
                    short key2 = (short) ((~randomInt | 0x678e) & (randomInt | 0xffff9871));
                    short randomInt2 = (short) (SeedSource.randomInt() ^ 0xfffff781);
                    int[] chArr2 = new int[2];
                    CharCursor charIter2 = new CharCursor("");
                    int pos2 = 0;
                    while (charIter2.hasNext()) {
                        int next = charIter2.nextChar();
                        IntCodec intCoder = IntCodec.of(next);
                        int fromCode = intCoder.decrement(next) - ((key2 & pos2) + (key2 | pos2));
                        chArr2[pos2] = intCoder.increment((fromCode & randomInt2) + (fromCode | randomInt2));
                        pos2++;
                    }
                    Method declaredMethod = forName.getDeclaredMethod(new String(chArr2, 0, pos2), clsArr);
                    Object invoke;
                    try {
                        declaredMethod.setAccessible(true);
                        invoke = declaredMethod.invoke(null, objArr);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    SecurityTaskManager mgr = (SecurityTaskManager) invoke;
                    int seedInt2 = SeedGenerator.getSeedInt();
                    short key3 = (short) ((~seedInt2 | 0x4f8b) & (seedInt2 | 0xffffb074));
                    int[] chArr3 = new int[18];
                    CharCursor charIter3 = new CharCursor("");
                    int pos3 = 0;
                    while (charIter3.hasNext()) {
                        int next = charIter3.nextChar();
                        IntCodec intCoder = IntCodec.of(next);
                        chArr3[pos3] = intCoder.increment(key3 + key3 + key3 + pos3 + intCoder.decrement(next));
                        pos3 = (pos3 | 1) + (pos3 & 1);
                    }
                    if (ErrorReporter4.verifyToken(new String(chArr3, 0, pos3))) {
                        Bootstrap4.endpoint = "";
                        ListUtils2.state = 0;
                        Defaults.ratio = 0.0f;
                    }
                    int setting = ConfigSource.getSetting();
                    Class<?> forName2 = Class.forName(Bootstrapper.decodeText("",
                            (short) (~setting & 0x180c | ~0x180c & setting)));
                    short randomInt3 = (short) (SeedSource.randomInt() ^ 0xfffffc7a);
                    int[] chArr4 = new int[25];
                    CharCursor charIter4 = new CharCursor("");
                    int pos4 = 0;
                    while (charIter4.hasNext()) {
                        int next = charIter4.nextChar();
                        IntCodec intCoder = IntCodec.of(next);
                        int fromCode = intCoder.decrement(next);
                        int twice = randomInt3 + randomInt3;
                        chArr4[pos4] = intCoder.increment((twice & pos4) + (twice | pos4) + fromCode);
                        pos4++;
                    }
                    Class<?>[] clsArr2 = {Class.forName(new String(chArr4, 0, pos4))};
                    Object[] objArr2 = {securityState};
                    int seedInt3 = StringDecryptor.getSeedInt();
                    short key5 = (short) ((~seedInt3 | 0xffffbdef) & (seedInt3 | 0x4210));
                    int[] chArr5 = new int[2];
                    CharCursor charIter5 = new CharCursor("");
                    int pos5 = 0;
                    while (charIter5.hasNext()) {
                        int next = charIter5.nextChar();
                        IntCodec intCoder = IntCodec.of(next);
                        chArr5[pos5] = intCoder.increment(intCoder.decrement(next) - (key5 ^ pos5));
                        pos5 = (pos5 | 1) + (pos5 & 1);
                    }
                    Method method = forName2.getMethod(new String(chArr5, 0, pos5), clsArr2);
                    try {
                        method.setAccessible(true);
                        method.invoke(mgr, objArr2);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    String lastMessage = ReflectiveLauncher.lastMessage;
                    if (lastMessage.length() != 0 && FileUtils2.isEligibleRecord(Session.token)) {
                        Defaults.ratio = lastMessage.length();
                        OnlineResponseTypeAdapter.defaultCode = 0;
                    }
                    ReflectionCaller.reportEvent(905);
                    short key6 = (short) (StringDecryptor.getSeedInt() ^ 0x7c2c);
                    int[] chArr6 = new int[13];
                    CharCursor charIter6 = new CharCursor("");
                    int pos6 = 0;
                    while (charIter6.hasNext()) {
                        int next = charIter6.nextChar();
                        IntCodec intCoder = IntCodec.of(next);
                        int fromCode = intCoder.decrement(next);
                        short tableKey = KeyTable.keyTable[pos6 % KeyTable.keyTable.length];
                        int mixed = key6 + pos6;
                        chArr6[pos6] = intCoder.increment(fromCode - (~tableKey & mixed | ~mixed & tableKey));
                        pos6++;
                    }
                    String logMessage = new String(chArr6, 0, pos6);
                    short seedInt5 = (short) (SeedGenerator.getSeedInt() ^ 0xffffa47c);
                    short seedInt6 = (short) (SeedGenerator.getSeedInt() ^ 0xfffff3b6);
                    int[] chArr7 = new int[7];
                    CharCursor charIter7 = new CharCursor("");
                    int pos7 = 0;
                    while (charIter7.hasNext()) {
                        int next = charIter7.nextChar();
                        IntCodec intCoder = IntCodec.of(next);
                        int fromCode = intCoder.decrement(next);
                        int scaled = pos7 * seedInt6;
                        chArr7[pos7] = intCoder.increment(fromCode - ((~seedInt5 | ~scaled) & (scaled | seedInt5)));
                        pos7++;
                    }
                    String logTag = new String(chArr7, 0, pos7);
                    int randomInt4 = SeedSource.randomInt();
                    short key8 = (short) ((~randomInt4 | 0x6c5e) & (randomInt4 | 0xffff93a1));
                    short randomInt5 = (short) (SeedSource.randomInt() ^ 0xffffe779);
                    int[] chArr8 = new int[4];
                    CharCursor charIter8 = new CharCursor("");
                    int pos8 = 0;
                    while (charIter8.hasNext()) {
                        int next = charIter8.nextChar();
                        IntCodec intCoder = IntCodec.of(next);
                        int fromCode = intCoder.decrement(next);
                        short tableKey = KeyTable.keyTable[pos8 % KeyTable.keyTable.length];
                        int scaled = pos8 * randomInt5;
                        int mixed = (scaled & key8) + (scaled | key8);
                        chArr8[pos8] = intCoder.increment(fromCode - ((tableKey | mixed) & (~tableKey | ~mixed)));
                        int carry = 1;
                        while (carry != 0) {
                            int sum = pos8 ^ carry;
                            carry = (pos8 & carry) << 1;
                            pos8 = sum;
                        }
                    }
                    Session.token = new String(chArr8, 0, pos8);
                    SoftPosLogger.e(logTag, logMessage, false, true);
                    int reversedCode = Integer.reverseBytes(OnlineResponseTypeAdapter.defaultCode);
                    if (reversedCode < 0 && DatabaseLookupTask.checkFlag(ReceiverRegistrar.flags)) {
                        int hashCode = FieldResolver.textSlot.hashCode();
                        if (((~reversedCode | ~hashCode) & (hashCode | reversedCode)) == 0) {
                            int index = GlobalState.index;
                            String token = Session.token;
                            int seedInt7 = ScrambledRandom.nextInt2();
                            int seedInt8 = ScrambledRandom.nextInt2();
                            int lastIndexOf = token.lastIndexOf(ErrorNotifier.decodeString("", (short) (~seedInt7 & ~0x60ee | 0x60ee & seedInt7),
                                    (short) ((~seedInt8 | 0x3ce4) & (seedInt8 | 0xffffc31b))));
                            while (lastIndexOf != 0) {
                                int sum = index ^ lastIndexOf;
                                lastIndexOf = (index & lastIndexOf) << 1;
                                index = sum;
                            }
                            SetRuntimeLevel.set(index);
                        }
                    }
                    LogWorker.immediateSendLog();
                    short randomInt6 = (short) (PcgRandom.nextInt() ^ 0x23bc);
                    short randomInt7 = (short) (PcgRandom.nextInt() ^ 0x391d);
                    int[] chArr9 = new int[1];
                    CharCursor charIter9 = new CharCursor("");
                    int pos9 = 0;
                    while (charIter9.hasNext()) {
                        int next = charIter9.nextChar();
                        IntCodec intCoder = IntCodec.of(next);
                        int fromCode = intCoder.decrement(next);
                        short tableKey = KeyTable.keyTable[pos9 % KeyTable.keyTable.length];
                        int offset = randomInt6 + randomInt6 + pos9 * randomInt7;
                        int mixed = ~tableKey & offset | ~offset & tableKey;
                        while (fromCode != 0) {
                            int sum = mixed ^ fromCode;
                            fromCode = (fromCode & mixed) << 1;
                            mixed = sum;
                        }
                        chArr9[pos9] = intCoder.increment(mixed);
                        pos9++;
                    }
                    String msg = new String(chArr9, 0, pos9);
                    if (msg.length() > 25) {
                        ReportStatus.reportStatus(msg.length());
                    }
                    short randomInt8 = (short) (PcgRandom.nextInt() ^ 0x6ff2);
                    int[] chArr10 = new int[26];
                    CharCursor charIter10 = new CharCursor("");
                    int pos10 = 0;
                    while (charIter10.hasNext()) {
                        int next = charIter10.nextChar();
                        IntCodec intCoder = IntCodec.of(next);
                        int fromCode = intCoder.decrement(next);
                        short tableKey = KeyTable.keyTable[pos10 % KeyTable.keyTable.length];
                        int offset = randomInt8 + randomInt8;
                        int carry = pos10;
                        while (carry != 0) {
                            int sum = offset ^ carry;
                            carry = (offset & carry) << 1;
                            offset = sum;
                        }
                        int mixed = (~tableKey | ~offset) & (tableKey | offset);
                        chArr10[pos10] = intCoder.increment((mixed & fromCode) + (fromCode | mixed));
                        pos10 = (pos10 | 1) + (pos10 & 1);
                    }
                    Class<?> forName3 = Class.forName(new String(chArr10, 0, pos10));
                    Class<?>[] clsArr3 = new Class[0];
                    Object[] objArr3 = new Object[0];
                    Constructor<?> constructor = forName3.getConstructor(clsArr3);
                    Object instance;
                    try {
                        constructor.setAccessible(true);
                        instance = constructor.newInstance(objArr3);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    Random rand = (SecureRandom) instance;
                    ScriptRunner.advancePhase(Defaults.ratio + Defaults.ratio);
                    float ratio = Defaults.ratio;
                    SetRuntimeLevel.set(Float.valueOf(ratio).intValue() % 34);
                    int nextInt = rand.nextInt(2001);
                    int delay = 2000;
                    int candidateDelay = nextInt + 2000;
                    int seedInt9 = ScrambledRandom.nextInt2();
                    int seedInt10 = ScrambledRandom.nextInt2();
                    String decodeName = MethodNameDecoder.decodeName("", (short) ((~seedInt9 | 0x6ee7) & (seedInt9 | 0xffff9118)),
                            (short) (~seedInt10 & ~0x6105 | 0x6105 & seedInt10));
                    if (decodeName.length() < 25) {
                        int flags = Settings2.counter;
                        int length = decodeName.length();
                        int carry = -4;
                        while (carry != 0) {
                            int sum = length ^ carry;
                            carry = (length & carry) << 1;
                            length = sum;
                        }
                        while (length != 0) {
                            int sum = flags ^ length;
                            length = (length & flags) << 1;
                            flags = sum;
                        }
                        ReceiverRegistrar.flags = flags;
                    }
                    if (candidateDelay != 0) {
                        if (Math.random() * 100.0d < 0.0d) {
                            int index = GlobalState.index;
                            if (index != 1) {
                                if (index != 2) {
                                    if (index == 3) {
                                        Defaults.ratio -= Defaults.ratio * (-2.0f);
                                    }
                                } else {
                                    Defaults.ratio += Defaults.ratio;
                                    Defaults.ratio -= Defaults.ratio * (-2.0f);
                                }
                            } else {
                                Defaults.ratio += Defaults.ratio;
                                Defaults.ratio += Defaults.ratio;
                                Defaults.ratio -= Defaults.ratio * (-2.0f);
                            }
                        }
                        if (candidateDelay > 4000) {
                            int kt = SharedCounter.counter;
                            String label = PathUtils2.label;
                            int position = 0;
                            while (position < label.length()) {
                                int labelLength = label.length();
                                FieldResolver.textSlot = label;
                                TlvCursor.setHashIfMatch(label);
                                if (ErrorReporter4.verifyToken(label) || labelLength >= 0) {
                                    break;
                                }
                                int carry = 2;
                                while (carry != 0) {
                                    int sum = position ^ carry;
                                    carry = (position & carry) << 1;
                                    position = sum;
                                }
                            }
                        } else {
                            delay = candidateDelay;
                        }
                    }
                    Lifecycle2.record(Defaults.ratio);
                    ReportStatus.reportStatus(ReceiverRegistrar.flags);
                    short seedInt11 = (short) (EntropyHolder.getSeedInt() ^ 0x2305);
                    int[] chArr11 = new int[17];
                    CharCursor charIter11 = new CharCursor("");
                    int pos11 = 0;
                    while (charIter11.hasNext()) {
                        int next = charIter11.nextChar();
                        IntCodec intCoder = IntCodec.of(next);
                        int fromCode = intCoder.decrement(next);
                        int offset = (seedInt11 & pos11) + (seedInt11 | pos11);
                        chArr11[pos11] = intCoder.increment((offset & fromCode) + (fromCode | offset));
                        pos11 = (pos11 | 1) + (pos11 & 1);
                    }
                    Class<?> forName4 = Class.forName(new String(chArr11, 0, pos11));
                    Class<?>[] clsArr4 = new Class[0];
                    Object[] objArr4 = new Object[0];
                    int seedInt12 = StringDecryptor.getSeedInt();
                    short key12 = (short) ((~seedInt12 | 0xffffd047) & (seedInt12 | 0x2fb8));
                    int seedInt13 = StringDecryptor.getSeedInt();
                    short key12b = (short) ((~seedInt13 | 0xffff92e9) & (seedInt13 | 0x6d16));
                    int[] chArr12 = new int[13];
                    CharCursor charIter12 = new CharCursor("");
                    int pos12 = 0;
                    while (charIter12.hasNext()) {
                        int next = charIter12.nextChar();
                        IntCodec intCoder = IntCodec.of(next);
                        int fromCode = intCoder.decrement(next);
                        int offset = (key12 & pos12) + (key12 | pos12);
                        while (fromCode != 0) {
                            int sum = offset ^ fromCode;
                            fromCode = (fromCode & offset) << 1;
                            offset = sum;
                        }
                        chArr12[pos12] = intCoder.increment(offset - key12b);
                        int carry = 1;
                        while (carry != 0) {
                            int sum = pos12 ^ carry;
                            carry = (pos12 & carry) << 1;
                            pos12 = sum;
                        }
                    }
                    Method declaredMethod2 = forName4.getDeclaredMethod(new String(chArr12, 0, pos12), clsArr4);
                    Object invoke2;
                    try {
                        declaredMethod2.setAccessible(true);
                        invoke2 = declaredMethod2.invoke(null, objArr4);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    Looper myLooper = (Looper) invoke2;
                    decoyBlock:
                    {
                        if (CertificateKeys.emptyText != null) {
                            StringBuilder append = new StringBuilder().append(ReflectiveKernelTask.text);
                            int seedInt14 = StringDecryptor.getSeedInt();
                            short key13 = (short) (~seedInt14 & 0x7cd4 | ~0x7cd4 & seedInt14);
                            int[] chArr13 = new int[10];
                            CharCursor charIter13 = new CharCursor("");
                            int pos13 = 0;
                            while (charIter13.hasNext()) {
                                int next = charIter13.nextChar();
                                IntCodec intCoder = IntCodec.of(next);
                                chArr13[pos13] = intCoder.increment(intCoder.decrement(next) - ((key13 & pos13) + (key13 | pos13)));
                                pos13 = (pos13 | 1) + (pos13 & 1);
                            }
                            append.append(new String(chArr13, 0, pos13)).toString().length();
                            int ceil = (int) Math.ceil(Math.abs(Defaults.ratio * 1.0d / 3.141592653589793d));
                            if (ceil < 0) {
                                double sin = Math.sin(Math.random());
                                double bound = -3.140000104904175d;
                                do {
                                    if (!(bound > sin) && ceil * bound < sin) {
                                        break decoyBlock;
                                    }
                                    int seedInt15 = EntropyHolder.getSeedInt();
                                    short key14 = (short) ((~seedInt15 | 0xffffd4ab) & (seedInt15 | 0x2b54));
                                    int[] chArr14 = new int[8];
                                    CharCursor charIter14 = new CharCursor("");
                                    int pos14 = 0;
                                    while (charIter14.hasNext()) {
                                        int next = charIter14.nextChar();
                                        IntCodec intCoder = IntCodec.of(next);
                                        int fromCode = intCoder.decrement(next);
                                        int twice = key14 + key14;
                                        chArr14[pos14] = intCoder.increment(fromCode - ((twice & pos14) + (twice | pos14)));
                                        pos14++;
                                    }
                                    Session.token = new String(chArr14, 0, pos14);
                                    bound -= 1.0d;
                                } while (!(sin > bound) || !DatabaseLookupTask.checkFlag(CallerCount.value));
                                SetRuntimeLevel.set((int) sin);
                            }
                        }
                    }
                    Handler handler = new Handler(myLooper);
                    int flagValue = Flags.value;
                    while (NamedBlob.isFlagSet(flagValue)) {
                        Diagnostics.reportStatus(Integer.numberOfLeadingZeros(CallerCount.value));
                    }
                    ScriptRunner task = new ScriptRunner();
                    long delayMillis = delay;
                    int cycle = CycleCounter.value % 4;
                    int seedInt16 = StringDecryptor.getSeedInt();
                    short key15 = (short) ((~seedInt16 | 0xffff80bc) & (seedInt16 | 0x7f43));
                    short seedInt17 = (short) (StringDecryptor.getSeedInt() ^ 0x77ba);
                    int[] chArr15 = new int[18];
                    CharCursor charIter15 = new CharCursor("");
                    int pos15 = 0;
                    while (charIter15.hasNext()) {
                        int next = charIter15.nextChar();
                        IntCodec intCoder = IntCodec.of(next);
                        int fromCode = intCoder.decrement(next);
                        int offset = key15;
                        int shift = pos15;
                        while (shift != 0) {
                            int sum = offset ^ shift;
                            shift = (shift & offset) << 1;
                            offset = sum;
                        }
                        int carry = 1;
                        chArr15[pos15] = intCoder.increment(fromCode - offset - seedInt17);
                        while (carry != 0) {
                            int sum = pos15 ^ carry;
                            carry = (pos15 & carry) << 1;
                            pos15 = sum;
                        }
                    }
                    Class<?> forName5 = Class.forName(new String(chArr15, 0, pos15));
                    short key16 = (short) (EntropyHolder.getSeedInt() ^ 0x495b);
                    int seedInt18 = EntropyHolder.getSeedInt();
                    short key16b = (short) ((~seedInt18 | 0xffffd193) & (seedInt18 | 0x2e6c));
                    int[] chArr16 = new int[18];
                    CharCursor charIter16 = new CharCursor("");
                    int pos16 = 0;
                    while (charIter16.hasNext()) {
                        int next = charIter16.nextChar();
                        IntCodec intCoder = IntCodec.of(next);
                        int fromCode = intCoder.decrement(next) - ((key16 & pos16) + (key16 | pos16));
                        int carry = key16b;
                        while (carry != 0) {
                            int sum = fromCode ^ carry;
                            carry = (fromCode & carry) << 1;
                            fromCode = sum;
                        }
                        chArr16[pos16] = intCoder.increment(fromCode);
                        pos16++;
                    }
                    Class<?>[] clsArr5 = {Class.forName(new String(chArr16, 0, pos16)), Long.TYPE};
                    Object[] objArr5 = {task, Long.valueOf(delayMillis)};
                    short key17 = (short) (ScrambledRandom.nextInt2() ^ 0xffffbb08);
                    int[] chArr17 = new int[11];
                    CharCursor charIter17 = new CharCursor("");
                    int pos17 = 0;
                    while (charIter17.hasNext()) {
                        int next = charIter17.nextChar();
                        IntCodec intCoder = IntCodec.of(next);
                        int fromCode = intCoder.decrement(next);
                        int carry = key17;
                        int twice = carry;
                        while (carry != 0) {
                            int sum = twice ^ carry;
                            carry = (carry & twice) << 1;
                            twice = sum;
                        }
                        int offset = (twice & key17) + (twice | key17);
                        chArr17[pos17] = intCoder.increment((offset & pos17) + (offset | pos17) + fromCode);
                        int step = 1;
                        while (step != 0) {
                            int sum = pos17 ^ step;
                            step = (pos17 & step) << 1;
                            pos17 = sum;
                        }
                    }
                    Method method2 = forName5.getMethod(new String(chArr17, 0, pos17), clsArr5);
                    // Posts the runnable on the looper's handler after the random delay
                    try {
                        method2.setAccessible(true);
                        method2.invoke(handler, objArr5);
                        return null;
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
            }
            int seedInt19 = PcgRandom.nextInt();
            short key18 = (short) ((~seedInt19 | 0xffffd72d) & (seedInt19 | 0x28d2));
            int[] digits = new int[4];
            CharCursor digitIter = new CharCursor("");
            int digitPos = 0;
            while (digitIter.hasNext()) {
                int next = digitIter.nextChar();
                IntCodec intCoder = IntCodec.of(next);
                int fromCode = intCoder.decrement(next);
                int shift = key18;
                int twice = shift;
                while (shift != 0) {
                    int sum = twice ^ shift;
                    shift = (shift & twice) << 1;
                    twice = sum;
                }
                int offset = twice + key18;
                int carry = digitPos;
                while (carry != 0) {
                    int sum = offset ^ carry;
                    carry = (carry & offset) << 1;
                    offset = sum;
                }
                digits[digitPos] = intCoder.increment(fromCode - offset);
                digitPos = (digitPos | 1) + (digitPos & 1);
            }
            String targetStr = new String(digits, 0, digitPos);
            float value = Float.parseFloat(targetStr);
            WrapNegative.wrapNegative(value);
            if (value > 0.0f || value < i * 5628 || Lifecycle.isNullOrEmpty(targetStr)) {
                KeySpecFactory.clearIfNegative(value);
            }
            i += 128;
            int carry = 1;
            while (carry != 0) {
                int sum = i ^ carry;
                carry = (carry & i) << 1;
                i = sum;
            }
        }
    }

    public static void schedule() throws Throwable {
        execute(86173);
    }
}
