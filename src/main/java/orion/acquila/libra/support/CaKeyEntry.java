package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class CaKeyEntry {
}
