package orion.acquila.libra.support;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AppIntegrityChecker {
    Activity activity;

    final static String expectedPackageName;

    static {
        short key = (short) (SeedGenerator.getSeedInt() ^ 0xFFFFB9E9);
        int[] chars = new int[2];
        int count = 0;
        for (CharCursor cursor = new CharCursor(""); cursor.hasNext(); ++count) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            chars[count] = codec.increment(key + count + codec.decrement(code));
        }
        expectedPackageName = new String(chars, 0, count);
    }
    final static String classNameLookup;

    static {
        int seedA = SeedStream.nextInt3() ^ 0xFCFEB623;
        int seedB = StringDecryptor.getSeedInt() ^ 0xA1CBD79C;
        short offset = (short) (seedA ^ SeedSource.nextInt());
        short bias = (short) (seedB ^ SeedSource.nextInt());
        int[] chars = new int[23];
        int count = 0;
        for (CharCursor cursor = new CharCursor(""); cursor.hasNext(); ++count) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            chars[count] = codec.increment(offset + count + codec.decrement(code) - bias);
        }
        classNameLookup = new String(chars, 0, count);
    }
    final static String fieldNameLookup;

    static {
        int mixed = SeedGenerator.getSeedInt() ^ 0x749AEC55;
        short key = (short) (mixed ^ PcgRandom.nextInt());
        int[] chars = new int[16];
        int count = 0;
        for (CharCursor cursor = new CharCursor(""); cursor.hasNext(); ++count) {
            int code = cursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            chars[count] = codec.increment(codec.decrement(code) - (key + count));
        }
        fieldNameLookup = new String(chars, 0, count);
    }
    final static String methodNameLookup;

    static {
        methodNameLookup = KeyTableHolder.decodeStringAlt("", (short) ~(ScrambledRandom.nextInt2() ^ 0x449C));
    }

    public AppIntegrityChecker(Activity activity) {
        this.activity = activity;
    }

    private Object dispatch(int opcode, final Object... args) {
        try {
            switch (opcode % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {

                case 1: {
                    // True only when the first two characters of the version name match the expected prefix
                    PackageInfo packageInfo = (PackageInfo) args[0];
                    boolean matches = false;
                    if (packageInfo.versionName.length() >= 2) {
                        char first = packageInfo.versionName.charAt(0);
                        short key = (short) (SeedGenerator.getSeedInt() ^ 0xFFFFE828);
                        int[] chars = new int[2];
                        int count = 0;
                        for (CharCursor cursor = new CharCursor(""); cursor.hasNext(); ++count) {
                            int code = cursor.nextChar();
                            IntCodec codec = IntCodec.select(code);
                            chars[count] = codec.increment((key ^ count) + codec.decrement(code));
                        }
                        String expected = new String(chars, 0, count);
                        if (first == expected.charAt(0) && packageInfo.versionName.charAt(1) == expected.charAt(1)) {
                            matches = true;
                        }
                    }
                    return matches;
                }

                case 2: {
                    return checkFlags();
                }

                case 5: {
                    PackageInfo packageInfo = (PackageInfo) args[0];
                    boolean foundSuspiciousPermission = false;
                    if (packageInfo.requestedPermissions != null) {
                        for (String info : packageInfo.requestedPermissions) {
                            short key = (short) (PcgRandom.nextInt() ^ 0x4382);
                            int[] chars = new int[16];
                            int count = 0;
                            for (CharCursor cursor = new CharCursor(""); cursor.hasNext(); ++count) {
                                int code = cursor.nextChar();
                                IntCodec codec = IntCodec.select(code);
                                chars[count] = codec.increment((count ^ key) + codec.decrement(code));
                            }
                            if (info.indexOf(new String(chars, 0, count)) != -1) {
                                foundSuspiciousPermission = true;
                                break;
                            }
                        }
                    }
                    return foundSuspiciousPermission;
                }

                case 6: {
                    // True when any signature hash equals the expected value
                    PackageInfo packageInfo = (PackageInfo) args[0];
                    Signature[] sigs = packageInfo.signatures;
                    for (Signature sig : sigs) {
                        int hash = sig.hashCode();
                        short offset = (short) (SeedStream.nextInt3() ^ 0xC6E);
                        short bias = (short) (SeedStream.nextInt3() ^ 0x7610);
                        int[] chars = new int[10];
                        int count = 0;
                        for (CharCursor cursor = new CharCursor(""); cursor.hasNext(); ++count) {
                            int code = cursor.nextChar();
                            IntCodec codec = IntCodec.select(code);
                            chars[count] = codec.increment(codec.decrement(code) - (offset + count) - bias);
                        }
                        if (hash == Integer.parseInt(new String(chars, 0, count))) {
                            return true;
                        }
                    }
                    return false;
                }

                case 7: {
                    final Activity outerThis = this.activity;

                    short contextKey = (short) (SeedStream.nextInt3() ^ 0x7838);
                    short contextBias = (short) (SeedStream.nextInt3() ^ 0x17CF);
                    int[] contextChars = new int[23];
                    int contextLength = 0;
                    for (CharCursor cursor = new CharCursor(""); cursor.hasNext(); ++contextLength) {
                        int code = cursor.nextChar();
                        IntCodec codec = IntCodec.select(code);
                        contextChars[contextLength] = codec.increment(codec.decrement(code) - (contextKey + contextLength) + contextBias);
                    }
                    Class<?> ctx = Class.forName(new String(contextChars, 0, contextLength));
                    Class[] noArgTypes = {};
                    Object[] noArgs = {};
                    Method getPm_method = ctx.getMethod(StringDecoder.decode("", (short) (KeySource.nextInt() ^ 0x2FC0)), noArgTypes);

                    PackageManager pm;
                    try {
                        getPm_method.setAccessible(true);
                        pm = (PackageManager) getPm_method.invoke(outerThis, noArgs);
                    } catch (InvocationTargetException ite) {
                        throw ite.getCause();
                    }

                    short managerKey = (short) (KeySource.nextInt() ^ 0x243A);
                    int[] managerChars = new int[33];
                    int managerLength = 0;
                    for (CharCursor cursor = new CharCursor(""); cursor.hasNext(); ++managerLength) {
                        int code = cursor.nextChar();
                        IntCodec codec = IntCodec.select(code);
                        managerChars[managerLength] = codec.increment(codec.decrement(code) - (managerKey + managerKey + managerKey + managerLength));
                    }
                    Class<?> cl = Class.forName(new String(managerChars, 0, managerLength));

                    Class[] gatpArgT = {int.class};
                    Object[] gatpArgs = {128};
                    Method listMethod = cl.getMethod(TextDecoder.decode("", (short) (MaskSource.nextInt() ^ 0x31FA)), gatpArgT);

                    List<ApplicationInfo> apps;
                    try {
                        listMethod.setAccessible(true);
                        apps = (List<ApplicationInfo>) listMethod.invoke(pm, gatpArgs);
                    } catch (InvocationTargetException ite) {
                        throw ite.getCause();
                    }

                    for (ApplicationInfo info : apps) {
                        String packageName = info.packageName;
                        Class<?> clazz = Class.forName(NameDecoder.decode("", (short) (ScrambledRandom.nextInt2() ^ 0xFFFFFA5D)));

                        short typeKey = (short) (SeedStream.nextInt3() ^ 0x390B);
                        int[] typeChars = new int[16];
                        int typeLength = 0;
                        for (CharCursor cursor = new CharCursor(""); cursor.hasNext(); ++typeLength) {
                            int code = cursor.nextChar();
                            IntCodec codec = IntCodec.select(code);
                            int decremented = codec.decrement(code);
                            short mask = KeyTable.values[typeLength % KeyTable.values.length];
                            typeChars[typeLength] = codec.increment(decremented - ((typeKey + typeLength) ^ mask));
                        }
                        String typeName = new String(typeChars, 0, typeLength);

                        Class<?>[] getPackageInfoArgTypes = {Class.forName(typeName), int.class};
                        Object[] getPackageInfoArgs = new Object[]{packageName, PackageManager.GET_SIGNATURES
                                | PackageManager.GET_PERMISSIONS};

                        short nameKey = (short) (PcgRandom.nextInt() ^ 0x2164);
                        short nameStep = (short) (PcgRandom.nextInt() ^ 0x14A1);
                        int[] nameChars = new int[14];
                        int nameLength = 0;
                        for (CharCursor cursor = new CharCursor(""); cursor.hasNext(); ++nameLength) {
                            int code = cursor.nextChar();
                            IntCodec codec = IntCodec.select(code);
                            nameChars[nameLength] = codec.increment(codec.decrement(code) - ((nameLength * nameStep) ^ nameKey));
                        }
                        String methodName = new String(nameChars, 0, nameLength);

                        try {
                            Method mgetPackageInfo = clazz.getMethod(methodName, getPackageInfoArgTypes);
                            PackageInfo pInfo;
                            try {
                                mgetPackageInfo.setAccessible(true);
                                pInfo = (PackageInfo) mgetPackageInfo.invoke(pm,
                                        getPackageInfoArgs);
                            } catch (InvocationTargetException ite) {
                                throw ite.getCause();
                            }

                            if (matchesApplication(pInfo, info)
                                    && checkSignatures(pInfo)
                                    && checkPermissions(pInfo)
                                    && checkPermissionFlags(pInfo)) {
                                return true;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                    }

                    return false;
                }

                case 8: {
                    PackageInfo packageInfo = (PackageInfo) args[0];
                    ApplicationInfo providedInfo = (ApplicationInfo) args[1];
                    ApplicationInfo actualInfo = packageInfo.applicationInfo;

                    short classKey = (short) (StringDecryptor.getSeedInt() ^ 0x175E);
                    short classStep = (short) (StringDecryptor.getSeedInt() ^ 0x4F7F);
                    int[] classChars = new int[34];
                    int classLength = 0;
                    for (CharCursor cursor = new CharCursor(""); cursor.hasNext(); ++classLength) {
                        int code = cursor.nextChar();
                        IntCodec codec = IntCodec.select(code);
                        int decremented = codec.decrement(code);
                        short mask = KeyTable.values[classLength % KeyTable.values.length];
                        classChars[classLength] = codec.increment(decremented - (mask ^ (classLength * classStep + classKey)));
                    }
                    String className = new String(classChars, 0, classLength);

                    short fieldKey = (short) ~(ScrambledRandom.nextInt2() ^ 0x3C97);
                    short fieldStep = (short) (ScrambledRandom.nextInt2() ^ 0xFFFFED15);
                    int[] fieldChars = new int[5];
                    int fieldLength = 0;
                    for (CharCursor cursor = new CharCursor(""); cursor.hasNext(); ++fieldLength) {
                        int code = cursor.nextChar();
                        IntCodec codec = IntCodec.select(code);
                        fieldChars[fieldLength] = codec.increment(((fieldLength * fieldStep) ^ fieldKey) + codec.decrement(code));
                    }
                    String fieldName = new String(fieldChars, 0, fieldLength);

                    Object result = null;
                    try {
                        Field f = Class.forName(className).getField(fieldName);
                        f.setAccessible(true);
                        result = f.get(actualInfo);
                    } catch (Throwable e) {
                    }

                    int flags = (Integer) result;
                    // Only non-system apps pass, unless their package name contains the decoded fragment
                    if ((flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        String packageName = providedInfo.packageName;
                        short nameKey = (short) (SeedGenerator.getSeedInt() ^ 0xFFFFC92B);
                        short nameStep = (short) (SeedGenerator.getSeedInt() ^ 0xFFFFC787);
                        int[] nameChars = new int[11];
                        int nameLength = 0;
                        for (CharCursor cursor = new CharCursor(""); cursor.hasNext(); ++nameLength) {
                            int code = cursor.nextChar();
                            IntCodec codec = IntCodec.select(code);
                            int decremented = codec.decrement(code);
                            short mask = KeyTable.values[nameLength % KeyTable.values.length];
                            nameChars[nameLength] = codec.increment((mask ^ (nameKey + nameKey + nameLength * nameStep)) + decremented);
                        }
                        return packageName.indexOf(new String(nameChars, 0, nameLength)) == -1;
                    } else {
                        return false;
                    }
                }

                case 9: {
                    PackageInfo packageInfo = (PackageInfo) args[0];

                    short markerKey = (short) (SeedGenerator.getSeedInt() ^ 0xFFFFA643);
                    int[] markerChars = new int[23];
                    int markerLength = 0;
                    for (CharCursor cursor = new CharCursor(""); cursor.hasNext(); ++markerLength) {
                        int code = cursor.nextChar();
                        IntCodec codec = IntCodec.select(code);
                        int decremented = codec.decrement(code);
                        short mask = KeyTable.values[markerLength % KeyTable.values.length];
                        markerChars[markerLength] = codec.increment((mask ^ (markerKey + markerKey + markerLength)) + decremented);
                    }
                    String marker = new String(markerChars, 0, markerLength);

                    short entryKey = (short) (SeedSource.nextInt() ^ 0xFFFFE0A2);
                    short entryBias = (short) (SeedSource.nextInt() ^ 0xFFFF81CA);
                    int[] entryChars = new int[11];
                    int entryLength = 0;
                    for (CharCursor cursor = new CharCursor(""); cursor.hasNext(); ++entryLength) {
                        int code = cursor.nextChar();
                        IntCodec codec = IntCodec.select(code);
                        entryChars[entryLength] = codec.increment(entryKey + entryLength + codec.decrement(code) + entryBias);
                    }
                    String zipEntryName = new String(entryChars, 0, entryLength);

                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;

                    short classKey = (short) (PcgRandom.nextInt() ^ 0x6BD);
                    int[] classChars = new int[34];
                    int classLength = 0;
                    for (CharCursor cursor = new CharCursor(""); cursor.hasNext(); ++classLength) {
                        int code = cursor.nextChar();
                        IntCodec codec = IntCodec.select(code);
                        classChars[classLength] = codec.increment(classKey + classLength + codec.decrement(code));
                    }
                    final String clsName = new String(classChars, 0, classLength);

                    short fieldKey = (short) (MaskSource.nextInt() ^ 0x46B5);
                    short fieldBias = (short) (MaskSource.nextInt() ^ 0x2B77);
                    int[] fieldChars = new int[9];
                    int fieldLength = 0;
                    for (CharCursor cursor = new CharCursor(""); cursor.hasNext(); ++fieldLength) {
                        int code = cursor.nextChar();
                        IntCodec codec = IntCodec.select(code);
                        fieldChars[fieldLength] = codec.increment(fieldKey + fieldLength + codec.decrement(code) - fieldBias);
                    }
                    final String fieldName = new String(fieldChars, 0, fieldLength);

                    Object objectC = null;
                    try {
                        Field field = Class.forName(clsName).getField(fieldName);
                        field.setAccessible(true);
                        objectC = field.get(applicationInfo);
                    } catch (Throwable e) {
                    }

                    ZipInputStream in;
                    byte[] localBuf;
                    try {
                        in = new ZipInputStream(new BufferedInputStream(new FileInputStream((String) objectC)));
                        localBuf = new byte[4096];
                    } catch (IOException e) {
                        return false;
                    }

                    try {
                        ZipEntry entry;
                        while ((entry = in.getNextEntry()) != null) {
                            short entryClassKey = (short) (StringDecryptor.getSeedInt() ^ 0x6A40);
                            int[] entryClassChars = new int[22];
                            int entryClassLength = 0;
                            for (CharCursor cursor = new CharCursor(""); cursor.hasNext(); ++entryClassLength) {
                                int code = cursor.nextChar();
                                IntCodec codec = IntCodec.select(code);
                                entryClassChars[entryClassLength] = codec.increment(codec.decrement(code) - (entryClassKey + entryClassLength));
                            }
                            String sClass = new String(entryClassChars, 0, entryClassLength);

                            Class cEntryClass = Class.forName(sClass);
                            Class[] cEntryTypes = {};
                            Object[] cEntryArgs = {};

                            short methodKey = (short) (ScrambledRandom.nextInt2() ^ 0xFFFFD468);
                            int[] methodChars = new int[7];
                            int methodLength = 0;
                            for (CharCursor cursor = new CharCursor(""); cursor.hasNext(); ++methodLength) {
                                int code = cursor.nextChar();
                                IntCodec codec = IntCodec.select(code);
                                methodChars[methodLength] = codec.increment(codec.decrement(code) - (methodKey + methodKey + methodLength));
                            }
                            String gnmVarn = new String(methodChars, 0, methodLength);
                            Method gnmMethod = cEntryClass.getMethod(gnmVarn, cEntryTypes);

                            Object gnmRet;
                            try {
                                gnmMethod.setAccessible(true);
                                gnmRet = gnmMethod.invoke(entry, cEntryArgs);
                            } catch (InvocationTargetException ite) {
                                throw ite.getCause();
                            }

                            if (((String) gnmRet).equals(zipEntryName)) {
                                // Scans the entry for the marker; positions 5 and 6 are not compared
                                while (in.read(localBuf) != -1) {
                                    for (int i = 0; i < 4096 - marker.length(); ++i) {
                                        if (localBuf[i] == marker.charAt(0)
                                                && localBuf[i + 1] == marker.charAt(1)
                                                && localBuf[i + 2] == marker.charAt(2)
                                                && localBuf[i + 3] == marker.charAt(3)
                                                && localBuf[i + 4] == marker.charAt(4)
                                                && localBuf[i + 7] == marker.charAt(7)
                                                && localBuf[i + 8] == marker.charAt(8)) {
                                            return true;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                        in.close();
                    } catch (IOException e) {
                    }

                    return false;
                }

                default: {
                    return null;
                }

            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private boolean matchesApplication(PackageInfo packageInfo,
            ApplicationInfo expectedInfo) {
        return (boolean) dispatch(72637, packageInfo, expectedInfo);
    }

    private boolean checkFlags() {
        return (boolean) dispatch(75098);
    }

    private boolean checkPermissionFlags(final PackageInfo packageInfo) {
        return (boolean) dispatch(89872, packageInfo);
    }

    private boolean checkSignatures(final PackageInfo packageInfo) {
        return (boolean) dispatch(56632, packageInfo);
    }

    private boolean checkPermissions(
        final PackageInfo packageInfo) {
        return (boolean) dispatch(20932, packageInfo);
    }

    public boolean isIntact() {
        return (boolean) dispatch(72631);
    }

    boolean hasSuspiciousPermission(PackageInfo packageInfo) {
        return (boolean) dispatch(118177, packageInfo);
    }

    public Object invokeCheck(int i, Object... args) {
        return dispatch(i, args);
    }

    private static <T extends Throwable> RuntimeException rethrow(
            final Throwable t) throws T {
        throw (T) t;
    }


}
