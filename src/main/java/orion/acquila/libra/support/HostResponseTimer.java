/*
 * Schedules the host response timeout for a SoftPosCardSession and also holds a static helper that
 * adds IOExceptions to an array field of a ClassLoader. When run, it builds a Handler from a
 * Looper returned by a reflectively named static no-argument method and stores that Handler on the
 * owning session. It also stores a new TimeoutTask on the session. It then reads a handler and a
 * runnable back from the session and reflectively calls a method on that handler, passing the
 * runnable and the L2 host response timeout in milliseconds.
 */
package orion.acquila.libra.support;

import android.os.Handler;
import android.os.Looper;

import com.pelriren.softpos.utils.SoftPosInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class HostResponseTimer implements Runnable {

    /**
     * Session whose state the dispatch reads and writes through its access$ accessors; set once by
     * the constructor.
     */
    final SoftPosCardSession owner;

    HostResponseTimer(SoftPosCardSession owner) {
        this.owner = owner;
    }

    /**
     * Builds a field name from characters, reads that field of the class loader as an IOException
     * array, and writes back a new array with the list's elements first and the existing ones
     * after. A null existing array is replaced by the list contents alone. An element that is not
     * an IOException fails with ArrayStoreException, and a field of another type fails with
     * ClassCastException.
     */
    public static void addToClassLoaderList(ClassLoader classLoader, ArrayList listExceptions) throws IllegalAccessException, NoSuchFieldException {
        short keyValue = (short) (ScrambledRandom.nextInt2() ^ 0xffffe0c5);
        int index = 0;
        int[] keyChars = new int[31];
        CharCursor cursor = new CharCursor("");
        while (cursor.hasNext()) {
            int charCode = cursor.nextChar();
            IntCodec charCodec = IntCodec.select(charCode);
            keyChars[index] = charCodec.increment((keyValue + keyValue) + index + charCodec.decrement(charCode));
            // The index advances by exactly one per character, because (i & 1) + (i | 1) equals i
            // + 1; for example, i = 2 gives 0 + 3 = 3. More than 31 characters would overflow
            // keyChars.
            index = (index & 1) + (index | 1);
        }
        Field exceptionsField = StateBox.findField(classLoader, new String(keyChars, 0, index));
        IOException[] existingExceptions = (IOException[]) exceptionsField.get(classLoader);
        IOException[] mergedExceptions;
        if (existingExceptions == null) {
            mergedExceptions = (IOException[]) listExceptions.toArray(new IOException[0]);
        } else {
            int size = listExceptions.size();
            int length = existingExceptions.length;
            // (a & b) + (a | b) equals a + b, so the array holds both sets exactly; for example,
            // size 2 and length 3 give 2 + 3 = 5.
            mergedExceptions = new IOException[(size & length) + (size | length)];
            listExceptions.toArray(mergedExceptions);
            // The existing exceptions go after the list's elements, at offset size, so none of the
            // copied list entries are overwritten.
            System.arraycopy(existingExceptions, 0, mergedExceptions, listExceptions.size(), existingExceptions.length);
        }
        exceptionsField.set(classLoader, mergedExceptions);
    }

    /**
     * Does nothing and returns null unless the action's remainder, modulo a value taken from
     * PcgRandom, is 995. Any failure, including the cause unwrapped from a reflective call, leaves
     * the method unchecked through rethrow.
     */
    private Object dispatchSetup(int action, Object... args) {
        try {
            if (action % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
                return null;
            }
            SoftPosCardSession softPosCardSession = this.owner;
            short num = (short) (StringDecryptor.getSeedInt() ^ 0x26a7);
            int index = 0;
            int[] keyChars = new int[17];
            CharCursor cursor = new CharCursor("");
            while (cursor.hasNext()) {
                int charCode = cursor.nextChar();
                IntCodec charCodec = IntCodec.select(charCode);
                int code = charCodec.decrement(charCode);
                // (num | index) & (~num | ~index) is num XOR index, so each character is shifted
                // by a key that changes with its position.
                keyChars[index] = charCodec.increment(code - ((num | index) & (~num | ~index)));
                index++;
            }
            Class<?> clazz = Class.forName(new String(keyChars, 0, index));
            Class<?>[] clsArr = new Class[0];
            Object[] objArr = new Object[0];
            int seed = SeedGenerator.nextSeed();
            short num2 = (short) (~seed & ~0x6030 | 0x6030 & seed);
            int index2 = 0;
            int[] keyChars2 = new int[13];
            CharCursor cursor2 = new CharCursor("");
            while (cursor2.hasNext()) {
                int charCode2 = cursor2.nextChar();
                IntCodec charCodec2 = IntCodec.select(charCode2);
                int code2 = charCodec2.decrement(charCode2);
                short num3 = (short) KeyTable.keyTable[index2 % KeyTable.keyTable.length];
                int offset = (num2 & index2) + (num2 | index2);
                keyChars2[index2] = charCodec2.increment(code2 - ((num3 | offset) & (~num3 | ~offset)));
                index2++;
            }
            Method declaredMethod = clazz.getDeclaredMethod(new String(keyChars2, 0, index2), clsArr);
            Object looper;
            try {
                declaredMethod.setAccessible(true);
                // The static method is invoked with a null receiver, and its result must be a
                // Looper or the cast on the next line fails.
                looper = declaredMethod.invoke(null, objArr);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // The Handler and the TimeoutTask are stored on the session before the handler and
            // runnable are read back on the following lines.
            SoftPosCardSession.access$52000(softPosCardSession, new Handler((Looper) looper));
            SoftPosCardSession.access$36400(this.owner, new TimeoutTask(this));
            Handler handler = SoftPosCardSession.access$47600(this.owner);
            Runnable runnable = SoftPosCardSession.access$49100(this.owner);
            long hostResponseTimeoutMs = SoftPosInfo.getL2HostResponseTimeoutMs();
            int seed2 = SeedStream.nextInt3();
            short num4 = (short) (~seed2 & 0x819 | ~0x819 & seed2);
            short num5 = (short) (SeedStream.nextInt3() ^ 0x2855);
            int index3 = 0;
            int[] keyChars3 = new int[18];
            CharCursor cursor3 = new CharCursor("");
            while (cursor3.hasNext()) {
                int charCode3 = cursor3.nextChar();
                IntCodec charCodec3 = IntCodec.select(charCode3);
                int code3 = charCodec3.decrement(charCode3);
                int step = index3 * num5;
                keyChars3[index3] = charCodec3.increment(code3 - ((step | num4) & (~step | ~num4)));
                // increments the index by bitwise addition
                int carry = 1;
                // Adds one by carry propagation; for example, 3 becomes 2 with carry 2, then 0
                // with carry 4, then 4 with carry 0.
                while (carry != 0) {
                    int sum = index3 ^ carry;
                    carry = (carry & index3) << 1;
                    index3 = sum;
                }
            }
            Class<?> clazz2 = Class.forName(new String(keyChars3, 0, index3));
            short num6 = (short) (SeedStream.nextInt3() ^ 0x9f1);
            short num7 = (short) (SeedStream.nextInt3() ^ 0xe69);
            int index4 = 0;
            int[] keyChars4 = new int[18];
            CharCursor cursor4 = new CharCursor("");
            while (cursor4.hasNext()) {
                int charCode4 = cursor4.nextChar();
                IntCodec charCodec4 = IntCodec.select(charCode4);
                int code4 = charCodec4.decrement(charCode4);
                short num8 = (short) KeyTable.keyTable[index4 % KeyTable.keyTable.length];
                int step = index4 * num7;
                int carry = num6;
                // Adds num6 to step without using +, so step ends as index4 * num7 + num6.
                while (carry != 0) {
                    int sum = step ^ carry;
                    carry = (step & carry) << 1;
                    step = sum;
                }
                keyChars4[index4] = charCodec4.increment(code4 - ((num8 | step) & (~num8 | ~step)));
                index4++;
            }
            // The target method takes an object of the class named here followed by a primitive
            // long, which matches the two values in objArr2.
            Class<?>[] clsArr2 = {Class.forName(new String(keyChars4, 0, index4)), Long.TYPE};
            Object[] objArr2 = {runnable, Long.valueOf(hostResponseTimeoutMs)};
            int seed3 = SeedGenerator.nextSeed();
            short num9 = (short) ((~seed3 | 0x259f) & (seed3 | 0xffffda60));
            int seed4 = SeedGenerator.nextSeed();
            short num10 = (short) ((~seed4 | 0x457f) & (seed4 | 0xffffba80));
            int index5 = 0;
            int[] keyChars5 = new int[11];
            CharCursor cursor5 = new CharCursor("");
            while (cursor5.hasNext()) {
                int charCode5 = cursor5.nextChar();
                IntCodec charCodec5 = IntCodec.select(charCode5);
                int code5 = charCodec5.decrement(charCode5);
                int step = index5 * num10;
                // (~step & num9 | ~num9 & step) is step XOR num9, and that value is added to the
                // character code.
                keyChars5[index5] = charCodec5.increment((~step & num9 | ~num9 & step) + code5);
                index5 = (index5 & 1) + (index5 | 1);
            }
            // getMethod finds only public methods, including inherited ones.
            Method method = clazz2.getMethod(new String(keyChars5, 0, index5), clsArr2);
            try {
                method.setAccessible(true);
                // The runnable and the timeout go to the handler that was read from the session.
                method.invoke(handler, objArr2);
                return null;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public Object dispatch(int action, Object... args) {
        return dispatchSetup(action, args);
    }

    @Override
    public void run() {
        // Passes a fixed action. Whether the scheduling runs depends on the gate in dispatchSetup.
        dispatchSetup(21922);
    }

    // rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public HostResponseTimer handler;

    public void acceptHostResponse(byte[] a0) {
    }


}
