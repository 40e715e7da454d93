package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ReportStatus {
    public static void reportStatus(int a0) {
    }
}
