package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

public interface ECLUpdateKeysListener { //GEN
    void updateKeysFailed(ECCError error);
    void updateKeysProgress(ECLTransactionProgress eCLTransactionProgress);
    void updateKeysCompleted();
}
