/*
 * Saves a list of card application records into SoftPosDatabase and then signals a waiting thread.
 * Both run and invokeWork go through dispatchWork, which does nothing and returns null unless the
 * opcode modulo a PcgRandom-derived value equals 995. On the working path it calls a public
 * no-argument method, found by a decoded name, on ContextHolder.appContext to get the Context for
 * the database. It then inserts the records and sets finished[0] under the shared lock, calling
 * notifyAll so that threads waiting on that lock can observe completion.
 */
package orion.acquila.libra.support;

import android.content.Context;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class CardAppInfoSaver implements Runnable {
    final SessionManager owner;

    final List cardAppInfos;

    final Object lock;

    /**
     * A one-element array shared with the creator, so the completion flag written here can be read
     * by whoever holds the same array and lock.
     */
    final boolean[] finished;

    CardAppInfoSaver(final SessionManager owner, final List cardAppInfos, final Object lock,
            final boolean[] finished) {
        this.owner = owner;
        this.cardAppInfos = cardAppInfos;
        this.lock = lock;
        this.finished = finished;
    }

    private Object dispatchWork(int opcode, Object... args) {
        try {
            // Runs only for the matching opcode.
            if (opcode % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) return null;
            Context context;
            {
                Context baseContext = ContextHolder.appContext;
                int seed = SeedSource.randomInt();
                // Works out to ~(seed ^ 10817), an XNOR of the seed with the constant.
                short mask = (short) ((seed & 10817) | (~seed & ~10817));
                int[] chars = new int[23];
                int length;
                {
                    CharCursor cursor = new CharCursor("");
                    length = 0;
                    while (cursor.hasNext()) {
                        int code = cursor.nextChar();
                        IntCodec codec = IntCodec.select(code);
                        int decoded = codec.decrement(code);
                        int offset = mask + length;
                        // (o&d)+(d|o) equals o+d. For o=3 and d=5 it gives 1+7 = 8.
                        chars[length] = codec.increment((offset & decoded) + (decoded | offset));
                        length = (length | 1) + (length & 1);
                    }
                }
                String className = new String(chars, 0, length);
                Class<?> clazz = Class.forName(className);
                Class<?>[] params = new Class[]{};
                Object[] args2 = new Object[]{};
                int seed2 = MersenneRandom.nextInt();
                short key1 = (short) ((~seed2 | 0xffff832b) & (seed2 | 31956));
                int seed3 = MersenneRandom.nextInt();
                short key2 = (short) ((~seed3 & 18064) | (seed3 & ~18064));
                int[] chars2 = new int[21];
                int idx = 0;
                {
                    CharCursor cursor2 = new CharCursor("");
                    while (cursor2.hasNext()) {
                        int code2 = cursor2.nextChar();
                        IntCodec codec2 = IntCodec.select(code2);
                        int decoded2 = codec2.decrement(code2);
                        int val = key1;
                        // Together with the loop below, this adds idx and then decoded2 to key1 by
                        // carry propagation. key2 is then subtracted from val.
                        for (int x = idx; x != 0; ) {
                            int z = val ^ x;
                            x = val & x;
                            val = z;
                            x <<= 1;
                        }
                        for (int x = decoded2; x != 0; ) {
                            int z = val ^ x;
                            x = val & x;
                            val = z;
                            x <<= 1;
                        }
                        chars2[idx] = codec2.increment(val - key2);
                        for (int carry = 1; carry != 0; ) {
                            int z = idx ^ carry;
                            carry = (idx & carry) << 1;
                            idx = z;
                        }
                    }
                }
                String methodName = new String(chars2, 0, idx);
                // getMethod allows a public method inherited by the class. The method is invoked
                // on appContext, and its result is the Context passed to the database.
                Method method = clazz.getMethod(methodName, params);
                try {
                    method.setAccessible(true);
                    context = (Context) method.invoke(baseContext, args2);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
            // The insert happens before the flag is set, so a woken waiter sees the rows already
            // written. If the insert throws, finished[0] stays false and no notify occurs.
            SoftPosDatabase.getInstance(context).getSoftPosDao().insertCardAppInfos(cardAppInfos);
            synchronized (lock) {
                finished[0] = true;
                lock.notifyAll();
            }
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public Object invokeWork(int opcode, Object... args) {
        return dispatchWork(opcode, args);
    }

    @Override
    public void run() {
        dispatchWork(31770);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
