/*
 * Runs a database query on a worker thread and hands the result back to a waiting thread through
 * shared one-element arrays. run builds the query text, plus a class name and a method name, from
 * encoded code points. It calls that method reflectively on the application context to get the
 * Context passed to SoftPosDatabase, and stores the DAO's transaction data in
 * transactionHistory[0]. It then sets operationFinished[0] under mainObject's monitor and calls
 * notifyAll, so a waiter must hold the same monitor and test the flag in a loop. Any throwable is
 * rethrown unchecked, and in that case the flag is never set.
 */
package orion.acquila.libra.support;

import android.content.Context;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DatabaseLoader2 implements Runnable {

    final SessionManager sessionManager;
    /**
     * Out-parameter; index 0 receives the query result, which the waiter reads once the flag is
     * set.
     */
    final TransactionData3[] transactionHistory;
    final Object mainObject;
    /**
     * Index 0 is the completion flag, written only while holding mainObject's monitor.
     */
    final boolean[] operationFinished;

    DatabaseLoader2(final SessionManager secureCoach, final TransactionData3[] secureTransactionHistory, final Object mainObject, final boolean[] isOperationFinished) {
        this.sessionManager = secureCoach;
        this.transactionHistory = secureTransactionHistory;
        this.mainObject = mainObject;
        this.operationFinished = isOperationFinished;
    }

    @Override
    public void run() {
        try {
            short key = (short) (OffsetSource.get() ^ 0x3014);
            // Holds at most 51 code points; only the first i slots become the query string.
            int[] codePoints = new int[51];
            CodePointReader reader = new CodePointReader("");
            int i = 0;
            while (reader.hasNext()) {
                int codePoint = reader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.toValue(codePoint);
                // Subtracts the table entry at i modulo the table length, XORed with key plus i,
                // so the same input character decodes differently at each position.
                codePoints[i] = codec.fromValue(value - (KeyTable.values[i % KeyTable.values.length] ^ (key + i)));
                i++;
            }
            String query = new String(codePoints, 0, i);
            SimpleSQLiteQuery simpleSQLiteQuery = new SimpleSQLiteQuery(query);
            Context context = AppContextHolder.context;

            // the class holding the context accessor is resolved by name
            short classKey = (short) ~(SaltSource.get() ^ 0x666e);
            short classStep = (short) ~(SaltSource.get() ^ 0x2287);
            int[] classCodePoints = new int[23];
            CodePointReader classReader = new CodePointReader("");
            int j = 0;
            while (classReader.hasNext()) {
                int codePoint = classReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                // The mask here is (j * classStep) XOR classKey, without the key table, so it has
                // its own key pair from SaltSource.
                classCodePoints[j] = codec.fromValue(codec.toValue(codePoint) - ((j * classStep) ^ classKey));
                j++;
            }
            Class<?> cls = Class.forName(new String(classCodePoints, 0, j));

            short methodKey = (short) ~(ShiftSource.get() ^ 0x2b2c);
            short methodStep = (short) ~(ShiftSource.get() ^ 0x609d);
            int[] methodCodePoints = new int[21];
            CodePointReader methodReader = new CodePointReader("");
            int k = 0;
            while (methodReader.hasNext()) {
                int codePoint = methodReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                methodCodePoints[k] = codec.fromValue(codec.toValue(codePoint) - (KeyTable.values[k % KeyTable.values.length] ^ (k * methodStep + methodKey)));
                k++;
            }
            // getMethod receives no parameter types, so only a public no-argument method matches.
            Method method = cls.getMethod(new String(methodCodePoints, 0, k));
            Object resolvedContext;
            try {
                method.setAccessible(true);
                resolvedContext = method.invoke(context);
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper so that the outer catch rethrows the method's own
                // exception.
                throw e.getCause();
            }

            transactionHistory[0] = SoftPosDatabase.getInstance((Context) resolvedContext).getSoftPosDao().queryTransactionData(simpleSQLiteQuery);
            // The flag is set and waiters are woken under the same monitor, so a waiter cannot
            // miss the notification between checking the flag and calling wait.
            synchronized (mainObject) {
                operationFinished[0] = true;
                mainObject.notifyAll();
            }
        } catch (Throwable throwable) {
            throw DatabaseLoader2.<RuntimeException>sneakyThrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged and checked
        // exceptions escape run without a throws clause.
        throw (T) thrown;
    }
}
