package orion.acquila.libra.support;

/**
 * Declares an empty package-private class with no members or behavior.
 */
class SwitchMapHolder2 {
}
