package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionMethod;

import java.util.List;

/**
 * Wraps a listener so each callback is posted to the dispatcher instead of running on the caller's
 * thread. DeviceManager calls it while holding its lock.
 */
class SearchListenerDispatcher implements ECLDevicesSearchingListener {

    private ECLDevicesSearchingListener listener;
    private ECLDispatcher dispatcher;

    SearchListenerDispatcher(ECLDevicesSearchingListener listener, ECLDispatcher dispatcher){
        this.listener = listener;
        this.dispatcher = dispatcher;
    }

    @Override
    public void uponSearchingDevice(ECLConnectionMethod connectionMethod) {
        dispatcher.postRunnable(()->{
            listener.uponSearchingDevice(connectionMethod);
        });
    }

    @Override
    public void devicesSearchFound(String deviceName, ECLDeviceConnectionType connectionType) {
        dispatcher.postRunnable(()->{
            listener.devicesSearchFound(deviceName,connectionType);
        });
    }

    @Override
    public void devicesSearchDone(List<ECLDeviceSearchResult> foundDevices) {
        dispatcher.postRunnable(()->{
            listener.devicesSearchDone(foundDevices);
        });
    }
}
