/*
 * Runs as a Runnable that resets local state and then raises an exception obtained by reflection,
 * but only when its selector check passes. bootstrap returns null unless the selector modulo a
 * PcgRandom-derived value equals 995. Otherwise it runs Initializer, starts a ClearDatabaseTask2
 * thread and deletes the KeyStoreManager2 key, logging any failure without stopping. It then
 * builds a class name and a method name one code point at a time, invokes that no-argument method
 * on a new ExceptionPool and throws the returned object.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveRunner4 implements Runnable {

    public static double scaleFactor = 0.0;

    ReflectiveRunner4() {}

    // Wipes local state, then resolves a class and method by decoded names,
    // invokes it and throws the returned exception.
    private Object bootstrap(int selector, Object... args) {
        try {
            if (selector % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
                return null;
            }
            try {
                new Initializer().initialize();
                // The database clear runs on its own thread, so it may still be in progress when
                // the key is deleted and the exception is thrown.
                new Thread(new ClearDatabaseTask2(this)).start();
                new KeyStoreManager2(AppContextHolder.context).deleteKey();
            } catch (Exception e) {
                SoftPosLogger.logStackTrace(e, false);
            }
            ExceptionPool pool = new ExceptionPool();
            int _key = SeededRandom.getSeedInt();
            short _shuffled = (short)((~_key & 0x1743) | (~0x1743 & _key));
            int[] k = new int[25];
            CharCursor c = new CharCursor("");
            int idx = 0;
            while (c.hasNext()) {
                int rawCp = c.nextChar();
                IntCodec codec = IntCodec.select(rawCp);
                // Each code point is adjusted through the IntCodec chosen for it, using the
                // shuffled key mixed with its position, so every character's result depends on its
                // index.
                int decoded = codec.increment(codec.decrement(rawCp) - (_shuffled ^ idx));
                k[idx] = decoded;
                idx++;
            }
            Class<?> _clazz = Class.forName(new String(k, 0, idx));
            Class<?>[] emptyTypes = new Class[0];
            Object[] emptyArgs = new Object[0];
            int _key2 = SeedGenerator.getSeedInt();
            short _shuffled2 = (short)((~_key2 & ~0x46c2) | (_key2 & 0x46c2));
            int[] k2 = new int[2];
            CharCursor c2 = new CharCursor("");
            int idx2 = 0;
            while (c2.hasNext()) {
                int rawCp = c2.nextChar();
                IntCodec codec2 = IntCodec.select(rawCp);
                int decoded = codec2.increment(codec2.decrement(rawCp) - (KeyTable.keyTable[idx2 % KeyTable.keyTable.length] ^ (_shuffled2 + idx2)));
                k2[idx2] = decoded;
                idx2 += 1;
            }
            Method m = _clazz.getMethod(new String(k2, 0, idx2), emptyTypes);
            Object result;
            try {
                m.setAccessible(true);
                result = m.invoke(pool, emptyArgs);
            } catch (InvocationTargetException p) {
                // Unwraps the invoked method's own exception so that it propagates instead of the
                // reflective wrapper.
                throw p.getCause();
            }
            // The invoked method's return value is cast to RuntimeException and thrown, so a
            // successful reflective call never returns normally from this path.
            throw (RuntimeException) result;
        } catch (Throwable thrown) {
            // rethrow lets checked throwables leave a method that declares no throws clause.
            throw rethrow(thrown);
        }
    }

    public Object dispatch(int selector, Object... args) {
        return bootstrap(selector, args);
    }

    @Override
    public void run() {
        // run always passes the fixed selector 108092; whether the reset happens depends on the
        // dispatcher's modulo check.
        bootstrap(108092);
    }

    /**
     * T is inferred as an unchecked exception at the call site, so any Throwable can be thrown
     * through the erased cast; the declared RuntimeException return is never actually produced.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
