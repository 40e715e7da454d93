/*
 * Enumerates the pieces of a path list split on File.pathSeparator. Both constructors go through
 * tokenize, which rejects null with IllegalArgumentException and replaces the public tokenizer.
 * nextElement and hasMoreElements read that tokenizer, so calling tokenize again restarts the
 * enumeration.
 */
package orion.acquila.libra.support;

import java.io.File;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class PathEnumeration implements Enumeration {
    public StringTokenizer tokenizer;

    // Tokenizes the value of a system property
    public PathEnumeration() throws IllegalArgumentException {
        int seed = SeedStream.nextInt3();
        // 0xfcfeb056 is ~0x3014fa9, so mask is seed ^ 0x3014fa9; the keys passed on are seed1 ^
        // 0x90b and mask ^ seed2, and an unset property gives null, which tokenize rejects.
        int mask = ~seed & 0x3014fa9 | 0xfcfeb056 & seed;
        int seed1 = PcgRandom.nextInt();
        int seed2 = PcgRandom.nextInt();
        tokenize(System.getProperty(ReflectiveTaskRunner3.decodeString("",
                (short) ((~seed1 | 0xfffff6f4) & (seed1 | 0x90b)), (short) (mask & ~seed2 | ~mask & seed2))));
    }

    public PathEnumeration(String path) throws IllegalArgumentException {
        tokenize(path);
    }

    public void tokenize(String path) throws IllegalArgumentException {
        if (path == null) {
            throw new IllegalArgumentException();
        }
        tokenizer = new StringTokenizer(path, File.pathSeparator);
    }

    @Override
    public String nextElement() {
        // Throws NoSuchElementException once the tokens run out; empty pieces between adjacent
        // separators are skipped.
        return tokenizer.nextToken();
    }

    @Override
    public boolean hasMoreElements() {
        return tokenizer.hasMoreElements();
    }
}
