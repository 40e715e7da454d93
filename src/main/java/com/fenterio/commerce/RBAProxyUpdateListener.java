/*
 * Relays device update events from the Ingenico RBA wrapper to every registered RBAUpdateListener.
 * Registration and removal change a list guarded by a private lock, and every event method first
 * copies that list under the lock, then calls the listeners outside it. onDeviceUpdateStarting
 * translates the wrapper UpdateType into ECLCommerceCardReaderUpdateType, and
 * onDeviceUpdateFailure converts the wrapper error through RBAWrapperErrorToCommerceError. The
 * success and reboot events carry no data and are forwarded as calls with no arguments.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapperUpdateListener;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.models.UpdateType;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Works as a bridge between the RBA Wrapper Update Listener and the registered Update Listeners
 */
class RBAProxyUpdateListener implements IngenicoRbaWrapperUpdateListener {

    private final static Logger logger = LoggerFactory.getLogger(RBAProxyUpdateListener.class);

    /**
     * Guards updateListeners; the list is read or changed only inside blocks synchronized on this
     * object.
     */
    private final Object lock = new Object();
    private List<RBAUpdateListener> updateListeners = new ArrayList<>();

    /**
     * Duplicates are kept, so registering the same listener twice makes it receive every event
     * twice, and one removeUpdateListener call removes just one occurrence.
     */
    void addUpdateListener(RBAUpdateListener updateListener) {
        logger.debug("RBAProxyUpdateListener::addUpdateListener - require lock");
        synchronized (lock) {
            logger.debug("RBAProxyUpdateListener::addUpdateListener - lock acquired");
            updateListeners.add(updateListener);
        }
    }

    void removeUpdateListener(RBAUpdateListener updateListener) {
        logger.debug("RBAProxyUpdateListener::removeUpdateListener - require lock");
        synchronized (lock) {
            logger.debug("RBAProxyUpdateListener::removeUpdateListener - lock acquired");
            updateListeners.remove(updateListener);
        }
    }

    /*
     * IngenicoRbaWrapperUpdateListener Implementation Section
     */

    @Override
    public void onDeviceUpdateStarting(UpdateType updateType) {
        logger.info("RBAProxyUpdateListener: onDeviceUpdateStarting");

        // translate RBA wrapper update type to commerce update type
        ECLCommerceCardReaderUpdateType commerceUpdateType = null;
        // CUSTOM is reported as FENTERIO. Any other value, null included, leaves commerceUpdateType
        // null, and listeners then receive null.
        if (updateType == UpdateType.FENTERIO || updateType == UpdateType.CUSTOM) {
            // For example, UpdateType.FENTERIO and UpdateType.CUSTOM both yield FENTERIO here, so
            // listeners cannot tell those two apart, while UpdateType.FIRMWARE yields FIRMWARE
            // below.
            commerceUpdateType = ECLCommerceCardReaderUpdateType.FENTERIO;
        } else if (updateType == UpdateType.FIRMWARE){
            commerceUpdateType = ECLCommerceCardReaderUpdateType.FIRMWARE;
        }

        // The translation runs before the lock is taken, so the lock is held only for the copy,
        // and every listener in the snapshot receives the same translated value.
        List<RBAUpdateListener> tempUpdateListeners;
        logger.debug("RBAProxyUpdateListener::onDeviceUpdateStarting - require lock");
        synchronized (lock) {
            logger.debug("RBAProxyUpdateListener::onDeviceUpdateStarting - lock acquired");
            tempUpdateListeners = new ArrayList<>(updateListeners);
        }

        // A listener added or removed during this loop does not change the current delivery,
        // because the loop walks the snapshot; an exception from one listener skips the rest.
        for (RBAUpdateListener updateListener : tempUpdateListeners) {
            updateListener.onDeviceUpdateStarting(commerceUpdateType);
        }
    }

    @Override
    public void onDeviceUpdateFailure(IngenicoRbaWrapperError error) {
        // error must be non-null, since its code is read for the log before any listener is
        // notified, and a null would throw NullPointerException here.
        logger.info("RBAProxyUpdateListener: onDeviceUpdateFailure - error = {}",
                error.getCode());

        List<RBAUpdateListener> tempUpdateListeners;
        logger.debug("RBAProxyUpdateListener::onDeviceUpdateFailure - require lock");
        synchronized (lock) {
            logger.debug("RBAProxyUpdateListener::onDeviceUpdateFailure - lock acquired");
            tempUpdateListeners = new ArrayList<>(updateListeners);
        }

        // convert runs inside the loop, so the wrapper error is translated once per listener and
        // not at all when the snapshot is empty.
        for (RBAUpdateListener updateListener : tempUpdateListeners) {
            updateListener.onDeviceUpdateFailure(RBAWrapperErrorToCommerceError.convert(error));
        }
    }

    @Override
    public void onDeviceUpdateSuccess() {
        logger.info("RBAProxyUpdateListener: onDeviceUpdateSuccess");

        List<RBAUpdateListener> tempUpdateListeners;
        logger.debug("RBAProxyUpdateListener::onDeviceUpdateSuccess - require lock");
        synchronized (lock) {
            logger.debug("RBAProxyUpdateListener::onDeviceUpdateSuccess - lock acquired");
            tempUpdateListeners = new ArrayList<>(updateListeners);
        }

        for (RBAUpdateListener updateListener : tempUpdateListeners) {
            updateListener.onDeviceUpdateSuccess();
        }
    }

    /**
     * The three reboot events follow the same copy-then-notify steps and differ only in which
     * RBAUpdateListener method they call, one each for Fenterio, EMV key and firmware updates.
     */
    @Override
    public void onDeviceRebootAfterFenterioUpdate() {
        logger.info("RBAProxyUpdateListener: onDeviceRebootAfterFenterioUpdate");

        List<RBAUpdateListener> tempUpdateListeners;
        logger.debug("RBAProxyUpdateListener::onDeviceRebootAfterFenterioUpdate - require lock");
        synchronized (lock) {
            logger.debug("RBAProxyUpdateListener::onDeviceRebootAfterFenterioUpdate - lock acquired");
            tempUpdateListeners = new ArrayList<>(updateListeners);
        }

        for (RBAUpdateListener updateListener : tempUpdateListeners) {
            updateListener.onDeviceRebootAfterFenterioUpdate();
        }
    }

    @Override
    public void onDeviceRebootAfterEMVKeyUpdate() {
        logger.info("RBAProxyUpdateListener: onDeviceRebootAfterEMVKeyUpdate");

        List<RBAUpdateListener> tempUpdateListeners;
        logger.debug("RBAProxyUpdateListener::onDeviceRebootAfterEMVKeyUpdate - require lock");
        synchronized (lock) {
            logger.debug("RBAProxyUpdateListener::onDeviceRebootAfterEMVKeyUpdate - lock acquired");
            tempUpdateListeners = new ArrayList<>(updateListeners);
        }

        for (RBAUpdateListener updateListener : tempUpdateListeners) {
            updateListener.onDeviceRebootAfterEMVKeyUpdate();
        }
    }

    @Override
    public void onDeviceRebootAfterFirmwareUpdate() {
        logger.info("RBAProxyUpdateListener: onDeviceRebootAfterFirmwareUpdate");

        List<RBAUpdateListener> tempUpdateListeners;
        logger.debug("RBAProxyUpdateListener::onDeviceRebootAfterFirmwareUpdate - require lock");
        synchronized (lock) {
            logger.debug("RBAProxyUpdateListener::onDeviceRebootAfterFirmwareUpdate - lock acquired");
            tempUpdateListeners = new ArrayList<>(updateListeners);
        }

        for (RBAUpdateListener updateListener : tempUpdateListeners) {
            updateListener.onDeviceRebootAfterFirmwareUpdate();
        }
    }
}
