/*
 * Reads a whole file into a new byte array through Files.readAllBytes and lets any IOException
 * reach the caller.
 */
package orion.acquila.libra.support;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FileBytes {
    public static byte[] read(Path path) throws IOException {
        return Files.readAllBytes(path);
    }
}
