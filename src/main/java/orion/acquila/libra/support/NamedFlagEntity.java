package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class NamedFlagEntity {
    public String enabled;
    public int id;
    public String name;
}
