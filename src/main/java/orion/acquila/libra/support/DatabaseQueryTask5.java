/*
 * Runnable that runs one raw SQL query against the SoftPos database on a worker thread and hands
 * the result back through shared arrays. run passes a fixed opcode to queryDatabase, which
 * proceeds only when the opcode's remainder against a seed-derived value is 995. It rebuilds the
 * SQL text and a method name from code points, then invokes that no-argument method reflectively
 * on the app context to get the Context for the database. The query result goes into slot 0 of the
 * shared UuidHolder array, and then the shared flag is set and all waiters on the shared lock are
 * notified.
 */
package orion.acquila.libra.support;

import android.content.Context;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DatabaseQueryTask5 implements Runnable {

    final SessionManager owner;
    /**
     * Single-slot output array shared with the caller; slot 0 receives the rawQuery result.
     */
    final UuidHolder[] secureDeviceIds;
    /**
     * Monitor that is notified once the result is stored.
     */
    final Object lock;
    /**
     * Single-element completion flag, set to true while holding the lock and before notifyAll, so
     * a waiter can tell real completion from a spurious wakeup.
     */
    final boolean[] operationFinished;

    DatabaseQueryTask5(final SessionManager owner, final UuidHolder[] secureDeviceIds, final Object lock, final boolean[] operationFinished) {
        this.owner = owner;
        this.secureDeviceIds = secureDeviceIds;
        this.lock = lock;
        this.operationFinished = operationFinished;
    }

    private Object queryDatabase(final int opcode, final Object... args) {
        try {
            if (opcode % (DispatchSeed.seed() ^ 0xeaea77f8) != 995) {
                // An opcode with any other remainder does nothing: no result is stored and no
                // waiter is notified.
                return null;
            }

            // decode the SQL statement
            int baseSeed = SeedProvider.seed();
            short base = (short) ((~baseSeed | 0x3404) & (baseSeed | 0xffffcbfb));
            int stepSeed = SeedProvider.seed();
            short step = (short) ((~stepSeed | 0x4622) & (stepSeed | 0xffffb9dd));
            // A capacity of 47 code points bounds the SQL length.
            int[] queryChars = new int[47];
            CodePointIterator queryReader = new CodePointIterator("");
            int methodLength = 0;
            int queryLength = 0;
            while (queryReader.hasNext()) {
                int codePoint = queryReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int decoded = codec.decode(codePoint);
                short tableKey = KeyTable.keys[queryLength % KeyTable.keys.length];
                // Position i subtracts (i*step + base) XOR the key-table entry for i, and the
                // table index wraps by modulo.
                int offset = queryLength * step + base;
                queryChars[queryLength] = codec.encode(decoded - (~tableKey & offset | ~offset & tableKey));
                queryLength++;
            }
            String sql = new String(queryChars, 0, queryLength);
            final SimpleSQLiteQuery query = new SimpleSQLiteQuery(sql);
            UuidHolder[] deviceIds = this.secureDeviceIds;
            Context context = AppContextHolder.context;
            short classKey = (short) (SeedStore.seed() ^ 0x52df);
            int classSeed = SeedStore.seed();
            Class<?> contextClass = Class.forName(StringDecoder.decode("", classKey,
                    (short) ((~classSeed | 0xffffcc79) & (classSeed | 0x3386))));
            Class[] parameterTypes = new Class[0];
            Object[] arguments = new Object[0];

            // decode the name of the method called on the context
            short methodBase = (short) (SeedSource.seed() ^ 0x6dfe);
            short methodStep = (short) (SeedSource.seed() ^ 0x588b);
            int[] methodChars = new int[21];
            CodePointIterator methodReader = new CodePointIterator("");
            while (methodReader.hasNext()) {
                int codePoint = methodReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int decoded = codec.decode(codePoint);
                short tableKey = KeyTable.keys[methodLength % KeyTable.keys.length];
                // The adder loop below yields 2*methodBase + methodLength*methodStep, which is
                // then XORed with the key-table entry for this position.
                int sum = methodBase + methodBase;
                int carry = methodLength * methodStep;
                int total;
                while (true) {
                    total = sum;
                    if (carry == 0) {
                        break;
                    }
                    sum = total ^ carry;
                    carry = (total & carry) << 1;
                }
                int offset = ~tableKey & total | ~total & tableKey;
                // (a & b) + (a | b) equals a + b, so this adds the offset to the decoded value.
                methodChars[methodLength] = codec.encode((offset & decoded) + (offset | decoded));
                // The same identity increments the length; e.g. length 2 gives 0 + 3 = 3.
                methodLength = (methodLength & 1) + (methodLength | 1);
            }
            Method method = contextClass.getMethod(new String(methodChars, 0, methodLength), parameterTypes);
            Object appContext;
            try {
                method.setAccessible(true);
                appContext = method.invoke(context, arguments);
            } catch (InvocationTargetException ex) {
                // Unwraps reflective failures so the method's own exception propagates.
                throw ex.getCause();
            }
            // The result is stored before the flag is set, so a notified waiter sees it.
            deviceIds[0] = SoftPosDatabase.getInstance((Context) appContext).getSoftPosDao().rawQuery(query);

            synchronized (this.lock) {
                operationFinished[0] = true;
                this.lock.notifyAll();
                return null;
            }
        } catch (Throwable throwable) {
            // Checked exceptions leave unwrapped via rethrow, and any failure here skips the
            // notify, so waiters are not woken.
            throw rethrow(throwable);
        }
    }

    public Object invoke(final int seed, final Object... args) {
        return this.queryDatabase(seed, args);
    }

    @Override
    public void run() {
        // Fixed opcode; whether it passes the 995 check depends on DispatchSeed.
        this.queryDatabase(40387);
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown as-is. The
        // RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
