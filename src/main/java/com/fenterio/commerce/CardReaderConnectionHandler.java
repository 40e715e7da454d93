/*
 * Reduces the card reader listener interface to two abstract callbacks, onInitialized and
 * onDisconnected, for subclasses to implement; every other reader event has an empty body and is
 * dropped. attachDevice links the handler to one card reader at a time. It first unregisters from
 * any reader it already holds, then registers as a connection listener on the new one.
 * detachDevice clears that link and is only reachable through attachDevice.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

abstract class CardReaderConnectionHandler implements ECLCardReaderListener {

    public abstract void onInitialized(ECLDeviceInterface device);
    public abstract void onDisconnected();

    /**
     * A device that is not a card reader is ignored, and any reader already attached stays
     * attached and keeps calling back.
     */
    void attachDevice(ECLDeviceInterface device) {
        if (device instanceof ECLCardReaderInterface ) {
            // Unregistering first means a reader that is being replaced can no longer deliver
            // initialized or disconnected events to this handler.
            detachDevice();
            cardReader = (ECLCardReaderInterface)device;
            cardReader.addConnectionListener(this);
        }
    }

    /**
     * Does nothing when no reader is attached, so attachDevice can call it on first use.
     */
    private void detachDevice() {
        if (cardReader != null) {
            cardReader.removeConnectionListener(this);
            cardReader = null;
        }
    }

    @Override
    public void cardReaderInitialized(ECLCardReaderInterface cardReader) {
        // Forwards the reader that raised the event, which is the parameter here and not the
        // stored field it shadows.
        onInitialized(cardReader);
    }

    @Override
    public void cardReaderDisconnected(ECLCardReaderInterface cardReader, boolean userInitiated) {
        // The userInitiated flag is dropped, so subclasses cannot tell a user disconnect from any
        // other.
        onDisconnected();
    }

    /**
     * The remaining callbacks are intentionally empty, so subclasses override only the ones they
     * need.
     */
    @Override
    public void cardReaderConnectedAndWillInitialize(ECLCardReaderInterface cardReader) {
    }

    @Override
    public void cardReaderReconnect(ECLCardReaderInterface cardReader) {
    }

    @Override
    public void cardReaderConnectionOrInitializationError(ECLCardReaderInterface cardReader, ECCError error) {
    }

    @Override
    public void cardReaderWillUpdateConfiguration(ECLCardReaderInterface cardReader) {
    }

    @Override
    public void cardReaderUpdateSucceeded(ECLCardReaderInterface cardReader) {
    }

    @Override
    public void cardReaderUpdateError(ECLCardReaderInterface cardReader, ECCError error) {
    }

    @Override
    public void cardReaderWillReset(ECLCardReaderInterface cardReader) {
    }

    @Override
    public void cardReaderDidReset(ECLCardReaderInterface cardReader) {
    }

    @Override
    public void cardReaderResetError(ECLCardReaderInterface cardReader, ECCError error) {
    }

    @Override
    public void cardReaderShouldManuallyReboot(ECLCardReaderInterface cardReader) {
    }

    @Override
    public void cardReaderWillReboot(ECLCardReaderInterface cardReader) {
    }

    @Override
    public void cardReaderRebootError(ECLCardReaderInterface cardReader, ECCError error) {
    }

    @Override
    public void cardReaderProgress(ECLCardReaderInterface cardReader, ECLTransactionProgress progress) {
    }

    private ECLCardReaderInterface cardReader;
}
