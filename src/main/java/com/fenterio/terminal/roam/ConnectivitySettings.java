package com.fenterio.terminal.roam;

/**
 * How a Roam reader is reached and which transport the helper is using.
 */
public class ConnectivitySettings {

    public enum ConnectivityType {
        UNKNOWN, AUDIO, BLUETOOTH, USB
    }

    private ConnectivityType connectivityType;

    public ConnectivitySettings(ConnectivityType connectivityType) {
        this.connectivityType = connectivityType;
    }

    public ConnectivityType getConnectivityType() {
        return connectivityType;
    }
}
