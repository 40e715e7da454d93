/*
 * Fans connection events from the Ingenico RBA wrapper out to every registered
 * RBAConnectionListener, translating wrapper types into commerce types along the way. Device
 * information becomes ECLCardReaderAttributes, and wrapper errors become commerce errors through
 * RBAWrapperErrorToCommerceError. Listeners are added and removed under a private lock. Each
 * callback copies the list under that lock and then calls the listeners with the lock released, so
 * registration can run at the same time as dispatch.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperConnectionListener;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RBA Connection Listener Proxy Works as a bridge between the RBA Wrapper Connection Listener and the Connection Listeners
 * from the commands
 */
class RBAProxyConnectionListener implements IngenicoRbaWrapperConnectionListener {

    private static final Logger logger = LoggerFactory.getLogger(RBAProxyConnectionListener.class);

    /**
     * Guards connectionListeners; every read and write of the list happens inside a block
     * synchronized on this object.
     */
    private final Object lock = new Object();
    private List<RBAConnectionListener> connectionListeners = new ArrayList<>();

    /**
     * ArrayList keeps duplicates, so a listener added twice is notified twice per event, and one
     * removeConnectionListener call drops only one of those entries.
     */
    void addConnectionListener(RBAConnectionListener connectionListener) {
        logger.debug("RBAProxyConnectionListener::addConnectionListener - require lock");
        synchronized (lock) {
            logger.debug("RBAProxyConnectionListener::addConnectionListener - lock acquired");
            connectionListeners.add(connectionListener);
        }
    }

    void removeConnectionListener(RBAConnectionListener connectionListener) {
        logger.debug("RBAProxyConnectionListener::removeConnectionListener - require lock");
        synchronized (lock) {
            logger.debug("RBAProxyConnectionListener::removeConnectionListener - lock acquired");
            connectionListeners.remove(connectionListener);
        }
    }

    /*
     * IngenicoRbaWrapperConnectionListener interface section
     */

    @Override
    public void uponReconnectingDevice(final ECLConnectionMethod currentConnectionMethod) {
        logger.debug("RBAProxyConnectionListener::uponReconnectingDevice");

        // Iterating a copy lets a listener add or remove listeners from inside its callback
        // without a ConcurrentModificationException; the change takes effect from the next event.
        for (RBAConnectionListener connectionListener : getConnectionListenersCopy()) {
            connectionListener.onReconnectingDevice(currentConnectionMethod);
        }
    }

    /**
     * @param info     Device information
     * @param settings Connectivity settings
     */
    @Override
    public void onDeviceConnect(final IngenicoDeviceInformation info,
                                final ConnectivitySettings settings) {
        logger.debug("RBAProxyConnectionListener::onDeviceConnect");

        // translate from Ingenico device info to ELCommerce card reader attributes
        ECLCardReaderAttributes cardReaderAttributes = RBADeviceInformationToCardReaderAttributes.convert(info);

        // The attributes are converted once, and the same object is passed to every listener.
        for (RBAConnectionListener connectionListener : getConnectionListenersCopy()) {
            connectionListener.onDeviceConnect(cardReaderAttributes, settings);
        }
    }

    @Override
    public void onDeviceConnectFailure(IngenicoRbaWrapperError e) {
        logger.debug("RBAProxyConnectionListener::onDeviceConnectFailure - error = {}", e.getCode());

        // The error is converted inside the loop, once per listener, so each listener receives its
        // own converted error, and no conversion happens when no listener is registered.
        for (RBAConnectionListener connectionListener : getConnectionListenersCopy()) {
            connectionListener.onDeviceConnectFailure(RBAWrapperErrorToCommerceError.convert(e));
        }
    }

    @Override
    public void onDeviceDisconnect(boolean userRequested) {
        logger.debug("RBAProxyConnectionListener::onDeviceDisconnect");

        // The wrapper's onDeviceDisconnect reaches listeners as onDisconnect, with userRequested
        // passed through unchanged.
        for (RBAConnectionListener connectionListener : getConnectionListenersCopy()) {
            connectionListener.onDisconnect(userRequested);
        }
    }

    @Override
    public void onDeviceDisconnectForUpdate() {
        logger.debug("RBAProxyConnectionListener::onDeviceDisconnectForUpdate");

        for (RBAConnectionListener connectionListener : getConnectionListenersCopy()) {
            connectionListener.onDisconnectForUpdate();
        }
    }

    /*
     * private methods
     */

    private List<RBAConnectionListener> getConnectionListenersCopy() {
        logger.debug("RBAProxyConnectionListener::getCopyOfRbaConnectionListeners - require lock");
        synchronized (lock) {
            logger.debug("RBAProxyConnectionListener::getCopyOfRbaConnectionListeners - lock acquired");
            // The copy is taken while holding the lock, but the caller iterates it after the lock
            // is released, so listener code never runs with the lock held; an exception from one
            // listener stops delivery to the listeners after it.
            return new ArrayList<>(connectionListeners);
        }
    }
}
