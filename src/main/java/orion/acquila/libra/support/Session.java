package orion.acquila.libra.support;

public final class Session implements Runnable {

    public static String text = "";
    public static double amount = 0.0d;

    public static boolean isMarkerAt(byte[] data, int offset) {
        byte first = data[offset];
        if (first + 248 - (first | 0xf8) == 240) {
            byte third = data[offset + 2];
            if (third + 208 - (third | 0xd0) == 144) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void run() {
        ViewHelper.access$58500();
        return;
    }
}
