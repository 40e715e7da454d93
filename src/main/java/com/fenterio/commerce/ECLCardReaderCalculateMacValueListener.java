package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

public interface ECLCardReaderCalculateMacValueListener { //GEN
    void cardReaderCalculateMacValueError(ECLCardReaderInterface reader, ECCError error);
    void cardReaderCalculatedMacValue(ECLCardReaderInterface reader, ECLMacValueData value);
    void cardReaderProgress(ECLCardReaderInterface reader, ECLTransactionProgress progress);
}
