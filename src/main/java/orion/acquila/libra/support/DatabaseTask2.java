/*
 * Runs one raw SQL statement against SoftPosDatabase on whatever thread executes this Runnable,
 * then signals completion through a shared monitor. The SQL text, a class name and a method name
 * are decoded at run time. That method is invoked reflectively on the application context to
 * obtain the Context passed to SoftPosDatabase.getInstance. A thread holding the same lock object
 * can wait until operationFinished[0] turns true.
 */
package orion.acquila.libra.support;

import android.content.Context;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DatabaseTask2 implements Runnable {

        final SessionManager owner;
        /**
         * Shared monitor. Both the flag write and notifyAll happen while holding it, so waiters
         * must synchronize on this same object.
         */
        final Object lock;
        /**
         * One-element array, so the result is visible to whoever created and passed in the array.
         * The flag is only ever set to true here.
         */
        final boolean[] operationFinished;

        DatabaseTask2(final SessionManager owner, final Object lock, final boolean[] operationFinished) {
            this.owner = owner;
            this.lock = lock;
            this.operationFinished = operationFinished;
        }

        /**
         * Decodes a class name of at most 25 characters and a method name, then invokes that
         * method statically with no arguments. Exceptions thrown by the target method are rethrown
         * as themselves, not wrapped.
         */
        public static void invokeStaticMethod() throws Throwable {
            int baseKey = SeededRandom.getSeedInt() ^ 0xd4020b20;
            int offsetSeed = SeededRandom.getSeedInt();
            short offset = (short) ((~offsetSeed | 0xffffd6ae) & (offsetSeed | 0x2951));
            int keySeed = SeededRandom.getSeedInt();
            short key = (short) (baseKey & ~keySeed | ~baseKey & keySeed);
            int[] classNameChars = new int[25];
            CharCursor cursor = new CharCursor("");
            int index = 0;
            while (cursor.hasNext()) {
                int current = cursor.nextChar();
                IntCodec codec = IntCodec.select(current);
                classNameChars[index] = codec.increment(codec.decrement(current) - (offset + index) - key);
                index++;
            }
            Class<?> targetClass = Class.forName(new String(classNameChars, 0, index));
            Class[] parameterTypes = new Class[0];
            Object[] arguments = new Object[0];
            int streamSeed = SeedStream.nextInt();
            int scrambledSeed = ScrambledRandom.nextInt();
            Method method = targetClass.getDeclaredMethod(SessionController.decode("",
                    (short) ((~scrambledSeed | 0x417d) & (scrambledSeed | 0xffffbe82)),
                    (short) ((~streamSeed & 0xfcfefd0a | 0x30102f5 & streamSeed) ^ ScrambledRandom.nextInt())), parameterTypes);
            try {
                method.setAccessible(true);
                method.invoke(null, arguments);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }

        /**
         * Does nothing unless the seed modulo the PcgRandom-derived value is 995. Each SQL
         * character is shifted by three times the key plus its position, and the SQL may hold at
         * most 30 characters. The class name is limited to 23 characters and uses a fixed shift of
         * three times its key minus position. If any step throws, the flag is not set and no
         * waiter is notified; the throwable then leaves through sneakyThrow.
         */
        private Object runDatabaseQuery(int seed, Object... args) {
            try {
                if (seed % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) return null;

                int querySeed = StringDecryptor.getSeedInt();
                short queryKey = (short) (~querySeed & 0x2a7c | ~0x2a7c & querySeed);
                int[] queryChars = new int[30];
                CharCursor queryCursor = new CharCursor("");
                int queryIndex = 0;
                while (queryCursor.hasNext()) {
                    int current = queryCursor.nextChar();
                    IntCodec codec = IntCodec.select(current);
                    int value = codec.decrement(current);
                    int shift = queryKey + queryKey + queryKey + queryIndex;
                    queryChars[queryIndex] = codec.increment(shift + value);
                    queryIndex++;
                }
                String sql = new String(queryChars, 0, queryIndex);
                SimpleSQLiteQuery query = new SimpleSQLiteQuery(sql);
                // The application context held in AppContextHolder is the receiver of the
                // reflective call, and that call's result must be a Context for the database
                // lookup.
                Context context = AppContextHolder.context;
                short classKey = (short) (SeedGenerator.getSeedInt() ^ 0xffffe92c);
                int[] classNameChars = new int[23];
                CharCursor classCursor = new CharCursor("");
                int classIndex = 0;
                while (classCursor.hasNext()) {
                    int current = classCursor.nextChar();
                    IntCodec codec = IntCodec.select(current);
                    int value = codec.decrement(current);
                    int shift = classKey + classKey + classKey;
                    classNameChars[classIndex] = codec.increment(value - (shift + classIndex));
                    classIndex++;
                }
                Class<?> targetClass = Class.forName(new String(classNameChars, 0, classIndex));
                Class[] parameterTypes = new Class[0];
                Object[] arguments = new Object[0];
                Method method = targetClass.getMethod(TextDecoder.decode("", (short) (MersenneRandom.nextInt() ^ 0x682)), parameterTypes);
                Object result;
                try {
                    method.setAccessible(true);
                    result = method.invoke(context, arguments);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // The query runs synchronously on this thread before completion is signalled, so
                // waiters resume only after it has finished.
                SoftPosDatabase.getInstance((Context) result).getSoftPosDao().executeRawQuery(query);
                synchronized (this.lock) {
                    operationFinished[0] = true;
                    // notifyAll wakes every thread waiting on the lock. Those threads should
                    // recheck the flag, because a wait can also end spuriously.
                    this.lock.notifyAll();
                    return null;
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        public Object dispatch(int i, Object... a) {
            return runDatabaseQuery(i, a);
        }

        @Override
        public void run() {
            // Fixed seed used when the task is run on a thread or executor.
            this.runDatabaseQuery(94551);
        }

        // Rethrows any throwable unchanged without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

}
