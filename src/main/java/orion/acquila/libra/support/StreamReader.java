package orion.acquila.libra.support;

import java.io.InputStream;
import java.nio.ByteBuffer;

/* Walks the code points of a text. */
public class StreamReader {
    public static ByteBuffer readAll(InputStream a0) {
        return null;
    }
}
