package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionMethod;

/**
 * What a device provider reports while it searches: each device found, the way it is searching,
 * and the end of its search. The provider passes itself as the source.
 */
interface DeviceProviderSearchingListener {
    void deviceProviderSearchDone(Object from);

    void deviceProviderSearchFound(Object from, String deviceName, ECLDeviceConnectionType type);

    void uponSearchingDevice(ECLConnectionMethod connectionMethod);
}
