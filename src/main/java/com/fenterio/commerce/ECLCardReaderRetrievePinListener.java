package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Hears the PIN a reader took outside a transaction.
 */
public interface ECLCardReaderRetrievePinListener {
    void cardReaderProvidedPin(ECLCardReaderInterface reader, ECLCardReaderPin pin);

    void cardReaderRetrievePinError(ECLCardReaderInterface reader, ECCError error);
}
