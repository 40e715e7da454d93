/*
 * Callbacks for an RBA card reader's connection lifecycle: reconnect attempts, a connect with the
 * reader's attributes and settings, a failed connect, and disconnects, including those for an
 * update.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.terminal.ingenico.ConnectivitySettings;

/**
 * listeners for connection and disconnect state changes
 */

public interface RBAConnectionListener {
    public void onReconnectingDevice(ECLConnectionMethod connectionMethod);

    public void onDeviceConnect(ECLCardReaderAttributes cardReaderAttributes, ConnectivitySettings connectivitySettings);

    public void onDeviceConnectFailure(ECLCommerceError error);

    public void onDisconnect(boolean relinquishingExclusiveControl);

    public void onDisconnectForUpdate();
}
