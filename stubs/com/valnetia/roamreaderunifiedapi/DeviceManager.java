package com.valnetia.roamreaderunifiedapi;

import android.content.Context;

import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListener;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;

/** Stand-in for the Roam reader unified API (a device SDK that no registry serves): the members this project calls. No Roam reader is attached to this host. */
public class DeviceManager {

    public static class ConfigurationManager {
        private int commandTimeout = 30;

        public int getCommandTimeout() {
            return commandTimeout;
        }

        public void setCommandTimeout(int commandTimeout) {
            this.commandTimeout = commandTimeout;
        }
    }

    private final ConfigurationManager configurationManager = new ConfigurationManager();

    public ConfigurationManager getConfigurationManager() {
        return configurationManager;
    }

    /** Searches for readers; none is attached, so the search completes with no device. */
    public void searchDevices(Context context, boolean includeAudioJack, SearchListener listener) {
        listener.onDiscoveryComplete();
    }

    public void searchDevices(Context context, boolean includeAudioJack, long timeoutMillis, short minRssi, short maxRssi, SearchListener listener) {
        listener.onDiscoveryComplete();
    }

    public void cancelSearch() {
    }

    /** Pairing needs an audio jack reader; there is none. */
    public void requestPairing(AudioJackPairingListener listener) {
        listener.onPairNotSupported();
    }

    public void confirmPairing(boolean confirmed) {
    }
}
