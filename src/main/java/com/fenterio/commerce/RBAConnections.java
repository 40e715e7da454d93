/*
 * Tries connection methods one at a time on an IngenicoRbaWrapper until one connects or none are
 * left, and reports the outcome to a single RBAConnectionListener. tryConnect stores the set and
 * registers this object with the proxy connection listener so that wrapper events reach it.
 * tryNextConnectionType then takes and removes the first method, builds the matching
 * ConnectivitySettings and asks the wrapper to connect. A failure callback moves on to the next
 * method on the dispatcher, while success or running out of methods unregisters from the proxy and
 * notifies the listener. currentConnectivitySettings tracks the attempt or connection and drives
 * getCurrentDeviceConnectionType.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionConfiguration;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLInetAddress;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.fenterio.terminal.ingenico.connectivity.BluetoothConnectivitySettings;
import com.fenterio.terminal.ingenico.connectivity.BluetoothSerialConnectivitySettings;
import com.fenterio.terminal.ingenico.connectivity.InetConnectivitySettings;
import com.fenterio.terminal.ingenico.connectivity.PclConnectivitySettings;
import com.fenterio.terminal.ingenico.connectivity.UsbHidConnectivitySettings;
import com.fenterio.terminal.ingenico.connectivity.UsbSerialConnectivitySettings;

import deckard.content.Context;

import java.util.EnumSet;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the state machine for connecting to an RbaWrapper.
 * <p>
 * Attempts to establish a connection using {@link com.fenterio.terminal.ingenico.IngenicoRbaWrapper}
 * with each of the given connection methods in turn, until one connects or all have failed.
 */

class RBAConnections implements RBAConnectionListener {
    private static final Logger logger = LoggerFactory.getLogger(RBAConnections.class);

    private IngenicoRbaWrapper rbaWrapper;
    /**
     * Receives the final success or failure and the reconnect and disconnect events; in this
     * document it is RBACardReaderProvider.
     */
    private RBAConnectionListener listener;
    private ECLDispatcher dispatcher;
    /**
     * Set on each attempt and on connect, and cleared after every failure and on disconnect; while
     * it is null, getCurrentDeviceConnectionType returns null.
     */
    private ConnectivitySettings currentConnectivitySettings;
    /**
     * This holds the very set passed to tryConnect, not a copy, so the caller's set shrinks as
     * methods are tried.
     */
    private EnumSet<RbaConnectionMethod> connectionMethodsToTry;
    private RBAProxyConnectionListener proxyConnectionListener;
    private Context context;

    /**
     * constructor
     *
     * @param listener - the listener to be triggered, either in a success or failure scenario.
     */
    RBAConnections(RBAConnectionListener listener, IngenicoRbaWrapper rbaWrapper,
                   ECLDispatcher dispatcher, RBAProxyConnectionListener proxyConnectionListener, Context context) {
        this.listener = listener;
        this.rbaWrapper = rbaWrapper;
        this.dispatcher = dispatcher;
        this.proxyConnectionListener = proxyConnectionListener;
        this.context = context;
    }

    /**
     * Try to connect to the connection methods in the set.
     *
     * @param connectionTypesToTry - the types of connection mode to try.
     */
    void tryConnect(final EnumSet<RbaConnectionMethod> connectionTypesToTry) {
        logger.info("RBAConnections: tryToConnect, connectionTypesToTry = {}", connectionTypesToTry.toString());

        // A missing wrapper or an empty set gives an ECLIllegalArgument failure, posted on the
        // dispatcher, without registering with the proxy or trying anything.
        if (rbaWrapper == null || connectionTypesToTry.size() == 0) {
            dispatcher.postRunnable(() -> listener.onDeviceConnectFailure(new ECLCommerceError(ECLCommerceError.Codes.ECLIllegalArgument)));
        } else {
            connectionMethodsToTry = connectionTypesToTry;
            logger.debug("adding {} to RBA proxy connection listener", this);
            // Registered before the first attempt so that the wrapper's connect and failure events
            // for it arrive here.
            proxyConnectionListener.addConnectionListener(this);
            tryNextConnectionType();
        }
    }

    private void tryConnectUsbHid() {
        logger.info("RBAConnections: tryToConnectUsbHid");
        final boolean allowHistoricalHID = true;
        connectWith(new UsbHidConnectivitySettings(allowHistoricalHID));
    }

    private void tryConnectUsbCdc() {
        logger.info("RBAConnections: tryToConnectUsbCdc");
        connectWith(new UsbSerialConnectivitySettings(false, null));
    }

    private void tryConnectBluetoothSerial() {
        logger.info("RBAConnections: tryToConnectBluetoothSerial");
        connectWith(new BluetoothSerialConnectivitySettings(false, null));
    }

    private void tryConnectBluetooth() {
        logger.info("RBAConnections: tryToConnectBluetooth");
        connectWith(new BluetoothConnectivitySettings(context));
    }

    private void tryConnectPcl() {
        logger.info("RBAConnections: tryToConnectPcl");
        connectWith(new PclConnectivitySettings());
    }

    private void tryConnectInet() {
        logger.info("RBAConnections: tryToConnectInet");

        // Both INET and INET_TLS come here; the address and connection parameters are read from
        // the global connection configuration at the time of the attempt.
        ECLConnectionConfiguration connectionConfiguration = ECLConnectionConfiguration.getInstance();

        ECLInetAddress inetAddress = connectionConfiguration.getInetAddress();
        logger.debug("ECLInetAddress: host: {} port: {} encryption scheme: {}",
                inetAddress.host, inetAddress.port, inetAddress.encryptionScheme);

        connectWith(new InetConnectivitySettings(inetAddress, connectionConfiguration.getConnectionParameters()));
    }

    private void connectWith(ConnectivitySettings connectivitySettings) {
        // Settings are recorded before connect is called, so that getCurrentDeviceConnectionType
        // reflects the attempt while it is in progress; the result comes back only through the
        // listener callbacks.
        currentConnectivitySettings = connectivitySettings;

        rbaWrapper.setConnectivitySettings(currentConnectivitySettings);
        rbaWrapper.connect();

        logger.debug("RBAConnections: Finished asking IngenicoRbaWrapper to connect");
    }

    /**
     * Return what kind of connection the RBA wrapper is connected with.
     *
     * @return the connection type
     */
    public ECLDeviceConnectionType getCurrentDeviceConnectionType() {
        // For example, USB_HID or INET_TLS give WIRED, PCL or BLUETOOTH give WIRELESS, and no
        // settings give null.
        if (currentConnectivitySettings != null) {
            switch (currentConnectivitySettings.getConnectionMethod()) {
                case USB_SERIAL:
                case USB_HID:
                case INET:
                case INET_TLS:
                    return ECLDeviceConnectionType.WIRED;

                case PCL:
                case BLUETOOTH:
                case BLUETOOTH_SERIAL:
                    return ECLDeviceConnectionType.WIRELESS;
            }
        }

        return null;
    }

    public ConnectivitySettings getCurrentConnectivitySettings() {
        return this.currentConnectivitySettings;
    }

    private void tryNextConnectionType() {
        // Takes the first method in enum declaration order and removes it, so each method is tried
        // at most once per tryConnect; an empty set does nothing.
        Iterator<RbaConnectionMethod> iterator = connectionMethodsToTry.iterator();
        if (iterator.hasNext()) {
            RbaConnectionMethod currentType = iterator.next();
            connectionMethodsToTry.remove(currentType);

            try {
                // Blocks the calling thread for 100 ms before every attempt, including the first;
                // if interrupted, it logs and goes on to connect anyway.
                final long msDelay = 100;
                Thread.sleep(msDelay);
            } catch (InterruptedException e) {
                logger.warn("RBAConnections: Interrupted while sleeping", e);
            }

            switch (currentType) {
                case USB_SERIAL:
                    tryConnectUsbCdc();
                    break;
                case USB_HID:
                    tryConnectUsbHid();
                    break;
                case BLUETOOTH_SERIAL:
                    tryConnectBluetoothSerial();
                    break;
                case BLUETOOTH:
                    tryConnectBluetooth();
                    break;
                case PCL:
                    tryConnectPcl();
                    break;
                case INET:
                case INET_TLS:
                    tryConnectInet();
                    break;

                default:
                    // An unknown method is only logged, and no connect is requested for it.
                    logger.warn("RBAConnections: currentType unknown: {}", currentType);
                    break;
            }
        }
    }

    // RBAConnectionListener

    @Override
    public void onReconnectingDevice(ECLConnectionMethod connectionMethod) {
        logger.info("RBAConnections: onReconnectingDevice");
        listener.onReconnectingDevice(connectionMethod);
    }

    @Override
    public void onDeviceConnect(final ECLCardReaderAttributes cardReaderAttributes,
                                final ConnectivitySettings connectivitySettings) {
        logger.info("RBAConnections: onDeviceConnect");
        // The wrapper's reported settings replace the attempted ones before the listener is
        // notified, so the provider sees the actual connection type in its callback.
        currentConnectivitySettings = connectivitySettings;
        listener.onDeviceConnect(cardReaderAttributes, connectivitySettings);
        logger.debug("removing {} from RBA proxy connection listener", this);
        // Unregistered only after the listener has been told.
        proxyConnectionListener.removeConnectionListener(this);
    }

    /**
     * Try the next connection type, or if there are no more connection types, declare defeat.
     *
     * @param error The error which indicates the reason why the connection failed; may be null.
     */
    @Override
    public void onDeviceConnectFailure(ECLCommerceError error) {
        logger.error("RBAConnections: onDeviceConnectFailure, error = {}", error != null ? error.getCode().toString() : "null");

        // For example, if USB_SERIAL, USB_HID and BLUETOOTH_SERIAL were requested and USB_SERIAL
        // fails, two remain and the next one is posted; after the last fails, this object
        // unregisters and reports, and a null error becomes ECLCardReaderCannotConnect.
        if (connectionMethodsToTry.iterator().hasNext()) {
            // try the next connection type on the dispatcher
            dispatcher.postRunnable(this::tryNextConnectionType);
        } else {
            logger.debug("removing {} from RBA proxy connection listener", this);
            proxyConnectionListener.removeConnectionListener(this);

            logger.info("RBAConnections: onDeviceConnectFailure, failed all connection types so calling onDeviceConnectFailure");
            if (error == null) {
                // generic failure
                listener.onDeviceConnectFailure(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderCannotConnect));
            } else {
                listener.onDeviceConnectFailure(error);
            }
        }

        // Cleared in both branches; a posted next attempt sets it again in connectWith.
        currentConnectivitySettings = null;
    }

    @Override
    public void onDisconnect(boolean relinquishingExclusiveControl) {
        logger.info("RBAConnections: onDisconnect");

        // The listener is told before the settings are cleared.
        listener.onDisconnect(relinquishingExclusiveControl);

        currentConnectivitySettings = null;
    }

    @Override
    public void onDisconnectForUpdate() {
        // Only logged; it is not forwarded to the listener.
        logger.info("RBAConnections: onDisconnectForUpdate");
    }
}
