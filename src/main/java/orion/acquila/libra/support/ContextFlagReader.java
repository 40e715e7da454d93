/*
 * Reads a boolean from an Android Context by calling a no-arg method through reflection, with the
 * method and its class looked up by decoded names. It also checks a stored value against the hash
 * of the last launcher message. invokeContextMethod does the work only when its selector passes a
 * modulo check, and checkContext unboxes its result.
 */
package orion.acquila.libra.support;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ContextFlagReader {

    public static Object invokeContextMethod(int x, Object... args) throws Throwable {
        // Otherwise null is returned, and checkContext's unboxing turns that null into a
        // NullPointerException.
        if (x % (PcgRandom.nextInt() ^ 0xeaea77f8) == 1) {
            Context context = (Context) args[0];
            int seed = StringDecryptor.getSeedInt();
            Class<?> clz = Class.forName(ReflectiveRunner2.decodeString("",
                    (short) ((~seed | 0xffffcc9d) & (seed | 0x3362))));
            Class[] paramTypes = new Class[0];
            Object[] args1 = new Object[0];
            int seed1 = PcgRandom.nextInt();
            short key = (short) (~seed1 & 0x4a80 | ~0x4a80 & seed1);
            int[] array = new int[24];
            CharCursor iterator = new CharCursor("");
            int idx1 = 0;

            // Decodes the name of the no-arg method that is called on the context
            while (iterator.hasNext()) {
                int ch = iterator.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int intCh = codec.decrement(ch);
                // Each character is shifted back by twice the key plus its index. More than 24
                // characters would overflow the buffer.
                array[idx1] = codec.increment(intCh - (key + key + idx1));
                idx1++;
            }

            Method method = clz.getMethod(new String(array, 0, idx1), paramTypes);

            Object result;
            // Remove access checks (AccessibleObject)
            try {
                method.setAccessible(true);
                result = method.invoke(context, args1);
            } catch (InvocationTargetException ite) {
                throw ite.getCause();
            }
            return ((Boolean) result).booleanValue();
        }
        return null;
    }

    public static boolean checkContext(Context ctx) throws Throwable {
        return (boolean) invokeContextMethod(34469, ctx);
    }

    public static boolean matchesHash(int stored) {
        String message = ReflectiveLauncher.lastMessage;
        // Example: stored 1 reverses to 0x80000000, so it matches only a message whose hashCode is
        // Integer.MIN_VALUE. A null message throws.
        int reversed = Integer.reverse(stored);
        return reversed == message.hashCode();
    }

    public static boolean check(int a0) {
        return false;
    }


}
