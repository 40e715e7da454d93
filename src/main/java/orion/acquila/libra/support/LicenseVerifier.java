package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class LicenseVerifier {
    public static boolean isLicensed() {
        return false;
    }
}
