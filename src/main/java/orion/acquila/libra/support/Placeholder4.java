package orion.acquila.libra.support;

/**
 * Empty class placeholder.
 */
public class Placeholder4 {
}
