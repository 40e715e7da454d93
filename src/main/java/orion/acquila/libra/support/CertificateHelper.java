package orion.acquila.libra.support;

public class CertificateHelper {


    /** Instantiates a new Certificate helper. */
    private CertificateHelper() {

    }
}
