/*
 * Converts a File to its java.nio Path.
 */
package orion.acquila.libra.support;

import java.io.File;
import java.nio.file.Path;

public final class FileUtils3 {
    public static Path toPath(File file) {
        return file.toPath();
    }
}
