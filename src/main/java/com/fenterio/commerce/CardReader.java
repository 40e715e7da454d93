package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTime;

import java.util.EnumSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Most operations go to the state machine with this reader, so the current state decides whether
 * they run; a few queries go straight to the implementation.
 */
@SuppressWarnings("ALL")
class CardReader implements ECLCardReaderInterface {
    /**
     * logger for debugging and trails
     */
    private final static Logger LOG = LoggerFactory.getLogger(CardReader.class);

    /**
     * event dispatcher we use to send events to
     */
    protected ECLDispatcher dispatcher;

    /**
     * One shared error instance, handed to listeners whenever a query needs a secured connection
     * and it is not secured.
     */
    private static final ECLCommerceError NOT_SECURED_ERROR =
            new ECLCommerceError(ECLCommerceError.Codes.ECLOperationNotAllowedUnsecuredChannel);

    /**
     * stateMachine helps keep track of status
     */
    private CardReaderStateMachine stateMachine;

    /**
     * actual implementation of the interface. Other code may need access to some of
     * this stuff, hence separate getter.
     */
    private CardReaderImplInterface impl;

    /**
     * keep track of the active transaction so we can pass it for notifications.
     * Per API, we only have one of these at a time.
     */
    private ECLCardReaderTransactionInterface activeTransaction;

    /**
     * The active transaction may be set from another thread after a cancel has
     * been requested. If so, the transaction is canceled as soon as it is set.
     * Because of potential cross thread operation, synchronize these methods.
     */
    private volatile boolean transactionPending = false;
    /**
     * cancelPending is set only while a transaction is started but not yet active, and is cleared
     * on start, on stop, and once the deferred cancel runs.
     */
    private volatile boolean cancelPending = false;

    /**
     * create new CardReader instance
     *
     * @param dispatcher  used to provide opportunity for the
     *                    state machine to provide notifications
     * @param actualImpl  interface provided by lower layer library
     *                    for interfacing to the reader device
     */
    public CardReader(ECLDispatcher dispatcher, CardReaderImplInterface actualImpl) {
        this.impl = actualImpl;
        this.dispatcher = dispatcher;
        // The state machine gets the same dispatcher so it can send notifications itself.
        stateMachine = new CardReaderStateMachine(dispatcher);
    }

	public boolean supportsStatusDuringCardRead() {
		return getImpl().supportStatusDuringCardRead();
	}

    /**
     * Called by the state classes to decide whether an update may run when the reader is not
     * initialized.
     */
    public boolean canUpdateWhileDisconnected2() {
        return(getImpl().canUpdateWhileDisconnected());
    }

    @Override
    public boolean indicatesCannotConnect(ECCError error) {
        return(getImpl().indicatesCannotConnect(error));
    }

    /**
     * Returns whether the connection to the card reader is secured.
     */
    @Override
    public boolean isConnectionSecured() {
        return(getImpl().isConnectionSecured());
    }

    /**
     * Adds a ECLCardReaderListener instance that will be notified of connection events.
     *
     * @param aListener an ECLCardReaderListener instance
     */
    @Override
    public void addConnectionListener(ECLCardReaderListener aListener) {
        stateMachine.addConnectionListener(aListener);
    }

    /**
     * Removes a ECLCardReaderListener that has previously been added via addConnectionListener.
     *
     * @param aListener a previously added ECLCardReaderListener instance
     */
    @Override
    public void removeConnectionListener(ECLCardReaderListener aListener) {
        stateMachine.removeConnectionListener(aListener);
    }

    /**
     * Opens the connection to the physical card reader.
     *
     * @param isRequiredToUpdate if true, requires an update when connecting
     */
    @Override
    public void connectAndInitialize(boolean isRequiredToUpdate) {
        // The state classes also call this with true after an update succeeds while connecting or
        // connected.
        stateMachine.connectAndInitialize(this, isRequiredToUpdate);
    }

    /**
     * Closes a previously opened connection to the physical card reader.
     */
    @Override
    public void disconnect() {
        stateMachine.disconnect(this);
    }

    /**
     * Checks to see if there are any updates for the physical card reader.
     *
     * @param aSkipOldKeysChecks do not verify key state
     */
    @Override
    public void update(boolean aSkipOldKeysChecks) {
        stateMachine.update(this, aSkipOldKeysChecks);
    }

    /**
     * Resets the physical card reader to a default state.
     */
    @Override
    public void reset() {
        stateMachine.reset(this);
    }

    /**
     * Reboots the physical card reader.
     */
    @Override
    public void reboot() {
        stateMachine.reboot(this);
    }

    /**
     * starts a new transaction using provided details and listeners. The listener is used
     * to provide results for this transaction, details describe what we want to do.
     *
     * @param listener    the specific listener that this transaction will use for results
     * @param details     the specfic details we want this transaction to use when it interacts with
     *                    the reader and host
     */
    @Override
    public synchronized void startTransaction(ECLCardReaderTransactionListener listener,
                                 ECLCardReaderTransactionDetails details) {
        // Clearing cancelPending here keeps a cancel left from an earlier transaction from killing
        // this new one.
        transactionPending = true;
        cancelPending = false;
        stateMachine.startTransaction(this, listener, details);
    }

    /**
     * Stops an active transaction, the result is handled in the ECLCardReaderTransactionErrorCallback
     * received on your ECLCardReaderTransactionListener implementation.
     *
     * @param aTransaction the transaction to stop
     * @param aError an error associated with this requested stop
     */
    @Override
    public synchronized void stopTransactionDueToError(ECLCardReaderTransactionInterface aTransaction, ECCError aError) {
        // Both flags are cleared so a later setActiveTransaction does not fire a leftover cancel.
        transactionPending = false;
        cancelPending = false;
        stateMachine.stopTransactionDueToError(this, aTransaction, aError);
    }

    /**
     * This method is called by an instance of ECLCardReaderTransactionListener implementing the
     * ECLCardReaderTransactionEMVHandlerCallback interface as a response to the
     * emvHandlerReadyCallbackForTransactionUsingReader method call.
     *
     * @param extendedTransactionInterface an implementation of ECLCardReaderTransactionInterface which was received by the
     *                           ECLCardReaderTransactionEMVHandlerCallback interface via an
     *                           emvHandlerReadyCallbackForTransactionUsingReader method call.
     * @param anEMVTransactionOutcome an instance of ECLEmvCardTransactionOutcome
     */
    @Override
    public void receivedEmvOutcomeForTransaction(ECLCardReaderTransactionInterface extendedTransactionInterface, ECLEmvCardTransactionOutcome anEMVTransactionOutcome) {
        stateMachine.receivedEmvOutcome(this, extendedTransactionInterface, anEMVTransactionOutcome);
    }

    /**
     * This method is called by an instance of ECLCardReaderTransactionListener implementing the
     * ECLCardReaderTransactionMagStripeHandlerCallback interface as a response to the
     * magStripeHandlerReadyCallbackForTransactionUsingReader method call.
     *
     * @param extendedTransactionInterface an implementation of ECLCardReaderTransactionInterface which was received by the
     *                           ECLCardReaderTransactionMagStripeHandlerCallback interface via an
     *                           magStripeHandlerReadyCallbackForTransactionUsingReader method call.
     * @param aMagstripeOutcome  an instance of ECLCardTransactionOutcome.
     */
    @Override
    public void receivedMagStripeOutcomeForTransaction(ECLCardReaderTransactionInterface extendedTransactionInterface,
                                                       ECLCardTransactionOutcome aMagstripeOutcome) {
        stateMachine.receivedMagStripeOutcome(this, extendedTransactionInterface, aMagstripeOutcome);
    }

    /**
     * This method is called by an instance of ECLCardReaderTransactionListener implementing the
     * ECLCardReaderTransactionApplicationSelectedForTransactionUsingReaderCallback
     * interface
     *
     * @param extendedTransactionInterface an implementation of ECLCardReaderTransactionInterface which was received by the
     *                           ECLCardReaderTransactionApplicationSelectedForTransactionUsingReaderCallback interface
     * @param emvApplication     the selected EMV application
     */
    @Override
    public void applicationSelectedForTransaction(ECLCardReaderTransactionInterface extendedTransactionInterface,
                                                  ECLEmvApplication emvApplication) {
        stateMachine.applicationSelected(this, extendedTransactionInterface, emvApplication);
    }

    /**
     * This method is called by an instance of ECLCardReaderTransactionListener implementing the
     * ECLCardReaderTransactionAccountSessionKeyRetrievedCallback interface as a response to the
     * accountSessionKeyNeededforTransaction method call.
     *
     * @param extendedTransactionInterface an implementation of ECLCardReaderTransactionInterface which was received by the
     *                           ECLCardReaderTransactionAccountSessionKeyRetrievedCallback interface via an
     *                           accountSessionKeyNeededforTransaction method call.
     * @param aSessionKey        a list of ECLSessionKey instances.
     */
    @Override
    public void retrievedAccountSessionKeysForTransaction(ECLCardReaderTransactionInterface extendedTransactionInterface,
                                                          List<ECLSessionKey> aSessionKey) {
        stateMachine.retrievedAccountSessionKeys(this, extendedTransactionInterface, aSessionKey);
    }

    /**
     * Cancels the active transaction. If a transaction has been started but is not active yet,
     * it is canceled as soon as it becomes active.
     *
     * @param stopCommand passed on to the state machine along with the cancel request
     */

    public synchronized void cancelActiveTransaction(boolean stopCommand) {
        // Three cases: an active transaction is canceled now, a pending one is canceled later by
        // setActiveTransaction, and otherwise nothing happens.
        ECLCardReaderTransactionInterface activeTransaction = getActiveTransaction();
        if (activeTransaction != null) {
            stateMachine.cancelTransaction(this, activeTransaction, stopCommand, false);
        } else if(transactionPending) {
            // Deferred: setActiveTransaction checks this flag when the transaction arrives.
            LOG.debug("no active txn yet, will cancel once we get called back with one");
            cancelPending = true;
        } else {
            LOG.debug("no txn to cancel");
        }
    }

    @Override
    public synchronized void cancelTransaction(ECLCardReaderTransactionInterface aTransaction) {
        // Cancels whatever transaction is passed; the pending and cancel flags are left as they
        // are.
        stateMachine.cancelTransaction(this, aTransaction, false, true);
    }

    @Override
    public void retrieveCardData(ECLCardReaderRetrieveCardDataListener aListener, EnumSet<ECLCardEntryType> options) {
        stateMachine.retrieveCardData(this, options, aListener);
    }

    /**
     * This method is to be used by an application utilizing retrieveCardData to cancel the operation.
     *
     * @param aListener an ECLCardReaderCancelRetrieveCardDataListener instance
     */
    @Override
    public void cancelRetrieveCardData(ECLCardReaderCancelRetrieveCardDataListener aListener) {
        stateMachine.cancelRetrieveCardData(this, aListener);
    }

    @Override
    public void retrievePin(ECLCardReaderRetrievePinListener listener, ECLMagStripeCardData data) {
        stateMachine.retrievePin(this, data, listener);
    }

    @Override
    public void retrieveSignature(ECLCardReaderRetrieveSignatureListener listener) {
        stateMachine.retrieveSignature(this, listener);
    }

    @Override
    public void confirmAmount(ECLCardReaderConfirmAmountListener aListener, ECLMoney aMoney, ECLTransactionType aTransactionType) {
        stateMachine.confirmAmount(this, aListener, aMoney, aTransactionType);
    }

    @Override
    public void showForm(ECLCardReaderShowFormListener aListener, Form formToShow) {
        stateMachine.showForm(this, aListener, formToShow);
    }

    /**
     * updateKeys starts an update keys process on our object.
     *
     * @param listener the listener to handle our update keys.
     * We need to make sure we notify the listener including the case where we have errors.
     *
     * @param keys keys we pass to our lower code to handle.
     */
    @Override
    public void updateKeys(ECLCardReaderUpdateKeysListener listener, List<ECLPublicKeyData> keys, String swakNamePrefix) {
        stateMachine.updateKeys(this, keys, swakNamePrefix, listener);
    }

    /**
     * calculateMacValue asks the reader to calculate a MAC value.
     *
     * @param macValueType macValueType tells the underlying implementation the type of mac key
     *
     * @param macKey macKey if provided, is used to supply the mac key or Mac Key data needed to operate on the current key
     */
    @Override
    public void calculateMacValue(ECLMacValueData.MacType macValueType, ECCSensitiveData macKey, boolean standalone, ECLCardReaderCalculateMacValueListener listener) {
        stateMachine.calculateMacValue(this, macValueType, macKey, standalone, listener);
    }

	@Override
    public void validateMacValue(ECLMacValueData.MacType macValueType, ECCSensitiveData macKey, boolean standalone, ECCSensitiveData value, ECLCardReaderValidateMacValueListener listener) {
        stateMachine.validateMacValue(this, macValueType, macKey, standalone, value, listener);
	}

    @Override
    public void loadSessionKeys(List<ECLSessionKey> keys, ECLCardReaderLoadSessionKeysListener listener) {
        stateMachine.loadSessionKeys(this, keys, listener);
    }

    @Override
    public void setDailyRebootTime(ECLTime reboot, ECLCardReaderSetDailyRebootTimeListener listener) {
        stateMachine.setDailyRebootTime(this, reboot, listener);
    }

    @Override
    public void getDailyRebootTime(ECLCardReaderGetDailyRebootTimeListener listener) {

        // Answered synchronously from the implementation without going through the state machine;
        // failure comes back through the listener, not as an exception.
        if (isConnectionSecured()) {
            ECLTime resultTime = getImpl().getDailyRebootTime();
            listener.cardReaderGetDailyRebootTimeSuccess(this, resultTime);
        } else {
            listener.cardReaderGetDailyRebootTimeError(this, NOT_SECURED_ERROR);
        }
    }

    /**
     * set our current language at the lower levels
     *
     * @param info
     */
    public ECLLanguageInformation setCurrentLanguage2(ECLLanguageInformation info) {
        return(getImpl().setCurrentLanguage(info));
    }

    /**
     * reset current language back to default
     */
    public ECLLanguageInformation resetCurrentLanguage2() {
        return(getImpl().resetCurrentLanguage());

    }

    /**
     * this tells the lower levels software that their current language is no longer
     * needed
     */
    public void currentLanguageNotNeededAnymore() {
        getImpl().currentLanguageNotNeededAnymore();
    }

    /**************** state related *****************************************/

    /*
     * get our active transaction
     */
    ECLCardReaderTransactionInterface getActiveTransaction() {
        return(activeTransaction);
    }

    /*
     * remember our active transaction, so that we can do stuff like cancel
     */
    synchronized void setActiveTransaction(ECLCardReaderTransactionInterface aTransaction) {
        if(null != aTransaction) {
            LOG.debug("set active txn");
        } else {
            LOG.debug("set active txn to null");
        }
        // Order matters: the transaction is stored and pending is cleared before the deferred
        // cancel, so cancelActiveTransaction takes the active branch instead of deferring again.
        activeTransaction = aTransaction;
        transactionPending = false;
        // If the transaction set here is null, the deferred cancel finds nothing and pending is
        // false, so it is only logged and dropped.
        if(cancelPending) {
            cancelActiveTransaction(false);
            // Reached by a nested call to a synchronized method on the same monitor, which Java
            // allows; the flag stays false afterwards because pending is already false.
            cancelPending = false;
        }
    }

    /**
     * return if we appear to be fully connected and initialized
     */
    @Override
    public boolean isConnectedAndInitialized() {
        return(stateMachine.isConnectedAndInitialized());
    }

    @Override
    public void getAttributesForInitializedCardReader(boolean includeCrypto, final ECLCardReaderGetAttributesForInitializedCardReaderListener listener) {
        // Same rule as getDailyRebootTime: attributes are only read on a secured connection.
        if (isConnectionSecured()) {
            listener.cardReaderGetAttributesForInitializedCardReaderSuccess(this,
                    getImpl().getAttributesForInitializedCardReader(includeCrypto));
        } else {
            listener.cardReaderGetAttributesForInitializedCardReaderError(this, NOT_SECURED_ERROR);
        }
    }

    /**
     * see if the device indicates it has an update ready
     *
     * @return whether the lower layer says we are current w/ updates
     * @throws ECLCommerceException
     */
    @Override
    public boolean isUpToDate() throws ECLCommerceException {
        return(getImpl().isUpToDate());
    }

    /**
     * return name of the card reader
     */
    @Override
    public String getName() {
        return impl.getName();
    }

    @Override
    public boolean isNameEqual(String name) {
        // Case-insensitive; a null name throws NullPointerException.
        return (name.equalsIgnoreCase(getName()));
    }

    /*
     * get our actual implementation
     */
    CardReaderImplInterface getImpl() {
        return(impl);
    }

    @Override
    public boolean isCapableOfPairing() {
        return (getImpl().isCapableOfPairing());
    }

    /**
     * initiate optional pairing process.
     *
     * @param listener
     */
    @Override
    public void pair(ECLDevicePairingListener listener) {
        stateMachine.pair(this, listener);
    }

    /**
     * set our production mode at the lower layers
     *
     * @param isProduction
     */
    void setIsProduction(boolean isProduction) {
        getImpl().setIsProduction(isProduction);
    }

    /**
	 * notify the device that we are no longer the potential next owner
	 */
	@Override
	public void deviceWillBeReleased() {
        getImpl().deviceWillBeReleased();
	}

    /**
     * add a listener to be notified when device status changes
     *
     * @param listener
     */
    @Override
    public void addStatusListener(ECLDeviceStatusListener listener) {
        stateMachine.addStatusListener(listener);
    }

    /**
     * remove a status listener so we no longer are notified of status changes
     *
     * @param listener
     */
    @Override
    public void removeStatusListener(ECLDeviceStatusListener listener) {
        stateMachine.removeStatusListener(listener);
    }

    /**
     * refresh status asynchronously
     */
    @Override
    public void refreshStatus() {
        stateMachine.refreshStatus(this);
    }

    /**
     * clear out our session keys
     */
    public void clearSessionKeys() {
        getImpl().clearSessionKeys();
    }
}
