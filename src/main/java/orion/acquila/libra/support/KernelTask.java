/*
 * A Runnable owned by a SecurityTaskManager, with a static and an instance dispatch path, each
 * guarded by a remainder check. The static path flushes logs and runs session, thread and storage
 * cleanup. It then obtains an exception from an ErrorFactory through a reflectively named method
 * and throws it. The instance path logs a message, calls an accessor on the manager, and then
 * reflectively invokes a no-argument method on that manager.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.LogWorker;
import com.pelriren.softpos.log.SoftPosLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class KernelTask implements Runnable {

    /**
     * Manager that the instance path touches, first through access$36400 and then through the
     * reflective call.
     */
    final SecurityTaskManager owner;

    KernelTask(SecurityTaskManager owner) {
        this.owner = owner;
    }

    /**
     * Past the remainder-2 gate this method never returns normally, because it ends by throwing. A
     * null result makes the throw raise NullPointerException, and a result that is not a
     * RuntimeException raises ClassCastException.
     */
    public static Object dispatchStatic(int action, Object... args) {
        try {
            if (action % (PcgRandom.nextInt() ^ 0xeaea77f8) != 2) {
                return null;
            }
            try {
                LogWorker.immediateSendLog();
                new SessionCleanup().execute();
                // The cleanup thread is started but not joined, so it may still be running when
                // the exception below is thrown.
                new Thread(new CleanupTask()).start();
                new StorageCleanup(AppContext.current).execute();
            } catch (Exception e) {
                SoftPosLogger.logStackTrace(e, false);
            }
            ErrorFactory errorFactory = new ErrorFactory();
            int seed = MixRandom.nextInt();
            short num = (short) ((~seed | 0x4088) & (seed | 0xffffbf77));
            int seed2 = MixRandom.nextInt();
            short num2 = (short) (~seed2 & ~0x698b | 0x698b & seed2);
            int[] keyChars = new int[25];
            CharCursor cursor = new CharCursor("");
            int index = 0;
            while (cursor.hasNext()) {
                int charCode = cursor.nextChar();
                IntCodec charCodec = IntCodec.select(charCode);
                int code = charCodec.decrement(charCode);
                int step = index * num2;
                // (~step | ~num) & (step | num) is step XOR num.
                keyChars[index] = charCodec.increment(code - ((~step | ~num) & (step | num)));
                index = (index | 1) + (index & 1);
            }
            Class<?> clazz = Class.forName(new String(keyChars, 0, index));
            Class<?>[] clsArr = new Class[0];
            Object[] objArr = new Object[0];
            short num3 = (short) (PcgRandom.nextInt() ^ 0x6fce);
            int seed3 = PcgRandom.nextInt();
            short num4 = (short) ((~seed3 | 0xfffff607) & (seed3 | 0x9f8));
            // The buffer has room for two characters, so the method name can be at most two
            // characters long.
            int[] keyChars2 = new int[2];
            CharCursor cursor2 = new CharCursor("");
            int index2 = 0;
            while (cursor2.hasNext()) {
                int charCode2 = cursor2.nextChar();
                IntCodec charCodec2 = IntCodec.select(charCode2);
                int code2 = charCodec2.decrement(charCode2);
                short key = KeyTable.keyTable[index2 % KeyTable.keyTable.length];
                int step = index2 * num4;
                // Because + binds tighter than ^, this subtracts key XOR (step + num3), where step
                // + num3 is written as (step & num3) + (step | num3).
                keyChars2[index2] = charCodec2.increment(code2 - (key ^ (step & num3) + (step | num3)));
                index2++;
            }
            Method method = clazz.getMethod(new String(keyChars2, 0, index2), clsArr);
            Object result;
            try {
                method.setAccessible(true);
                result = method.invoke(errorFactory, objArr);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            throw (RuntimeException) result;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Runs only when the action's remainder is 995 and otherwise returns null. Failures leave
     * through rethrow.
     */
    private Object dispatchInstance(int action, Object... args) {
        try {
            if (action % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
                return null;
            }
            // The tag comes from Class.getSimpleName, not from this class's own getSimpleName
            // method.
            String simpleName = getClass().getSimpleName();
            int seed = SeedStream.nextInt3();
            short num = (short) ((~seed | 0xffff973c) & (seed | 0x68c3));
            short num2 = (short) (SeedStream.nextInt3() ^ 0x4a1b);
            int[] keyChars = new int[32];
            CharCursor cursor = new CharCursor("");
            int index = 0;
            while (cursor.hasNext()) {
                int charCode = cursor.nextChar();
                IntCodec charCodec = IntCodec.select(charCode);
                int code = charCodec.decrement(charCode);
                int offset = index * num2 ^ num;
                // (offset & code) + (code | offset) equals code + offset. Because * binds tighter
                // than ^, offset is (index * num2) XOR num.
                keyChars[index] = charCodec.increment((offset & code) + (code | offset));
                index++;
            }
            SoftPosLogger.i(simpleName, new String(keyChars, 0, index));
            // The manager's accessor is called before the reflective call on the same manager
            // below.
            SecurityTaskManager.access$36400(this.owner);
            SecurityTaskManager manager = this.owner;
            short num3 = (short) (ScrambledRandom.nextInt2() ^ 0xffffc0e9);
            short num4 = (short) (ScrambledRandom.nextInt2() ^ 0xffff945d);
            int[] keyChars2 = new int[25];
            CharCursor cursor2 = new CharCursor("");
            int index2 = 0;
            while (cursor2.hasNext()) {
                int carry = 1;
                int charCode2 = cursor2.nextChar();
                IntCodec charCodec2 = IntCodec.select(charCode2);
                int code2 = charCodec2.decrement(charCode2);
                short key = KeyTable.keyTable[index2 % KeyTable.keyTable.length];
                int offset = num3 + num3 + index2 * num4;
                // mixed is key XOR offset, and the next line adds it to the character code.
                int mixed = (~key | ~offset) & (key | offset);
                keyChars2[index2] = charCodec2.increment((mixed & code2) + (code2 | mixed));
                // increments the index by bitwise addition
                while (carry != 0) {
                    int sum = index2 ^ carry;
                    carry = (index2 & carry) << 1;
                    index2 = sum;
                }
            }
            Class<?> clazz = Class.forName(new String(keyChars2, 0, index2));
            Class<?>[] clsArr = new Class[0];
            Object[] objArr = new Object[0];
            short num5 = (short) (SeedGenerator.nextSeed() ^ 0xffffdb4d);
            int[] keyChars3 = new int[2];
            CharCursor cursor3 = new CharCursor("");
            int index3 = 0;
            while (cursor3.hasNext()) {
                int charCode3 = cursor3.nextChar();
                IntCodec charCodec3 = IntCodec.select(charCode3);
                int code3 = charCodec3.decrement(charCode3);
                short key = KeyTable.keyTable[index3 % KeyTable.keyTable.length];
                int doubled = num5 + num5;
                int offset = (doubled & index3) + (doubled | index3);
                int sum = (key | offset) & (~key | ~offset);
                // Adds code3 to sum by carry propagation, so each character becomes (key XOR (2 *
                // num5 + index3)) + code3.
                while (code3 != 0) {
                    int partial = sum ^ code3;
                    code3 = (code3 & sum) << 1;
                    sum = partial;
                }
                keyChars3[index3] = charCodec3.increment(sum);
                index3++;
            }
            // The method is public and takes no arguments. It is invoked on the manager, and its
            // return value is discarded.
            Method method = clazz.getMethod(new String(keyChars3, 0, index3), clsArr);
            try {
                method.setAccessible(true);
                method.invoke(manager, objArr);
                return null;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public static void configureAlarm() {
        // If the gate passes, this call ends in the exception thrown by dispatchStatic.
        dispatchStatic(78786);
    }

    public Object dispatch(int action, Object... args) {
        return dispatchInstance(action, args);
    }

    @Override
    public void run() {
        // Passes a fixed action, so whether the logging and manager call happen depends on the
        // gate in dispatchInstance.
        dispatchInstance(92089);
    }

    // rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    public String getSimpleName() {
        return "";
    }
}
