/*
 * Loads a class whose name is decoded at run time, calls a no-argument static method on it by
 * reflection, and calls refreshState on the SecurityTaskManager that method returns. run() and
 * dispatch() go through invokeStaticMethod, which acts only when the selector check passes. It
 * rethrows any failure unwrapped and unchecked. decodeString applies a per-character decoding to a
 * string the caller supplies, while decode returns its input unchanged.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.interfaces.L2KernelListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveKernelTask implements Runnable {
    public static L2KernelListener kernelListener;
    public static String text = "";

    ReflectiveKernelTask() {}

    /**
     * Each char becomes codec.increment(2*key + index + the decremented value). The first carry
     * loop adds key to a copy of itself, and the second adds index: for key 4 at index 3, 11 is
     * added.
     */
    public static String decodeString(String encoded, short key) {
        int[] chars = new int[encoded.length()];
        CharCursor cursor = new CharCursor(encoded);
        int index = 0;
        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = codec.decrement(ch);
            int keyBits = key;
            int keyAcc = keyBits;
            int carry;
            // carry is set to 1 on every pass, including the one that breaks, so the final loop
            // always has 1 to add to index.
            while (true) {
                carry = 1;
                if (keyBits == 0) {
                    break;
                }
                int tmp = keyAcc ^ keyBits;
                keyBits = (keyBits & keyAcc) << 1;
                keyAcc = tmp;
            }
            int addend = index;
            while (addend != 0) {
                int partial = keyAcc ^ addend;
                addend = (addend & keyAcc) << 1;
                keyAcc = partial;
            }
            chars[index] = codec.increment(keyAcc + value);
            while (carry != 0) {
                int tmp = index ^ carry;
                carry = (index & carry) << 1;
                index = tmp;
            }
        }
        return new String(chars, 0, index);
    }

    private Object invokeStaticMethod(int selector, Object... args) {
        try {
            // A selector whose remainder is not 995 returns null without loading anything.
            if (selector % (SelectorSeed.value() ^ 0xeaea77f8) != 995) {
                return null;
            }
            // Decode the target class name.
            short key = (short) (LogSeed.value() ^ 0x6b0a);
            int[] chars = new int[25];
            CharCursor cursor = new CharCursor("");
            int index = 0;
            while (cursor.hasNext()) {
                int ch = cursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int value = codec.decrement(ch);
                // (key | index) & (~key | ~index) is key ^ index, and the loop that follows adds
                // the decremented value to it.
                int mixed = (key | index) & (~key | ~index);
                while (value != 0) {
                    int partial = mixed ^ value;
                    value = (value & mixed) << 1;
                    mixed = partial;
                }
                chars[index] = codec.increment(mixed);
                index++;
            }
            Class<?> cls = Class.forName(new String(chars, 0, index));
            // Empty parameter types and empty arguments select and call a method that takes no
            // parameters.
            Class[] parameterTypes = new Class[0];
            Object[] arguments = new Object[0];
            // Decode the static factory method name.
            int seed = ReflectionSeed.value();
            // methodKey is ReflectionSeed XOR 0x3886, and methodOffset is ReflectionSeed XOR
            // 0x6f2f.
            short methodKey = (short) (~seed & 0x3886 | ~0x3886 & seed);
            int offsetSeed = ReflectionSeed.value();
            short methodOffset = (short) (~offsetSeed & 0x6f2f | ~0x6f2f & offsetSeed);
            int[] nameChars = new int[2];
            CharCursor nameCursor = new CharCursor("");
            int nameIndex = 0;
            while (nameCursor.hasNext()) {
                int ch = nameCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                // (a & b) + (a | b) equals a + b, so each char is value - (methodKey + nameIndex)
                // - methodOffset.
                nameChars[nameIndex] = codec.increment(codec.decrement(ch) - ((methodKey & nameIndex) + (methodKey | nameIndex)) - methodOffset);
                nameIndex++;
            }
            Method declaredMethod = cls.getDeclaredMethod(new String(nameChars, 0, nameIndex), parameterTypes);
            try {
                // The method is invoked with a null receiver, so it must be static. Its result is
                // cast to SecurityTaskManager, and any other type raises ClassCastException.
                declaredMethod.setAccessible(true);
                ((SecurityTaskManager) declaredMethod.invoke((Object) null, arguments))
                    .refreshState();
                return null;
            } catch (InvocationTargetException e) {
                // Rethrowing the cause lets the invoked method's own exception reach the caller in
                // place of the reflective wrapper.
                throw e.getCause();
            }
        } catch (Throwable th) {
            // Every failure, checked or not, leaves through sneakyThrow without being wrapped.
            throw sneakyThrow(th);
        }
    }

    public Object dispatch(int selector, Object... args) {
        return invokeStaticMethod(selector, args);
    }

    @Override
    public void run() {
        invokeStaticMethod(87165);
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets the compiler accept throwing any Throwable. At run time the
        // original object is thrown, so the declared RuntimeException return is never produced.
        throw (T) thrown;
    }

    public static String TASK_MANAGER_CLASS_NAME;

    public static String decode(String a0, short a1) {
        // The key is ignored, and the string comes back as given.
        return a0;
    }


}
