package orion.acquila.libra.support;

/**
 * Exception type that cannot be instantiated; its constructor always throws.
 */
public class BlockedException extends CryptoException {
    public BlockedException() {
        throw new RuntimeException();
    }
}
