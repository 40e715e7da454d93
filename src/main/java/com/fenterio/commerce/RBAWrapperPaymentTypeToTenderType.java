package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.IngenicoPaymentType;

/**
 * The RBA reader's payment type for a card type the transaction allows.
 */
class RBAWrapperPaymentTypeToTenderType {

    /** Null for card types the reader has no payment type for. */
    static IngenicoPaymentType convert(ECLCardType cardType) {
        if (cardType == null) {
            return null;
        }
        switch (cardType) {
            case CREDIT:
                return IngenicoPaymentType.CREDIT;
            case DEBIT:
                return IngenicoPaymentType.DEBIT;
            default:
                return null;
        }
    }
}
