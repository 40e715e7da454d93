package com.pelriren.softpos;

import android.app.Activity;
import com.pelriren.softpos.interfaces.CheckAppVersionListener;
import com.pelriren.softpos.interfaces.CheckPOSServiceListener;
import com.pelriren.softpos.interfaces.CustomUpdateListener;
import com.pelriren.softpos.interfaces.SoftPosActionListener;
import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.model.AppProfile;
import com.pelriren.softpos.model.entity.TerminalCurrency;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.utils.InternalErrorCodes;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;

import orion.acquila.libra.support.ErrorNotifier;
import orion.acquila.libra.support.SessionManager;
import orion.acquila.libra.support.MersenneRandom;
import orion.acquila.libra.support.DeferredCall;
import orion.acquila.libra.support.SeedSource;
import orion.acquila.libra.support.MethodNameDecoder;
import orion.acquila.libra.support.CharCursor;
import orion.acquila.libra.support.StringDecodingProvider;
import orion.acquila.libra.support.ReflectiveRunner2;
import orion.acquila.libra.support.DaoWriteTask;
import orion.acquila.libra.support.TaskScheduler;
import orion.acquila.libra.support.HostGateway;
import orion.acquila.libra.support.ReflectiveRunnerThread;
import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.AppContextHolder;
import orion.acquila.libra.support.TransactionManager2;
import orion.acquila.libra.support.SeedGenerator;
import orion.acquila.libra.support.StringDecryptor;
import orion.acquila.libra.support.IntCodec;
import orion.acquila.libra.support.SessionController;
import orion.acquila.libra.support.KeyTable;
import orion.acquila.libra.support.ScrambledRandom;
import orion.acquila.libra.support.SeedStream;
import orion.acquila.libra.support.SeededRandom;

public class SoftPosService {
    private ExecutorService executor;
    private final AppContextHolder softPosManager;
    private boolean isInitSuccess;
    private final HostGateway serviceImpl;
    private final TransactionManager2 transactionManager;

    // Routes an operation code to its handler; codes not handled here go to dispatchNext.
    private Object dispatch2(int op, Object... args) {
        try {
            int caseIndex = op % (PcgRandom.key() ^ 0xeaea77f8);
            int counter = 0;
            AppProfile profile = null;
            switch (caseIndex) {
                case 1:
                    {
                        int key = StringDecryptor.key();
                        short mask = (short) ((~key | 0xffffecfe) & (key | 0x1301));
                        int[] classChars = new int[25];
                        CharCursor cursor = new CharCursor("");
                        int length = 0;
                        while (cursor.hasNext()) {
                            int code = cursor.next();
                            IntCodec codec = IntCodec.of(code);
                            int decoded = codec.decode(code);
                            int addend = mask;
                            int sum = addend;
                            while (addend != 0) {
                                int partial = sum ^ addend;
                                addend = (addend & sum) << 1;
                                sum = partial;
                            }
                            int carry = 1;
                            classChars[length] = codec.encode(decoded - (sum + mask + length));
                            while (carry != 0) {
                                int partial = length ^ carry;
                                carry = (length & carry) << 1;
                                length = partial;
                            }
                        }
                        Class<?> targetClass = Class.forName(new String(classChars, 0, length));
                        Class[] paramTypes = new Class[0];
                        Object[] callArgs = new Object[0];
                        int key2 = StringDecryptor.key();
                        short mask2 = (short) (~key2 & 0x7bd0 | ~0x7bd0 & key2);
                        int[] methodChars = new int[2];
                        CharCursor cursor2 = new CharCursor("");
                        int methodLength = 0;
                        while (cursor2.hasNext()) {
                            int code = cursor2.next();
                            IntCodec codec = IntCodec.of(code);
                            int decoded = codec.decode(code);
                            int addend = mask2;
                            int sum = addend;
                            while (addend != 0) {
                                int partial = sum ^ addend;
                                addend = (addend & sum) << 1;
                                sum = partial;
                            }
                            int offset = (sum & methodLength) + (sum | methodLength);
                            methodChars[methodLength] = codec.encode((offset & decoded) + (decoded | offset));
                            methodLength = (methodLength | 1) + (methodLength & 1);
                        }
                        Method declaredMethod = targetClass.getDeclaredMethod(new String(methodChars, 0, methodLength), paramTypes);
                        try {
                            declaredMethod.setAccessible(true);
                            profile = null;
                            declaredMethod.invoke(null, callArgs);
                            return profile;
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                case 2:
                    return cancelTransaction(false);
                case 3:
                    {
                        boolean force = (Boolean) args[0];
                        return transactionManager.stopTransaction(force);
                    }
                case 4:
                    {
                        TerminalCurrency currency = (TerminalCurrency) args[0];
                        SoftPosActionListener listener = (SoftPosActionListener) args[1];
                        try {
                            if (currency != null) {
                                for (TerminalCurrency terminalCurrency : SessionManager.getInstance().getTerminalCurrencies()) {
                                    if (terminalCurrency.getCurrencyCode().equalsIgnoreCase(currency.getCurrencyCode())) {
                                        serviceImpl.fetchSubTerminalInfo(currency.getSubTerminalId(),
                                                new SubTerminalCallback(this, listener));
                                    }
                                }
                                break;
                            }
                            SoftPosError error = new SoftPosError();
                            error.setErrorCode(InternalErrorCodes.E138);
                            listener.onError(error);
                            break;
                        } catch (Exception e) {
                            StringBuilder builder = new StringBuilder();
                            int key = SeedGenerator.key();
                            short mask = (short) (~key & ~0x3c3b | 0x3c3b & key);
                            int[] chars = new int[23];
                            CharCursor cursor = new CharCursor("");
                            int length = 0;
                            while (cursor.hasNext()) {
                                int code = cursor.next();
                                IntCodec codec = IntCodec.of(code);
                                chars[length] = codec.encode(codec.decode(code) - (~length & mask | ~mask & length));
                                int carry = 1;
                                while (carry != 0) {
                                    int partial = length ^ carry;
                                    carry = (length & carry) << 1;
                                    length = partial;
                                }
                            }
                            SoftPosLogger.e(builder.append(new String(chars, 0, length)).append(e.getMessage()).toString());
                            break;
                        }
                    }
                case 5:
                    {
                        CheckAppVersionListener listener = (CheckAppVersionListener) args[0];
                        SoftPosLogger.i(DaoWriteTask.decode("",
                                (short) (ScrambledRandom.key() ^ 0xffffad0c)));
                        executor.execute(new CheckAppVersionRunnable(this, listener));
                        break;
                    }
                case 6:
                    {
                        CheckPOSServiceListener listener = (CheckPOSServiceListener) args[0];
                        TaskScheduler.prepare();
                        int key = PcgRandom.key();
                        short base = (short) (~key & 0x1668 | ~0x1668 & key);
                        int key2 = PcgRandom.key();
                        short step = (short) (~key2 & 0x4135 | ~0x4135 & key2);
                        int[] classChars = new int[25];
                        CharCursor cursor = new CharCursor("");
                        int length = 0;
                        while (cursor.hasNext()) {
                            int code = cursor.next();
                            IntCodec codec = IntCodec.of(code);
                            int decoded = codec.decode(code);
                            int scaled = length * step;
                            classChars[length] = codec.encode(decoded - (~scaled & base | ~base & scaled));
                            length = (length | 1) + (length & 1);
                        }
                        Class<?> firstClass = Class.forName(new String(classChars, 0, length));
                        Class[] firstParamTypes = new Class[0];
                        Object[] firstArgs = new Object[0];
                        int key3 = SeedStream.key();
                        short base2 = (short) ((~key3 | 0xffffd9be) & (key3 | 0x2641));
                        short step2 = (short) (SeedStream.key() ^ 0x6ecd);
                        int[] methodChars = new int[2];
                        CharCursor cursor2 = new CharCursor("");
                        int methodLength = 0;
                        while (cursor2.hasNext()) {
                            int code = cursor2.next();
                            IntCodec codec = IntCodec.of(code);
                            int decoded = codec.decode(code);
                            short tableKey = KeyTable.values[methodLength % KeyTable.values.length];
                            int sum = methodLength * step2;
                            int addend = base2;
                            while (addend != 0) {
                                int partial = sum ^ addend;
                                addend = (sum & addend) << 1;
                                sum = partial;
                            }
                            methodChars[methodLength] = codec.encode(decoded - (~tableKey & sum | ~sum & tableKey));
                            methodLength = (methodLength & 1) + (methodLength | 1);
                        }
                        Method firstMethod = firstClass.getDeclaredMethod(new String(methodChars, 0, methodLength), firstParamTypes);
                        Object firstResult;
                        try {
                            firstMethod.setAccessible(true);
                            firstResult = firstMethod.invoke(null, firstArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        String firstValue = (String) firstResult;
                        int key4 = SeedGenerator.key();
                        short base3 = (short) ((~key4 | 0x4e59) & (key4 | 0xffffb1a6));
                        int key5 = SeedGenerator.key();
                        short step3 = (short) (~key5 & ~0x577c | 0x577c & key5);
                        int[] classChars2 = new int[25];
                        CharCursor cursor3 = new CharCursor("");
                        int length2 = 0;
                        while (cursor3.hasNext()) {
                            int code = cursor3.next();
                            IntCodec codec = IntCodec.of(code);
                            int decoded = codec.decode(code);
                            int scaled = length2 * step3;
                            classChars2[length2] = codec.encode(((~scaled | ~base3) & (scaled | base3)) + decoded);
                            int carry = 1;
                            while (carry != 0) {
                                int partial = length2 ^ carry;
                                carry = (length2 & carry) << 1;
                                length2 = partial;
                            }
                        }
                        Class<?> secondClass = Class.forName(new String(classChars2, 0, length2));
                        Class[] secondParamTypes = new Class[0];
                        Object[] secondArgs = new Object[0];
                        int key6 = MersenneRandom.key();
                        short base4 = (short) ((~key6 | 0xffff873c) & (key6 | 0x78c3));
                        short step4 = (short) (MersenneRandom.key() ^ 0x5aed);
                        int[] methodChars2 = new int[2];
                        CharCursor cursor4 = new CharCursor("");
                        while (cursor4.hasNext()) {
                            int code = cursor4.next();
                            IntCodec codec = IntCodec.of(code);
                            int decoded = codec.decode(code);
                            short tableKey = KeyTable.values[counter % KeyTable.values.length];
                            int sum = base4 + base4;
                            int addend = counter * step4;
                            while (addend != 0) {
                                int partial = sum ^ addend;
                                addend = (sum & addend) << 1;
                                sum = partial;
                            }
                            methodChars2[counter] = codec.encode((~sum & tableKey | ~tableKey & sum) + decoded);
                            counter = (counter | 1) + (counter & 1);
                        }
                        Method secondMethod = secondClass.getDeclaredMethod(new String(methodChars2, 0, counter), secondParamTypes);
                        Object secondResult;
                        try {
                            secondMethod.setAccessible(true);
                            secondResult = secondMethod.invoke(null, secondArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        String secondValue = (String) secondResult;
                        int key7 = SeedSource.key();
                        short base5 = (short) ((~key7 | 0x4359) & (key7 | 0xffffbca6));
                        int[] classChars3 = new int[26];
                        CharCursor cursor5 = new CharCursor("");
                        int length3 = 0;
                        while (cursor5.hasNext()) {
                            int code = cursor5.next();
                            IntCodec codec = IntCodec.of(code);
                            int decoded = codec.decode(code);
                            short tableKey = KeyTable.values[length3 % KeyTable.values.length];
                            int sum = base5 + base5;
                            int addend = length3;
                            while (addend != 0) {
                                int partial = sum ^ addend;
                                addend = (sum & addend) << 1;
                                sum = partial;
                            }
                            int total = (~tableKey | ~sum) & (tableKey | sum);
                            while (decoded != 0) {
                                int partial = total ^ decoded;
                                decoded = (decoded & total) << 1;
                                total = partial;
                            }
                            classChars3[length3] = codec.encode(total);
                            length3 = (length3 | 1) + (length3 & 1);
                        }
                        Class<?> randomClass = Class.forName(new String(classChars3, 0, length3));
                        Class[] constructorTypes = new Class[0];
                        Object[] constructorArgs = new Object[0];
                        Constructor<?> constructor = randomClass.getConstructor(constructorTypes);
                        Object randomInstance;
                        try {
                            constructor.setAccessible(true);
                            randomInstance = constructor.newInstance(constructorArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        int nextInt = ((SecureRandom) randomInstance).nextInt(Integer.MAX_VALUE);
                        Thread thread = new ReflectiveRunnerThread(nextInt, firstValue, secondValue);
                        int combined = DeferredCall.combine(nextInt, thread.getId());
                        synchronized (TaskScheduler.pending) {
                            long id = thread.getId();
                            String separator = MethodNameDecoder.decode("", (short) (PcgRandom.key() ^ 0x21e6), (short) (PcgRandom.key() ^ 0x5741));
                            String prefix = combined + separator;
                            StringBuilder builder = new StringBuilder().append(prefix);
                            int threadId = (int) id;
                            int key8 = SeedStream.key();
                            short base6 = (short) ((~key8 | 0xffff9835) & (key8 | 0x67ca));
                            int[] classChars4 = new int[25];
                            CharCursor cursor6 = new CharCursor("");
                            int length4 = 0;
                            while (cursor6.hasNext()) {
                                int code = cursor6.next();
                                IntCodec codec = IntCodec.of(code);
                                int decoded = codec.decode(code);
                                int offset = (base6 & length4) + (base6 | length4);
                                classChars4[length4] = codec.encode((offset & decoded) + (decoded | offset));
                                int carry = 1;
                                while (carry != 0) {
                                    int partial = length4 ^ carry;
                                    carry = (length4 & carry) << 1;
                                    length4 = partial;
                                }
                            }
                            Class<?> thirdClass = Class.forName(new String(classChars4, 0, length4));
                            Class[] thirdParamTypes = {int.class};
                            Object[] thirdArgs = {threadId};
                            short base7 = (short) (PcgRandom.key() ^ 0x5d4b);
                            int key9 = PcgRandom.key();
                            short base8 = (short) (~key9 & 0x2214 | ~0x2214 & key9);
                            int[] methodChars3 = new int[2];
                            CharCursor cursor7 = new CharCursor("");
                            int methodLength3 = 0;
                            while (cursor7.hasNext()) {
                                int code = cursor7.next();
                                IntCodec codec = IntCodec.of(code);
                                methodChars3[methodLength3] = codec.encode(base7 + methodLength3 + codec.decode(code) - base8);
                                int carry = 1;
                                while (carry != 0) {
                                    int partial = methodLength3 ^ carry;
                                    carry = (carry & methodLength3) << 1;
                                    methodLength3 = partial;
                                }
                            }
                            Method thirdMethod = thirdClass.getDeclaredMethod(new String(methodChars3, 0, methodLength3), thirdParamTypes);
                            Object thirdResult;
                            try {
                                thirdMethod.setAccessible(true);
                                thirdResult = thirdMethod.invoke(null, thirdArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                            String withFirst = builder.append(((Integer) thirdResult).intValue()).append(separator).toString() + firstValue + separator;
                            String withSecond = withFirst + secondValue + separator;
                            StringBuilder builder1 = new StringBuilder().append(withSecond);
                            long numericSuffix = 0L;
                            try {
                                int key10 = SeedSource.key();
                                numericSuffix = (Long) Class.forName(ReflectiveRunner2.decode("",
                                        (short) ((~key10 | 0xbfa) & (key10 | 0xfffff405))))
                                        .getMethod(StringDecodingProvider.decode("", (short) (SeedSource.key() ^ 0xfffff80c)))
                                        .invoke(null);
                            } catch (Exception e) {
                                // keeps 0 when the lookup fails
                            }
                            byte[] encoded = TaskScheduler.encode(builder1.append(numericSuffix).toString());
                            TaskScheduler.pending.add(encoded);
                            thread.start();
                        }
                        profile = null;
                        checkPOSService(listener, null);
                        return profile;
                    }
                case 7:
                    {
                        CheckPOSServiceListener listener = (CheckPOSServiceListener) args[0];
                        CustomUpdateListener updateListener = (CustomUpdateListener) args[1];
                        int key = SeededRandom.key();
                        short mask = (short) (~key & 0x76b2 | ~0x76b2 & key);
                        int[] classChars = new int[25];
                        CharCursor cursor = new CharCursor("");
                        int length = 0;
                        while (cursor.hasNext()) {
                            int code = cursor.next();
                            IntCodec codec = IntCodec.of(code);
                            classChars[length] = codec.encode((~length & mask | ~mask & length) + codec.decode(code));
                            length = (length | 1) + (length & 1);
                        }
                        Class<?> targetClass = Class.forName(new String(classChars, 0, length));
                        Class[] paramTypes = new Class[0];
                        Object[] callArgs = new Object[0];
                        short base = (short) (ScrambledRandom.key() ^ 0xffffb471);
                        int key2 = ScrambledRandom.key();
                        short offset = (short) (~key2 & ~0x5418 | 0x5418 & key2);
                        int[] methodChars = new int[2];
                        CharCursor cursor2 = new CharCursor("");
                        int methodLength = 0;
                        while (cursor2.hasNext()) {
                            int code = cursor2.next();
                            IntCodec codec = IntCodec.of(code);
                            int decoded = codec.decode(code);
                            int sum = base;
                            int addend = methodLength;
                            while (addend != 0) {
                                int partial = sum ^ addend;
                                addend = (sum & addend) << 1;
                                sum = partial;
                            }
                            methodChars[methodLength] = codec.encode(decoded - sum - offset);
                            methodLength++;
                        }
                        Method declaredMethod = targetClass.getDeclaredMethod(new String(methodChars, 0, methodLength), paramTypes);
                        try {
                            declaredMethod.setAccessible(true);
                            declaredMethod.invoke(null, callArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        SoftPosLogger.i(SessionController.decode("", (short) (MersenneRandom.key() ^ 0x168e),
                                (short) (MersenneRandom.key() ^ 0x5ff1)));
                        executor.execute(new CheckPOSServiceRunnable(this, listener, updateListener));
                        return profile;
                    }
                case 8:
                    {
                        String value = (String) args[0];
                        if (value != null && !value.isEmpty()) {
                            counter = SessionManager.getInstance().getPassword().asString().equals(value) ? 1 : 0;
                        } else {
                            String simpleName = getClass().getSimpleName();
                            int key = MersenneRandom.key();
                            short mask = (short) (~key & 0x3b76 | ~0x3b76 & key);
                            int[] chars = new int[14];
                            CharCursor cursor = new CharCursor("");
                            int length = 0;
                            while (cursor.hasNext()) {
                                int code = cursor.next();
                                IntCodec codec = IntCodec.of(code);
                                int decoded = codec.decode(code);
                                int sum = mask + mask;
                                int addend = mask;
                                while (addend != 0) {
                                    int partial = sum ^ addend;
                                    addend = (sum & addend) << 1;
                                    sum = partial;
                                }
                                int indexAddend = length;
                                while (indexAddend != 0) {
                                    int partial = sum ^ indexAddend;
                                    indexAddend = (sum & indexAddend) << 1;
                                    sum = partial;
                                }
                                chars[length] = codec.encode((sum & decoded) + (decoded | sum));
                                length = (length | 1) + (length & 1);
                            }
                            SoftPosLogger.d(simpleName, new String(chars, 0, length));
                        }
                        return counter != 0;
                    }
                case 9:
                    {
                        int key = ScrambledRandom.key();
                        short mask = (short) (~key & ~0x710a | 0x710a & key);
                        int[] chars = new int[31];
                        CharCursor cursor = new CharCursor("");
                        int length = 0;
                        while (cursor.hasNext()) {
                            int code = cursor.next();
                            IntCodec codec = IntCodec.of(code);
                            int decoded = codec.decode(code);
                            int triple = mask + mask + mask;
                            chars[length] = codec.encode(decoded - ((triple & length) + (triple | length)));
                            length++;
                        }
                        SoftPosLogger.i(new String(chars, 0, length));
                        isInitSuccess = false;
                        boolean reinitialized = softPosManager.reinitialize();
                        StringBuilder builder = new StringBuilder();
                        short mask2 = (short) (MersenneRandom.key() ^ 0x766d);
                        int[] chars2 = new int[44];
                        CharCursor cursor2 = new CharCursor("");
                        int length2 = 0;
                        while (cursor2.hasNext()) {
                            int code = cursor2.next();
                            IntCodec codec = IntCodec.of(code);
                            int decoded = codec.decode(code);
                            int sum = mask2 + mask2;
                            int addend = length2;
                            while (addend != 0) {
                                int partial = sum ^ addend;
                                addend = (sum & addend) << 1;
                                sum = partial;
                            }
                            while (decoded != 0) {
                                int partial = sum ^ decoded;
                                decoded = (decoded & sum) << 1;
                                sum = partial;
                            }
                            chars2[length2] = codec.encode(sum);
                            length2 = (length2 | 1) + (length2 & 1);
                        }
                        SoftPosLogger.i(builder.append(new String(chars2, 0, length2)).append(reinitialized).toString());
                        return reinitialized;
                    }
                case 10:
                    {
                        Activity activity = (Activity) args[0];
                        int key = SeedGenerator.key();
                        short mask = (short) (~key & ~0xa07 | 0xa07 & key);
                        int[] chars = new int[44];
                        CharCursor cursor = new CharCursor("");
                        int length = 0;
                        while (cursor.hasNext()) {
                            int code = cursor.next();
                            IntCodec codec = IntCodec.of(code);
                            chars[length] = codec.encode(codec.decode(code) - (mask ^ length));
                            length = (length | 1) + (length & 1);
                        }
                        SoftPosLogger.i(new String(chars, 0, length));
                        return softPosManager.attachActivity(activity);
                    }
                case 11:
                    {
                        Activity activity = (Activity) args[0];
                        String simpleName = getClass().getSimpleName();
                        int key = SeedStream.key();
                        short mask = (short) (~key & 0x5ed0 | ~0x5ed0 & key);
                        int[] chars = new int[43];
                        CharCursor cursor = new CharCursor("");
                        int length = 0;
                        while (cursor.hasNext()) {
                            int code = cursor.next();
                            IntCodec codec = IntCodec.of(code);
                            int decoded = codec.decode(code);
                            short tableKey = KeyTable.values[length % KeyTable.values.length];
                            int offset = (mask & length) + (mask | length);
                            chars[length] = codec.encode(decoded - ((~tableKey | ~offset) & (tableKey | offset)));
                            length++;
                        }
                        SoftPosLogger.i(simpleName, new String(chars, 0, length));
                        return softPosManager.detachActivity(activity);
                    }
                case 12:
                    try {
                        return SessionManager.getInstance().getAppProfile();
                    } catch (Exception e) {
                        StringBuilder builder = new StringBuilder();
                        int key = SeedSource.key();
                        short base = (short) (~key & ~0x533 | 0x533 & key);
                        int key2 = SeedSource.key();
                        short step = (short) (~key2 & ~0x232e | 0x232e & key2);
                        int[] chars = new int[18];
                        CharCursor cursor = new CharCursor("");
                        int length = 0;
                        while (cursor.hasNext()) {
                            int code = cursor.next();
                            IntCodec codec = IntCodec.of(code);
                            int decoded = codec.decode(code);
                            int scaled = length * step;
                            chars[length] = codec.encode(decoded - ((~scaled | ~base) & (scaled | base)));
                            int carry = 1;
                            while (carry != 0) {
                                int partial = length ^ carry;
                                carry = (length & carry) << 1;
                                length = partial;
                            }
                        }
                        SoftPosLogger.e(builder.append(new String(chars, 0, length)).append(e.getMessage()).toString());
                        return profile;
                    }
                case 13:
                    {
                        int key = SeedStream.key();
                        short base = (short) (~key & 0x477b | ~0x477b & key);
                        int key2 = SeedStream.key();
                        short step = (short) (~key2 & 0x505d | ~0x505d & key2);
                        int[] chars = new int[39];
                        CharCursor cursor = new CharCursor("");
                        int length = 0;
                        while (cursor.hasNext()) {
                            int code = cursor.next();
                            IntCodec codec = IntCodec.of(code);
                            int decoded = codec.decode(code);
                            short tableKey = KeyTable.values[length % KeyTable.values.length];
                            int scaled = length * step;
                            int offset = (scaled & base) + (scaled | base);
                            chars[length] = codec.encode(decoded - ((~tableKey | ~offset) & (tableKey | offset)));
                            length = (length | 1) + (length & 1);
                        }
                        SoftPosLogger.i(new String(chars, 0, length));
                        return softPosManager.checkState();
                    }
                case 14:
                    {
                        String simpleName = getClass().getSimpleName();
                        short base = (short) (SeededRandom.key() ^ 0x35e5);
                        int key = SeededRandom.key();
                        SoftPosLogger.i(simpleName,
                                ErrorNotifier.decode("", base,
                                (short) ((~key | 0xffff89ff) & (key | 0x7600))));
                        return softPosManager.refreshState();
                    }
                case 15:
                    {
                        int key = SeedSource.key();
                        short base = (short) ((~key | 0x6f3a) & (key | 0xffff90c5));
                        int key2 = SeedSource.key();
                        short step = (short) (~key2 & ~0x4f83 | 0x4f83 & key2);
                        int[] chars = new int[45];
                        CharCursor cursor = new CharCursor("");
                        int length = 0;
                        while (cursor.hasNext()) {
                            int code = cursor.next();
                            IntCodec codec = IntCodec.of(code);
                            int decoded = codec.decode(code);
                            short tableKey = KeyTable.values[length % KeyTable.values.length];
                            int addend = base;
                            int sum = addend;
                            while (addend != 0) {
                                int partial = sum ^ addend;
                                addend = (addend & sum) << 1;
                                sum = partial;
                            }
                            int scaled = length * step;
                            int offset = (sum & scaled) + (scaled | sum);
                            int mixed = ~tableKey & offset | ~offset & tableKey;
                            chars[length] = codec.encode((mixed & decoded) + (decoded | mixed));
                            length++;
                        }
                        SoftPosLogger.i(new String(chars, 0, length));
                        return softPosManager.resetState();
                    }
                default:
                    return dispatchNext(caseIndex, args);
            }
            return null;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }
}
