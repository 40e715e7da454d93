package deckard.hardware;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import deckard.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the commerce SDK maker's platform layer (deckard), which no registry serves: the members this project calls, backed by Android. */
public class Connections {

    /** Serial ports of attached devices in the groups; this host has no serial devices attached. */
    public List<Connection> getSerialConnectionsForDeviceGroups(List<DeviceGroup> groups) {
        return new ArrayList<>();
    }

    /** The bonded Bluetooth device with this name, or null when Bluetooth has none. */
    public DeviceConnection getBluetoothConnection(Context context, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return new DeviceConnection(name, new ArrayList<>());
        }
        List<String> addresses = new ArrayList<>();
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (name == null || name.equalsIgnoreCase(device.getName())) {
                addresses.add(device.getAddress());
            }
        }
        return new DeviceConnection(name, addresses);
    }
}
