/*
 * Declares an empty public class with no fields or methods.
 */
package orion.acquila.libra.support;

public class PlaceholderHolder3 {}
