package orion.acquila.libra.support;

/* Walks the code points of a text. */
public class IntStream {
}
