package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public interface Environment {
    void setEnvironmentType(EnvironmentType a0);
}
