/*
 * Runnable that resolves a SecurityTaskManager through a static parameterless method found by
 * reflection, then calls refreshState on it. Both run and dispatch route into dispatchTask. It
 * acts only when the id, taken modulo a value derived from PcgRandom.nextInt(), equals 995; any
 * other result returns null with no effect. The class and method names are rebuilt from encoded
 * characters before lookup. Any exception, including the cause of a failed reflective call, is
 * rethrown unchecked.
 */
package orion.acquila.libra.support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Runnable that refreshes the security task manager's state.
 */
public class BackgroundTask implements Runnable {
    BackgroundTask() {}

    private Object dispatchTask(int id, Object... args) {
        try {
            // Gate: only an id whose remainder is 995 reaches the refresh, and every other id
            // returns null. args is never read.
            if (id % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
                return null;
            }
            int classBase = MersenneRandom.nextInt();
            short classKey = (short) (classBase ^ 0x325f);
            int[] classCodes = new int[25];
            CharCursor classCursor = new CharCursor("");
            int classLength = 0;
            while (classCursor.hasNext()) {
                int ch = classCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                classCodes[classLength] = codec.increment(codec.decrement(ch) - (classKey ^ classLength));
                classLength++;
            }
            // Looks up the class by its rebuilt name. A missing class throws
            // ClassNotFoundException, which reaches the caller unchecked through rethrow.
            Class<?> forname = Class.forName(new String(classCodes, 0, classLength));
            Class<?>[] parameterTypes = new Class[0];
            Object[] startupCommandl = new Object[0];
            int nameBase = LcgRandom.nextInt();
            short nameKey = (short) ~(nameBase ^ 0x3e44);
            int[] nameCodes = new int[2];
            CharCursor nameCursor = new CharCursor("");
            int nameLength = 0;
            while (nameCursor.hasNext()) {
                int ch = nameCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int value = codec.decrement(ch);
                short entry = KeyTable.entries[nameLength % KeyTable.entries.length];
                int shifted = nameKey + nameLength;
                nameCodes[nameLength] = codec.increment(value - (shifted ^ entry));
                nameLength++;
            }
            // getDeclaredMethod with empty parameter types matches only a parameterless method
            // declared on that class itself. It is invoked with a null receiver, so it must be
            // static.
            Method method = forname.getDeclaredMethod(new String(nameCodes, 0, nameLength), parameterTypes);
            Object object;
            try {
                method.setAccessible(true);
                object = method.invoke(null, startupCommandl);
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper so callers see the exception the target method
                // actually threw.
                throw e.getCause();
            }
            // The returned object must be a SecurityTaskManager, or the cast throws
            // ClassCastException before refreshState runs.
            SecurityTaskManager backgroundTaskFacade = (SecurityTaskManager) object;
            backgroundTaskFacade.refreshState();
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public Object dispatch(int id, Object... args) {
        return dispatchTask(id, args);
    }

    /**
     * Resolves the security task manager and refreshes its state.
     */
    @Override
    public void run() {
        // The fixed id 5919 refreshes state only when 5919 modulo the derived divisor gives 995.
        // Otherwise run returns without doing anything.
        dispatchTask(5919);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type variable is erased, so any checked throwable passes through without
        // a throws clause. The declared return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
