package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Hears whether pairing with a device worked.
 */
public interface ECLDevicePairingListener {
    void devicePaired(ECLDeviceInterface device);

    void devicePairingFailed(ECLDeviceInterface device, ECCError error);
}
