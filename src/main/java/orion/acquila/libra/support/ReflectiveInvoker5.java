/*
 * Holds two unrelated jobs. As a Runnable it ends an explicit application-selection step on the
 * owning KernelEventHandler and then pauses briefly. Its static helper rebuilds a class name and a
 * method name one character at a time from key-derived masks, then calls that no-argument static
 * method through reflection.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveInvoker5 implements Runnable {

    final KernelEventHandler outer;

    ReflectiveInvoker5(KernelEventHandler outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // Needs outer and its owner field to be non-null; otherwise this line throws
        // NullPointerException before the pause.
        outer.owner.explicitAppSelectionListener.dispatchFinish();
        try {
            // Pauses the running thread for 100 ms after the finish dispatch; an interruption is
            // only logged, and run still returns normally.
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            SoftPosLogger.logStackTrace(e, false);
        }
    }

    public static void invokeHidden() throws Throwable {
        // Class and method names are decoded at runtime
        short classKey = (short) (KeyBase.value() ^ 0xffffa2c0);
        short classStep = (short) (KeyBase.value() ^ 0xffffbc71);
        // Room for at most 25 characters; a longer name would throw
        // ArrayIndexOutOfBoundsException.
        int[] classChars = new int[25];
        CodePointIterator classIterator = new CodePointIterator("");
        int classLength = 0;
        while (classIterator.hasNext()) {
            int codePoint = classIterator.next();
            CodePointCodec codec = CodePointCodec.of(codePoint);
            // The mask mixes a KeyTable entry, picked cyclically by index, with twice classKey
            // plus index times classStep, so the same input code point maps differently at each
            // position.
            int mask = KeyTable.KEYS[classLength % KeyTable.KEYS.length] ^ (classKey + classKey + classLength * classStep);
            classChars[classLength] = codec.fromValue(mask + codec.toValue(codePoint));
            classLength++;
        }
        Class<?> aClass = Class.forName(new String(classChars, 0, classLength));
        Class<?>[] argTypes = new Class<?>[]{};
        Object[] argObjects = new Object[]{};

        int methodSeed = KeyOffset.value() ^ 0xf260ef49;
        short methodKey = (short) (methodSeed ^ KeyMask.value());
        int[] methodChars = new int[5];
        CodePointIterator methodIterator = new CodePointIterator("");
        int methodLength = 0;
        while (methodIterator.hasNext()) {
            int codePoint = methodIterator.next();
            CodePointCodec codec = CodePointCodec.of(codePoint);
            // Unlike the class-name loop, the per-position term here grows by exactly one per
            // character instead of by a step value.
            int mask = KeyTable.KEYS[methodLength % KeyTable.KEYS.length] ^ (methodKey + methodKey + methodLength);
            methodChars[methodLength] = codec.fromValue(mask + codec.toValue(codePoint));
            methodLength++;
        }
        // getDeclaredMethod looks only on that exact class, non-public methods included, and the
        // empty argTypes selects the no-argument overload.
        Method getMethod = aClass.getDeclaredMethod(new String(methodChars, 0, methodLength), argTypes);

        try {
            getMethod.setAccessible(true);

            // The null receiver makes this a static call; an instance method would throw
            // NullPointerException here.
            getMethod.invoke(null, argObjects);
        } catch (InvocationTargetException e) {
            // Rethrows the target's own exception instead of the reflection wrapper, which is why
            // the method declares Throwable.
            throw e.getCause();
        }
    }

}
