package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

public interface ECLCardReaderCalculateMacValueListener {
    default void cardReaderCalculateMacValueError(ECLCardReaderInterface reader, ECCError error) {}
    default void cardReaderCalculatedMacValue(ECLCardReaderInterface reader, ECLMacValueData value) {}
    default void cardReaderProgress(ECLCardReaderInterface reader, ECLTransactionProgress progress) {}
}
