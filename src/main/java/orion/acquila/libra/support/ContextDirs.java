/*
 * Looks up a directory for an Android Context by calling a no-argument method through reflection.
 * The class name and the method name are both decoded at run time, and the method's return value
 * is handed back as a File.
 */
package orion.acquila.libra.support;

import android.content.Context;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ContextDirs {

    public static File resolveDirectory(Context context) throws Throwable {
        File o = (File) reflectiveCall(82478, context);
        return o;
    }

    /**
     * Returns null unless the seed modulo the PcgRandom-derived value equals 1. The method name is
     * decoded one character at a time by subtracting the running offset plus position and a key,
     * and it may hold at most 15 characters. The method is then invoked on args[0] as a Context.
     * An InvocationTargetException is unwrapped so that callers see the method's own exception,
     * and a result that is not a File causes a ClassCastException.
     */
    public static Object reflectiveCall(int seed, Object... args) throws Throwable {
        if (seed % (PcgRandom.nextInt() ^ 0xeaea77f8) != 1) return null;

        Context context = (Context) args[0];
        int classSeed = SeedSource.randomInt();
        Class<?> targetClass = Class.forName(LiteralDecoder.decode("",
                (short) (~classSeed & ~0x46b6 | 0x46b6 & classSeed)));
        Class[] parameterTypes = new Class[0];
        Object[] arguments = new Object[0];
        short offset = (short) (SeedStream.nextInt() ^ 0x12b3);
        int keySeed = SeedStream.nextInt();
        short key = (short) (~keySeed & 0x1da5 | ~0x1da5 & keySeed);
        int[] methodNameChars = new int[15];
        CharCursor cursor = new CharCursor("");
        int index = 0;
        while (cursor.hasNext()) {
            int current = cursor.nextChar();
            IntCodec codec = IntCodec.select(current);
            methodNameChars[index] = codec.increment(codec.decrement(current) - (offset + index) - key);
            index++;
        }
        Method method = targetClass.getMethod(new String(methodNameChars, 0, index), parameterTypes);
        Object result;
        try {
            method.setAccessible(true);
            result = method.invoke(context, arguments);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        File directory = (File) result;
        return directory;
    }


}
