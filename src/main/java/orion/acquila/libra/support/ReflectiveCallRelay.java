/*
 * Relays a PinCallback's outcome: errors go to its pinListener, and success starts a PIN session
 * transaction for the owner's amount and currency. A static helper finds a class and a static
 * no-argument method by names built at run time, calls it and returns its boolean result.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveCallRelay implements ResultListener2 {
    final PinCallback owner;

    ReflectiveCallRelay(PinCallback outerInstance) {
        this.owner = outerInstance;
    }

    /**
     * Invokes a static no-argument method, resolved by decoded class and
     * method names, and returns its boolean result.
     */
    public static boolean invokeHidden() throws Throwable {
        // The key mixes two seeds with a constant; the class name comes from shifting each ordinal
        // down by classKey + i.
        short classKey = (short) ((ClassNameSeed.get() ^ 0xd4022870) ^ BaseSeed.get());
        int[] classNameVal = new int[25];
        CodePointReader reader = new CodePointReader("");
        int i = 0;
        while (reader.hasNext()) {
            int codePoint = reader.next();
            CodePointCodec codec = CodePointCodec.of(codePoint);
            classNameVal[i] = codec.fromOrdinal(codec.toOrdinal(codePoint) - (classKey + i));
            i++;
        }
        // If no class by that name loads, ClassNotFoundException propagates to the caller.
        Class<?> targetClass = Class.forName(new String(classNameVal, 0, i));

        Class[] paramTypes = new Class[0];
        Object[] params = new Object[0];

        short methodKey = (short) ((MethodNameSeed.get() ^ 0x98d7830f) ^ KeySeed.get());
        Method m = targetClass.getDeclaredMethod(TextDecoder.decode("", methodKey), paramTypes);
        Object result;
        try {
            // setAccessible allows calling a non-public method; the null target works only for a
            // static method.
            m.setAccessible(true);
            result = m.invoke(null, params);
        } catch (InvocationTargetException e) {
            // The wrapper is unwrapped so the caller sees the target method's own exception.
            throw e.getCause();
        }
        // A non-Boolean result throws ClassCastException, and a null result throws
        // NullPointerException on unboxing.
        return (Boolean) result;
    }

    @Override
    public void onError(int errorCode, int subErrorCode, String errorMessage) {
        owner.pinListener.onError(errorCode, subErrorCode, errorMessage);
    }

    @Override
    public void onSuccess(Object result) {
        // owner.amount is narrowed to int by the cast before the transaction starts.
        PinSessionManager.getInstance().startTransaction((int) owner.amount,
                owner.currency,
                new ErrorReporter2(this));
    }

    @Override
    public void onInternalError(InternalErrorCodes errorCodes, String errorDetail) {
        owner.pinListener.onInternalError(errorCodes, errorDetail);
    }
}
