package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionMethod;

/**
 * Passes one provider's search reports on to the device manager, but only while the search they
 * belong to is still the current one; reports from a stopped or replaced search are dropped.
 */
class DeviceProviderSearchingListenerFilter implements DeviceProviderSearchingListener {

    private final int searchId;
    private final DeviceProviderSearchingListener listener;
    private final DeviceManager<?> manager;

    DeviceProviderSearchingListenerFilter(int searchId, DeviceProviderSearchingListener listener, DeviceManager<?> manager) {
        this.searchId = searchId;
        this.listener = listener;
        this.manager = manager;
    }

    private boolean isCurrent() {
        return manager.getSearchId() == searchId;
    }

    @Override
    public void deviceProviderSearchDone(Object from) {
        if (isCurrent()) {
            listener.deviceProviderSearchDone(from);
        }
    }

    @Override
    public void deviceProviderSearchFound(Object from, String deviceName, ECLDeviceConnectionType type) {
        if (isCurrent()) {
            listener.deviceProviderSearchFound(from, deviceName, type);
        }
    }

    @Override
    public void uponSearchingDevice(ECLConnectionMethod connectionMethod) {
        if (isCurrent()) {
            listener.uponSearchingDevice(connectionMethod);
        }
    }
}
