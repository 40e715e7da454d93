package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class GenerateCryptogramCallbackStatus {
    public static GenerateCryptogramCallbackStatus APP_ERROR;
    public static GenerateCryptogramCallbackStatus APP_NOT_FOUND;
    public static GenerateCryptogramCallbackStatus SCA_ERROR;

    public static int[] values() {
        return new int[0];
    }

    public int ordinal() {
        return nextState();
    }

    private static int seedState = 0x4b96fc77;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }
}
