package com.pelriren.softpos;
import com.pelriren.softpos.constants.MtiType;
import com.pelriren.softpos.constants.TransactionType;
import com.pelriren.softpos.enums.RequestType;
import com.pelriren.softpos.interfaces.CustomRequestListener;
import com.pelriren.softpos.interfaces.DetectionListener;
import com.pelriren.softpos.interfaces.RegisterListener;
import com.pelriren.softpos.interfaces.SettleListener;
import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.utils.InternalErrorCodes;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import orion.acquila.libra.support.SessionManager;
import orion.acquila.libra.support.MersenneRandom;
import orion.acquila.libra.support.SeedSource;
import orion.acquila.libra.support.MethodNameDecoder;
import orion.acquila.libra.support.CharCursor;
import orion.acquila.libra.support.StringDecodingProvider;
import orion.acquila.libra.support.SecurityTaskManager;
import orion.acquila.libra.support.SoftPosManager;
import orion.acquila.libra.support.HostGateway;
import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.EncryptedPayload;
import orion.acquila.libra.support.AppContextHolder;
import orion.acquila.libra.support.TransactionManager2;
import orion.acquila.libra.support.ResultListener2;
import orion.acquila.libra.support.TransactionProcessor;
import orion.acquila.libra.support.SeedGenerator;
import orion.acquila.libra.support.ReflectiveKernelTask;
import orion.acquila.libra.support.StringDecryptor;
import orion.acquila.libra.support.IntCodec;
import orion.acquila.libra.support.SyncAction;
import orion.acquila.libra.support.AppContext;
import orion.acquila.libra.support.KeyTable;
import orion.acquila.libra.support.ConfigSource;
import orion.acquila.libra.support.SeededRandom;
import orion.acquila.libra.support.MerchantPassword;

@SuppressWarnings("unused")
public class SoftPosService {

    private final TransactionManager2 transactionManager;
    private final HostGateway serviceImpl;
    private final TransactionProcessor transactionHelper;
    private ExecutorService executor;
    private boolean isInitSuccess;
    private final AppContextHolder softPosManager;

    // Runs the operation selected by the reduced index; other indices are passed on to dispatch.
    private Object runOperation( int defaultForValue,Object... params){
        try {
            int operation = defaultForValue % (PcgRandom.seed() ^ 0xeaea77f8);
            switch (operation) {
                case 38: {
                    SyncAction syncAction = (SyncAction)params[0];
                    ResultListener2 resultListener = (ResultListener2)params[1];
                    switch(syncAction){
                        case TERMINAL_UPDATE:
                            serviceImpl.sendTerminalUpdate(resultListener);
                            break;
                        case CERTIFICATE_SYNC:
                            serviceImpl.startCertificateSync(resultListener);
                            break;
                        case UNREGISTER:
                            unregister(new SoftPosService$10(this, resultListener));
                            break;
                        case SESSION_REFRESH:
                            serviceImpl.refreshSession(resultListener);
                            break;
                        case REFLECTIVE_START: {
                            int configSeed = ConfigSource.seed();
                            short key = (short) (~configSeed & 0x6fdd | ~0x6fdd & configSeed);
                            int[] codes = new int[25];
                            CharCursor cursor = new CharCursor("");
                            int length = 0;
                            while (cursor.hasNext()) {
                                int ch = cursor.next();
                                IntCodec codec = IntCodec.of(ch);
                                int value = codec.decode(ch);
                                int mask = (key | length) & (~key | ~length);
                                codes[length] = codec.encode((mask & value) + (value | mask));
                                length = (length | 1) + (length & 1);
                            }
                            Class<?> c = Class.forName(new String(codes, 0, length));
                            Class[] getInstanceParamTypes = new Class[0];
                            Object[] getInstanceParams = new Object[0];
                            short nameKey = (short) (SeededRandom.seed() ^ 0x2615);
                            int nameSeed = SeededRandom.seed();
                            Method method = c.getDeclaredMethod(AppContext.decode("", nameKey,
                                    (short) (~nameSeed & 0x300d | ~0x300d & nameSeed)), getInstanceParamTypes);
                            try {
                                method.setAccessible(true);


                                SecurityTaskManager obj = (SecurityTaskManager) method.invoke(null, getInstanceParams);
                                int firstSeed = PcgRandom.seed();
                                short offset = (short) (~firstSeed & 0x7cb7 | ~0x7cb7 & firstSeed);
                                int secondSeed = PcgRandom.seed();
                                short addend = (short) (~secondSeed & 0x110d | ~0x110d & secondSeed);
                                int[] classCodes = new int[25];
                                CharCursor classCursor = new CharCursor("");
                                int classLength = 0;
                                while (classCursor.hasNext()) {
                                    int ch = classCursor.next();
                                    IntCodec codec = IntCodec.of(ch);
                                    int value = codec.decode(ch) - (offset + classLength);
                                    int carry = addend;
                                    while (carry != 0) {
                                        int sum = value ^ carry;
                                        carry = (value & carry) << 1;
                                        value = sum;
                                    }
                                    classCodes[classLength] = codec.encode(value);
                                    int increment = 1;
                                    while (increment != 0) {
                                        int sum = classLength ^ increment;
                                        increment = (classLength & increment) << 1;
                                        classLength = sum;
                                    }
                                }
                                c = Class.forName(new String(classCodes, 0, classLength));
                                Class[] startParamTypes = new Class[0];
                                Object[] startParams = new Object[0];
                                short methodKey = (short) (PcgRandom.seed() ^ 0x57de);
                                int[] methodCodes = new int[2];
                                CharCursor methodCursor = new CharCursor("");
                                int methodLength = 0;
                                while (methodCursor.hasNext()) {
                                    int ch = methodCursor.next();
                                    IntCodec codec = IntCodec.of(ch);
                                    int value = codec.decode(ch);
                                    int carry = methodKey;
                                    int doubled = carry;
                                    while (carry != 0) {
                                        int sum = doubled ^ carry;
                                        carry = (carry & doubled) << 1;
                                        doubled = sum;
                                    }
                                    int shift = doubled + methodKey + methodLength;
                                    methodCodes[methodLength] = codec.encode((shift & value) + (value | shift));
                                    methodLength++;
                                }
                                method = c.getMethod(new String(methodCodes, 0, methodLength), startParamTypes);
                                try {
                                    method.setAccessible(true);

                                    method.invoke(obj, startParams);
                                } catch (InvocationTargetException e) {
                                    throw e.getCause();
                                }
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                            break;
                        }
                        case ACQUIRER_CONFIG:
                            serviceImpl.fetchAcquirerConfig(resultListener);
                            break;
                        case CHECK_STATUS:
                            serviceImpl.checkPosStatus(resultListener);
                            break;
                    }
                    return null;
                }

                case 39: {
                    RequestType requestType = (RequestType)params[0];
                    Object data = params[1];
                    Class<?> outgoingType = (Class)params[2];
                    CustomRequestListener listener = (CustomRequestListener)params[3];
                    short key = (short) (SeedGenerator.seed() ^ 0xffff9bbc);
                    int[] codes = new int[38];
                    CharCursor cursor = new CharCursor("");
                    int length = 0;
                    while (cursor.hasNext()) {
                        int ch = cursor.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        int shift = key + key + key;
                        int carry = length;
                        while (carry != 0) {
                            int sum = shift ^ carry;
                            carry = (shift & carry) << 1;
                            shift = sum;
                        }
                        codes[length] = codec.encode(value - shift);
                        length++;
                    }
                    SoftPosLogger.i(new String(codes, 0, length));
                    sendCustomRequest(requestType, data, outgoingType, MtiType.CustomData.getValue(), listener);
                    return null;
                }

                case 40: {
                    RequestType requestType = (RequestType)params[0];
                    Object data = params[1];
                    Class<?> outgoingType = (Class)params[2];
                    String mti = (String)params[3];
                    CustomRequestListener listener = (CustomRequestListener)params[4];
                    int logSeed = ConfigSource.seed();
                    SoftPosLogger.i(ReflectiveKernelTask.decode("",
                            (short) ((~logSeed | 0xffff8d4b) & (logSeed | 0x72b4))));
                    try {
                        String path;
                        switch (requestType) {
                            case SEND_TO_HOST: {
                                short key = (short) (SeedSource.seed() ^ 0xffffcbdd);
                                int[] codes = new int[16];
                                CharCursor cursor = new CharCursor("");
                                int length = 0;
                                while (cursor.hasNext()) {
                                    int ch = cursor.next();
                                    IntCodec codec = IntCodec.of(ch);
                                    codes[length] = codec.encode(codec.decode(ch) - (key ^ length));
                                    int increment = 1;
                                    while (increment != 0) {
                                        int sum = length ^ increment;
                                        increment = (length & increment) << 1;
                                        length = sum;
                                    }
                                }
                                path = new String(codes, 0, length);
                                if (data instanceof String) {
                                    data = transactionHelper.buildMessageFromData((String) data, mti);
                                } else if (data instanceof Map) {
                                    data = transactionHelper.buildMessageResult((Map) data, mti);
                                } else {
                                    listener.onCustomRequestError(new SoftPosError(InternalErrorCodes.E128));
                                    return null;
                                }
                                break;
                            }
                            case GET_REPORT: {
                                int reportSeed = MersenneRandom.seed();
                                short key = (short) (~reportSeed & 0x4a35 | ~0x4a35 & reportSeed);
                                int[] codes = new int[9];
                                CharCursor cursor = new CharCursor("");
                                int length = 0;
                                while (cursor.hasNext()) {
                                    int ch = cursor.next();
                                    IntCodec codec = IntCodec.of(ch);
                                    int value = codec.decode(ch);
                                    short tableKey = KeyTable.keys[length % KeyTable.keys.length];
                                    int shift = (key & length) + (key | length);
                                    codes[length] = codec.encode(value - (~tableKey & shift | ~shift & tableKey));
                                    length = (length | 1) + (length & 1);
                                }
                                path = new String(codes, 0, length);
                                break;
                            }
                            case GET_REFUND_LIST: {
                                short key = (short) (PcgRandom.seed() ^ 0x6ba1);
                                int refundSeed = PcgRandom.seed();
                                short step = (short) (~refundSeed & 0x6ee | ~0x6ee & refundSeed);
                                int[] codes = new int[9];
                                CharCursor cursor = new CharCursor("");
                                int length = 0;
                                while (cursor.hasNext()) {
                                    int ch = cursor.next();
                                    IntCodec codec = IntCodec.of(ch);
                                    int value = codec.decode(ch);
                                    int shift = length * step;
                                    codes[length] = codec.encode(value - ((~shift | ~key) & (shift | key)));
                                    length++;
                                }
                                path = new String(codes, 0, length);
                                break;
                            }
                            case GET_VOID_LIST: {
                                short key = (short) (StringDecryptor.seed() ^ 0x68ff);
                                int voidSeed = StringDecryptor.seed();
                                short step = (short) (~voidSeed & 0x4aa3 | ~0x4aa3 & voidSeed);
                                int[] codes = new int[7];
                                CharCursor cursor = new CharCursor("");
                                int length = 0;
                                while (cursor.hasNext()) {
                                    int ch = cursor.next();
                                    IntCodec codec = IntCodec.of(ch);
                                    int value = codec.decode(ch);
                                    short tableKey = KeyTable.keys[length % KeyTable.keys.length];
                                    int shift = length * step + key;
                                    codes[length] = codec.encode(value - ((~tableKey | ~shift) & (tableKey | shift)));
                                    length = (length | 1) + (length & 1);
                                }
                                path = new String(codes, 0, length);
                                break;
                            }
                            default:
                                path = "";
                                break;
                        }
                        int baseSeed = SeededRandom.seed();
                        short baseKey = (short) ((~baseSeed | 0xffffdd8a) & (baseSeed | 0x2275));
                        int stepSeed = SeededRandom.seed();
                        short baseStep = (short) (~stepSeed & 0x25f8 | ~0x25f8 & stepSeed);
                        int[] baseCodes = new int[3];
                        CharCursor baseCursor = new CharCursor("");
                        int baseLength = 0;
                        while (baseCursor.hasNext()) {
                            int ch = baseCursor.next();
                            IntCodec codec = IntCodec.of(ch);
                            int value = codec.decode(ch);
                            int shift = baseLength * baseStep ^ baseKey;
                            baseCodes[baseLength] = codec.encode((shift & value) + (value | shift));
                            baseLength++;
                        }
                        String base = new String(baseCodes, 0, baseLength);
                        sendCustomRequest(base, path, "", data, outgoingType, listener);
                    } catch (Throwable th) {
                        SoftPosLogger.logStackTrace(th, false);
                        SoftPosError error = new SoftPosError();
                        error.setErrorCode(InternalErrorCodes.E100);
                        error.setInternalErrorMessage(th.getLocalizedMessage());
                        listener.onCustomRequestError(error);
                    }
                    return null;
                }

                case 41: {
                    String path = (String)params[0];
                    Object data = params[1];
                    Class<?> responseType = (Class)params[2];
                    CustomRequestListener callback = (CustomRequestListener)params[3];
                    int firstSeed = SeedSource.seed();
                    short key = (short) (~firstSeed & ~0x969 | 0x969 & firstSeed);
                    int secondSeed = SeedSource.seed();
                    short step = (short) ((~secondSeed | 0x8a6) & (secondSeed | 0xfffff759));
                    int[] codes = new int[3];
                    CharCursor cursor = new CharCursor("");
                    int length = 0;
                    while (cursor.hasNext()) {
                        int ch = cursor.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        short tableKey = KeyTable.keys[length % KeyTable.keys.length];
                        int carry = key;
                        int doubled = carry;
                        while (carry != 0) {
                            int sum = doubled ^ carry;
                            carry = (doubled & carry) << 1;
                            doubled = sum;
                        }
                        int shift = doubled + length * step;
                        int mask = (tableKey | shift) & (~tableKey | ~shift);
                        codes[length] = codec.encode((mask & value) + (value | mask));
                        length++;
                    }
                    sendCustomRequest(new String(codes, 0, length), path, "", data, responseType, callback);
                    return null;
                }

                case 42: {
                    String baseUrl = (String)params[0];
                    String path = (String)params[1];
                    String authHeader = (String)params[2];
                    Object data = params[3];
                    Class<?> outgoingType = (Class)params[4];
                    CustomRequestListener callback1 = (CustomRequestListener)params[5];
                    int logSeed = SeededRandom.seed();
                    short key = (short) (~logSeed & 0x6112 | ~0x6112 & logSeed);
                    int[] codes = new int[38];
                    CharCursor cursor = new CharCursor("");
                    int length = 0;
                    while (cursor.hasNext()) {
                        int ch = cursor.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        codes[length] = codec.encode((KeyTable.keys[length % KeyTable.keys.length] ^ key + key + length) + value);
                        length = (length | 1) + (length & 1);
                    }
                    SoftPosLogger.i(new String(codes, 0, length));
                    if(!isInitSuccess){
                        SoftPosError error = new SoftPosError();
                        error.setErrorCode(InternalErrorCodes.E120);
                        callback1.onCustomRequestError(error);
                        SoftPosManager.getInstance().reportError(error.getErrorCode(), error.getInternalErrorCode(), error.getInternalErrorMessage());
                    }
                    else
                        serviceImpl.postRequest(data, baseUrl, path, authHeader, new SoftPosService$8(this, outgoingType, callback1));
                    return null;
                }

                case 43: {
                    String path = (String)params[0];
                    Map dataMap = (Map)params[1];
                    String mti = (String)params[2];
                    CustomRequestListener listener = (CustomRequestListener)params[3];
                    try {
                        EncryptedPayload payload = transactionHelper.buildMessageResult(dataMap, mti);
                        String typeName = ((ParameterizedType) listener.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0] instanceof ParameterizedType ?
                                ((ParameterizedType) ((ParameterizedType) listener.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0]).getRawType().toString() :
                                ((ParameterizedType) listener.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0].toString();
                        int firstSeed = PcgRandom.seed();
                        int secondSeed = PcgRandom.seed();
                        String debugKV = MethodNameDecoder.decode("", (short) (~firstSeed & 0x24bd | ~0x24bd & firstSeed),
                                (short) (~secondSeed & 0x7051 | ~0x7051 & secondSeed));
                        Class<?> outgoingType = Class.forName(typeName.split(debugKV)[1]);
                        int baseSeed = SeededRandom.seed();
                        String base = StringDecodingProvider.decode("", (short) (~baseSeed & 0x2b95 | ~0x2b95 & baseSeed));
                        sendCustomRequest(base, path, "", payload, outgoingType, listener);
                    } catch (Throwable th) {
                        SoftPosLogger.logStackTrace(th, false);
                        SoftPosError error = new SoftPosError();
                        error.setErrorCode(InternalErrorCodes.E100);
                        error.setInternalErrorMessage(th.getLocalizedMessage());
                        listener.onCustomRequestError(error);
                    }
                    return null;
                }

                case 44: {
                    String id = (String)params[0];
                    String defaultForString = (String)params[1];
                    SettleListener callbackListener = (SettleListener)params[2];
                    executor.execute(new SoftPosService$11(this, callbackListener, id, defaultForString));
                    return null;
                }

                case 31:
                    MerchantPassword kvData = SessionManager.getInstance().getPassword();
                    return kvData != null && kvData.getEntries() != null && !kvData.getEntries().isEmpty();

                case 32:
                    return softPosManager.getStatus();

                case 33:
                    boolean cancelSuccess = false;
                    if(softPosManager.isRunning()) {
                        cancelSuccess = transactionManager.stopTransaction(false);
                    }
                    if(cancelSuccess)
                        transactionManager.notifyCardRemoved();
                    return null;

                case 34:
                    TransactionType txType = (TransactionType)params[0];
                    return transactionManager.getCardAppsForType(txType);

                case 35: {
                    String url = (String)params[0];
                    String panToken = (String)params[1];
                    String certToken = (String)params[2];
                    RegisterListener registerListener = (RegisterListener)params[3];
                    int logSeed = SeedGenerator.seed();
                    short key = (short) ((~logSeed | 0x74b6) & (logSeed | 0xffff8b49));
                    int[] codes = new int[27];
                    CharCursor cursor = new CharCursor("");
                    int length = 0;
                    while (cursor.hasNext()) {
                        int ch = cursor.next();
                        IntCodec codec = IntCodec.of(ch);
                        codes[length] = codec.encode(codec.decode(ch) - ((key & length) + (key | length)));
                        length++;
                    }
                    SoftPosLogger.i(new String(codes, 0, length));
                    executor.execute(new SoftPosService$4(this, registerListener, url, panToken, certToken));
                    return null;
                }

                case 36:
                    return SessionManager.getInstance().isSessionActive();

                case 37: {
                    DetectionListener listener1 = (DetectionListener)params[0];
                    int logSeed = PcgRandom.seed();
                    short key = (short) ((~logSeed | 0xffff928d) & (logSeed | 0x6d72));
                    int[] codes = new int[42];
                    CharCursor cursor = new CharCursor("");
                    int length = 0;
                    while (cursor.hasNext()) {
                        int ch = cursor.next();
                        IntCodec codec = IntCodec.of(ch);
                        int value = codec.decode(ch);
                        int carry = key;
                        int doubled = carry;
                        while (carry != 0) {
                            int sum = doubled ^ carry;
                            carry = (carry & doubled) << 1;
                            doubled = sum;
                        }
                        codes[length] = codec.encode(value - ((doubled & length) + (doubled | length)));
                        int increment = 1;
                        while (increment != 0) {
                            int sum = length ^ increment;
                            increment = (length & increment) << 1;
                            length = sum;
                        }
                    }
                    SoftPosLogger.i(new String(codes, 0, length));
                    softPosManager.registerDetectionListener(listener1);
                    return null;
                }

                default:
                    return dispatch(operation, params);
            }
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }
}
