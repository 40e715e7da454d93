package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Hears a device's status, e.g. its connection and battery.
 */
public interface ECLDeviceStatusListener {
    void deviceStatusChanged(ECLDeviceInterface device, CardReaderDeviceStatus status);
}
