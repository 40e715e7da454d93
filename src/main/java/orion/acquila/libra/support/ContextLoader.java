/*
 * Turns a Context and a string into another Context by calling a method through reflection. The
 * method's declaring class, parameter type and name are all rebuilt at run time from coded text.
 * resolveContext passes a fixed opcode to reflectContextCall, which picks its branch from the
 * opcode and a PcgRandom value. Each name is built by reading codes from a CodeReader, adjusting
 * them through IntCodec with a key from a seed source, and turning the result into a String; the
 * found method is then invoked on the given Context.
 */
package orion.acquila.libra.support;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ContextLoader {

    /**
     * Returns null when the fixed opcode does not land on case 1.
     */
    public static Context resolveContext(final Context ctx, final String arg) throws Throwable {
       return (Context) reflectContextCall(100943, ctx, arg);
    }

    /**
     * For case 1, args[0] must be a Context and args[1] a String; any other branch returns null
     * without reading args.
     */
    public static Object reflectContextCall(final int opcode, Object... args) throws Throwable {
        switch (opcode % (PcgRandom.nextInt() ^ 0xeaea77f8)){
            case 1:
                Context ctx = (Context) args[0];
                String arg = (String) args[1];

                // decode the name of the class declaring the target method
                int classSeed = SeedGenerator.getSeedInt();
                // The key comes from the current seed, so the decoded name is right only when the
                // seed source returns the value the coded text was built for.
                short classKey = (short) (~classSeed & ~0x4bdc | 0x4bdc & classSeed);
                int[] classCodes = new int[23];
                CodeReader classReader = new CodeReader("");
                int classLength = 0;
                // The coded class name must fit the 23 slots of classCodes.
                while (classReader.hasMore()) {
                    int code = classReader.nextCode();
                    IntCodec codec = IntCodec.select(code);
                    // Each code point is the read code, passed through decrement and then shifted
                    // by twice the key plus its position.
                    classCodes[classLength] = codec.encode(codec.decrement(code) + (classKey + classKey + classLength));
                    classLength++;
                }
                Class<?> clazz = Class.forName(new String(classCodes, 0, classLength));

                // decode the name of the parameter type
                int paramSeed = ScrambledRandom.nextInt2();
                short paramKey = (short) ((~paramSeed | 0x1aa7) & (paramSeed | 0xffffe558));
                int[] paramCodes = new int[16];
                CodeReader paramReader = new CodeReader("");
                int paramLength = 0;
                while (paramReader.hasMore()) {
                    int code = paramReader.nextCode();
                    IntCodec codec = IntCodec.select(code);
                    paramCodes[paramLength] = codec.encode(codec.decrement(code) - (~paramLength & paramKey | ~paramKey & paramLength));
                    paramLength++;
                }
                Class<?> paramClass = Class.forName(new String(paramCodes, 0, paramLength));

                Class<?>[] paramTypes = {paramClass} ;
                Object[] args1 = {arg} ;

                // decode the name of the method to call on the context
                int methodSeed = SeedGenerator.getSeedInt();
                short methodKey = (short) ((~methodSeed | 0x7816) & (methodSeed | 0xffff87e9));
                int[] methodCodes = new int[21];
                CodeReader methodReader = new CodeReader("");
                int methodLength = 0;
                while (methodReader.hasMore()) {
                    int code = methodReader.nextCode();
                    IntCodec codec = IntCodec.select(code);
                    short mask = KeyTable.keyTable[methodLength % KeyTable.keyTable.length];
                    int offset = methodKey + methodLength;
                    methodCodes[methodLength] = codec.encode(codec.decrement(code) - ((~mask | ~offset) & (mask | offset)));
                    methodLength++;
                }
                String methodName = new String(methodCodes, 0, methodLength);
                // getMethod finds only public methods, inherited ones included, whose single
                // parameter has exactly the decoded type.
                Method method = clazz.getMethod(methodName, paramTypes);
                Object result;
                try {
                    method.setAccessible(true);
                    // ctx is the receiver and arg the single argument.
                    result = method.invoke(ctx, args1);
                } catch (InvocationTargetException ex) {
                    // Unwrapping means callers see the exception the target method threw, not the
                    // reflection wrapper.
                    throw ex.getCause();
                }


                // A non-Context result throws ClassCastException, and a null result comes back as
                // null.
                return (Context) result;
        }
        return null;
    }


}
