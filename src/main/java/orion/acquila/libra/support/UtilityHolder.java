package orion.acquila.libra.support;

/**
 * Container class.
 */
public final class UtilityHolder {
    /**
     * Private constructor.
     */
    private UtilityHolder() {
    }

}
