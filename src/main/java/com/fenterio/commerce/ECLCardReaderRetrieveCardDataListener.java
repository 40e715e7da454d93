package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Hears the card data a reader read outside a transaction.
 */
public interface ECLCardReaderRetrieveCardDataListener {
    void cardReaderProvidedMagStripeCardData(ECLCardReaderInterface reader, ECLMagStripeCardData cardData);

    void cardReaderProvidedEmvCardData(ECLCardReaderInterface reader, ECLEmvCardData cardData);

    void cardReaderRetrieveCardDataError(ECLCardReaderInterface reader, ECCError error);
}
