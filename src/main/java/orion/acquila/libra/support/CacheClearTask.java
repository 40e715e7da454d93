/*
 * Runnable that builds a SQL text, a class name and a method name from encoded character
 * sequences. It calls that method by reflection on the application context and opens
 * SoftPosDatabase with the result. It then runs the query through the DAO. After the query
 * succeeds, it sets finished[0] and wakes every thread waiting on lock, so a creator can block on
 * lock until the work ends. run and dispatch both go through runClearQuery. decodeString is a
 * static helper that other classes in the package call.
 */
package orion.acquila.libra.support;

import android.content.Context;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CacheClearTask implements Runnable {
    final SessionManager owner;
    /**
     * Monitor shared with the creator; completion is signalled on it.
     */
    final Object lock;
    /**
     * One-element array so the task can publish completion to a creator that holds the same array.
     */
    final boolean[] finished;

    CacheClearTask(final SessionManager owner, final Object lock, final boolean[] finished) {
        this.owner = owner;
        this.lock = lock;
        this.finished = finished;
    }

    /**
     * Every throwable, checked or not, leaves through sneakyThrow with its original type, without
     * a throws clause.
     */
    private Object runClearQuery(int code, Object... args) {
        try {
            // The case that runs depends on code modulo PcgRandom.nextInt() XOR a constant. A
            // remainder with no case returns null with no effect, and a zero divisor throws
            // ArithmeticException, which is rethrown as is.
            switch (code % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
                default:
                    return null;
                case  995:
                    // Decode the query text
                    int querySeed = MersenneRandom.nextInt();
                    short queryKey = (short) (~querySeed & 0xfce | ~0xfce & querySeed);
                    // The buffer holds at most 32 decoded characters.
                    int[] queryChars = new int[32];
                    CharCursor queryCursor = new CharCursor("");
                    int queryLength = 0;
                    while (queryCursor.hasNext()) {
                        int cPos = queryCursor.nextChar();
                        IntCodec codec = IntCodec.select(cPos);
                        int dPos = codec.decrement(cPos);
                        // For each character, a codec is chosen from the character itself. The
                        // character is decremented, twice the key plus its position is added, and
                        // increment maps the sum back.
                        queryChars[queryLength] = codec.increment(queryKey + queryKey + queryLength + dPos);
                        queryLength++;
                    }
                    SimpleSQLiteQuery query = new SimpleSQLiteQuery(new String(queryChars, 0, queryLength));
                    Context context = AppContextHolder.appContext;

                    // Decode the name of the class to look up
                    int classSeed = SeedGenerator.getSeedInt();
                    short classKey = (short) (~classSeed & ~0x2652 | 0x2652 & classSeed);
                    int[] classChars = new int[23];
                    CharCursor classCursor = new CharCursor("");
                    int classLength = 0;
                    while (classCursor.hasNext()) {
                        int cPos = classCursor.nextChar();
                        IntCodec codec = IntCodec.select(cPos);
                        // This decoding subtracts the key XORed with the position instead of
                        // adding to it.
                        classChars[classLength] = codec.increment(codec.decrement(cPos) - (classKey ^ classLength));
                        classLength++;
                    }
                    Class<?> targetClass = Class.forName(new String(classChars, 0, classLength));
                    Class[] parameterTypes = new Class[0];
                    Object[] arguments = new Object[0];

                    // Decode the name of the method to call on the context
                    short methodKey = (short) (StringDecryptor.getSeedInt() ^ 0x521d);
                    int[] methodChars = new int[21];
                    CharCursor methodCursor = new CharCursor("");
                    int methodLength = 0;
                    while (methodCursor.hasNext()) {
                        int cPos = methodCursor.nextChar();
                        IntCodec codec = IntCodec.select(cPos);
                        int dPos = codec.decrement(cPos);
                        // An entry from KeyTable.keys, cycled by position, is mixed in along with
                        // methodKey plus the position.
                        short tableKey = KeyTable.keys[methodLength % KeyTable.keys.length];
                        methodChars[methodLength] = codec.increment(dPos - (tableKey ^ (methodKey + methodLength)));
                        methodLength++;
                    }
                    // The method is looked up with no parameter types and later invoked with an
                    // empty argument array.
                    Method targetMethod = targetClass.getMethod(new String(methodChars, 0, methodLength), parameterTypes);
                    Object result;
                    try {
                        targetMethod.setAccessible(true);
                        result = targetMethod.invoke(context, arguments);
                    } catch (InvocationTargetException e) {
                        // The exception thrown inside the invoked method is unwrapped, so callers
                        // see it directly and not the reflection wrapper.
                        throw e.getCause();
                    }
                    // The reflective result is cast to Context; any other type throws
                    // ClassCastException.
                    SoftPosDatabase softPosDatabase = SoftPosDatabase.getInstance((Context) result);
                    softPosDatabase.getSoftPosDao().executeRawQuery(query);
                    // The flag is set and notifyAll is called while holding lock, so a waiter that
                    // checks finished[0] under the same lock cannot miss the signal. If any
                    // earlier step throws, the flag stays false.
                    synchronized (lock) {
                        finished[0] = true;
                        lock.notifyAll();
                    }
                    break;
            }
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void run() {
        runClearQuery(120402);
    }

    public Object dispatch(int code, Object... args) {
        return runClearQuery(code, args);
    }

    /**
     * Each character gets its own codec. The character is decremented, key1 and its output index
     * are added, key2 is subtracted, and increment maps the result back.
     */
    public static String decodeString(java.lang.String source, short key1, short key2) {
        final int[] buf = new int[source.length()];
        int b = 0;
        CharCursor curs = new CharCursor(source);
        while (curs.hasNext()) {
            final int cPos = curs.nextChar();
            final IntCodec codec = IntCodec.select(cPos);
            int dPos = codec.decrement(cPos);
            dPos += key1 + b;
            dPos -= key2;
            buf[b] = codec.increment(dPos);
            // This equals b + 1 for any b: for b = 0 it gives 0 + 1 = 1, and for b = 1 it gives 1
            // + 1 = 2.
            b = (b & 1) + (1 | b);
        }
        return new String(buf, 0, b);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so this throws the original object. The
        // RuntimeException return type lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

    /**
     * Returns a0 unchanged; both shorts are ignored.
     */
    public static String decode(String a0, short a1, short a2) {
        return a0;
    }


}
