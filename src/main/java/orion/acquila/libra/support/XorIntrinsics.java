package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class XorIntrinsics {
    public static void xorDecode(byte[] a0, byte[] a1, String a2) {
    }
}
