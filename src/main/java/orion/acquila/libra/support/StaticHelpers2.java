/*
 * A final class with only a private constructor, so it can be neither instantiated from outside
 * nor subclassed.
 */
package orion.acquila.libra.support;

public final class StaticHelpers2 {
    private StaticHelpers2() {
    }
}
