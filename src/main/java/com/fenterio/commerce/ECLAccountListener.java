package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLCurrencyCode;

/**
 * What the application hears about its account: whether it could be set up, and when the
 * account's default currency changes.
 */
public interface ECLAccountListener {
    void accountDidInitialize(ECLAccountInterface account);

    void accountDidFailToInitialize(ECLAccountInterface account, ECCError error);

    void accountDefaultCurrencyDidChange(ECLAccountInterface account, ECLCurrencyCode currencyCode);
}
