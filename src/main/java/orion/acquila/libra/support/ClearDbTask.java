/*
 * Runs as a Runnable that empties the SoftPosDatabase and then wakes a thread waiting on a shared
 * lock. The constructor takes the lock object and a one-element boolean array that the waiter
 * checks. Both run and dispatch feed clearDatabase, which acts only when its code leaves remainder
 * 995 against a SeedSource-derived divisor. Before touching the database, it decodes a class name
 * and the name of a no-argument getter, then invokes that getter on ContextHolder.context to get a
 * Context.
 */
package orion.acquila.libra.support;

import android.content.Context;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 Wipes all tables in the local database on a worker thread and signals
 the waiting caller through the lock once it is done.
 No arguments needed beyond the execution gate fields.
 */
public class ClearDbTask implements Runnable {
    final SessionManager outer;
    final Object lock;
    /**
     * A single-element array lets the waiting thread and this task share one mutable flag; index 0
     * turns true only after the tables are cleared.
     */
    final boolean[] finished;

    ClearDbTask(final SessionManager outer, final Object lock,
                final boolean[] finished) {
        this.outer = outer;
        this.lock = lock;
        this.finished = finished;
    }

    private Object clearDatabase(int requestCode, Object... extra) {
        if (requestCode % (SeedSource.randomInt() ^ 0xeaea77f8) != 995) {
            return null;
        }

        Context context = ContextHolder.context;
        Context ctx = null;
        Class<?> contextClass = null;
        try {
            int baseSeed = EntropySource.next();
            int offsetSeed = EntropySource.next();
            // Each key argument equals the complement of seed XOR mask in its low 16 bits, because
            // (~a | m) & (a | ~m) is ~(a ^ m).
            contextClass = Class.forName(DecodeHelper.decodeString("",
                    (short) ((~baseSeed | 0x5f29) & (baseSeed | 0xffffa0d6)), (short) ((~offsetSeed | 0x7b49) & (offsetSeed | 0xffff84b6))));
            Class[] reflArgs = {};
            Object[] reflParams = new Object[]{};
            // decode the name of the context getter
            short methodBase = (short) (NoiseSource.next() ^ 0x18ac);
            int stepSeed = NoiseSource.next();
            // Equals stepSeed XOR 0xfc8 in its low 16 bits; for example, stepSeed 1 gives 0xfc9.
            short methodStep = (short) (~stepSeed & 0xfc8 | ~0xfc8 & stepSeed);
            int[] methodChars = new int[21];
            CodePointReader methodReader = new CodePointReader("");
            int methodLength = 0;
            while (methodReader.hasNext()) {
                int codePoint = methodReader.next();
                CharTransform transform = CharTransform.of(codePoint);
                short key = DecodeKeys.values[methodLength % DecodeKeys.values.length];
                // The key cycles through DecodeKeys.values by position, so with three keys the
                // fourth code point reuses the first key; methodChars holds at most 21 code
                // points.
                int mixed = key ^ (methodBase + methodBase + methodLength * methodStep);
                methodChars[methodLength] = transform.encode(mixed + transform.decode(codePoint));
                methodLength++;
            }
            Method contextGetter = contextClass.getMethod(new String(methodChars, 0, methodLength),
                    reflArgs);
            try {
                contextGetter.setAccessible(true);
                ctx = (Context) contextGetter.invoke(context, reflParams);
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper so that the getter's own exception reaches the
                // outer catch.
                throw e.getCause();
            }

            SoftPosDatabase db = SoftPosDatabase.getInstance(ctx);
            db.clearAllTables();

            // The flag is set inside the lock before notifyAll, so a waiter that loops on
            // finished[0] sees the change. An exception before this point leaves the flag false
            // and sends no wake-up.
            synchronized (lock) {
                finished[0] = true;
                lock.notifyAll();
            }
        } catch (Throwable thrown) {
            // rethrowUnchecked always throws, so this line exits by exception; the throw keyword
            // is only there to satisfy the compiler.
            throw rethrowUnchecked(thrown);
        }
        return null;
    }

    public Object dispatch(int opCode, Object... args) {
        return this.clearDatabase(opCode, args);
    }

    @Override
    public void run() {
        // The work runs only if 114247 leaves remainder 995 against the divisor; otherwise run
        // returns without clearing or signalling.
        this.clearDatabase(114247);
    }

    // rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any Throwable, checked or not, is thrown
        // unchanged.
        throw (T) thrown;
    }
}
