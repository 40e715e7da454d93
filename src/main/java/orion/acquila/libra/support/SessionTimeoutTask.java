/*
 * Handles a session timeout for a kernel listener when run. If the owner's tracked object is both
 * active and done, it only logs a warning and stops. Otherwise it sets the owner's flag, logs an
 * error, sends an empty payload through the owner's sender, cleans up the owner and then calls
 * onTimeout. callStaticCheck separately resolves a class, a parameter type and a method name at
 * run time. It returns the boolean result of that static method called with the given string.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.interfaces.L2KernelListener;
import com.pelriren.softpos.log.SoftPosLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SessionTimeoutTask implements Runnable {
    final L2KernelListener kernelListener;
    final AppContextHolder owner;

    SessionTimeoutTask(final AppContextHolder owner, final L2KernelListener kernelListener) {

        this.owner = owner;
        this.kernelListener = kernelListener;
    }

    // Runs the action picked by the selector, reduced by the dispatch seed.
    private Object handle(int i, Object... args) {
        switch (i % (DispatchSeed.get() ^ 0xeaea77f8)) {
            case 995:
                // The timeout is skipped only when both checks hold. The accessor is called twice,
                // so a changing value is read at two moments.
                if (AppContextHolder.access$47600(owner).isActive() && AppContextHolder.access$47600(owner).isDone()) {
                    String simpleName = getClass().getSimpleName();
                    short warnKey = (short) (LogSeed.get() ^ 0x7dbe);
                    int[] warnCodes = new int[49];
                    CodePointCursor warnCursor = new CodePointCursor("");
                    int warnLength = 0;
                    while (warnCursor.hasNext()) {
                        int code = warnCursor.next();
                        CharMapper mapper = CharMapper.of(code);
                        // Each code point is offset by key XOR index, not key plus index: with key
                        // 0x12 at index 3 the shift is 0x11, where a sum would give 0x15.
                        warnCodes[warnLength] = mapper.encode(mapper.decode(code) + (warnKey ^ warnLength));
                        warnLength++;
                    }
                    SoftPosLogger.w(simpleName, new String(warnCodes, 0, warnLength));
                    return null;
                }
                // The owner flag is set first, so it is already true while the messages are logged
                // and cleanUp runs.
                AppContextHolder.access$36400(owner, true);
                short msgKey = (short) (TextSeed.get() ^ 0xffffc443);
                short msgOffset = (short) (TextSeed.get() ^ 0xffff837b);
                int[] msgCodes = new int[19];
                CodePointCursor msgCursor = new CodePointCursor("");
                int msgLength = 0;
                while (msgCursor.hasNext()) {
                    int code = msgCursor.next();
                    CharMapper mapper = CharMapper.of(code);
                    // This decoding subtracts key, index and offset, the opposite direction to the
                    // additive decoding in the warning branch.
                    msgCodes[msgLength] = mapper.encode(mapper.decode(code) - (msgKey + msgLength) - msgOffset);
                    msgLength++;
                }
                String msg = new String(msgCodes, 0, msgLength);
                SoftPosLogger.e(msg);
                // An empty byte array goes through the owner's sender before cleanUp, and the same
                // message is then logged again with a tag.
                AppContextHolder.access$49100(owner).send(new byte[0]);
                SoftPosLogger.e(getClass().getSimpleName(), msg);
                // onTimeout runs only after cleanUp returns; if cleanUp throws, the listener is
                // not told.
                owner.cleanUp();
                this.kernelListener.onTimeout();
                return null;
            default:
                return null;
        }
    }

    // Calls a static boolean method, looked up by encoded names, with the given value.
    public static boolean callStaticCheck(String value) throws Throwable {
        // The class key mixes ClassSeed and NameSeed, and the offset also comes from NameSeed, so
        // a change in NameSeed alters both terms.
        short classKey = (short) (ClassSeed.get() ^ 0x2bfdb4b2 ^ NameSeed.get());
        short classOffset = (short) (NameSeed.get() ^ 0xffff9746);
        int[] classCodes = new int[25];
        CodePointCursor classCursor = new CodePointCursor("");
        int classLength = 0;
        while (classCursor.hasNext()) {
            int code = classCursor.next();
            CharMapper mapper = CharMapper.of(code);
            classCodes[classLength] = mapper.encode(mapper.decode(code) + classKey + classLength - classOffset);
            classLength++;
        }
        Class<?> clazz = Class.forName(new String(classCodes, 0, classLength));
        short paramKey = (short) (NameSeed.get() ^ 0xffffbb83);
        int[] paramCodes = new int[16];
        CodePointCursor paramCursor = new CodePointCursor("");
        int paramLength = 0;
        while (paramCursor.hasNext()) {
            int code = paramCursor.next();
            CharMapper mapper = CharMapper.of(code);
            paramCodes[paramLength] = mapper.encode(mapper.decode(code) - (paramKey + paramLength));
            paramLength++;
        }
        // Class.forName resolves the parameter type, so the name must be a loadable class, not a
        // primitive type.
        Class<?>[] parameters1 = new Class[]{Class.forName(new String(paramCodes, 0, paramLength))};
        Object[] args = new Object[]{value};
        short methodKey = (short) (TextSeed.get() ^ 0x749a97ec ^ RuntimeSeed.get());
        int[] methodCodes = new int[4];
        CodePointCursor methodCursor = new CodePointCursor("");
        int methodLength = 0;
        while (methodCursor.hasNext()) {
            int code = methodCursor.next();
            CharMapper mapper = CharMapper.of(code);
            // Each code point is shifted back by twice the key plus its index, in a buffer of 4.
            methodCodes[methodLength] = mapper.encode(mapper.decode(code) - (methodKey + methodKey + methodLength));
            methodLength++;
        }
        Method method = clazz.getDeclaredMethod(new String(methodCodes, 0, methodLength), parameters1);
        boolean result;
        try {
            method.setAccessible(true);
            // A null return throws NullPointerException on unboxing; a non-Boolean return fails
            // the cast.
            result = ((Boolean) method.invoke(null, args)).booleanValue();
        } catch (InvocationTargetException ite) {
            // The target's own exception is rethrown, which is why the method declares Throwable.
            throw ite.getCause();
        }


        return result;
    }

    public Object dispatch(int i, Object... args) {

        return handle(i, args);
    }

    @Override
    public void run() {

        handle(122864);
    }


    /**
     * handle's log tags come from getClass().getSimpleName() on the Class object, not from this
     * method.
     */
    public String getSimpleName() {
        return "";
    }
}
