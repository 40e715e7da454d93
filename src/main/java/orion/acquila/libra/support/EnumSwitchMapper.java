package orion.acquila.libra.support;

class EnumSwitchMapper {
    static final int[] cardDetectionModeMap = new int[CardDetectionMode.values().length];
    static final int[] cardReaderEventMap;

    static {
        try {
            cardDetectionModeMap[CardDetectionMode.ANY_CONTACT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            cardDetectionModeMap[CardDetectionMode.MAG_STRIPE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            cardDetectionModeMap[CardDetectionMode.ICC_CONTACT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            cardDetectionModeMap[CardDetectionMode.ANY_MODE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            cardDetectionModeMap[CardDetectionMode.ALL_CONTACT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            cardDetectionModeMap[CardDetectionMode.ICC_PRESENT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            cardDetectionModeMap[CardDetectionMode.CONTACTLESS.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        cardReaderEventMap = new int[CardReaderEvent.values().length];
        try {
            cardReaderEventMap[CardReaderEvent.CARD_INSERTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            cardReaderEventMap[CardReaderEvent.CARD_REMOVED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            cardReaderEventMap[CardReaderEvent.CARD_SWIPED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            cardReaderEventMap[CardReaderEvent.CARD_TAPPED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            cardReaderEventMap[CardReaderEvent.PIN_REQUESTED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            cardReaderEventMap[CardReaderEvent.PIN_ENTERED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            cardReaderEventMap[CardReaderEvent.TIMEOUT.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            cardReaderEventMap[CardReaderEvent.CANCELLED.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            cardReaderEventMap[CardReaderEvent.ERROR.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            cardReaderEventMap[CardReaderEvent.COMPLETED.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
    }
}
