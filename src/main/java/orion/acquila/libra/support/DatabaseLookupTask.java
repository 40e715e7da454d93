/*
 * Runs a raw SQL query that returns a PasswordHolder and hands the result back through shared
 * arrays. run enters dispatch, whose 995 branch builds the query text, a class name and a method
 * name from encoded strings. It calls that public no-argument method on
 * AppContextHolder.appContext to get a Context, opens SoftPosDatabase with it and stores the query
 * result at index 0 of results. It then sets index 0 of finished while holding the shared lock and
 * calls notifyAll, so a thread waiting on that lock sees both the flag and the result. Any
 * exception, checked or not, is rethrown unchanged through sneakyThrow.
 */
package orion.acquila.libra.support;

import android.content.Context;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DatabaseLookupTask implements Runnable {
    final SessionManager outer;
    /**
     * Only element 0 is written; the array lets the creator read the result after the task ends.
     */
    final PasswordHolder[] results;
    /**
     * Monitor shared with the waiting thread; the flag is set and notifyAll is called only while
     * it is held.
     */
    final Object lock;
    final boolean[] finished;

    DatabaseLookupTask(final SessionManager outer, final PasswordHolder[] secureMerchantPassword, final Object mainObject, final boolean[] isOperationFinished) {
        this.outer = outer;
        this.results = secureMerchantPassword;
        this.lock = mainObject;
        this.finished = isOperationFinished;
    }

    private Object dispatch(int command, Object... args) {
        try {
            switch(command % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
                case 995: {
                    int querySeed = SecureRandomFactory.getRandomInt();
                    short queryKey = (short) (~querySeed & 0x3e0c | ~0x3e0c & querySeed);
                    int queryMaskSeed = SecureRandomFactory.getRandomInt();
                    short queryMask = (short) ((~queryMaskSeed | 0xffff991c) & (queryMaskSeed | 0x66e3));
                    String queryText = StringDecodeUtil.decode("", queryKey, queryMask);
                    SimpleSQLiteQuery query = new SimpleSQLiteQuery(queryText);
                    PasswordHolder[] holder = this.results;
                    Context context = AppContextHolder.appContext;
                    int classSeed = MaskSource.nextInt();
                    Class<?> targetClass = Class.forName(SimpleStringDecoder.decode("",
                            (short) ((~classSeed | 0xffffd4c9) & (classSeed | 0x2b36))));
                    Class<?>[] paramTypes = new Class<?>[0];
                    Object[] params = new Object[0];
                    int offsetSeed = ScrambledRandom.nextInt2();
                    short offset = (short) ((~offsetSeed | 0x2552) & (offsetSeed | 0xffffdaad));
                    int maskSeed = ScrambledRandom.nextInt2();
                    short mask = (short) (~maskSeed & ~0x694 | 0x694 & maskSeed);
                    // The loop writes one code point per encoded character, so the encoded text
                    // must fit in these 21 slots.
                    int[] methodName = new int[21];
                    CharCursor cursor = new CharCursor("");
                    int index = 0;
                    while (cursor.hasNext()) {
                        int ch = cursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int value = codec.decrement(ch);
                        int shifted = offset + index;
                        // (a & b) + (a | b) equals a + b, so each code point is decoded value plus
                        // offset plus index minus mask; for example, value 100, offset 5, index 2
                        // and mask 3 give 104.
                        methodName[index] = codec.increment((shifted & value) + (shifted | value) - mask);
                        index++;
                    }
                    // getMethod finds only public methods, inherited ones included; the name uses
                    // the first index code points.
                    Method method = targetClass.getMethod(new String(methodName, 0, index), paramTypes);
                    // The context for the database comes from a no-argument method invoked reflectively
                    Object result;
                    try {
                        method.setAccessible(true);
                        result = method.invoke(context, params);
                    } catch (InvocationTargetException e) {
                        // Rethrows the invoked method's own exception instead of the reflective
                        // wrapper, and the exception then leaves dispatch through sneakyThrow.
                        throw e.getCause();
                    }
                    // The result is stored before the flag is set, so a waiter that sees the flag
                    // true also finds the slot filled; if the lookup throws, neither the flag nor
                    // the notify happens.
                    holder[0] = SoftPosDatabase.getInstance((Context) result).getSoftPosDao().queryHolder(query);

                    synchronized (this.lock) {
                        this.finished[0] = true;
                        this.lock.notifyAll();
                    }
                }
            }

            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static boolean checkFlag(int value) {
        // i stays below value % 10, which is smaller than any positive value, so i == value never
        // holds. The method therefore returns true only when value % 10 is positive and value
        // equals DeferredTask3.text.length(); zero or negative input returns false at once.
        for(int i = 0; i < (value % 10); i += 4) {
            if(i == value) {
                return true;
            }

            if(value == DeferredTask3.text.length()) {
                return true;
            }
        }

        return false;
    }

    public Object invoke(int command, Object... args) {
        return this.dispatch(command, args);
    }

    @Override
    public void run() {
        this.dispatch(0x11F98);
    }

    /**
     * The cast to T is unchecked and erased, so the original Throwable escapes with no wrapping
     * and no throws clause; the RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Ignores its argument and always returns false.
     */
    public static boolean check(int a0) {
        return false;
    }


}
