/*
 * Receives callbacks from the card-reader wrapper and passes each one to every registered
 * RuaTransactionListener, turning wrapper types into commerce types on the way. Listeners live in
 * one list guarded by listenersLock. Each callback copies the list under the lock, then calls the
 * listeners outside it, so a listener may add or remove listeners inside its own callback without
 * deadlocking or disturbing the loop. Wrapper errors go through
 * RuaWrapperErrorToCommerceError.convert, and device status responses go through
 * convertCardReaderConnectionStatus. disconnected is the only method that clears the list, so
 * after it listeners must register again to hear later events.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.roam.RoamRuaWrapperOperationListener;
import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.dto.RuaAmountVerificationResponse;
import com.fenterio.terminal.roam.dto.RuaAuthorizationRequest;
import com.fenterio.terminal.roam.dto.RuaCardReadResponse;
import com.fenterio.terminal.roam.dto.RuaDeviceStatusResponse;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationRequest;
import com.fenterio.terminal.roam.dto.RuaEmvCapkUpdateResponse;
import com.fenterio.terminal.roam.error.RuaWrapperError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Package-private, so only code in com.fenterio.commerce can register listeners here; the wrapper
 * reaches it only through the RoamRuaWrapperOperationListener interface.
 */
class RuaProxyOperationsListener implements RoamRuaWrapperOperationListener {

    private static final Logger logger = LoggerFactory.getLogger(RuaProxyOperationsListener.class);
    /**
     * Guards every read and write of transactionListeners. It is held only while the list is
     * copied or changed, never while a listener runs.
     */
    private final Object listenersLock = new Object();
    /**
     * A plain ArrayList, so it keeps insertion order as notification order and allows duplicates:
     * a listener added twice is notified twice per event.
     */
    private List<RuaTransactionListener> transactionListeners = new ArrayList<>();

    void addTransactionListener(RuaTransactionListener listener) {
        logger.debug("RuaProxyOperationsListener::addTransactionListener - require lock");
        synchronized (listenersLock) {
            logger.debug("RuaProxyOperationsListener::addTransactionListener - lock acquired");
            transactionListeners.add(listener);
        }
    }

    /**
     * Removes only the first occurrence of a listener added more than once, and does nothing for a
     * listener that is not in the list. A callback already looping over its snapshot can still
     * reach a listener removed during that loop.
     */
    void removeTransactionListener(RuaTransactionListener listener) {
        logger.debug("RuaProxyOperationsListener::removeTransactionListener - require lock");
        synchronized (listenersLock) {
            logger.debug("RuaProxyOperationsListener::removeTransactionListener - lock acquired");
            transactionListeners.remove(listener);
        }
    }

    /**
     * Passes error to each listener's onError and unregisters them all. The copy and the clear
     * happen in one locked block, so a listener registered at the same time is either notified and
     * cleared, or kept, but never dropped without notice. Listeners that register from inside
     * onError are kept for the next session.
     */
    void disconnected(ECLCommerceError error) {
        List<RuaTransactionListener> listeners;

        logger.debug("RuaProxyOperationsListener::disconnected - require lock");
        synchronized (listenersLock) {
            logger.debug("RuaProxyOperationsListener::disconnected - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
            transactionListeners.clear();
        }
        // Listeners are called after the lock is released, so onError may call
        // addTransactionListener without blocking.
        for (RuaTransactionListener listener : listeners) {
            listener.onError(error);
        }
    }

    /**
     * Unpacks the request into device serial number, POS transaction number and card data, and
     * passes them to each listener; the getters are called again for every listener.
     */
    @Override
    public void onAuthorizationRequest(RuaAuthorizationRequest ruaRequest) {
        List<RuaTransactionListener> listeners;

        logger.info("RuaProxyOperationsListener: onAuthorizationRequest");

        logger.debug("RuaProxyOperationsListener::onAuthorizationRequest - require lock");
        // The snapshot lets listeners run without the lock. A listener added or removed while they
        // run is seen from the next event on.
        synchronized (listenersLock) {
            logger.debug("RuaProxyOperationsListener::onAuthorizationRequest - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        Iterator<RuaTransactionListener> itr = listeners.iterator();

        while (itr.hasNext()) {
            RuaTransactionListener listener = itr.next();
            listener.onAuthorizationRequest(ruaRequest.getDeviceSerialNumber(), ruaRequest.getPosTransactionNumber(), ruaRequest.getCardData());
            itr.remove();
        }
    }

    /**
     * Only logs. No listener is told of this request.
     */
    @Override
    public void onEmvAuthorizationRequest(RuaEmvAuthorizationRequest request) {
        logger.info("RuaProxyOperationsListener: onEmvAuthorizationRequest");
    }

    /**
     * The card data is read from the response once per listener and passed as it is.
     */
    @Override
    public void onCardReadDataAvailable(RuaCardReadResponse response) {
        List<RuaTransactionListener> listeners;
        logger.info("RuaProxyOperationsListener: onCardReadDataAvailable");
        logger.debug("RuaProxyOperationsListener::onCardReadDataAvailable - require lock");
        synchronized (listenersLock) {
            logger.debug("RuaProxyOperationsListener::onCardReadDataAvailable - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        for (RuaTransactionListener listener : listeners) {
            listener.onCardReadDataAvailable(response.getCardData());
        }
    }

    /**
     * error.getCode() is read for the log first, so a null error throws before the lock is taken
     * or any listener is called.
     */
    @Override
    public void onCardReadFailure(RuaWrapperError error) {
        List<RuaTransactionListener> listeners;
        logger.info("RuaProxyOperationsListener: onCardReadFailure, RUA Error Code - {}", error.getCode());
        logger.debug("RuaProxyOperationsListener::onCardReadFailure - require lock");
        synchronized (listenersLock) {
            logger.debug("RuaProxyOperationsListener::onCardReadFailure - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        Iterator<RuaTransactionListener> itr = listeners.iterator();
        // Converted once, before the loop, so every listener gets the same ECLCommerceError
        // object. If the conversion throws, no listener is called.
        ECLCommerceError convertedError = RuaWrapperErrorToCommerceError.convert(error);
        while (itr.hasNext()) {
            RuaTransactionListener listener = itr.next();
            listener.onCardReadFailure(convertedError);
        }
    }

    @Override
    public void onEmvCapkUpdateCompleted(RuaEmvCapkUpdateResponse response) {
        List<RuaTransactionListener> listeners;
        logger.info("RuaProxyOperationsListener: onEmvCapkUpdateCompleted");
        logger.debug("RuaProxyOperationsListener::onEmvCapkUpdateCompleted - require lock");
        synchronized (listenersLock) {
            logger.debug("RuaProxyOperationsListener::onEmvCapkUpdateCompleted - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        Iterator<RuaTransactionListener> itr = listeners.iterator();
        // One result is built from the response's updated date and shared by all listeners, so a
        // listener that changes it changes it for the rest.
        ECLCardReaderKeysResult cardReaderKeysResult = new ECLCardReaderKeysResult(response.getUpdatedDate());
        while (itr.hasNext()) {
            RuaTransactionListener listener = itr.next();
            listener.onEmvCapkUpdateCompleted(cardReaderKeysResult);
        }
    }

    @Override
    public void onCancelCardReadCompleted() {
        List<RuaTransactionListener> listeners;
        logger.info("RuaProxyOperationsListener: onCancelCardReadCompleted");
        logger.debug("RuaProxyOperationsListener::onCancelCardReadCompleted - require lock");
        synchronized (listenersLock) {
            logger.debug("RuaProxyOperationsListener::onCancelCardReadCompleted - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        for (RuaTransactionListener listener : listeners) {
            listener.onCancelCardReadCompleted();
        }
    }

    /**
     * Reported through onCardReadFailure, the same callback as a failed read, so a listener cannot
     * tell a failed cancel from a failed read by the callback alone; only the converted error can
     * differ.
     */
    @Override
    public void onCancelCardReadFailed(RuaWrapperError error) {
        List<RuaTransactionListener> listeners;
        logger.info("RuaProxyOperationsListener: onCancelCardReadFailed, RUA Error Code - {}", error.getCode());
        logger.debug("RuaProxyOperationsListener::onCancelCardReadFailed - require lock");
        synchronized (listenersLock) {
            logger.debug("RuaProxyOperationsListener::onCancelCardReadFailed - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        Iterator<RuaTransactionListener> itr = listeners.iterator();
        ECLCommerceError convertedError = RuaWrapperErrorToCommerceError.convert(error);
        while (itr.hasNext()) {
            RuaTransactionListener listener = itr.next();
            listener.onCardReadFailure(convertedError);
        }
    }

    @Override
    public void onEmvCapkUpdateFailure(RuaWrapperError error) {
        List<RuaTransactionListener> listeners;
        logger.info("RuaProxyOperationsListener: onEmvCapkUpdateFailure, RUA Error Code - {}", error.getCode());
        logger.debug("RuaProxyOperationsListener::onEmvCapkUpdateFailure - require lock");
        synchronized (listenersLock) {
            logger.debug("RuaProxyOperationsListener::onEmvCapkUpdateFailure - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        Iterator<RuaTransactionListener> itr = listeners.iterator();
        ECLCommerceError convertedError = RuaWrapperErrorToCommerceError.convert(error);
        while (itr.hasNext()) {
            RuaTransactionListener listener = itr.next();
            listener.onEmvCapkUpdateFailure(convertedError);
        }
    }

    /**
     * The accept flag is read once for the log and again for each listener, then passed to
     * onConfirmAmount unchanged.
     */
    @Override
    public void onAmountVerificationAvailable(RuaAmountVerificationResponse response) {
        List<RuaTransactionListener> listeners;
        logger.info("RuaProxyOperationsListener: onAmountVerificationAvailable, response = {}", response.didAcceptAmount());
        logger.debug("RuaProxyOperationsListener::onAmountVerificationAvailable - require lock");
        synchronized (listenersLock) {
            logger.debug("RuaProxyOperationsListener::onAmountVerificationAvailable - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        for (RuaTransactionListener listener : listeners) {
            listener.onConfirmAmount(response.didAcceptAmount());
        }
    }

    /**
     * Failures are sent to onConfirmAmountFailure with one converted error shared by all
     * listeners.
     */
    @Override
    public void onAmountVerificationFailure(RuaWrapperError error) {
        List<RuaTransactionListener> listeners;
        logger.info("RuaProxyOperationsListener: onAmountVerificationFailure, RUA Error Code - {}", error.getCode());
        logger.debug("RuaProxyOperationsListener::onAmountVerificationFailure - require lock");
        synchronized (listenersLock) {
            logger.debug("RuaProxyOperationsListener::onAmountVerificationFailure - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        Iterator<RuaTransactionListener> itr = listeners.iterator();
        ECLCommerceError convertedError = RuaWrapperErrorToCommerceError.convert(error);
        while (itr.hasNext()) {
            RuaTransactionListener listener = itr.next();
            listener.onConfirmAmountFailure(convertedError);
        }
    }

    @Override
    public void onRebootDeviceStarting() {
        List<RuaTransactionListener> listeners;
        logger.info("RuaProxyOperationsListener: onRebootDeviceStarting");
        logger.debug("RuaProxyOperationsListener::onRebootDeviceStarting - require lock");
        synchronized (listenersLock) {
            logger.debug("RuaProxyOperationsListener::onRebootDeviceStarting - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        for (RuaTransactionListener listener : listeners) {
            listener.onRebootDeviceStarting();
        }
    }

    @Override
    public void onRebootDeviceFailure(RuaWrapperError error) {
        List<RuaTransactionListener> listeners;
        logger.info("RuaProxyOperationsListener: onRebootDeviceFailure, RUA Error Code - {}", error.getCode());
        logger.debug("RuaProxyOperationsListener::onRebootDeviceFailure - require lock");
        synchronized (listenersLock) {
            logger.debug("RuaProxyOperationsListener::onRebootDeviceFailure - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        Iterator<RuaTransactionListener> itr = listeners.iterator();
        ECLCommerceError convertedError = RuaWrapperErrorToCommerceError.convert(error);
        while (itr.hasNext()) {
            RuaTransactionListener listener = itr.next();
            listener.onRebootDeviceFailure(convertedError);
        }
    }

    @Override
    public void onResetDeviceStateSuccess() {
        List<RuaTransactionListener> listeners;
        logger.info("RuaProxyOperationsListener: onResetDeviceStateSuccess");
        logger.debug("RuaProxyOperationsListener::onResetDeviceStateSuccess - require lock");
        synchronized (listenersLock) {
            logger.debug("RuaProxyOperationsListener::onResetDeviceStateSuccess - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        for (RuaTransactionListener listener : listeners) {
            listener.onResetDeviceStateSuccess();
        }

    }

    @Override
    public void onResetDeviceStateFailure(RuaWrapperError error) {
        List<RuaTransactionListener> listeners;
        logger.info("RuaProxyOperationsListener: onResetDeviceStateFailure, RUA Error Code - {}", error.getCode());
        logger.debug("RuaProxyOperationsListener::onResetDeviceStateFailure - require lock");
        synchronized (listenersLock) {
            logger.debug("RuaProxyOperationsListener::onResetDeviceStateFailure - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        Iterator<RuaTransactionListener> itr = listeners.iterator();
        ECLCommerceError convertedError = RuaWrapperErrorToCommerceError.convert(error);
        while (itr.hasNext()) {
            RuaTransactionListener listener = itr.next();
            listener.onResetDeviceStateFailure(convertedError);
        }
    }

    /**
     * The wrapper status is passed on without conversion, so listeners receive the wrapper's own
     * RuaWrapperStatus type.
     */
    @Override
    public void onStatusUpdate(RuaWrapperStatus status) {
        List<RuaTransactionListener> listeners;
        logger.info("RuaProxyOperationsListener: onStatusUpdate, RUA status - {}", status);
        logger.debug("RuaProxyOperationsListener::onStatusUpdate - require lock");
        synchronized (listenersLock) {
            logger.debug("RuaProxyOperationsListener::onStatusUpdate - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        for (RuaTransactionListener listener : listeners) {
            listener.onStatusUpdate(status);
        }
    }

    @Override
    public void onDeviceStatusCompleted(RuaDeviceStatusResponse response) {
        List<RuaTransactionListener> listeners;
        logger.info("RBAProxyOperationsListener: onDeviceStatusCompleted");
        logger.debug("RuaProxyOperationsListener::onDeviceStatusCompleted - require lock");
        synchronized (listenersLock) {
            logger.debug("RuaProxyOperationsListener::onDeviceStatusCompleted - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        Iterator<RuaTransactionListener> itr = listeners.iterator();
        // Converted once, before the loop. A response with null device status information throws
        // here, before any listener is notified.
        CardReaderDeviceStatus updatedStatus = convertCardReaderConnectionStatus(response);
        while (itr.hasNext()) {
            RuaTransactionListener listener = itr.next();
            listener.onDeviceStatusCompleted(updatedStatus);
        }
    }

    /**
     * Follows the same pattern as the other failure callbacks: snapshot under the lock, convert
     * once, then notify each listener.
     */
    @Override
    public void onDeviceStatusFailure(RuaWrapperError error) {
        List<RuaTransactionListener> listeners;
        logger.info("RBAProxyOperationsListener:onDeviceStatusFailure, RBA Error Code - {}", error.getCode());
        logger.debug("RuaProxyOperationsListener::onDeviceStatusFailure - require lock");
        synchronized (listenersLock) {
            logger.debug("RuaProxyOperationsListener::onDeviceStatusFailure - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        Iterator<RuaTransactionListener> itr = listeners.iterator();
        ECLCommerceError convertedError = RuaWrapperErrorToCommerceError.convert(error);
        while (itr.hasNext()) {
            RuaTransactionListener listener = itr.next();
            listener.onDeviceStatusFailure(convertedError);
        }
    }

    /**
     * Maps the three wrapper enums one-to-one onto the commerce enums and passes the charge level
     * through unchanged. A value that no case matches keeps its default, which is UNSET for
     * connection and battery level and UNKNOWN for charging state. For example, CONNECTED, GOOD
     * and CHARGING_USB with charge level 80 give CardReaderDeviceStatus(CONNECTED, 80, GOOD,
     * CHARGING_USB).
     */
    private CardReaderDeviceStatus convertCardReaderConnectionStatus(RuaDeviceStatusResponse response) {
        ECLDeviceConnectionState connectionState = ECLDeviceConnectionState.UNSET;

        // A switch on a null enum throws NullPointerException, so a null connection status,
        // battery level or charging state fails the whole conversion and no listener is notified.
        switch (response.getDeviceStatusInformation().getConnectionStatus()) {
            case CONNECTED:
                connectionState = ECLDeviceConnectionState.CONNECTED;
                break;
            case DISCONNECTED:
                connectionState = ECLDeviceConnectionState.DISCONNECTED;
                break;
            case CONNECTING:
                connectionState = ECLDeviceConnectionState.CONNECTING;
                break;
            case UNKNOWN:
                connectionState = ECLDeviceConnectionState.UNKNOWN;
                break;
        }

        // Listeners see UNSET, not UNKNOWN, when the battery level matches no case. The wrapper's
        // own UNKNOWN maps to UNKNOWN.
        ECLDeviceBatteryChargeLevelState batteryLevelState = ECLDeviceBatteryChargeLevelState.UNSET;

        switch (response.getDeviceStatusInformation().getBatteryLevel()) {
            case FULL:
                batteryLevelState = ECLDeviceBatteryChargeLevelState.FULL;
                break;
            case GOOD:
                batteryLevelState = ECLDeviceBatteryChargeLevelState.GOOD;
                break;
            case LOW:
                batteryLevelState = ECLDeviceBatteryChargeLevelState.LOW;
                break;
            case CRITICAL:
                batteryLevelState = ECLDeviceBatteryChargeLevelState.CRITICAL;
                break;
            case UNKNOWN:
                batteryLevelState = ECLDeviceBatteryChargeLevelState.UNKNOWN;
                break;
        }

        // Unlike the other two defaults, this one is UNKNOWN, the same value the UNKNOWN case
        // sets, so listeners cannot tell an unmatched charging state from a reported unknown one.
        ECLDeviceBatteryChargingState batteryChargingState = ECLDeviceBatteryChargingState.UNKNOWN;

        switch (response.getDeviceStatusInformation().getBatteryChargingState()) {
            case CHARGING:
                batteryChargingState = ECLDeviceBatteryChargingState.CHARGING;
                break;
            case CHARGING_USB:
                batteryChargingState = ECLDeviceBatteryChargingState.CHARGING_USB;
                break;
            case CHARGING_AC:
                batteryChargingState = ECLDeviceBatteryChargingState.CHARGING_AC;
                break;
            case DISCHARGING:
                batteryChargingState = ECLDeviceBatteryChargingState.DISCHARGING;
                break;
            case UNKNOWN:
                batteryChargingState = ECLDeviceBatteryChargingState.UNKNOWN;
                break;
        }

        // getDeviceStatusInformation is called again for each field, and the charge level is not
        // range-checked or converted here.
        return new CardReaderDeviceStatus(connectionState,
                response.getDeviceStatusInformation().getChargeLevel(),
                batteryLevelState,
                batteryChargingState);
    }
}
