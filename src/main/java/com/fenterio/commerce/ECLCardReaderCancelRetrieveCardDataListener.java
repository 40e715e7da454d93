package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

public interface ECLCardReaderCancelRetrieveCardDataListener { //GEN
    void cardReaderCancelRetrieveCardDataDidFail(ECLCardReaderInterface reader, ECCError error);
    void cardReaderCancelRetrieveCardDataDidSucceed(ECLCardReaderInterface reader);
}
