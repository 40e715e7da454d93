/*
 * Calls a method resolved at run time on a Context, passing a receiver, a filter and int flags,
 * and returns the result as an Intent. The class names, the method name and the parameter types
 * are each decoded in a loop from seeded random sources before lookup. invokeRegisterReceiver does
 * this only when its id's remainder is 2; registerReceiver is the typed entry point. The class
 * also keeps an xorshift state stepped by nextState.
 */
package orion.acquila.libra.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReceiverRegistrar {

    public static double scale = 0;
    public static int flags = 0;

    public static Object invokeRegisterReceiver(int opId, Object... args) throws Throwable {
        // Any remainder other than 2 returns null without touching the arguments.
        int code = opId % (PcgRandom.nextInt() ^ 0xEAEA77F8);
        if (code != 2) {
            return null;
        }
        // The arguments must arrive as Context, receiver, filter and an int, in that order, or the
        // casts throw.
        Context cx = (Context) args[0];
        BroadcastReceiver b = (BroadcastReceiver) args[1];
        IntentFilter f = (IntentFilter) args[2];
        // This local hides the static flags field; only the passed value is used.
        int flags = (int) args[3];

        String dexClassName2;
        {
            short step = (short) (ScrambledRandom.nextInt2() ^ 0xFFFFC96A);
            int[] chars = new int[23];
            CharCursor it = new CharCursor("");
            int i = 0;
            while (it.hasNext()) {
                int ch = it.nextChar();
                IntCodec k = IntCodec.select(ch);
                int d = k.decrement(ch);
                short mask = KeyTable.keyTable[i % KeyTable.keyTable.length];
                // Each character shifts up by twice the step plus its position, XORed with a
                // KeyTable entry cycled by position.
                chars[i] = k.increment(((step + step + i) ^ mask) + d);
                i++;
            }
            dexClassName2 = new String(chars, 0, i);
        }
        // A ClassNotFoundException here propagates to the caller, since the method declares
        // Throwable.
        Class<?> rec = Class.forName(dexClassName2);

        String classEnc2;
        {
            short step = (short) (SeedStream.nextInt3() ^ 0xFFFFE1BA);
            short offset = (short) (SeedStream.nextInt3() ^ 0xFFFFF8C7);
            int[] chars = new int[33];
            CharCursor it = new CharCursor("");
            int i = 0;
            while (it.hasNext()) {
                int ch = it.nextChar();
                IntCodec k = IntCodec.select(ch);
                int d = k.decrement(ch);
                chars[i] = k.increment(step + i + d + offset);
                i++;
            }
            classEnc2 = new String(chars, 0, i);
        }
        Class<?> cls = Class.forName(classEnc2);

        String classLocationEnc2;
        {
            short step = (short) (MersenneRandom.nextInt() ^ 0x1596);
            int[] chars = new int[28];
            CharCursor it = new CharCursor("");
            int i = 0;
            while (it.hasNext()) {
                int ch = it.nextChar();
                IntCodec k = IntCodec.select(ch);
                chars[i] = k.increment(step + i + k.decrement(ch));
                i++;
            }
            classLocationEnc2 = new String(chars, 0, i);
        }
        // The three parameter types line up one-to-one with the arguments array built next;
        // reordering either breaks the lookup or the call.
        Class<?>[] parameterTypes = {cls, Class.forName(classLocationEnc2), int.class};
        Object[] arguments = {b, f, flags};

        String dexMethodName2;
        {
            short offset1 = (short) (SeedStream.nextInt3() ^ 0xFFFFFA68);
            short offset2 = (short) (SeedStream.nextInt3() ^ 0xFFFF9272);
            int[] chars = new int[16];
            CharCursor it = new CharCursor("");
            int i = 0;
            while (it.hasNext()) {
                int ch = it.nextChar();
                IntCodec k = IntCodec.select(ch);
                chars[i] = k.increment(offset1 + i + k.decrement(ch) - offset2);
                i++;
            }
            dexMethodName2 = new String(chars, 0, i);
        }
        // getMethod only finds public methods, inherited ones included; a missing match throws
        // NoSuchMethodException to the caller.
        Method registerMethod = rec.getMethod(dexMethodName2, parameterTypes);

        Object result;
        try {
            registerMethod.setAccessible(true);
            // The Context is the receiver object of the reflective call.
            result = registerMethod.invoke(cx, arguments);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so callers see the exception the target method
            // actually threw.
            throw e.getCause();
        }
        // A null result passes the cast and is returned as null.
        return (Intent) result;
    }

    public static Intent registerReceiver(Context cx, BroadcastReceiver b, android.content.IntentFilter f, int flags) throws Throwable {
        // 94789 is the fixed op id handed to the dispatcher.
        return (Intent) invokeRegisterReceiver(94789, cx, b, f, flags);
    }

    public static int counter = nextState();

    private static int seedState = 0x343d280b;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        // Standard xorshift: left 13, unsigned right 17, left 5, each XORed into the value, and
        // the new state is also the return value.
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }


}
