package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.ConnectivitySettings.ConnectivityType;
import com.fenterio.terminal.roam.connectivity.RuaDeviceFindListener;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.data.Device;
import deckard.content.Context;
import deckard.content.android.AndroidContext;
import deckard.hardware.Connections;
import java.util.EnumSet;

/**
 * Finds Roam readers through the reader API's device manager and reports each one found with its
 * serial number and connectivity type.
 */
public class RoamRuaWrapper {
    private static String ruaVersion;

    private final Connections connections;
    private final Context context;
    private final boolean isAndroid;
    private RuaPersistentSettingsInterface ruaPersistentSettings;

    public RoamRuaWrapper(Connections connections, Context context, boolean isAndroid) {
        this.connections = connections;
        this.context = context;
        this.isAndroid = isAndroid;
    }

    public static String getRuaVersion() {
        return ruaVersion;
    }

    public void setRuaPersistentSettings(RuaPersistentSettingsInterface ruaPersistentSettings) {
        this.ruaPersistentSettings = ruaPersistentSettings;
    }

    /** Searches for readers of the given connectivity types. */
    public void findDevices(final RuaDeviceFindListener listener, final EnumSet<ConnectivityType> connectivityTypes) {
        search(listener, connectivityTypes);
    }

    /** Searches for readers that can be paired, which are the audio jack readers. */
    public void findPairableDevices(final RuaDeviceFindListener listener) {
        search(listener, EnumSet.of(ConnectivityType.AUDIO));
    }

    public void stopFindingDevices() {
        RuaManager.getInstance().getDeviceManager().cancelSearch();
    }

    private void search(final RuaDeviceFindListener listener, final EnumSet<ConnectivityType> connectivityTypes) {
        android.content.Context androidContext = context instanceof AndroidContext ? ((AndroidContext) context).getContext() : null;
        RuaManager.getInstance().getDeviceManager().searchDevices(androidContext, connectivityTypes.contains(ConnectivityType.AUDIO), new SearchListener() {
            @Override
            public void onDeviceDiscovered(Device device) {
                ConnectivityType type = toConnectivityType(device);
                if (connectivityTypes.contains(type)) {
                    listener.ruaDeviceFound(device.getIdentifier(), type);
                }
            }

            @Override
            public void onDiscoveryComplete() {
                listener.ruaDeviceSearchDone();
            }
        });
    }

    private static ConnectivityType toConnectivityType(Device device) {
        if (device.getConnectionType() == null) {
            return ConnectivityType.UNKNOWN;
        }
        switch (device.getConnectionType()) {
            case AudioJack:
                return ConnectivityType.AUDIO;
            case Bluetooth:
                return ConnectivityType.BLUETOOTH;
            case Usb:
                return ConnectivityType.USB;
            default:
                return ConnectivityType.UNKNOWN;
        }
    }
}
