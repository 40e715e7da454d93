/*
 * Runnable that looks up a class and a static no-argument method by names rebuilt at run time,
 * calls that method, and calls refreshState on the SecurityTaskManager it returns. dispatch runs
 * it for one selector remainder, and signExtend is a standalone sign-extension helper.
 */
package orion.acquila.libra.support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveRunnable implements Runnable {
    /**
     * Package-private: code outside this package cannot call it directly.
     */
    ReflectiveRunnable() {
    }

    /**
     * Treats the low bits of value as a signed number of that width, assuming the higher bits are
     * zero. Example with bits 8: 0xFF gives (255 ^ 128) - 128 = -1, and 0x7F gives 255 - 128 =
     * 127.
     */
    public static int signExtend(int value, int bits) {
        int signBit = 1 << bits - 1;
        return (value ^ signBit) - signBit;
    }

    // Routes a selector to the matching member.
    public Object dispatch(int selector, Object... args) {
        // Calls run only when the remainder is 995 and returns null in every case; a negative
        // selector never gives 995, because % keeps the sign of the dividend.
        if (selector % (DispatchSeed.value() ^ 0xeaea77f8) != 995) {
            return null;
        }
        run();
        return null;
    }

    @Override
    public void run() {
        try {
            int classSeed = MethodSeed.value();
            // This is the complement of classSeed XOR 0x6b23, truncated to 16 bits.
            short classKey = (short) (~classSeed & ~0x6b23 | 0x6b23 & classSeed);
            int[] classChars = new int[25];
            CharCursor classCursor = new CharCursor("");
            int classLength = 0;
            while (classCursor.hasNext()) {
                int codePoint = classCursor.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int decoded = codec.decode(codePoint);
                int addend = classKey;
                int doubled = addend;
                // doubled becomes twice classKey by carry propagation; each character is lowered
                // by that amount plus its position.
                while (addend != 0) {
                    int sum = doubled ^ addend;
                    addend = (addend & doubled) << 1;
                    doubled = sum;
                }
                classChars[classLength] = codec.encode(decoded - (doubled + classLength));
                int carry = 1;
                while (carry != 0) {
                    int sum = classLength ^ carry;
                    carry = (classLength & carry) << 1;
                    classLength = sum;
                }
            }
            Class<?> clazz = Class.forName(new String(classChars, 0, classLength));
            short methodKey = (short) (DispatchSeed.value() ^ 0x4a21);
            int[] methodChars = new int[2];
            CharCursor methodCursor = new CharCursor("");
            int methodLength = 0;
            while (methodCursor.hasNext()) {
                int codePoint = methodCursor.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int decoded = codec.decode(codePoint);
                // XOR of the position and methodKey; decoded is then added by carry propagation.
                int value = ~methodLength & methodKey | ~methodKey & methodLength;
                while (decoded != 0) {
                    int sum = value ^ decoded;
                    decoded = (decoded & value) << 1;
                    value = sum;
                }
                methodChars[methodLength] = codec.encode(value);
                int carry = 1;
                while (carry != 0) {
                    int sum = methodLength ^ carry;
                    carry = (methodLength & carry) << 1;
                    methodLength = sum;
                }
            }
            // Looks up a declared method that takes no parameters.
            Method method = clazz.getDeclaredMethod(new String(methodChars, 0, methodLength));
            Object instance = null;
            try {
                method.setAccessible(true);
                // Invoked with a null target, so the method must be static; its return value is
                // the object used next.
                instance = method.invoke(null);
            } catch (InvocationTargetException e) {
                // Rethrows the target's own exception instead of the reflection wrapper.
                throw e.getCause();
            }
            ((SecurityTaskManager) instance).refreshState();
        } catch (Throwable e) {
            // Every failure is rethrown unchecked, because run cannot declare checked exceptions.
            // This includes ClassNotFoundException, a ClassCastException on the returned object,
            // and a NullPointerException if it is null.
            throw sneakyThrow(e);
        }
    }

    /**
     * The erased cast lets a checked Throwable escape run as it is; the method never returns
     * normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
