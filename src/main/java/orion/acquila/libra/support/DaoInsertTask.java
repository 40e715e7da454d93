/*
 * Builds a SQL string, then finds a class and a no-argument method by name through reflection. It
 * calls that method on the application context and uses the returned Context to run the SQL as a
 * raw query on SoftPosDatabase's DAO. It then sets finished[0] and calls notifyAll on lock. The
 * lock and the flag array are passed in by the creator, so code holding the same objects can wait
 * until the query has run. Any throwable, checked or not, is rethrown unchanged through
 * sneakyThrow.
 */
package orion.acquila.libra.support;

import android.content.Context;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DaoInsertTask implements Runnable {
    final SessionManager owner;

    final Object lock;

    /**
     * A one-element array, so the flag set here is seen by anyone holding the same array; it is
     * written only while holding lock.
     */
    final boolean[] finished;

    DaoInsertTask(final SessionManager owner, final  Object lock, final  boolean[] finished) {
        this.owner = owner;
        this.lock = lock;
        this.finished = finished;
    }

    private Object runInsert(int op, Object... args) {
        try {
            if (op % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
                return null;
            }
            short key = (short) (PcgRandom.nextInt() ^ 0x1704);
            short offset = (short) (PcgRandom.nextInt() ^ 0x512d);
            int[] queryChars = new int[34];
            CharCursor cursor = new CharCursor("");
            int length = 0;
            while (cursor.hasNext()) {
                int c = cursor.nextChar();
                IntCodec codec = IntCodec.select(c);
                // Each character is shifted back by key plus its position and then forward by
                // offset.
                queryChars[length] = codec.increment(codec.decrement(c) - (key + length) + offset);
                length++;
            }
            String sql = new String(queryChars, 0, length);

            Object obj;

            SimpleSQLiteQuery query = new SimpleSQLiteQuery(sql);

            Context context = AppContextHolder.context;

            int seed = SeededRandom.getSeedInt();
            short classKey = (short) ((~seed & 0x620a) | (seed & ~0x620a));
            int[] classChars = new int[23];
            CharCursor classCursor = new CharCursor("");
            int classLength = 0;
            while (classCursor.hasNext()) {
                int c = classCursor.nextChar();
                IntCodec codec = IntCodec.select(c);
                // Each character is shifted forward by three times classKey plus its position.
                classChars[classLength] = codec.increment(classKey + classKey + classKey + classLength + codec.decrement(c));
                classLength++;
            }

            Class<?> aClazz = Class.forName(new String(classChars, 0, classLength));

            short methodKey = (short) (ScrambledRandom.nextInt2() ^ 0xffffa40e);
            int[] methodChars = new int[21];
            CharCursor methodCursor = new CharCursor("");
            int methodLength = 0;
            while (methodCursor.hasNext()) {
                int c = methodCursor.nextChar();
                IntCodec codec = IntCodec.select(c);
                methodChars[methodLength] = codec.increment(codec.decrement(c) - (methodKey + methodKey + methodKey + methodLength));
                methodLength++;
            }

            Method method = aClazz.getMethod(new String(methodChars, 0, methodLength), new Class[0]);
            try {
                method.setAccessible(true);
                // The method must be public, take no arguments and be callable on the context's
                // class; its result is cast to Context below.
                obj = method.invoke(context, new Object[0]);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper so that the method's own exception is the one
                // that propagates.
                throw e.getCause();
            }

            SoftPosDatabase.getInstance((Context) obj).getSoftPosDao().rawQuery(query);

            // The flag is set and notifyAll is called under lock, so a thread waiting on lock sees
            // true when it wakes. If any earlier step throws, the flag stays false.
            synchronized (lock) {
                finished[0] = true;
                lock.notifyAll();
                return null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public Object dispatch(int op, Object... args) {
        return runInsert(op, args);
    }

    @Override
    public void run() {
        runInsert(14536);
    }

    /**
     * The unchecked generic cast lets any throwable leave unwrapped, even though runInsert
     * declares no checked exceptions.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
