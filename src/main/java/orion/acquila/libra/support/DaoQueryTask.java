/*
 * Runs one raw SQL statement against SoftPosDatabase and then wakes a waiting thread, in the same
 * lock-and-flag shape as the other tasks. deleteRecords checks its code and builds the query, a
 * class name and a method name. It invokes that method on the held context to get a Context, runs
 * the query through the DAO, and sets finished[0] under lock before calling notifyAll. intToBytes
 * is a separate static helper that splits an int into bytes.
 */
package orion.acquila.libra.support;

import android.content.Context;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DaoQueryTask implements Runnable {
    final SessionManager controller;
    final Object lock;
    final boolean[] finished;

    DaoQueryTask(SessionManager controller, Object lock, boolean[] finished) {
        this.controller = controller;
        this.lock = lock;
        this.finished = finished;
    }

    @Override
    public void run() {
        deleteRecords(13305);
    }

    private Object deleteRecords(int mask, Object... args) {
        try {
            // Only a remainder of 995 proceeds; otherwise finished[0] stays false and no notify is
            // sent.
            if (mask % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
                return null;
            }

            int querySeed = SeedRegister.value();
            // The expression is bitwise XNOR, so queryKey is ~(querySeed ^ 0x7dc8) cut to 16 bits.
            short queryKey = (short) (~querySeed & ~0x7dc8 | 0x7dc8 & querySeed);
            short queryStep = (short) (SeedRegister.value() ^ 0xfffff2b3);
            SimpleSQLiteQuery query = new SimpleSQLiteQuery(QueryDecoder.decode("", queryKey, queryStep));
            Context context = AppContextHolder.context;

            int classSeed = SeedSource.randomInt2();
            // Also XNOR: classKey is ~(classSeed ^ 0x69e9) cut to 16 bits.
            short classKey = (short) ((~classSeed | 0x69e9) & (classSeed | 0xffff9616));
            int[] classChars = new int[23];
            CharCursor classCursor = new CharCursor("");
            int classIndex = 0;
            while (classCursor.hasNext()) {
                int ch = classCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                // Each class-name code point is raised by classKey plus its index.
                classChars[classIndex] = codec.increment(classKey + classIndex + codec.decrement(ch));
                classIndex++;
            }
            Class<?> contextClass = Class.forName(new String(classChars, 0, classIndex));

            short methodOffset = (short) (SeedSource.randomInt2() ^ 0xffff9ffe);
            int methodSeed = SeedSource.randomInt2();
            // methodKey is ~(methodSeed ^ 0x245f) cut to 16 bits, by the same XNOR form.
            short methodKey = (short) (~methodSeed & ~0x245f | 0x245f & methodSeed);
            int[] methodChars = new int[21];
            CharCursor methodCursor = new CharCursor("");
            int methodIndex = 0;
            while (methodCursor.hasNext()) {
                int ch = methodCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int base = codec.decrement(ch);
                // Each method-name code point is shifted by methodOffset plus its index, minus
                // methodKey.
                methodChars[methodIndex] = codec.increment(methodOffset + methodIndex + base - methodKey);
                methodIndex++;
            }
            Method method = contextClass.getMethod(new String(methodChars, 0, methodIndex));

            Object appContext;
            try {
                method.setAccessible(true);
                appContext = method.invoke(context);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

            // The query runs before the flag is raised, so a waiter woken by the flag sees the
            // statement already applied.
            SoftPosDatabase.getInstance((Context) appContext)
                    .getSoftPosDao().runRawQuery(query);
            synchronized (lock) {
                finished[0] = true;
                lock.notifyAll();
            }
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Writes an int value into a byte array in big-endian order.
     *
     * <p>
     * The most significant byte is stored at index 0, and the
     * least significant byte last.
     * </p>
     *
     * @param value integer value to convert
     * @return byte array representation
     */
    public static byte[] intToBytes(int value) {
        int sizeSeed = SeedStream.nextInt3();
        // The expression reduces to sizeSeed ^ 0x03016137, so the array length comes from the seed
        // generator and not from a literal.
        byte[] bytes = new byte[(~sizeSeed | 0xfcfe9ec8) & (0x3016137 | sizeSeed)];

        bytes[0] = (byte) (value >> 24);
        bytes[1] = (byte) (value >> 16);
        // The index for the third byte comes from StringDecryptor's seed XOR a constant, and the
        // index for the last byte at the next step from PcgRandom's output XOR 0xeaea7334.
        bytes[StringDecryptor.getSeedInt() ^ 0x5E34450D] = (byte) (value >> 8);
        int lastSeed = PcgRandom.nextInt();
        bytes[(~lastSeed | 0x15158ccb) & (0xeaea7334 | lastSeed)] = (byte) value;

        return bytes;
    }

    /**
     * Lets callers supply their own mask.
     */
    public Object dispatch(int mask, Object... args) {
        return deleteRecords(mask, args);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
