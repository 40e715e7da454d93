/*
 * Runnable whose run passes a fixed opcode to a seed check. On passing, it initializes components,
 * starts a table-clearing thread and deletes a stored key, logging those failures rather than
 * propagating them. It then reflectively calls a decoded public no-argument method on a new
 * ExceptionPool and throws the returned object as a RuntimeException. A pass therefore always ends
 * by throwing. The static deviceInfo field is not used here.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StartupTask implements Runnable {
    public static DeviceInfo4 deviceInfo;

    StartupTask() {
    }

    private Object runTask(final int seed, final Object... args) {
        try {
            if (seed % (DispatchSeed.seed() ^ 0xeaea77f8) != 995) {
                return null;
            }
            try {
                // These three steps run in order. A failure skips the later steps but is only
                // logged, and execution continues below.
                new Initializer().initialize();
                // ClearTablesTask receives this instance and runs on its own thread, so clearing
                // may overlap with key deletion and what follows.
                new Thread(new ClearTablesTask(this)).start();
                new KeyStoreManager2(AppContextHolder.context).deleteKey();
            } catch (Exception ex) {
                SoftPosLogger.logStackTrace(ex, true);
            }
            ExceptionPool pool = new ExceptionPool();

            // decode the target class name
            int classSeed = SeedSource.seed();
            short classBase = (short) ((~classSeed | 0xffffbe89) & (classSeed | 0x4176));
            int classMaskSeed = SeedSource.seed();
            short classMask = (short) ((~classMaskSeed | 0xffff8f46) & (classMaskSeed | 0x70b9));
            int[] classChars = new int[25];
            CodePointIterator classReader = new CodePointIterator("");
            int classLength = 0;
            while (classReader.hasNext()) {
                int codePoint = classReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                // Subtracts base plus position, then adds the mask via (a&b)+(a|b) = a+b.
                int shifted = codec.decode(codePoint) - (classBase + classLength);
                classChars[classLength] = codec.encode((shifted & classMask) + (shifted | classMask));
                classLength++;
            }
            Class<?> targetClass = Class.forName(new String(classChars, 0, classLength));
            Class[] parameterTypes = new Class[0];
            Object[] arguments = new Object[0];

            // decode the target method name
            int methodSeed = SeedGenerator.seed();
            short methodKey = (short) (~methodSeed & 0x449f | ~0x449f & methodSeed);
            int[] methodChars = new int[2];
            CodePointIterator methodReader = new CodePointIterator("");
            int methodLength = 0;
            while (methodReader.hasNext()) {
                int codePoint = methodReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int decoded = codec.decode(codePoint);
                // The adder yields 3*methodKey, and offset adds the position; e.g. key 2 at
                // position 1 gives offset 7.
                int sum = methodKey + methodKey;
                int carry = methodKey;
                while (carry != 0) {
                    int partial = sum ^ carry;
                    carry = (sum & carry) << 1;
                    sum = partial;
                }
                int offset = (sum & methodLength) + (sum | methodLength);
                methodChars[methodLength] = codec.encode((offset & decoded) + (decoded | offset));
                int increment = 1;
                while (increment != 0) {
                    int partial = methodLength ^ increment;
                    increment = (methodLength & increment) << 1;
                    methodLength = partial;
                }
            }
            Method startMethod = targetClass.getMethod(new String(methodChars, 0, methodLength), parameterTypes);
            Object ret;
            try {
                startMethod.setAccessible(true);
                // Invoked on the pool instance. Because the result is thrown below, a null result
                // yields NullPointerException and a result that is not a RuntimeException yields
                // ClassCastException.
                ret = startMethod.invoke(pool, arguments);
            } catch (InvocationTargetException ex) {
                throw ex.getCause();
            }

            throw (RuntimeException) ret;
        } catch (Throwable throwable) {
            // Every throwable, checked or not, leaves unwrapped through rethrow.
            throw rethrow(throwable);
        }
    }

    public Object invoke(int seed, Object... args) {
        return this.runTask(seed, args);
    }

    @Override
    public void run() {
        // Fixed opcode; whether it passes the 995 check depends on DispatchSeed.
        this.runTask(84703);
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
