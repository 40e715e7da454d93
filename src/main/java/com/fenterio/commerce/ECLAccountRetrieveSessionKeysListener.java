package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import java.util.List;

public interface ECLAccountRetrieveSessionKeysListener {
    default void accountRetrieveSessionKeysDidSucceed(ECLAccountInterface account, List<ECLSessionKey> sessionKeys) {}
    default void accountRetrieveSessionKeysDidFail(ECLAccountInterface account, ECCError error) {}
}
