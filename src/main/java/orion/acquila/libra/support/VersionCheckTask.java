/*
 * Runnable that gathers the acquirer ID, this app's package name and its version name into an
 * AcquirerInfo. It sends that through ApiFacade.createCertificateCall, and responses go to a
 * ResponseCallback6 built from this task. Each platform object it needs (context, package name,
 * PackageManager, PackageInfo) is reached through reflection on class and method names assembled
 * at runtime from code points and provider keys. The steps form a strict chain: each resolved
 * context or manager is the receiver of the next reflective call. Any throwable along the way is
 * logged and reported to callback.onError with InternalErrorCodes.E100 instead of propagating.
 */
package orion.acquila.libra.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;
import com.pelriren.softpos.utils.SoftPosInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VersionCheckTask implements Runnable {

    final HostGateway owner;
    /**
     * Listener that receives E100 and the exception message when any step of the request fails.
     */
    final ResultListener2 callback;

    VersionCheckTask(HostGateway gateway, ResultListener2 callback) {
        owner = gateway;
        this.callback = callback;
    }

    private Object dispatch(int opcode, Object... args) {
        // The whole request runs only when the opcode's remainder against PcgRandom.nextInt() XOR
        // the constant is 995. Otherwise dispatch returns null, nothing is sent and the callback
        // is never called. run's fixed opcode 39156 therefore decides whether a request happens at
        // all.
        if (opcode % (PcgRandom.nextInt() ^ 0xeaea77f8) == 995) {
            try {
                // AcquirerInfo is filled in three stages, acquirer ID, package name and then
                // version, and is sent only after all three succeed.
                AcquirerInfo acquirerInfo = new AcquirerInfo();
                acquirerInfo.setAcquirerId(SoftPosInfo.getAcquirerId());
                Context holderContext = AppContextHolder.context;

                // Class and method names are decoded at runtime and resolved through reflection
                Class<?> contextClass = Class.forName(StringDecoder.decodeClassName("",
                        (short) (SeedProvider.value() ^ 0xffff97c3)));
                // Key and shift are both SeedProvider.value() XOR a constant, truncated to 16 bits
                // by the short cast.
                short contextKey = (short) (SeedProvider.value() ^ 0xffffc0e4);
                short contextShift = (short) (SeedProvider.value() ^ 0xffff9a3f);
                int[] contextChars = new int[21];
                CodePointReader contextReader = new CodePointReader("");
                int contextLength = 0;
                while (contextReader.hasNext()) {
                    int codePoint = contextReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    // Each character is the codec value plus the key and its index, minus the
                    // shift; contextChars allows up to 21 characters.
                    contextChars[contextLength] = codec.fromValue(contextKey + contextLength + codec.toValue(codePoint) - contextShift);
                    contextLength++;
                }
                Method contextMethod = contextClass.getMethod(new String(contextChars, 0, contextLength), new Class[0]);
                Context resolvedContext;
                try {
                    contextMethod.setAccessible(true);
                    // The returned context becomes the receiver for the package-name lookup below,
                    // rather than the holder context itself.
                    resolvedContext = (Context) contextMethod.invoke(holderContext, new Object[0]);
                } catch (InvocationTargetException e) {
                    // Unwraps the reflective wrapper so the target's own exception reaches the
                    // catch that reports E100.
                    throw e.getCause();
                }

                short nameClassKey = (short) (SaltProvider.value() ^ 0xffffe80e);
                int[] nameClassChars = new int[23];
                CodePointReader nameClassReader = new CodePointReader("");
                int nameClassLength = 0;
                while (nameClassReader.hasNext()) {
                    int codePoint = nameClassReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    // Subtracts key plus index from each codec value, the opposite direction to
                    // the context method name above.
                    nameClassChars[nameClassLength] = codec.fromValue(codec.toValue(codePoint) - (nameClassKey + nameClassLength));
                    nameClassLength++;
                }
                Class<?> nameClass = Class.forName(new String(nameClassChars, 0, nameClassLength));
                Method nameMethod = nameClass.getMethod(StringDecoder.decodeMemberName("",
                        (short) (MaskProvider.value() ^ 0x1a61)), new Class[0]);
                try {
                    nameMethod.setAccessible(true);
                    // The package name is read from the context resolved above, and the result is
                    // cast to String before being stored.
                    acquirerInfo.setPackageName((String) nameMethod.invoke(resolvedContext, new Object[0]));
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // A fresh read of AppContextHolder.context starts a second chain that ends in the
                // PackageManager.
                Context managerHolderContext = AppContextHolder.context;

                short managerClassKey = (short) (SaltProvider.value() ^ 0xffffe340);
                int[] managerClassChars = new int[23];
                CodePointReader managerClassReader = new CodePointReader("");
                int managerClassLength = 0;
                while (managerClassReader.hasNext()) {
                    int codePoint = managerClassReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    // Here the per-character offset is the index XOR the key, added to each codec
                    // value.
                    managerClassChars[managerClassLength] = codec.fromValue((managerClassLength ^ managerClassKey) + codec.toValue(codePoint));
                    managerClassLength++;
                }
                Class<?> managerClass = Class.forName(new String(managerClassChars, 0, managerClassLength));
                short managerMethodKey = (short) (KeyProvider.value() ^ 0x56f);
                short managerMethodShift = (short) (KeyProvider.value() ^ 0x5722);
                int[] managerMethodChars = new int[21];
                CodePointReader managerMethodReader = new CodePointReader("");
                int managerMethodLength = 0;
                while (managerMethodReader.hasNext()) {
                    int codePoint = managerMethodReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    // Subtracts key plus index, and then the extra shift, from each codec value.
                    managerMethodChars[managerMethodLength] = codec.fromValue(codec.toValue(codePoint) - (managerMethodKey + managerMethodLength) - managerMethodShift);
                    managerMethodLength++;
                }
                Method managerContextMethod = managerClass.getMethod(new String(managerMethodChars, 0, managerMethodLength), new Class[0]);
                Context managerContext;
                try {
                    managerContextMethod.setAccessible(true);
                    managerContext = (Context) managerContextMethod.invoke(managerHolderContext, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }

                Class<?> packageManagerOwnerClass = Class.forName(PairedStringDecoder.decode("",
                        (short) (SeedProvider.value() ^ 0xffffee08),
                        (short) (SeedProvider.value() ^ 0xffffe82c)));
                Method getPackageManagerMethod = packageManagerOwnerClass.getMethod(ShortKeyDecoder.decode("",
                        (short) (NonceProvider.value() ^ 0x590c)), new Class[0]);
                PackageManager packageManager;
                try {
                    getPackageManagerMethod.setAccessible(true);
                    // The PackageManager obtained from the manager context is the receiver for the
                    // package info call further down.
                    packageManager = (PackageManager) getPackageManagerMethod.invoke(managerContext, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // A third chain starts from the holder context to read the package name that is
                // passed to the package info lookup.
                Context packageHolderContext = AppContextHolder.context;

                short packageClassKey = (short) (PcgRandom.nextInt() ^ 0x1d82);
                int[] packageClassChars = new int[23];
                CodePointReader packageClassReader = new CodePointReader("");
                int packageClassLength = 0;
                while (packageClassReader.hasNext()) {
                    int codePoint = packageClassReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    // Subtracts 3 times the key plus index; this key comes from
                    // PcgRandom.nextInt() rather than from a provider.
                    packageClassChars[packageClassLength] = codec.fromValue(codec.toValue(codePoint) - (3 * packageClassKey + packageClassLength));
                    packageClassLength++;
                }
                Class<?> packageContextClass = Class.forName(new String(packageClassChars, 0, packageClassLength));
                short packageMethodKey = (short) (MaskProvider.value() ^ 0x6cb9);
                int[] packageMethodChars = new int[21];
                CodePointReader packageMethodReader = new CodePointReader("");
                int packageMethodLength = 0;
                while (packageMethodReader.hasNext()) {
                    int codePoint = packageMethodReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    // Adds 2 times the key plus the index to each codec value.
                    packageMethodChars[packageMethodLength] = codec.fromValue(2 * packageMethodKey + packageMethodLength + codec.toValue(codePoint));
                    packageMethodLength++;
                }
                Method packageContextMethod = packageContextClass.getMethod(new String(packageMethodChars, 0, packageMethodLength), new Class[0]);
                Context packageContext;
                try {
                    packageContextMethod.setAccessible(true);
                    packageContext = (Context) packageContextMethod.invoke(packageHolderContext, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }

                Class<?> packageNameClass = Class.forName(MaskedStringDecoder.decode("",
                        (short) (SaltProvider.value() ^ 0xffff9c38)));
                short packageNameKey = (short) (NonceProvider.value() ^ 0x4b9a);
                int[] packageNameChars = new int[14];
                CodePointReader packageNameReader = new CodePointReader("");
                int packageNameLength = 0;
                while (packageNameReader.hasNext()) {
                    int codePoint = packageNameReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    // KeyTable.keys is indexed by position modulo its length, so names longer than
                    // the table reuse its entries from the start.
                    short tableKey = KeyTable.keys[packageNameLength % KeyTable.keys.length];
                    // The offset is key plus index XOR the table entry, subtracted from the codec
                    // value; at most 14 characters fit.
                    packageNameChars[packageNameLength] = codec.fromValue(codec.toValue(codePoint) - ((packageNameKey + packageNameLength) ^ tableKey));
                    packageNameLength++;
                }
                Method packageNameMethod = packageNameClass.getMethod(new String(packageNameChars, 0, packageNameLength), new Class[0]);
                String packageName;
                try {
                    packageNameMethod.setAccessible(true);
                    // This package name is fetched separately from the one stored in acquirerInfo
                    // and is used only as the lookup argument.
                    packageName = (String) packageNameMethod.invoke(packageContext, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }

                Class<?> packageManagerClass = Class.forName(DoubleKeyDecoder.decode("",
                        (short) (ShiftProvider.value() ^ 0x5106),
                        (short) (ShiftProvider.value() ^ 0x1fe0)));
                short paramClassKey = (short) (OffsetProvider.value() ^ 0xffffdece);
                short paramClassFactor = (short) (OffsetProvider.value() ^ 0xffffbe70);
                int[] paramClassChars = new int[16];
                CodePointReader paramClassReader = new CodePointReader("");
                int paramClassLength = 0;
                while (paramClassReader.hasNext()) {
                    int codePoint = paramClassReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    short tableKey = KeyTable.keys[paramClassLength % KeyTable.keys.length];
                    // The offset is the table entry XOR (index times factor plus key); at most 16
                    // characters fit.
                    paramClassChars[paramClassLength] = codec.fromValue(codec.toValue(codePoint) - (tableKey ^ (paramClassLength * paramClassFactor + paramClassKey)));
                    paramClassLength++;
                }
                // The looked-up method takes a class resolved from the decoded name and an int;
                // paramValues pair that with packageName and flags 0.
                Class[] paramTypes = new Class[]{Class.forName(new String(paramClassChars, 0, paramClassLength)), int.class};
                Object[] paramValues = new Object[]{packageName, 0};

                short infoMethodKey = (short) (KeyProvider.value() ^ 0x389);
                short infoMethodFactor = (short) (KeyProvider.value() ^ 0x5b35);
                int[] infoMethodChars = new int[14];
                CodePointReader infoMethodReader = new CodePointReader("");
                int infoMethodLength = 0;
                while (infoMethodReader.hasNext()) {
                    int codePoint = infoMethodReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    // The offset is index times factor XOR key, added to each codec value.
                    infoMethodChars[infoMethodLength] = codec.fromValue((infoMethodLength * infoMethodFactor ^ infoMethodKey) + codec.toValue(codePoint));
                    infoMethodLength++;
                }
                Method packageInfoMethod = packageManagerClass.getMethod(new String(infoMethodChars, 0, infoMethodLength), paramTypes);
                Object packageInfo;
                try {
                    packageInfoMethod.setAccessible(true);
                    // Calls the resolved method on packageManager with packageName and 0, giving
                    // an object later cast to PackageInfo.
                    packageInfo = packageInfoMethod.invoke(packageManager, paramValues);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // Only versionName is taken from the result; a result of another type throws
                // ClassCastException, which the catch below reports as E100.
                acquirerInfo.setVersion(((PackageInfo) packageInfo).versionName);
                // enqueue sends the request asynchronously, so dispatch returns before any
                // response arrives; results go to ResponseCallback6, which holds this task.
                ApiFacade.createCertificateCall(acquirerInfo).enqueue(new ResponseCallback6(this));
                return null;
            } catch (Throwable e) {
                // Logs the stack trace with false as the second argument, then reports E100 with
                // the exception's localized message, which can be null.
                SoftPosLogger.logStackTrace(e, false);
                callback.onError(InternalErrorCodes.E100, e.getLocalizedMessage());
            }
        }
        return null;
    }

    public static Object dispatchStatic(int opcode, Object... args) {
        // Only a remainder of 2 converts the argument; any other remainder returns null.
        if (opcode % (PcgRandom.nextInt() ^ 0xeaea77f8) != 2) {
            return null;
        }
        // Keeps the low 8 bits and narrows to a signed byte, so 200 becomes -56 and 256 becomes 0.
        return (byte) (((Integer) args[0]).intValue() & 0xff);
    }

    public static byte toByte(int value) {
        // Unboxes the Byte returned by dispatchStatic; a null result throws NullPointerException
        // at this cast.
        return (Byte) dispatchStatic(83710, value);
    }

    public Object invoke(int opcode, Object... args) {
        return dispatch(opcode, args);
    }

    @Override
    public void run() {
        dispatch(39156);
    }

    public int host;
    public VersionCheckTask secureRequest;

    public void fail(InternalErrorCodes errorCode, String message) {
    }

    public void finish(Object a0) {
    }


}
