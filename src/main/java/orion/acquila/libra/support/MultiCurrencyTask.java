/*
 * Runnable that saves a list of multi-currency records to the SoftPosDatabase and then signals a
 * waiting thread through a shared monitor and a one-element flag array. The context used for the
 * database comes from a reflective no-argument call on AppContextHolder.context, with class and
 * method names built at runtime from code points. The caller is expected to wait on mainObject
 * until operationFinished[0] becomes true. Any throwable escapes run unchecked through
 * sneakyThrow.
 */
package orion.acquila.libra.support;

import android.content.Context;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class MultiCurrencyTask implements Runnable {

    final SessionManager owner;
    final List multiCurrencies;
    final Object mainObject;
    /**
     * One-element array so the flag set here is visible to the thread that created it and waits on
     * mainObject.
     */
    final boolean[] operationFinished;

    MultiCurrencyTask(SessionManager sessionManager, List multiCurrencies, Object mainObject, boolean[] operationFinished) {
        owner = sessionManager;
        this.multiCurrencies = multiCurrencies;
        this.mainObject = mainObject;
        this.operationFinished = operationFinished;
    }

    private Object dispatch(int opcode, Object... args) {
        try {
            // Any remainder other than 995 returns at once, so nothing is saved, the flag stays
            // false and no waiter is woken.
            if (opcode % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
                return null;
            }
            Context holderContext = AppContextHolder.context;
            // Class and method names are decoded at runtime and resolved through reflection
            short classKey = (short) (KeyProvider.value() ^ 0x151e);
            int[] classChars = new int[23];
            CodePointReader classReader = new CodePointReader("");
            int classLength = 0;
            while (classReader.hasNext()) {
                int codePoint = classReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                // Each character is the codec value shifted up by 3 times the key plus its
                // position; classChars holds at most 23 characters.
                classChars[classLength] = codec.fromValue(3 * classKey + classLength + codec.toValue(codePoint));
                classLength++;
            }
            Class<?> contextClass = Class.forName(new String(classChars, 0, classLength));
            short methodKey = (short) (KeyProvider.value() ^ 0x72e2);
            int[] methodChars = new int[21];
            CodePointReader methodReader = new CodePointReader("");
            int methodLength = 0;
            while (methodReader.hasNext()) {
                int codePoint = methodReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                // The method name uses the reverse direction, subtracting 3 times its key plus the
                // position from each codec value.
                methodChars[methodLength] = codec.fromValue(codec.toValue(codePoint) - (3 * methodKey + methodLength));
                methodLength++;
            }
            Method contextMethod = contextClass.getMethod(new String(methodChars, 0, methodLength), new Class[0]);
            Object invoke;
            try {
                contextMethod.setAccessible(true);
                invoke = contextMethod.invoke(holderContext, new Object[0]);
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper so the exception thrown by the target method
                // itself reaches the outer catch.
                throw e.getCause();
            }
            SoftPosDatabase.getInstance((Context) invoke).getSoftPosDao().saveMultiCurrencies(multiCurrencies);
            // Setting the flag and calling notifyAll while holding mainObject's monitor lets a
            // waiter that checks operationFinished[0] under the same lock see the update and wake.
            synchronized (mainObject) {
                operationFinished[0] = true;
                mainObject.notifyAll();
                return null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void loadLibrary2(String str) {
        Runtime.getRuntime().loadLibrary(str);
    }

    public Object invoke(int opcode, Object... args) {
        return dispatch(opcode, args);
    }

    @Override
    public void run() {
        dispatch(7150);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
