/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package orion.acquila.libra.support;

public class EmptyMarker2 {
}
