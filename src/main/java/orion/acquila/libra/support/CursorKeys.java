package orion.acquila.libra.support;

/* Walks the code points of a text. */
public class CursorKeys {
    public static int value() {
        return PcgRandom.nextInt();
    }
}
