package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class ManagerState {
    public static SoftPosManager sharedState;
    public static String sharedValue;
}
