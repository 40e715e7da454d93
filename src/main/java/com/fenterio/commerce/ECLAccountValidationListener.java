package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Hears whether the gateway accepted the account's credentials.
 */
public interface ECLAccountValidationListener {
    void accountDidValidate(ECLAccountInterface account);

    void accountDidFailToValidate(ECLAccountInterface account, ECCError error);
}
