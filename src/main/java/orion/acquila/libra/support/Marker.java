package orion.acquila.libra.support;

public class Marker {

    public static void mark(int a0) {
    }


}
