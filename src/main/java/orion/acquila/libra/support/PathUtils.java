/*
 * Converts a java.io.File to a java.nio Path by calling File.toPath.
 */
package orion.acquila.libra.support;

import java.io.File;
import java.nio.file.Path;

public final class PathUtils {

    public static Path toPath(File file) {
        return file.toPath();
    }
}
