/*
 * Runnable that, on route 995, decodes a class name and a method name, reflectively calls that
 * no-argument static method, and calls refreshState on the SecurityTaskManager it returns; run()
 * supplies a fixed selector. A static mask helper and two static fields, counter and statusText,
 * sit alongside.
 */
package orion.acquila.libra.support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveTaskRunner2 implements Runnable{

    public static int counter = 0;

    ReflectiveTaskRunner2() {
    }

    /**
     * The two constants sum to 0xffffffff, so this is (value << 7) XOR 0xf357a541; for example
     * value 1 gives 0x80 ^ 0xf357a541 = 0xf357a5c1.
     */
    public static int mask(int value, long other) {
        int shifted = value << 7;
        return ~shifted & 0xf357a541 | 0xca85abe & shifted;
    }

    private Object invokeStaticTask(int selector, Object... args) {
        try {
            // Any route other than 995 returns null with no reflective call.
            if (selector % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
                return null;
            }
            int keySeed = PcgRandom.nextInt();
            // (~s & c | ~c & s) is s XOR c, so classKey is keySeed ^ 0x78ae and classStep is
            // stepSeed ^ 0x30dc, both cut to 16 bits.
            short classKey = (short) (~keySeed & 0x78ae | ~0x78ae & keySeed);
            int stepSeed = PcgRandom.nextInt();
            short classStep = (short) (~stepSeed & 0x30dc | ~0x30dc & stepSeed);
            // Decodes the name of the class holding the task factory
            int[] classChars = new int[25];
            CharCursor classCursor = new CharCursor("");
            int classLength = 0;
            while (classCursor.hasNext()) {
                int code = classCursor.next();
                CharMapper mapper = CharMapper.of(code);
                int decoded = mapper.toCode(code);
                short tableValue = KeyTable.values[classLength % KeyTable.values.length];
                int carry = classKey;
                int doubled = carry;
                // Carry loop that adds classKey to itself, leaving doubled equal to 2 * classKey,
                // with int wraparound.
                while (carry != 0) {
                    int sum = doubled ^ carry;
                    carry = (carry & doubled) << 1;
                    doubled = sum;
                }
                int offset = classLength * classStep;
                int mixed = (doubled & offset) + (offset | doubled);
                // (t | m) & (~t | ~m) is t XOR m, so character i becomes decoded + (KeyTable value
                // XOR (2 * classKey + i * classStep)).
                classChars[classLength] = mapper.fromCode(((tableValue | mixed) & (~tableValue | ~mixed)) + decoded);
                classLength++;
            }
            Class<?> cls = Class.forName(new String(classChars, 0, classLength));
            Class[] clsArr = new Class[0];
            Object[] arguments = new Object[0];
            int methodSeed = PcgRandom.nextInt();
            // Because 0xffffdb7b is ~0x2484, methodKey is ~(methodSeed ^ 0x2484), cut to 16 bits.
            short methodKey = (short) ((~methodSeed | 0xffffdb7b) & (methodSeed | 0x2484));
            // Decodes the name of the static factory method
            int[] methodChars = new int[2];
            CharCursor methodCursor = new CharCursor("");
            int methodLength = 0;
            while (methodCursor.hasNext()) {
                int code = methodCursor.next();
                CharMapper mapper = CharMapper.of(code);
                int decoded = mapper.toCode(code);
                short tableValue = KeyTable.values[methodLength % KeyTable.values.length];
                int carry = methodKey;
                int sum = carry;
                // The first carry loop doubles methodKey and the second adds methodLength, giving
                // 2 * methodKey + i.
                while (carry != 0) {
                    int next = sum ^ carry;
                    carry = (carry & sum) << 1;
                    sum = next;
                }
                int addend = methodLength;
                while (addend != 0) {
                    int next = sum ^ addend;
                    addend = (addend & sum) << 1;
                    sum = next;
                }
                methodChars[methodLength] = mapper.fromCode(((~tableValue | ~sum) & (tableValue | sum)) + decoded);
                int increment = 1;
                while (increment != 0) {
                    int next = methodLength ^ increment;
                    increment = (methodLength & increment) << 1;
                    methodLength = next;
                }
            }
            // getDeclaredMethod sees methods of any access declared on the class itself, but not
            // inherited ones; setAccessible lets a non-public one be invoked, and the null target
            // requires a static method.
            Method method = cls.getDeclaredMethod(new String(methodChars, 0, methodLength), clsArr);
            Object methodInvoker;
            try {
                method.setAccessible(true);
                methodInvoker = method.invoke(null, arguments);
            } catch (InvocationTargetException invocationException) {
                throw invocationException.getCause();
            }
            ((SecurityTaskManager) methodInvoker).refreshState();
            return null;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public Object dispatch(int selector, Object... args) {
        return invokeStaticTask(selector, args);
    }

    @Override
    public void run() {
        invokeStaticTask(15767);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static String statusText;


}
