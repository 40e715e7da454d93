package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class HostSession {
    public static HostSession access$52000(int a0) {
        return new HostSession();
    }

    public Object transform(byte[] a0, boolean a1) {
        return null;
    }
}
