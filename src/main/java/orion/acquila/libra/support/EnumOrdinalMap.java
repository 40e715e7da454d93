/*
 * Declares a package-private class with no fields or methods, so it carries only the implicit
 * default constructor.
 */
package orion.acquila.libra.support;

class EnumOrdinalMap {
}
