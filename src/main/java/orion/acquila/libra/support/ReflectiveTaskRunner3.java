/*
 * Runnable that builds a class name and a method name at run time from cursor-decoded characters,
 * loads the class by reflection and invokes that static no-argument method. It then calls
 * refreshState on the result cast to SecurityTaskManager. run passes a fixed code into
 * dispatchTask, whose switch picks a case from the code's remainder against a value mixed from
 * PcgRandom.nextInt(). Any failure, checked or not, leaves run through sneakyThrow. The static
 * decodeString applies a similar per-character transform for other callers.
 */
package orion.acquila.libra.support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveTaskRunner3 implements Runnable {

    /**
     * For each code point, the IntCodec chosen for it decodes a value. The value is lowered by a
     * key, and the result is re-encoded. The key is (offsetA + offsetB*index) XOR the KeyTable
     * entry at index mod table length. Example: offsetA 3, offsetB 2, index 1 and table entry 0
     * give key 5, so a value of 70 becomes 65.
     */
    public static String decodeString(String input, short offsetA, short offsetB) {
        int[] outChars = new int[input.length()];
        CharCursor iter = new CharCursor(input);
        int index = 0;
        while (iter.hasNext()) {
            int codePoint = iter.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            short varA = KeyTable.keyTable[index % KeyTable.keyTable.length];
            int sum = offsetB * index;
            int carry = offsetA;
            // This carry loop adds offsetA to offsetB*index without using +.
            while (carry != 0) {
                int and = sum & carry;
                and <<= 1;
                sum ^= carry;
                carry = and;
            }
            // This expression is a bitwise XOR of sum and varA.
            int mask = sum & ~varA | (~sum & varA);
            outChars[index] = codec.increment(value - mask);
            // This adds 1 whether index is even or odd: 2 gives 3+0, and 3 gives 3+1.
            index = (index | 1) + (index & 1);
        }
        return new String(outChars, 0, index);
    }

    @Override
    public void run() {
        this.dispatchTask(88396);
    }

    @SuppressWarnings({"unused", "unchecked", "rawtypes"})
    public Object dispatch(int op, Object... args) {
        return this.dispatchTask(op, args);
    }

    private Object dispatchTask(int op, Object... args) {
        switch (op % (0xeaea77f8 ^ PcgRandom.nextInt())) {
            case 995:
                try {
                    // offsetA is a 16-bit key made from a SeedGenerator int and a constant.
                    short offsetA = (short) (0xffffbde5 ^ SeedGenerator.getSeedInt());
                    int[] nameParts = new int[25];
                    CharCursor cursor = new CharCursor("");
                    int pos = 0;
                    while (cursor.hasNext()) {
                        int cp = cursor.nextChar();
                        IntCodec codec = IntCodec.select(cp);
                        int value = codec.decrement(cp);
                        int temp = offsetA;
                        // The mask is offsetA XOR pos, and the loop below adds it to the decoded
                        // value, so each class-name character rises by (offsetA XOR pos).
                        int mask = ~temp & pos | (~pos & temp);
                        int result = value;
                        while (mask != 0) {
                            int shifted = (result & mask) << 1;
                            result = result ^ mask;
                            mask = shifted;
                        }
                        nameParts[pos++] = codec.increment(result);
                    }
                    String className = new String(nameParts, 0, pos);
                    Class<?> cls = Class.forName(className);
                    Class[] params = new Class[0];
                    Object[] args1 = new Object[0];
                    short offsetB = (short) (SeedGenerator.getSeedInt() ^ 0xffffb4d2);
                    short offsetC = (short) (0xffff8670 ^ SeedGenerator.getSeedInt());
                    int[] methodNameChars = new int[2];
                    CharCursor cursor2 = new CharCursor("");
                    int idx = 0;
                    while (cursor2.hasNext()) {
                        int cp2 = cursor2.nextChar();
                        IntCodec codec2 = IntCodec.select(cp2);
                        int d2 = codec2.decrement(cp2);
                        // Each method-name character is lowered by offsetB + idx + offsetC.
                        int sum = d2 - (offsetB + idx);
                        sum = sum - offsetC;
                        methodNameChars[idx++] = codec2.increment(sum);
                    }
                    String methodName = new String(methodNameChars, 0, idx);
                    // getDeclaredMethod finds methods of any access declared on cls itself, but
                    // not inherited ones. Invoking with a null receiver needs a static method; an
                    // instance method throws NullPointerException.
                    Method constructor = cls.getDeclaredMethod(methodName, params);
                    Object instance;
                    try {
                        constructor.setAccessible(true);
                        instance = constructor.invoke(null, args1);
                    } catch (InvocationTargetException e) {
                        // Unwrapping rethrows the invoked method's own exception instead of the
                        // reflection wrapper.
                        throw e.getCause();
                    }
                    ((SecurityTaskManager) instance).refreshState();
                } catch (Throwable ex) {
                    // Rethrowing through sneakyThrow lets run, which declares no checked
                    // exceptions, pass on checked ones unchanged.
                    throw sneakyThrow(ex);
                }
                break;
        }
        return null;
    }

    ReflectiveTaskRunner3() {
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }

    public static String decode(String a0, short a1, short a2) {
        return a0;
    }

    public static String dispatchTransform(String a0, short a1, short a2) {
        return a0;
    }


}
