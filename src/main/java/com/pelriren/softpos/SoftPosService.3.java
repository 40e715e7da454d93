package com.pelriren.softpos;

import android.app.Activity;
import com.pelriren.softpos.constants.MtiType;
import com.pelriren.softpos.constants.TransactionType;
import com.pelriren.softpos.interfaces.CardlessTransactionListener;
import com.pelriren.softpos.interfaces.CustomRequestListener;
import com.pelriren.softpos.interfaces.DoubleTapListener;
import com.pelriren.softpos.interfaces.ExplicitAppSelectionListener;
import com.pelriren.softpos.interfaces.KernelTestUIListener;
import com.pelriren.softpos.interfaces.PinAppListener;
import com.pelriren.softpos.interfaces.RupayTransactionListener;
import com.pelriren.softpos.interfaces.TransactionListener;
import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.utils.InternalErrorCodes;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Map;
import orion.acquila.libra.support.AppContextHolder;
import orion.acquila.libra.support.CardlessTransactionService;
import orion.acquila.libra.support.CharCursor;
import orion.acquila.libra.support.IntCodec;
import orion.acquila.libra.support.KeyTable;
import orion.acquila.libra.support.LabelDecoder;
import orion.acquila.libra.support.MapKeyDecoder;
import orion.acquila.libra.support.MerchantPassword;
import orion.acquila.libra.support.MethodNameDecoder;
import orion.acquila.libra.support.NameDecoder;
import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.ReflectiveRunnerThread;
import orion.acquila.libra.support.ScrambledRandom;
import orion.acquila.libra.support.SeedGenerator;
import orion.acquila.libra.support.SeedProvider;
import orion.acquila.libra.support.SeedSource;
import orion.acquila.libra.support.SeedStream;
import orion.acquila.libra.support.SeedValue;
import orion.acquila.libra.support.SeededRandom;
import orion.acquila.libra.support.SessionManager;
import orion.acquila.libra.support.StringDecodingProvider;
import orion.acquila.libra.support.StringDecryptor;
import orion.acquila.libra.support.SymbolDecoder;
import orion.acquila.libra.support.TaskScheduler;
import orion.acquila.libra.support.TokenHasher;
import orion.acquila.libra.support.TransactionManager2;
import orion.acquila.libra.support.TransactionRequest2;

public class SoftPosService {

    private final TransactionManager2 transactionManager;

    private final CardlessTransactionService cardlessTransactionManager;

    private final AppContextHolder softPosManager;

    private boolean isInitSuccess;

    /** Runs the member selected by the given index; indexes not handled here go on to the next dispatcher. */
    private Object dispatch(int n, Object... args) {
        try {
            int index = n % (PcgRandom.nextInt() ^ 0xeaea77f8);
            int separatorLength = 0;
            switch (index) {
                case 45:
                    this.transactionManager.setDoubleTapListener((DoubleTapListener) args[0]);
                    return null;
                case 46:
                    this.transactionManager.setExplicitAppSelectionListener((ExplicitAppSelectionListener) args[0]);
                    return null;
                case 47:
                    this.softPosManager.setKernelTestUIListener((KernelTestUIListener) args[0]);
                    return null;
                case 48: {
                    String currentPassword = (String) args[0];
                    String newPassword = (String) args[1];
                    boolean changed;
                    MerchantPassword password;
                    if (currentPassword != null && !currentPassword.isEmpty()) {
                        password = SessionManager.getInstance().getPassword();
                        if (!password.getValue().equals(currentPassword)) {
                            String tag = getClass().getSimpleName();
                            int seed = SeedSource.seed();
                            SoftPosLogger.d(tag,
                                    StringDecryptor.decode("", (short) (~seed & ~0x1556 | 0x1556 & seed)));
                            changed = false;
                        } else {
                            String tag = getClass().getSimpleName();
                            int seed = SeedStream.seed();
                            short key = (short) (~seed & 0x6a31 | ~0x6a31 & seed);
                            int seed2 = SeedStream.seed();
                            short offset = (short) (~seed2 & 0x15c7 | ~0x15c7 & seed2);
                            int[] codes = new int[12];
                            CharCursor cursor = new CharCursor("");
                            int length = 0;
                            while (cursor.hasNext()) {
                                int ch = cursor.next();
                                IntCodec codec = IntCodec.of(ch);
                                int value = codec.decode(ch);
                                int shift = key;
                                int carry = length;
                                while (carry != 0) {
                                    int next = shift ^ carry;
                                    carry = (carry & shift) << 1;
                                    shift = next;
                                }
                                codes[length] = codec.encode((shift & value) + (value | shift) - offset);
                                int one = 1;
                                while (one != 0) {
                                    int next = length ^ one;
                                    one = (length & one) << 1;
                                    length = next;
                                }
                            }
                            SoftPosLogger.d(tag, new String(codes, 0, length));
                            password.setValue(newPassword);
                            changed = SessionManager.getInstance().setPassword(password);
                        }
                    } else if (isPasswordDefined()) {
                        String tag = getClass().getSimpleName();
                        int seed = SeedGenerator.seed();
                        short key = (short) ((~seed | 0x6695) & (seed | 0xffff996a));
                        int[] codes = new int[38];
                        CharCursor cursor = new CharCursor("");
                        int length = 0;
                        while (cursor.hasNext()) {
                            int ch = cursor.next();
                            IntCodec codec = IntCodec.of(ch);
                            int value = codec.decode(ch);
                            int shift = key ^ length;
                            codes[length] = codec.encode((shift & value) + (value | shift));
                            int one = 1;
                            while (one != 0) {
                                int next = length ^ one;
                                one = (length & one) << 1;
                                length = next;
                            }
                        }
                        changed = false;
                        SoftPosLogger.d(tag, new String(codes, 0, length));
                    } else {
                        String tag = getClass().getSimpleName();
                        int seed = SeedGenerator.seed();
                        short key = (short) ((~seed | 0x1a13) & (seed | 0xffffe5ec));
                        int[] codes = new int[13];
                        CharCursor cursor = new CharCursor("");
                        int length = 0;
                        while (cursor.hasNext()) {
                            int ch = cursor.next();
                            IntCodec codec = IntCodec.of(ch);
                            codes[length] = codec.encode(codec.decode(ch) - (key + key + length));
                            length++;
                        }
                        SoftPosLogger.d(tag, new String(codes, 0, length));
                        password = new MerchantPassword();
                        password.setValue(newPassword);
                        changed = SessionManager.getInstance().setPassword(password);
                    }
                    return changed;
                }
                case 49:
                    this.transactionManager.setPinAppListener((PinAppListener) args[0]);
                    return null;
                case 50:
                    this.transactionManager.setRupayListener((RupayTransactionListener) args[0]);
                    return null;
                case 51: {
                    long longValue = (Long) args[0];
                    String entryValue = (String) args[1];
                    String requestValue = (String) args[2];
                    boolean booleanValue = (Boolean) args[3];
                    Map map = (Map) args[4];
                    CustomRequestListener customRequestListener = (CustomRequestListener) args[5];
                    int seed = SeedGenerator.seed();
                    short key = (short) (~seed & ~0x7fa4 | 0x7fa4 & seed);
                    int seed2 = SeedGenerator.seed();
                    short offset = (short) ((~seed2 | 0x50c3) & (seed2 | 0xffffaf3c));
                    int[] codes = new int[39];
                    CharCursor cursor = new CharCursor("");
                    int length = 0;
                    while (cursor.hasNext()) {
                        int ch = cursor.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        int shift = key;
                        int carry = length;
                        while (carry != 0) {
                            int next = shift ^ carry;
                            carry = (shift & carry) << 1;
                            shift = next;
                        }
                        codes[length] = codec.encode(value - shift - offset);
                        length++;
                    }
                    SoftPosLogger.i(new String(codes, 0, length));
                    short key2 = (short) (SeedGenerator.seed() ^ 0xffffb145);
                    int seed3 = SeedGenerator.seed();
                    String firstKey = MapKeyDecoder.decode("", key2,
                            (short) ((~seed3 | 0x37d2) & (seed3 | 0xffffc82d)));
                    if (!map.containsKey(firstKey)) {
                        map.put(firstKey, entryValue);
                    }
                    short key3 = (short) (SeededRandom.seed() ^ 0x6b93);
                    int[] codes2 = new int[6];
                    CharCursor cursor2 = new CharCursor("");
                    int length2 = 0;
                    while (cursor2.hasNext()) {
                        int ch = cursor2.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        int twice = key3 + key3;
                        int shift = (twice & key3) + (twice | key3) + length2;
                        codes2[length2] = codec.encode((shift & value) + (value | shift));
                        int one = 1;
                        while (one != 0) {
                            int next = length2 ^ one;
                            one = (length2 & one) << 1;
                            length2 = next;
                        }
                    }
                    String secondKey = new String(codes2, 0, length2);
                    if (!map.containsKey(secondKey)) {
                        map.put(secondKey, String.valueOf(longValue));
                    }
                    this.transactionManager.startTransaction(new TransactionRequest2(longValue, requestValue, map), booleanValue, customRequestListener);
                    return null;
                }
                case 52: {
                    String qrData = (String) args[0];
                    Map qrMap = (Map) args[1];
                    TransactionListener transactionListener = (TransactionListener) args[2];
                    this.transactionManager.setTransactionListener(transactionListener);
                    this.transactionManager.continueQrTransaction(qrData, qrMap);
                    return null;
                }
                case 53:
                    startRefundTransaction((String) args[0], (String) args[1], (CardlessTransactionListener) args[2], null);
                    return null;
                case 54: {
                    String transactionId = (String) args[0];
                    String customValue = (String) args[1];
                    CardlessTransactionListener cardlessTransactionListener = (CardlessTransactionListener) args[2];
                    Map customMessage = (Map) args[3];
                    if (!this.isInitSuccess) {
                        SoftPosError softPosError = new SoftPosError();
                        softPosError.setErrorCode(InternalErrorCodes.E120);
                        cardlessTransactionListener.onCardlessTransactionError(softPosError);
                        return null;
                    }
                    this.cardlessTransactionManager.startTransaction(transactionId, MtiType.Refund, customValue, customMessage, cardlessTransactionListener);
                    return null;
                }
                case 55: {
                    String transactionId = (String) args[0];
                    String customValue = (String) args[1];
                    CardlessTransactionListener cardlessTransactionListener = (CardlessTransactionListener) args[2];
                    int seed = ScrambledRandom.seed();
                    short key = (short) ((~seed | 0xffffc8d5) & (seed | 0x372a));
                    int[] codes = new int[45];
                    CharCursor cursor = new CharCursor("");
                    int length = 0;
                    while (cursor.hasNext()) {
                        int ch = cursor.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        int carry = key;
                        int doubled = carry;
                        while (carry != 0) {
                            int next = doubled ^ carry;
                            carry = (carry & doubled) << 1;
                            doubled = next;
                        }
                        int shift = (doubled & key) + (doubled | key);
                        codes[length] = codec.encode(value - ((shift & length) + (shift | length)));
                        length = (length | 1) + (length & 1);
                    }
                    SoftPosLogger.i(new String(codes, 0, length));
                    if (!this.isInitSuccess) {
                        SoftPosError softPosError = new SoftPosError();
                        softPosError.setErrorCode(InternalErrorCodes.E120);
                        cardlessTransactionListener.onCardlessTransactionError(softPosError);
                        return null;
                    }
                    this.cardlessTransactionManager.startTransaction(transactionId, MtiType.Receipt, customValue, null, cardlessTransactionListener);
                    return null;
                }
                case 56:
                    this.softPosManager.setActivity((Activity) args[0]);
                    return null;
                case 57: {
                    long longValue = (Long) args[0];
                    int intValue = (Integer) args[1];
                    Activity activity = (Activity) args[2];
                    TransactionListener transactionListener = (TransactionListener) args[3];
                    TaskScheduler.drainStaleTasks();
                    short key = (short) (PcgRandom.nextInt() ^ 0x191f);
                    int[] codes = new int[25];
                    CharCursor cursor = new CharCursor("");
                    int length = 0;
                    while (cursor.hasNext()) {
                        int ch = cursor.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        int twice = key + key;
                        int sum = (twice & length) + (twice | length);
                        while (value != 0) {
                            int next = sum ^ value;
                            value = (value & sum) << 1;
                            sum = next;
                        }
                        codes[length] = codec.encode(sum);
                        length = (length | 1) + (length & 1);
                    }
                    Class<?> firstClass = Class.forName(new String(codes, 0, length));
                    Class[] noTypes = new Class[0];
                    Object[] noArgs = new Object[0];
                    short key2 = (short) (SeededRandom.seed() ^ 0x541a);
                    int[] codes2 = new int[2];
                    CharCursor cursor2 = new CharCursor("");
                    int length2 = 0;
                    while (cursor2.hasNext()) {
                        int ch = cursor2.next();
                        IntCodec codec = IntCodec.of(ch);
                        codes2[length2] = codec.encode(codec.decode(ch) - ((key2 | length2) & (~length2 | ~key2)));
                        int one = 1;
                        while (one != 0) {
                            int next = length2 ^ one;
                            one = (one & length2) << 1;
                            length2 = next;
                        }
                    }
                    Method firstMethod = firstClass.getDeclaredMethod(new String(codes2, 0, length2), noTypes);
                    Object firstResult;
                    try {
                        firstMethod.setAccessible(true);
                        firstResult = firstMethod.invoke(null, noArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    String firstValue = (String) firstResult;
                    int seed = SeedStream.seed();
                    short key3 = (short) ((~seed | 0xffffebff) & (seed | 0x1400));
                    int[] codes3 = new int[25];
                    CharCursor cursor3 = new CharCursor("");
                    int length3 = 0;
                    while (cursor3.hasNext()) {
                        int ch = cursor3.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        short mask = KeyTable.values[length3 % KeyTable.values.length];
                        int shift = key3;
                        int carry = length3;
                        while (carry != 0) {
                            int next = shift ^ carry;
                            carry = (carry & shift) << 1;
                            shift = next;
                        }
                        codes3[length3] = codec.encode(value - (~mask & shift | ~shift & mask));
                        length3++;
                    }
                    Class<?> secondClass = Class.forName(new String(codes3, 0, length3));
                    Class[] noTypes2 = new Class[0];
                    Object[] noArgs2 = new Object[0];
                    int seed2 = SeedGenerator.seed();
                    short key4 = (short) (~seed2 & ~0x1035 | 0x1035 & seed2);
                    int seed3 = SeedGenerator.seed();
                    short step = (short) ((~seed3 | 0x1716) & (seed3 | 0xffffe8e9));
                    int[] codes4 = new int[2];
                    CharCursor cursor4 = new CharCursor("");
                    int length4 = 0;
                    while (cursor4.hasNext()) {
                        int ch = cursor4.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        int product = length4 * step;
                        codes4[length4] = codec.encode(value - ((product | key4) & (~key4 | ~product)));
                        length4++;
                    }
                    Method secondMethod = secondClass.getDeclaredMethod(new String(codes4, 0, length4), noTypes2);
                    Object secondResult;
                    try {
                        secondMethod.setAccessible(true);
                        secondResult = secondMethod.invoke(null, noArgs2);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    String secondValue = (String) secondResult;
                    int seed4 = SeedGenerator.seed();
                    short key5 = (short) ((~seed4 | 0x21fb) & (seed4 | 0xffffde04));
                    int seed5 = SeedGenerator.seed();
                    short step2 = (short) ((~seed5 | 0x3685) & (seed5 | 0xffffc97a));
                    int[] codes5 = new int[26];
                    CharCursor cursor5 = new CharCursor("");
                    int length5 = 0;
                    while (cursor5.hasNext()) {
                        int ch = cursor5.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        short mask = KeyTable.values[length5 % KeyTable.values.length];
                        int shift = length5 * step2;
                        int carry = key5;
                        while (carry != 0) {
                            int next = shift ^ carry;
                            carry = (shift & carry) << 1;
                            shift = next;
                        }
                        codes5[length5] = codec.encode(value - (~shift & mask | ~mask & shift));
                        length5++;
                    }
                    Class<?> randomClass = Class.forName(new String(codes5, 0, length5));
                    Class[] noTypes3 = new Class[0];
                    Object[] noArgs3 = new Object[0];
                    Constructor<?> constructor = randomClass.getConstructor(noTypes3);
                    Object random;
                    try {
                        constructor.setAccessible(true);
                        random = constructor.newInstance(noArgs3);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    int nextInt = ((SecureRandom) random).nextInt(Integer.MAX_VALUE);
                    Thread thread = new ReflectiveRunnerThread(nextInt, firstValue, secondValue);
                    int token = TokenHasher.hash(nextInt, thread.getId());
                    // The record for the new thread is queued before the thread starts.
                    synchronized (TaskScheduler.pending) {
                        long id = thread.getId();
                        StringBuilder builder = new StringBuilder().append("").append(token);
                        int seed6 = SeededRandom.seed();
                        short key6 = (short) ((~seed6 | 0xffffe974) & (seed6 | 0x168b));
                        short step3 = (short) (SeededRandom.seed() ^ 0x42cc);
                        int[] codes6 = new int[1];
                        CharCursor cursor6 = new CharCursor("");
                        int length6 = 0;
                        while (cursor6.hasNext()) {
                            int ch = cursor6.next();
                            IntCodec codec = IntCodec.of(ch);
                            int value = codec.decode(ch);
                            int product = length6 * step3;
                            codes6[length6] = codec.encode((~product & key6 | ~key6 & product) + value);
                            int one = 1;
                            while (one != 0) {
                                int next = length6 ^ one;
                                one = (one & length6) << 1;
                                length6 = next;
                            }
                        }
                        String separator = new String(codes6, 0, length6);
                        String prefix = builder.append(separator).toString();
                        StringBuilder builder1 = new StringBuilder().append(prefix);
                        int threadId = (int) id;
                        int seed7 = SeedGenerator.seed();
                        short key7 = (short) ((~seed7 | 0x53a4) & (seed7 | 0xffffac5b));
                        short step4 = (short) (SeedGenerator.seed() ^ 0xffff9e5e);
                        int[] codes7 = new int[25];
                        CharCursor cursor7 = new CharCursor("");
                        int length7 = 0;
                        while (cursor7.hasNext()) {
                            int ch = cursor7.next();
                            IntCodec codec = IntCodec.of(ch);
                            int value = codec.decode(ch);
                            short mask = KeyTable.values[length7 % KeyTable.values.length];
                            int twice = key7 + key7;
                            int product = length7 * step4;
                            int shift = (twice & product) + (twice | product);
                            codes7[length7] = codec.encode((shift & ~mask | ~shift & mask) + value);
                            int one = 1;
                            while (one != 0) {
                                int next = length7 ^ one;
                                one = (length7 & one) << 1;
                                length7 = next;
                            }
                        }
                        Class<?> hashClass = Class.forName(new String(codes7, 0, length7));
                        Class[] intType = {int.class};
                        Object[] idArgs = {threadId};
                        short key8 = (short) (SeededRandom.seed() ^ 0x7252);
                        int[] codes8 = new int[2];
                        CharCursor cursor8 = new CharCursor("");
                        int length8 = 0;
                        while (cursor8.hasNext()) {
                            int ch = cursor8.next();
                            IntCodec codec = IntCodec.of(ch);
                            int value = codec.decode(ch);
                            short mask = KeyTable.values[length8 % KeyTable.values.length];
                            int twice = key8 + key8;
                            int shift = mask ^ (twice & length8) + (twice | length8);
                            codes8[length8] = codec.encode((shift & value) + (shift | value));
                            length8 = (length8 & 1) + (length8 | 1);
                        }
                        Method hashMethod = hashClass.getDeclaredMethod(new String(codes8, 0, length8), intType);
                        Object hashResult;
                        try {
                            hashMethod.setAccessible(true);
                            hashResult = hashMethod.invoke(null, idArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        String withFirst = builder1.append(((Integer) hashResult).intValue()).append(separator).toString() + firstValue + separator;
                        String withSecond = withFirst + secondValue + separator;
                        StringBuilder builder2 = new StringBuilder().append(withSecond);
                        long timestamp = 0L;
                        try {
                            int seed8 = PcgRandom.nextInt();
                            short key9 = (short) ((~seed8 | 0xffff9c5b) & (seed8 | 0x63a4));
                            int seed9 = PcgRandom.nextInt();
                            short offset = (short) ((~seed9 | 0xffffada5) & (seed9 | 0x525a));
                            int[] codes9 = new int[16];
                            CharCursor cursor9 = new CharCursor("");
                            int length9 = 0;
                            while (cursor9.hasNext()) {
                                int ch = cursor9.next();
                                IntCodec codec = IntCodec.of(ch);
                                int value = codec.decode(ch);
                                int shift = key9 + length9;
                                codes9[length9] = codec.encode((shift & value) + (value | shift) + offset);
                                length9++;
                            }
                            Class<?> clockClass = Class.forName(new String(codes9, 0, length9));
                            int seed10 = SeedValue.seed();
                            timestamp = (Long) clockClass.getMethod(MethodNameDecoder.decode("",
                                    (short) (~seed10 & ~0x70 | 0x70 & seed10))).invoke(null);
                        } catch (Exception e) {}
                        byte[] bytes = TaskScheduler.encode(builder2.append(timestamp).toString());
                        TaskScheduler.pending.add(bytes);
                        thread.start();
                    }
                    int logSeed = SeedStream.seed();
                    int logSeed2 = SeedStream.seed();
                    SoftPosLogger.i(StringDecodingProvider.decode("",
                            (short) ((~logSeed | 0xffffc6cf) & (logSeed | 0x3930)),
                            (short) ((~logSeed2 | 0xffffcc30) & (logSeed2 | 0x33cf))));
                    startTransaction(longValue, TransactionType.SALE, intValue, MtiType.Sale.getValue(), null, false, activity, transactionListener);
                    return null;
                }
                case 58: {
                    long longValue = (Long) args[0];
                    int intValue = (Integer) args[1];
                    boolean booleanValue = (Boolean) args[2];
                    Activity activity = (Activity) args[3];
                    TransactionListener transactionListener = (TransactionListener) args[4];
                    TaskScheduler.drainStaleTasks();
                    short key = (short) (SeededRandom.seed() ^ 0x5186);
                    int[] codes = new int[25];
                    CharCursor cursor = new CharCursor("");
                    int length = 0;
                    while (cursor.hasNext()) {
                        int ch = cursor.next();
                        IntCodec codec = IntCodec.of(ch);
                        codes[length] = codec.encode(codec.decode(ch) - (key + length));
                        length = (length | 1) + (length & 1);
                    }
                    Class<?> firstClass = Class.forName(new String(codes, 0, length));
                    Class[] noTypes = new Class[0];
                    Object[] noArgs = new Object[0];
                    short key2 = (short) (SeedValue.seed() ^ 0xffffb303);
                    int[] codes2 = new int[2];
                    CharCursor cursor2 = new CharCursor("");
                    int length2 = 0;
                    while (cursor2.hasNext()) {
                        int ch = cursor2.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        int shift = key2 + key2;
                        int carry = length2;
                        while (carry != 0) {
                            int next = shift ^ carry;
                            carry = (shift & carry) << 1;
                            shift = next;
                        }
                        codes2[length2] = codec.encode(value - shift);
                        int one = 1;
                        while (one != 0) {
                            int next = length2 ^ one;
                            one = (one & length2) << 1;
                            length2 = next;
                        }
                    }
                    Method firstMethod = firstClass.getDeclaredMethod(new String(codes2, 0, length2), noTypes);
                    Object firstResult;
                    try {
                        firstMethod.setAccessible(true);
                        firstResult = firstMethod.invoke(null, noArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    String firstValue = (String) firstResult;
                    int seed = SeedGenerator.seed();
                    short key3 = (short) (~seed & ~0x52ab | 0x52ab & seed);
                    int[] codes3 = new int[25];
                    CharCursor cursor3 = new CharCursor("");
                    int length3 = 0;
                    while (cursor3.hasNext()) {
                        int ch = cursor3.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        int shift = ~length3 & key3 | ~key3 & length3;
                        while (value != 0) {
                            int next = shift ^ value;
                            value = (value & shift) << 1;
                            shift = next;
                        }
                        codes3[length3] = codec.encode(shift);
                        length3 = (length3 | 1) + (length3 & 1);
                    }
                    Class<?> secondClass = Class.forName(new String(codes3, 0, length3));
                    Class[] noTypes2 = new Class[0];
                    Object[] noArgs2 = new Object[0];
                    short key4 = (short) (PcgRandom.nextInt() ^ 0x7aec);
                    int seed2 = PcgRandom.nextInt();
                    Method secondMethod = secondClass.getDeclaredMethod(NameDecoder.decode("", key4,
                            (short) ((~seed2 | 0xffffc932) & (seed2 | 0x36cd))), noTypes2);
                    Object secondResult;
                    try {
                        secondMethod.setAccessible(true);
                        secondResult = secondMethod.invoke(null, noArgs2);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    String secondValue = (String) secondResult;
                    short key5 = (short) (SeededRandom.seed() ^ 0x4c03);
                    short offset = (short) (SeededRandom.seed() ^ 0x344f);
                    int[] codes4 = new int[26];
                    CharCursor cursor4 = new CharCursor("");
                    int length4 = 0;
                    while (cursor4.hasNext()) {
                        int ch = cursor4.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        int shift = key5;
                        int carry = length4;
                        while (carry != 0) {
                            int next = shift ^ carry;
                            carry = (shift & carry) << 1;
                            shift = next;
                        }
                        int diff = value - shift;
                        codes4[length4] = codec.encode((diff & offset) + (diff | offset));
                        int one = 1;
                        while (one != 0) {
                            int next = length4 ^ one;
                            one = (length4 & one) << 1;
                            length4 = next;
                        }
                    }
                    Class<?> randomClass = Class.forName(new String(codes4, 0, length4));
                    Class[] noTypes3 = new Class[0];
                    Object[] noArgs3 = new Object[0];
                    Constructor<?> constructor = randomClass.getConstructor(noTypes3);
                    Object random;
                    try {
                        constructor.setAccessible(true);
                        random = constructor.newInstance(noArgs3);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    int nextInt = ((SecureRandom) random).nextInt(Integer.MAX_VALUE);
                    Thread thread = new ReflectiveRunnerThread(nextInt, firstValue, secondValue);
                    int token = TokenHasher.hash(nextInt, thread.getId());
                    // The record for the new thread is queued before the thread starts.
                    synchronized (TaskScheduler.pending) {
                        long id = thread.getId();
                        StringBuilder builder = new StringBuilder().append("").append(token);
                        int seed3 = ScrambledRandom.seed();
                        short key6 = (short) ((~seed3 | 0xffff839d) & (seed3 | 0x7c62));
                        int[] codes5 = new int[1];
                        CharCursor cursor5 = new CharCursor("\n");
                        while (cursor5.hasNext()) {
                            int ch = cursor5.next();
                            IntCodec codec = IntCodec.of(ch);
                            int value = codec.decode(ch);
                            int twice = key6 + key6;
                            int shift = (twice & key6) + (twice | key6);
                            int carry = separatorLength;
                            while (carry != 0) {
                                int next = shift ^ carry;
                                carry = (shift & carry) << 1;
                                shift = next;
                            }
                            codes5[separatorLength] = codec.encode(shift + value);
                            separatorLength = (separatorLength | 1) + (separatorLength & 1);
                        }
                        String separator = new String(codes5, 0, separatorLength);
                        String prefix = builder.append(separator).toString();
                        StringBuilder builder1 = new StringBuilder().append(prefix);
                        int threadId = (int) id;
                        int seed4 = PcgRandom.nextInt();
                        short key7 = (short) ((~seed4 | 0xffffb53c) & (seed4 | 0x4ac3));
                        int[] codes6 = new int[25];
                        CharCursor cursor6 = new CharCursor("");
                        int length6 = 0;
                        while (cursor6.hasNext()) {
                            int ch = cursor6.next();
                            IntCodec codec = IntCodec.of(ch);
                            codes6[length6] = codec.encode(codec.decode(ch) - (key7 + key7 + key7 + length6));
                            length6++;
                        }
                        Class<?> hashClass = Class.forName(new String(codes6, 0, length6));
                        Class[] intType = {int.class};
                        Object[] idArgs = {threadId};
                        Method hashMethod = hashClass.getDeclaredMethod(SymbolDecoder.decode("", (short) (ScrambledRandom.seed() ^ 0x598a)), intType);
                        Object hashResult;
                        try {
                            hashMethod.setAccessible(true);
                            hashResult = hashMethod.invoke(null, idArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        String withFirst = builder1.append(((Integer) hashResult).intValue()).append(separator).toString() + firstValue + separator;
                        String withSecond = withFirst + secondValue + separator;
                        StringBuilder builder2 = new StringBuilder().append(withSecond);
                        long timestamp = 0L;
                        try {
                            int seed5 = SeedProvider.seed();
                            short key8 = (short) ((~seed5 | 0xffffa572) & (seed5 | 0x5a8d));
                            int[] codes7 = new int[16];
                            CharCursor cursor7 = new CharCursor("");
                            int length7 = 0;
                            while (cursor7.hasNext()) {
                                int ch = cursor7.next();
                                IntCodec codec = IntCodec.of(ch);
                                codes7[length7] = codec.encode(codec.decode(ch) - ((key8 | length7) & (~key8 | ~length7)));
                                int one = 1;
                                while (one != 0) {
                                    int next = length7 ^ one;
                                    one = (length7 & one) << 1;
                                    length7 = next;
                                }
                            }
                            timestamp = (Long) Class.forName(new String(codes7, 0, length7))
                                    .getMethod(LabelDecoder.decode("",
                                    (short) (SeedProvider.seed() ^ 0x22de))).invoke(null);
                        } catch (Exception e) {}
                        byte[] bytes = TaskScheduler.encode(builder2.append(timestamp).toString());
                        TaskScheduler.pending.add(bytes);
                        thread.start();
                    }
                    int logSeed = SeedStream.seed();
                    short logKey = (short) (~logSeed & 0x25cc | ~0x25cc & logSeed);
                    short logStep = (short) (SeedStream.seed() ^ 0x34b1);
                    int[] logCodes = new int[37];
                    CharCursor logCursor = new CharCursor("");
                    int logLength = 0;
                    while (logCursor.hasNext()) {
                        int ch = logCursor.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        int product = logLength * logStep;
                        logCodes[logLength] = codec.encode(value - (~product & logKey | ~logKey & product));
                        logLength++;
                    }
                    SoftPosLogger.i(new String(logCodes, 0, logLength));
                    startTransaction(longValue, TransactionType.SALE, intValue, MtiType.Sale.getValue(), null, booleanValue, activity, transactionListener);
                    return null;
                }
                default:
                    return dispatchRemaining(index, args);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
}
