package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

public interface ECLAccountInformationRetrievalListener {
    default void accountInformationRetrievalDidFail(ECLAccountInterface accountInterface, ECCError error) {}
    default void accountInformationRetrievalDidSucceed(ECLAccountInterface accountInterface, ECLAccountInformation information) {}
}
