package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

public interface ECLCardReaderLoadSessionKeysListener { //GEN
    void cardReaderLoadedSessionKeys(ECLCardReaderInterface reader);
    void cardReaderLoadSessionKeysError(ECLCardReaderInterface reader, ECCError error);
    void cardReaderProgress(ECLCardReaderInterface reader, ECLTransactionProgress progress);
}
