/*
 * Runs one raw SQL query as a Runnable and hands the result back through arrays shared with the
 * code that created it. The query text, a class name and a method name are built at runtime. That
 * method is called reflectively on the stored application Context, and its Context result goes to
 * SoftPosDatabase.getInstance, whose DAO runs the query. The result goes into results[0] before
 * finished[0] is set under lock and notifyAll wakes any waiters, so a thread that reads
 * finished[0] as true while holding lock also sees the result.
 */
package orion.acquila.libra.support;

import android.content.Context;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DatabaseQueryTask4 implements Runnable {
    final SessionManager owner;
    /**
     * results receives the query outcome in slot 0, finished[0] signals completion, and lock
     * guards the flag and serves as the wait/notify monitor.
     */
    final StateBox[] results;
    final Object lock;
    final boolean[] finished;

    DatabaseQueryTask4(final SessionManager owner, final StateBox[] results, final Object lock, final boolean[] finished) {
        this.owner = owner;
        this.results = results;
        this.lock = lock;
        this.finished = finished;
    }


    /**
     * The remainder of selector by PcgRandom.nextInt() XOR 0xeaea77f8 is compared with 995; that
     * case alone does work, and every other remainder returns null.
     */
    private Object dispatch(int selector, Object... args) {
        try {
            switch (selector % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
                case 995:
                    int seed = MersenneRandom.nextInt();
                    short mask = (short) (~seed & 0x7026 | ~0x7026 & seed);
                    int seed2 = MersenneRandom.nextInt();
                    short step = (short) (~seed2 & 0x427c | ~0x427c & seed2);
                    int[] chars = new int[46];
                    CharCursor cursor = new CharCursor("");
                    int index = 0;
                    while (cursor.hasNext()) {
                        int codePoint = cursor.nextChar();
                        IntCodec codec = IntCodec.select(codePoint);
                        int value = codec.decrement(codePoint);
                        // offset starts at mask and the carry loop adds index; step is subtracted
                        // too, so each value loses mask + index + step.
                        int offset = mask;
                        int carry = index;
                        while (carry != 0) {
                            int sum = offset ^ carry;
                            carry = (carry & offset) << 1;
                            offset = sum;
                        }
                        chars[index] = codec.increment((value - offset) - step);
                        index++;
                    }
                    String sql = new String(chars, 0, index);
                    // SimpleSQLiteQuery wraps the built text with no bind arguments.
                    SimpleSQLiteQuery query = new SimpleSQLiteQuery(sql);
                    StateBox[] stateBoxArr = results;
                    Context appContext = AppContextHolder.context;
                    int seed3 = NoiseSource.nextInt();
                    short mask2 = (short) ((~seed3 | 0xffff98a3) & (seed3 | 0x675c));
                    int seed4 = NoiseSource.nextInt();
                    short step2 = (short) ((~seed4 | 0xffff9cd2) & (seed4 | 0x632d));
                    int[] chars2 = new int[23];
                    CharCursor cursor2 = new CharCursor("");
                    int index2 = 0;
                    while (cursor2.hasNext()) {
                        int codePoint = cursor2.nextChar();
                        IntCodec codec = IntCodec.select(codePoint);
                        // Each decremented value is shifted by step2 - (mask2 + index2) before it
                        // is re-encoded.
                        chars2[index2] = codec.increment(codec.decrement(codePoint) - (mask2 + index2) + step2);
                        index2 = (index2 | 1) + (index2 & 1);
                    }
                    Class<?> loadedClass = Class.forName(new String(chars2, 0, index2));
                    Class[] clsArr = new Class[0];
                    Object[] objArr = new Object[0];
                    short mask3 = (short) (SeededRandom.getSeedInt() ^ 0x7e76);
                    int[] chars3 = new int[21];
                    CharCursor cursor3 = new CharCursor("");
                    int index3 = 0;
                    while (cursor3.hasNext()) {
                        int codePoint = cursor3.nextChar();
                        IntCodec codec = IntCodec.select(codePoint);
                        int value = codec.decrement(codePoint);
                        // The offset is 3 * mask3 + index3, and the sum form on the next line adds
                        // it to value.
                        int offset = mask3 + mask3 + mask3 + index3;
                        chars3[index3] = codec.increment((offset & value) + (offset | value));
                        index3 = (index3 | 1) + (index3 & 1);
                    }
                    Method method = loadedClass.getMethod(new String(chars3, 0, index3), clsArr);
                    Object v;
                    try {
                        method.setAccessible(true);
                        // The method is invoked on AppContextHolder.context, and its result must
                        // be a Context for the cast below.
                        v = method.invoke(appContext, objArr);
                    } catch (InvocationTargetException ite) {
                        throw ite.getCause();
                    }
                    // The result is stored before the flag is set, so the completion signal never
                    // comes ahead of the value.
                    stateBoxArr[0] = SoftPosDatabase.getInstance((Context) (v)).getSoftPosDao().runRawQuery(query);
                    // Setting the flag and calling notifyAll while holding lock means a thread
                    // that found finished[0] false under lock is already waiting when the
                    // notification arrives.
                    synchronized (lock) {
                        finished[0] = true;
                        lock.notifyAll();
                    }
                    return null;
            }
            return null;
        } catch (Throwable thrown) {
            // Every throwable, including target exceptions unwrapped above, leaves through
            // sneakyThrow; on that path finished[0] stays false and results[0] is not written.
            throw sneakyThrow(thrown);
        }
    }

    public Object invoke(int sel, Object... args) { return dispatch(sel, args); }

    @Override
    public void run() {
        // The query runs only if selector 30539 reaches case 995 in dispatch.
        dispatch(30539);
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

}
