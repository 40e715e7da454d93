package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class CertificateInstaller implements Runnable {
    public CertificateInstaller(ResponseCallback6 a0, Certificates a1) {
    }

    public CertificateInstaller() {
    }

    public static void invokeByName(String a0, String a1) {
    }

    public void run() {
    }
}
