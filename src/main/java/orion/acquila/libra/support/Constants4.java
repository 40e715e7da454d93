package orion.acquila.libra.support;

public final class Constants4 {
    private Constants4() {
        // Private constructor to prevent instantiation
    }
}
