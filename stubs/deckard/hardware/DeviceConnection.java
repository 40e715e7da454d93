package deckard.hardware;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the commerce SDK maker's platform layer (deckard), which no registry serves: the members this project calls, backed by Android. */
public class DeviceConnection {
    private final String name;
    private final List<String> connectedDevices;
    private final List<ConnectionListener> listeners = new ArrayList<>();

    public DeviceConnection(String name, List<String> connectedDevices) {
        this.name = name;
        this.connectedDevices = connectedDevices;
    }

    public String getName() {
        return name;
    }

    /** The connected devices; this host reports them without vendor filtering. */
    public List<String> getConnectedDevicesForVendor(List<String> vendorIds) {
        return new ArrayList<>(connectedDevices);
    }

    public void addConnectionListener(ConnectionListener listener) {
        listeners.add(listener);
    }
}
