package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

public interface ECLCardReaderConfirmAmountListener {
    default void cardReaderProgress(ECLCardReaderInterface reader, ECLTransactionProgress progress) {}
    default void cardReaderProvidedAmountConfirmationResult(ECLCardReaderInterface reader, ECLCardReaderAmountConfirmationResult result) {}
    default void cardReaderConfirmAmountError(ECLCardReaderInterface reader, ECCError error) {}
}
