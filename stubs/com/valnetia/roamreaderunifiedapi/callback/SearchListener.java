package com.valnetia.roamreaderunifiedapi.callback;

import com.valnetia.roamreaderunifiedapi.data.Device;

/** Stand-in for the Roam reader unified API (a device SDK that no registry serves): the members this project calls. No Roam reader is attached to this host. */
public interface SearchListener {
    void onDeviceDiscovered(Device device);

    void onDiscoveryComplete();
}
