/*
 * Passes firmware-update callbacks from the card-reader wrapper to every registered
 * RuaUpdateListener. It copies the listener list under listenersLock and calls the listeners
 * outside the lock, so they can register or unregister during a callback. It turns the update type
 * into the commerce enum and wrapper errors into ECLCommerceError. Nothing here clears the list,
 * so listeners stay until they are removed one by one.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.roam.RuaWrapperUpdateListener;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.models.UpdateType;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RuaProxyUpdateListener implements RuaWrapperUpdateListener {
    private static final Logger logger = LoggerFactory.getLogger(RuaProxyUpdateListener.class);
    private final Object listenersLock = new Object();
    /**
     * An ArrayList, so a listener registered twice is notified twice, and removeUpdateListener
     * drops only one occurrence.
     */
    private List<RuaUpdateListener> updateListeners = new ArrayList<>();

    void addUpdateListener(RuaUpdateListener listener) {
        logger.debug("RuaProxyUpdateListener::addUpdateListener - require lock");
        synchronized (listenersLock) {
            logger.debug("RuaProxyUpdateListener::addUpdateListener - lock acquired");
            updateListeners.add(listener);
        }
    }

    void removeUpdateListener(RuaUpdateListener listener) {
        logger.debug("RuaProxyUpdateListener::removeUpdateListener - require lock");
        synchronized (listenersLock) {
            logger.debug("RuaProxyUpdateListener::removeUpdateListener - lock acquired");
            updateListeners.remove(listener);
        }
    }

    /**
     * The type is mapped before the lock is taken because it depends only on eventType, which
     * keeps the locked section down to the copy.
     */
    @Override
    public void onDeviceUpdateStarting(UpdateType eventType) {
        List<RuaUpdateListener> listeners;
        logger.info("RuaProxyUpdateListener: onDeviceUpdateStarting");

        ECLCommerceCardReaderUpdateType updateType = null;

        // a null or unmapped type is passed on as null
        if (eventType != null) {
            // A switch on null would throw NullPointerException, which is why eventType is checked
            // first. For example, FIRMWARE maps to FIRMWARE.
            switch (eventType) {
                case BOTH:
                    updateType = ECLCommerceCardReaderUpdateType.BOTH;
                    break;

                case FENTERIO:
                    updateType = ECLCommerceCardReaderUpdateType.FENTERIO;
                    break;

                case FIRMWARE:
                    updateType = ECLCommerceCardReaderUpdateType.FIRMWARE;
                    break;
            }
        }

        logger.debug("RuaProxyUpdateListener::onDeviceUpdateStarting - require lock");
        synchronized (listenersLock) {
            logger.debug("RuaProxyUpdateListener::onDeviceUpdateStarting - lock acquired");
            listeners = new ArrayList<>(updateListeners);
        }

        for (RuaUpdateListener listener : listeners) {
            listener.onDeviceUpdateStarting(updateType);
        }
    }

    /**
     * error.getCode() in the log needs a non-null error. convert then runs once per listener
     * inside the loop, so each listener gets its own conversion result, and with no listeners
     * convert is never called.
     */
    @Override
    public void onDeviceUpdateFailure(RuaWrapperError error) {
        List<RuaUpdateListener> listeners;
        logger.info("RuaProxyUpdateListener: onDeviceUpdateFailure - error = {}", error.getCode());
        logger.debug("RuaProxyUpdateListener::onDeviceUpdateFailure - require lock");

        synchronized (listenersLock) {
            logger.debug("RuaProxyUpdateListener::onDeviceUpdateFailure - lock acquired");
            listeners = new ArrayList<>(updateListeners);
        }

        for (RuaUpdateListener listener : listeners) {
            listener.onDeviceUpdateFailure(RuaWrapperErrorToCommerceError.convert(error));
        }
    }

    /**
     * Carries no data. Each listener in the snapshot is told in registration order.
     */
    @Override
    public void onDeviceUpdateSuccess() {
        List<RuaUpdateListener> listeners;
        logger.info("RuaProxyUpdateListener: onDeviceUpdateSuccess");
        logger.debug("RuaProxyUpdateListener::onDeviceUpdateSuccess - require lock");

        synchronized (listenersLock) {
            logger.debug("RuaProxyUpdateListener::onDeviceUpdateSuccess - lock acquired");
            listeners = new ArrayList<>(updateListeners);
        }

        for (RuaUpdateListener listener : listeners) {
            listener.onDeviceUpdateSuccess();
        }
    }

}
