/*
 * Resolves classes and no-argument static methods by names decoded at run time, and invokes them
 * through reflection. checkFlag returns a Boolean result and reflectLong a long. run passes a
 * fixed selector to dispatch, which, when the selector reduces to 995, fetches an object from a
 * static method and calls refreshState on it. Exceptions from each target are unwrapped to their
 * cause, and dispatch rethrows any throwable unchanged through sneakyThrow, so run needs no throws
 * clause.
 */
package orion.acquila.libra.support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveCaller implements Runnable {

    ReflectiveCaller() {
    }

    public static boolean checkFlag() throws Throwable {
        short classKey = (short) (SeedSource.randomInt() ^ 0xffffc5eb);
        short classShift = (short) (SeedSource.randomInt() ^ 0xfffffb2e);
        int[] classChars = new int[25];
        CharCursor classCursor = new CharCursor("");
        int classLength = 0;
        while (classCursor.hasNext()) {
            int raw = classCursor.nextChar();
            IntCodec codec = IntCodec.select(raw);
            // Each character is decoded by its codec, lowered by the key plus its position, raised
            // by classShift, then re-encoded to build the class name.
            int shifted = codec.decrement(raw) - (classKey + classLength);
            classChars[classLength] = codec.increment(shifted + classShift);
            classLength++;
        }
        Class<?> targetClass = Class.forName(new String(classChars, 0, classLength));

        short methodKey = (short) ((LengthSeed.seed() ^ 0xf260a74e) ^ SaltSeed.seed());
        int[] methodChars = new int[4];
        CharCursor methodCursor = new CharCursor("");
        int methodLength = 0;
        while (methodCursor.hasNext()) {
            int raw = methodCursor.nextChar();
            IntCodec codec = IntCodec.select(raw);
            methodChars[methodLength] = codec.increment(codec.decrement(raw) + 3 * methodKey + methodLength);
            methodLength++;
        }
        // getDeclaredMethod also finds non-public methods, and setAccessible lets them be invoked;
        // the null receiver means the method must be static.
        Method method = targetClass.getDeclaredMethod(new String(methodChars, 0, methodLength), new Class<?>[0]);
        Boolean result;
        try {
            method.setAccessible(true);
            // The target must return a boolean or Boolean, which invoke hands back boxed.
            result = (Boolean) method.invoke(null, new Object[0]);
        } catch (InvocationTargetException e) {
            // Unwrapping rethrows the target's own exception instead of InvocationTargetException.
            throw e.getCause();
        }
        return result;
    }

    public static long reflectLong() throws Throwable {
        short classKey = (short) (ClassSeed.seed() ^ 0x5ee3);
        int[] classChars = new int[25];
        CharCursor classCursor = new CharCursor("");
        int classLength = 0;
        while (classCursor.hasNext()) {
            int raw = classCursor.nextChar();
            IntCodec codec = IntCodec.select(raw);
            // Each character of the class name is lowered by three times the key plus its
            // position.
            classChars[classLength] = codec.increment(codec.decrement(raw) - (3 * classKey + classLength));
            classLength++;
        }
        Class<?> targetClass = Class.forName(new String(classChars, 0, classLength));

        short methodKey = (short) (SeedSource.randomInt() ^ 0xffff9858);
        int[] methodChars = new int[3];
        CharCursor methodCursor = new CharCursor("");
        int methodLength = 0;
        while (methodCursor.hasNext()) {
            int raw = methodCursor.nextChar();
            IntCodec codec = IntCodec.select(raw);
            methodChars[methodLength] = codec.increment(methodKey + methodKey + methodLength + codec.decrement(raw));
            methodLength++;
        }
        Method method = targetClass.getDeclaredMethod(new String(methodChars, 0, methodLength), new Class<?>[0]);
        long result;
        try {
            method.setAccessible(true);
            // The boxed value from invoke is unboxed, so the target must return a long.
            result = (long) method.invoke(null, new Object[0]);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        return result;
    }

    // The selector is reduced by a runtime key to pick the branch
    private Object dispatch(int action, Object... args) {
    try {
        // Any selector that does not reduce to 995 returns null before any reflection happens.
        if (action % (DispatchSeed.seed() ^ 0xeaea77f8) != 995) {
            return null;
        }

        short classKey = (short) (DispatchSeed.seed() ^ 0xb9c);
        int[] classChars = new int[25];
        CharCursor classCursor = new CharCursor("");
        int classLength = 0;
        while (classCursor.hasNext()) {
            int raw = classCursor.nextChar();
            IntCodec codec = IntCodec.select(raw);
            classChars[classLength] = codec.increment(codec.decrement(raw) - (classLength ^ classKey));
            classLength++;
        }
        Class<?> targetClass = Class.forName(new String(classChars, 0, classLength));

        short methodKey = (short) (IndexSeed.seed() ^ 0x2a11);
        int[] methodChars = new int[2];
        CharCursor methodCursor = new CharCursor("");
        int methodLength = 0;
        while (methodCursor.hasNext()) {
            int raw = methodCursor.nextChar();
            IntCodec codec = IntCodec.select(raw);
            int decoded = codec.decrement(raw);
            short salt = KeyTable.keys[methodLength % KeyTable.keys.length];
            int shift = methodKey + methodLength;
            methodChars[methodLength] = codec.increment(decoded - (salt ^ shift));
            methodLength++;
        }
        Method method = targetClass.getDeclaredMethod(new String(methodChars, 0, methodLength), new Class<?>[0]);

        // The static method's result must be a SecurityTaskManager, whose refreshState is then
        // called.
        Object manager;
        try {
            method.setAccessible(true);
            manager = method.invoke(null, new Object[0]);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        ((SecurityTaskManager) manager).refreshState();

        return (Object) null;
    } catch (Throwable throwable) {
        // Catching Throwable here funnels reflection failures and target exceptions alike into
        // sneakyThrow.
        throw sneakyThrow( throwable);}
    }

    public Object invokeDispatch(int action, Object... args) {
        return dispatch(action, args);
    }

    @Override
    public void run() {
        dispatch(74855);
    }

    /**
     * The cast to the type variable is erased at run time, so the original throwable is thrown
     * unchanged even when it is checked; the RuntimeException return type only lets callers write
     * throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		throw (T) thrown;
	}
}
