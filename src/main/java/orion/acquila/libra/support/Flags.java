/*
 * Runnable that builds a class name and a method name one character at a time, using keys derived
 * from several seed generators. It loads that class with Class.forName and reflectively invokes
 * the named static method with no arguments. Any exception, including one thrown by the target, is
 * rethrown unchecked. Five public static ints are filled at class load from a private xorshift
 * state.
 */
package orion.acquila.libra.support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class Flags implements Runnable {
    public static int invocations = 0;

    @Override
    public final void run() {
        try {
            int h = SeededRandom.getSeedInt();
            // Each short key takes bits from one of two constants, with a set bit in h choosing
            // the second; p3 and p4 then flip p and p2 under further seed masks. The short cast
            // keeps only the low 16 bits.
            short p = (short)((0xd4021c76 & ~h) | (0x2bfde389 & h));
            int h2 = StringDecryptor.getSeedInt();
            short p2 = (short)((0x5e3407ff & ~h2) | (0xa1cbf800 & h2));
            int h3 = SeededRandom.getSeedInt();
            short p3 = (short)((p & ~h3) | (~p & h3));
            int h4 = SeededRandom.getSeedInt();
            short p4 = (short)((p2& ~h4) | (~p2 & h4));
            int[] classChars = new int[25];
            CharStream classStream = new CharStream("");
            int classLength = 0;
            while (classStream.hasNext()) {
                int codePoint = classStream.next();
                CharShifter shifter = CharShifter.of(codePoint);
                classChars[classLength] = shifter.fromValue(p3 + classLength + shifter.toValue(codePoint) - p4);
                classLength++;
            }
            Class<?> clazz = Class.forName(new String(classChars, 0, classLength));
            Class[] argTypes = new Class[0];
            Object[] args = new Object[0];
            h = SeedSource.randomInt();
            p = (short)((0x000024ef & h) | (0xffffdb10 & (~h)));
            int[] methodChars = new int[2];
            CharStream methodStream = new CharStream("");
            int methodLength = 0;
            while (methodStream.hasNext()) {
                int codePoint = methodStream.next();
                CharShifter shifter = CharShifter.of(codePoint);
                methodChars[methodLength] = shifter.fromValue(shifter.toValue(codePoint) - (p + methodLength));
                methodLength++;
            }
            Method method = clazz.getDeclaredMethod(new String(methodChars, 0, methodLength), argTypes);
            try {
                method.setAccessible(true);
                // The null receiver works only for a static method; a non-static target makes
                // Method.invoke throw NullPointerException.
                method.invoke(null, args);
            } catch (InvocationTargetException ite) {
                // Unwrapping lets callers see the target's own exception instead of the reflection
                // wrapper.
                throw ite.getCause();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Type erasure makes the cast to T a no-op, so a checked throwable leaves run without being
     * declared. The RuntimeException return type only lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable throwable) throws T {
        throw (T) throwable;
    }

    public static int bits = nextState();
    public static int counter = nextState();
    public static int flagValue = nextState();
    public static int flags = nextState();
    public static int value = nextState();

    private static int seedState = 0x4ac46ebf;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        // A 32-bit xorshift step with shifts 13, 17 and 5, using an unsigned right shift. The new
        // state is also the returned value.
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }


}
