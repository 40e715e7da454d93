package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import java.util.List;

public interface ECLAccountRetrieveSessionKeysListener { //GEN
    void accountRetrieveSessionKeysDidSucceed(ECLAccountInterface account, List<ECLSessionKey> sessionKeys);
    void accountRetrieveSessionKeysDidFail(ECLAccountInterface account, ECCError error);
}
