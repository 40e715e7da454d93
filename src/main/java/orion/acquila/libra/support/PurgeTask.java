/*
 * Runs one parameterised SQL statement against the SoftPosDatabase and signals completion to a
 * waiting thread. run passes a fixed code to executeQuery, which reduces it with a seed-derived
 * modulus; the matching branch builds the SQL text, binds the nonce as its only argument, gets a
 * Context by reflection from AppContextHolder's context, and runs the query through the DAO. The
 * creator shares the lock and the one-element done array, so after the query it can wait on the
 * lock until done[0] becomes true. The static isReady reflectively calls a no-argument static
 * method and returns its Boolean result.
 */
package orion.acquila.libra.support;

import android.content.Context;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PurgeTask implements Runnable {
    /**
     * Stored but not read by any code in this class.
     */
    final SessionManager host;
    /**
     * Bound as the single argument of the SQL statement, so the statement's placeholders must
     * match one value.
     */
    final byte[] nonce;
    /**
     * Both the task and its creator synchronize on this object; completion is published only while
     * holding it.
     */
    final Object lock;
    /**
     * A one-element array, so a value set here is visible to the creator that holds the same
     * array.
     */
    final boolean[] done;

    PurgeTask(final SessionManager __host, final byte[] __nonce,
              final Object __lock, final boolean[] __done) {
        this.host = __host;
        this.nonce = __nonce;
        this.lock = __lock;
        this.done = __done;
    }

    /**
     * Unboxing the returned Boolean throws NullPointerException if the target method returns null.
     */
    public static boolean isReady() throws Throwable {
        // decode the name of the class that declares the target method
        short classKey = (short) (DispatchSeed.get() ^ 0x1533);
        int[] classChars = new int[25];
        CodePointReader classReader = new CodePointReader("");
        int classLength = 0;
        while (classReader.hasNext()) {
            int codePoint = classReader.next();
            CharCodec codec = CharCodec.of(codePoint);
            int value = codec.toValue(codePoint);
            // The key is added three times plus the position, then subtracted from each value.
            classChars[classLength] = codec.fromValue(value - (classKey + classKey + classKey + classLength));
            classLength++;
        }
        Class<?> targetClass = Class.forName(new String(classChars, 0, classLength));
        // Empty arrays, because the target method takes no parameters.
        Class<?>[] parameterTypes = new Class<?>[0];
        Object[] arguments = new Object[0];

        // decode the method name
        short nameKey = (short) (DeltaSeed.get() ^ 0xffffefda);
        int[] nameChars = new int[2];
        CodePointReader nameReader = new CodePointReader("");
        int nameLength = 0;
        while (nameReader.hasNext()) {
            int codePoint = nameReader.next();
            CharCodec codec = CharCodec.of(codePoint);
            int value = codec.toValue(codePoint);
            nameChars[nameLength] = codec.fromValue(nameKey + nameKey + nameLength + value);
            nameLength++;
        }
        // getDeclaredMethod can find a private method, which is why setAccessible is called first.
        Method method = targetClass.getDeclaredMethod(new String(nameChars, 0, nameLength), parameterTypes);
        Object result;
        try {
            method.setAccessible(true);
            result = method.invoke(null, arguments);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // A non-Boolean result throws ClassCastException.
        return (Boolean) result;
    }


    @Override
    public void run() {
        // The fixed code has to leave a remainder of 995 under the seed-derived modulus, or the
        // task does nothing.
        executeQuery(114247);
    }

    private Object executeQuery(int queryId, Object... args) {
        try {
            // If any step throws, done[0] keeps its value and no notifyAll is sent.
            switch (queryId % (DispatchSeed.get() ^ 0xeaea77f8)) {
                case 995:
                    // decode the SQL statement
                    short sqlKey = (short) (ZetaSeed.get() ^ 0x487a);
                    // The statement is bounded to 50 code points; a longer one throws
                    // ArrayIndexOutOfBoundsException.
                    int[] sqlChars = new int[50];
                    CodePointReader sqlReader = new CodePointReader("");
                    int sqlLength = 0;
                    while (sqlReader.hasNext()) {
                        int codePoint = sqlReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        sqlChars[sqlLength] = codec.fromValue(codec.toValue(codePoint) - (sqlKey ^ sqlLength));
                        sqlLength++;
                    }
                    // SimpleSQLiteQuery binds the nonce to the statement's placeholder, so the
                    // bytes are passed as a parameter, not spliced into the text.
                    SimpleSQLiteQuery sqLiteQuery = new SimpleSQLiteQuery(
                            new String(sqlChars, 0, sqlLength),
                            new Object[]{nonce}
                    );
                    Context context = AppContextHolder.context;

                    // decode the name of the class that declares the context getter
                    short classKey = (short) (GammaSeed.get() ^ 0xffff86c6);
                    int[] classChars = new int[23];
                    CodePointReader classReader = new CodePointReader("");
                    int classLength = 0;
                    while (classReader.hasNext()) {
                        int codePoint = classReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        int value = codec.toValue(codePoint);
                        short tableKey = KeyTable.values[classLength % KeyTable.values.length];
                        classChars[classLength] = codec.fromValue(value - (tableKey ^ (classKey + classLength)));
                        classLength++;
                    }
                    Class<?> contextClass = Class.forName(new String(classChars, 0, classLength));
                    // The getter name comes from TextCipher with two seed-derived keys and is
                    // resolved as a public no-argument method.
                    Method contextMethod = contextClass.getMethod(TextCipher.decode("",
                            (short) (EtaSeed.get() ^ 0xffff86da),
                            (short) (EtaSeed.get() ^ 0xffffe0eb)), new Class<?>[0]);
                    Object result;
                    try {
                        contextMethod.setAccessible(true);
                        result = contextMethod.invoke(context, new Object[0]);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    // The database is opened with the Context returned by the getter, not with the
                    // held context itself.
                    SoftPosDatabase db = SoftPosDatabase.getInstance((Context) result);
                    db.getSoftPosDao().rawQuery(sqLiteQuery);
                    // Setting the flag before notifyAll, under the same lock, ensures a waiter
                    // that checks done[0] in a loop sees true when it wakes.
                    synchronized (lock) {
                        done[0] = true;
                        lock.notifyAll();
                    }
                    break;
            }
            // Returns null whether or not a case matched.
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Public pass-through; the args are accepted but unused by the only case.
     */
    public Object call(int queryId, Object... args) {
        return executeQuery(queryId, args);
    }

    // rethrows any throwable unchanged, checked or not
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Rethrows the original Throwable without wrapping, so a checked exception from the
        // database or reflection reaches the caller of run as it was thrown.
        throw (T) thrown;
    }
}
