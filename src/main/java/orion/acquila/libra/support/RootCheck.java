package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class RootCheck {
    public static boolean isRoot(AbiType a0) {
        return false;
    }
}
