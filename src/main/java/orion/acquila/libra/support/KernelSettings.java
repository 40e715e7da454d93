/*
 * Moshi maps the KernelFormat JSON key to a string that is reached only through the selector
 * dispatch in accessField. A static check reflectively calls a no-argument static method and
 * returns its boolean result.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class KernelSettings {

    @Json(name = "KernelFormat")
    private String kernelFormat;

    public KernelSettings() {
    }

    /**
     * The class name and method name are decoded from strings using keys drawn from NamedCounter
     * and PcgRandom. The method is invoked with a null receiver, and the unwrapped cause of any
     * InvocationTargetException is rethrown. A null result makes the Boolean unboxing throw
     * NullPointerException.
     */
    public static boolean isAvailable() throws Throwable {
        int seed = NamedCounter.getKey();
        int firstKey = (~seed | 0xfcfeaa10) & (0x30155ef | seed);
        int secondKey = PcgRandom.nextInt() ^ 0xeaea3ca3;
        int mask = PcgRandom.nextInt();
        Class<?> clazz = Class.forName(ErrorNotifier.decodeString("",
                (short) (firstKey & ~mask | ~firstKey & mask), (short) (secondKey ^ PcgRandom.nextInt())));
        Class<?>[] clsArr = new Class[0];
        Object[] objArr = new Object[0];
        short num = (short) (NamedCounter.getKey() ^ 0x7d53);
        int seed2 = NamedCounter.getKey();
        Method declaredMethod = clazz.getDeclaredMethod(UuidHolder.decodeString("", num,
                (short) ((~seed2 | 0xffffc31d) & (seed2 | 0x3ce2))), clsArr);
        Object result;
        try {
            declaredMethod.setAccessible(true);
            result = declaredMethod.invoke(null, objArr);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        return (Boolean) result;
    }

    /**
     * A remainder of 1 reads kernelFormat, and 2 assigns args[0], which must be a String. Any
     * other remainder returns null.
     */
    private Object accessField(int action, Object... args) {
        int selector = action % (PcgRandom.nextInt() ^ 0xeaea77f8);
        if (selector == 1) {
            return this.kernelFormat;
        }
        if (selector == 2) {
            this.kernelFormat = (String) args[0];
            return null;
        }
        return null;
    }

    public String getKernelFormat() {
        return (String) accessField(36931);
    }

    public void setKernelFormat(String kernelFormat) {
        accessField(64014, kernelFormat);
    }

    public Object dispatch(int action, Object... args) {
        return accessField(action, args);
    }


}
