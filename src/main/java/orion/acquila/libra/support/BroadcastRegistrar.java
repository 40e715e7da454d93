/*
 * Invokes, through reflection, a method on the given Context, passing a receiver, a filter, a
 * permission string, a Handler and flags. registerReceiver is the typed entry point and forwards
 * to dispatch with a fixed selector. dispatch rebuilds each class name and the method name from
 * CodePointReader code points, using a separate key for each. Each key mixes a random-source seed
 * with a constant, and some also mix in KeyTable entries chosen by index. The result is returned
 * as an Intent.
 */
package orion.acquila.libra.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class BroadcastRegistrar {
    public static int defaultBufferSize = 16384;

    /**
     * Expects args in this order: Context, BroadcastReceiver, IntentFilter, String, Handler,
     * Integer.
     */
    public static Object dispatch(int selector, Object... args) throws Throwable {
        // Proceeds only when the remainder is 1. Java's % gives the remainder the sign of
        // selector, so a negative selector never yields 1 against a positive divisor.
        if (selector % (MersenneRandom.nextInt() ^ 0xeaea77f8) != 1) {
            return null;
        }
        int receiverIndex = 0;
        Context context = (Context) args[0];
        BroadcastReceiver receiver = (BroadcastReceiver) args[1];
        IntentFilter filter = (IntentFilter) args[2];
        String broadcastPermission = (String) args[3];
        Handler scheduler = (Handler) args[4];
        // Unboxing means a null sixth argument throws NullPointerException.
        int flags = (Integer) args[5];
        int contextSeed = ScrambledRandom.nextInt();
        // The bitwise form equals contextSeed ^ 0x1aa1, cut to 16 bits.
        short contextKey = (short) ((~contextSeed | 0xffffe55e) & (contextSeed | 0x1aa1));
        int[] contextCodePoints = new int[23];
        CodePointReader contextReader = new CodePointReader("");
        int contextIndex = 0;
        while (contextReader.hasNext()) {
            int codePoint = contextReader.next();
            CharMapper mapper = CharMapper.of(codePoint);
            contextCodePoints[contextIndex] = mapper.fromValue(
                    mapper.toValue(codePoint) - (~contextIndex & contextKey | ~contextKey & contextIndex));
            contextIndex++;
        }
        Class<?> contextClass = Class.forName(new String(contextCodePoints, 0, contextIndex));
        short receiverSeed = (short) (StringDecryptor.getSeedInt() ^ 0x1615);
        int[] receiverCodePoints = new int[33];
        CodePointReader receiverReader = new CodePointReader("");
        while (receiverReader.hasNext()) {
            int codePoint = receiverReader.next();
            CharMapper mapper = CharMapper.of(codePoint);
            int value = mapper.toValue(codePoint);
            short key = KeyTable.values[receiverIndex % KeyTable.values.length];
            // (a & b) + (a | b) equals a + b, so offset is receiverSeed + receiverIndex.
            int offset = (receiverSeed & receiverIndex) + (receiverSeed | receiverIndex);
            receiverCodePoints[receiverIndex] = mapper.fromValue(value - (~key & offset | ~offset & key));
            int carry = 1;
            // Adds carry into receiverIndex bit by bit, which increments it by 1.
            while (carry != 0) {
                int partial = receiverIndex ^ carry;
                carry = (carry & receiverIndex) << 1;
                receiverIndex = partial;
            }
        }
        Class receiverClass = Class.forName(new String(receiverCodePoints, 0, receiverIndex));
        short filterOffset = (short) (SeededRandom.getSeedInt() ^ 0x936);
        int filterSeed = SeededRandom.getSeedInt();
        // Equals filterSeed ^ 0x119c, cut to 16 bits.
        short filterStep = (short) (~filterSeed & 0x119c | ~0x119c & filterSeed);
        int[] filterCodePoints = new int[28];
        CodePointReader filterReader = new CodePointReader("");
        int filterIndex = 0;
        while (filterReader.hasNext()) {
            int codePoint = filterReader.next();
            CharMapper mapper = CharMapper.of(codePoint);
            filterCodePoints[filterIndex] = mapper.fromValue(
                    mapper.toValue(codePoint) - (filterIndex * filterStep ^ filterOffset));
            filterIndex++;
        }
        Class filterClass = Class.forName(new String(filterCodePoints, 0, filterIndex));
        short permissionKey = (short) (StringDecryptor.getSeedInt() ^ 0x38c5);
        int permissionSeed = StringDecryptor.getSeedInt();
        Class permissionClass = Class.forName(NameDecoder.decode("", permissionKey,
                (short) (~permissionSeed & 0x1d14 | ~0x1d14 & permissionSeed)));
        int handlerSeed = SeedSource.randomInt();
        // Equals handlerSeed ^ 0xffffc035, cut to 16 bits.
        short handlerOffset = (short) ((~handlerSeed | 0x3fca) & (handlerSeed | 0xffffc035));
        short handlerStep = (short) (SeedSource.randomInt() ^ 0xffffd2ff);
        int[] handlerCodePoints = new int[18];
        CodePointReader handlerReader = new CodePointReader("");
        int handlerIndex = 0;
        while (handlerReader.hasNext()) {
            int codePoint = handlerReader.next();
            CharMapper mapper = CharMapper.of(codePoint);
            int value = mapper.toValue(codePoint);
            int scaled = handlerIndex * handlerStep;
            handlerCodePoints[handlerIndex] = mapper.fromValue(
                    ((scaled | handlerOffset) & (~scaled | ~handlerOffset)) + value);
            // (i & 1) + (i | 1) equals i + 1.
            handlerIndex = (handlerIndex & 1) + (handlerIndex | 1);
        }
        // The handler class is resolved inline. Order must match the arguments array below, and
        // both must match the target method's signature.
        Class[] parameterTypes = {receiverClass, filterClass, permissionClass,
                Class.forName(new String(handlerCodePoints, 0, handlerIndex)), int.class};
        Object[] arguments = {receiver, filter, broadcastPermission, scheduler, flags};
        int methodSeed = LcgRandom.nextInt();
        short methodOffset = (short) ((~methodSeed | 0x747) & (methodSeed | 0xfffff8b8));
        int methodStepSeed = LcgRandom.nextInt();
        short methodStep = (short) (~methodStepSeed & ~0x5a1b | 0x5a1b & methodStepSeed);
        int[] methodCodePoints = new int[16];
        CodePointReader methodReader = new CodePointReader("");
        int methodIndex = 0;
        while (methodReader.hasNext()) {
            int codePoint = methodReader.next();
            CharMapper mapper = CharMapper.of(codePoint);
            int value = mapper.toValue(codePoint);
            short key = KeyTable.values[methodIndex % KeyTable.values.length];
            // This loop adds methodOffset to itself, so doubled ends as 2 * methodOffset.
            int carry = methodOffset;
            int doubled = carry;
            while (carry != 0) {
                int partial = doubled ^ carry;
                carry = (carry & doubled) << 1;
                doubled = partial;
            }
            int scaled = methodIndex * methodStep;
            // + binds tighter than ^, so this is (key ^ (doubled + scaled)) + value.
            methodCodePoints[methodIndex] = mapper.fromValue((key ^ (doubled & scaled) + (scaled | doubled)) + value);
            methodIndex = (methodIndex | 1) + (methodIndex & 1);
        }
        // getMethod finds only public methods, including inherited ones, and throws
        // NoSuchMethodException if none matches.
        Method method = contextClass.getMethod(new String(methodCodePoints, 0, methodIndex), parameterTypes);
        Object result;
        try {
            method.setAccessible(true);
            result = method.invoke(context, arguments);
        } catch (InvocationTargetException e) {
            // Rethrows the target's own exception rather than the reflective wrapper.
            throw e.getCause();
        }
        // A null result passes the cast, while any non-Intent result throws ClassCastException.
        return (Intent) result;
    }

    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter,
            String broadcastPermission, Handler scheduler, int flags) throws Throwable {
        return (Intent) dispatch(105867, context, receiver, filter, broadcastPermission, scheduler, flags);
    }


}
