package orion.acquila.libra.support;

import dalvik.system.PathClassLoader;

/* State that the SoftPOS support code reads and writes. */
public class ClassLoaderSwapper {
    public static void replaceContextClassLoader(PathClassLoader a0) {
    }
}
