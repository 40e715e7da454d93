/*
 * Builds the data a payment session needs: device and application descriptions, location readings,
 * permission status, attestation records and device hashes, with key, signing, encryption and
 * unwrap work handed to a CryptoEngine. Most public and protected methods forward to dispatchMain
 * with a fixed integer selector, and its switch picks a branch from the remainder of that selector
 * over a divisor read from SelectorSeed at run time. Inside the branches, class, method,
 * permission and label names are rebuilt one character at a time from code point readers and then
 * used through reflection. The constructor must finish first, because it sets the engine and the
 * LocationTracker that later branches read. Several branches call one another back through the
 * wrapper methods.
 */
package orion.acquila.libra.support;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.SoftPosInfo;
import com.softpos.pin.sdk.SoftPosPinManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * Collects device, application and location data and wraps calls to the crypto engine.
 * <p>
 * Class names, method names and other strings are decoded at runtime from code point tables.
 */
public class SoftPosSession {
    /**
     * Engine passed to the constructor. The encryption, key storage, signing, log unwrapping,
     * provider lookup, key generation and key-response branches all call it, so it must be set
     * before any dispatch reaches those cases.
     */
    private CryptoEngine cryptoModule;
    /**
     * Tracker built once in the constructor from a Context obtained by reflection. Only the
     * constructor assigns it. The two location branches and locationTrackerOf read it, so every
     * session keeps the same tracker for its whole life.
     */
    private LocationTracker locationState;

    /**
     * Stores the engine first, then derives a Context from the shared AppContextHolder.appContext
     * and wraps it in a LocationTracker. Any failure, such as a class or method that cannot be
     * found by reflection, leaves through sneakyThrow with its original type, so no session object
     * is returned when construction fails.
     */
    public SoftPosSession(CryptoEngine provider) {
        try {
            cryptoModule = provider;
            Context context = AppContextHolder.appContext;
            int classSeed = CipherSeed.value();
            // This form sets a bit wherever seed and constant agree, so the key is the bitwise
            // complement of seed XOR 0x1777, cut to 16 bits. The step on the next lines has the
            // same form with 0x38c.
            short classKey = (short) (~classSeed & ~0x1777 | 0x1777 & classSeed);
            int stepSeed = CipherSeed.value();
            short classStep = (short) (~stepSeed & ~0x38c | 0x38c & stepSeed);
            int[] classChars = new int[23];
            // Each code point from the reader is mapped by its GlyphCodec to a number, lowered by
            // (index*step) XOR key, and mapped back. The store expression's two clauses form
            // exactly that XOR. At index 0 the offset is 0, so only the key is subtracted. The
            // buffer has 23 slots, so a longer sequence would throw
            // ArrayIndexOutOfBoundsException.
            CodePointReader classReader = new CodePointReader("");
            int classLength = 0;
            while (classReader.hasNext()) {
                int codePoint = classReader.next();
                GlyphCodec codec = GlyphCodec.of(codePoint);
                int value = codec.toValue(codePoint);
                int offset = classLength * classStep;
                classChars[classLength] = codec.fromValue(value - (~offset & classKey | ~classKey & offset));
                classLength++;
            }
            // Only the first classLength slots become the name, so unused buffer slots never leak
            // into it.
            Class<?> contextClass = Class.forName(new String(classChars, 0, classLength));
            Class[] parameterTypes = new Class[0];
            Object[] arguments = new Object[0];
            int methodSeed = MaskSeed.value();
            // In the low 16 bits the masks 0xffff8266 and 0x7d99 are exact complements, and (~s |
            // ~c) & (s | c) is s XOR c, so this key equals seed XOR 0x7d99. The step is a plain
            // XOR of a second MaskSeed read.
            short methodKey = (short) ((~methodSeed | 0xffff8266) & (methodSeed | 0x7d99));
            short methodStep = (short) (MaskSeed.value() ^ 0x1af8);
            int[] methodChars = new int[21];
            CodePointReader methodReader = new CodePointReader("");
            int methodLength = 0;
            while (methodReader.hasNext()) {
                int codePoint = methodReader.next();
                GlyphCodec codec = GlyphCodec.of(codePoint);
                int value = codec.toValue(codePoint);
                // The table entry cycles with the index modulo the table length. Because (a & b) +
                // (a | b) equals a + b, and + binds tighter than ^, the subtracted amount is
                // tableKey XOR (offset + methodKey).
                short tableKey = KeyTable.values[methodLength % KeyTable.values.length];
                int offset = methodLength * methodStep;
                methodChars[methodLength] = codec.fromValue(value - (tableKey ^ (offset & methodKey) + (offset | methodKey)));
                methodLength++;
            }
            // getMethod with an empty type array finds only a public no-argument method, inherited
            // ones included. Invoking it on appContext yields the Context that the tracker is
            // built from.
            Method method = contextClass.getMethod(new String(methodChars, 0, methodLength), parameterTypes);
            Object result;
            try {
                // setAccessible is called before each invoke. InvocationTargetException is
                // unwrapped to its cause so callers see the exception thrown by the target method,
                // not the reflection wrapper. The same pattern repeats at every reflective call in
                // this file.
                method.setAccessible(true);
                result = method.invoke(context, arguments);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            locationState = LocationTracker.forContext((Context) result);
        } catch (Throwable thrown) {
            // sneakyThrow never returns normally; the throw keyword only tells the compiler that
            // this path ends.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Gives classes of this package access to the location tracker of a session.
     */
    static LocationTracker locationTrackerOf(SoftPosSession session) {
        // Returns the field itself, so callers in the package share the live tracker with the
        // session.
        return session.locationState;
    }

    /**
     * Opens the selector switch to callers with any selector. The arguments must match what the
     * chosen branch casts params[0] and params[1] to, or a ClassCastException or
     * ArrayIndexOutOfBoundsException escapes unchanged.
     */
    public Object dispatch(int selector, Object... params) {
        return dispatchMain(selector, params);
    }

    /**
     * Runs the operation chosen by the remainder of the selector.
     */
    private Object dispatchMain(int selector, Object... params) {
        try {
            // The divisor is SelectorSeed.value() ^ 0xeaea77f8, read on every call, so the branch
            // a wrapper's constant reaches depends on that seed. A remainder outside 1 to 0x12
            // falls to default and yields null. A zero divisor would throw ArithmeticException,
            // which the outer catch rethrows.
            switch (selector % (SelectorSeed.value() ^ 0xeaea77f8)) {
                case 0x0001: {
                    // The text becomes bytes in the platform default charset before encryption,
                    // and the ciphertext comes back as lowercase hex.
                    String plainText = (String) params[0];
                    return DataCodec.bytesToHexLower(cryptoModule.encrypt(plainText.getBytes()));
                }
                case 0x0002: {
                    String transportKeyHash = (String) params[0];
                    // The expected hash is rebuilt from the string forms of a fresh device
                    // description and application description. Each is produced by re-entering
                    // dispatchMain through getDeviceInfo, getDeviceEnvironment and
                    // computeDeviceHash, so any change to those branches or to the toString of
                    // their results changes this comparison.
                    String expectedHash = computeDeviceHash(getDeviceInfo().toString() + getDeviceEnvironment().toString());
                    String simpleName = getClass().getSimpleName();
                    StringBuilder builder = new StringBuilder();
                    // The index advances through (i | 1) + (i & 1), which equals i + 1: for i = 4
                    // it is 5 + 0, for i = 5 it is 5 + 1. The mask on the next lines is
                    // (index*step) XOR key, and the store adds it to the value, because (a & b) +
                    // (a | b) is a + b.
                    short receivedKey = (short) (ShiftSeed.value() ^ 0x6f6f);
                    short receivedStep = (short) (ShiftSeed.value() ^ 0x18b3);
                    int[] receivedChars = new int[15];
                    CodePointReader receivedReader = new CodePointReader("");
                    int receivedLength = 0;
                    while (receivedReader.hasNext()) {
                        int codePoint = receivedReader.next();
                        GlyphCodec codec = GlyphCodec.of(codePoint);
                        int value = codec.toValue(codePoint);
                        int offset = receivedLength * receivedStep;
                        int mask = (~offset | ~receivedKey) & (offset | receivedKey);
                        receivedChars[receivedLength] = codec.fromValue((mask & value) + (value | mask));
                        receivedLength = (receivedLength | 1) + (receivedLength & 1);
                    }
                    // The received hash is logged with a rebuilt label before the expected one is
                    // computed and logged, so both values reach the debug log even when they
                    // differ.
                    SoftPosLogger.d(simpleName, builder.append(new String(receivedChars, 0, receivedLength)).append(transportKeyHash).toString());
                    String expectedName = getClass().getSimpleName();
                    StringBuilder expectedBuilder = new StringBuilder();
                    short expectedKey = (short) (SaltSeed.value() ^ 0xe3c);
                    int expectedSeed = SaltSeed.value();
                    short expectedStep = (short) ((~expectedSeed | 0xffff9afc) & (expectedSeed | 0x6503));
                    int[] expectedChars = new int[15];
                    CodePointReader expectedReader = new CodePointReader("");
                    int expectedLength = 0;
                    while (expectedReader.hasNext()) {
                        int codePoint = expectedReader.next();
                        GlyphCodec codec = GlyphCodec.of(codePoint);
                        int value = codec.toValue(codePoint);
                        short tableKey = KeyTable.values[expectedLength % KeyTable.values.length];
                        int addend = expectedKey;
                        int sum = addend;
                        // Because sum starts equal to addend, this carry loop doubles the key. For
                        // key 3 the first pass leaves sum 0 and addend 6, and the second pass
                        // leaves sum 6 and addend 0. The same doubling shape recurs in later
                        // branches.
                        while (addend != 0) {
                            int next = sum ^ addend;
                            addend = (addend & sum) << 1;
                            sum = next;
                        }
                        // Precedence makes this tableKey XOR (2*key + index*step), and the value
                        // is then added. The carry loop after it adds 1 to the index.
                        expectedChars[expectedLength] = codec.fromValue((tableKey ^ sum + expectedLength * expectedStep) + value);
                        int carry = 1;
                        while (carry != 0) {
                            int next = expectedLength ^ carry;
                            carry = (carry & expectedLength) << 1;
                            expectedLength = next;
                        }
                    }
                    SoftPosLogger.d(expectedName, expectedBuilder.append(new String(expectedChars, 0, expectedLength)).append(expectedHash).toString());
                    // The comparison ignores letter case, so hex digests in upper or lower case
                    // match. A null received hash yields false, because equalsIgnoreCase returns
                    // false for null.
                    return expectedHash.equalsIgnoreCase(transportKeyHash);
                }
                case 0x0003: {
                    Context context = AppContextHolder.appContext;
                    // Each character here is rebuilt from 2*key (the doubling loop), plus the
                    // index (the next loop), XOR the cycling table entry, plus the value (the last
                    // loop).
                    short classKey = (short) (CipherSeed.value() ^ 0xffffd371);
                    int[] classChars = new int[23];
                    CodePointReader classReader = new CodePointReader("");
                    int classLength = 0;
                    while (classReader.hasNext()) {
                        int codePoint = classReader.next();
                        GlyphCodec codec = GlyphCodec.of(codePoint);
                        int value = codec.toValue(codePoint);
                        short tableKey = KeyTable.values[classLength % KeyTable.values.length];
                        int addend = classKey;
                        int sum = addend;
                        while (addend != 0) {
                            int next = sum ^ addend;
                            addend = (addend & sum) << 1;
                            sum = next;
                        }
                        int carry = classLength;
                        while (carry != 0) {
                            int next = sum ^ carry;
                            carry = (carry & sum) << 1;
                            sum = next;
                        }
                        int mixed = tableKey ^ sum;
                        while (value != 0) {
                            int next = mixed ^ value;
                            value = (value & mixed) << 1;
                            mixed = next;
                        }
                        classChars[classLength] = codec.fromValue(mixed);
                        classLength = (classLength | 1) + (classLength & 1);
                    }
                    // This class name and the method name below are rebuilt from their own readers
                    // and keys; nothing from the constructor's lookup is reused.
                    Class<?> contextClass = Class.forName(new String(classChars, 0, classLength));
                    Class[] parameterTypes = new Class[0];
                    Object[] arguments = new Object[0];
                    int methodSeed = SelectorSeed.value();
                    short methodKey = (short) (~methodSeed & 0x5740 | ~0x5740 & methodSeed);
                    int biasSeed = SelectorSeed.value();
                    short methodBias = (short) ((~biasSeed | 0xffffdb36) & (biasSeed | 0x24c9));
                    int[] methodChars = new int[21];
                    CodePointReader methodReader = new CodePointReader("");
                    int methodLength = 0;
                    while (methodReader.hasNext()) {
                        int codePoint = methodReader.next();
                        GlyphCodec codec = GlyphCodec.of(codePoint);
                        int value = codec.toValue(codePoint);
                        // (k & i) + (k | i) equals k + i, so each character is key + index + value
                        // + bias, the last addition done by the same identity.
                        int sum = (methodKey & methodLength) + (methodKey | methodLength);
                        while (value != 0) {
                            int next = sum ^ value;
                            value = (value & sum) << 1;
                            sum = next;
                        }
                        methodChars[methodLength] = codec.fromValue((sum & methodBias) + (sum | methodBias));
                        methodLength = (methodLength | 1) + (methodLength & 1);
                    }
                    Method method = contextClass.getMethod(new String(methodChars, 0, methodLength), parameterTypes);
                    Object result;
                    try {
                        method.setAccessible(true);
                        result = method.invoke(context, arguments);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    Context applicationContext = (Context) result;
                    int permissionSeed = BiasSeed.value();
                    // checkSelfPermission returns PackageManager.PERMISSION_GRANTED, which is 0,
                    // when the permission is held, so any other result sends control into the
                    // second check.
                    if (ActivityCompat.checkSelfPermission(applicationContext,
                            StringVault.unmask("",
                            (short) ((~permissionSeed | 0x233a) & (permissionSeed | 0xffffdcc5)))) != 0) {
                        // The first permission is missing: the second one must be granted instead
                        Context fallbackContext = AppContextHolder.appContext;
                        int fallbackSeed = MixSeed.value();
                        short fallbackKey = (short) ((~fallbackSeed | 0x79f7) & (fallbackSeed | 0xffff8608));
                        short fallbackBias = (short) (MixSeed.value() ^ 0xffffb4b1);
                        int[] fallbackClassChars = new int[23];
                        CodePointReader fallbackClassReader = new CodePointReader("");
                        int fallbackClassLength = 0;
                        while (fallbackClassReader.hasNext()) {
                            int codePoint = fallbackClassReader.next();
                            GlyphCodec codec = GlyphCodec.of(codePoint);
                            // Each character is key + index + value - bias, where the first two
                            // terms are added through the (a & b) + (a | b) identity.
                            fallbackClassChars[fallbackClassLength] = codec.fromValue((fallbackKey & fallbackClassLength) + (fallbackKey | fallbackClassLength) + codec.toValue(codePoint) - fallbackBias);
                            fallbackClassLength++;
                        }
                        Class<?> fallbackClass = Class.forName(new String(fallbackClassChars, 0, fallbackClassLength));
                        Class[] fallbackTypes = new Class[0];
                        Object[] fallbackArguments = new Object[0];
                        short fallbackMethodKey = (short) (PadSeed.value() ^ 0x7767);
                        int[] fallbackMethodChars = new int[21];
                        CodePointReader fallbackMethodReader = new CodePointReader("");
                        int fallbackMethodLength = 0;
                        while (fallbackMethodReader.hasNext()) {
                            int codePoint = fallbackMethodReader.next();
                            GlyphCodec codec = GlyphCodec.of(codePoint);
                            // Each character is value - (key + index).
                            fallbackMethodChars[fallbackMethodLength] = codec.fromValue(codec.toValue(codePoint) - (fallbackMethodKey + fallbackMethodLength));
                            fallbackMethodLength++;
                        }
                        Method fallbackMethod = fallbackClass.getMethod(new String(fallbackMethodChars, 0, fallbackMethodLength), fallbackTypes);
                        Object fallbackResult;
                        try {
                            fallbackMethod.setAccessible(true);
                            fallbackResult = fallbackMethod.invoke(fallbackContext, fallbackArguments);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        Context fallbackApplicationContext = (Context) fallbackResult;
                        int permissionKeySeed = SelectorSeed.value();
                        short permissionKey = (short) (~permissionKeySeed & 0x1956 | ~0x1956 & permissionKeySeed);
                        int[] permissionChars = new int[41];
                        CodePointReader permissionReader = new CodePointReader("");
                        int permissionLength = 0;
                        while (permissionReader.hasNext()) {
                            int codePoint = permissionReader.next();
                            GlyphCodec codec = GlyphCodec.of(codePoint);
                            int value = codec.toValue(codePoint);
                            int addend = permissionKey;
                            int sum = addend;
                            while (addend != 0) {
                                int next = sum ^ addend;
                                addend = (addend & sum) << 1;
                                sum = next;
                            }
                            int carry = 1;
                            // The subtracted amount is 2*key + index; the doubling loop just above
                            // gives 2*key, and the carry loop below adds 1 to the index after the
                            // store.
                            permissionChars[permissionLength] = codec.fromValue(value - (sum + permissionLength));
                            while (carry != 0) {
                                int next = permissionLength ^ carry;
                                carry = (permissionLength & carry) << 1;
                                permissionLength = next;
                            }
                        }
                        // False is returned, and no looper or handler is touched, only when both
                        // permission checks fail; holding either permission is enough to go on.
                        if (ActivityCompat.checkSelfPermission(fallbackApplicationContext, new String(permissionChars, 0, permissionLength)) != 0) {
                            return false;
                        }
                    }
                    // The looper's source class comes from WordDecoder. Its method is found with
                    // getDeclaredMethod, so a non-public method can be used, and invoke(null)
                    // requires that method to be static.
                    Class<?> looperSourceClass = Class.forName(WordDecoder.decode("",
                            (short) (ShiftSeed.value() ^ 0x2690)));
                    Class[] looperTypes = new Class[0];
                    Object[] looperArguments = new Object[0];
                    int looperSeed = BiasSeed.value();
                    short looperKey = (short) (~looperSeed & ~0x5950 | 0x5950 & looperSeed);
                    int looperBiasSeed = BiasSeed.value();
                    short looperBias = (short) ((~looperBiasSeed | 0x9b1) & (looperBiasSeed | 0xfffff64e));
                    int[] looperChars = new int[13];
                    CodePointReader looperReader = new CodePointReader("");
                    int looperLength = 0;
                    while (looperReader.hasNext()) {
                        int codePoint = looperReader.next();
                        GlyphCodec codec = GlyphCodec.of(codePoint);
                        int value = codec.toValue(codePoint);
                        int sum = looperKey;
                        int carry = looperLength;
                        while (carry != 0) {
                            int next = sum ^ carry;
                            carry = (carry & sum) << 1;
                            sum = next;
                        }
                        // Each character is value - (key + index) - bias.
                        looperChars[looperLength] = codec.fromValue(value - sum - looperBias);
                        looperLength++;
                    }
                    Method looperMethod = looperSourceClass.getDeclaredMethod(new String(looperChars, 0, looperLength), looperTypes);
                    Object looperResult;
                    try {
                        looperMethod.setAccessible(true);
                        looperResult = looperMethod.invoke(null, looperArguments);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    Looper looper = (Looper) looperResult;
                    // The Handler bound to the obtained Looper and the LocationTrackerTask holding
                    // this session are created before the handler's class and method are looked
                    // up.
                    Handler handler = new Handler(looper);
                    LocationTrackerTask trackerTask = new LocationTrackerTask(this);
                    short handlerKey = (short) (MixSeed.value() ^ 0xffffedbe);
                    int handlerSeed = MixSeed.value();
                    short handlerBias = (short) (~handlerSeed & ~0x341c | 0x341c & handlerSeed);
                    int[] handlerChars = new int[18];
                    CodePointReader handlerReader = new CodePointReader("");
                    int handlerLength = 0;
                    while (handlerReader.hasNext()) {
                        int codePoint = handlerReader.next();
                        GlyphCodec codec = GlyphCodec.of(codePoint);
                        int value = codec.toValue(codePoint);
                        int sum = handlerKey;
                        int carry = handlerLength;
                        while (carry != 0) {
                            int next = sum ^ carry;
                            carry = (carry & sum) << 1;
                            sum = next;
                        }
                        int difference = value - sum;
                        // Each character is value - (key + index) + bias, with the bias added by
                        // the (a & b) + (a | b) identity.
                        handlerChars[handlerLength] = codec.fromValue((difference & handlerBias) + (difference | handlerBias));
                        int step = 1;
                        while (step != 0) {
                            int next = handlerLength ^ step;
                            step = (handlerLength & step) << 1;
                            handlerLength = next;
                        }
                    }
                    Class<?> handlerClass = Class.forName(new String(handlerChars, 0, handlerLength));
                    int taskTypeSeed = BiasSeed.value();
                    short taskTypeKey = (short) (~taskTypeSeed & ~0x11ba | 0x11ba & taskTypeSeed);
                    int[] taskTypeChars = new int[18];
                    CodePointReader taskTypeReader = new CodePointReader("");
                    int taskTypeLength = 0;
                    while (taskTypeReader.hasNext()) {
                        int codePoint = taskTypeReader.next();
                        GlyphCodec codec = GlyphCodec.of(codePoint);
                        int value = codec.toValue(codePoint);
                        int addend = taskTypeKey;
                        int sum = addend;
                        while (addend != 0) {
                            int next = sum ^ addend;
                            addend = (addend & sum) << 1;
                            sum = next;
                        }
                        int extra = taskTypeKey;
                        while (extra != 0) {
                            int next = sum ^ extra;
                            extra = (extra & sum) << 1;
                            sum = next;
                        }
                        // The key is doubled by the first loop and added once more by the second,
                        // so total is 3*key + index + value, for example 3*2 + 1 + value at key 2
                        // and index 1.
                        int total = sum + taskTypeLength;
                        while (value != 0) {
                            int next = total ^ value;
                            value = (value & total) << 1;
                            total = next;
                        }
                        taskTypeChars[taskTypeLength] = codec.fromValue(total);
                        taskTypeLength = (taskTypeLength | 1) + (taskTypeLength & 1);
                    }
                    // The single parameter type is loaded by name, so getMethod below finds only a
                    // public method taking exactly that type, and trackerTask must be an instance
                    // of it or invoke throws IllegalArgumentException.
                    Class[] handlerTypes = {Class.forName(new String(taskTypeChars, 0, taskTypeLength))};
                    Object[] handlerArguments = {trackerTask};
                    int handlerMethodSeed = CipherSeed.value();
                    short handlerMethodKey = (short) (~handlerMethodSeed & ~0x4964 | 0x4964 & handlerMethodSeed);
                    int[] handlerMethodChars = new int[4];
                    CodePointReader handlerMethodReader = new CodePointReader("");
                    int handlerMethodLength = 0;
                    while (handlerMethodReader.hasNext()) {
                        int codePoint = handlerMethodReader.next();
                        GlyphCodec codec = GlyphCodec.of(codePoint);
                        int value = codec.toValue(codePoint);
                        int addend = handlerMethodKey;
                        int sum = addend;
                        while (addend != 0) {
                            int next = sum ^ addend;
                            addend = (addend & sum) << 1;
                            sum = next;
                        }
                        int step = 1;
                        int extra = handlerMethodKey;
                        while (extra != 0) {
                            int next = sum ^ extra;
                            extra = (extra & sum) << 1;
                            sum = next;
                        }
                        // The subtracted amount is 3*key + index, built by the same doubling and
                        // adding loops as the type name above.
                        handlerMethodChars[handlerMethodLength] = codec.fromValue(value - (sum + handlerMethodLength));
                        while (step != 0) {
                            int next = handlerMethodLength ^ step;
                            step = (handlerMethodLength & step) << 1;
                            handlerMethodLength = next;
                        }
                    }
                    Method handlerMethod = handlerClass.getMethod(new String(handlerMethodChars, 0, handlerMethodLength), handlerTypes);
                    boolean scheduled;
                    try {
                        handlerMethod.setAccessible(true);
                        handlerMethod.invoke(handler, handlerArguments);
                        scheduled = true;
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    // True means only that the reflective call on the handler returned without
                    // throwing; this branch does not wait for the task itself to run.
                    return scheduled;
                }
                case 0x0004: {
                    String content = (String) params[0];
                    String signature = (String) params[1];
                    // Both hex strings are parsed into bytes and stored in the CONTENT slot; this
                    // branch returns null.
                    cryptoModule.storeKey(DataCodec.parseHexBytes(content), DataCodec.parseHexBytes(signature), KeySlot.CONTENT);
                    return null;
                }
                case 0x0005: {
                    SecureDeviceConfig response = (SecureDeviceConfig) params[0];
                    String deviceInfo = (String) params[1];
                    // verifyKeyResponse re-enters dispatchMain. Its boolean result is discarded,
                    // so only an exception from it stops this branch before signing.
                    verifyKeyResponse(response);
                    // signData runs in the SESSION slot over the response's encrypted data and
                    // KSN. The bytes are logged, then turned into the long session id.
                    byte[] sessionData = cryptoModule.signData(KeySlot.SESSION, response.getEncData(), response.getKsn());
                    String simpleName = getClass().getSimpleName();
                    int labelSeed = MaskSeed.value();
                    short labelKey = (short) (~labelSeed & 0x5c10 | ~0x5c10 & labelSeed);
                    int[] labelChars = new int[12];
                    CodePointReader labelReader = new CodePointReader("");
                    int labelLength = 0;
                    while (labelReader.hasNext()) {
                        int codePoint = labelReader.next();
                        GlyphCodec codec = GlyphCodec.of(codePoint);
                        int value = codec.toValue(codePoint);
                        // Each character is 2*key + index + value, the value added by the carry
                        // loop.
                        int sum = labelKey + labelKey + labelLength;
                        while (value != 0) {
                            int next = sum ^ value;
                            value = (value & sum) << 1;
                            sum = next;
                        }
                        labelChars[labelLength] = codec.fromValue(sum);
                        labelLength = (labelLength | 1) + (labelLength & 1);
                    }
                    SoftPosLogger.d(simpleName, new String(labelChars, 0, labelLength), sessionData);
                    long sessionId = DataCodec.bytesToLong(sessionData);
                    // The hash is computed from the caller's deviceInfo string, not from a freshly
                    // collected description as in the hash-check branch.
                    String deviceHash = computeDeviceHash(deviceInfo);
                    String hashLogName = getClass().getSimpleName();
                    StringBuilder builder = new StringBuilder();
                    short hashLabelKey = (short) (CipherSeed.value() ^ 0xffff9223);
                    int[] hashLabelChars = new int[14];
                    CodePointReader hashLabelReader = new CodePointReader("");
                    int hashLabelLength = 0;
                    while (hashLabelReader.hasNext()) {
                        int codePoint = hashLabelReader.next();
                        GlyphCodec codec = GlyphCodec.of(codePoint);
                        // (k | i) & (~k | ~i) is k XOR i, so each character is value - (key XOR
                        // index).
                        hashLabelChars[hashLabelLength] = codec.fromValue(codec.toValue(codePoint) - ((hashLabelKey | hashLabelLength) & (~hashLabelKey | ~hashLabelLength)));
                        hashLabelLength++;
                    }
                    SoftPosLogger.d(hashLogName, builder.append(new String(hashLabelChars, 0, hashLabelLength)).append(deviceHash).toString());
                    // The result copies encrypted data, terminal reference, response code and
                    // message from the response and adds the derived session id and device hash.
                    Environment2 result = new Environment2();
                    result.setSessionId(sessionId);
                    result.setEncData(response.getEncData());
                    result.setDeviceHash(deviceHash);
                    result.setTerminalReference(response.getTerminalReference());
                    result.setResponseCode(response.getResponseCode());
                    result.setResponseMessage(response.getResponseMessage());
                    return result;
                }
                case 0x0006: {
                    ApplicationInfo2 applicationInfo = new ApplicationInfo2();
                    int sdkSeed = BiasSeed.value();
                    short sdkKey = (short) (~sdkSeed & ~0x48c5 | 0x48c5 & sdkSeed);
                    int[] sdkChars = new int[10];
                    CodePointReader sdkReader = new CodePointReader("");
                    int sdkLength = 0;
                    while (sdkReader.hasNext()) {
                        int codePoint = sdkReader.next();
                        GlyphCodec codec = GlyphCodec.of(codePoint);
                        int value = codec.toValue(codePoint);
                        short tableKey = KeyTable.values[sdkLength % KeyTable.values.length];
                        int sum = sdkKey;
                        int carry = sdkLength;
                        while (carry != 0) {
                            int next = sum ^ carry;
                            carry = (carry & sum) << 1;
                            sum = next;
                        }
                        // Each character is value - (tableKey XOR (key + index)). The result is
                        // stored as the SDK label.
                        sdkChars[sdkLength] = codec.fromValue(value - (tableKey ^ sum));
                        sdkLength++;
                    }
                    applicationInfo.setSdkLabel(new String(sdkChars, 0, sdkLength));
                    applicationInfo.setUiName(SoftPosInfo.getUiName());
                    applicationInfo.setUiVersion(SoftPosInfo.getUiVersion());
                    applicationInfo.setAppVersionName(DeviceInfo4.getInstance().getAppVersionName());
                    applicationInfo.setSignatureHash(DeviceInfo4.getInstance().getSignatureHash());
                    Context context = AppContextHolder.appContext;
                    int classSeed = SelectorSeed.value();
                    short classKey = (short) (~classSeed & 0x4318 | ~0x4318 & classSeed);
                    int stepSeed = SelectorSeed.value();
                    short classStep = (short) ((~stepSeed | 0xffffeec9) & (stepSeed | 0x1136));
                    int[] classChars = new int[23];
                    CodePointReader classReader = new CodePointReader("");
                    int classLength = 0;
                    while (classReader.hasNext()) {
                        int codePoint = classReader.next();
                        GlyphCodec codec = GlyphCodec.of(codePoint);
                        int value = codec.toValue(codePoint);
                        int offset = classLength * classStep;
                        // The subtracted amount is (index*step) XOR key, since (~o | ~k) & (o | k)
                        // is o XOR k.
                        classChars[classLength] = codec.fromValue(value - ((~offset | ~classKey) & (offset | classKey)));
                        int carry = 1;
                        while (carry != 0) {
                            int next = classLength ^ carry;
                            carry = (classLength & carry) << 1;
                            classLength = next;
                        }
                    }
                    Class<?> contextClass = Class.forName(new String(classChars, 0, classLength));
                    Class[] parameterTypes = new Class[0];
                    Object[] arguments = new Object[0];
                    short methodKey = (short) (SelectorSeed.value() ^ 0x50);
                    short methodStep = (short) (SelectorSeed.value() ^ 0x5b84);
                    int[] methodChars = new int[14];
                    CodePointReader methodReader = new CodePointReader("");
                    int methodLength = 0;
                    while (methodReader.hasNext()) {
                        int codePoint = methodReader.next();
                        GlyphCodec codec = GlyphCodec.of(codePoint);
                        int value = codec.toValue(codePoint);
                        short tableKey = KeyTable.values[methodLength % KeyTable.values.length];
                        int offset = methodLength * methodStep + methodKey;
                        // Here the offset is index*step + key, and it is XORed with the cycling
                        // table entry before subtraction.
                        methodChars[methodLength] = codec.fromValue(value - (~offset & tableKey | ~tableKey & offset));
                        methodLength++;
                    }
                    Method method = contextClass.getMethod(new String(methodChars, 0, methodLength), parameterTypes);
                    Object result;
                    try {
                        method.setAccessible(true);
                        result = method.invoke(context, arguments);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    // The reflective result is cast to String, so the method found above must
                    // return a string or null.
                    applicationInfo.setContextInfo((String) result);
                    // getEnvironment is read twice. When it is null or PIN is off, a rebuilt
                    // string of at most five characters becomes the PIN version instead of the one
                    // from SoftPosPinManager.
                    if (HostGateway.getEnvironment() != null && HostGateway.getEnvironment().isPinEnabled()) {
                        applicationInfo.setPinVersion(SoftPosPinManager.getVersion());
                        return applicationInfo;
                    }
                    short versionKey = (short) (BiasSeed.value() ^ 0xffff8640);
                    int versionSeed = BiasSeed.value();
                    short versionStep = (short) (~versionSeed & ~0x26b0 | 0x26b0 & versionSeed);
                    int[] versionChars = new int[5];
                    CodePointReader versionReader = new CodePointReader("");
                    int versionLength = 0;
                    while (versionReader.hasNext()) {
                        int codePoint = versionReader.next();
                        GlyphCodec codec = GlyphCodec.of(codePoint);
                        int value = codec.toValue(codePoint);
                        int offset = versionLength * versionStep;
                        // Each character is (index*step XOR key) + value.
                        versionChars[versionLength] = codec.fromValue(((~offset | ~versionKey) & (offset | versionKey)) + value);
                        versionLength++;
                    }
                    applicationInfo.setPinVersion(new String(versionChars, 0, versionLength));
                    return applicationInfo;
                }
                case 0x0007: {
                    String nonce = (String) params[0];
                    String jwsResult = (String) params[1];

                    AttestationData attestation = new AttestationData();
                    attestation.setNonce(nonce);
                    attestation.setJwsResult(jwsResult);

                    // With the geo flag on, the location comes from getCurrentLocation, which
                    // re-enters dispatchMain. With it off, a point at latitude 0.0 and longitude
                    // 0.0 is stored, so the record still carries a location.
                    if (SoftPosInfo.isGeoCoordinates())
                    {
                        attestation.setLocation(getCurrentLocation());
                        return attestation;
                    }

                    GeoPoint emptyPoint = new GeoPoint();
                    emptyPoint.setLatitude(0.0);
                    emptyPoint.setLongitude(0.0);
                    attestation.setLocation(emptyPoint);
                    return attestation;
                }
                case 0x0008: {
                    byte[] encDeviceId = (byte[]) params[0];
                    // The 32-byte buffer is filled with SecureRandom output first. The copy below
                    // overwrites only bytes 0 to 15 with the start of encDeviceId, so bytes 16 to
                    // 31 stay random. encDeviceId must hold at least 16 bytes, or arraycopy
                    // throws, and any bytes past 16 are dropped.
                    byte[] padded = new byte[32];
                    new SecureRandom().nextBytes(padded);
                    String simpleName = getClass().getSimpleName();
                    StringBuilder builder = new StringBuilder();
                    int labelSeed = CipherSeed.value();
                    short labelKey = (short) ((~labelSeed | 0x32f) & (labelSeed | 0xfffffcd0));
                    short labelStep = (short) (CipherSeed.value() ^ 0xffff9cb4);
                    int[] labelChars = new int[20];
                    CodePointReader labelReader = new CodePointReader("");
                    int labelLength = 0;
                    while (labelReader.hasNext()) {
                        int codePoint = labelReader.next();
                        GlyphCodec codec = GlyphCodec.of(codePoint);
                        int value = codec.toValue(codePoint);
                        short tableKey = KeyTable.values[labelLength % KeyTable.values.length];
                        // The offset is 2*key + index*step. It is XORed with the table entry, and
                        // the value is added by the carry loop.
                        int offset = labelKey + labelKey + labelLength * labelStep;
                        int sum = ~offset & tableKey | ~tableKey & offset;
                        while (value != 0) {
                            int next = sum ^ value;
                            value = (sum & value) << 1;
                            sum = next;
                        }
                        labelChars[labelLength] = codec.fromValue(sum);
                        labelLength++;
                    }
                    SoftPosLogger.d(simpleName, builder.append(new String(labelChars, 0, labelLength)).append(encDeviceId.length).toString());
                    System.arraycopy(encDeviceId, 0, padded, 0, 16);
                    return DataCodec.bytesToHexDigits(padded);
                }
                case 0x0009:
                    // Takes the next encrypted entry from the shared EncryptedLogQueue singleton,
                    // unwraps it with the engine, and returns the bytes as uppercase hex.
                    return DataCodec.bytesToUpperHex(cryptoModule.unwrap(EncryptedLogQueue.getInstance().pollEncrypted()));
                case 0x000a: {
                    DeviceInfo2 deviceInfo = new DeviceInfo2();
                    int platformSeed = ShiftSeed.value();
                    // The platform text is rebuilt with a ShiftSeed key. The rest are Build
                    // constants and identifiers from the DeviceInfo4 singleton: the flag false
                    // gives the primary device id, true the alternate one.
                    deviceInfo.setPlatform(ApplicationInfo2.decode("", (short) ((~platformSeed | 0xffffd0a0) & (platformSeed | 0x2f5f))));
                    deviceInfo.setOsVersion(Build.VERSION.RELEASE);
                    deviceInfo.setFingerprint(Build.FINGERPRINT);
                    deviceInfo.setManufacturer(Build.MANUFACTURER);
                    deviceInfo.setModel(Build.MODEL);
                    DeviceInfo4 deviceData = DeviceInfo4.getInstance();
                    deviceInfo.setPrimaryDeviceId(deviceData.getDeviceId(false));
                    deviceInfo.setHardwareId(deviceData.getHardwareId());
                    deviceInfo.setInstallId(deviceData.getInstallId());
                    deviceInfo.setAlternateDeviceId(deviceData.getDeviceId(true));
                    return deviceInfo;
                }
                case 0x000b:
                    return cryptoModule.getProvider();
                case 0x000c: {
                    GeoPoint location = new GeoPoint();
                    // The tracker's current location is used when it is enabled. Otherwise the
                    // last known one is used if the tracker is available and it is not null. With
                    // neither, the GeoPoint keeps its default coordinates. Each coordinate comes
                    // from a separate getter call.
                    if (locationState.isEnabled())
                    {
                        location.setLatitude(locationState.getLocation().getLatitude());
                        location.setLongitude(locationState.getLocation().getLongitude());
                    }
                    else if (locationState.isAvailable() && (locationState.getLastKnownLocation() != null))
                    {
                        location.setLatitude(locationState.getLastKnownLocation().getLatitude());
                        location.setLongitude(locationState.getLastKnownLocation().getLongitude());
                    }
                    return location;
                }
                case 0x000d: {
                    // Each of the two permissions is checked against its own Context obtained by
                    // reflection. A name is added only when its check is not PERMISSION_GRANTED,
                    // so the list is empty when both are held, and has the first name before the
                    // second when both are missing.
                    ArrayList<String> missingPermissions = new ArrayList<>();
                    Context context = AppContextHolder.appContext;
                    short classKey = (short) (ShiftSeed.value() ^ 0x7ab6);
                    int biasSeed = ShiftSeed.value();
                    short classBias = (short) (~biasSeed & 0x4af1 | ~0x4af1 & biasSeed);
                    int[] classChars = new int[23];
                    CodePointReader classReader = new CodePointReader("");
                    int classLength = 0;
                    while (classReader.hasNext()) {
                        int codePoint = classReader.next();
                        GlyphCodec codec = GlyphCodec.of(codePoint);
                        int value = codec.toValue(codePoint);
                        int sum = classKey;
                        int carry = classLength;
                        while (carry != 0) {
                            int next = sum ^ carry;
                            carry = (carry & sum) << 1;
                            sum = next;
                        }
                        // Each character is key + index + value + bias.
                        classChars[classLength] = codec.fromValue(sum + value + classBias);
                        classLength++;
                    }
                    Class<?> contextClass = Class.forName(new String(classChars, 0, classLength));
                    Class[] parameterTypes = new Class[0];
                    Object[] arguments = new Object[0];
                    int methodSeed = MixSeed.value();
                    short methodKey = (short) (~methodSeed & ~0x5c75 | 0x5c75 & methodSeed);
                    int[] methodChars = new int[21];
                    CodePointReader methodReader = new CodePointReader("");
                    int methodLength = 0;
                    while (methodReader.hasNext()) {
                        int codePoint = methodReader.next();
                        GlyphCodec codec = GlyphCodec.of(codePoint);
                        int value = codec.toValue(codePoint);
                        // (k & i) + (k | i) equals k + i, so each character is key + index +
                        // value.
                        int sum = (methodKey & methodLength) + (methodKey | methodLength);
                        while (value != 0) {
                            int next = sum ^ value;
                            value = (value & sum) << 1;
                            sum = next;
                        }
                        methodChars[methodLength] = codec.fromValue(sum);
                        methodLength++;
                    }
                    Method method = contextClass.getMethod(new String(methodChars, 0, methodLength), parameterTypes);
                    Object result;
                    try {
                        method.setAccessible(true);
                        result = method.invoke(context, arguments);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    Context applicationContext = (Context) result;
                    int permissionSeed = PadSeed.value();
                    // DualKeyDecoder receives two keys, both derived from separate PadSeed reads.
                    String firstPermission = DualKeyDecoder.decode("",
                            (short) ((~permissionSeed | 0xffff8bec) & (permissionSeed | 0x7413)), (short) (PadSeed.value() ^ 0xcc0));
                    if (ActivityCompat.checkSelfPermission(applicationContext, firstPermission) != 0) {
                        missingPermissions.add(firstPermission);
                    }
                    Context secondContext = AppContextHolder.appContext;
                    int secondClassSeed = SaltSeed.value();
                    short secondClassKey = (short) (~secondClassSeed & 0x6b23 | ~0x6b23 & secondClassSeed);
                    int[] secondClassChars = new int[23];
                    CodePointReader secondClassReader = new CodePointReader("");
                    int secondClassLength = 0;
                    while (secondClassReader.hasNext()) {
                        int codePoint = secondClassReader.next();
                        GlyphCodec codec = GlyphCodec.of(codePoint);
                        // Each character is value - (key + index); the index steps by one through
                        // the (i | 1) + (i & 1) identity.
                        secondClassChars[secondClassLength] = codec.fromValue(codec.toValue(codePoint) - (secondClassKey + secondClassLength));
                        secondClassLength = (secondClassLength | 1) + (secondClassLength & 1);
                    }
                    Class<?> secondContextClass = Class.forName(new String(secondClassChars, 0, secondClassLength));
                    Class[] secondTypes = new Class[0];
                    Object[] secondArguments = new Object[0];
                    short secondMethodKey = (short) (ShiftSeed.value() ^ 0x6495);
                    int[] secondMethodChars = new int[21];
                    CodePointReader secondMethodReader = new CodePointReader("");
                    int secondMethodLength = 0;
                    while (secondMethodReader.hasNext()) {
                        int codePoint = secondMethodReader.next();
                        GlyphCodec codec = GlyphCodec.of(codePoint);
                        int value = codec.toValue(codePoint);
                        // The subtracted amount is 2*key + index.
                        int sum = secondMethodKey + secondMethodKey;
                        int carry = secondMethodLength;
                        while (carry != 0) {
                            int next = sum ^ carry;
                            carry = (sum & carry) << 1;
                            sum = next;
                        }
                        secondMethodChars[secondMethodLength] = codec.fromValue(value - sum);
                        secondMethodLength++;
                    }
                    Method secondMethod = secondContextClass.getMethod(new String(secondMethodChars, 0, secondMethodLength), secondTypes);
                    Object secondResult;
                    try {
                        secondMethod.setAccessible(true);
                        secondResult = secondMethod.invoke(secondContext, secondArguments);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    Context secondApplicationContext = (Context) secondResult;
                    int secondPermissionSeed = SaltSeed.value();
                    short secondPermissionKey = (short) (~secondPermissionSeed & 0xf9 | ~0xf9 & secondPermissionSeed);
                    int[] secondPermissionChars = new int[41];
                    CodePointReader secondPermissionReader = new CodePointReader("");
                    int secondPermissionLength = 0;
                    while (secondPermissionReader.hasNext()) {
                        int codePoint = secondPermissionReader.next();
                        GlyphCodec codec = GlyphCodec.of(codePoint);
                        // Each character is (key XOR index) + value, the XOR written in its
                        // two-clause form.
                        secondPermissionChars[secondPermissionLength] = codec.fromValue(((secondPermissionKey | secondPermissionLength) & (~secondPermissionKey | ~secondPermissionLength)) + codec.toValue(codePoint));
                        int carry = 1;
                        while (carry != 0) {
                            int next = secondPermissionLength ^ carry;
                            carry = (secondPermissionLength & carry) << 1;
                            secondPermissionLength = next;
                        }
                    }
                    String secondPermission = new String(secondPermissionChars, 0, secondPermissionLength);
                    if (ActivityCompat.checkSelfPermission(secondApplicationContext, secondPermission) != 0) {
                        missingPermissions.add(secondPermission);
                    }
                    return missingPermissions;
                }
                case 0x000e: {
                    String encAuthData = (String) params[0];
                    String ksn = (String) params[1];
                    // Stale tasks are drained before a new sealed message is queued further down.
                    TaskScheduler.drainStaleTasks();
                    int sourceSeed = MaskSeed.value();
                    int sourceBiasSeed = MaskSeed.value();
                    // ShiftDecoder gives the first class name from two MaskSeed keys. Its method
                    // name, at most two characters, is found with getDeclaredMethod and invoked
                    // statically.
                    Class<?> firstSourceClass = Class.forName(ShiftDecoder.decode("",
                            (short) ((~sourceSeed | 0xffffa994) & (sourceSeed | 0x566b)), (short) (~sourceBiasSeed & 0x5dc4 | ~0x5dc4 & sourceBiasSeed)));
                    Class[] firstTypes = new Class[0];
                    Object[] firstArguments = new Object[0];
                    short firstKey = (short) (MixSeed.value() ^ 0xfffff0a0);
                    int firstBiasSeed = MixSeed.value();
                    short firstBias = (short) (~firstBiasSeed & ~0xb46 | 0xb46 & firstBiasSeed);
                    int[] firstMethodChars = new int[2];
                    CodePointReader firstMethodReader = new CodePointReader("");
                    int firstMethodLength = 0;
                    while (firstMethodReader.hasNext()) {
                        int codePoint = firstMethodReader.next();
                        GlyphCodec codec = GlyphCodec.of(codePoint);
                        int value = codec.toValue(codePoint);
                        int sum = firstKey;
                        int carry = firstMethodLength;
                        while (carry != 0) {
                            int next = sum ^ carry;
                            carry = (sum & carry) << 1;
                            sum = next;
                        }
                        int difference = value - sum;
                        int extra = firstBias;
                        while (extra != 0) {
                            int next = difference ^ extra;
                            extra = (difference & extra) << 1;
                            difference = next;
                        }
                        // Each character is value - (key + index) + bias.
                        firstMethodChars[firstMethodLength] = codec.fromValue(difference);
                        // (i & 1) + (i | 1) is i + 1, the same increment with its terms swapped.
                        firstMethodLength = (firstMethodLength & 1) + (firstMethodLength | 1);
                    }
                    Method firstMethod = firstSourceClass.getDeclaredMethod(new String(firstMethodChars, 0, firstMethodLength), firstTypes);
                    Object firstResult;
                    try {
                        firstMethod.setAccessible(true);
                        firstResult = firstMethod.invoke(null, firstArguments);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    // Both reflective results are cast to String and later joined into the queued
                    // message.
                    String firstValue = (String) firstResult;
                    short secondKey = (short) (PadSeed.value() ^ 0x3918);
                    int[] secondClassChars = new int[25];
                    CodePointReader secondClassReader = new CodePointReader("");
                    int secondClassLength = 0;
                    while (secondClassReader.hasNext()) {
                        int codePoint = secondClassReader.next();
                        GlyphCodec codec = GlyphCodec.of(codePoint);
                        int value = codec.toValue(codePoint);
                        // doubled plus key through the (a & b) + (a | b) identity is 3*key; the
                        // index and value are then added.
                        int doubled = secondKey + secondKey;
                        int sum = (doubled & secondKey) + (doubled | secondKey);
                        int carry = secondClassLength;
                        while (carry != 0) {
                            int next = sum ^ carry;
                            carry = (carry & sum) << 1;
                            sum = next;
                        }
                        secondClassChars[secondClassLength] = codec.fromValue(sum + value);
                        secondClassLength++;
                    }
                    Class<?> secondSourceClass = Class.forName(new String(secondClassChars, 0, secondClassLength));
                    Class[] secondTypes = new Class[0];
                    Object[] secondArguments = new Object[0];
                    int secondMethodSeed = SelectorSeed.value();
                    Method secondMethod = secondSourceClass.getDeclaredMethod(XorDecoder.decode("",
                            (short) ((~secondMethodSeed | 0xfffff4a1) & (secondMethodSeed | 0xb5e))), secondTypes);
                    Object secondResult;
                    try {
                        secondMethod.setAccessible(true);
                        secondResult = secondMethod.invoke(null, secondArguments);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    String secondValue = (String) secondResult;
                    int randomSeed = ShiftSeed.value();
                    short randomKey = (short) ((~randomSeed | 0xffffeecd) & (randomSeed | 0x1132));
                    int[] randomClassChars = new int[26];
                    CodePointReader randomClassReader = new CodePointReader("");
                    int randomClassLength = 0;
                    while (randomClassReader.hasNext()) {
                        int codePoint = randomClassReader.next();
                        GlyphCodec codec = GlyphCodec.of(codePoint);
                        randomClassChars[randomClassLength] = codec.fromValue(randomKey + randomKey + randomClassLength + codec.toValue(codePoint));
                        randomClassLength = (randomClassLength | 1) + (randomClassLength & 1);
                    }
                    Class<?> randomClass = Class.forName(new String(randomClassChars, 0, randomClassLength));
                    Class[] randomTypes = new Class[0];
                    Object[] randomArguments = new Object[0];
                    // getConstructor with no types needs a public no-argument constructor, and the
                    // cast below requires the instance to be a SecureRandom, or it throws
                    // ClassCastException.
                    Constructor<?> constructor = randomClass.getConstructor(randomTypes);
                    Object randomInstance;
                    try {
                        constructor.setAccessible(true);
                        randomInstance = constructor.newInstance(randomArguments);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    // nextInt(Integer.MAX_VALUE) returns a value from 0 to Integer.MAX_VALUE - 1.
                    // The same token goes to the worker thread and to DeferredCall.
                    int token = ((SecureRandom) randomInstance).nextInt(Integer.MAX_VALUE);
                    Thread worker = new ReflectiveRunnerThread(token, firstValue, secondValue);
                    // The worker is created but not yet started, so getId() already gives its id.
                    // DeferredCall combines token and id into the code that starts the message.
                    int threadCode = DeferredCall.invokeReflective(token, worker.getId());
                    // Building the message, queuing it and starting the worker all happen under
                    // the pendingTasks lock. The sealed message is therefore in the list before
                    // worker.start(), and no other block synchronized on that list can run in
                    // between.
                    synchronized (TaskScheduler.pendingTasks) {
                        long threadId = worker.getId();
                        StringBuilder builder = new StringBuilder().append("").append(threadCode);
                        short separatorKey = (short) (SaltSeed.value() ^ 0xb66);
                        int[] separatorChars = new int[1];
                        CodePointReader separatorReader = new CodePointReader("");
                        int separatorLength = 0;
                        while (separatorReader.hasNext()) {
                            int codePoint = separatorReader.next();
                            GlyphCodec codec = GlyphCodec.of(codePoint);
                            separatorChars[separatorLength] = codec.fromValue(codec.toValue(codePoint) - (separatorKey ^ separatorLength));
                            int carry = 1;
                            while (carry != 0) {
                                int next = separatorLength ^ carry;
                                carry = (carry & separatorLength) << 1;
                                separatorLength = next;
                            }
                        }
                        String separator = new String(separatorChars, 0, separatorLength);
                        String prefix = builder.append(separator).toString();
                        StringBuilder messageBuilder = new StringBuilder().append(prefix);
                        // The cast narrows the long thread id to its low 32 bits before it is
                        // passed to the converter method as an int.
                        int threadIdValue = (int) threadId;
                        short converterKey = (short) (SaltSeed.value() ^ 0x762);
                        int[] converterClassChars = new int[25];
                        CodePointReader converterClassReader = new CodePointReader("");
                        int converterClassLength = 0;
                        while (converterClassReader.hasNext()) {
                            int codePoint = converterClassReader.next();
                            GlyphCodec codec = GlyphCodec.of(codePoint);
                            int value = codec.toValue(codePoint);
                            short tableKey = KeyTable.values[converterClassLength % KeyTable.values.length];
                            int offset = converterKey + converterClassLength;
                            // The offset is key + index, XORed with the table entry and subtracted
                            // from the value.
                            converterClassChars[converterClassLength] = codec.fromValue(value - (offset & ~tableKey | ~offset & tableKey));
                            int carry = 1;
                            while (carry != 0) {
                                int next = converterClassLength ^ carry;
                                carry = (carry & converterClassLength) << 1;
                                converterClassLength = next;
                            }
                        }
                        Class<?> converterClass = Class.forName(new String(converterClassChars, 0, converterClassLength));
                        Class[] converterTypes = {int.class};
                        Object[] converterArguments = {threadIdValue};
                        short converterMethodKey = (short) (CipherSeed.value() ^ 0xffff92ad);
                        short converterMethodStep = (short) (CipherSeed.value() ^ 0xfffffafe);
                        int[] converterMethodChars = new int[2];
                        CodePointReader converterMethodReader = new CodePointReader("");
                        int converterMethodLength = 0;
                        while (converterMethodReader.hasNext()) {
                            int codePoint = converterMethodReader.next();
                            GlyphCodec codec = GlyphCodec.of(codePoint);
                            int value = codec.toValue(codePoint);
                            int offset = converterMethodLength * converterMethodStep;
                            // The subtracted amount is (index*step) XOR key; the method name has
                            // at most two characters.
                            converterMethodChars[converterMethodLength] = codec.fromValue(value - ((offset | converterMethodKey) & (~offset | ~converterMethodKey)));
                            int carry = 1;
                            while (carry != 0) {
                                int next = converterMethodLength ^ carry;
                                carry = (carry & converterMethodLength) << 1;
                                converterMethodLength = next;
                            }
                        }
                        Method converterMethod = converterClass.getDeclaredMethod(new String(converterMethodChars, 0, converterMethodLength), converterTypes);
                        Object converterResult;
                        try {
                            converterMethod.setAccessible(true);
                            converterResult = converterMethod.invoke(null, converterArguments);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        // The message is joined in this order: threadCode, separator, converter
                        // result, separator, firstValue, separator, secondValue, separator, then
                        // the numeric value appended last.
                        String withFirstValue = messageBuilder.append(((Integer) converterResult).intValue()).append(separator).toString() + firstValue + separator;
                        String withSecondValue = withFirstValue + secondValue + separator;
                        StringBuilder finalBuilder = new StringBuilder().append(withSecondValue);
                        long numericValue = 0L;
                        // The numeric lookup has its own try so that its failure does not stop the
                        // message from being sealed and queued; the Long cast expects a static
                        // no-argument method.
                        try {
                            int numericSeed = BiasSeed.value();
                            Class<?> numericClass = Class.forName(RollDecoder.decode("",
                                    (short) (~numericSeed & ~0x6fcb | 0x6fcb & numericSeed), (short) (BiasSeed.value() ^ 0xffff9bd3)));
                            int numericKeySeed = CipherSeed.value();
                            short numericKey = (short) ((~numericKeySeed | 0x34c2) & (numericKeySeed | 0xffffcb3d));
                            short numericStep = (short) (CipherSeed.value() ^ 0xffffe3f4);
                            int[] numericChars = new int[17];
                            CodePointReader numericReader = new CodePointReader("");
                            int numericLength = 0;
                            while (numericReader.hasNext()) {
                                int codePoint = numericReader.next();
                                GlyphCodec codec = GlyphCodec.of(codePoint);
                                // Precedence gives ((index*step) XOR key) + value for each
                                // character.
                                numericChars[numericLength] = codec.fromValue((numericLength * numericStep ^ numericKey) + codec.toValue(codePoint));
                                numericLength = (numericLength | 1) + (numericLength & 1);
                            }
                            numericValue = (Long) numericClass.getMethod(new String(numericChars, 0, numericLength)).invoke(null);
                        } catch (Exception e) {
                            // the value stays 0 when the lookup fails
                        }
                        // sealMessage turns the finished text into bytes, which join the shared
                        // pendingTasks list.
                        byte[] sealed = TaskScheduler.sealMessage(finalBuilder.append(numericValue).toString());
                        TaskScheduler.pendingTasks.add(sealed);
                        worker.start();
                    }
                    // After the worker starts, the auth data and KSN are parsed from hex and
                    // signed in the SESSION slot. The session id is read from offset 0 and the
                    // nonce from offset 8 of the result.
                    byte[] sessionData = cryptoModule.signData(KeySlot.SESSION, DataCodec.parseHexBytes(encAuthData), DataCodec.parseHexBytes(ksn));
                    Long sessionId = DataCodec.bytesToLongAt(sessionData, 0);
                    Long nonce = DataCodec.bytesToLongAt(sessionData, 8);
                    SessionState2 session = new SessionState2();
                    session.setNonce(nonce);
                    session.setSessionId(sessionId);
                    // These setters get newly parsed arrays, not the ones passed to signData,
                    // because parseHexBytes is called again.
                    session.setEncSessionData(DataCodec.parseHexBytes(encAuthData));
                    session.setKsn(DataCodec.parseHexBytes(ksn));
                    return session;
                }
                case 0x000f: {
                    int keyId = (Integer) params[0];
                    // The first argument is unboxed from Integer, so a null or non-Integer value
                    // throws. The generated key comes back as hex digits.
                    return DataCodec.bytesToHexDigits(cryptoModule.generateKey(keyId));
                }
                case 0x0010: {
                    Context context = AppContextHolder.appContext;
                    short classKey = (short) (PadSeed.value() ^ 0x4d68);
                    int stepSeed = PadSeed.value();
                    short classStep = (short) (~stepSeed & 0x2c5e | ~0x2c5e & stepSeed);
                    int[] classChars = new int[23];
                    CodePointReader classReader = new CodePointReader("");
                    int classLength = 0;
                    while (classReader.hasNext()) {
                        int codePoint = classReader.next();
                        GlyphCodec codec = GlyphCodec.of(codePoint);
                        int value = codec.toValue(codePoint);
                        short tableKey = KeyTable.values[classLength % KeyTable.values.length];
                        // The sum is 2*key plus index*step, added by the carry loop. The table
                        // entry is XORed in, then the value is added.
                        int sum = classKey + classKey;
                        int offset = classLength * classStep;
                        while (offset != 0) {
                            int next = sum ^ offset;
                            offset = (sum & offset) << 1;
                            sum = next;
                        }
                        classChars[classLength] = codec.fromValue((tableKey ^ sum) + value);
                        int carry = 1;
                        while (carry != 0) {
                            int next = classLength ^ carry;
                            carry = (classLength & carry) << 1;
                            classLength = next;
                        }
                    }
                    Class<?> contextClass = Class.forName(new String(classChars, 0, classLength));
                    Class[] parameterTypes = new Class[0];
                    Object[] arguments = new Object[0];
                    int methodSeed = BiasSeed.value();
                    short methodKey = (short) ((~methodSeed | 0xe9e) & (methodSeed | 0xfffff161));
                    int[] methodChars = new int[21];
                    CodePointReader methodReader = new CodePointReader("");
                    int methodLength = 0;
                    while (methodReader.hasNext()) {
                        int codePoint = methodReader.next();
                        GlyphCodec codec = GlyphCodec.of(codePoint);
                        int value = codec.toValue(codePoint);
                        short tableKey = KeyTable.values[methodLength % KeyTable.values.length];
                        int sum = methodKey + methodKey;
                        int carry = methodLength;
                        while (carry != 0) {
                            int next = sum ^ carry;
                            carry = (sum & carry) << 1;
                            sum = next;
                        }
                        // 2*key + index is XORed with the table entry, and the value is added by
                        // the loop below.
                        int mixed = tableKey ^ sum;
                        while (value != 0) {
                            int next = mixed ^ value;
                            value = (mixed & value) << 1;
                            mixed = next;
                        }
                        methodChars[methodLength] = codec.fromValue(mixed);
                        int step = 1;
                        while (step != 0) {
                            int next = methodLength ^ step;
                            step = (step & methodLength) << 1;
                            methodLength = next;
                        }
                    }
                    Method method = contextClass.getMethod(new String(methodChars, 0, methodLength), parameterTypes);
                    Object result;
                    try {
                        method.setAccessible(true);
                        result = method.invoke(context, arguments);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    Context applicationContext = (Context) result;
                    int serviceSeed = CipherSeed.value();
                    short serviceKey = (short) ((~serviceSeed | 0x28c9) & (serviceSeed | 0xffffd736));
                    int serviceBiasSeed = CipherSeed.value();
                    short serviceBias = (short) (~serviceBiasSeed & ~0x31a0 | 0x31a0 & serviceBiasSeed);
                    int[] serviceChars = new int[8];
                    CodePointReader serviceReader = new CodePointReader("");
                    int serviceLength = 0;
                    while (serviceReader.hasNext()) {
                        int codePoint = serviceReader.next();
                        GlyphCodec codec = GlyphCodec.of(codePoint);
                        int value = codec.toValue(codePoint);
                        int offset = serviceKey + serviceLength;
                        // Each character is value + key + index + bias: the first addition uses
                        // the (a & b) + (a | b) identity, the bias the carry loop.
                        int sum = (offset & value) + (value | offset);
                        int extra = serviceBias;
                        while (extra != 0) {
                            int next = sum ^ extra;
                            extra = (extra & sum) << 1;
                            sum = next;
                        }
                        serviceChars[serviceLength] = codec.fromValue(sum);
                        int carry = 1;
                        while (carry != 0) {
                            int next = serviceLength ^ carry;
                            carry = (serviceLength & carry) << 1;
                            serviceLength = next;
                        }
                    }
                    String serviceName = new String(serviceChars, 0, serviceLength);
                    int lookupSeed = MaskSeed.value();
                    short lookupKey = (short) ((~lookupSeed | 0xffffcd4e) & (lookupSeed | 0x32b1));
                    int[] lookupClassChars = new int[23];
                    CodePointReader lookupClassReader = new CodePointReader("");
                    int lookupClassLength = 0;
                    while (lookupClassReader.hasNext()) {
                        int codePoint = lookupClassReader.next();
                        GlyphCodec codec = GlyphCodec.of(codePoint);
                        int value = codec.toValue(codePoint);
                        int offset = (lookupKey & lookupClassLength) + (lookupKey | lookupClassLength);
                        // Each character is value + key + index.
                        lookupClassChars[lookupClassLength] = codec.fromValue((offset & value) + (value | offset));
                        lookupClassLength++;
                    }
                    Class<?> lookupClass = Class.forName(new String(lookupClassChars, 0, lookupClassLength));
                    int typeSeed = CipherSeed.value();
                    int typeBiasSeed = CipherSeed.value();
                    // The lookup method takes one parameter whose type is loaded by name. It is
                    // called on the application context with the rebuilt service name, and its
                    // result is cast to LocationManager.
                    Class[] lookupTypes = {Class.forName(DualKeyDecoder.decode("",
                            (short) ((~typeSeed | 0x426a) & (typeSeed | 0xffffbd95)),
                            (short) ((~typeBiasSeed | 0x539d) & (typeBiasSeed | 0xffffac62))))};
                    Object[] lookupArguments = {serviceName};
                    int lookupMethodSeed = MixSeed.value();
                    Method lookupMethod = lookupClass.getMethod(KeyedDecoder.decode("",
                            (short) (~lookupMethodSeed & ~0x7a90 | 0x7a90 & lookupMethodSeed)), lookupTypes);
                    Object lookupResult;
                    try {
                        lookupMethod.setAccessible(true);
                        lookupResult = lookupMethod.invoke(applicationContext, lookupArguments);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    LocationManager manager = (LocationManager) lookupResult;
                    boolean enabled = false;
                    // A null manager gives false. Otherwise the answer is isProviderEnabled for a
                    // provider name taken from StringVault.
                    if (manager != null)
                    {
                        int providerSeed = MixSeed.value();
                        enabled = manager.isProviderEnabled(StringVault.reveal("",
                                (short) ((~providerSeed | 0x3111) & (providerSeed | 0xffffceee))));
                    }
                    return enabled;
                }
                case 0x0011:
                    // True when the tracker reports itself enabled or available; this branch makes
                    // no permission or provider check.
                    return (locationState.isEnabled() || locationState.isAvailable());
                case 0x0012: {
                    ApiResponse keyResponse = (ApiResponse) params[0];
                    String encryptedKey = keyResponse.getEncryptedKey();
                    int referenceSeed = MaskSeed.value();
                    short referenceKey = (short) (~referenceSeed & 0x64d | ~0x64d & referenceSeed);
                    int[] referenceChars = new int[16];
                    CodePointReader referenceReader = new CodePointReader("");
                    int referenceLength = 0;
                    while (referenceReader.hasNext()) {
                        int codePoint = referenceReader.next();
                        GlyphCodec codec = GlyphCodec.of(codePoint);
                        int value = codec.toValue(codePoint);
                        int offset = referenceKey ^ referenceLength;
                        // Each character is (key XOR index) + value. The result is the reference
                        // string that the encrypted key is compared with.
                        referenceChars[referenceLength] = codec.fromValue((offset & value) + (value | offset));
                        int carry = 1;
                        while (carry != 0) {
                            int next = referenceLength ^ carry;
                            carry = (referenceLength & carry) << 1;
                            referenceLength = next;
                        }
                    }
                    // Key storage is skipped only when the encrypted key equals the reference
                    // string, ignoring case. feedData and signature verification run either way.
                    if (!encryptedKey.equalsIgnoreCase(new String(referenceChars, 0, referenceLength)))
                    {
                        CryptoEngine engine = this.cryptoModule;
                        short digestKey = (short) (CipherSeed.value() ^ 0xffff99f7);
                        int digestBiasSeed = CipherSeed.value();
                        short digestBias = (short) ((~digestBiasSeed | 0x7bbd) & (digestBiasSeed | 0xffff8442));
                        int[] digestChars = new int[7];
                        CodePointReader digestReader = new CodePointReader("");
                        int digestLength = 0;
                        while (digestReader.hasNext()) {
                            int codePoint = digestReader.next();
                            GlyphCodec codec = GlyphCodec.of(codePoint);
                            // Each character is value - (key + index) - bias. The result names the
                            // MessageDigest algorithm, and an unknown name throws
                            // NoSuchAlgorithmException.
                            digestChars[digestLength] = codec.fromValue(codec.toValue(codePoint) - (digestKey + digestLength) - digestBias);
                            digestLength = (digestLength | 1) + (digestLength & 1);
                        }
                        // The key id is upper-cased in the default locale and hashed as UTF-8
                        // bytes. The digest and a clone of the parsed encrypted key go into the
                        // KEY_RESPONSE slot.
                        engine.storeKey(MessageDigest.getInstance(new String(digestChars, 0, digestLength))
                                        .digest(keyResponse.getKeyId().toUpperCase().getBytes(StandardCharsets.UTF_8)),
                                (byte[]) DataCodec.parseHexBytes(keyResponse.getEncryptedKey()).clone(),
                                KeySlot.KEY_RESPONSE);
                    }

                    cryptoModule.feedData(keyResponse.getKeyBundle());

                    // The result is the engine's verdict on the key block and its metadata, passed
                    // in the order the response getters appear here.
                    return cryptoModule.verifySignature(keyResponse.getKeyBlock(), keyResponse.getKeyIndex(), keyResponse.getKeyVersion(),
                            keyResponse.getKeyAlgorithm(), keyResponse.getKeyLength(), keyResponse.getKeyCheck(), keyResponse.getKsn(),
                            keyResponse.getIssuerCertificate(), keyResponse.getPublicKey(), keyResponse.getModulus(),
                            keyResponse.getExponent(), keyResponse.getSignature(), keyResponse.getTimestamp());
                }
                default:
                    return null;
            }
        } catch (Throwable thrown) {
            // Every Throwable, including errors from the engine and failed reflective lookups, is
            // rethrown with its original type.
            throw sneakyThrow(thrown);
        }
    }

    public ApplicationInfo2 getDeviceEnvironment() {
        // Each wrapper below passes a fixed selector. The branch it reaches is set by the
        // remainder computed in dispatchMain, and the cast of the result must match that branch's
        // return type.
        return (ApplicationInfo2) dispatchMain(0x34EB);
    }

    public String getKeyById(int keyId) {
        // keyId is boxed to Integer for the params array.
        return (String) dispatchMain(0x134B, keyId);
    }

    public String getDeviceId() {
        return (String) dispatchMain(0x1C40D);
    }

    public boolean isLocationAvailable() {
        // Unboxing the returned Boolean throws NullPointerException if the chosen branch yields
        // null.
        return (Boolean) dispatchMain(0xF54D);
    }

    public Environment2 unwrap(SecureDeviceConfig response, String deviceInfo) throws Throwable {
        // Delegates unchanged, so both methods use one selector.
        return buildTransactionResult(response, deviceInfo);
    }

    public Environment2 buildTransactionResult(SecureDeviceConfig response, String deviceInfo) throws Throwable {
        return (Environment2) dispatchMain(0xC05D, response, deviceInfo);
    }

    protected boolean verifyKeyResponse(ApiResponse keyResponse) throws Throwable {
        // Called from the branch that builds an Environment2 result, where the returned boolean is
        // ignored.
        return (Boolean) dispatchMain(0x3028, keyResponse);
    }

    public DeviceInfo2 getDeviceInfo() {
        return (DeviceInfo2) dispatchMain(0x04D9);
    }

    public boolean isPermissionGranted() {
        return (Boolean) dispatchMain(0x4824);
    }

    /**
     * The byte array is wrapped in an explicit Object array, so params[0] is the array itself.
     */
    protected String decryptDeviceId(byte[] encDeviceId) throws Throwable {return (String) dispatchMain(0x1A730, new Object[] {encDeviceId});}

    public boolean verifyDeviceHash(String deviceHash) throws Throwable {
        return (Boolean) dispatchMain(0x180B2, deviceHash);
    }

    public AttestationData createGeoRecord(String nonce, String jwsResult) {
        return (AttestationData) dispatchMain(0x51C6, nonce, jwsResult);
    }

    public void verifySignature(String content, String signature) throws Throwable {
        dispatchMain(0x9EB3, content, signature);
    }

    public GeoPoint getLocation() {
        // Gives the same result as getCurrentLocation, which the geo-record branch also calls.
        return getCurrentLocation();
    }

    public GeoPoint getCurrentLocation() {
        return (GeoPoint) dispatchMain(0x1CDAC);
    }

    protected String computeDeviceHash(String deviceInfo) throws Throwable {
        // Called by both the hash-check branch and the Environment2 branch, so a change here
        // affects both results.
        return (String) dispatchMain(0x11BB6, deviceInfo);
    }

    public String getTerminalId() {
        return (String) dispatchMain(0x14BD4);
    }

    public boolean isDeviceReady() {
        return (Boolean) dispatchMain(0xE212);
    }

    protected SessionState2 decryptAuthData(String encAuthData, String ksn) throws Throwable {
        // The returned SessionState2 carries the session id and nonce read from the signed auth
        // data.
        return (SessionState2) dispatchMain(0xC066, encAuthData, ksn);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<String> getMissingPermissions() {
        // The cast is unchecked; the list holds permission names whose checks did not return
        // PERMISSION_GRANTED.
        return (ArrayList<String>) dispatchMain(0x15F14);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so a checked exception leaves methods that do not
        // declare it. The RuntimeException return type lets callers write throw sneakyThrow(x), so
        // the compiler sees that path end.
        throw (T) thrown;
    }

    public static SoftPosSession sessionHandle(SoftPosSession a0) {
        return null;
    }

    public void updateLocation() {
    }


    public String getSimpleName() {
        return "";
    }
}
