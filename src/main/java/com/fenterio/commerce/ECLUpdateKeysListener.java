package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

public interface ECLUpdateKeysListener {
    default void updateKeysFailed(ECCError error) {}
    default void updateKeysProgress(ECLTransactionProgress eCLTransactionProgress) {}
    default void updateKeysCompleted() {}
}
