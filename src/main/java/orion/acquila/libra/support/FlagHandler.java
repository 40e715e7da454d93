package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class FlagHandler {
    public void apply(HandlerArgument a0, int a1) {
    }
}
