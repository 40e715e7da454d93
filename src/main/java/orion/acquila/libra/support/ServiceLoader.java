package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ServiceLoader implements Runnable {
    public static String classNameKey;
    public static String fieldNameKey;
    public static String methodNameKey;
    public static String quaternaryNameKey;
    public static String quinaryNameKey;
    public static Object secondaryNameKey;
    public static String tertiaryNameKey;

    public ServiceLoader(ResultForwarder2 a0) {
    }

    public ServiceLoader() {
    }

    public void run() {
    }
}
