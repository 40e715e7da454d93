/*
 * Declares an empty class with no fields, methods or explicit constructor.
 */
package orion.acquila.libra.support;

public class EmptyHolder {}
