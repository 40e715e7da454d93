/*
 * Resolves a Context from a given one by reflection. A selector-driven switch decodes a class name
 * and a method name from code points, looks up that public no-argument method, invokes it on the
 * supplied context and returns the result as a Context. Lookup and access failures reach the
 * caller, and an exception thrown by the invoked method is unwrapped from
 * InvocationTargetException before it is rethrown.
 */
package orion.acquila.libra.support;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ContextResolver {

    public static double zeroValue = 0.0d;

    public static Context resolve(Context ctx) throws Throwable {
        // Passes a fixed selector; whether this reaches the reflective case depends on the divisor
        // computed in invokeStatic, and any other case returns null.
        return (Context)invokeStatic(105868, ctx);
    }

    // Looks up a no-argument method on a decoded class name and invokes it on the given context.
    public static Object invokeStatic(int switchSel, Object... args) throws Throwable
    {
        // Java's % takes the sign of the dividend, so a positive selector gives a non-negative
        // remainder; a divisor of zero would throw ArithmeticException.
        switch (switchSel % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 2:
                Context context = (Context)args[0];
                short classKey = (short) (PcgRandom.nextInt() ^ 0x7a9e);
                // The buffer caps the class name at 23 code points; each is decoded by subtracting
                // the table entry XORed with the key plus the position.
                int[] classCodes = new int[23];
                CodePointIterator classReader = new CodePointIterator("");
                int classLength = 0;
                while (classReader.hasNext()) {
                    int code = classReader.next();
                    CharCodec codec = CharCodec.forCode(code);
                    int value = codec.toValue(code);
                    short shift = ShiftTable.values[classLength % ShiftTable.values.length];
                    classCodes[classLength] = codec.fromValue(value - (shift ^ (classKey + classLength)));
                    classLength++;
                }
                // Raises ClassNotFoundException if the decoded name matches no class.
                Class<?> target = Class.forName(new String(classCodes, 0, classLength));
                short nameKey = (short) (ZeroedSeed.value() ^ 0x683d);
                short nameStep = (short) (ZeroedSeed.value() ^ 0x6c52);
                int[] nameCodes = new int[35];
                CodePointIterator nameReader = new CodePointIterator("");
                int nameLength = 0;
                while (nameReader.hasNext()) {
                    int code = nameReader.next();
                    CharCodec codec = CharCodec.forCode(code);
                    int value = codec.toValue(code);
                    nameCodes[nameLength] = codec.fromValue(value - ((nameLength * nameStep) ^ nameKey));
                    nameLength++;
                }
                // getMethod finds only public methods, inherited ones included, and raises
                // NoSuchMethodException otherwise.
                Method method = target.getMethod(new String(nameCodes, 0, nameLength), new Class[0]);
                Object result;
                try {
                    method.setAccessible(true);
                    result = method.invoke(context, new Object[0]);
                } catch (InvocationTargetException e) {
                    // Rethrows the method's own exception, so callers see it instead of the
                    // reflection wrapper.
                    throw e.getCause();
                }
                // A non-null result that is not a Context raises ClassCastException here; a null
                // result passes through.
                return (Context)result;
            default:
                return null;
        }
    }


}
