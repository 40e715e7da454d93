/*
 * Executes one parameterised SQL query against the SoftPos database, with secureHash as its single
 * bind argument, and then signals completion to a waiting thread. run enters a private handler
 * with a code taken modulo a PcgRandom-derived value. In the handled case it builds the query
 * text, a class name and a method name, calls that method on AppContextHolder.context to get the
 * Context for SoftPosDatabase, runs the query through the DAO, and then sets done[0] and calls
 * notifyAll while holding lock. If the remainder misses that case, or any step throws, done[0]
 * stays false and no notify happens. The static checkEnvironment reflectively calls a static
 * boolean method and falls back to true.
 */
package orion.acquila.libra.support;

import android.content.Context;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Runs a query with the secure hash against the SoftPos database and signals completion on the lock.
 */
public class DatabaseWriteTask implements Runnable {

    final SessionManager owner;
    /**
     * Bound to the query as its only argument; the array reference is kept, not copied.
     */
    final byte[] secureHash;
    final Object lock;
    /**
     * A one-element array used as a flag shared with whoever created the task; it is written only
     * while lock is held.
     */
    final boolean[] done;

    DatabaseWriteTask(final SessionManager owner, final byte[] secureHash, final Object lock, final boolean[] done) {
        this.owner = owner;
        this.secureHash = secureHash;
        this.lock = lock;
        this.done = done;
    }

    @Override
    public void run() {
        // The handler's result is discarded; exceptions escape run unchecked through sneakyThrow.
        runTask(56390);
    }

    /**
     * Builds the query, resolves the context to use reflectively, runs the query and
     * wakes up threads waiting on the lock.
     *
     * @param code event code
     * @return always {@code null}
     */
    @SuppressWarnings("unchecked")
    private Object runTask(int code, Object... _args) {
        try {
            // The remainder depends on PcgRandom's state at call time, not on 56390 alone.
            switch (code % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
                case 995: {

                    int seed = PcgRandom.nextInt();
                    // (s | K) & (~s | ~K) equals s ^ K, so the key is seed ^ 0x8B, narrowed to a
                    // short.
                    short xorKey = (short) ((seed | 0x8B) & (~seed | 0xFFFFFF74));
                    String className = "";
                    int[] charArray = new int[58];
                    int index = 0;
                    CharCursor cursor = new CharCursor(className);
                    while (cursor.hasNext()) {
                        int rawChar = cursor.nextChar();
                        CharDecoder decoder = CharDecoder.select(rawChar);
                        int srcChar = decoder.decrement(rawChar);
                        // Each code point is shifted up by three times the key plus its position;
                        // the buffer holds at most 58.
                        int xorMask = xorKey + xorKey + xorKey + index;
                        charArray[index] = decoder.increment(xorMask + srcChar);
                        index += 1;
                    }
                    className = new String(charArray, 0, index);
                    // secureHash goes in as a bind argument rather than into the SQL text.
                    SimpleSQLiteQuery que = new SimpleSQLiteQuery((String) className,
                            new Object[] {
                                    secureHash
                            });
                    // Must be set before run; a null receiver makes invoke throw
                    // NullPointerException for an instance method.
                    Context appContext = AppContextHolder.context;
                    short xorKey2 = (short) ((SeedStream.nextInt3() ^ 0x5C34));
                    String className2 = "";
                    int[] charArray2 = new int[23];
                    int index2 = 0;
                    CharCursor cursor2 = new CharCursor(className2);
                    while (cursor2.hasNext()) {
                        int rawChar = cursor2.nextChar();
                        CharDecoder decoder2 = CharDecoder.select(rawChar);
                        int decodedChar = decoder2.decrement(rawChar);
                        int xorKey3 = xorKey2 + xorKey2;
                        // Decoding subtracts three times the key plus the position, and the buffer
                        // holds at most 23.
                        int tempChar = decodedChar - (xorKey3 + xorKey2 + index2);
                        int targetValue = decoder2.increment(tempChar);
                        charArray2[index2] = targetValue;
                        index2 += 1;
                    }
                    className2 = new String(charArray2, 0, index2);
                    Class<?> clazz = (Class<?>) Class.forName((String) className2);
                    Class<?>[] cArgArray = new Class[] {};
                    Object[] aArgArray = new Object[] {};
                    int seed3 = SeedSource.randomInt();
                    // The key is seed3 ^ 0xFFFF8028, narrowed to a short.
                    short xorKey3 = (short) ((~seed3 | 0x7FD7) & (seed3 | 0xFFFF8028));
                    int index3 = 0;
                    String methodName = "";
                    int[] charArray3 = new int[21];
                    CharCursor cursor3 = new CharCursor(methodName);
                    while (cursor3.hasNext()) {
                        int rawChar = cursor3.nextChar();
                        CharDecoder decoder3 = CharDecoder.select(rawChar);
                        int decodedChar = decoder3.decrement(rawChar);
                        int adder = xorKey3 + xorKey3;
                        int elementPos = adder + index3;
                        int targetValue = decoder3.increment(decodedChar + elementPos);
                        charArray3[index3] = targetValue;
                        index3 += 1;
                    }
                    methodName = new String(charArray3, 0, index3);
                    // getMethod finds only public methods, including inherited ones; the method
                    // takes no arguments and its return value is cast to Context.
                    Method method = clazz.getMethod(methodName, cArgArray);
                    Object returnValue;
                    try {
                        method.setAccessible(true);
                        returnValue = method.invoke(appContext, aArgArray);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    Context mContext = (Context) returnValue;
                    // The Context returned by the reflective call, not appContext itself, is used
                    // to obtain the database instance.
                    SoftPosDatabase.getInstance(mContext).getSoftPosDao().QAz(que);
                    // notifyAll needs the monitor, or it throws IllegalMonitorStateException;
                    // setting the flag first means a woken waiter sees true.
                    synchronized (lock) {
                        done[0] = true;
                        lock.notifyAll();
                        return null;
                    }
                }

                default:
                    return null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Looks up a class and calls its static boolean method.
     *
     * @return the method's result, or {@code true} if the class or method cannot be used
     */
    public static boolean checkEnvironment() {
        // v and e come from ScrambledRandom; (v & idx) + (v | idx) equals v + idx, so each code
        // point drops by v + idx + e.
        short v = (short) (ScrambledRandom.nextInt2() ^ 0xFFFFF0DD);
        short e = (short) (ScrambledRandom.nextInt2() ^ 0xFFFF828C);
        int n = 16;
        int[] letters = new int[n];
        int idx = 0;
        CharCursor stream = new CharCursor("");
        while (stream.hasNext()) {
            int rawChar = stream.nextChar();
            CharDecoder decoder = CharDecoder.select(rawChar);
            letters[idx] = decoder.increment(decoder.decrement(rawChar)
                    - ((v & idx) + (v | idx))
                    - (e));

            idx += 1;
        }

        String cmd = new String(letters, 0, idx);

        Class<?> secBuilder;
        try {
            // Only Exception is caught here, so Errors such as LinkageError still propagate.
            secBuilder = Class.forName(cmd);
        } catch (Exception e3) {
            return true;
        }

        v = (short) (ScrambledRandom.nextInt2() ^ 0xFFFFDCFF);
        int seed = ScrambledRandom.nextInt2();
        // (~s & ~K) | (s & K) is ~(s ^ K), so e is ~(seed ^ 0x74B0), narrowed to a short.
        e = (short) ((~seed & ~0x74B0) | (0x74B0 & seed));

        n = 19;
        letters = new int[n];
        idx = 0;
        stream = new CharCursor("");
        while (stream.hasNext()) {
            int rawChar = stream.nextChar();
            CharDecoder decoder = CharDecoder.select(rawChar);
            letters[idx] = decoder.increment(
                    (decoder.decrement(rawChar) - (v + idx)) + e);

            idx += 1;
        }

        cmd = new String(letters, 0, idx);

        try {
            // This is a no-argument static call; a null or non-Boolean return throws at the cast,
            // and that is caught here.
            Object secureBuilderInstance =
                    secBuilder.getDeclaredMethod(cmd)
                            .invoke(null);
            return (boolean) secureBuilderInstance;

        } catch (Exception ignored) {
        }
        // Any failure in the lookup, the call or the cast ends here with true.
        return true;
    }

    /**
     * Runs the task handler for the given code.
     *
     * @param code event code
     * @return handler result
     */
    @SuppressWarnings("unchecked")
    public Object dispatch(int code, Object... _args) {

        // Exposes runTask publicly with caller-chosen code and arguments.
        return runTask(code, _args);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast rethrows the original throwable unchanged.
        throw (T) thrown;
    }
}
