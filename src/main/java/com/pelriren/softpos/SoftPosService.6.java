package com.pelriren.softpos;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import com.pelriren.softpos.constants.MtiType;
import com.pelriren.softpos.interfaces.CardlessTransactionListener;
import com.pelriren.softpos.interfaces.UnregisterListener;
import com.pelriren.softpos.log.FileLogger;
import com.pelriren.softpos.log.LogWorker;
import com.pelriren.softpos.log.SoftPosLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import orion.acquila.libra.support.MersenneRandom;
import orion.acquila.libra.support.SeedSource;
import orion.acquila.libra.support.TerminalRegistrar;
import orion.acquila.libra.support.CharCursor;
import orion.acquila.libra.support.Bootstrapper;
import orion.acquila.libra.support.SecurityTaskManager;
import orion.acquila.libra.support.DaoWriteTask;
import orion.acquila.libra.support.HostGateway;
import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.SecureProfileSaver;
import orion.acquila.libra.support.AppContextHolder;
import orion.acquila.libra.support.TransactionManager2;
import orion.acquila.libra.support.TransactionProcessor;
import orion.acquila.libra.support.StartTransactionTask;
import orion.acquila.libra.support.SeedGenerator;
import orion.acquila.libra.support.StringDecryptor;
import orion.acquila.libra.support.SoftPosInitializer2;
import orion.acquila.libra.support.IntCodec;
import orion.acquila.libra.support.KeyTable;
import orion.acquila.libra.support.ScrambledRandom;
import orion.acquila.libra.support.SeededRandom;

public class SoftPosService {

    private final AppContextHolder softPosManager;
    private final SoftPosInitializer2 initializeManager;
    private final TerminalRegistrar registerManager;
    private boolean isInitSuccess;
    private final HostGateway serviceImpl;
    private ExecutorService executor;
    private final TransactionManager2 transactionManager;
    private final TransactionProcessor transactionHelper;

    // Index-based dispatcher for static helpers and field accessors.
    public static Object dispatchStatic(int index, Object... args) {
        int selector = index % (PcgRandom.nextInt() ^ 0xeaea77f8);
        boolean valid = true;
        switch (selector) {
            case 71:
                _lambda$new$0((Thread.UncaughtExceptionHandler) args[0], (Thread) args[1], (Throwable) args[2]);
                return null;
            case 74:
                return ((SoftPosService) args[0]).softPosManager;
            case 75:
                return ((SoftPosService) args[0]).isInitSuccess;
            case 76:
                return ((SoftPosService) args[0]).isInitSuccess = (Boolean) args[1];
            case 77:
                return ((SoftPosService) args[0]).transactionManager;
            case 78:
                return ((SoftPosService) args[0]).initializeManager;
            case 79:
                return ((SoftPosService) args[0]).serviceImpl;
            case 80:
                return ((SoftPosService) args[0]).registerManager;
            case 81:
                return ((SoftPosService) args[0]).transactionHelper;
            case 83:
                {
                    // Checks whether the text parses as a JSON object or array
                    String json = (String) args[0];
                    try {
                        new JSONObject(json);
                    } catch (JSONException e) {
                        try {
                            new JSONArray(json);
                        } catch (JSONException e1) {
                            valid = false;
                        }
                    }
                    return valid;
                }
            case 84:
                {
                    Thread.UncaughtExceptionHandler previousHandler = (Thread.UncaughtExceptionHandler) args[0];
                    Thread crashedThread = (Thread) args[1];
                    Throwable error = (Throwable) args[2];
                    StringWriter writer = new StringWriter();
                    error.printStackTrace(new PrintWriter(writer));
                    int seed = SeededRandom.getSeedInt();
                    short key = (short) ((~seed | 0xffffe831) & (seed | 0x17ce));
                    int[] tagChars = new int[17];
                    CharCursor cursor = new CharCursor("");
                    int tagLength = 0;
                    while (cursor.hasNext()) {
                        int encoded = cursor.nextChar();
                        IntCodec codec = IntCodec.select(encoded);
                        int plain = codec.decrement(encoded);
                        short mask = KeyTable.keyTable[tagLength % KeyTable.keyTable.length];
                        int carry = key;
                        int acc = carry;
                        while (carry != 0) {
                            int next = acc ^ carry;
                            carry = (carry & acc) << 1;
                            acc = next;
                        }
                        int indexCarry = tagLength;
                        while (indexCarry != 0) {
                            int next = acc ^ indexCarry;
                            indexCarry = (indexCarry & acc) << 1;
                            acc = next;
                        }
                        int value = ~mask & acc | ~acc & mask;
                        while (plain != 0) {
                            int next = value ^ plain;
                            plain = (plain & value) << 1;
                            value = next;
                        }
                        tagChars[tagLength] = codec.increment(value);
                        tagLength = (tagLength | 1) + (tagLength & 1);
                    }
                    SoftPosLogger.d(new String(tagChars, 0, tagLength), writer.toString());
                    LogWorker.immediateSendLog();
                    if (previousHandler == null) {
                        throw new RuntimeException(error);
                    }
                    previousHandler.uncaughtException(crashedThread, error);
                    return null;
                }
            default:
                return null;
        }
    }

    // Index-based dispatcher for instance operations; unknown indices go on to dispatchRemaining.
    private Object dispatch(int index, Object... args) {
        try {
            int selector = index % (PcgRandom.nextInt() ^ 0xeaea77f8);
            int secondLooperNameLength = 0;
            if (selector != 82) {
                if (selector != 85) {
                    if (selector != 86) {
                        switch (selector) {
                            case 66:
                                {
                                    String transactionId = (String) args[0];
                                    CardlessTransactionListener listener = (CardlessTransactionListener) args[1];
                                    Map customMessage = (Map) args[2];
                                    startVoidTransaction(transactionId, MtiType.Void, null, listener, customMessage);
                                    return null;
                                }
                            case 67:
                                {
                                    String transactionId = (String) args[0];
                                    String customValue = (String) args[1];
                                    CardlessTransactionListener listener = (CardlessTransactionListener) args[2];
                                    startVoidTransaction(transactionId, MtiType.Void, customValue, listener, null);
                                    return null;
                                }
                            case 68:
                                {
                                    String transactionId = (String) args[0];
                                    String customValue = (String) args[1];
                                    CardlessTransactionListener listener = (CardlessTransactionListener) args[2];
                                    Map customMessage = (Map) args[3];
                                    startVoidTransaction(transactionId, MtiType.Void, customValue, listener, customMessage);
                                    return null;
                                }
                            case 69:
                                softPosManager.release();
                                return null;
                            case 70:
                                {
                                    UnregisterListener listener = (UnregisterListener) args[0];
                                    int seed = StringDecryptor.getSeedInt();
                                    short key = (short) (~seed & 0x644a | ~0x644a & seed);
                                    int[] messageChars = new int[29];
                                    CharCursor cursor = new CharCursor("");
                                    int messageLength = 0;
                                    while (cursor.hasNext()) {
                                        int encoded = cursor.nextChar();
                                        IntCodec codec = IntCodec.select(encoded);
                                        int plain = codec.decrement(encoded);
                                        int acc = key + key;
                                        int carry = key;
                                        while (carry != 0) {
                                            int next = acc ^ carry;
                                            carry = (acc & carry) << 1;
                                            acc = next;
                                        }
                                        messageChars[messageLength] = codec.increment(acc + messageLength + plain);
                                        messageLength = (messageLength | 1) + (messageLength & 1);
                                    }
                                    SoftPosLogger.i(new String(messageChars, 0, messageLength));
                                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.appContext)
                                            .edit();
                                    int prefSeed = StringDecryptor.getSeedInt();
                                    editor.putBoolean(Bootstrapper.decodeText("", (short) (~prefSeed & 0x4db2 | ~0x4db2 & prefSeed)),
                                            true).commit();
                                    executor.execute(new SoftPosService$5(this, listener));
                                    return null;
                                }
                            default:
                                return dispatchRemaining(selector, args);
                        }
                    }
                    // Stamps the file logger with the current local date and time
                    int seed = StringDecryptor.getSeedInt();
                    String pattern = SecureProfileSaver.decodeText("", (short) ((~seed | 0xffffb5b4) & (seed | 0x4a4b)));
                    DateFormat format = new SimpleDateFormat(pattern);
                    format.setTimeZone(TimeZone.getDefault());
                    long currentTimeMillis = System.currentTimeMillis();
                    FileLogger.setDateTime(format.format(new Date(currentTimeMillis)));
                    return null;
                }
                // Registers two content observers on global settings, each on a handler built by reflection
                Context context = AppContextHolder.appContext;
                int seed = SeededRandom.getSeedInt();
                short key = (short) (~seed & 0x663b | ~0x663b & seed);
                short offset = (short) (SeededRandom.getSeedInt() ^ 0x7275);
                int[] contextClassChars = new int[23];
                CharCursor contextClassCursor = new CharCursor("");
                int contextClassLength = 0;
                while (contextClassCursor.hasNext()) {
                    int encoded = contextClassCursor.nextChar();
                    IntCodec codec = IntCodec.select(encoded);
                    int plain = codec.decrement(encoded);
                    int acc = (key & contextClassLength) + (key | contextClassLength);
                    while (plain != 0) {
                        int next = acc ^ plain;
                        plain = (plain & acc) << 1;
                        acc = next;
                    }
                    int carry = offset;
                    while (carry != 0) {
                        int next = acc ^ carry;
                        carry = (carry & acc) << 1;
                        acc = next;
                    }
                    contextClassChars[contextClassLength] = codec.increment(acc);
                    contextClassLength = (contextClassLength | 1) + (contextClassLength & 1);
                }
                Class<?> contextClass = Class.forName(new String(contextClassChars, 0, contextClassLength));
                Class<?>[] resolverParameterTypes = new Class[0];
                Object[] resolverArguments = new Object[0];
                short resolverKey = (short) (StringDecryptor.getSeedInt() ^ 0xddf);
                int[] resolverNameChars = new int[18];
                CharCursor resolverNameCursor = new CharCursor("");
                int resolverNameLength = 0;
                while (resolverNameCursor.hasNext()) {
                    int encoded = resolverNameCursor.nextChar();
                    IntCodec codec = IntCodec.select(encoded);
                    int plain = codec.decrement(encoded);
                    int acc = resolverKey;
                    int carry = resolverNameLength;
                    while (carry != 0) {
                        int next = acc ^ carry;
                        carry = (carry & acc) << 1;
                        acc = next;
                    }
                    while (plain != 0) {
                        int next = acc ^ plain;
                        plain = (plain & acc) << 1;
                        acc = next;
                    }
                    resolverNameChars[resolverNameLength] = codec.increment(acc);
                    resolverNameLength = (resolverNameLength | 1) + (resolverNameLength & 1);
                }
                Method resolverGetter = contextClass.getMethod(new String(resolverNameChars, 0, resolverNameLength), resolverParameterTypes);
                Object resolverResult;
                try {
                    resolverGetter.setAccessible(true);
                    resolverResult = resolverGetter.invoke(context, resolverArguments);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                ContentResolver resolver = (ContentResolver) resolverResult;
                int looperSeed = ScrambledRandom.nextInt2();
                short looperKey = (short) (~looperSeed & ~0x614f | 0x614f & looperSeed);
                short looperOffset = (short) (ScrambledRandom.nextInt2() ^ 0xffffa1f3);
                int[] looperClassChars = new int[17];
                CharCursor looperClassCursor = new CharCursor("");
                int looperClassLength = 0;
                while (looperClassCursor.hasNext()) {
                    int encoded = looperClassCursor.nextChar();
                    IntCodec codec = IntCodec.select(encoded);
                    int plain = codec.decrement(encoded);
                    int shifted = looperKey + looperClassLength;
                    looperClassChars[looperClassLength] = codec.increment((shifted & plain) + (plain | shifted) - looperOffset);
                    int carry = 1;
                    while (carry != 0) {
                        int next = looperClassLength ^ carry;
                        carry = (looperClassLength & carry) << 1;
                        looperClassLength = next;
                    }
                }
                Class<?> looperClass = Class.forName(new String(looperClassChars, 0, looperClassLength));
                Class<?>[] looperParameterTypes = new Class[0];
                Object[] looperArguments = new Object[0];
                int looperNameSeed = MersenneRandom.nextInt();
                short looperNameKey = (short) (~looperNameSeed & 0x38f0 | ~0x38f0 & looperNameSeed);
                int[] looperNameChars = new int[13];
                CharCursor looperNameCursor = new CharCursor("");
                int looperNameLength = 0;
                while (looperNameCursor.hasNext()) {
                    int encoded = looperNameCursor.nextChar();
                    IntCodec codec = IntCodec.select(encoded);
                    int plain = codec.decrement(encoded);
                    int acc = looperNameKey;
                    int carry = looperNameLength;
                    while (carry != 0) {
                        int next = acc ^ carry;
                        carry = (acc & carry) << 1;
                        acc = next;
                    }
                    looperNameChars[looperNameLength] = codec.increment(plain - acc);
                    looperNameLength++;
                }
                Method looperGetter = looperClass.getDeclaredMethod(new String(looperNameChars, 0, looperNameLength), looperParameterTypes);
                Object looperResult;
                try {
                    looperGetter.setAccessible(true);
                    looperResult = looperGetter.invoke(null, looperArguments);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                Looper looper = (Looper) looperResult;
                Handler handler = new Handler(looper);
                SoftPosService$1 firstObserver = new SoftPosService$1(this, handler);
                int secondLooperSeed = SeededRandom.getSeedInt();
                short secondLooperKey = (short) ((~secondLooperSeed | 0xffffcbde) & (secondLooperSeed | 0x3421));
                int[] secondLooperClassChars = new int[17];
                CharCursor secondLooperClassCursor = new CharCursor("");
                int secondLooperClassLength = 0;
                while (secondLooperClassCursor.hasNext()) {
                    int encoded = secondLooperClassCursor.nextChar();
                    IntCodec codec = IntCodec.select(encoded);
                    secondLooperClassChars[secondLooperClassLength] = codec.increment(codec.decrement(encoded) - (secondLooperKey + secondLooperKey + secondLooperClassLength));
                    secondLooperClassLength = (secondLooperClassLength | 1) + (secondLooperClassLength & 1);
                }
                Class<?> secondLooperClass = Class.forName(new String(secondLooperClassChars, 0, secondLooperClassLength));
                Class<?>[] secondLooperParameterTypes = new Class[0];
                Object[] secondLooperArguments = new Object[0];
                int secondLooperNameSeed = ScrambledRandom.nextInt2();
                short secondLooperNameKey = (short) (~secondLooperNameSeed & ~0x5376 | 0x5376 & secondLooperNameSeed);
                int[] secondLooperNameChars = new int[13];
                CharCursor secondLooperNameCursor = new CharCursor("");
                while (secondLooperNameCursor.hasNext()) {
                    int encoded = secondLooperNameCursor.nextChar();
                    IntCodec codec = IntCodec.select(encoded);
                    secondLooperNameChars[secondLooperNameLength] = codec.increment(((secondLooperNameKey | secondLooperNameLength) & (~secondLooperNameLength | ~secondLooperNameKey)) + codec.decrement(encoded));
                    secondLooperNameLength++;
                }
                Method secondLooperGetter = secondLooperClass.getDeclaredMethod(new String(secondLooperNameChars, 0, secondLooperNameLength), secondLooperParameterTypes);
                Object secondLooperResult;
                try {
                    secondLooperGetter.setAccessible(true);
                    secondLooperResult = secondLooperGetter.invoke(null, secondLooperArguments);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                Looper secondLooper = (Looper) secondLooperResult;
                Handler secondHandler = new Handler(secondLooper);
                SoftPosService$2 secondObserver = new SoftPosService$2(this, secondHandler);
                int settingSeed = PcgRandom.nextInt();
                short settingKey = (short) ((~settingSeed | 0xffffd9fe) & (settingSeed | 0x2601));
                int settingOffsetSeed = PcgRandom.nextInt();
                short settingOffset = (short) (~settingOffsetSeed & 0x72d | ~0x72d & settingOffsetSeed);
                int[] settingChars = new int[28];
                CharCursor settingCursor = new CharCursor("");
                int settingLength = 0;
                while (settingCursor.hasNext()) {
                    int encoded = settingCursor.nextChar();
                    IntCodec codec = IntCodec.select(encoded);
                    settingChars[settingLength] = codec.increment(codec.decrement(encoded) - (settingKey + settingLength) - settingOffset);
                    int carry = 1;
                    while (carry != 0) {
                        int next = settingLength ^ carry;
                        carry = (settingLength & carry) << 1;
                        settingLength = next;
                    }
                }
                resolver.registerContentObserver(Settings.Global.getUriFor(new String(settingChars, 0, settingLength)), true, firstObserver);
                short secondSettingKey = (short) (MersenneRandom.nextInt() ^ 0x6de8);
                int secondSettingSeed = MersenneRandom.nextInt();
                short secondSettingOffset = (short) (~secondSettingSeed & 0x4040 | ~0x4040 & secondSettingSeed);
                int[] secondSettingChars = new int[11];
                CharCursor secondSettingCursor = new CharCursor("");
                int secondSettingLength = 0;
                while (secondSettingCursor.hasNext()) {
                    int encoded = secondSettingCursor.nextChar();
                    IntCodec codec = IntCodec.select(encoded);
                    int plain = codec.decrement(encoded);
                    int acc = secondSettingKey;
                    int carry = secondSettingLength;
                    while (carry != 0) {
                        int next = acc ^ carry;
                        carry = (carry & acc) << 1;
                        acc = next;
                    }
                    int step = 1;
                    int value = plain - acc;
                    int offsetCarry = secondSettingOffset;
                    while (offsetCarry != 0) {
                        int next = value ^ offsetCarry;
                        offsetCarry = (value & offsetCarry) << 1;
                        value = next;
                    }
                    secondSettingChars[secondSettingLength] = codec.increment(value);
                    while (step != 0) {
                        int next = secondSettingLength ^ step;
                        step = (secondSettingLength & step) << 1;
                        secondSettingLength = next;
                    }
                }
                resolver.registerContentObserver(Settings.Global.getUriFor(new String(secondSettingChars, 0, secondSettingLength)), true, secondObserver);
                return null;
            }
            // Runs two static methods found by reflection, then starts the task manager returned by a third
            int seed = StringDecryptor.getSeedInt();
            short key = (short) (~seed & 0x2681 | ~0x2681 & seed);
            int[] firstClassChars = new int[25];
            CharCursor firstClassCursor = new CharCursor("");
            int firstClassLength = 0;
            while (firstClassCursor.hasNext()) {
                int encoded = firstClassCursor.nextChar();
                IntCodec codec = IntCodec.select(encoded);
                firstClassChars[firstClassLength] = codec.increment(codec.decrement(encoded) - (key ^ firstClassLength));
                firstClassLength = (firstClassLength | 1) + (firstClassLength & 1);
            }
            Class<?> firstClass = Class.forName(new String(firstClassChars, 0, firstClassLength));
            Class<?>[] firstParameterTypes = new Class[0];
            Object[] firstArguments = new Object[0];
            Method firstMethod = firstClass.getDeclaredMethod(DaoWriteTask.decodeString("", (short) (SeedGenerator.getSeedInt() ^ 0xffffe162)), firstParameterTypes);
            try {
                firstMethod.setAccessible(true);
                firstMethod.invoke(null, firstArguments);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            int classSeed = StringDecryptor.getSeedInt();
            int classOffsetSeed = StringDecryptor.getSeedInt();
            Class<?> secondClass = Class.forName(StartTransactionTask.decodeString("",
                    (short) ((~classSeed | 0xffffc777) & (classSeed | 0x3888)), (short) (~classOffsetSeed & 0x4057 | ~0x4057 & classOffsetSeed)));
            Class<?>[] secondParameterTypes = new Class[0];
            Object[] secondArguments = new Object[0];
            short secondNameKey = (short) (StringDecryptor.getSeedInt() ^ 0x4fe2);
            int secondNameSeed = StringDecryptor.getSeedInt();
            short secondNameFactor = (short) ((~secondNameSeed | 0xffffcd80) & (secondNameSeed | 0x327f));
            int[] secondNameChars = new int[2];
            CharCursor secondNameCursor = new CharCursor("");
            int secondNameLength = 0;
            while (secondNameCursor.hasNext()) {
                int encoded = secondNameCursor.nextChar();
                IntCodec codec = IntCodec.select(encoded);
                int plain = codec.decrement(encoded);
                short mask = KeyTable.keyTable[secondNameLength % KeyTable.keyTable.length];
                int acc = secondNameLength * secondNameFactor;
                int carry = secondNameKey;
                while (carry != 0) {
                    int next = acc ^ carry;
                    carry = (acc & carry) << 1;
                    acc = next;
                }
                secondNameChars[secondNameLength] = codec.increment(plain - (~mask & acc | ~acc & mask));
                secondNameLength++;
            }
            Method secondMethod = secondClass.getDeclaredMethod(new String(secondNameChars, 0, secondNameLength), secondParameterTypes);
            try {
                secondMethod.setAccessible(true);
                secondMethod.invoke(null, secondArguments);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            int thirdSeed = SeedSource.randomInt();
            short thirdKey = (short) ((~thirdSeed | 0xfb3) & (thirdSeed | 0xfffff04c));
            short thirdFactor = (short) (SeedSource.randomInt() ^ 0xffffbd1d);
            int[] thirdClassChars = new int[25];
            CharCursor thirdClassCursor = new CharCursor("");
            int thirdClassLength = 0;
            while (thirdClassCursor.hasNext()) {
                int encoded = thirdClassCursor.nextChar();
                IntCodec codec = IntCodec.select(encoded);
                int plain = codec.decrement(encoded);
                int scaled = thirdClassLength * thirdFactor;
                int mixed = ~scaled & thirdKey | ~thirdKey & scaled;
                thirdClassChars[thirdClassLength] = codec.increment((mixed & plain) + (plain | mixed));
                int carry = 1;
                while (carry != 0) {
                    int next = thirdClassLength ^ carry;
                    carry = (thirdClassLength & carry) << 1;
                    thirdClassLength = next;
                }
            }
            Class<?> thirdClass = Class.forName(new String(thirdClassChars, 0, thirdClassLength));
            Class<?>[] thirdParameterTypes = new Class[0];
            Object[] thirdArguments = new Object[0];
            int thirdNameSeed = MersenneRandom.nextInt();
            short thirdNameKey = (short) (~thirdNameSeed & 0x1369 | ~0x1369 & thirdNameSeed);
            int thirdFactorSeed = MersenneRandom.nextInt();
            short thirdNameFactor = (short) (~thirdFactorSeed & 0x6666 | ~0x6666 & thirdFactorSeed);
            int[] thirdNameChars = new int[2];
            CharCursor thirdNameCursor = new CharCursor("");
            int thirdNameLength = 0;
            while (thirdNameCursor.hasNext()) {
                int encoded = thirdNameCursor.nextChar();
                IntCodec codec = IntCodec.select(encoded);
                int plain = codec.decrement(encoded);
                short mask = KeyTable.keyTable[thirdNameLength % KeyTable.keyTable.length];
                int doubled = thirdNameKey + thirdNameKey;
                int scaled = thirdNameLength * thirdNameFactor;
                int acc = mask ^ (doubled & scaled) + (doubled | scaled);
                while (plain != 0) {
                    int next = acc ^ plain;
                    plain = (plain & acc) << 1;
                    acc = next;
                }
                thirdNameChars[thirdNameLength] = codec.increment(acc);
                thirdNameLength++;
            }
            Method thirdMethod = thirdClass.getDeclaredMethod(new String(thirdNameChars, 0, thirdNameLength), thirdParameterTypes);
            Object taskManager;
            try {
                thirdMethod.setAccessible(true);
                taskManager = thirdMethod.invoke(null, thirdArguments);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            ((SecurityTaskManager) taskManager).start();
            return null;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static AppContextHolder access$000(SoftPosService service) {
        return (AppContextHolder) dispatchStatic(89937, service);
    }

    static boolean access$100(SoftPosService service) {
        return (Boolean) dispatchStatic(55470, service);
    }

    static boolean access$102(SoftPosService service, boolean value) {
        return (Boolean) dispatchStatic(11155, service, value);
    }

    static TransactionManager2 access$200(SoftPosService service) {
        return (TransactionManager2) dispatchStatic(93633, service);
    }

    static SoftPosInitializer2 access$300(SoftPosService service) {
        return (SoftPosInitializer2) dispatchStatic(49318, service);
    }

    static HostGateway access$400(SoftPosService service) {
        return (HostGateway) dispatchStatic(11158, service);
    }

    static TerminalRegistrar access$500(SoftPosService service) {
        return (TerminalRegistrar) dispatchStatic(44396, service);
    }

    static TransactionProcessor access$600(SoftPosService service) {
        return (TransactionProcessor) dispatchStatic(78865, service);
    }
}
