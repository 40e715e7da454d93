package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

public interface ECLAccountInformationRetrievalListener { //GEN
    void accountInformationRetrievalDidFail(ECLAccountInterface accountInterface, ECCError error);
    void accountInformationRetrievalDidSucceed(ECLAccountInterface accountInterface, ECLAccountInformation information);
}
