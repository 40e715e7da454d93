package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

public interface ECLCardReaderLoadSessionKeysListener {
    default void cardReaderLoadedSessionKeys(ECLCardReaderInterface reader) {}
    default void cardReaderLoadSessionKeysError(ECLCardReaderInterface reader, ECCError error) {}
    default void cardReaderProgress(ECLCardReaderInterface reader, ECLTransactionProgress progress) {}
}
