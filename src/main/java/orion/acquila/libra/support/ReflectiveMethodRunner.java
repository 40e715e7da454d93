/*
 * Resolves a class and a no-argument static method by names decoded at run time, invokes that
 * method, and calls refreshState on the SecurityTaskManager it returns. run() and dispatch() share
 * this path behind the selector check. A separate static pair, orBytes and dispatchStatic, joins
 * two bytes into one char.
 */
package orion.acquila.libra.support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveMethodRunner implements Runnable {
    ReflectiveMethodRunner() {}

    private Object invokeMethod(int selector, Object... args) {
        try {
            // Only a remainder of 995 proceeds, and any other remainder returns null.
            if (selector % (SelectorSeed.value() ^ 0xeaea77f8) != 995) {
                return null;
            }
            // Decode the target class name.
            short key = (short) (MessageSeed.value() ^ 0xfffff3f9);
            // key and step are MessageSeed XORed with two constants, then truncated to short.
            short step = (short) (MessageSeed.value() ^ 0xffffe6cf);
            int[] chars = new int[25];
            CharCursor cursor = new CharCursor("");
            int index = 0;
            while (cursor.hasNext()) {
                int ch = cursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int value = codec.decrement(ch);
                int product = index * step;
                // The first operand reduces to product ^ key, so each char is ((index * step) ^
                // key) + the decremented value.
                chars[index] = codec.increment(((~product | ~key) & (product | key)) + value);
                index = (index | 1) + (index & 1);
            }
            Class<?> cls = Class.forName(new String(chars, 0, index));
            Class[] parameterTypes = new Class[0];
            Object[] arguments = new Object[0];
            // Decode the static factory method name.
            short methodKey = (short) (ReflectionSeed.value() ^ 0x1df6);
            short methodStep = (short) (ReflectionSeed.value() ^ 0x6837);
            int[] nameChars = new int[2];
            CharCursor nameCursor = new CharCursor("");
            int nameIndex = 0;
            while (nameCursor.hasNext()) {
                int ch = nameCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int value = codec.decrement(ch);
                short mask = KeyTable.entries[nameIndex % KeyTable.entries.length];
                int base = methodKey + methodKey + nameIndex * methodStep;
                // This is mask ^ base, where base is 2 * methodKey + nameIndex * methodStep and
                // mask cycles through KeyTable.entries. The loop that follows adds the value.
                int sum = ~mask & base | ~base & mask;
                while (value != 0) {
                    int partial = sum ^ value;
                    value = (value & sum) << 1;
                    sum = partial;
                }
                nameChars[nameIndex] = codec.increment(sum);
                nameIndex++;
            }
            Method declaredMethod = cls.getDeclaredMethod(new String(nameChars, 0, nameIndex), parameterTypes);
            try {
                // A null receiver requires a static method, and its result must be a
                // SecurityTaskManager for the cast to succeed.
                declaredMethod.setAccessible(true);
                ((SecurityTaskManager) declaredMethod.invoke((Object) null, arguments))
                        .refreshState();
                return null;
            } catch (InvocationTargetException e) {
                // Unwrapping hands the invoked method's own exception to the caller.
                throw e.getCause();
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public static char orBytes(byte high, byte low) {
        // dispatchStatic yields a boxed Character only when 1233 leaves remainder 2, and the
        // unboxing here needs that result to be non-null.
        return (Character) dispatchStatic(1233, high, low);
    }

    public static Object dispatchStatic(int selector, Object... args) {
        if (selector % (SelectorSeed.value() ^ 0xeaea77f8) != 2) {
            return null;
        }
        byte byteValue = (Byte) args[0];
        byte byteValue2 = (Byte) args[1];
        // Since -1 - x is ~x, each part reduces to its byte's low 8 bits, with the high byte
        // shifted left 8, and the final add minus AND is an OR. For bytes 0x12 and (byte) 0xAB the
        // result is 0x12AB, because the mask clears the sign extension of 0xAB.
        int highPart = -1 - (-1 - (char) byteValue | 0xffffff00) << 8;
        int lowPart = -1 - (-1 - (char) byteValue2 | 0xffffff00);
        return (char) (highPart + lowPart - (highPart & lowPart));
    }

    public Object dispatch(int selector, Object... args) {
        return invokeMethod(selector, args);
    }

    @Override
    public void run() {
        invokeMethod(57621);
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
