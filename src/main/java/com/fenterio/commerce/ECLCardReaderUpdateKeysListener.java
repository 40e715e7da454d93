package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

public interface ECLCardReaderUpdateKeysListener {

    default void cardReaderUpdatedKeys(ECLCardReaderInterface cardReader,ECLCardReaderKeysResult result) {}
    default void cardReaderUpdateKeysError(ECLCardReaderInterface cardReader,ECCError error) {}
    default void cardReaderProgress(ECLCardReaderInterface cardReader,ECLTransactionProgress progress) {}
}
