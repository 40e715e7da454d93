package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class AppInfoCollector {
    public AppInfo collect(CollectionContext a0) {
        return null;
    }
}
