/*
 * Declares an empty public class with no members.
 */
package orion.acquila.libra.support;

public class PlaceholderHolder2 {
}
