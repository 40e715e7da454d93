package orion.acquila.libra.support;

import java.io.File;
import java.io.InputStream;

/* Walks the code points of a text. */
public class StreamUtils {
    public static void writeStreamToZip(InputStream a0, File a1) {
    }
}
