/*
 * Inserts one TransactionData3 record into SoftPosDatabase and then wakes a waiting thread.
 * saveHistory checks its code, resolves a class and method by reflection, invokes the method on
 * the held context to get a Context, runs insertHistory, and sets finished[0] under lock before
 * calling notifyAll. recordLength saves a string's length in shared global state, and record does
 * nothing.
 */
package orion.acquila.libra.support;

import android.content.Context;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TransactionHistorySaver implements Runnable {
    final SessionManager controller;
    final TransactionData3 history;
    final Object lock;
    final boolean[] finished;

    TransactionHistorySaver(
            SessionManager controller,
            TransactionData3 history,
            Object lock,
            boolean[] finished
    ) {
        this.controller = controller;
        this.history = history;
        this.lock = lock;
        this.finished = finished;
    }

    @Override
    public void run() {
        saveHistory(4688);
    }

    private Object saveHistory(int mask, Object... args) {
        try {
            // Any remainder other than 995 returns without inserting or signalling.
            if (mask % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
                return null;
            }
            Context context = AppContextHolder.context;

            int seed = SeedSource.randomInt2();
            // XNOR form: key is ~(seed ^ 0x3436) cut to 16 bits.
            short key = (short) ((~seed | 0x3436) & (seed | 0xffffcbc9));
            int[] chars = new int[23];
            CharCursor cursor = new CharCursor("");
            int index = 0;
            while (cursor.hasNext()) {
                int ch = cursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                // Each code point is lowered by its index XOR key.
                chars[index] = codec.increment(codec.decrement(ch) - (index ^ key));
                index++;
            }
            Class<?> contextClass = Class.forName(new String(chars, 0, index));

            int methodSeed = SeedStream.nextInt3();
            Method method = contextClass.getMethod(LabelDecoder.decode("",
                    (short) ((~methodSeed | 0xffff9745) & (methodSeed | 0x68ba))));

            Object appContext;
            try {
                method.setAccessible(true);
                appContext = method.invoke(context);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

            // The insert finishes before the flag is set, so a woken waiter can rely on the row
            // existing.
            SoftPosDatabase.getInstance((Context) appContext)
                    .getSoftPosDao().insertHistory(history);
            synchronized (lock) {
                finished[0] = true;
                lock.notifyAll();
            }
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void recordLength(String inputHex) {
        // Null or empty input leaves activeCount unchanged; "abcd" sets it to 4.
        if (inputHex == null || inputHex.isEmpty()) {
            return;
        }

        GlobalState2.activeCount = inputHex.length();
    }

    public Object dispatch(int mask, Object... args) {
        return saveHistory(mask, args);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * No-op; the argument is ignored.
     */
    public static void record(String a0) {
    }


}
