package orion.acquila.libra.support;

import java.io.File;

/* State that the SoftPOS support code reads and writes. */
public class PluginLoader {
    public static file loadPlugin(File a0) {
        return null;
    }
}
