package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class PinSdkHolder {
    public static PinSdkHolder access$60000(int a0) {
        return new PinSdkHolder();
    }
}
