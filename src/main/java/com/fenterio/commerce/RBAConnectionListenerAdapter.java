/*
 * Gives every RBAConnectionListener callback an empty body, so a subclass overrides only the
 * callbacks it needs.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.terminal.ingenico.ConnectivitySettings;

/**
 * adapter class. This class provides stubs for the {@link com.fenterio.commerce.RBAConnectionListener}.
 */

abstract class RBAConnectionListenerAdapter implements RBAConnectionListener {
    @Override
    public void onReconnectingDevice(ECLConnectionMethod connectionMethod) {
    }

    @Override
    public void onDeviceConnect(ECLCardReaderAttributes cardReaderAttributes, ConnectivitySettings connectivitySettings) {
    }

    @Override
    public void onDeviceConnectFailure(ECLCommerceError error) {
    }

    @Override
    public void onDisconnect(boolean relinquishingExclusiveControl) {
    }

    /**
     * Unless a subclass overrides it, a disconnect for an update is ignored, as every other
     * callback here is.
     */
    @Override
    public void onDisconnectForUpdate() {
    }
}
