/*
 * Gets an array of File directories for a Context by reflection. It builds a class name and a
 * method name from cursor-decoded characters and invokes that public no-argument method on the
 * context. getStorageDirs passes a fixed code into dispatchStorage, whose switch picks a case from
 * the code's remainder against a value mixed from PcgRandom.nextInt(). Remainders other than 1
 * return null.
 */
package orion.acquila.libra.support;

import android.content.Context;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class StorageDirs {

    public static File[] getStorageDirs(Context ctx) throws Throwable {
        return (File[]) StorageDirs.dispatchStorage(96019, ctx);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object dispatchStorage(int op, Object... args) throws Throwable {
        switch (op % (0xeaea77f8 ^ PcgRandom.nextInt())) {
            case 1:
                Context ctx = (Context) args[0];
                short offset2 = (short) (0xffffd901 ^ SecureRandomHelper.randomInt());
                int seed = SecureRandomHelper.randomInt();
                // offset3 is the bitwise NOT of (seed XOR 0x6258), kept to 16 bits.
                short offset3 = (short) ((~seed & ~0x6258) | (0x6258 & seed));
                int[] classNameParts = new int[23];
                CharCursor cursor = new CharCursor("");
                int cursorPos = 0;
                while (cursor.hasNext()) {
                    int cp = cursor.nextChar();
                    IntCodec codec = IntCodec.select(cp);
                    int v = codec.decrement(cp);
                    // Each class-name character is decoded, raised by offset2 + position −
                    // offset3, and re-encoded. The buffer holds at most 23 characters.
                    classNameParts[cursorPos] = codec.increment(v + offset2 + cursorPos - offset3);
                    cursorPos++;
                }
                String className = new String(classNameParts, 0, cursorPos);
                Class<?> cls = Class.forName(className);
                Class[] params = new Class[0];
                Object[] args1 = new Object[0];
                short methodOffset = (short) (0x189e ^ SeedStream.nextInt3());
                int[] methodNameChars = new int[20];
                CharCursor cursor2 = new CharCursor("");
                int idx = 0;
                while (cursor2.hasNext()) {
                    int cp2 = cursor2.nextChar();
                    IntCodec codec2 = IntCodec.select(cp2);
                    int d = codec2.decrement(cp2);
                    int sum = methodOffset;
                    int temp = idx;
                    // The carry loop adds idx to methodOffset, so each method-name character is
                    // lowered by methodOffset + idx.
                    while (temp != 0) {
                        int carry = (sum & temp) << 1;
                        sum = sum ^ temp;
                        temp = carry;
                    }
                    int delta = d - sum;
                    methodNameChars[idx] = codec2.increment(delta);
                    idx++;
                }
                String methodName = new String(methodNameChars, 0, idx);
                // getMethod finds only public methods, inherited ones included. ctx must be an
                // instance of the loaded class, or invoke throws IllegalArgumentException.
                Method method = cls.getMethod(methodName, params);
                try {
                    method.setAccessible(true);
                    // A return value that is not a File[] throws ClassCastException here.
                    return (File[]) method.invoke(ctx, args1);
                } catch (InvocationTargetException e) {
                    // Unwrapping throws the method's own exception. The method's throws Throwable
                    // clause lets it pass through.
                    throw e.getCause();
                }
        }
        return null;
    }


}
