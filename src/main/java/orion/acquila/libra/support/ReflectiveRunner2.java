/*
 * A Runnable that looks up a class and a static no-argument method by decoded names, calls the
 * method, casts the return value to SecurityTaskManager and calls refreshState on it.
 * decodeString(String, short) rebuilds a string by subtracting mask plus position from each
 * decoded code point. The three-argument decodeString and decode return their first argument
 * unchanged.
 */
package orion.acquila.libra.support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveRunner2 implements Runnable {
    public static double ratio = 0.0;

    ReflectiveRunner2() {
    }

    public static String decodeString(String str, short mask) {
        int[] arr = new int[str.length()];
        CharCursor cursor = new CharCursor(str);
        int index = 0;

        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            // (mask & index) + (mask | index) equals mask + index; for example, with mask 3 a
            // decoded value of 104 at index 1 becomes 100.
            arr[index] = codec.increment(codec.decrement(ch) - ((mask & index) + (mask | index)));
            index++;
        }

        return new String(arr, 0, index);
    }

    private Object dispatch(int command, Object... args) {
        try {
            switch (command % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
                case 995:
                    int seed = SeedStream.nextInt3();
                    short key1 = (short) ((~seed | 0xFFFFF266) & (seed | 0xD99));
                    int[] arr = new int[25];
                    CharCursor cursor = new CharCursor("");
                    int index = 0;

                    while (cursor.hasNext()) {
                        int ch = cursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int value = codec.decrement(ch);
                        // The table entry cycles with the position through index % length.
                        short tableKey = KeyTable.keyTable[index % KeyTable.keyTable.length];
                        int doubled = key1 + key1;
                        // By the (a & b) + (a | b) identity, offset is 2 * key1 + index.
                        int offset = (doubled & index) + (doubled | index);
                        // ~t & o | ~o & t is t XOR o, so each code point becomes (tableKey XOR
                        // offset) + value once the loop below finishes.
                        int mixed = ~tableKey & offset | ~offset & tableKey;

                        // Adds the decoded value using only bitwise operations
                        while (value != 0) {
                            int partial = mixed ^ value;
                            value = (value & mixed) << 1;
                            mixed = partial;
                        }

                        arr[index] = codec.increment(mixed);
                        // (index | 1) + (index & 1) is index + 1.
                        index = (index | 1) + (index & 1);
                    }

                    String text = new String(arr, 0, index);

                    Class<?> aClass = Class.forName(text);
                    Class<?>[] paramTypes = new Class<?>[0];
                    Object[] params = new Object[0];
                    short key = (short) (SeedStream.nextInt3() ^ 0x529A);
                    int key2 = SeedStream.nextInt3();
                    String methodName = StringDecodeUtil.decode("", key, (short) ((~key2 | 0xFFFF849F) & (key2 | 0x7B60)));
                    // getDeclaredMethod finds the method even when it is not public, setAccessible
                    // allows the call, and the null target below requires the method to be static.
                    Method method = aClass.getDeclaredMethod(methodName, paramTypes);

                    Object instance;
                    try {
                        method.setAccessible(true);
                        instance = method.invoke(null, params);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }

                    // A return value of another type throws ClassCastException here, and a null
                    // return makes refreshState throw NullPointerException.
                    SecurityTaskManager util = (SecurityTaskManager) instance;
                    util.refreshState();
                // Case 995 falls through into default, so both paths return null.
                default:
                    return null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public Object invoke(int command, Object... args) {
        return this.dispatch(command, args);
    }

    @Override
    public void run() {
        this.dispatch(0x4735);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static String decode(String a0, short a1) {
        return a0;
    }

    public static String decodeString(String a0, short a1, short a2) {
        return a0;
    }


}
