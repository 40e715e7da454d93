package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

public interface ECLCardReaderConfirmAmountListener { //GEN
    void cardReaderProgress(ECLCardReaderInterface reader, ECLTransactionProgress progress);
    void cardReaderProvidedAmountConfirmationResult(ECLCardReaderInterface reader, ECLCardReaderAmountConfirmationResult result);
    void cardReaderConfirmAmountError(ECLCardReaderInterface reader, ECCError error);
}
