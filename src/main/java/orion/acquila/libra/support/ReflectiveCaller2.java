/*
 * Calls one reflectively located method on a Context, passing a second Context and a String, and
 * returns the method's boolean result. checkWithContext passes a fixed code to
 * invokeContextMethod, which switches on that code modulo a value derived from PcgRandom. The
 * handled case builds the names of the receiver class, two parameter types and a method, finds the
 * public method with those parameter types, and invokes it on the first argument. Any other
 * remainder returns null. Exceptions from the called method propagate unwrapped.
 */
package orion.acquila.libra.support;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectiveCaller2 {

    /**
     * Calls a reflectively resolved boolean method on {@code a} with {@code b} and {@code c}.
     *
     * @param a receiver context
     * @param b context argument
     * @param c string argument
     * @return the boolean returned by the called method
     */
    public static boolean checkWithContext(Context a, Context b, String c) throws Throwable {
     
        // Unboxing the result throws NullPointerException when the dispatcher returns null for an
        // unhandled remainder.
        return (boolean) invokeContextMethod(60320, a, b, c);
    }

    /**
     * Resolves the target class, parameter types and method name, then invokes the method
     * on the first context argument.
     *
     * @param code event code
     * @return the method's boolean result, or {@code null} for other codes
     */
    @SuppressWarnings("unchecked")
    public static Object invokeContextMethod(int code, Object... _args) throws Throwable {

        // The divisor is redrawn from PcgRandom on each call, so the same code can select
        // different branches.
        switch (code % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
            case 1: {

                // The argument positions are fixed: receiver Context, argument Context, then the
                // String.
                Context context = (Context) _args[0];
                Context localContext = (Context) _args[1];
                String validate = (String) _args[2];
                int rndK = SeedGenerator.getSeedInt();
                // (~r | ~K) & (r | K) equals r ^ K, so the key is rndK ^ 0xFFFFF429, narrowed to a
                // short.
                short xorKey = (short) ((~rndK | 0xBD6) & (rndK | 0xFFFFF429));
                String className = "";
                int[] charArray = new int[23];
                int index = 0;
                CharCursor cursor = new CharCursor(className);
                while (cursor.hasNext()) {
                    int rawChar = cursor.nextChar();
                    CharDecoder decoder = CharDecoder.select(rawChar);
                    // (k & i) + (k | i) equals k + i, so each code point drops by xorKey + index.
                    int targetValue = decoder.increment(decoder.decrement(rawChar) - ((xorKey & index) + (xorKey | index)));
                    charArray[index] = targetValue;
                    index++;
                }
                className = new String(charArray, 0, index);
                Class<?> clazz = (Class<?>) Class.forName((String) className);
                short smallxorKey = (short) (PcgRandom.nextInt() ^ 0x1886);
                String className2 = "";
                int[] charArray2 = new int[23];
                int index2 = 0;
                CharCursor cursor2 = new CharCursor(className2);
                while (cursor2.hasNext()) {
                    int rawChar = cursor2.nextChar();
                    CharDecoder decoder2 = CharDecoder.select(rawChar);
                    int srcChar = decoder2.decrement(rawChar);
                    // Here the shift is twice the key plus the position.
                    int xorMask = smallxorKey + smallxorKey + index2;
                    int targetValue = decoder2.increment(srcChar - xorMask);
                    charArray2[index2] = targetValue;
                    index2 += 1;
                }
                className2 = new String(charArray2, 0, index2);
                Class<?> paramClazz = (Class<?>) Class.forName((String) className2);
                short largeXorKey = (short) (SeedStream.nextInt3() ^ 0x6104);
                int counter = 0;
                String className3 = "";
                int[] charArray3 = new int[16];
                CharCursor cursor3 = new CharCursor(className3);
                while (cursor3.hasNext()) {
                    int rawChar = cursor3.nextChar();
                    CharDecoder decoder3 = CharDecoder.select(rawChar);
                    // (~c & k) | (~k & c) is c ^ k, so each code point is raised by counter XOR
                    // key.
                    int xored = (~counter & largeXorKey | ~largeXorKey & counter) + decoder3.decrement(rawChar);
                    int targetValue = decoder3.increment(xored);
                    charArray3[counter++] = targetValue;
                }
                className3 = new String(charArray3, 0, counter);
                Class<?> paramTypClazz = (Class<?>) Class.forName((String) className3);
                // The parameter types must be in the same order as the argument values below.
                Class<?>[] cArgArray = new Class[] {
                        paramClazz,
                        paramTypClazz
                };
                Object[] aArgArray = new Object[] {
                        localContext,
                        validate
                };
                short xorKey2 = (short) (ScrambledRandom.nextInt2() ^ 0xFFFF822B);
                String methodName = "";
                int rndValue = ScrambledRandom.nextInt2();
                // The second key is ~(rndValue ^ 0x74A5), narrowed to a short.
                methodName = StringDecoder3.decodeString(methodName, xorKey2, (short) ((rndValue & 0x74A5) | (~rndValue & ~0x74A5)));
                // getMethod sees only public methods; NoSuchMethodException reaches the caller,
                // since the method declares Throwable.
                Method method = clazz.getMethod(methodName, cArgArray);
                try {
                    method.setAccessible(true);
                    // The cast to Boolean throws if the method returns null or a non-Boolean
                    // value.
                    Object returnValue = method.invoke(context, aArgArray);
                    boolean result = ((Boolean) returnValue).booleanValue();
                    return result;
                } catch (InvocationTargetException e) {
                    // The target's own exception is rethrown in place of the reflection wrapper.
                    throw e.getCause();
                }
            }

            default:
                return null;
        }
    }


}
