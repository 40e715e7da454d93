package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class InitOutcome {
    public static InitOperation INITIALIZED;
    public static InitOperation VERIFIED;
}
