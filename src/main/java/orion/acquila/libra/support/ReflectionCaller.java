package orion.acquila.libra.support;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectionCaller {

    public static int callCount = 0;

    public static Object invokeStringMethod(int selector, Object... args) throws Throwable {
        if (selector % (PcgRandom.nextInt() ^ 0xeaea77f8) != 2) return null;
        final Context context = (android.content.Context) args[0];
        final String data = (java.lang.String) args[1];
        // decode the target class name; additions are done by carry propagation
        short classKey = (short)(ScrambledRandom.nextInt2() ^ 0xffff9e57);
        int classSeed = ScrambledRandom.nextInt2();
        short classStep = (short) ((~classSeed | 0x7f5e) & (classSeed | 0xffff80a1));
        int[] classChars = new int[23];
        CharCursor classCursor = new CharCursor("");
        int classLength = 0;
        while (classCursor.hasNext()) {
            final int encoded = classCursor.nextChar();
            IntCodec codec = IntCodec.select(encoded);
            int value = codec.decrement(encoded);
            short key = KeyTable.keyTable[classLength % KeyTable.keyTable.length];
            int carry = classKey;
            int sum = carry;
            while (carry != 0) {
                int next = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = next;
            }
            int offset = classLength * classStep;
            while (offset != 0) {
                int next = sum ^ offset;
                offset = (offset & sum) << 1;
                sum = next;
            }
            int mixed = ~key & sum | ~sum & key;
            while (value != 0) {
                int next = mixed ^ value;
                value = (value & mixed) << 1;
                mixed = next;
            }
            classChars[classLength] = codec.increment(mixed);
            int one = 1;
            while (one != 0) {
                int next = classLength ^ one;
                one = (classLength & one) << 1;
                classLength = next;
            }
        }
        final Class<?> classObj = Class.forName(new java.lang.String(classChars, 0, classLength));
        // decode the parameter type name
        short paramKey = (short)(SeededRandom.getSeedInt() ^ 0x24c9);
        int[] paramChars = new int[16];
        CharCursor paramCursor = new CharCursor("");
        int paramLength = 0;
        while (paramCursor.hasNext()) {
            final int encoded = paramCursor.nextChar();
            IntCodec codec = IntCodec.select(encoded);
            int value = codec.decrement(encoded);
            short key = KeyTable.keyTable[paramLength % KeyTable.keyTable.length];
            int sum = paramKey + paramKey;
            int carry = paramLength;
            while (carry != 0) {
                int next = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = next;
            }
            int mixed = (~key | ~sum) & (key | sum);
            while (value != 0) {
                int next = mixed ^ value;
                value = (value & mixed) << 1;
                mixed = next;
            }
            paramChars[paramLength] = codec.increment(mixed);
            int one = 1;
            while (one != 0) {
                int next = paramLength ^ one;
                one = (paramLength & one) << 1;
                paramLength = next;
            }
        }
        final Class paramClasses[] = {Class.forName(new java.lang.String(paramChars, 0, paramLength))};
        final Object argValues[] = {data};
        // decode the method name
        int methodSeed = MersenneRandom.nextInt();
        short methodKey = (short)(xor(methodSeed, 0x452f));
        int offsetSeed = MersenneRandom.nextInt();
        short methodOffset = (short)(xor(offsetSeed, 0x4685));
        int[] methodChars = new int[19];
        CharCursor methodCursor = new CharCursor("");
        int methodLength = 0;
        while (methodCursor.hasNext()) {
            final int encoded = methodCursor.nextChar();
            IntCodec codec = IntCodec.select(encoded);
            methodChars[methodLength] = codec.increment((methodKey & methodLength) + (methodKey | methodLength) + codec.decrement(encoded) + methodOffset);
            methodLength = (methodLength | 1) + (methodLength & 1);
        }
        final Method methodObj = classObj.getMethod(new java.lang.String(methodChars, 0, methodLength), paramClasses);
        Object result;
        try {
            methodObj.setAccessible(true);
            result = methodObj.invoke(context, argValues);

        } catch (InvocationTargetException e) {
            throw e.getCause();

        }
        return ((Integer) result).intValue();

    }

    public static int invokeIntMethod(Context ctx, String data) throws Throwable {
        return (Integer) invokeStringMethod((int) (2464), ctx, data);

    }

    public static int xor(int x, int y) {
        return (int) ((int) ((x | y) & (~(x & y))));

    }

    public static int counter = nextState();

    public static void reportEvent(int a0) {
    }

    private static int seedState = 0x2d6855a1;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }


}
