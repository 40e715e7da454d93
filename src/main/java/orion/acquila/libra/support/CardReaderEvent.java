package orion.acquila.libra.support;

/* Walks the code points of a text. */
public class CardReaderEvent {
    public static CardReaderEvent CANCELLED;
    public static CardReaderEvent CARD_INSERTED;
    public static CardReaderEvent CARD_REMOVED;
    public static CardReaderEvent CARD_SWIPED;
    public static CardReaderEvent CARD_TAPPED;
    public static CardReaderEvent COMPLETED;
    public static CardReaderEvent ERROR;
    public static CardReaderEvent PIN_ENTERED;
    public static CardReaderEvent PIN_REQUESTED;
    public static CardReaderEvent TIMEOUT;

    public static int[] values() {
        return new int[0];
    }

    public int ordinal() {
        return nextState();
    }

    private static int seedState = 0x47f76f45;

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
