/*
 * Runs a subclass's execute() work on one background thread, built with min and max bounds, and
 * scales delays by random jitter. start3 and stop guard the thread reference with the instance
 * lock. stop only sets the running flag and drops the reference; it neither interrupts nor joins
 * the thread. The jitter source is created once, by class name, when the class loads.
 */
package orion.acquila.libra.support;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundWorker {
    private Thread thread;
    final AtomicBoolean running = new AtomicBoolean(false);
    private static final SecureRandom random;

    // Scales base by a random factor from 0.80 to 1.19
    final int randomDelay(int base) {
        // Example: base 1000 gives 800 when jitter is 0 and 1190 when it is 39.
        int jitter = random.nextInt(40);
        // Float division followed by the cast truncates, so base 7 with jitter 0 gives 560 / 100.0
        // = 5.6, which becomes 5.
        return (int) ((jitter + 80) * base / 100.0F);
    }

    protected abstract void execute();

    public void start3(int min, int max) {
        synchronized (this) {
            // A second call while a thread exists does nothing until stop clears the reference.
            if (thread == null) {
                running.set(false);
                thread = new Thread(new PollingTask(this, min, max));
                thread.start();
            }
        }
    }

    public void stop() {
        synchronized (this) {
            running.set(true);
            thread = null;
        }
    }

    // Creates the random source reflectively from a decoded class name
    static {
        try {
            int seed = SeedGenerator.nextSeed();
            // Keeps the seed's bits where the first constant has ones and flips the rest, because
            // the two constants are complements in the low 16 bits.
            short key = (short) ((~seed | 0x730a) & (seed | 0xffff8cf5));
            int[] buf = new int[26];
            CharCursor cursor = new CharCursor("");
            int idx = 0;

            while (cursor.hasNext()) {
                int ch = cursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int decoded = codec.decrement(ch);
                int triple = key + key + key;
                buf[idx] = codec.increment(triple + idx + decoded);
                idx++;
            }

            Class<?> clz = Class.forName(new String(buf, 0, idx));
            Class[] paramTypes = new Class[0];
            Object[] args = new Object[0];

            Constructor<?> constructor = clz.getConstructor(paramTypes);
            Object result;
            try {
                constructor.setAccessible(true);
                result = constructor.newInstance(args);
            } catch (InvocationTargetException ite) {
                throw ite.getCause();
            }
            random = (SecureRandom) result;
        } catch (Throwable thrown) {
            // Any failure, checked or not, escapes the initializer, so the class cannot be
            // initialised and every later use of it fails.
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public void schedule(int a0, int a1) {
    }


}
