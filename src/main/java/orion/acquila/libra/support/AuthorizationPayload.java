/*
 * Carries two encrypted authorization strings that Moshi maps to and from the JSON keys
 * encryptedAuthorizationData and encryptedAuthorizationDataKsn. The getters and setters go through
 * one selector-based dispatch and never touch the fields directly. A separate static helper,
 * independent of the fields, builds class and method names at runtime and follows a reflective
 * chain. A static no-argument call yields a Context, and two no-argument calls on that Context
 * yield a PackageManager and a package-name String. A final two-argument call on the
 * PackageManager, with that name and the int 128, yields the ApplicationInfo; each step needs the
 * result of the one before it, so the order is fixed.
 */
package orion.acquila.libra.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.squareup.moshi.Json;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AuthorizationPayload {

    @Json(name = "encryptedAuthorizationData")
    private String encryptedAuthorizationData;
    @Json(name = "encryptedAuthorizationDataKsn")
    private String encryptedAuthorizationDataKsn;

    // Selector-based accessor dispatch for the two fields.
    private Object dispatch(int selector, Object... args) {
        // The case is picked from the remainder of selector divided by PcgRandom.nextInt() XOR
        // 0xeaea77f8, so the case a selector reaches depends on that value. Cases 1 and 2 read a
        // field, cases 3 and 4 store args[0], and any other remainder returns null with no change.
        // A zero divisor throws ArithmeticException, and because Java's % keeps the sign of
        // selector, a negative selector cannot reach cases 1 to 4.
        switch (selector % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1:
                return encryptedAuthorizationData;
            case 2:
                return encryptedAuthorizationDataKsn;
            case 3:
                // args[0] must be present and castable to String: a missing argument throws
                // ArrayIndexOutOfBoundsException, another type throws ClassCastException, and null
                // is stored as is.
                encryptedAuthorizationData = (String) args[0];
                return null;
            case 4:
                encryptedAuthorizationDataKsn = (String) args[0];
                return null;
        }
        return null;
    }

    /**
     * Returns whatever dispatch yields for selector 92326, cast to String; a null from an
     * unmatched case comes back as null.
     */
    public String getEncryptedAuthorizationData() {
        return (String) dispatch(92326);
    }

    /**
     * Passes the value as args[0]; which field, if any, is written depends on the case that
     * selector 20931 reaches in dispatch.
     */
    public void setEncryptedAuthorizationDataKsn(String encryptedAuthorizationDataKsn) {
        dispatch(20931, encryptedAuthorizationDataKsn);
    }

    public void setEncryptedAuthorizationData(String encryptedAuthorizationData) {
        dispatch(86173, encryptedAuthorizationData);
    }

    public String getEncryptedAuthorizationDataKsn() {
        return (String) dispatch(49242);
    }

    /**
     * Forwards any selector and argument list to dispatch and returns its result unchanged.
     */
    public Object invoke(int sel, Object... args) { return dispatch(sel, args); }

    // Looks up an ApplicationInfo reflectively with flags 128; returns null on NameNotFoundException.
    public static ApplicationInfo loadApplicationInfo() throws Throwable {
        // seed, mask and step feed the per-character transform below; each string built in this
        // method takes its own key values from the seed helpers combined with constants.
        int seed = StringDecryptor.getSeedInt() ^ 0xa1cbd80f;
        short mask = (short) (ScrambledRandom.nextInt() ^ 0xffffec1e);
        short step = (short) (seed ^ ScrambledRandom.nextInt());
        int[] chars = new int[25];
        CharCursor cursor = new CharCursor("");
        // Each loop takes code points from a CharCursor, lets IntCodec.select pick a codec, shifts
        // the decremented value by an index-dependent key and re-encodes it with the same codec;
        // the int array size, here 25, is the most it can hold.
        int index = 0;
        while (cursor.hasNext()) {
            int codePoint = cursor.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            int offset = index * step;
            // ~offset & mask | ~mask & offset is offset XOR mask; with step 3 at index 2 the
            // offset is 6, so 6 XOR mask is subtracted from the value.
            chars[index] = codec.increment(value - (~offset & mask | ~mask & offset));
            index++;
        }
        // Class.forName throws ClassNotFoundException, which this method does not catch, when the
        // built name matches no loadable class.
        Class<?> loadedClass = Class.forName(new String(chars, 0, index));
        // Empty parameter-type and argument arrays select and call a no-argument method.
        Class[] classArr = new Class[0];
        Object[] objArr = new Object[0];
        int seed2 = PcgRandom.nextInt();
        // The two constants are bitwise complements, so (~seed2 | 0xeaea4e11) & (0x1515b1ee |
        // seed2) equals seed2 XOR 0x1515b1ee.
        int mixed = (~seed2 | 0xeaea4e11) & (0x1515b1ee | seed2);
        int seed3 = SeedGenerator.getSeedInt();
        // (~mixed | ~seed3) & (seed3 | mixed) equals mixed XOR seed3.
        short mask2 = (short) ((~mixed | ~seed3) & (seed3 | mixed));
        short step2 = (short) (SeedGenerator.getSeedInt() ^ 0xffff86e8);
        int[] chars2 = new int[2];
        CharCursor cursor2 = new CharCursor("");
        int index2 = 0;
        while (cursor2.hasNext()) {
            int codePoint = cursor2.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            // The key table is cycled with index2 modulo its length, so longer strings reuse its
            // entries from the start.
            short tableKey = KeyTable.keyTable[index2 % KeyTable.keyTable.length];
            int offset = index2 * step2;
            int carry = mask2;
            // Adds mask2 to offset with XOR as the sum and a shifted AND as the carry: offset 5
            // and carry 3 go to 6 and 2, then 4 and 4, then 0 and 8, then 8, which is 5 + 3.
            while (carry != 0) {
                int sum = offset ^ carry;
                carry = (offset & carry) << 1;
                offset = sum;
            }
            chars2[index2] = codec.increment(value - (~offset & tableKey | ~tableKey & offset));
            // (i | 1) + (i & 1) equals i + 1: index 4 gives 5 + 0 and index 5 gives 5 + 1.
            index2 = (index2 | 1) + (index2 & 1);
        }
        // getDeclaredMethod finds methods declared on that class itself, including non-public
        // ones, and setAccessible(true) is needed before such a method can be invoked.
        Method method = loadedClass.getDeclaredMethod(new String(chars2, 0, index2), classArr);
        Object v;
        try {
            method.setAccessible(true);
            // A null receiver makes this a static call; the result must be a Context, or the cast
            // that follows throws ClassCastException.
            v = method.invoke(null, objArr);
        } catch (InvocationTargetException ite) {
            // Unwrapping InvocationTargetException lets the target's own exception reach the
            // caller, which is why the method declares throws Throwable.
            throw ite.getCause();
        }
        Context context = (Context) (v);
        int seed4 = PcgRandom.nextInt();
        short mask3 = (short) (~seed4 & 0x65d5 | ~0x65d5 & seed4);
        int seed5 = PcgRandom.nextInt();
        short step3 = (short) (~seed5 & 0x12c5 | ~0x12c5 & seed5);
        int[] chars3 = new int[23];
        CharCursor cursor3 = new CharCursor("");
        int index3 = 0;
        while (cursor3.hasNext()) {
            int codePoint = cursor3.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            // The key here is index3 * step3 XOR mask3, and (offset & value) + (value | offset)
            // equals value + offset, so this string adds its key instead of subtracting it.
            int offset = index3 * step3 ^ mask3;
            chars3[index3] = codec.increment((offset & value) + (value | offset));
            index3 = (index3 | 1) + (index3 & 1);
        }
        Class<?> loadedClass2 = Class.forName(new String(chars3, 0, index3));
        Class[] classArr2 = new Class[0];
        Object[] objArr2 = new Object[0];
        short mask4 = (short) (PcgRandom.nextInt() ^ 0x1b38);
        int seed6 = PcgRandom.nextInt();
        short step4 = (short) (~seed6 & 0x4b59 | ~0x4b59 & seed6);
        int[] chars4 = new int[17];
        CharCursor cursor4 = new CharCursor("");
        int index4 = 0;
        while (cursor4.hasNext()) {
            int codePoint = cursor4.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            short tableKey = KeyTable.keyTable[index4 % KeyTable.keyTable.length];
            // mask4 counts twice, so the key is 2 * mask4 + index4 * step4 before the XOR with the
            // table entry: mask4 1, step4 3 at index 2 gives 8.
            int offset = mask4 + mask4 + index4 * step4;
            int mixedKey = ~tableKey & offset | ~offset & tableKey;
            chars4[index4] = codec.increment((mixedKey & value) + (mixedKey | value));
            // Adding a carry of 1 this way advances index4 by one, after the character is stored.
            int carry = 1;
            while (carry != 0) {
                int sum = index4 ^ carry;
                carry = (carry & index4) << 1;
                index4 = sum;
            }
        }
        // getMethod, unlike getDeclaredMethod, searches public methods only, inherited ones
        // included.
        Method method2 = loadedClass2.getMethod(new String(chars4, 0, index4), classArr2);
        Object v2;
        try {
            method2.setAccessible(true);
            // Called on the Context from the first step; the result must be a PackageManager for
            // the cast below.
            v2 = method2.invoke(context, objArr2);
        } catch (InvocationTargetException ite2) {
            throw ite2.getCause();
        }
        PackageManager packageManager = (PackageManager) (v2);
        int seed7 = SeedSource.randomInt();
        // 0xffff9c54 is the complement of 0x63ab, so this is the XNOR of seed7 and 0x63ab, that is
        // seed7 XOR 0xffff9c54 kept to 16 bits.
        short mask5 = (short) ((~seed7 | 0x63ab) & (seed7 | 0xffff9c54));
        int[] chars5 = new int[23];
        CharCursor cursor5 = new CharCursor("");
        int index5 = 0;
        while (cursor5.hasNext()) {
            int codePoint = cursor5.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            short tableKey = KeyTable.keyTable[index5 % KeyTable.keyTable.length];
            // doubled starts at mask5 and has mask5 added again, giving 2 * mask5; with index5
            // added, mask5 3 at index 1 gives an offset of 7.
            int carry = mask5;
            int doubled = carry;
            while (carry != 0) {
                int sum = doubled ^ carry;
                carry = (carry & doubled) << 1;
                doubled = sum;
            }
            int offset = doubled + index5;
            int mixedKey = ~tableKey & offset | ~offset & tableKey;
            // Adds value into mixedKey, so the stored code point is value + (tableKey XOR offset).
            while (value != 0) {
                int sum = mixedKey ^ value;
                value = (value & mixedKey) << 1;
                mixedKey = sum;
            }
            chars5[index5] = codec.increment(mixedKey);
            index5++;
        }
        Class<?> loadedClass3 = Class.forName(new String(chars5, 0, index5));
        Class[] classArr3 = new Class[0];
        Object[] objArr3 = new Object[0];
        int seed8 = SeededRandom.getSeedInt();
        short mask6 = (short) ((~seed8 | 0xffffddb1) & (seed8 | 0x224e));
        int seed9 = SeededRandom.getSeedInt();
        short step6 = (short) ((~seed9 | 0xffffe346) & (seed9 | 0x1cb9));
        int[] chars6 = new int[14];
        CharCursor cursor6 = new CharCursor("");
        int index6 = 0;
        while (cursor6.hasNext()) {
            int codePoint = cursor6.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            int offset = mask6 + index6;
            while (value != 0) {
                int sum = offset ^ value;
                value = (value & offset) << 1;
                offset = sum;
            }
            chars6[index6] = codec.increment(offset + step6);
            index6++;
        }
        // This public no-argument method is called on the same Context, and its String result
        // becomes the first argument of the last call.
        Method method3 = loadedClass3.getMethod(new String(chars6, 0, index6), classArr3);
        Object v3;
        try {
            method3.setAccessible(true);
            v3 = method3.invoke(context, objArr3);
        } catch (InvocationTargetException ite3) {
            throw ite3.getCause();
        }
        String packageName = (String) (v3);
        int seed10 = ScrambledRandom.nextInt();
        // ~seed10 & ~0x6963 | 0x6963 & seed10 keeps the bits where seed10 and 0x6963 agree, which
        // is seed10 XOR ~0x6963.
        short mask7 = (short) (~seed10 & ~0x6963 | 0x6963 & seed10);
        int[] chars7 = new int[33];
        CharCursor cursor7 = new CharCursor("");
        int index7 = 0;
        while (cursor7.hasNext()) {
            int codePoint = cursor7.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            int offset = mask7 + index7;
            // The sum form adds offset = mask7 + index7 to value: with mask7 10 at index 2, a
            // value of 100 becomes 112.
            chars7[index7] = codec.increment((offset & value) + (value | offset));
            int carry = 1;
            while (carry != 0) {
                int sum = index7 ^ carry;
                carry = (index7 & carry) << 1;
                index7 = sum;
            }
        }
        String className = new String(chars7, 0, index7);
        try {
            Class<?> loadedClass4 = Class.forName(className);
            // The last lookup needs two parameter types: a class named by the next built string,
            // then primitive int.
            Class[] classArr4 = new Class[2];
            try {
                int seed11 = SeededRandom.getSeedInt();
                short mask8 = (short) ((~seed11 | 0xffffb67d) & (seed11 | 0x4982));
                int seed12 = SeededRandom.getSeedInt();
                short step8 = (short) ((~seed12 | 0xffff822e) & (seed12 | 0x7dd1));
                int[] chars8 = new int[16];
                CharCursor cursor8 = new CharCursor("");
                int index8 = 0;
                while (cursor8.hasNext()) {
                    int codePoint = cursor8.nextChar();
                    IntCodec codec = IntCodec.select(codePoint);
                    int value = codec.decrement(codePoint);
                    // (mask8 & index8) + (mask8 | index8) equals mask8 + index8; the next line
                    // adds this to value and subtracts step8.
                    int offset = (mask8 & index8) + (mask8 | index8);
                    chars8[index8] = codec.increment((offset & value) + (value | offset) - step8);
                    index8++;
                }
                String parameterClassName = new String(chars8, 0, index8);
                try {
                    classArr4[0] = Class.forName(parameterClassName);
                    classArr4[1] = Integer.TYPE;
                    Object[] objArr4 = new Object[2];
                    try {
                        objArr4[0] = packageName;
                        // The arguments follow the order of the parameter types set above; 128 is
                        // boxed to Integer, and Method.invoke unboxes it for the int parameter.
                        objArr4[1] = 128;
                        int seed13 = SeedGenerator.getSeedInt();
                        short mask9 = (short) ((~seed13 | 0x6dd3) & (seed13 | 0xffff922c));
                        int[] chars9 = new int[18];
                        CharCursor cursor9 = new CharCursor("");
                        int index9 = 0;
                        while (cursor9.hasNext()) {
                            int codePoint = cursor9.nextChar();
                            IntCodec codec = IntCodec.select(codePoint);
                            // Subtracts mask9 + index9 from each decremented value, so with mask9
                            // 20 at index 3 the subtraction is 23.
                            chars9[index9] = codec.increment(codec.decrement(codePoint) - ((mask9 & index9) + (mask9 | index9)));
                            index9++;
                        }
                        String methodName = new String(chars9, 0, index9);
                        try {
                            Method declaredMethod2 = loadedClass4.getMethod(methodName, classArr4);
                            Object v4;
                            try {
                                declaredMethod2.setAccessible(true);
                                // Called on the PackageManager; the returned value must be an
                                // ApplicationInfo or null for the cast on return.
                                v4 = declaredMethod2.invoke(packageManager, objArr4);
                            } catch (InvocationTargetException ite4) {
                                throw ite4.getCause();
                            }
                            return (ApplicationInfo) v4;
                        } catch (PackageManager.NameNotFoundException e) {
                            // A PackageManager.NameNotFoundException raised by the target and
                            // unwrapped above becomes a null result, while any other exception
                            // propagates.
                            return null;
                        }
                    } catch (PackageManager.NameNotFoundException e2) {
                        // The enclosing handlers return null as well, so a NameNotFoundException
                        // from any of the nested blocks ends in null.
                        return null;
                    }
                } catch (PackageManager.NameNotFoundException e3) {
                    return null;
                }
            } catch (PackageManager.NameNotFoundException e4) {
                return null;
            }
        } catch (PackageManager.NameNotFoundException e5) {
            return null;
        }
    }


}
