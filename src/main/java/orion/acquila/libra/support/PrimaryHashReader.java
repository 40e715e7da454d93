package orion.acquila.libra.support;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/* Reads a stored host-certificate file (or its hash) whole. */
public class PrimaryHashReader {
    public static byte[] apply(Path path) {
        try {
            return Files.readAllBytes(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
