package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTime;

import java.util.EnumSet;
import java.util.List;

/**
 * One state of a card reader. A request the state does not accept fails with the state's error;
 * each state overrides the requests it handles.
 */
abstract class CardReaderState {

    public void handleDisconnected(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener listener) {
        listener.disconnected();
    }

    public void confirmAmount(CardReader cardReader, CardReaderStateMachine.ConfirmAmountStateListener listener, ECLMoney amount, ECLTransactionType transactionType) {
        listener.failed(stateError());
    }

    public void update(CardReader cardReader, CardReaderStateMachine.StateListener listener, boolean forceUpdate) {
        listener.failed(stateError());
    }

    public void reboot(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        listener.failed(stateError());
    }

    public void setDailyRebootTime(CardReader cardReader, ECLTime dailyRebootTime, CardReaderStateMachine.StateListener listener) {
        listener.failed(stateError());
    }

    public void reset(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        listener.failed(stateError());
    }

    public void initialize(CardReader cardReader, CardReaderStateMachine.StateListener initializeListener) {
        initializeListener.failed(stateError());
    }

    public void disconnect(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        listener.failed(stateError());
    }

    public void disconnected(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener disconnectedListener) {
        disconnectedListener.disconnected();
    }

    /** A state that already holds the connection answers through alreadyThereConnect. */
    public void connect(CardReader cardReader, CardReaderStateMachine.StateListener connectListener) {
        alreadyThereConnect(cardReader, connectListener);
    }

    public void calculateMacValue(CardReader cardReader, ECLMacValueData.MacType macType, ECCSensitiveData initialVector, boolean last, CardReaderStateMachine.CalculateMacValueStateListener listener) {
        listener.failed(stateError());
    }

    public void alreadyThereConnect(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        listener.failed(stateError());
    }

    public void showForm(CardReader cardReader, CardReaderStateMachine.StateListener listener, ECLCardReaderInterface.Form form) {
        listener.failed(stateError());
    }

    public boolean isInitialized() {
        return false;
    }

    public void updateKeys(CardReader cardReader, CardReaderStateMachine.UpdateKeysStateListener listener, List<ECLPublicKeyData> publicKeyData, String tmsUrl) {
        listener.failed(stateError());
    }

    protected ECCError createNotInitializedError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderNotInitialized);
    }

    public void notifyInitialized(CardReader cardReader, ECLCardReaderListener listener) {
        listener.cardReaderInitialized(cardReader);
    }

    public void loadSessionKeys(CardReader cardReader, List<ECLSessionKey> secureSessionKeys, CardReaderStateMachine.LoadSessionKeysStateListener listener) {
        listener.failed(stateError());
    }

    public void retrieveCardData(CardReader cardReader, CardReaderStateMachine.RetrieveCardDataStateListener listener, EnumSet<ECLCardEntryType> validEntryTypes) {
        listener.failed(stateError());
    }

    protected ECCError stateError() {
        return createNotInitializedError();
    }

    public void pair(CardReader cardReader, CardReaderStateMachine.StateListener pairListener) {
        pairListener.failed(stateError());
    }

    public void refreshStatus(CardReader cardReader, CardReaderStateMachine.DeviceStatusStateListener listener) {
        listener.failed(stateError());
    }

    public void validateMacValue(CardReader cardReader, ECLMacValueData.MacType macType, ECCSensitiveData initialVector, boolean last, ECCSensitiveData macValue, CardReaderStateMachine.ValidateMacValueStateListener listener) {
        listener.failed(stateError());
    }

    public void failRetrieveCardData(CardReader cardReader, CardReaderStateMachine.RetrieveCardDataStateListener listener) {
        listener.failed(stateError());
    }

    public void retrieveSignature(CardReader cardReader, CardReaderStateMachine.RetrieveSignatureStateListener listener) {
        listener.failed(stateError());
    }

    public void startTransaction(CardReader cardReader, CardReaderStateMachine.TransactionStateListener listener, ECLCardReaderTransactionDetails transactionDetails) {
        listener.transactionFailed(null, stateError());
        listener.completed();
    }

    public void updateSucceeded(CardReader cardReader, ECLCardReaderListener listener) {
        listener.cardReaderUpdateSucceeded(cardReader);
    }

    public void retrievePin(CardReader cardReader, CardReaderStateMachine.RetrievePinStateListener listener, ECLMagStripeCardData magStripeCardData) {
        listener.failed(stateError());
    }

    public void notifyUpdateError(CardReader cardReader, ECLCardReaderListener listener, ECCError error) {
        listener.cardReaderUpdateError(cardReader, error);
    }

    public void updateFailed(CardReader cardReader, ECLCardReaderListener listener, ECCError error) {
        listener.cardReaderUpdateError(cardReader, error);
    }

    public void completeTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome outcome, CardReaderStateMachine.TransactionCompletedListener listener) {
        listener.completed();
    }

    public void failTransaction(ECCError error, CardReaderStateMachine.TransactionFailedListener listener) {
        listener.failed();
    }

    public void handleOutcomeError(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECCError error, CardReaderStateMachine.TransactionStateListener listener) {
        listener.transactionFailedFromExternal((CardReaderTransaction) transaction, stateError());
    }

    public void ignoreSessionKeys(CardReader cardReader, ECLCardReaderTransactionInterface transaction, List<ECLSessionKey> sessionKeys, CardReaderStateMachine.TransactionStateListener listener) {
    }

    public void cancelTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, CardReaderStateMachine.TransactionStateListener listener, boolean shouldForceIfCancelFails) {
        listener.transactionFailedFromExternal((CardReaderTransaction) transaction, stateError());
    }

    public void handleMagStripeOutcome(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLCardTransactionOutcome cardTransactionOutcome, CardReaderStateMachine.TransactionStateListener listener) {
        listener.transactionFailedFromExternal((CardReaderTransaction) transaction, stateError());
    }

    public void handleApplicationSelection(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLEmvApplication application, CardReaderStateMachine.TransactionStateListener listener) {
        listener.transactionFailedFromExternal((CardReaderTransaction) transaction, stateError());
    }

    public void authorizeTransaction(CardReader cardReader, CardReaderStateMachine.TransactionAuthorizationListener listener, ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome outcome) {
        listener.ignore();
    }

    public void handleEmvOutcome(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLEmvCardTransactionOutcome outcome, CardReaderStateMachine.TransactionStateListener listener) {
        listener.transactionFailedFromExternal((CardReaderTransaction) transaction, stateError());
    }
}
