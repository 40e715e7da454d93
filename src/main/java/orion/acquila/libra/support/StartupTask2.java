/*
 * Runs a startup sequence in three stages. First it runs Initializer, starts a database reset on a
 * new thread and deletes a key through KeyStoreManager2, logging any failure from these steps and
 * moving on. It then locates a public no-argument method by a name rebuilt from key-derived masks
 * and invokes it on a new ExceptionPool. Whatever that call returns is thrown as a
 * RuntimeException, and every Throwable leaves run unchecked through rethrow. lookupName builds a
 * separate string the same character-by-character way.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StartupTask2 implements Runnable, Host {

    StartupTask2() {
    }

    public static double scale = 0;

    /**
     * Builds up to 25 characters by subtracting, from each input value, a KeyTable entry XORed
     * with key plus the index.
     */
    public static String lookupName() {
        short key = (short) ~(KeyOffset.value() ^ 0xa04);
        int[] codePoints = new int[25];
        CodePointIterator iterator = new CodePointIterator("");
        int length = 0;
        while (iterator.hasNext()) {
            int codePoint = iterator.next();
            CodePointCodec codec = CodePointCodec.of(codePoint);
            int mask = KeyTable.KEYS[length % KeyTable.KEYS.length] ^ (key + length);
            codePoints[length] = codec.fromValue(codec.toValue(codePoint) - mask);
            length++;
        }
        return new String(codePoints, 0, length);
    }

    @Override
    public void run() {
        try {
            try {
                // Initialization, the reset and key deletion share one try, so a failure in an
                // earlier step skips the later ones but run still continues.
                Initializer initializer = new Initializer();
                initializer.initialize();

                // The reset runs on its own new thread and may still be in progress while the key
                // is deleted and the rest of run proceeds.
                new Thread(new DbResetTask(this)).start();

                // Takes whatever AppContextHolder.appContext holds at the moment run executes.
                KeyStoreManager2 manager = new KeyStoreManager2(AppContextHolder.appContext);
                manager.deleteKey();
            } catch (Exception e) {
                SoftPosLogger.logStackTrace(e, false);
            }

            ExceptionPool pool = new ExceptionPool();

            short classKey = (short) (KeyFactor.value() ^ 0x2cd5);
            short classStep = (short) (KeyFactor.value() ^ 0x7ec9);
            int[] classChars = new int[25];
            CodePointIterator classIterator = new CodePointIterator("");
            int classLength = 0;
            while (classIterator.hasNext()) {
                int codePoint = classIterator.next();
                CodePointCodec codec = CodePointCodec.of(codePoint);
                // Each class-name character is the input value minus index times classStep XORed
                // with classKey, with no KeyTable term, unlike the method-name loop below.
                classChars[classLength] = codec.fromValue(codec.toValue(codePoint) - ((classLength * classStep) ^ classKey));
                classLength++;
            }
            Class<?> aClass = Class.forName(new String(classChars, 0, classLength));

            Class<?>[] argTypes = new Class<?>[]{};
            Object[] argObjects = new Object[]{};

            short methodKey = (short) (KeySeed.value() ^ 0xffff849d);
            short methodStep = (short) ~(KeySeed.value() ^ 0x668);
            int[] methodChars = new int[2];
            CodePointIterator methodIterator = new CodePointIterator("");
            int methodLength = 0;
            while (methodIterator.hasNext()) {
                int codePoint = methodIterator.next();
                CodePointCodec codec = CodePointCodec.of(codePoint);
                int mask = KeyTable.KEYS[methodLength % KeyTable.KEYS.length] ^ (methodLength * methodStep + methodKey);
                methodChars[methodLength] = codec.fromValue(codec.toValue(codePoint) - mask);
                methodLength++;
            }
            // getMethod finds only public methods, inherited ones included, unlike
            // getDeclaredMethod.
            Method readMethod = aClass.getMethod(new String(methodChars, 0, methodLength), argTypes);

            Object result;
            // A null result makes the later throw raise NullPointerException, and a result that is
            // not a RuntimeException fails the cast with ClassCastException.
            try {
                readMethod.setAccessible(true);

                result = readMethod.invoke(pool, argObjects);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // The invoked method supplies the exception that is thrown here
            throw (RuntimeException) result;
        } catch (Throwable thrown) {
            // Every Throwable, checked ones included, leaves through rethrow, so callers see the
            // original exception type even though Runnable.run declares none.
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
