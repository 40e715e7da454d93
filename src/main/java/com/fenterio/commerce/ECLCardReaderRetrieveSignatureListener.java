package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Hears the signature a reader captured outside a transaction.
 */
public interface ECLCardReaderRetrieveSignatureListener {
    void cardReaderProvidedSignature(ECLCardReaderInterface reader, ECLSignatureData signature);

    void cardReaderRetrieveSignatureError(ECLCardReaderInterface reader, ECCError error);
}
