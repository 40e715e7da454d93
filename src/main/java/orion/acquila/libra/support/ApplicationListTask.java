/*
 * Writes a list into the SoftPos database on whatever thread runs this task, then signals a
 * waiting thread. run() passes a fixed selector to handle. handle returns early unless that
 * selector passes a check against a divisor taken from PcgRandom at call time. Otherwise it
 * resolves a Context by reflection on ContextHolder.context, gives applicationLists to the DAO's
 * insertFkList, then sets isOperationFinished[0] under the mainObject monitor and wakes all
 * waiters. Any failure is rethrown unchecked and leaves the flag untouched. sendNotice is a
 * separate static path that decodes two strings and passes both to Reporter.report.
 */
package orion.acquila.libra.support;

import android.content.Context;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ApplicationListTask implements Runnable {
    final SessionManager sessionManager;
    /**
     * Raw list passed unchanged to insertFkList; its contents are not checked here.
     */
    final List applicationLists;
    /**
     * Monitor shared with whoever waits on this task; handle locks it only to publish the flag and
     * notify.
     */
    final Object mainObject;
    /**
     * Single-element array, so the code that created the task and holds the same array can read
     * the completion flag; only index 0 is written, and only ever with true.
     */
    final boolean[] isOperationFinished;

    ApplicationListTask(SessionManager sessionManager, List applicationLists, Object mainObject, boolean[] isOperationFinished) {
        this.sessionManager = sessionManager;
        this.applicationLists = applicationLists;
        this.mainObject = mainObject;
        this.isOperationFinished = isOperationFinished;
    }

    public static void sendNotice() {
        // key1 and key2 are each a fresh seed XORed with a constant and cut to a short; the mask
        // form on the next line is the same XOR.
        short key1 = (short) (SeededRandom.getSeedInt() ^ 0x3846);
        int seed = SeededRandom.getSeedInt();
        short key2 = (short) (~seed & 0x4cc4 | ~0x4cc4 & seed);
        int[] codes = new int[25];
        StringCursor cursor = new StringCursor("");
        int index = 0;
        // Each code point becomes increment(decrement(cp) + key1 + index + key2) through the codec
        // chosen for that code point; codes holds at most 25 values.
        while (cursor.hasNext()) {
            int codePoint = cursor.next();
            IntCodec codec = IntCodec.forValue(codePoint);
            int value = codec.decrement(codePoint);
            int sum = key1 + index;
            // Adds value into sum using XOR for the bits and AND-shift for the carry; for example,
            // sum 5 and value 3 end at 8 after four passes.
            while (value != 0) {
                int partial = sum ^ value;
                value = (value & sum) << 1;
                sum = partial;
            }
            codes[index] = codec.increment((sum & key2) + (sum | key2));
            // (index | 1) + (index & 1) equals index + 1: 2 gives 3 + 0, and 3 gives 3 + 1.
            index = (index | 1) + (index & 1);
        }
        String first = new String(codes, 0, index);
        short key3 = (short) (SeedSource.randomInt() ^ 0xffffc98d);
        int[] codes2 = new int[2];
        StringCursor cursor2 = new StringCursor("");
        int index2 = 0;
        while (cursor2.hasNext()) {
            int codePoint = cursor2.next();
            IntCodec codec = IntCodec.forValue(codePoint);
            int value = codec.decrement(codePoint);
            // (a & b) + (a | b) equals a + b, so offset is key3 + index2; for example, 5 and 2
            // give 0 + 7 = 7.
            int offset = (key3 & index2) + (key3 | index2);
            codes2[index2] = codec.increment((offset & value) + (value | offset));
            index2++;
        }
        // The first string is built from up to 25 code points and the second from up to 2.
        Reporter.report(first, new String(codes2, 0, index2));
    }

    private Object handle(int selector, Object... args) {
        try {
            // Only the matching selector runs the task.
            if (selector % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
                return null;
            }
            Context context = ContextHolder.context;
            short key1 = (short) (SeedStream.nextInt3() ^ 0x1010);
            int seed = SeedStream.nextInt3();
            short key2 = (short) ((~seed | 0xffffb7a0) & (seed | 0x485f));
            int[] codes = new int[23];
            StringCursor cursor = new StringCursor("");
            int index = 0;
            while (cursor.hasNext()) {
                int step = 1;
                int codePoint = cursor.next();
                IntCodec codec = IntCodec.forValue(codePoint);
                int value = codec.decrement(codePoint);
                int sum = key1 + index;
                while (value != 0) {
                    int partial = sum ^ value;
                    value = (value & sum) << 1;
                    sum = partial;
                }
                // Each code is increment(decrement(cp) + key1 + index - key2); the step loop below
                // adds 1 to index.
                codes[index] = codec.increment(sum - key2);
                while (step != 0) {
                    int partial = index ^ step;
                    step = (index & step) << 1;
                    index = partial;
                }
            }
            // A ClassNotFoundException here escapes through rethrow, and nothing is written.
            Class<?> contextClass = Class.forName(new String(codes, 0, index));
            Class[] noTypes = new Class[0];
            Object[] noArgs = new Object[0];
            int seed2 = SeededRandom.getSeedInt();
            short key3 = (short) ((~seed2 | 0xffff89a8) & (seed2 | 0x7657));
            int[] codes2 = new int[21];
            StringCursor cursor2 = new StringCursor("");
            int index2 = 0;
            while (cursor2.hasNext()) {
                int codePoint = cursor2.next();
                IntCodec codec = IntCodec.forValue(codePoint);
                // Each code is decrement(cp) minus (key3 + index2), passed through increment.
                codes2[index2] = codec.increment(codec.decrement(codePoint) - ((key3 & index2) + (key3 | index2)));
                index2 = (index2 | 1) + (index2 & 1);
            }
            // getMethod finds only public methods, here one with no parameters. It is invoked on
            // ContextHolder.context, and its result must be a Context for the cast at the database
            // call.
            Method method = contextClass.getMethod(new String(codes2, 0, index2), noTypes);
            Object result;
            try {
                method.setAccessible(true);
                result = method.invoke(context, noArgs);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper so callers see the invoked method's own
                // exception.
                throw e.getCause();
            }
            // If the insert throws, the lock block is skipped, so waiters on mainObject get no
            // notifyAll from this task.
            SoftPosDatabase.getInstance((Context) result).getSoftPosDao().insertFkList(applicationLists);
            // The flag is set inside the same monitor waiters use, so a waiter that checks the
            // flag before calling wait cannot miss notifyAll.
            synchronized (this.mainObject) {
                isOperationFinished[0] = true;
                this.mainObject.notifyAll();
                return null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Public entry that lets other code pass any selector; args are forwarded, but handle never
     * reads them.
     */
    public Object dispatch(int selector, Object... args) {
        return handle(selector, args);
    }

    @Override
    public void run() {
        // Fixed selector; whether it passes the check depends on PcgRandom's value at that moment.
        handle(93320);
    }

    /**
     * The cast to T is erased, so any Throwable, checked or not, leaves without a throws clause.
     * The RuntimeException return type only lets callers write throw rethrow(...); the method
     * never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static void refreshApplications() {
    }


}
