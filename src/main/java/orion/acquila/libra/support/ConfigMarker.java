/*
 * Declares an annotation type with no members; because no retention is given, it defaults to class
 * retention, so reflection at runtime cannot see it.
 */
package orion.acquila.libra.support;

public @interface ConfigMarker {
}
