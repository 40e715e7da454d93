/*
 * Runnable that holds a bridge, two ints and a message, and when run passes them unchanged to
 * CallbackBridge2.reportResultTo. Its static helper finds a method taking (ByteBuffer[], List) on
 * the given object, under a decoded name, through LocationTracker2.findMethod and invokes it.
 */
package orion.acquila.libra.support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class ResultRunnable implements Runnable {

    public final CallbackBridge2 bridge;
    public final int first;
    public final int second;
    public final String message;

    public ResultRunnable(CallbackBridge2 bridge, int first, int second, String message) {
        this.bridge = bridge;
        this.first = first;
        this.second = second;
        this.message = message;
    }

    @Override
    public final void run() {
        CallbackBridge2.reportResultTo(this.bridge, this.first , this.second , this.message);
    }

    public static Object[] invokeByReflection(Object object, ByteBuffer[] bufs , ArrayList arr) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        int seed = ScrambledRandom.nextInt2();
        // The array length comes from a seed masked with two constants. It must be at least 2
        // because slots 0 and 1 are filled next, and any extra slots stay null.
        Class[] args = new Class[ (~seed | 0xd9f10a0) & (0xf260ef5f | seed) ];
        args[0] = ByteBuffer[].class;
        args[1] = List.class;
        int h = SeedSource.randomInt();
        short p = (short)((0xaa20d07a & ~h) | (0x55df2f85 & h));
        int h2 = MersenneRandom.nextInt();
        short p2 = (short)((0x67287a78 & ~h2) | (0x98d78587 & h2));
        int a = StringDecryptor.getSeedInt();
        short p3 = (short)((p & ~a) | (~p & a));
        int b = StringDecryptor.getSeedInt();
        short p4 = (short)((p2 & ~b) | (~p2 & b));
        int[] nameChars = new int[23];
        CharStream nameStream = new CharStream("");
        int nameLength = 0;
        while (nameStream.hasNext()) {
            int codePoint = nameStream.next();
            CharShifter shifter = CharShifter.of(codePoint);
            nameChars[nameLength] = shifter.fromValue(shifter.toValue(codePoint) - (p3 + nameLength) - p4);
            nameLength++;
        }
        Method method = LocationTracker2.findMethod(object, new String(nameChars, 0, nameLength),
                args);

        // The result is cast to Object[], so any other return type throws ClassCastException. An
        // exception thrown by the target arrives wrapped in InvocationTargetException.
        return (Object[]) method.invoke(object, bufs ,arr);
    }

}
