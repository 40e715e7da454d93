/*
 * Runs on a worker thread to load a terminal configuration from the SoftPos database and hand it
 * to a waiting thread. runQuery rebuilds a SQL string, a class name and a method name one code
 * point at a time. It then reflectively calls that no-argument method on the application context
 * to get a Context and runs the query through the DAO. The result is stored in slot 0 of the
 * shared array, then the shared flag is set and every waiter on the shared lock is woken, so the
 * creator must wait on that same lock.
 */
package orion.acquila.libra.support;

import android.content.Context;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// 백그라운드 스레드에서 단말기 설정(TerminalConfig3)을 조회하고 완료를 통지하는 작업
public class EnvironmentQueryTask implements Runnable
{
    final SessionManager owner;
    /**
     * Shared with the creator; only index 0 is written, so the array needs a length of at least 1.
     */
    final TerminalConfig3[] environments;
    final Object lock;
    /**
     * Becomes true only after environments[0] has been assigned, which lets a waiter tell real
     * completion from a spurious wake-up.
     */
    final boolean[] finished;

    EnvironmentQueryTask(final SessionManager owner, final TerminalConfig3[] environments, final Object lock, final boolean[] finished)
    {
        this.owner        = owner;
        this.environments = environments;
        this.lock         = lock;
        this.finished     = finished;
    }

    // 쿼리 문자열, 클래스명, 메서드명을 복원한 뒤 DB 조회를 수행
    private Object runQuery(final int selector, final Object... args)
    {
        try
        {
            // The body runs only when the remainder is 995; any other selector returns null
            // without writing results or setting the flag, so a waiting thread is not woken by
            // that call.
            if (selector % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995)
            {
                return null;
            }
            // The key is cut to 16 bits, and each code point has twice the key plus its index
            // subtracted; for example, a key of 10 at index 3 subtracts 23.
            final short sqlKey = (short) (SeedSource.randomInt() ^ 0xfffffba2);
            // The decoded text must fit in 44 code points, or the store below throws
            // ArrayIndexOutOfBoundsException.
            final int[] sqlCodes = new int[44];
            final CharCursor sqlCursor = new CharCursor("");
            int sqlLength = 0;

            while (sqlCursor.hasNext())
            {
                final int encoded = sqlCursor.nextChar();
                final IntCodec codec = IntCodec.select(encoded);
                final int decoded = codec.decrement(encoded);
                final int mask = sqlKey + sqlKey + sqlLength;
                sqlCodes[sqlLength] = codec.increment(decoded - mask);
                sqlLength += 1;
            }

            final String sql = new String(sqlCodes, 0, sqlLength);
            final SimpleSQLiteQuery query = new SimpleSQLiteQuery(sql);
            final TerminalConfig3[] results = this.environments;
            final Context context = AppContextHolder.appContext;
            // ~(a ^ b): 두 값의 XNOR
            final short classKey = (short) ~(SeedSource.randomInt() ^ 0x46e2);
            final int[] classCodes = new int[23];
            final CharCursor classCursor = new CharCursor("");
            int classLength = 0;

            while (classCursor.hasNext())
            {
                final int encoded = classCursor.nextChar();
                final IntCodec codec = IntCodec.select(encoded);
                final int decoded = codec.decrement(encoded);
                // Here the mask is the key XOR the index, and it is added to the decoded value
                // rather than subtracted.
                final int mask = classKey ^ classLength;
                classCodes[classLength] = codec.increment(mask + decoded);
                classLength += 1;
            }

            final Class<?> targetClass = Class.forName(new String(classCodes, 0, classLength));
            final Class[] parameterTypes = new Class[0];
            final Object[] arguments = new Object[0];
            final short methodKey = (short) (PcgRandom.nextInt() ^ 0x7358);
            final short methodOffset = (short) (PcgRandom.nextInt() ^ 0x4de4);
            final int[] methodCodes = new int[21];
            final CharCursor methodCursor = new CharCursor("");
            int methodLength = 0;

            while (methodCursor.hasNext())
            {
                final int encoded = methodCursor.nextChar();
                final IntCodec codec = IntCodec.select(encoded);
                final int decoded = codec.decrement(encoded);
                // Subtracts the key plus the index, then the offset, from each code point.
                methodCodes[methodLength] = codec.increment(decoded - (methodKey + methodLength) - methodOffset);
                methodLength += 1;
            }

            // getMethod finds only public methods, and the empty parameter array matches only a
            // no-argument overload.
            final Method method = targetClass.getMethod(new String(methodCodes, 0, methodLength), parameterTypes);

            final Object result;
            try
            {
                method.setAccessible(true);
                // The method is called on the application context, and its return value is later
                // cast to Context, so any other result type fails with ClassCastException.
                result = method.invoke(context, arguments);
            } catch (final InvocationTargetException e)
            {
                // Rethrows the invoked method's own exception instead of the reflective wrapper.
                throw e.getCause();
            }

            results[0] = SoftPosDatabase.getInstance((Context) result).getSoftPosDao().queryTerminalConfig(query);

            // Setting the flag while holding the lock makes the earlier write to results visible
            // to a thread that wakes and reads it under the same lock.
            synchronized (this.lock)
            {
                this.finished[0] = true;
                this.lock.notifyAll();
                return null;
            }
        } catch (final Throwable thrown)
        {
            // Any failure, checked or not, leaves the flag false and propagates out of run().
            throw sneakyThrow(thrown);
        }
    }

    // 닫기 중 발생한 IOException은 무시
    public static void closeQuietly(final Closeable closeable)
    {
        // A null argument is skipped, while runtime exceptions thrown by close still propagate.
        if (closeable != null)
        {
            try
            {
                closeable.close();
            } catch (IOException e) {}
        }
    }

    /**
     * Forwards the caller's selector, so the same 995 gate decides whether anything runs.
     */
    public Object invokeDispatch(final int selector, final Object... args)
    {
        return runQuery(selector, args);
    }

    /**
     * Uses the fixed selector 120402; whether the query runs depends on the gate in runQuery.
     */
    @Override
    public void run()
    {
        runQuery(120402);
    }

    // 검사 예외를 선언 없이 다시 던짐
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        // The cast to T is erased, so nothing is checked at runtime; the RuntimeException return
        // type lets callers write throw, so the compiler treats the call as never completing
        // normally.
        throw (T) thrown;
    }
}
