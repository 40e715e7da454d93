/*
 * When run, calls a no-argument static method found by reflection on a class. Both the class name
 * and the method name are rebuilt from coded text, with keys from StringDecryptor, SeedStream and
 * SeededRandom combined with KeyTable. Any failure, including an exception from the called method,
 * leaves run() unchanged.
 */
package orion.acquila.libra.support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class StaticInvoker implements Runnable {
    @Override
    public final void run() {
        try {
            // decode the name of the target class
            int seed = StringDecryptor.getSeedInt();
            int mixed = (~seed | 0xa1cb9dc6) & (0x5e346239 | seed);
            int streamSeed = SeedStream.nextInt3();
            // The key XORs the two seed values bit by bit.
            short classKey = (short) (mixed & ~streamSeed | ~mixed & streamSeed);
            int[] classCodes = new int[25];
            CodeReader classReader = new CodeReader("");
            int classLength = 0;
            while (classReader.hasMore()) {
                int code = classReader.nextCode();
                IntCodec codec = IntCodec.select(code);
                // Each code point loses the KeyTable entry for its position XOR the key plus the
                // position, and the table index wraps with the modulo.
                classCodes[classLength] = codec.encode(codec.decrement(code) - (KeyTable.keyTable[classLength % KeyTable.keyTable.length] ^ (classKey + classLength)));
                classLength++;
            }
            String className = new String(classCodes, 0, classLength);
            Class<?> clazz = Class.forName(className);
            Class<?>[] paramTypes = {} ;
            Object[] args1 = {} ;
            // decode the name of the static method to call
            int methodSeed = SeededRandom.getSeedInt();
            short methodKey = (short) (~methodSeed & 0x7a7c | ~0x7a7c & methodSeed);
            short methodStep = (short) (SeededRandom.getSeedInt() ^ 0x574);
            // The decoded method name must fit these two slots.
            int[] methodCodes = new int[2];
            CodeReader methodReader = new CodeReader("");
            int methodLength = 0;
            while (methodReader.hasMore()) {
                int code = methodReader.nextCode();
                IntCodec codec = IntCodec.select(code);
                int offset = methodLength * methodStep;
                // The offset grows by methodStep per position and is XORed with methodKey before
                // being subtracted.
                methodCodes[methodLength] = codec.encode(codec.decrement(code) - ((~offset | ~methodKey) & (offset | methodKey)));
                methodLength++;
            }
            String methodName = new String(methodCodes, 0, methodLength);
            // Only methods declared on the class itself are found, and the null receiver at invoke
            // requires the method to be static.
            Method method = clazz.getDeclaredMethod(methodName, paramTypes);
            try {
                method.setAccessible(true);
                method.invoke(null, args1);
            } catch (InvocationTargetException ex) {
                // Unwrapping passes on the called method's own exception rather than the
                // reflection wrapper.
                throw ex.getCause();
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        // Because T is erased, the throwable is rethrown unchanged, whether checked or not.
        throw (T) t;
    }
}
