/*
 * Offers a static file read and a static routine that builds a class name and a method name from
 * code points, then calls that no-argument static method reflectively.
 */
package orion.acquila.libra.support;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ReflectiveLoader {

    /**
     * Reads the whole file into memory at once; I/O failures surface as IOException.
     */
    public static byte[] readBytes(Path path) throws IOException {
        return Files.readAllBytes(path);
    }

    // Resolves a class and a no-argument static method by decoded names and invokes it
    public static void invokeHidden() throws Throwable {
        int seed = SeedSource.randomInt();
        // Reduces to seed ^ 0xffff8376, which keeps seed ^ 0x8376 after the cast; each class-name
        // character then shifts by key ^ position.
        short key = (short) ((~seed | 0x7c89) & (seed | 0xffff8376));
        int[] classNameCodes = new int[25];
        CodePointReader reader = new CodePointReader("");
        int classNameLength = 0;
        while (reader.hasNext()) {
            int code = reader.next();
            GlyphMapper mapper = GlyphMapper.forCode(code);
            classNameCodes[classNameLength] = mapper.encode(mapper.decode(code) + (key ^ classNameLength));
            classNameLength++;
        }
        Class<?> target = Class.forName(new String(classNameCodes, 0, classNameLength));
        Class[] parameterTypes = new Class[0];
        Object[] arguments = new Object[0];
        // ConfigSource is read twice, once for methodKey and once for the mask, and methodMask
        // equals entropy ^ config, so the order of these calls fixes which value lands where.
        int entropy = Entropy.nextEntropy() ^ 0xd402519d;
        short methodKey = (short) (ConfigSource.configValue() ^ 0x1811);
        int config = ConfigSource.configValue();
        short methodMask = (short) (entropy & ~config | ~entropy & config);
        int[] methodNameCodes = new int[5];
        CodePointReader methodReader = new CodePointReader("");
        int methodNameLength = 0;
        while (methodReader.hasNext()) {
            int code = methodReader.next();
            GlyphMapper mapper = GlyphMapper.forCode(code);
            // Each method-name character is lowered by key plus position and then by the mask; the
            // buffer holds at most 5 code points.
            methodNameCodes[methodNameLength] = mapper.encode(mapper.decode(code) - (methodKey + methodNameLength) - methodMask);
            methodNameLength++;
        }
        Method method = target.getDeclaredMethod(new String(methodNameCodes, 0, methodNameLength), parameterTypes);
        try {
            method.setAccessible(true);
            method.invoke(null, arguments);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
