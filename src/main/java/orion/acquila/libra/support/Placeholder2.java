/*
 * Declares an empty public class with no members of its own.
 */
package orion.acquila.libra.support;

public class Placeholder2 {
}
