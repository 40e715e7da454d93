package orion.acquila.libra.support;

import java.io.File;

/* State that the SoftPOS support code reads and writes. */
public class SecondaryCertLoadPath {
    public static Object apply(File a0) {
        return null;
    }
}
