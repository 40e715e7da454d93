/*
 * Covers two jobs. The static checkIntegrity gets a Context through a reflected static method,
 * reads a string from it by reflection and compares that with ReferenceString.get(). The task form
 * writes secureNewHash through a decoded SQL update on the SoftPos DAO, reaching the database
 * through a Context resolved by reflection on ContextHolder.context. It then sets
 * isOperationFinished[0] under the mainObject lock and calls notifyAll. Failures in either path
 * propagate unchecked, and in the task they leave the flag false.
 */
package orion.acquila.libra.support;

import android.content.Context;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HashStoreTask implements Runnable {
    public static int primarySize = 16;
    public static int secondarySize = 8;

    final SessionManager sessionManager;
    /**
     * Bound as the only argument of the update query, at placeholder 1.
     */
    final byte[] secureNewHash;
    final Object mainObject;
    final boolean[] isOperationFinished;

    HashStoreTask(SessionManager sessionManager, byte[] secureNewHash, Object mainObject, boolean[] isOperationFinished) {
        this.sessionManager = sessionManager;
        this.secureNewHash = secureNewHash;
        this.mainObject = mainObject;
        this.isOperationFinished = isOperationFinished;
    }

    public static boolean checkIntegrity() {
        try {
            int seedA = MersenneRandom.nextInt() ^ 0x67281e3e;
            int seedB = ScrambledRandom.nextInt2();
            int seedC = SeededRandom.getSeedInt();
            // (~a | ~c) & (c | a) is a XOR c, so key1 mixes two seeds.
            short key1 = (short) ((~seedA | ~seedC) & (seedC | seedA));
            short key2 = (short) ((~seedB | 0xd9f4f47) & (0xf260b0b8 | seedB) ^ SeededRandom.getSeedInt());
            // Decode the holder class name one code point at a time.
            int[] codes = new int[25];
            StringCursor cursor = new StringCursor("");
            int index = 0;
            while (cursor.hasNext()) {
                int codePoint = cursor.next();
                IntCodec codec = IntCodec.forValue(codePoint);
                int value = codec.decrement(codePoint);
                // The per-position key is (index * key2) XOR key1, added to the decremented code
                // point before increment.
                int product = index * key2;
                int mixed = ~product & key1 | ~key1 & product;
                codes[index] = codec.increment((mixed & value) + (value | mixed));
                index++;
            }
            Class<?> holderClass = Class.forName(new String(codes, 0, index));
            Class[] noTypes = new Class[0];
            Object[] noArgs = new Object[0];
            int seedD = ScrambledRandom.nextInt2();
            int nameKey = (~seedD | 0xf260b2d1) & (0xd9f4d2e | seedD);
            int seedE = ScrambledRandom.nextInt2();
            int seedF = ScrambledRandom.nextInt2();
            // getDeclaredMethod also finds non-public methods, which is why setAccessible comes
            // before the static call with a null receiver.
            Method contextMethod = holderClass.getDeclaredMethod(KeyedStringDecoder.decode("", (short) ((~seedE | 0x5efe) & (seedE | 0xffffa101)),
                    (short) (nameKey & ~seedF | ~nameKey & seedF)), noTypes);
            Object contextResult;
            try {
                contextMethod.setAccessible(true);
                contextResult = contextMethod.invoke(null, noArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            Context context = (Context) contextResult;
            // A second class is loaded by an unmasked name, and its public no-argument method is
            // then called on context.
            Class<?> contextClass = Class.forName(StringUnmasker.unmask("",
                    (short) (ScrambledRandom.nextInt2() ^ 0xffffebd5)));
            Class[] noTypes2 = new Class[0];
            Object[] noArgs2 = new Object[0];
            short key3 = (short) (ScrambledRandom.nextInt2() ^ 0xffffdffa);
            int seedG = ScrambledRandom.nextInt2();
            short key4 = (short) (~seedG & ~0x3a70 | 0x3a70 & seedG);
            int[] codes2 = new int[14];
            StringCursor cursor2 = new StringCursor("");
            int index2 = 0;
            while (cursor2.hasNext()) {
                int codePoint = cursor2.next();
                IntCodec codec = IntCodec.forValue(codePoint);
                int value = codec.decrement(codePoint);
                // sum starts at key3 and gets index2 and then value added, so each code is
                // increment(key3 + index2 + value + key4).
                int sum = key3;
                int carry = index2;
                // Add without the + operator: XOR for the sum, AND for the carry.
                while (carry != 0) {
                    int partial = sum ^ carry;
                    carry = (carry & sum) << 1;
                    sum = partial;
                }
                while (value != 0) {
                    int partial = sum ^ value;
                    value = (value & sum) << 1;
                    sum = partial;
                }
                codes2[index2] = codec.increment(sum + key4);
                index2++;
            }
            Method stringMethod = contextClass.getMethod(new String(codes2, 0, index2), noTypes2);
            Object stringResult;
            try {
                stringMethod.setAccessible(true);
                stringResult = stringMethod.invoke(context, noArgs2);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // A null result makes equals throw NullPointerException, which leaves through rethrow
            // instead of returning false.
            String actual = (String) stringResult;
            String expected = ReferenceString.get();
            // True only when EnvironmentCheck reports no flag and the strings match; the flag is
            // checked first, so a flagged environment returns false without comparing.
            return !EnvironmentCheck.isFlagged() && actual.equals(expected);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private Object handle(int selector, Object... args) {
        try {
            // Only the matching selector runs the task.
            if (selector % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
                return null;
            }
            int seed = PcgRandom.nextInt();
            String sql = TextDecoder.decode("",
                    (short) ((~seed | 0xffffa0b6) & (seed | 0x5f49)));
            // SimpleSQLiteQuery binds this array starting at placeholder 1, and a byte array is
            // bound as a blob.
            Object[] bindArgs = {secureNewHash};
            SimpleSQLiteQuery query = new SimpleSQLiteQuery(sql, bindArgs);
            Context context = ContextHolder.context;
            int seed1 = SeededRandom.getSeedInt();
            short key1 = (short) (~seed1 & 0x679 | ~0x679 & seed1);
            short key2 = (short) (SeededRandom.getSeedInt() ^ 0x39b2);
            int[] codes = new int[23];
            StringCursor cursor = new StringCursor("");
            int index = 0;
            while (cursor.hasNext()) {
                int codePoint = cursor.next();
                IntCodec codec = IntCodec.forValue(codePoint);
                // Each code is increment(key1 + index + decrement(cp) - key2).
                codes[index] = codec.increment(key1 + index + codec.decrement(codePoint) - key2);
                index++;
            }
            Class<?> contextClass = Class.forName(new String(codes, 0, index));
            Class[] noTypes = new Class[0];
            Object[] noArgs = new Object[0];
            int seed2 = PcgRandom.nextInt();
            short key3 = (short) ((~seed2 | 0xffffe1f5) & (seed2 | 0x1e0a));
            int[] codes2 = new int[21];
            StringCursor cursor2 = new StringCursor("");
            int index2 = 0;
            while (cursor2.hasNext()) {
                int codePoint = cursor2.next();
                IntCodec codec = IntCodec.forValue(codePoint);
                int value = codec.decrement(codePoint);
                int sum = key3;
                int carry = index2;
                while (carry != 0) {
                    int partial = sum ^ carry;
                    carry = (sum & carry) << 1;
                    sum = partial;
                }
                // Each code is increment(decrement(cp) - (key3 + index2)); the loop after it adds
                // 1 to index2.
                codes2[index2] = codec.increment(value - sum);
                int step = 1;
                while (step != 0) {
                    int partial = index2 ^ step;
                    step = (index2 & step) << 1;
                    index2 = partial;
                }
            }
            Method method = contextClass.getMethod(new String(codes2, 0, index2), noTypes);
            Object result;
            try {
                method.setAccessible(true);
                result = method.invoke(context, noArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // If the update throws, the signalling block is skipped and the flag stays false.
            SoftPosDatabase.getInstance((Context) result).getSoftPosDao().updateByQuery(query);
            // The flag is published and waiters are woken under the same lock they wait on, so the
            // write is visible to them.
            synchronized (this.mainObject) {
                isOperationFinished[0] = true;
                this.mainObject.notifyAll();
                return null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public Object dispatch(int selector, Object... args) {
        return handle(selector, args);
    }

    @Override
    public void run() {
        // Fixed selector; whether it passes depends on PcgRandom's value at that moment.
        handle(44080);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
