/*
 * Loads a class by reflection, calls one of its static no-argument methods and calls refreshState
 * on the SecurityTaskManager it returns. run starts this through handle with a fixed selector.
 * Both names are rebuilt at run time from code points shifted by seed-derived keys. Any throwable
 * from lookup or invocation leaves handle unchecked through sneakyThrow.
 */
package orion.acquila.libra.support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DeferredRunner implements Runnable {

    DeferredRunner() {

    }

    /**
     * True only when AppRuntime.verify() passes and Launcher.getState() is false; && skips the
     * Launcher call when verify fails.
     */
    public static boolean checkReady() {

        return AppRuntime.verify() && !Launcher.getState();
    }

    // Runs the action picked by the selector, reduced by the dispatch seed.
    private Object handle(int i, Object... args) {
        try {
            // The selector is reduced modulo a divisor derived from DispatchSeed, so the seed
            // decides which case a selector reaches. A zero divisor raises ArithmeticException,
            // which the outer catch rethrows.
            switch (i % (DispatchSeed.get() ^ 0xeaea77f8)) {
                case 995:
                    // Both keys keep only the low 16 bits of the seed XOR. The code point at index
                    // n is shifted by key + n + offset before re-encoding.
                    short classKey = (short) (RuntimeSeed.get() ^ 0xb5c);
                    short classOffset = (short) (RuntimeSeed.get() ^ 0x171e);
                    // The buffer holds at most 25 code points; a longer source throws
                    // ArrayIndexOutOfBoundsException.
                    int[] classCodes = new int[25];
                    CodePointCursor classCursor = new CodePointCursor("");
                    int classLength = 0;
                    while (classCursor.hasNext()) {
                        int code = classCursor.next();
                        CharMapper mapper = CharMapper.of(code);
                        classCodes[classLength] = mapper.encode(mapper.decode(code) + classKey + classLength + classOffset);
                        classLength++;
                    }
                    Class<?> clazz2 = Class.forName(new String(classCodes, 0, classLength));
                    Class<?>[] parameters2 = new Class[0];
                    Object[] argos2 = new Object[0];
                    short methodKey = (short) (RuntimeSeed.get() ^ 0x7d5f);
                    int[] methodCodes = new int[2];
                    CodePointCursor methodCursor = new CodePointCursor("\r ");
                    int methodLength = 0;
                    while (methodCursor.hasNext()) {
                        int code = methodCursor.next();
                        CharMapper mapper = CharMapper.of(code);
                        methodCodes[methodLength] = mapper.encode(methodKey + methodLength + mapper.decode(code));
                        methodLength++;
                    }
                    // The empty parameter array matches only a declared no-argument method, and
                    // getDeclaredMethod does not search superclasses.
                    Method method2 = clazz2.getDeclaredMethod(new String(methodCodes, 0, methodLength), parameters2);
                    Object obj2 = null;
                    try {
                        method2.setAccessible(true);
                        // The receiver is null, so the method must be static. The catch below
                        // rethrows the target's own exception instead of the reflective wrapper.
                        obj2 = method2.invoke(null, argos2);
                    } catch (InvocationTargetException ite) {
                        throw ite.getCause();
                    }
                    ((SecurityTaskManager) obj2).refreshState();
                    return null;
                default:
                    return null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public Object dispatch(int i, Object... args) {

        return handle(i, args);
    }

    @Override
    public void run() {

        handle(34232);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static boolean isReady() {
        return false;
    }


}
