/*
 * When its operation code passes the gate, installs a CrashGuard, starts a StartupWorker thread
 * and deletes a key through KeyStoreManager2. An Exception from those steps is logged, not
 * rethrown. It then finds a class and a no-argument method by name, calls the method on a new
 * exceptionsPrinter, and throws the value it returns, cast to RuntimeException. Throwables from
 * the reflection part leave run unchanged through sneakyThrow.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StartupTask3 implements Runnable {
    StartupTask3() {}

    private Object launchApp(int op, Object... args) {
        try {
            if ((op % (PcgRandom.nextInt() ^ 0xeaea77f8)) != 995) {
                return null;
            }
            try {
                // These steps share one try block, so a failure in an early step skips the later
                // ones. For example, if install throws, no worker thread starts and the key is not
                // deleted.
                new CrashGuard().install();
                new Thread(new StartupWorker(this)).start();
                KeyStoreManager2 jKeyStoreManager = new KeyStoreManager2(AppContextHolder.context);
                jKeyStoreManager.deleteKey();
            } catch (Exception e) {
                SoftPosLogger.logStackTrace(e, false);
            }
            exceptionsPrinter printer = new exceptionsPrinter();

            int seed = ScrambledRandom.nextInt2();
            short classKey = (short) ~(seed ^ 0xf7e);
            int[] classChars = new int[25];
            CharCursor classCursor = new CharCursor("");
            int classLength = 0;
            while (classCursor.hasNext()) {
                int c = classCursor.nextChar();
                IntCodec codec = IntCodec.select(c);
                // Each character is shifted back by twice classKey plus its position.
                classChars[classLength] = codec.increment(codec.decrement(c) - (classKey + classKey + classLength));
                classLength++;
            }
            Class<?> printerClass = Class.forName(new String(classChars, 0, classLength));

            short methodKey = (short) (CharKeySource.nextKey() ^ 0xfffff386);
            // Only two slots, so the method name built here can be at most two characters long.
            int[] methodChars = new int[2];
            CharCursor methodCursor = new CharCursor("");
            int methodLength = 0;
            while (methodCursor.hasNext()) {
                int c = methodCursor.nextChar();
                IntCodec codec = IntCodec.select(c);
                // Each character is shifted forward by its position XORed with methodKey.
                methodChars[methodLength] = codec.increment((methodLength ^ methodKey) + codec.decrement(c));
                methodLength++;
            }
            Method method = printerClass.getMethod(new String(methodChars, 0, methodLength), new Class[0]);
            Object result;
            try {
                method.setAccessible(true);
                // invoke needs printer to be an instance of the method's declaring class;
                // otherwise it throws IllegalArgumentException.
                result = method.invoke(printer, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // The result is always thrown. A RuntimeException result propagates as it is, a null
            // result makes throw raise NullPointerException, and any other type fails the cast
            // with ClassCastException.
            throw (RuntimeException) result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public Object dispatch(int op, Object... args) {
        return launchApp(op, args);
    }

    @Override
    public void run() {
        launchApp(114247);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
