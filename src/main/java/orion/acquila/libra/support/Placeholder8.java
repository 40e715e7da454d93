/*
 * Declares an empty final class with no fields or methods.
 */
package orion.acquila.libra.support;

public final class Placeholder8 {
}
