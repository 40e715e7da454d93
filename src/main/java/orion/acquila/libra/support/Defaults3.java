/*
 * A final class with no members; the private constructor stops it from being created.
 */
package orion.acquila.libra.support;

public final class Defaults3  {
    private Defaults3() {}
}
