package com.fenterio.commerce.datatype;

/**
 * Conversions between the reader's entry modes, card presence and the gateway's entry modes.
 */
public class ECLPosEntryModeUtil {

    /** A card read by the reader was present; a keyed one may or may not have been. */
    public static ECLTriState determineCardPresenceFromEntryMode(ECLPosEntryMode mode) {
        if (mode == null || mode == ECLPosEntryMode.NO_MATCH || mode == ECLPosEntryMode.MANUAL_ENTRY_PRESENCE_UNKNOWN) {
            return ECLTriState.UNKNOWN;
        }
        return ECLTriState.YES;
    }

    public static ECLPosEntryModeE4 convertCardPosEntryModeToE4(ECLPosEntryMode mode, ECLTriState cardPresent) {
        if (mode == null) {
            return ECLPosEntryModeE4.UNKNOWN;
        }
        switch (mode) {
            case MANUAL_ENTRY_PRESENCE_UNKNOWN:
                if (cardPresent == ECLTriState.YES) {
                    return ECLPosEntryModeE4.KEYED_CARD_PRESENT;
                }
                return cardPresent == ECLTriState.NO ? ECLPosEntryModeE4.KEYED_CARD_NOT_PRESENT : ECLPosEntryModeE4.UNKNOWN;
            case SWIPED:
                return ECLPosEntryModeE4.SWIPED;
            case MSD_PROXIMITY:
            case EMV_CHIP_PROXIMITY:
                return ECLPosEntryModeE4.PROXIMITY;
            case EMV_CHIP_WITH_CVV_OR_ICVV:
                return ECLPosEntryModeE4.CHIP;
            case EMV_CHIP_MSR_FALLBACK:
                return ECLPosEntryModeE4.CHIP_FALLBACK_SWIPED;
            default:
                return ECLPosEntryModeE4.UNKNOWN;
        }
    }
}
