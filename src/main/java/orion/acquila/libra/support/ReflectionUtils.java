package orion.acquila.libra.support;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;

public final class ReflectionUtils {
    public static boolean invokeNamedCheck() throws Throwable {
        int classSeed = StringDecryptor.getSeedInt();
        Class<?> helperClass = Class
                .forName(ReflectiveKernelTask.decode("", (short) (~classSeed & 0x4A4B | ~0x4A4B & classSeed)));
        Class<?>[] argTypes = new Class[0];
        Object[] arguments = new Object[0];
        short key = (short) (PcgRandom.nextInt() ^ 0x1706);
        int[] codes = new int[2];
        CharCursor cursor = new CharCursor("");
        int index = 0;
        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            codes[index] = codec.increment(codec.decrement(ch) - ((key | index) & (~key | ~index)));
            index = (index | 1) + (index & 1);
        }
        String methodName = new String(codes, 0, index);
        Method targetMethod = helperClass.getDeclaredMethod(methodName, argTypes);
        Object result;
        try {
            targetMethod.setAccessible(true);
            result = targetMethod.invoke(null, arguments);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        return (Boolean) result;
    }

    public static Path toPath(File file) {
        return file.toPath();
    }

    public static ReflectionUtils getInstance() {
        return null;
    }

    public String getDeviceIdentifier() {
        return android.os.Build.FINGERPRINT;
    }

    public String getImei() {
        return "";
    }

    private static int seedState = 0x1fa8ee9f;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }


}
