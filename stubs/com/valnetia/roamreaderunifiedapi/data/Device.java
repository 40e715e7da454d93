package com.valnetia.roamreaderunifiedapi.data;

import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;

/** Stand-in for the Roam reader unified API (a device SDK that no registry serves): the members this project calls. No Roam reader is attached to this host. */
public class Device {
    private final CommunicationType connectionType;
    private final String name;
    private final String identifier;
    private final String address;

    public Device(CommunicationType connectionType, String name, String identifier, String address) {
        this.connectionType = connectionType;
        this.name = name;
        this.identifier = identifier;
        this.address = address;
    }

    public CommunicationType getConnectionType() {
        return connectionType;
    }

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getAddress() {
        return address;
    }
}
