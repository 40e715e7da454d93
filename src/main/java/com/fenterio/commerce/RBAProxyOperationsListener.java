/*
 * Relays callbacks from the Ingenico RBA wrapper to the commerce layer's RBATransactionListener
 * objects, converting wrapper payloads and errors into commerce types along the way. Registered
 * listeners live in one list shared by the registration methods and the callbacks, and every
 * access to it happens under a single lock object. Most callbacks take a snapshot of the list
 * under the lock, build the converted value once (errors through RBAWrapperErrorToCommerceError,
 * PIN, device status, signature or MAC data), and then call the matching listener method on each
 * snapshot entry outside the lock. notifyDisconnected empties the list and sends one error to
 * everyone who was registered.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoFileWriteStatus;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperOperationListener;
import com.fenterio.terminal.ingenico.IngenicoSignatureCaptureDataFormat;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceStatusResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Forwards the operation callbacks of the RBA wrapper to the registered transaction listeners.
 */
class RBAProxyOperationsListener implements IngenicoRbaWrapperOperationListener {

    private static final Logger logger = LoggerFactory.getLogger(RBAProxyOperationsListener.class);

    // Guards access to the transaction listeners list
    private final Object lock = new Object();

    /**
     * Registered listeners in the order they were added. Every read or change happens inside
     * synchronized (lock). Because it is a plain ArrayList, duplicates are allowed: a listener
     * added twice receives each event twice and needs two removals to be gone completely.
     */
    private List<RBATransactionListener> transactionListeners = new ArrayList<>();

    /**
     * Adds a listener for incoming transactions over this operations listener
     */
    void addTransactionListener(RBATransactionListener transactionListener) {
        // Registration takes effect only for callbacks whose snapshot is taken after this returns.
        // A dispatch already under way iterates its own copy and will not reach a listener added
        // here.
        logger.debug("RBAProxyOperationsListener::addTransactionListener - require lock");

        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::addTransactionListener - lock acquired");
            transactionListeners.add(transactionListener);
        }
    }

    /**
     * Notifies all registered listeners that active transactions have been disconnected
     * This automatically clears the internal listeners list.
     *
     * @param deviceDisconnectedError Error to sent to updated transaction listeners about disconnected device.
     */
    void notifyDisconnected(ECLCommerceError deviceDisconnectedError) {
        logger.debug("RBAProxyOperationsListener::disconnected - require lock");

        // Snapshot and clear happen together under the lock, so no callback can slip in between
        // and see a half-emptied list. The error is then delivered outside the lock.
        List<RBATransactionListener> notifyListeners;
        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::disconnected - lock acquired");
            notifyListeners = new ArrayList<>(transactionListeners);
            transactionListeners.clear();
        }

        // Listeners are told about the disconnect after they have already been unregistered. A
        // listener that registers itself again from onError stays registered and is not notified a
        // second time by this loop. An exception thrown by one listener ends the loop, so later
        // listeners in the snapshot get no error, though they are already removed.
        for (RBATransactionListener listener : notifyListeners) {
            listener.onError(deviceDisconnectedError);
        }
    }

    /**
     * Removes all of the transaction listeners
     */
    void removeAllTransactionListeners() {
        logger.debug("RBAProxyOperationsListener::removeAllTransactionListeners - require lock");

        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::removeAllTransactionListeners - lock acquired");
            // Clearing sends no notification, unlike notifyDisconnected. A dispatch that has
            // already taken its snapshot still delivers its current event to the removed
            // listeners.
            transactionListeners.clear();
        }
    }

    /**
     * Removes a registered transaction listener
     */
    void removeTransactionListener(RBATransactionListener transactionListener) {
        logger.debug("RBAProxyOperationsListener::removeTransactionListener - require lock");

        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::removeTransactionListener - lock acquired");
            // List.remove drops only the first entry equal to the argument and does nothing if
            // there is none. A callback that snapshotted the list before this call may still
            // deliver one more event to the removed listener.
            transactionListeners.remove(transactionListener);
        }
    }

    /* Ingenico RBA Operations Listener Implementation */

    @Override
    public void onAuthorizationRequest(IngenicoAuthorizationRequest authRequest) {

        logger.info("RBAProxyOperationsListener::onAuthorizationRequest");
        logger.debug("RBAProxyOperationsListener::onAuthorizationRequest - require lock");

        // The three fields of the wrapper request are unpacked into separate arguments instead of
        // passing the request object. Every other callback keeps the snapshot untouched, but this
        // one also empties its copy as it goes.
        List<RBATransactionListener> notifyListeners;
        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::onAuthorizationRequest - lock acquired");
            // copy for reentrant behavior during the callback.
            notifyListeners = new ArrayList<>(transactionListeners);
        }
        // Notify each listener and pop it from the copy.
        for (Iterator<RBATransactionListener> iterator = notifyListeners.iterator(); iterator.hasNext(); ) {
            RBATransactionListener transactionListener = iterator.next();
            // Getters are called again for every listener rather than cached, so each listener
            // sees whatever the request object returns at that moment. An exception from one
            // listener ends the loop, and the remaining snapshot entries are not called.
            transactionListener.onAuthorizationRequest(authRequest.getDeviceSerialNumber(), authRequest.getPosTransactionNumber(), authRequest.getCardData());
            // Removal affects only the local snapshot list. The shared transactionListeners list
            // is untouched, so every listener that receives this request stays registered for
            // later callbacks.
            iterator.remove();
        }
    }

    @Override
    public void onEmvAuthorizationRequest(IngenicoEmvAuthorizationRequest emvAuthRequest) {

        logger.info("RBAProxyOperationsListener::onEmvAuthorizationRequest");
    }

    @Override
    public void onCardReadDataAvailable(IngenicoCardReadResponse cardDataResponse) {

        logger.info("RBAProxyOperationsListener::onCardReadDataAvailable");
        logger.debug("RBAProxyOperationsListener::onCardReadDataAvailable - require lock");

        List<RBATransactionListener> notifyListeners;
        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::onCardReadDataAvailable - lock acquired");

            // copy for reentrant behavior during the callback
            notifyListeners = new ArrayList<>(transactionListeners);
        }
        for (RBATransactionListener transactionListener : notifyListeners) {
            // Card data from the response is passed on unchanged. No entry type or other
            // conversion is applied on this path.
            transactionListener.onCardReadDataAvailable(cardDataResponse.getCardData());
        }
    }

    @Override
    public void onCardReadFailure(IngenicoRbaWrapperError rbaError) {

        logger.info("RBAProxyOperationsListener::onCardReadFailure, RBA Error Code - {}", rbaError.getCode());
        logger.debug("RBAProxyOperationsListener::onCardReadFailure - require lock");

        List<RBATransactionListener> notifyListeners;
        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::onCardReadFailure - lock acquired");

            // copy for reentrant behavior during the callback
            notifyListeners = new ArrayList<>(transactionListeners);
        }

        // Converted once, before the loop, so every listener receives the same ECLCommerceError
        // instance for this failure rather than its own copy.
        ECLCommerceError error = RBAWrapperErrorToCommerceError.convert(rbaError);
        for (Iterator<RBATransactionListener> iterator = notifyListeners.iterator(); iterator.hasNext(); ) {
            RBATransactionListener transactionListener = iterator.next();
            // Delivery follows registration order. A listener that throws stops delivery to those
            // registered after it, because the loop has no exception handling.
            transactionListener.onCardReadFailure(error);
        }
    }

    @Override
    public void onPinEntryDataAvailable(IngenicoPinEntryResponse pinEntryResponse) {

        logger.info("RBAProxyOperationsListener::onPinEntryDataAvailable");
        logger.debug("RBAProxyOperationsListener::onPinEntryDataAvailable - require lock");

        List<RBATransactionListener> notifyListeners;
        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::onPinEntryDataAvailable - lock acquired");

            // copy for reentrant behavior during the callback
            notifyListeners = new ArrayList<>(transactionListeners);
        }

        // Built before the loop through toCardReaderPin, so all listeners share one
        // ECLCardReaderPin. An encryption method other than MASTER_SESSION or DUKPT reaches them
        // as UNKNOWN rather than causing a failure.
        ECLCardReaderPin cardReaderPin = toCardReaderPin(pinEntryResponse);
        for (Iterator<RBATransactionListener> iterator = notifyListeners.iterator(); iterator.hasNext(); ) {
            RBATransactionListener transactionListener = iterator.next();
            transactionListener.onPinEntryDataAvailable(cardReaderPin);
        }
    }

    @Override
    public void onPinEntryFailure(IngenicoRbaWrapperError rbaError) {

        logger.info("RBAProxyOperationsListener::onPinEntryFailure, RBA Error Code - {}", rbaError.getCode());
        logger.debug("RBAProxyOperationsListener::onPinEntryFailure - require lock");

        List<RBATransactionListener> notifyListeners;
        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::onPinEntryFailure - lock acquired");

            // copy for reentrant behavior during the callback
            notifyListeners = new ArrayList<>(transactionListeners);
        }

        // A PIN entry failure is converted the same way as a card read failure but is sent to the
        // separate onPinEntryFailure callback. Listeners can therefore tell which step failed even
        // when the converted codes match.
        ECLCommerceError error = RBAWrapperErrorToCommerceError.convert(rbaError);
        for (Iterator<RBATransactionListener> iterator = notifyListeners.iterator(); iterator.hasNext(); ) {
            RBATransactionListener transactionListener = iterator.next();
            transactionListener.onPinEntryFailure(error);
        }
    }

    @Override
    public void onKeysUpdateCompleted(IngenicoKeysUpdateResponse keysUpdateResponse) {

        logger.info("RBAProxyOperationsListener::onKeysUpdateCompleted");
        logger.debug("RBAProxyOperationsListener::onKeysUpdateCompleted - require lock");

        List<RBATransactionListener> notifyListeners;
        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::onKeysUpdateCompleted - lock acquired");

            // copy for reentrant behavior during the callback
            notifyListeners = new ArrayList<>(transactionListeners);
        }

        // Only the updated date from the keys update response is carried into the result. Any
        // other content of the response is not forwarded.
        ECLCardReaderKeysResult cardReaderKeysResult = new ECLCardReaderKeysResult(keysUpdateResponse.getUpdatedDate());
        for (Iterator<RBATransactionListener> iterator = notifyListeners.iterator(); iterator.hasNext(); ) {
            RBATransactionListener transactionListener = iterator.next();
            transactionListener.onKeysUpdateCompleted(cardReaderKeysResult);
        }
    }

    @Override
    public void onKeysUpdateFailure(IngenicoRbaWrapperError rbaError) {

        logger.info("RBAProxyOperationsListener::onKeysUpdateFailure, RBA Error Code - {}", rbaError.getCode());
        logger.debug("RBAProxyOperationsListener::onKeysUpdateFailure - require lock");

        List<RBATransactionListener> notifyListeners;
        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::onKeysUpdateFailure - lock acquired");

            // copy for reentrant behavior during the callback
            notifyListeners = new ArrayList<>(transactionListeners);
        }

        // Key update failures use the shared error conversion, and the one converted error is
        // handed to every listener in the snapshot.
        ECLCommerceError error = RBAWrapperErrorToCommerceError.convert(rbaError);
        for (Iterator<RBATransactionListener> iterator = notifyListeners.iterator(); iterator.hasNext(); ) {
            RBATransactionListener transactionListener = iterator.next();
            transactionListener.onKeysUpdateFailure(error);
        }
    }

    @Override
    public void onDeviceStatusCompleted(IngenicoDeviceStatusResponse deviceStatusResponse) {

        logger.info("RBAProxyOperationsListener::onDeviceStatusCompleted");
        logger.debug("RBAProxyOperationsListener::onDeviceStatusCompleted - require lock");

        List<RBATransactionListener> notifyListeners;
        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::onDeviceStatusCompleted - lock acquired");

            // copy for reentrant behavior during the callback
            notifyListeners = new ArrayList<>(transactionListeners);
        }

        // Conversion happens once, before dispatch. A wrapper status enum value not handled in
        // toCardReaderDeviceStatus shows up to listeners as UNSET, not as an error.
        CardReaderDeviceStatus deviceStatus = toCardReaderDeviceStatus(deviceStatusResponse);
        for (Iterator<RBATransactionListener> iterator = notifyListeners.iterator(); iterator.hasNext(); ) {
            RBATransactionListener transactionListener = iterator.next();
            transactionListener.onDeviceStatusCompleted(deviceStatus);
        }
    }

    @Override
    public void onDeviceStatusFailure(IngenicoRbaWrapperError rbaError) {

        logger.info("RBAProxyOperationsListener::onDeviceStatusFailure, RBA Error Code - {}", rbaError.getCode());
        logger.debug("RBAProxyOperationsListener::onDeviceStatusFailure - require lock");

        List<RBATransactionListener> notifyListeners;
        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::onDeviceStatusFailure - lock acquired");

            // copy for reentrant behavior during the callback
            notifyListeners = new ArrayList<>(transactionListeners);
        }

        ECLCommerceError error = RBAWrapperErrorToCommerceError.convert(rbaError);
        // Delivered through the listener's onDeviceStatusFailure, which is the failure counterpart
        // of the onDeviceStatusCompleted call in the method above.
        for (Iterator<RBATransactionListener> iterator = notifyListeners.iterator(); iterator.hasNext(); ) {
            RBATransactionListener transactionListener = iterator.next();
            transactionListener.onDeviceStatusFailure(error);
        }
    }

    @Override
    public void onAmountVerificationAvailable(IngenicoAmountVerificationResponse amountVerificationResponse) {

        // didAcceptAmount is read here for the log and again for each listener below. The
        // wrapper's amount-verification event becomes onConfirmAmount on the commerce side.
        logger.info("RBAProxyOperationsListener: onAmountVerificationAvailable, response = {}", amountVerificationResponse.didAcceptAmount());
        logger.debug("RBAProxyOperationsListener: onAmountVerificationAvailable - require lock");

        List<RBATransactionListener> notifyListeners;
        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::onAmountVerificationAvailable - lock acquired");

            // copy for reentrant behavior during the callback
            notifyListeners = new ArrayList<>(transactionListeners);
        }

        for (RBATransactionListener transactionListener : notifyListeners) {
            // The accept or decline flag is the only thing forwarded. A declined amount still
            // arrives through onConfirmAmount with false, not through onConfirmAmountFailure,
            // which is kept for wrapper errors.
            transactionListener.onConfirmAmount(amountVerificationResponse.didAcceptAmount());
        }
    }

    @Override
    public void onAmountVerificationFailure(IngenicoRbaWrapperError rbaError) {

        logger.info("RBAProxyOperationsListener: onAmountVerificationFailure, RBA Error Code - {}", rbaError.getCode());
        logger.debug("RBAProxyOperationsListener::onAmountVerificationFailure - require lock");

        List<RBATransactionListener> notifyListeners;
        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::onAmountVerificationFailure - lock acquired");

            // copy for reentrant behavior during the callback
            notifyListeners = new ArrayList<>(transactionListeners);
        }

        ECLCommerceError error = RBAWrapperErrorToCommerceError.convert(rbaError);
        for (Iterator<RBATransactionListener> iterator = notifyListeners.iterator(); iterator.hasNext(); ) {
            RBATransactionListener transactionListener = iterator.next();
            transactionListener.onConfirmAmountFailure(error);
        }
    }

    @Override
    public void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse signatureCaptureDataResponse) {

        logger.info("RBAProxyOperationsListener::onSignatureCaptureDataAvailable");

        ECLSignatureData signatureData = null;
        // Only two wrapper formats are recognised. LEGACY_BASE_64 maps to RBA_LEGACY_BASE64 and
        // BYTE_3_ASCII maps to SIG_BIN_2, and in both cases the encoded string is passed on
        // unchanged. Any other format, or a null one, leaves signatureData null.
        IngenicoSignatureCaptureDataFormat format = signatureCaptureDataResponse.getDataFormat();
        String encodedData = signatureCaptureDataResponse.getSignatureData();

        if (format == IngenicoSignatureCaptureDataFormat.LEGACY_BASE_64) {
            signatureData = new ECLSignatureData(ECLSignatureData.Format.RBA_LEGACY_BASE64, encodedData);
        } else if (format == IngenicoSignatureCaptureDataFormat.BYTE_3_ASCII) {
            signatureData = new ECLSignatureData(ECLSignatureData.Format.SIG_BIN_2, encodedData);
        }

        // Format mapping is done before the lock is taken, so the lock is held only for the copy
        // of the list.
        logger.debug("RBAProxyOperationsListener::onSignatureCaptureDataAvailable - require lock");

        List<RBATransactionListener> notifyListeners;
        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::onSignatureCaptureDataAvailable - lock acquired");

            // copy for reentrant behavior during the callback
            notifyListeners = new ArrayList<>(transactionListeners);
        }

        for (RBATransactionListener transactionListener : notifyListeners) {
            // When the format was not recognised, each listener gets a failure instead of data.
            // For example, with two listeners and an unmapped format, both receive
            // onSignatureCaptureFailure with ECLUnsupportedSignatureFormat, and each gets a
            // freshly created error object.
            if (signatureData != null) {
                transactionListener.onSignatureCaptureDataAvailable(signatureData);
            } else {
                final ECLCommerceError unsupportedSignatureFormat = new ECLCommerceError(ECLCommerceError.Codes.ECLUnsupportedSignatureFormat);
                transactionListener.onSignatureCaptureFailure(unsupportedSignatureFormat);
            }
        }
    }

    @Override
    public void onSignatureCaptureFailure(IngenicoRbaWrapperError rbaError) {

        logger.info("RBAProxyOperationsListener::onSignatureCaptureFailure, RBA Error Code - {}", rbaError.getCode());
        logger.debug("RBAProxyOperationsListener::onSignatureCaptureFailure - require lock");

        List<RBATransactionListener> notifyListeners;
        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::onSignatureCaptureFailure - lock acquired");

            // copy for reentrant behavior during the callback
            notifyListeners = new ArrayList<>(transactionListeners);
        }

        // Failures reported by the wrapper itself reach listeners through the same
        // onSignatureCaptureFailure method as the unsupported-format case above, but with a
        // converted RBA error.
        ECLCommerceError error = RBAWrapperErrorToCommerceError.convert(rbaError);
        for (Iterator<RBATransactionListener> iterator = notifyListeners.iterator(); iterator.hasNext(); ) {
            RBATransactionListener transactionListener = iterator.next();
            transactionListener.onSignatureCaptureFailure(error);
        }
    }

    @Override
    public void onRebootDeviceStarting() {

        logger.info("RBAProxyOperationsListener: onRebootDeviceStarting");
        logger.debug("RBAProxyOperationsListener::onRebootDeviceStarting - require lock");

        List<RBATransactionListener> notifyListeners;
        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::onRebootDeviceStarting - lock acquired");

            // copy for reentrant behavior during the callback
            notifyListeners = new ArrayList<>(transactionListeners);
        }

        // No payload is involved. Listeners are only told that a reboot is beginning, so the
        // success path carries nothing to convert.
        for (RBATransactionListener transactionListener : notifyListeners) {
            transactionListener.onRebootDeviceStarting();
        }
    }

    @Override
    public void onRebootDeviceFailure(IngenicoRbaWrapperError rbaError) {

        logger.info("RBAProxyOperationsListener::onRebootDeviceFailure, RBA Error Code - {}", rbaError.getCode());
        logger.debug("RBAProxyOperationsListener::onRebootDeviceFailure - require lock");

        List<RBATransactionListener> notifyListeners;
        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::onRebootDeviceFailure - lock acquired");

            // copy for reentrant behavior during the callback
            notifyListeners = new ArrayList<>(transactionListeners);
        }

        ECLCommerceError error = RBAWrapperErrorToCommerceError.convert(rbaError);
        for (Iterator<RBATransactionListener> iterator = notifyListeners.iterator(); iterator.hasNext(); ) {
            RBATransactionListener transactionListener = iterator.next();
            // Reboot failures are converted once and sent to every listener in the snapshot
            // through onRebootDeviceFailure.
            transactionListener.onRebootDeviceFailure(error);
        }
    }

    @Override
    public void onResetDeviceStateSuccess() {

        logger.info("RBAProxyOperationsListener::onResetDeviceStateSuccess");
        logger.debug("RBAProxyOperationsListener::onResetDeviceStateSuccess - require lock");

        List<RBATransactionListener> notifyListeners;
        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::onResetDeviceStateSuccess - lock acquired");

            // copy for reentrant behavior during the callback
            notifyListeners = new ArrayList<>(transactionListeners);
        }

        for (RBATransactionListener transactionListener : notifyListeners) {
            // A reset success carries no data. Each listener in the snapshot receives a bare
            // onResetDeviceStateSuccess call.
            transactionListener.onResetDeviceStateSuccess();
        }
    }

    @Override
    public void onResetDeviceStateFailure(IngenicoRbaWrapperError rbaError) {

        logger.info("RBAProxyOperationsListener: onResetDeviceStateFailure, RBA Error Code - {}", rbaError.getCode());
        logger.debug("RBAProxyOperationsListener::onResetDeviceStateFailure - require lock");

        List<RBATransactionListener> notifyListeners;
        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::onResetDeviceStateFailure - lock acquired");

            // copy for reentrant behavior during the callback
            notifyListeners = new ArrayList<>(transactionListeners);
        }

        ECLCommerceError error = RBAWrapperErrorToCommerceError.convert(rbaError);
        for (Iterator<RBATransactionListener> iterator = notifyListeners.iterator(); iterator.hasNext(); ) {
            RBATransactionListener transactionListener = iterator.next();
            // Reset failures follow the shared pattern: convert once, then deliver the same error
            // to each listener in registration order.
            transactionListener.onResetDeviceStateFailure(error);
        }
    }

    @Override
    public void onShowPredefinedMessageSuccess() {

        logger.info("RBAProxyOperationsListener: onShowPredefinedMessageSuccess");
        logger.debug("RBAProxyOperationsListener::onShowPredefinedMessageSuccess - require lock");

        List<RBATransactionListener> notifyListeners;
        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::onShowPredefinedMessageSuccess - lock acquired");

            // copy for reentrant behavior during the callback
            notifyListeners = new ArrayList<>(transactionListeners);
        }

        // The shown form is always reported as APPROVED.
        ECLCardReaderInterface.Form defaultFormToDisplay = ECLCardReaderInterface.Form.APPROVED;
        for (RBATransactionListener transactionListener : notifyListeners) {
            transactionListener.onFormShown(defaultFormToDisplay);
        }
    }

    @Override
    public void onShowPredefinedMessageFailure(IngenicoRbaWrapperError rbaError) {

        logger.info("RBAProxyOperationsListener: onShowPredefinedMessageFailure, RBA Error Code - {}", rbaError.getCode());
        logger.debug("RBAProxyOperationsListener::onShowPredefinedMessageFailure - require lock");

        List<RBATransactionListener> notifyListeners;
        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::onShowPredefinedMessageFailure - lock acquired");

            // copy for reentrant behavior during the callback
            notifyListeners = new ArrayList<>(transactionListeners);
        }

        // The failed form is always reported as APPROVED.
        ECLCardReaderInterface.Form defaultFormToDisplay = ECLCardReaderInterface.Form.APPROVED;
        ECLCommerceError error = RBAWrapperErrorToCommerceError.convert(rbaError);
        for (Iterator<RBATransactionListener> iterator = notifyListeners.iterator(); iterator.hasNext(); ) {
            RBATransactionListener transactionListener = iterator.next();
            // Each listener receives the fixed form constant together with the converted wrapper
            // error, so the form argument does not depend on the failure.
            transactionListener.onShowFormError(defaultFormToDisplay, error);
        }
    }

    @Override
    public void onFileWriteStatusUpdate(IngenicoFileWriteStatus writeStatus, String writeLength) {

        // writeStatus.name() is called directly, so a null status raises NullPointerException
        // here. The length is logged exactly as the String received.
        logger.info("RBAProxyOperationsListener: onFileWriteStatusUpdate, Status - {}, Length Written - {}",
                writeStatus.name(), writeLength);
    }

    @Override
    public void onMacValueCalculationDataAvailable(IngenicoMacValueCalculationResponse macValueCalculationDataResponse) {

        logger.info("RBAProxyOperationsListener: onMacValueCalculationDataAvailable");

        // The raw MAC value from the wrapper is wrapped in ECCSensitiveData before being packaged
        // for listeners.
        ECCSensitiveData macValue = new ECCSensitiveData(macValueCalculationDataResponse.getMacValue());
        // The MAC type is always CANADA here. Nothing in the response is consulted to choose it.
        ECLMacValueData macValueData = new ECLMacValueData(ECLMacValueData.MacType.CANADA, macValue);

        logger.debug("RBAProxyOperationsListener: onMacValueCalculationDataAvailable - MAC Value == {}", macValue.getData());
        logger.debug("RBAProxyOperationsListener::onMacValueCalculationDataAvailable - require lock");

        List<RBATransactionListener> notifyListeners;
        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::onMacValueCalculationDataAvailable - lock acquired");

            // copy for reentrant behavior during the callback
            notifyListeners = new ArrayList<>(transactionListeners);
        }

        for (RBATransactionListener transactionListener : notifyListeners) {
            // All listeners share the single ECLMacValueData built above the lock.
            transactionListener.onCalculateMacValueCompleted(macValueData);
        }
    }

    @Override
    public void onMacValueCalculationFailure(IngenicoRbaWrapperError rbaError) {

        logger.info("RBAProxyOperationsListener: onMacValueCalculationFailure, RBA Error Code - {}", rbaError.getCode());
        logger.debug("RBAProxyOperationsListener::onMacValueCalculationFailure - require lock");

        List<RBATransactionListener> notifyListeners;
        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::onMacValueCalculationFailure - lock acquired");

            // copy for reentrant behavior during the callback
            notifyListeners = new ArrayList<>(transactionListeners);
        }

        ECLCommerceError error = RBAWrapperErrorToCommerceError.convert(rbaError);
        for (Iterator<RBATransactionListener> iterator = notifyListeners.iterator(); iterator.hasNext(); ) {
            RBATransactionListener transactionListener = iterator.next();
            // MAC calculation failures are converted once and sent to each listener through
            // onCalculateMacValueFailure.
            transactionListener.onCalculateMacValueFailure(error);
        }
    }

    @Override
    public void onMacValueVerificationDataAvailable(IngenicoMacValueVerificationResponse macValueVerificationDataResponse) {

    }

    @Override
    public void onMacValueVerificationFailure(IngenicoRbaWrapperError error) {

    }

    @Override
    public void onMacSessionKeyLoadSuccess() {

    }

    @Override
    public void onMacSessionKeyLoadFailure(IngenicoRbaWrapperError rbaError) {

    }

    @Override
    public void onSessionKeysLoadSuccess() {

        logger.info("RBAProxyOperationsListener: onLoadSessionKeysSuccess");
        logger.debug("RBAProxyOperationsListener::onSessionKeysLoadSuccess - require lock");

        List<RBATransactionListener> notifyListeners;
        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::onSessionKeysLoadSuccess - lock acquired");

            // copy for reentrant behavior during the callback
            notifyListeners = new ArrayList<>(transactionListeners);
        }

        for (RBATransactionListener transactionListener : notifyListeners) {
            // The wrapper's session-keys-loaded event carries no data and is renamed
            // onLoadSessionKeysCompleted for listeners.
            transactionListener.onLoadSessionKeysCompleted();
        }
    }

    @Override
    public void onSessionKeysLoadFailure(IngenicoRbaWrapperError rbaError) {

        logger.info("RBAProxyOperationsListener: onSessionKeysLoadFailure, RBA Error Code - {}", rbaError.getCode());
        logger.debug("RBAProxyOperationsListener::onSessionKeysLoadFailure - require lock");

        List<RBATransactionListener> notifyListeners;
        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::onSessionKeysLoadFailure - lock acquired");

            // copy for reentrant behavior during the callback
            notifyListeners = new ArrayList<>(transactionListeners);
        }

        ECLCommerceError error = RBAWrapperErrorToCommerceError.convert(rbaError);
        for (Iterator<RBATransactionListener> iterator = notifyListeners.iterator(); iterator.hasNext(); ) {
            RBATransactionListener transactionListener = iterator.next();
            // Session key load failures are converted once and delivered through
            // onLoadSessionKeysFailure.
            transactionListener.onLoadSessionKeysFailure(error);
        }
    }

    @Override
    public void onPinSessionKeyLoadSuccess() {

    }

    @Override
    public void onPinSessionKeyLoadFailure(IngenicoRbaWrapperError rbaError) {

    }

    @Override
    public void onSetDailyRebootTimeSuccess(boolean isEnabled) {

        logger.info("RBAProxyOperationsListener: onSetDailyRebootTimeSuccess");
        logger.debug("RBAProxyOperationsListener::onSetDailyRebootTimeSuccess - require lock");

        List<RBATransactionListener> notifyListeners;
        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::onSetDailyRebootTimeSuccess - lock acquired");

            // copy for reentrant behavior during the callback
            notifyListeners = new ArrayList<>(transactionListeners);
        }

        for (RBATransactionListener transactionListener : notifyListeners) {
            // The isEnabled flag from the wrapper is passed through unchanged to every listener.
            transactionListener.onSetDailyRebootTimeCompleted(isEnabled);
        }
    }

    @Override
    public void onSetDailyRebootTimeFailure(IngenicoRbaWrapperError rbaError) {

        logger.info("RBAProxyOperationsListener: onSetDailyRebootTimeFailure, RBA Error Code - {}", rbaError.getCode());
        logger.debug("RBAProxyOperationsListener::onSetDailyRebootTimeFailure - require lock");

        List<RBATransactionListener> notifyListeners;
        synchronized (lock) {
            logger.debug("RBAProxyOperationsListener::onSetDailyRebootTimeFailure - lock acquired");

            // copy for reentrant behavior during the callback
            notifyListeners = new ArrayList<>(transactionListeners);
        }

        ECLCommerceError error = RBAWrapperErrorToCommerceError.convert(rbaError);
        for (Iterator<RBATransactionListener> iterator = notifyListeners.iterator(); iterator.hasNext(); ) {
            RBATransactionListener transactionListener = iterator.next();
            // Daily reboot time failures use the shared conversion and reach each listener through
            // onSetDailyRebootTimeFailure.
            transactionListener.onSetDailyRebootTimeFailure(error);
        }
    }

    /**
     * Converts an Ingenico PIN entry response to a card reader PIN.
     */
    private ECLCardReaderPin toCardReaderPin(IngenicoPinEntryResponse pinEntryResponse) {

        ECLEncryptionMethod encryptionMethod;
        // Switching on an enum throws NullPointerException if getEncryptionMethod returns null.
        // Any non-null value other than the two listed falls to default and becomes UNKNOWN.
        switch (pinEntryResponse.getEncryptionMethod()) {
            case MASTER_SESSION:
                encryptionMethod = ECLEncryptionMethod.MASTER_SESSION;
                break;
            case DUKPT:
                encryptionMethod = ECLEncryptionMethod.DUKPT;
                break;
            default:
                encryptionMethod = ECLEncryptionMethod.UNKNOWN;
        }
        // The KSN and PIN data are passed through unchanged. Only the encryption method is
        // translated.
        return new ECLCardReaderPin(encryptionMethod, pinEntryResponse.getKsn(), pinEntryResponse.getPinData());
    }

    /**
     * Converts an Ingenico card source to a card entry type.
     */
    private ECLCardEntryType toCardEntryType(IngenicoCardSource cardIngenicoCardSource) {

        // Five sources are mapped explicitly, and every other card source falls to default and is
        // reported as SWIPE. For example, CHIP_CONTACT becomes EMV_CONTACT, while a source not
        // listed here becomes SWIPE. A null source throws NullPointerException from the switch.
        switch (cardIngenicoCardSource) {
            case MSD_PROXIMITY:
                return ECLCardEntryType.MSD_PROXIMITY;
            case CHIP_CONTACT:
                return ECLCardEntryType.EMV_CONTACT;
            case CHIP_PROXIMITY:
                return ECLCardEntryType.EMV_PROXIMITY;
            case MANUAL_ENTRY:
                return ECLCardEntryType.MANUALLY_ENTERED;
            case MOBILE:
                return ECLCardEntryType.MOBILE;
            default:
                return ECLCardEntryType.SWIPE;
        }
    }

    private CardReaderDeviceStatus toCardReaderDeviceStatus(IngenicoDeviceStatusResponse ingenicoDeviceStatusResponse) {

        // Each of the three states starts as UNSET. Because none of the switches below has a
        // default branch, a wrapper value without a matching case leaves the field UNSET.
        ECLDeviceConnectionState connectionState = ECLDeviceConnectionState.UNSET;
        // getDeviceStatusInformation() is called again for each field. A null status enum makes
        // the switch throw NullPointerException.
        switch (ingenicoDeviceStatusResponse.getDeviceStatusInformation().getConnectionStatus()) {

            case CONNECTED:
                connectionState = ECLDeviceConnectionState.CONNECTED;
                break;
            case CONNECTING:
                connectionState = ECLDeviceConnectionState.CONNECTING;
                break;
            case DISCONNECTED:
                connectionState = ECLDeviceConnectionState.DISCONNECTED;
                break;
            case UNKNOWN:
                connectionState = ECLDeviceConnectionState.UNKNOWN;
        }

        ECLDeviceBatteryChargeLevelState batteryChargeLevelState = ECLDeviceBatteryChargeLevelState.UNSET;
        // This is the coarse battery level category. The numeric charge level is read separately
        // below and is not derived from it.
        switch (ingenicoDeviceStatusResponse.getDeviceStatusInformation().getBatteryLevel()) {

            case FULL:
                batteryChargeLevelState = ECLDeviceBatteryChargeLevelState.FULL;
                break;
            case GOOD:
                batteryChargeLevelState = ECLDeviceBatteryChargeLevelState.GOOD;
                break;
            case LOW:
                batteryChargeLevelState = ECLDeviceBatteryChargeLevelState.LOW;
                break;
            case CRITICAL:
                batteryChargeLevelState = ECLDeviceBatteryChargeLevelState.CRITICAL;
                break;
            case UNKNOWN:
                batteryChargeLevelState = ECLDeviceBatteryChargeLevelState.UNKNOWN;
                break;
        }

        ECLDeviceBatteryChargingState batteryChargingState = ECLDeviceBatteryChargingState.UNSET;
        // A charging state without a matching case stays UNSET, in the same way as the two
        // switches above.
        switch (ingenicoDeviceStatusResponse.getDeviceStatusInformation().getBatteryChargingState()) {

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

        // The charge level is forwarded exactly as the wrapper reports it, while the three enum
        // states are the translated values computed above.
        return new CardReaderDeviceStatus(
                connectionState,
                ingenicoDeviceStatusResponse.getDeviceStatusInformation().getChargeLevel(),
                batteryChargeLevelState,
                batteryChargingState
        );
    }
}
