package orion.acquila.libra.support;

import java.io.File;

/* State that the SoftPOS support code reads and writes. */
public class SecondaryCertPath {
    public static Object apply(File a0) {
        return null;
    }
}
