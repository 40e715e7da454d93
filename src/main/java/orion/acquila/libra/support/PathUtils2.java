/*
 * Static holder for a ratio, a label and a text field shared process-wide, plus toPath, which
 * converts a File to a Path.
 */
package orion.acquila.libra.support;

import java.io.File;
import java.nio.file.Path;

public final class PathUtils2 {

    public static double ratio = 0.0;
    public static String label = "";

    public static Path toPath(File file) {
        return file.toPath();
    }

    public static String text;


}
