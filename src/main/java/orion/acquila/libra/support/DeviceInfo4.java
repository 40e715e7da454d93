/*
 * Collects device and app facts for a payment component: identifiers from settings, DRM or
 * telephony, a SHA-256 fingerprint of build fields, storage and memory percentages, battery level
 * and charging state, granted permissions, the signing certificate hash, and version names. Most
 * getters pass a fixed task number to invokeTask, which reduces it by a remainder against a
 * generated divisor. invokeTask handles case 20 itself, runExtendedTask handles 10 to 14, 18 and
 * 19, and runTask handles 1 to 9. Framework class, method and setting names used by reflection are
 * rebuilt at run time by decodeString or helper decoders from per-call keys. One instance, created
 * by dispatchStatic, serves all callers, and several tasks lock on it.
 */
package orion.acquila.libra.support;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.SoftPosInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Has no instance fields; its shared state is static: the single instance kept in
 * InstanceHolder.instance, and seedState for nextState.
 */
public class DeviceInfo4 {

    /** Remaps the value of an encoded code point at the given position. */
    private interface CodePointTransform {
        /**
         * value is the number the codec gives the input code point, and position is its zero-based
         * index in the string; the returned number goes back through the same codec's fromValue.
         */
        int apply(int value, int position);
    }

    /**
     * Private, so the only instance is the one dispatchStatic creates and caches.
     */
    private DeviceInfo4() {
    }

    /** Decodes an obfuscated literal of at most {@code capacity} code points. */
    private static String decodeString(int capacity, String encoded, CodePointTransform transform) {
        // The array is sized by capacity. An input with more code points than capacity fails with
        // ArrayIndexOutOfBoundsException, and fewer is fine because only the filled prefix becomes
        // the string.
        int[] codePoints = new int[capacity];
        CodePointReader reader = new CodePointReader(encoded);
        int length = 0;
        while (reader.hasNext()) {
            int codePoint = reader.next();
            GlyphCodec codec = GlyphCodec.of(codePoint);
            // Each code point is mapped to a number by the codec chosen for that code point,
            // shifted by the transform using its position, then mapped back by the same codec.
            // Because the shift depends on position, two equal input characters can decode to
            // different output characters.
            codePoints[length] = codec.fromValue(transform.apply(codec.toValue(codePoint), length));
            length++;
        }
        // Only the first length entries are used, so unused capacity adds nothing to the result.
        return new String(codePoints, 0, length);
    }

    /**
     * Handles cases 1 to 9 after reducing taskId again with the same remainder expression. Any
     * case number outside that range returns null. Cases that break end at the final return of
     * result, which stays null unless the case set it. Exceptions raised by reflective targets
     * propagate as their original type unless the case catches them.
     */
    private Object runTask(int taskId, Object... taskArgs) throws Throwable {
        int caseId = taskId % (PcgRandom.nextInt() ^ 0xeaea77f8);
        Object result = null;
        switch (caseId) {
            case 1:
                synchronized (this) {
                    // If HostGateway has no environment, the device id is built with the unique-id
                    // part included and in non-legacy form. Otherwise the environment's value is
                    // returned as text. buildDeviceId is itself synchronized on this instance, and
                    // Java monitors are reentrant, so taking the lock again here cannot deadlock.
                    if (HostGateway.getEnvironment() == null) {
                        return buildDeviceId(true, false);
                    }
                    return String.valueOf(HostGateway.getEnvironment().getValue());
                }
            case 2:
                synchronized (this) {
                    // Same device id, but without the unique-id part, under the same reentrant
                    // lock.
                    return buildDeviceId(false, false);
                }
            case 3: {
                // Case 3 reports whether either of two integer settings equals exactly 1. enabled
                // stays false unless a lookup returns 1. defaultValue 0 is passed to the lookup as
                // the fallback for an absent setting.
                boolean enabled = false;
                Integer defaultValue = 0;
                Context context = AppContextHolder.context;
                short contextKey = (short) (SaltSource.nextInt() ^ 0x155e);
                Class<?> contextClass = Class.forName(decodeString(23, "",
                        (value, position) -> value + (contextKey ^ position)));
                // A no-argument method on the application context is looked up by decoded name.
                // Its result is cast to ContentResolver, so a different return type fails with
                // ClassCastException.
                Method resolverMethod = contextClass.getMethod(LiteralDecoder.decode("",
                        (short) ~(MaskSource.nextInt() ^ 0x7448), (short) ~(MaskSource.nextInt() ^ 0x6a95)),
                        new Class[0]);
                Object invoked;
                try {
                    // setAccessible(true) comes before every reflective invoke here, so member
                    // access checks do not block the call.
                    resolverMethod.setAccessible(true);
                    invoked = resolverMethod.invoke(context, new Object[0]);
                } catch (InvocationTargetException e) {
                    // Unwrapping InvocationTargetException rethrows the target's own exception.
                    // Callers and outer catch blocks then see, for example, a SecurityException
                    // rather than the reflection wrapper. The same pattern follows every invoke in
                    // this class.
                    throw e.getCause();
                }
                ContentResolver resolver = (ContentResolver) invoked;
                short settingKey = (short) ~(ScrambledRandom.nextInt() ^ 0x3f05);
                short settingOffset = (short) ~(ScrambledRandom.nextInt() ^ 0x20a1);
                String settingName = decodeString(28, "",
                        (value, position) -> value - (settingKey + position) + settingOffset);
                short settingsKey = (short) (ShiftSource.nextInt() ^ 0x2295);
                Class<?> settingsClass = Class.forName(decodeString(32, "",
                        (value, position) -> settingsKey + settingsKey + settingsKey + position + value));
                short resolverKey = (short) (PcgRandom.nextInt() ^ 0x251f);
                Class<?> resolverClass = Class.forName(decodeString(31, "",
                        (value, position) -> value - (resolverKey * 3 + position)));
                short stringKey = (short) ~(OffsetSource.nextInt() ^ 0x1d99);
                // The static lookup's signature is (resolver class, a decoded class, int) and its
                // arguments are (resolver, settingName, 0). It is static, which is why the
                // receiver at the invoke below is null.
                Class<?>[] lookupTypes = {resolverClass, Class.forName(decodeString(16, "",
                        (value, position) -> value + stringKey + stringKey + position)), int.class};
                Object[] lookupArgs = {resolver, settingName, defaultValue};
                short lookupKey = (short) ~(MaskSource.nextInt() ^ 0x2e68);
                Method lookupMethod = settingsClass.getDeclaredMethod(decodeString(6, "",
                        (value, position) -> value - (position ^ lookupKey)), lookupTypes);
                try {
                    lookupMethod.setAccessible(true);
                    invoked = lookupMethod.invoke(null, lookupArgs);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // Unboxing assumes the lookup returned a non-null Integer. A 1 from the first
                // table skips the second lookup and goes straight to the else branch.
                if (((Integer) invoked).intValue() != 1) {
                    // Not set in the first settings table; check the second one.
                    Context fallbackContext = AppContextHolder.context;
                    short fallbackContextKey = (short) ~(OffsetSource.nextInt() ^ 0x0ef5);
                    Class<?> fallbackContextClass = Class.forName(decodeString(23, "",
                            (value, position) -> value - (KeyTable.entries[position % KeyTable.entries.length]
                                    ^ (fallbackContextKey + position))));
                    Method fallbackResolverMethod = fallbackContextClass.getMethod(TextDecoder.decode("",
                            (short) (PadSource.nextInt() ^ 0x395c), (short) (PadSource.nextInt() ^ 0x025e)),
                            new Class[0]);
                    try {
                        fallbackResolverMethod.setAccessible(true);
                        invoked = fallbackResolverMethod.invoke(fallbackContext, new Object[0]);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    ContentResolver fallbackResolver = (ContentResolver) invoked;
                    short fallbackNameKey = (short) (PadSource.nextInt() ^ 0x107d);
                    short fallbackNameStep = (short) (PadSource.nextInt() ^ 0x7c33);
                    // The fallback repeats the resolver and static-lookup sequence with
                    // independently decoded names. KeyTable.entries is indexed by position modulo
                    // its length, so names longer than the table reuse its entries cyclically.
                    String fallbackName = decodeString(11, "",
                            (value, position) -> value - (KeyTable.entries[position % KeyTable.entries.length]
                                    ^ (position * fallbackNameStep + fallbackNameKey)));
                    short fallbackSettingsKey = (short) ~(MaskSource.nextInt() ^ 0x5a6e);
                    short fallbackSettingsStep = (short) (MaskSource.nextInt() ^ 0xffffad77);
                    Class<?> fallbackSettingsClass = Class.forName(decodeString(32, "",
                            (value, position) -> value + (fallbackSettingsKey ^ (position * fallbackSettingsStep))));
                    short fallbackResolverKey = (short) (SaltSource.nextInt() ^ 0x5f0a);
                    short fallbackResolverStep = (short) (SaltSource.nextInt() ^ 0x196f);
                    Class<?> fallbackResolverClass = Class.forName(decodeString(31, "",
                            (value, position) -> value + (KeyTable.entries[position % KeyTable.entries.length]
                                    ^ (fallbackResolverKey + fallbackResolverKey + position * fallbackResolverStep))));
                    Class<?>[] fallbackLookupTypes = {fallbackResolverClass,
                            Class.forName(CharShifter.decode("", (short) ~(OffsetSource.nextInt() ^ 0x7c00))),
                            int.class};
                    Object[] fallbackLookupArgs = {fallbackResolver, fallbackName, defaultValue};
                    short fallbackLookupKey = (short) (PcgRandom.nextInt() ^ 0x6b5a);
                    short fallbackLookupOffset = (short) (PcgRandom.nextInt() ^ 0x1235);
                    Method fallbackLookupMethod = fallbackSettingsClass.getDeclaredMethod(decodeString(6, "",
                            (value, position) -> value + fallbackLookupKey + position + fallbackLookupOffset),
                            fallbackLookupTypes);
                    try {
                        fallbackLookupMethod.setAccessible(true);
                        invoked = fallbackLookupMethod.invoke(null, fallbackLookupArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    // Only an exact 1 from the second table sets enabled. Any other value leaves
                    // it false.
                    if (((Integer) invoked).intValue() == 1) {
                        enabled = true;
                    }
                } else {
                    enabled = true;
                }
                return enabled;
            }
            case 4:
                try {
                    // Case 4 creates a fresh random UUID on each call and stores it as the
                    // session's device unique id, replacing any earlier one. Failures are only
                    // logged, and the case then returns null through result.
                    final String durum = UUID.randomUUID().toString();
                    final SessionInfo sessionInfo = new SessionInfo();
                    sessionInfo.setUuid(durum);
                    SessionManager.getInstance().setDeviceUniqueId(sessionInfo);
                } catch (Exception e) {
                    SoftPosLogger.logStackTrace(e, false);
                }
                break;
            case 5: {
                // Case 5 needs a Boolean first argument. True reads a secure setting string
                // through the context's resolver, and false asks MediaDrm. An empty argument array
                // throws ArrayIndexOutOfBoundsException, and a null argument throws
                // NullPointerException on unboxing.
                if ((Boolean) taskArgs[0]) {
                    Context context = AppContextHolder.context;
                    short contextKey = (short) ~(OffsetSource.nextInt() ^ 0x4e88);
                    Class<?> contextClass = Class.forName(decodeString(23, "",
                            (value, position) -> value + contextKey + position));
                    short resolverKey = (short) (SaltSource.nextInt() ^ 0x7aea);
                    short resolverOffset = (short) (SaltSource.nextInt() ^ 0x2331);
                    Method resolverMethod = contextClass.getMethod(decodeString(18, "",
                            (value, position) -> value + resolverKey + position - resolverOffset), new Class[0]);
                    Object invoked;
                    try {
                        resolverMethod.setAccessible(true);
                        invoked = resolverMethod.invoke(context, new Object[0]);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    ContentResolver resolver = (ContentResolver) invoked;
                    short idKey = (short) (MaskSource.nextInt() ^ 0xfffffae5);
                    // Settings.Secure.getString returns null for a missing setting, and that null
                    // becomes the case's result.
                    result = Settings.Secure.getString(resolver, decodeString(10, "",
                            (value, position) -> value - (idKey + position)));
                    break;
                }

                try {
                    // MediaDrm is opened with the scheme UUID held in Constants2.appUuid. A device
                    // without that scheme throws UnsupportedSchemeException, which is caught
                    // below.
                    MediaDrm mediaDrm = new MediaDrm(Constants2.appUuid);
                    short propertyKey = (short) ~(ScrambledRandom.nextInt() ^ 0x7202);
                    byte[] deviceUniqueId = mediaDrm.getPropertyByteArray(decodeString(14, "",
                            (value, position) -> value - (propertyKey + propertyKey + position)));
                    short encoderKey = (short) (SaltSource.nextInt() ^ 0x70c8);
                    Class<?> encoderClass = Class.forName(decodeString(19, "",
                            (value, position) -> value + (encoderKey ^ position)));
                    short encodeKey = (short) (ScrambledRandom.nextInt() ^ 0xfffffb82);
                    // The encoder is a static method taking (byte[], int). It is invoked with flag
                    // 2 on the DRM property bytes, and its String result becomes the case's value.
                    Method encodeMethod = encoderClass.getDeclaredMethod(LiteralDecoder.decode("", encodeKey,
                            (short) ~(ScrambledRandom.nextInt() ^ 0x3ac4)), byte[].class, int.class);
                    Object invoked;
                    try {
                        encodeMethod.setAccessible(true);
                        invoked = encodeMethod.invoke(null, deviceUniqueId, 2);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    result = (String) invoked;
                } catch (UnsupportedSchemeException e) {
                    // Only an unsupported scheme is caught here. Any other exception from MediaDrm
                    // or the reflective steps propagates to invokeTask.
                    e.printStackTrace();

                    // The fallback re-enters invokeTask through getHardwareId(true), so it runs
                    // whichever case that task number selects, under the same instance.
                    result = getHardwareId(true);
                }
                break;
            }
            case 6:
                try {
                    // Case 6 chains three reflective calls. The context yields a PackageManager
                    // and the package name, and a manager method taking (name, 1) yields a
                    // PackageInfo whose versionName is returned.
                    Context context = AppContextHolder.context;
                    Class<?> contextClass = Class.forName(Unscrambler.decode("",
                            (short) (ShiftSource.nextInt() ^ 0x2051), (short) (ShiftSource.nextInt() ^ 0x061a)));
                    short managerKey = (short) (SaltSource.nextInt() ^ 0x2bcc);
                    Method managerMethod = contextClass.getMethod(decodeString(17, "",
                            (value, position) -> managerKey + managerKey + managerKey + position + value),
                            new Class[0]);
                    Object invoked;
                    try {
                        managerMethod.setAccessible(true);
                        invoked = managerMethod.invoke(context, new Object[0]);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    PackageManager packageManager = (PackageManager) invoked;
                    Context nameContext = AppContextHolder.context;
                    short nameContextKey = (short) (ShiftSource.nextInt() ^ 0x383a);
                    Class<?> nameContextClass = Class.forName(decodeString(23, "",
                            (value, position) -> value - (nameContextKey * 3 + position)));
                    short nameKey = (short) (SaltSource.nextInt() ^ 0x129b);
                    Method nameMethod = nameContextClass.getMethod(decodeString(14, "",
                            (value, position) -> value + nameKey + nameKey + position), new Class[0]);
                    try {
                        nameMethod.setAccessible(true);
                        invoked = nameMethod.invoke(nameContext, new Object[0]);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    String packageName = (String) invoked;
                    short managerClassKey = (short) (ShiftSource.nextInt() ^ 0x6cc8);
                    Class<?> managerClass = Class.forName(decodeString(33, "",
                            (value, position) -> value - (managerClassKey ^ position)));
                    short stringKey = (short) (PadSource.nextInt() ^ 0x6ed7);
                    Class<?>[] infoTypes = {Class.forName(decodeString(16, "",
                            (value, position) -> value - (KeyTable.entries[position % KeyTable.entries.length]
                                    ^ (stringKey + position)))), int.class};
                    Object[] infoArgs = {packageName, 1};
                    Method infoMethod = managerClass.getMethod(TextDecoder.decode("",
                            (short) (PcgRandom.nextInt() ^ 0x751d), (short) (PcgRandom.nextInt() ^ 0x159c)),
                            infoTypes);
                    try {
                        infoMethod.setAccessible(true);
                        invoked = infoMethod.invoke(packageManager, infoArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    result = ((PackageInfo) invoked).versionName;
                } catch (Exception e) {
                    // Any Exception, including one unwrapped from a reflective target, is logged
                    // with a decoded prefix plus its message, and the case returns an empty
                    // string. Errors are not caught and still propagate.
                    short messageKey = (short) (PcgRandom.nextInt() ^ 0x512d);
                    short messageStep = (short) (PcgRandom.nextInt() ^ 0x301c);
                    SoftPosLogger.e(this.getClass().getSimpleName(), decodeString(27, "",
                            (value, position) -> value - (KeyTable.entries[position % KeyTable.entries.length]
                                    ^ (position * messageStep + messageKey))) + e.getLocalizedMessage());
                    SoftPosLogger.logStackTrace(e, false);
                    result = "";
                }
                break;
            case 7: {
                // Case 7 needs a StorageType first argument. Switching on a null value throws
                // NullPointerException.
                final StorageType storageType = (StorageType) taskArgs[0];
                long start;
                long last;

                switch (storageType) {
                    case INTERNAL:
                        // Available and total bytes come from the same data directory path, and
                        // each call builds its own StatFs.
                        start = new StatFs(Environment.getDataDirectory().getAbsolutePath()).getAvailableBytes();
                        last = new StatFs(Environment.getDataDirectory().getAbsolutePath()).getTotalBytes();

                        break;
                    case EXTERNAL:
                        // External storage is measured only when it is removable. Non-removable
                        // external storage reports zeros, like an unlisted type.
                        if (Environment.isExternalStorageRemovable()) {
                            start = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath()).getAvailableBytes();
                            last = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath()).getTotalBytes();
                        } else {
                            start = 0;
                            last = 0;
                        }
                        break;
                    default:
                        start = 0;
                        last = 0;
                }

                // Zero for both counts means nothing was measured, and 0.0 is returned without
                // dividing.
                if (start != 0 || last != 0) {
                    // pr is the available share, not the used share. Example: 30,000,000,000 bytes
                    // available of 120,000,000,000 total gives 0.25 × 100 = 25.0.
                    double pr = ((double) start / (double) last) * 100;
                    short patternKey = (short) (OffsetSource.nextInt() ^ 0xfffff707);
                    short patternStep = (short) ~(OffsetSource.nextInt() ^ 0x2a24);
                    String fd = decodeString(4, "",
                            (value, position) -> ((position * patternStep) ^ patternKey) + value);
                    // US symbols fix the decimal separator as a dot, so Double.parseDouble can
                    // read the formatted text under any default locale. The decoded pattern
                    // decides how many decimals survive.
                    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
                    DecimalFormat df = new DecimalFormat(fd, symbols);
                    return Double.parseDouble(df.format(pr));
                } else {
                    return 0.0;
                }
            }
            case 8:
                try {
                    // A flagged state returns 101 at once without looking up the battery service.
                    // isFlagged itself re-enters invokeTask.
                    if (isFlagged())
                        return 101L;

                    Context context = AppContextHolder.context;
                    short serviceKey = (short) (MaskSource.nextInt() ^ 0xffff909d);
                    String serviceName = StringVault.decode("", serviceKey,
                            (short) ~(MaskSource.nextInt() ^ 0x6106));
                    short contextKey = (short) ~(ScrambledRandom.nextInt() ^ 0x4206);
                    Class<?> contextClass = Class.forName(decodeString(23, "",
                            (value, position) -> (KeyTable.entries[position % KeyTable.entries.length]
                                    ^ (contextKey + contextKey + position)) + value));
                    short stringKey = (short) ~(OffsetSource.nextInt() ^ 0x6d2e);
                    short stringOffset = (short) ~(OffsetSource.nextInt() ^ 0x3d55);
                    Class<?>[] serviceTypes = {Class.forName(decodeString(16, "",
                            (value, position) -> stringKey + position + value + stringOffset))};
                    Object[] serviceArgs = {serviceName};
                    short serviceMethodKey = (short) (PadSource.nextInt() ^ 0x3eb0);
                    Method serviceMethod = contextClass.getMethod(decodeString(16, "",
                            (value, position) -> serviceMethodKey + position + value), serviceTypes);
                    Object invoked;
                    try {
                        serviceMethod.setAccessible(true);
                        invoked = serviceMethod.invoke(context, serviceArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }

                    // The service found by decoded name must be a BatteryManager or the cast
                    // fails. BatteryUtil receives the manager and the value 4, and any Exception
                    // is logged with the case reporting 0.
                    result = BatteryUtil.getBatteryLevel((BatteryManager) invoked, 4);
                } catch (Exception e) {
                    short messageKey = (short) (ScrambledRandom.nextInt() ^ 0xffffa7ee);
                    SoftPosLogger.e(getClass().getSimpleName(), decodeString(29, "",
                            (value, position) -> value - (messageKey * 3 + position)) + e.getLocalizedMessage());
                    SoftPosLogger.logStackTrace(e, false);
                    result = 0L;
                }
                break;
            case 9:
                synchronized (this) {
                    try {
                        // Case 9 returns the stored session UUID while holding the lock. If
                        // reading it throws, the error is logged, the lock is released, and an
                        // empty string is returned.
                        return SessionManager.getInstance().getDeviceUniqueId().getUuid();
                    } catch (Exception e) {
                        SoftPosLogger.logStackTrace(e, false, true);
                    }
                }
                result = "";
                break;
            default:
                // Unknown case numbers give null. A getter that unboxes to a primitive then throws
                // NullPointerException.
                return null;
        }
        return result;
    }

    /**
     * Handles cases 10 to 14, 18 and 19, and passes every other case number to runTask. The case
     * number is first recomputed from taskId with the same remainder expression.
     */
    private Object runExtendedTask(int taskId, Object... taskArgs) throws Throwable {
        int caseId = taskId % (PcgRandom.nextInt() ^ 0xeaea77f8);
        Object result = null;
        switch (caseId) {
            case 18: {
                // Cases 18 and 19 both expect two booleans: whether to append the secondary
                // secret, and the legacy flag forwarded to getHardwareId.
                boolean buildSerial = (boolean) taskArgs[0];
                boolean isLegacy = (boolean) taskArgs[1];

                synchronized (this) {
                    final String deviceId = getHardwareId(isLegacy);
                    // The secondary secret is fetched even when buildSerial is false. It only
                    // affects size and content when buildSerial is true.
                    final String stSn = getSecondarySecret();
                    // The size is the sum of the string lengths, plus the secret's length when it
                    // is appended. Example with ASCII text, one byte per char: manufacturer
                    // "abcd", model "ef", product "ghij" and a 16-character id give 4 + 2 + 4 + 16
                    // = 26 bytes, and a 10-character secret makes 36.
                    int size = Build.MANUFACTURER.length() + Build.MODEL.length() + Build.PRODUCT.length() + deviceId.length();
                    if (buildSerial) {
                        size = size + stSn.length();
                    }
                    ByteBuffer buffer = ByteBuffer.wrap(new byte[size]);

                    // Fields go in a fixed order: manufacturer, model, product, device id, then
                    // the optional secret, with no separators. getBytes uses the platform default
                    // charset. The order defines the fingerprint, so changing it changes every
                    // hash case 19 derives.
                    buffer.put(Build.MANUFACTURER.getBytes());
                    buffer.put(Build.MODEL.getBytes());
                    buffer.put(Build.PRODUCT.getBytes());
                    buffer.put(deviceId.getBytes());

                    if (buildSerial) {
                        buffer.put(stSn.getBytes());
                    }

                    // The buffer is returned with its position after the written data. Case 19
                    // reads it through array(), which ignores position.
                    return result = buffer;
                }
            }
            case 19: {
                boolean buildSerial0 = (boolean) taskArgs[0];
                boolean isLegacy0 = (boolean) taskArgs[1];

                synchronized (this) {
                    try {
                        final ByteBuffer buffer = buildFingerprint(buildSerial0, isLegacy0);
                        // The fingerprint bytes are hashed with SHA-256 and returned as lower-case
                        // hex, 64 characters for the 32-byte digest. Any Throwable while building
                        // or hashing is logged and yields an empty string.
                        return result = DataCodec.bytesToHexLower(((Hash) new SHA256Hash()).digest(buffer.array()));

                    } catch (Throwable t) {
                        SoftPosLogger.logStackTrace(t, false, true);
                        return "";
                    }
                }
            }
            case 10: {
                // The list is created before the try, so a failure partway through still returns
                // whatever permissions were gathered.
                List<String> requestedPermissions = new ArrayList<>();
                result = requestedPermissions;

                try {
                    Context context = AppContextHolder.context;
                    short contextKey = (short) ~(OffsetSource.nextInt() ^ 0x1884);
                    Class<?> contextClass = Class.forName(decodeString(23, "",
                            (value, position) -> contextKey + contextKey + position + value));
                    short managerKey = (short) (ShiftSource.nextInt() ^ 0x2499);
                    Method managerMethod = contextClass.getMethod(decodeString(17, "",
                            (value, position) -> value - (managerKey ^ position)), new Class[0]);
                    Object invoked;
                    try {
                        managerMethod.setAccessible(true);
                        invoked = managerMethod.invoke(context, new Object[0]);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    PackageManager packageManager = (PackageManager) invoked;
                    Context nameContext = AppContextHolder.context;
                    short nameContextKey = (short) ~(OffsetSource.nextInt() ^ 0x0e2a);
                    Class<?> nameContextClass = Class.forName(decodeString(23, "",
                            (value, position) -> value - (KeyTable.entries[position % KeyTable.entries.length]
                                    ^ (nameContextKey + position))));
                    short nameKey = (short) (ScrambledRandom.nextInt() ^ 0xffffeade);
                    short nameStep = (short) ~(ScrambledRandom.nextInt() ^ 0x6347);
                    Method nameMethod = nameContextClass.getMethod(decodeString(14, "",
                            (value, position) -> value - ((position * nameStep) ^ nameKey)), new Class[0]);
                    try {
                        nameMethod.setAccessible(true);
                        invoked = nameMethod.invoke(nameContext, new Object[0]);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    String packageName = (String) invoked;
                    short managerClassKey = (short) (TweakSource.nextInt() ^ 0x4f88);
                    short managerClassStep = (short) (TweakSource.nextInt() ^ 0x4821);
                    Class<?> managerClass = Class.forName(decodeString(33, "",
                            (value, position) -> value - (KeyTable.entries[position % KeyTable.entries.length]
                                    ^ (position * managerClassStep + managerClassKey))));
                    short stringKey = (short) (SaltSource.nextInt() ^ 0x5067);
                    short stringStep = (short) (SaltSource.nextInt() ^ 0x2b29);
                    Class<?>[] infoTypes = {Class.forName(decodeString(16, "",
                            (value, position) -> ((position * stringStep) ^ stringKey) + value)), int.class};
                    // The package name and flag 4096 go to a reflectively found manager method,
                    // and its result must be a PackageInfo.
                    Object[] infoArgs = {packageName, 4096};
                    short infoKey = (short) (ShiftSource.nextInt() ^ 0x7de0);
                    short infoStep = (short) (ShiftSource.nextInt() ^ 0x12b1);
                    Method infoMethod = managerClass.getMethod(decodeString(14, "",
                            (value, position) -> (KeyTable.entries[position % KeyTable.entries.length]
                                    ^ (infoKey + infoKey + position * infoStep)) + value), infoTypes);
                    try {
                        infoMethod.setAccessible(true);
                        invoked = infoMethod.invoke(packageManager, infoArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }

                    PackageInfo packageInfo = (PackageInfo) invoked;

                    // requestedPermissions and requestedPermissionsFlags are parallel arrays. Only
                    // entries with the REQUESTED_PERMISSION_GRANTED bit are kept, so requested but
                    // denied permissions are left out. A package that requests none has a null
                    // array, and the resulting exception is caught below, leaving the list empty.
                    for (int i = 0; i < packageInfo.requestedPermissions.length; i++)
                        if ((packageInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0)
                            requestedPermissions.add(packageInfo.requestedPermissions[i]);

                } catch (Exception e) {
                    // The failure is logged twice, as a stack trace and as a decoded message with
                    // its text, and the list is still returned.
                    SoftPosLogger.logStackTrace(e, false);
                    short messageKey = (short) (ShiftSource.nextInt() ^ 0x2d9d);
                    SoftPosLogger.e(this.getClass().getSimpleName(), decodeString(30, "",
                            (value, position) -> (KeyTable.entries[position % KeyTable.entries.length]
                                    ^ (messageKey + messageKey + position)) + value) + e.getLocalizedMessage());

                }

                return requestedPermissions;
            }
            case 11: {
                // result starts empty and is returned unless a non-null device id is found.
                result = "";
                try {
                    Context context = AppContextHolder.context;
                    short permissionKey = (short) (PcgRandom.nextInt() ^ 0x6b7c);
                    short permissionOffset = (short) (PcgRandom.nextInt() ^ 0x626b);
                    String permission = decodeString(35, "",
                            (value, position) -> permissionKey + position + value + permissionOffset);
                    short contextKey = (short) (TweakSource.nextInt() ^ 0x34ca);
                    Class<?> contextClass = Class.forName(decodeString(23, "",
                            (value, position) -> contextKey + position + value));
                    short stringKey = (short) (PcgRandom.nextInt() ^ 0x6cae);
                    short stringOffset = (short) (PcgRandom.nextInt() ^ 0x6ea3);
                    Class<?>[] checkTypes = {Class.forName(decodeString(16, "",
                            (value, position) -> stringKey + position + value - stringOffset))};
                    // A single decoded permission name is passed to a reflectively called context
                    // method, which returns an Integer status.
                    Object[] checkArgs = {permission};
                    Method checkMethod = contextClass.getMethod(SymbolDecoder.decodeText("",
                            (short) (PadSource.nextInt() ^ 0x4a04)), checkTypes);
                    Object invoked;
                    try {
                        checkMethod.setAccessible(true);
                        invoked = checkMethod.invoke(context, checkArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }

                    // Zero is the framework's granted status. Any other value logs a decoded
                    // message and leaves the empty result.
                    if (((Integer) invoked).intValue() == 0) {
                        String simpleName = getClass().getSimpleName();
                        short grantedKey = (short) ~(OffsetSource.nextInt() ^ 0x21c0);
                        SoftPosLogger.i(simpleName, decodeString(26, "",
                                (value, position) -> value - (grantedKey + grantedKey + position)));

                        Context serviceContext = AppContextHolder.context;
                        short serviceKey = (short) (ShiftSource.nextInt() ^ 0x7e41);
                        String serviceName = decodeString(5, "",
                                (value, position) -> (serviceKey ^ position) + value);
                        short serviceContextKey = (short) ~(MaskSource.nextInt() ^ 0x6ad0);
                        short serviceContextOffset = (short) ~(MaskSource.nextInt() ^ 0x0fb4);
                        Class<?> serviceContextClass = Class.forName(decodeString(23, "",
                                (value, position) -> value - (serviceContextKey + position) - serviceContextOffset));
                        short serviceStringKey = (short) ~(ScrambledRandom.nextInt() ^ 0x5b9a);
                        short serviceStringOffset = (short) ~(ScrambledRandom.nextInt() ^ 0x7297);
                        Class<?>[] serviceTypes = {Class.forName(decodeString(16, "",
                                (value, position) -> value - (serviceStringKey + position) + serviceStringOffset))};
                        Object[] serviceArgs = {serviceName};
                        short serviceMethodKey = (short) (PadSource.nextInt() ^ 0x7f9b);
                        Method serviceMethod = serviceContextClass.getMethod(decodeString(16, "",
                                (value, position) -> serviceMethodKey * 3 + position + value), serviceTypes);
                        try {
                            serviceMethod.setAccessible(true);
                            invoked = serviceMethod.invoke(serviceContext, serviceArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        // The device id comes from the telephony service found by decoded name. A
                        // null id leaves the empty result rather than returning null.
                        String deviceId = ((TelephonyManager) invoked).getDeviceId();
                        if (deviceId != null) {
                            return deviceId;
                        }
                    } else {
                        String simpleName = getClass().getSimpleName();
                        short deniedKey = (short) (TweakSource.nextInt() ^ 0x37fc);
                        SoftPosLogger.i(simpleName, decodeString(25, "",
                                (value, position) -> value - (deniedKey * 3 + position)));
                    }
                } catch (Exception e) {
                    // Exceptions anywhere in case 11, including security errors from the telephony
                    // call, are logged, and the case returns the empty string.
                    SoftPosLogger.e(this.getClass().getSimpleName(),
                            MessageDecoder.decode("", (short) (PadSource.nextInt() ^ 0x1ebc)) + e.getLocalizedMessage());
                    SoftPosLogger.logStackTrace(e, false);
                }
                break;
            }
            case 12: {
                // Case 12 has no try block, so any failure propagates to invokeTask, which
                // rethrows it unchanged.
                Context context = AppContextHolder.context;
                short contextKey = (short) (ShiftSource.nextInt() ^ 0x2a99);
                Class<?> contextClass = Class.forName(decodeString(23, "",
                        (value, position) -> value - (contextKey ^ position)));
                short managerKey = (short) (ScrambledRandom.nextInt() ^ 0xffffe866);
                Method managerMethod = contextClass.getMethod(decodeString(17, "",
                        (value, position) -> value - ((managerKey + position)
                                ^ KeyTable.entries[position % KeyTable.entries.length])), new Class[0]);
                Object invoked;
                try {
                    managerMethod.setAccessible(true);
                    invoked = managerMethod.invoke(context, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                PackageManager packageManager = (PackageManager) invoked;
                short managerClassKey = (short) ~(MaskSource.nextInt() ^ 0x3671);
                short managerClassStep = (short) ~(MaskSource.nextInt() ^ 0x0923);
                Class<?> managerClass = Class.forName(decodeString(33, "",
                        (value, position) -> value - ((position * managerClassStep) ^ managerClassKey)));
                Class<?>[] packagesTypes = {int.class};
                Object[] packagesArgs = {0};
                short packagesKey = (short) (SaltSource.nextInt() ^ 0x26c8);
                short packagesStep = (short) (SaltSource.nextInt() ^ 0x770d);
                Method packagesMethod = managerClass.getMethod(decodeString(20, "",
                        (value, position) -> value - (KeyTable.entries[position % KeyTable.entries.length]
                                ^ (position * packagesStep + packagesKey))), packagesTypes);
                try {
                    packagesMethod.setAccessible(true);
                    invoked = packagesMethod.invoke(packageManager, packagesArgs);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // The manager call with flag 0 yields a raw List that is iterated as PackageInfo
                // entries.
                List installedPackages = (List) invoked;
                SoftPosLogger.i(getClass().getSimpleName(), LogTextDecoder.decode("",
                        (short) (ShiftSource.nextInt() ^ 0x19ac), (short) (ShiftSource.nextInt() ^ 0x0b1d))
                        + SoftPosInfo.getPinAppPackageName());
                for (PackageInfo info : (List<PackageInfo>) installedPackages) {
                    // The first installed package whose name equals the pin app's package name,
                    // ignoring case, supplies the versionName. No match returns an empty string. A
                    // null pin app package name throws NullPointerException here.
                    if (SoftPosInfo.getPinAppPackageName().equalsIgnoreCase(info.packageName)) {
                        return info.versionName;
                    }
                }
                return "";
            }
            case 13: {
                // result starts empty and is returned when there is no signature or any step
                // fails.
                result = "";
                try {
                    Context context = AppContextHolder.context;
                    short contextKey = (short) (PadSource.nextInt() ^ 0x1e5f);
                    short contextStep = (short) (PadSource.nextInt() ^ 0x4685);
                    Class<?> contextClass = Class.forName(decodeString(23, "",
                            (value, position) -> value + (KeyTable.entries[position % KeyTable.entries.length]
                                    ^ (contextKey + contextKey + position * contextStep))));
                    Method managerMethod = contextClass.getMethod(CharShifter.decode("",
                            (short) (OffsetSource.nextInt() ^ 0xffffcef1)), new Class[0]);
                    Object invoked;
                    try {
                        managerMethod.setAccessible(true);
                        invoked = managerMethod.invoke(context, new Object[0]);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    PackageManager packageManager = (PackageManager) invoked;
                    Context nameContext = AppContextHolder.context;
                    short nameContextKey = (short) (OffsetSource.nextInt() ^ 0xffff930b);
                    short nameContextOffset = (short) ~(OffsetSource.nextInt() ^ 0x3cb2);
                    Class<?> nameContextClass = Class.forName(decodeString(23, "",
                            (value, position) -> nameContextKey + position + value + nameContextOffset));
                    short nameKey = (short) (ScrambledRandom.nextInt() ^ 0xffffcb74);
                    Method nameMethod = nameContextClass.getMethod(decodeString(14, "",
                            (value, position) -> nameKey + position + value), new Class[0]);
                    try {
                        nameMethod.setAccessible(true);
                        invoked = nameMethod.invoke(nameContext, new Object[0]);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    String packageName = (String) invoked;
                    short managerClassKey = (short) ~(OffsetSource.nextInt() ^ 0x5b1a);
                    short managerClassOffset = (short) (OffsetSource.nextInt() ^ 0xfffff456);
                    Class<?> managerClass = Class.forName(decodeString(33, "",
                            (value, position) -> managerClassKey + position + value - managerClassOffset));
                    short stringKey = (short) (ShiftSource.nextInt() ^ 0x144d);
                    Class<?>[] infoTypes = {Class.forName(decodeString(16, "",
                            (value, position) -> value - (stringKey + position))), int.class};
                    Object[] infoArgs = {packageName, 64};
                    short infoKey = (short) (ScrambledRandom.nextInt() ^ 0xffffb127);
                    Method infoMethod = managerClass.getMethod(decodeString(14, "",
                            (value, position) -> value - (infoKey + infoKey + position)), infoTypes);
                    try {
                        infoMethod.setAccessible(true);
                        invoked = infoMethod.invoke(packageManager, infoArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    // Only the first signature is hashed. An empty array leaves the empty result,
                    // and a null array or any other Throwable is logged and also gives the empty
                    // result.
                    Signature[] signatures = ((PackageInfo) invoked).signatures;
                    if (signatures.length > 0) {
                        Signature signature = signatures[0];
                        // Returns the SHA-256 of the certificate bytes as 64 lower-case hex
                        // characters.
                        return DataCodec.bytesToHexLower(((Hash) new SHA256Hash()).digest(signature.toByteArray()));
                    }
                } catch (Throwable hast) {
                    SoftPosLogger.logStackTrace(hast, false);
                    short messageKey = (short) (PadSource.nextInt() ^ 0x0eed);
                    SoftPosLogger.e(this.getClass().getSimpleName(), decodeString(25, "",
                            (value, position) -> (messageKey ^ position) + value) + hast.getLocalizedMessage());
                }
                break;
            }
            case 14: {
                // Case 14 fills a MemoryInfo from the ActivityManager obtained by decoded service
                // name. No try block guards it, so a wrong service type or a failure propagates.
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                Context context = AppContextHolder.context;
                short serviceKey = (short) (PcgRandom.nextInt() ^ 0x60cf);
                short serviceOffset = (short) (PcgRandom.nextInt() ^ 0x0560);
                String serviceName = decodeString(8, "",
                        (value, position) -> value - (serviceKey + position) - serviceOffset);
                short contextKey = (short) (PadSource.nextInt() ^ 0x1a8c);
                short contextOffset = (short) (PadSource.nextInt() ^ 0x6189);
                Class<?> contextClass = Class.forName(decodeString(23, "",
                        (value, position) -> value - (contextKey + position) + contextOffset));
                short stringKey = (short) (SaltSource.nextInt() ^ 0x2520);
                Class<?>[] serviceTypes = {Class.forName(decodeString(16, "",
                        (value, position) -> stringKey * 3 + position + value))};
                Object[] serviceArgs = {serviceName};
                Method serviceMethod = contextClass.getMethod(NameDecoder.decodeText("",
                        (short) ~(MaskSource.nextInt() ^ 0x40c9)), serviceTypes);
                Object invoked;
                try {
                    serviceMethod.setAccessible(true);
                    invoked = serviceMethod.invoke(context, serviceArgs);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                ((ActivityManager) invoked).getMemoryInfo(memoryInfo);
                // percentAvail is the free share, and the returned figure is its complement, the
                // used share. Example: 1,500,000,000 available of 6,000,000,000 total gives 25.0
                // available and 75.0 returned.
                double percentAvail = memoryInfo.availMem / (double) memoryInfo.totalMem * 100.0;
                double percentFree = 100.0 - percentAvail;
                short patternKey = (short) (PcgRandom.nextInt() ^ 0x08e2);
                String p = decodeString(4, "",
                        (value, position) -> patternKey + patternKey + position + value);
                // US symbols keep the dot separator, so parsing the formatted text back to double
                // succeeds under any default locale.
                DecimalFormatSymbols symbols2 = new DecimalFormatSymbols(Locale.US);
                DecimalFormat df = new DecimalFormat(p, symbols2);
                return Double.parseDouble(df.format(percentFree));
            }
            default:
                // All remaining case numbers go to runTask, which returns null for numbers it does
                // not handle.
                result = runTask(caseId, taskArgs);
        }
        return result;
    }

    /**
     * Entry point for every task number. It computes the case, handles case 20 itself and hands
     * the rest to runExtendedTask. Any Throwable, checked or not, escapes unchanged through
     * rethrow, so the method declares none.
     */
    private Object invokeTask(int taskId, Object... taskArgs) {
        try {
            int caseId = taskId % (PcgRandom.nextInt() ^ 0xeaea77f8);
            if (caseId != 20) {
                return runExtendedTask(caseId, taskArgs);
            }
            Context context = AppContextHolder.context;
            short serviceKey = (short) (TweakSource.nextInt() ^ 0x01a2);
            short serviceStep = (short) (TweakSource.nextInt() ^ 0x56f7);
            // Case 20 decides whether the device is charging. A null battery service, or one
            // reporting charging, answers true at once. Otherwise a sticky battery intent is read.
            String serviceName = decodeString(14, "",
                    (value, position) -> value - ((position * serviceStep) ^ serviceKey));
            boolean charging = false;
            short contextKey = (short) (ShiftSource.nextInt() ^ 0x74f6);
            short contextStep = (short) (ShiftSource.nextInt() ^ 0x31ab);
            Class<?> contextClass = Class.forName(decodeString(23, "",
                    (value, position) -> value - (KeyTable.entries[position % KeyTable.entries.length]
                            ^ (position * contextStep + contextKey))));
            short stringKey = (short) ~(OffsetSource.nextInt() ^ 0x3aa8);
            short stringStep = (short) (OffsetSource.nextInt() ^ 0xffff8f58);
            Class<?>[] serviceTypes = {Class.forName(decodeString(16, "",
                    (value, position) -> (stringKey ^ (position * stringStep)) + value))};
            Object[] serviceArgs = {serviceName};
            short serviceMethodKey = (short) ~(OffsetSource.nextInt() ^ 0x12fe);
            short serviceMethodStep = (short) (OffsetSource.nextInt() ^ 0xffffd90c);
            Method serviceMethod = contextClass.getMethod(decodeString(16, "",
                    (value, position) -> (KeyTable.entries[position % KeyTable.entries.length]
                            ^ (serviceMethodKey + serviceMethodKey + position * serviceMethodStep)) + value),
                    serviceTypes);
            Object invoked;
            try {
                serviceMethod.setAccessible(true);
                invoked = serviceMethod.invoke(context, serviceArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            BatteryManager manager = (BatteryManager) invoked;
            // A missing battery service is reported as charging.
            boolean chargingOrUnknown;
            // BatteryChargeState.isCharging is consulted only for a non-null manager, so a null
            // never reaches it.
            if (manager != null && !BatteryChargeState.isCharging(manager)) {
                chargingOrUnknown = false;
            } else {
                chargingOrUnknown = true;
            }
            // Only a manager that reports not charging leads to the sticky-intent check.
            if (!chargingOrUnknown) {
                short actionKey = (short) ~(ScrambledRandom.nextInt() ^ 0x0f74);
                String action = decodeString(37, "",
                        (value, position) -> (KeyTable.entries[position % KeyTable.entries.length]
                                ^ (actionKey + actionKey + position)) + value);
                IntentFilter mFilter = new IntentFilter(action);
                Context stickyContext = AppContextHolder.context;
                short stickyContextKey = (short) (MaskSource.nextInt() ^ 0xffff823c);
                short stickyContextOffset = (short) (MaskSource.nextInt() ^ 0xffff93a4);
                Class<?> stickyContextClass = Class.forName(decodeString(23, "",
                        (value, position) -> stickyContextKey + position + value + stickyContextOffset));
                short listenerKey = (short) ~(MaskSource.nextInt() ^ 0x740f);
                Class<?> listenerClass = Class.forName(decodeString(33, "",
                        (value, position) -> listenerKey + position + value));
                short filterKey = (short) ~(ScrambledRandom.nextInt() ^ 0x4ae3);
                short filterOffset = (short) (ScrambledRandom.nextInt() ^ 0xfffff497);
                Class<?>[] stickyTypes = {listenerClass, Class.forName(decodeString(28, "",
                        (value, position) -> filterKey + position + value - filterOffset))};
                // The first argument is null and the second is the filter for the decoded action.
                // The result is cast to Intent and may be null.
                Object[] stickyArgs = {null, mFilter};
                short stickyMethodKey = (short) (ShiftSource.nextInt() ^ 0x79e2);
                Method stickyMethod = stickyContextClass.getMethod(decodeString(16, "",
                        (value, position) -> value - (stickyMethodKey + position)), stickyTypes);
                try {
                    stickyMethod.setAccessible(true);
                    invoked = stickyMethod.invoke(stickyContext, stickyArgs);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                Intent intent = (Intent) (invoked);

                // A null intent leaves charging false.
                if (intent != null) {
                    short extraKey = (short) ~(OffsetSource.nextInt() ^ 0x278a);
                    // The extra is read with default -1, so a missing status counts as not
                    // charging. Status CHARGING or FULL makes the answer true.
                    int i = intent.getIntExtra(decodeString(6, "",
                            (value, position) -> value - (extraKey + extraKey + position)), -1);
                    if (i == BatteryManager.BATTERY_STATUS_CHARGING || i == BatteryManager.BATTERY_STATUS_FULL) {
                        charging = true;
                    } else {
                        // In this branch chargingOrUnknown is always false, so any other status
                        // reports false.
                        charging = chargingOrUnknown;
                    }
                }
            } else {
                charging = chargingOrUnknown;
            }
            return charging;
        } catch (Throwable t) {
            // rethrow never returns. The throw in front of it tells the compiler this path ends.
            throw rethrow(t);
        }
    }

    /**
     * Returns the shared instance only when switchx's remainder is 16, and null for any other
     * value. The instance is created on first use inside a lock on the class object, so concurrent
     * first calls cannot build two.
     */
    public static Object dispatchStatic(int switchx, Object... taskArgs) {
        if (switchx % (PcgRandom.nextInt() ^ 0xeaea77f8) != 16) {
            return null;
        }
        DeviceInfo4 instance;
        synchronized (DeviceInfo4.class) {
            if (InstanceHolder.instance == null) {
                InstanceHolder.instance = new DeviceInfo4();
            }
            instance = InstanceHolder.instance;
        }
        return instance;
    }

    /**
     * Synchronized on this instance. The two flags travel as task arguments, and the result is
     * cast to String.
     */
    private synchronized String buildDeviceId(final boolean addDeviceUniqueId, final boolean isLegacy) {
        return (String) invokeTask(120657, addDeviceUniqueId, isLegacy);
    }

    /**
     * Re-enters invokeTask with no arguments. The cast unboxes, so a null result throws
     * NullPointerException.
     */
    private boolean isFlagged() {
        return (boolean) invokeTask(1251);
    }

    /**
     * Returns the instance only if 43101 yields remainder 16 in dispatchStatic, and null
     * otherwise. Being static synchronized, it holds the class lock, which dispatchStatic takes
     * again reentrantly.
     */
    public static synchronized DeviceInfo4 getInstance() {
        return (DeviceInfo4) dispatchStatic(43101);
    }

    /**
     * On a rooted device the id is first masked with a generated long, and a zero id is never in
     * range. Records are scanned in list order, and the first whose half-open range seed ≤ id <
     * mask holds id decides through its rFlag. Example: with [10,20) true then [15,30) false, 15
     * gives true, 20 gives false, and 30 matches nothing and gives false.
     */
    public static boolean isInRange(long id, AbiType device, List bitmask) {
        if (RootCheck.isRoot(device)) {
            id = id & (ScrambledRandom.nextLong2() ^ 0x7937426a0d9f10a2L);
        }
        if (id == 0L)
            return false;
        for (EncodedRecord record : (List<EncodedRecord>) bitmask) {
            if (id >= record.seed && id < record.mask) {
                return record.rFlag;
            }
        }
        return false;
    }

    /**
     * Synchronized on this instance. Case 19 calls it while already holding the same lock, which
     * is allowed because the lock is reentrant.
     */
    private synchronized ByteBuffer buildFingerprint(final boolean addDeviceUniqueID, final boolean isLegacy) {
        return (ByteBuffer) invokeTask(57875, addDeviceUniqueID, isLegacy);
    }

    public boolean isCharging() {
        return (boolean) invokeTask(61553);
    }

    public void saveSessionId() {
        invokeTask(18469);
    }

    /**
     * The storage type is the only task argument, and a null result stays a null Double.
     */
    public Double getStoragePercent(final StorageType storageType) {
        return (Double) invokeTask(19703, storageType);
    }

    /**
     * isLegacy is the only task argument and is read as a Boolean by whichever case the number
     * selects.
     */
    public String getHardwareId(boolean isLegacy) {
        return (String) invokeTask(93561, isLegacy);
    }

    public String getDeviceIdentifier() {
        return (String) invokeTask(88645);
    }

    public synchronized String getDeviceSecret() {
        return (String) invokeTask(89865);
    }

    public synchronized String getAppVersionName() {
        return (String) invokeTask(116946);
    }

    public List<String> getRequestedPermissions() {
        return (List<String>) invokeTask(78794);
    }

    /**
     * 8 is reduced by the remainder like every other task number before a case is chosen.
     */
    public Long getBatteryLevel() {
        return (Long) invokeTask(8);
    }

    public String getSignatureHash() {
        return (String) invokeTask(93568);
    }

    /**
     * Exposes invokeTask with any task number and arguments. Unknown numbers yield null, and
     * failures escape unchecked.
     */
    public Object invokeDispatch(final int switchx, final Object... taskArgs) {
        return invokeTask(switchx, taskArgs);
    }

    public double getMemoryUsage() {
        return (double) invokeTask(84953);
    }

    public String getPinAppVersion() {
        return (String) invokeTask(27093);
    }

    public synchronized String getSecondarySecret() {
        return (String) invokeTask(14781);
    }

    public String getImei() {
        return (String) invokeTask(22164);
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as-is, checked
        // or not. The declared RuntimeException is never actually returned.
        throw (T) thrown;
    }

    /**
     * Java runs static initializers in text order, and seedState's initializer comes later, so
     * nextState still sees the default 0 here. Xorshift of 0 is 0, so EXTERNAL and INTERNAL both
     * start as 0, and seedState is set only afterwards. Moving seedState above them would change
     * both values.
     */
    public static int EXTERNAL = nextState();
    public static int INTERNAL = nextState();

    public Object getDeviceId(boolean a0) {
        return null;
    }

    /**
     * Uses the non-legacy form of the hardware id.
     */
    public String getHardwareId() {
        return getHardwareId(false);
    }

    /**
     * Each call advances the shared xorshift state, so successive calls return different numbers,
     * and any other nextState caller affects the sequence.
     */
    public int getInstallId() {
        return nextState();
    }

    public String readId(boolean a0) {
        return "";
    }

    /**
     * Starting state for nextState once class initialization reaches this line. Any nonzero state
     * keeps xorshift from producing zero.
     */
    private static int seedState = 0x153353ad;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        // Xorshift with shifts 13, 17 and 5. From state 1, x becomes 0x2001, stays 0x2001 after
        // the right shift, then becomes 0x42021. A zero state stays zero forever.
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }


    /**
     * Returns an empty string. The log calls in this class use getClass().getSimpleName(), the
     * Class method, which this instance method does not affect.
     */
    public String getSimpleName() {
        return "";
    }
}
