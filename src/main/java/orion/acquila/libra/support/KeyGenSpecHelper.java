/*
 * Calls a method on a KeyGenParameterSpec.Builder by reflection. It decodes a class name and a
 * method name, looks up the public method taking one String[], invokes it on builder with values
 * and returns the result cast back to a Builder. Exceptions thrown by the invoked method surface
 * unwrapped.
 */
package orion.acquila.libra.support;

import android.security.keystore.KeyGenParameterSpec;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class KeyGenSpecHelper {

    public static KeyGenParameterSpec.Builder applyStringArray(KeyGenParameterSpec.Builder builder, String[] values)
            throws Throwable {
        int seed = SeedSource.randomInt();
        short key1 = (short) (~seed & ~0x1e92 | 0x1e92 & seed);
        int[] codes = new int[53];
        StringCursor cursor = new StringCursor("");
        int index = 0;
        while (cursor.hasNext()) {
            int codePoint = cursor.next();
            IntCodec codec = IntCodec.forValue(codePoint);
            // Each code is increment(2 * key1 + index + decrement(cp)); the next line adds 1 to
            // index through the (index | 1) + (index & 1) form.
            codes[index] = codec.increment(key1 + key1 + index + codec.decrement(codePoint));
            index = (index | 1) + (index & 1);
        }
        Class<?> builderClass = Class.forName(new String(codes, 0, index));
        Class[] parameterTypes = {String[].class};
        Object[] arguments = {values};
        short key2 = (short) (SeedGenerator.getSeedInt() ^ 0xffffd658);
        int[] codes2 = new int[21];
        StringCursor cursor2 = new StringCursor("");
        int index2 = 0;
        while (cursor2.hasNext()) {
            int codePoint = cursor2.next();
            IntCodec codec = IntCodec.forValue(codePoint);
            // The position key is index2 XOR key2, subtracted from the decremented code point.
            codes2[index2] = codec.increment(codec.decrement(codePoint) - (~index2 & key2 | ~key2 & index2));
            index2++;
        }
        Method method = builderClass.getMethod(new String(codes2, 0, index2), parameterTypes);
        Object result;
        try {
            method.setAccessible(true);
            // The values array is passed as the single argument, not spread, because arguments
            // wraps it in an Object[] of length one.
            result = method.invoke(builder, arguments);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // A null result passes the cast; any other non-Builder result throws ClassCastException.
        return (KeyGenParameterSpec.Builder) result;
    }
}
