/*
 * Fans connection events from the wrapper out to any number of registered RuaConnectionListeners,
 * converting wrapper types to commerce types on the way. Listeners are added and removed under
 * listenersLock. Each event copies the list under that lock and notifies the copy outside it, so a
 * listener may add or remove listeners during a callback without disturbing the loop.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.roam.RuaWrapperConnectionListener;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaWrapperError;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RuaProxyConnectionListener implements RuaWrapperConnectionListener {
    private static final Logger logger = LoggerFactory.getLogger(RuaProxyConnectionListener.class);

    /**
     * A private lock object guards connectionListeners, so outside code that synchronizes on this
     * instance cannot block registration.
     */
    private final Object listenersLock = new Object();
    /**
     * Duplicates are allowed: a listener added twice is called twice per event, and each remove
     * drops one occurrence.
     */
    private List<RuaConnectionListener> connectionListeners = new ArrayList<>();

    void addConnectionListener(RuaConnectionListener connectionListener) {
        logger.debug("RuaProxyConnectionListener::addConnectionListener - require lock");
        synchronized (listenersLock) {
            logger.debug("RuaProxyConnectionListener::addConnectionListener - lock acquired");
            connectionListeners.add(connectionListener);
        }
    }

    void removeConnectionListener(RuaConnectionListener connectionListener) {
        logger.debug("RuaProxyConnectionListener::removeConnectionListener - require lock");
        synchronized (listenersLock) {
            logger.debug("RuaProxyConnectionListener::removeConnectionListener - lock acquired");
            connectionListeners.remove(connectionListener);
        }
    }

    @Override
    public void onDeviceConnect(RuaDeviceInformation deviceInformation) {
        logger.info("RuaProxyConnectionListener: onDeviceConnect");
        // Converted once, before locking, and shared by every listener; a null deviceInformation
        // reaches them as null attributes.
        ECLCardReaderAttributes eclCardReaderAttributes = RuaDeviceInformationToCardReaderAttributes.convert(deviceInformation);
        List<RuaConnectionListener> listeners;
        logger.debug("RuaProxyConnectionListener::onDeviceConnect - require lock");
        synchronized (listenersLock) {
            logger.debug("RuaProxyConnectionListener::onDeviceConnect - lock acquired");
            listeners = new ArrayList<>(connectionListeners);
        }
        // Listeners removed after the snapshot still get this event, and listeners added later
        // wait for the next one.
        for (RuaConnectionListener connectionListener : listeners) {
            connectionListener.onDeviceConnect(eclCardReaderAttributes);
        }
    }

    @Override
    public void onDeviceConnectFailure(RuaWrapperError ruaWrapperError) {
        logger.info("RuaProxyConnectionListener: onDeviceConnectFailure - error = {}", ruaWrapperError.getCode());
        List<RuaConnectionListener> listeners;
        logger.debug("RuaProxyConnectionListener::onDeviceConnectFailure - require lock");
        synchronized (listenersLock) {
            logger.debug("RuaProxyConnectionListener::onDeviceConnectFailure - lock acquired");
            listeners = new ArrayList<>(connectionListeners);
        }
        for (RuaConnectionListener connectionListener : listeners)
        {
            // Conversion runs once per listener inside the loop, so with no listeners it never
            // runs, though the error code is still logged.
            connectionListener.onDeviceConnectFailure(RuaWrapperErrorToCommerceError.convert(ruaWrapperError));
        }
    }

    @Override
    public void onDeviceDisconnect() {
        logger.info("RuaProxyConnectionListener: onDeviceDisconnect");
        List<RuaConnectionListener> listeners;
        logger.debug("RuaProxyConnectionListener::onDeviceDisconnect - require lock");
        synchronized (listenersLock) {
            logger.debug("RuaProxyConnectionListener::onDeviceDisconnect - lock acquired");
            listeners = new ArrayList<>(connectionListeners);
        }
        for (RuaConnectionListener ruaConnectionListener : listeners) {
            // Disconnect carries no data, so the wrapper event maps straight to onDisconnect.
            ruaConnectionListener.onDisconnect();
        }
    }
}
