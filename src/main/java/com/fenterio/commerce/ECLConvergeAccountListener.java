package com.fenterio.commerce;

import com.fenterio.commerce.common.ECLServerType;

import deckard.content.Context;

/**
 * The account listener of a gateway account: besides the account events, it supplies the
 * merchant's credentials, the server to use and the platform context.
 */
public interface ECLConvergeAccountListener extends ECLAccountListener {
    ECCSensitiveData getMerchantId(ECLAccountInterface account);

    ECCSensitiveData getUserId(ECLAccountInterface account);

    ECCSensitiveData getPin(ECLAccountInterface account);

    ECCSensitiveData getVendorId(ECLAccountInterface account);

    ECCSensitiveData getVendorAppName(ECLAccountInterface account);

    ECCSensitiveData getVendorAppVersion(ECLAccountInterface account);

    ECLServerType getServerType();

    /** The proxy to reach the gateway through, or null for a direct connection. */
    ECLProxyInfo getProxyInfo();

    ECLPersistentSettingsInterface getPersistentSettings();

    Context getApplicationContext();
}
