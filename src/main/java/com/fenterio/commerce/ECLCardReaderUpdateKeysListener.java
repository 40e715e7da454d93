package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

public interface ECLCardReaderUpdateKeysListener { //GEN

    void cardReaderUpdatedKeys(ECLCardReaderInterface cardReader,ECLCardReaderKeysResult result);
    void cardReaderUpdateKeysError(ECLCardReaderInterface cardReader,ECCError error);
    void cardReaderProgress(ECLCardReaderInterface cardReader,ECLTransactionProgress progress);
}
