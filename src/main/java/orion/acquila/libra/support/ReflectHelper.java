/*
 * Holds reflection helpers built around resolveFlags. It combines two masks, gates the result
 * through FlagCheck, resolves a class and a one-int-parameter static method from decoded names,
 * and calls that method with the mask. A true result leads to two static-field lookups whose
 * values feed a handler taken from the registry. Every throwable raised inside resolveFlags leaves
 * through sneakyThrow without wrapping or a throws clause.
 */
package orion.acquila.libra.support;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;

public final class ReflectHelper {

    /**
     * Combines the two masks and, if the combination is accepted, asks a reflectively resolved
     * static method whether it applies. When it does, bits 0x85 are added to the flags and a
     * handler found through static fields is applied to the mask. Bit 2 is always set on the result.
     */
    public static int resolveFlags(int first, int second, int flags, HandlerRegistry registry, boolean usePrimaryLookup) {
        try {
            // XOR of the inputs; equal inputs give 0, which FlagCheck judges like any other mask.
            int mask = first ^ second;
            if (!FlagCheck.accepts(mask)) {
                // A rejected mask skips every reflective step but still gets bit 2.
                return flags | 2;
            }
            Object handlerArgument = null;
            Object accepted;
            // Both branches do the same work, resolving a class name of at most 25 code points and
            // a method name of at most 2 that takes one int parameter, but they decode the names
            // with different keys.
            if (usePrimaryLookup) {
                short base = (short) (ConfigSource.nextInt3() ^ 0xfffff504);
                short step = (short) (ConfigSource.nextInt3() ^ 0xffff8039);
                int[] classChars = new int[25];
                CodePointReader classReader = new CodePointReader("");
                int classCount = 0;
                while (classReader.hasNext()) {
                    int codePoint = classReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int value = codec.toValue(codePoint);
                    // KeyTable.keys is used cyclically by position, so names longer than the table
                    // wrap back to its first entry.
                    short key = KeyTable.keys[classCount % KeyTable.keys.length];
                    classChars[classCount] = codec.fromValue(value - (key ^ (classCount * step + base)));
                    classCount++;
                }
                // Class.forName initializes the class if needed; a missing class throws
                // ClassNotFoundException, which reaches the outer catch.
                Class<?> target = Class.forName(new String(classChars, 0, classCount));
                Class<?>[] parameterTypes = {int.class};
                Object[] arguments = {mask};
                int mixed = EntropyProvider.getEntropyInt() ^ 0x0d9f5f41;
                short salt = (short) (ScrambledRandom.nextInt2() ^ 0xffff9675);
                short multiplier = (short) (mixed ^ ScrambledRandom.nextInt2());
                int[] methodChars = new int[2];
                CodePointReader methodReader = new CodePointReader("");
                int methodCount = 0;
                while (methodReader.hasNext()) {
                    int codePoint = methodReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int value = codec.toValue(codePoint);
                    methodChars[methodCount] = codec.fromValue(((methodCount * multiplier) ^ salt) + value);
                    methodCount++;
                }
                Method method = target.getDeclaredMethod(new String(methodChars, 0, methodCount), parameterTypes);
                try {
                    // setAccessible allows a non-public method to be called; the null receiver
                    // means the method must be static.
                    method.setAccessible(true);
                    accepted = method.invoke(null, arguments);
                } catch (InvocationTargetException e) {
                    // Unwrapping rethrows the target method's own exception instead of the
                    // reflection wrapper, and the outer catch passes it on unchanged.
                    throw e.getCause();
                }
            } else {
                int seed = PcgRandom.nextInt() ^ 0xeaea68ff;
                short base = (short) (AlgorithmBattery.getMode() ^ 0x26e6);
                short step = (short) (seed ^ AlgorithmBattery.getMode());
                int[] classChars = new int[25];
                CodePointReader classReader = new CodePointReader("");
                int classCount = 0;
                while (classReader.hasNext()) {
                    int codePoint = classReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int value = codec.toValue(codePoint);
                    short key = KeyTable.keys[classCount % KeyTable.keys.length];
                    classChars[classCount] = codec.fromValue((key ^ (base + base + classCount * step)) + value);
                    classCount++;
                }
                Class<?> target = Class.forName(new String(classChars, 0, classCount));
                Class<?>[] parameterTypes = {int.class};
                Object[] arguments = {mask};
                short salt = (short) ((SeedSource.nextSeed() ^ 0x5e346294) ^ AlgorithmBattery.getMode());
                int[] methodChars = new int[2];
                CodePointReader methodReader = new CodePointReader("");
                int methodCount = 0;
                while (methodReader.hasNext()) {
                    int codePoint = methodReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int value = codec.toValue(codePoint);
                    short key = KeyTable.keys[methodCount % KeyTable.keys.length];
                    methodChars[methodCount] = codec.fromValue(((salt + salt + methodCount) ^ key) + value);
                    methodCount++;
                }
                Method method = target.getDeclaredMethod(new String(methodChars, 0, methodCount), parameterTypes);
                try {
                    method.setAccessible(true);
                    accepted = method.invoke(null, arguments);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
            // The resolved method must return a boolean, otherwise this cast throws.
            if ((Boolean) accepted) {
                // Worked example: flags 0x10 becomes 0x95 here and 0x97 at the return.
                flags = flags | 0x85;
                short keyBase = (short) (SaltSource.nextSalt() ^ 0x46c3);
                short keyOffset = (short) (SaltSource.nextSalt() ^ 0x183);
                int[] keyClassChars = new int[25];
                CodePointReader keyClassReader = new CodePointReader("");
                int keyClassCount = 0;
                while (keyClassReader.hasNext()) {
                    int codePoint = keyClassReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int value = codec.toValue(codePoint);
                    keyClassChars[keyClassCount] = codec.fromValue(keyBase + keyClassCount + value + keyOffset);
                    keyClassCount++;
                }
                String keyClassName = new String(keyClassChars, 0, keyClassCount);
                String keyFieldName = StringDecodingProvider.decodeString("", (short) (MaskSource.nextMask() ^ 0x33d3));
                Object registryKey = null;
                // A failed lookup leaves the key null
                try {
                    Field field = Class.forName(keyClassName).getDeclaredField(keyFieldName);
                    field.setAccessible(true);
                    registryKey = field.get(null);
                } catch (Throwable ignored) {
                }
                // Called even when the key lookup failed, in which case the registry receives
                // null.
                FlagHandler handler = registry.handlerFor((HandlerKey) registryKey);
                short argumentBase = (short) (ConfigSource.nextInt3() ^ 0xffff8bff);
                short argumentOffset = (short) (ConfigSource.nextInt3() ^ 0xffffabb4);
                int[] argumentClassChars = new int[25];
                CodePointReader argumentClassReader = new CodePointReader("");
                int argumentClassCount = 0;
                while (argumentClassReader.hasNext()) {
                    int codePoint = argumentClassReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int value = codec.toValue(codePoint);
                    argumentClassChars[argumentClassCount] = codec.fromValue(argumentBase + argumentClassCount + value - argumentOffset);
                    argumentClassCount++;
                }
                String argumentClassName = new String(argumentClassChars, 0, argumentClassCount);
                short shift = (short) (ConfigSource.nextInt3() ^ 0xfffffb9d);
                int[] argumentFieldChars = new int[2];
                CodePointReader argumentFieldReader = new CodePointReader("");
                int argumentFieldCount = 0;
                while (argumentFieldReader.hasNext()) {
                    int codePoint = argumentFieldReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    argumentFieldChars[argumentFieldCount] = codec.fromValue(codec.toValue(codePoint) - (shift + argumentFieldCount));
                    argumentFieldCount++;
                }
                String argumentFieldName = new String(argumentFieldChars, 0, argumentFieldCount);
                // A failed lookup leaves the argument null
                try {
                    Field field = Class.forName(argumentClassName).getDeclaredField(argumentFieldName);
                    field.setAccessible(true);
                    handlerArgument = field.get(null);
                } catch (Throwable ignored) {
                }
                // Receives the argument field's value, or null if that lookup failed, together
                // with the combined mask.
                handler.apply((HandlerArgument) handlerArgument, mask);
            }
            return flags | 2;
        } catch (Throwable t) {
            // sneakyThrow never returns; the throw keyword only satisfies the compiler's check
            // that every path ends.
            throw sneakyThrow(t);
        }
    }

    public static Path fileToPath(File file) {
        return file.toPath();
    }

    // Rethrows any throwable as is, without wrapping it or declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable leaves as it is, and
        // checked exceptions need no throws clause at callers.
        throw (T) thrown;
    }

    public static int invokeByName(int a0, int a1, int a2, JsonStore3 a3, boolean a4) {
        return a0;
    }


}
