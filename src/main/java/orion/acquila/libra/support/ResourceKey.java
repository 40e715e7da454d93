package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class ResourceKey {
    public String toString() {
        return "";
    }
}
