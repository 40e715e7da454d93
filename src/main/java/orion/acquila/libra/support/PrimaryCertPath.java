package orion.acquila.libra.support;

import java.io.File;
import java.nio.file.Path;

/* The path of a stored host-certificate file, as HostGateway reads it. */
public class PrimaryCertPath {
    public static Path apply(File file) {
        return file.toPath();
    }
}
