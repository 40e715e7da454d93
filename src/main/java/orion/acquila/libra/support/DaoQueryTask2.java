/*
 * Runs as a Runnable that sends one raw SQL statement through the SoftPosDao and then wakes a
 * thread waiting on a shared lock. runQuery first builds the statement from decoded text. It then
 * looks up a class through StringDecoder, decodes the name of a no-argument getter, and calls that
 * getter on ContextHolder.context to obtain the Context that opens SoftPosDatabase. Only a code
 * with remainder 995 against the SeedSource-derived divisor does any of this, and finished[0] is
 * set only after rawQuery returns.
 */
package orion.acquila.libra.support;

import android.content.Context;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 Runs a raw query on the local database on a worker thread and
 signals the waiting caller through the lock once it is done.
 */
public class DaoQueryTask2 implements Runnable {
    final SessionManager outer;
    final Object lock;
    /**
     * Shared with the waiting caller; index 0 becomes true under the lock once the query has run.
     */
    final boolean[] finished;

    DaoQueryTask2(final SessionManager outer, final Object lock,
                  final boolean[] finished) {
        this.outer = outer;
        this.lock = lock;
        this.finished = finished;
    }

    private Object runQuery(int requestCode, Object... extra) {
        if (requestCode % (SeedSource.randomInt() ^ 0xeaea77f8) != 995) {
            return null;
        }

        // decode the SQL statement
        short queryBase = (short) (NoiseSource.next() ^ 0x16fa);
        int querySeed = NoiseSource.next();
        // Equals querySeed XOR 0x32f3 in its low 16 bits, because (~a | ~m) & (a | m) is a ^ m;
        // for example, querySeed 0 gives 0x32f3.
        short queryOffset = (short) ((~querySeed | 0xffffcd0c) & (querySeed | 0x32f3));
        int[] queryChars = new int[28];
        CodePointReader queryReader = new CodePointReader("");
        int queryLength = 0;
        while (queryReader.hasNext()) {
            int codePoint = queryReader.next();
            CharTransform transform = CharTransform.of(codePoint);
            // Each code point is lowered by queryBase plus its position and raised by queryOffset,
            // so position 2 is lowered by queryBase + 2. The buffer takes at most 28 code points.
            queryChars[queryLength] = transform.encode(transform.decode(codePoint) - (queryBase + queryLength) + queryOffset);
            queryLength++;
        }
        // The decoded text is handed to SimpleSQLiteQuery with no bind arguments.
        SimpleSQLiteQuery query = new SimpleSQLiteQuery(new String(queryChars, 0, queryLength));
        Context context = ContextHolder.context;
        Class<?> contextClass = null;
        Context ctx = null;
        try {
            int classSeed = EntropySource.next();
            // The key equals the complement of classSeed XOR 0x2d4 in its low 16 bits.
            contextClass = Class.forName(StringDecoder.decode("",
                    (short) ((~classSeed | 0x2d4) & (classSeed | 0xfffffd2b))));
            Class[] reflArgs = {};
            // decode the name of the context getter
            short methodBase = (short) (JitterSource.next() ^ 0xffff8eef);
            int[] methodChars = new int[21];
            CodePointReader methodReader = new CodePointReader("");
            int methodLength = 0;
            while (methodReader.hasNext()) {
                int codePoint = methodReader.next();
                CharTransform transform = CharTransform.of(codePoint);
                // The shift grows with position: code point n is lowered by three times methodBase
                // plus n.
                methodChars[methodLength] = transform.encode(transform.decode(codePoint) - (methodBase + methodBase + methodBase + methodLength));
                methodLength++;
            }
            Method contextGetter = contextClass.getMethod(new String(methodChars, 0, methodLength),
                    reflArgs);
            try {
                contextGetter.setAccessible(true);
                ctx = (Context) contextGetter.invoke(context, new Object[0]);
            } catch (InvocationTargetException e) {
                // Rethrows the getter's own exception, so the outer catch sees it rather than the
                // reflective wrapper.
                throw e.getCause();
            }

            SoftPosDatabase db = SoftPosDatabase.getInstance(ctx);
            // The result of rawQuery is discarded; the call is made only for its effect on the
            // database.
            db.getSoftPosDao().rawQuery(query);

            // The flag is set and waiters notified under the same lock, so a waiter that rechecks
            // finished[0] after wait cannot miss it. If anything above throws, neither happens.
            synchronized (lock) {
                finished[0] = true;
                lock.notifyAll();
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
        return null;
    }

    public Object dispatch(int opCode, Object... args) {
        return this.runQuery(opCode, args);
    }

    @Override
    public void run() {
        // run acts only when 89627 leaves remainder 995 against the divisor.
        this.runQuery(89627);
    }

    // rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so the original throwable leaves as it is.
        throw (T) thrown;
    }
}
