package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public class BitMixer {
    public static int mix(int a0, int a1) {
        return a0;
    }
}
