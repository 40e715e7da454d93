package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

public interface ECLCardReaderCancelRetrieveCardDataListener {
    default void cardReaderCancelRetrieveCardDataDidFail(ECLCardReaderInterface reader, ECCError error) {}
    default void cardReaderCancelRetrieveCardDataDidSucceed(ECLCardReaderInterface reader) {}
}
