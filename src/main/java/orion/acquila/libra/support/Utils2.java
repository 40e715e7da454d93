/*
 * Holds no members, and the private constructor blocks instances.
 */
package orion.acquila.libra.support;

public final class Utils2 {

    private Utils2() {
    }
}
