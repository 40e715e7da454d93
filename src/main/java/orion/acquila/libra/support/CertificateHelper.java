package orion.acquila.libra.support;

public class CertificateHelper {


    /** Instantiates a new Certificate helper. */
    private CertificateHelper() {

    }

    public String getDisplayValue() {
        return "";
    }

    private static int seedState = 0xda77045;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }


}
