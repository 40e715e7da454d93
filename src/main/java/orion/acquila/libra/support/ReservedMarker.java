/*
 * Declares an empty class with no fields, methods or constructors of its own.
 */
package orion.acquila.libra.support;

public class ReservedMarker {
}
