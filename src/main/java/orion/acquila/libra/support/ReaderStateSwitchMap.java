package orion.acquila.libra.support;

public class ReaderStateSwitchMap {
    public static final int[] readerStateSwitchMap;

    static {
        readerStateSwitchMap = new int[ReaderState.values().length];
        try {
            readerStateSwitchMap[ReaderState.IDLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            readerStateSwitchMap[ReaderState.READING_EMV.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            readerStateSwitchMap[ReaderState.READING_CONTACTLESS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            readerStateSwitchMap[ReaderState.CARD_PRESENT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            readerStateSwitchMap[ReaderState.FINISHED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
    }
}
