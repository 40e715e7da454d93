/*
 * Moshi adapter that maps OutcomeType to and from a JSON integer, plus a reflective helper. The
 * @FromJson and @ToJson methods pass fixed opcodes into dispatchOutcome. Its first case looks a
 * constant up by ordinal, and its second returns the enum's i field. callStringMethod decodes a
 * class name and a method name, calls that static method with one int and returns the result as a
 * String.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.outcome.OutcomeType;
import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OutcomeAdapter {
    
    public static String callStringMethod(int value) throws Throwable {
        short classMask = (short) (ScrambledRandom.nextInt2() ^ 0xffff84ba);
        int classSeed = ScrambledRandom.nextInt2();
        // The shift is the low 16 bits of seed ^ 0xffffe030, subtracted together with the mask and
        // the position.
        short classShift = (short) ((~classSeed | 0x1fcf) & (classSeed | 0xffffe030));
        int[] classCodes = new int[25];
        CharCursor classCursor = new CharCursor("");
        int classLength = 0;
        while (classCursor.hasNext()) {
            int code = classCursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int dec = codec.decrement(code);
            classCodes[classLength] = codec.increment(dec - (classMask + classLength) - classShift);
            classLength++;
        }
        Class<?> clazz = Class.forName(new String(classCodes, 0, classLength));
        // The target must be a static method whose single parameter is a primitive int, not
        // Integer.
        Class<?>[] parameterTypes = {int.class};
        Object[] arguments = {value};
        short methodMask = (short) (ScrambledRandom.nextInt2() ^ 0xf260a4b9 ^ SeededRandom.getSeedInt());
        short methodShift = (short) (SeededRandom.getSeedInt() ^ 0x3e9);
        int[] methodCodes = new int[6];
        CharCursor methodCursor = new CharCursor("");
        int methodLength = 0;
        while (methodCursor.hasNext()) {
            int code = methodCursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            methodCodes[methodLength] = codec.increment(codec.decrement(code) - (methodMask + methodLength) + methodShift);
            methodLength++;
        }
        Method method = clazz.getDeclaredMethod(new String(methodCodes, 0, methodLength), parameterTypes);
        Object result;
        try {
            method.setAccessible(true);
            result = method.invoke(null, arguments);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // A non-String result would make this cast throw ClassCastException.
        return (String) result;
    }
    
    private Object dispatchOutcome(int op, Object... args) {
        // Which case runs depends on the modulus derived from PcgRandom; unmatched opcodes give
        // null.
        switch (op % (0xeaea77f8 ^ PcgRandom.nextInt())) {
            case 1: {
                int value = (int) args[0];
                // values() is indexed directly, so 0 yields the first constant and any number
                // outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException.
                return OutcomeType.values()[value];
            }
            case 2: {
                return ((OutcomeType) args[0]).i;
            }
            default:
                return null;
        }
    }
    
    public Object invoke(int op, Object... args) {
        return dispatchOutcome(op, args);
    }
    
    @FromJson
    OutcomeType parseOutcome(int json) {
        return (OutcomeType) dispatchOutcome(83709, json);
    }
    
    @ToJson
    int serializeOutcome(OutcomeType value) {
        // The cast unboxes the result, so the selected case must return a non-null Integer.
        return (int) dispatchOutcome(70169, value);
    }
    


}
