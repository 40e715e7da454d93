package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.util.EnumSet;

/**
 * The devices of one kind (card readers, printers, check readers) an account can use: searching
 * for them, choosing the one to use, and hearing about its status.
 */
public interface ECLDevicesInterface<T> {
    ECCError findDevices(ECLDevicesSearchingListener listener, EnumSet connectionTypes, int timeoutSeconds);

    ECCError findDevices(ECLDevicesSearchingListener listener, EnumSet connectionTypes, EnumSet providerTypes, int timeoutSeconds);

    ECCError findDevicesWithDisconnectOption(ECLDevicesSearchingListener listener, EnumSet connectionTypes, boolean useDisconnect, int timeoutSeconds);

    ECCError findDevicesWithDisconnectOption(ECLDevicesSearchingListener listener, EnumSet connectionTypes, EnumSet providerTypes, boolean useDisconnect, int timeoutSeconds);

    ECCError findPairableDevices(ECLDevicesSearchingListener listener, int timeoutSeconds);

    ECCError findPairableDevices(ECLDevicesSearchingListener listener, EnumSet providerTypes, int timeoutSeconds);

    void stopFindingDevices();

    boolean hasDevice();

    Object getSelectedDevice();

    Object setDeviceToUse(String deviceName, EnumSet connectionTypes);

    void addStatusListener(ECLDeviceStatusListener listener);

    void removeStatusListener(ECLDeviceStatusListener listener);

    void applicationMovingToBackground();

    void applicationMovingToForeground();
}
