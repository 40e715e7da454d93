/*
 * Has no members; the private constructor and the final modifier prevent instances and subclasses.
 */
package orion.acquila.libra.support;

public final class StaticHelpers {

    private StaticHelpers() {

    }

}
