package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLTime;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps track of what a card reader is doing and routes every request to the current state,
 * which either hands it to the reader's implementation or refuses it. The implementation reports
 * back through the state listeners below; the machine moves to the next state on those reports
 * and tells the application's listeners on the dispatcher.
 */
public class CardReaderStateMachine {

    interface CalculateMacValueStateListener {
        void failed(ECCError error);
        void completed();
        void inProgress();
        void started();
        void calculatedMacValue(ECLMacValueData macValueData);
        void alreadyThere();
        void progress(ECLTransactionProgress progress);
    }

    interface ConfirmAmountStateListener {
        void providedResult(boolean confirmed);
        void completed();
        void failed(ECCError error);
        void started();
    }

    interface DeviceStatusStateListener {
        void providedDeviceStatus(CardReaderDeviceStatus cardReaderDeviceStatus);
        void started();
        void completed();
        void failed(ECCError error);
    }

    interface DisconnectedStateListener {
        void disconnected();
        void disconnectAfterMagStripeResponse();
        void disconnectAfterEmvResponse();
        void disconnectAfterEmvConfirmation();
    }

    interface LoadSessionKeysStateListener {
        void loadedSessionKeys();
        void completed();
        void failed(ECCError error);
        void started();
    }

    interface RetrieveCardDataStateListener {
        void providedMagStripeCardData(ECLMagStripeCardData eCLMagStripeCardData);
        void providedEMVCardData(ECLEmvCardData eCLEmvCardData);
        void completed();
        void failed(ECCError error);
        void started();
    }

    interface RetrievePinStateListener {
        void providedPin(ECLCardReaderPin eCLCardReaderPin);
        void completed();
        void failed(ECCError error);
        void started();
    }

    interface RetrieveSignatureStateListener {
        void providedSignature(ECLSignatureData eCLSignatureData);
        void completed();
        void failed(ECCError error);
        void started();
    }

    interface StateListener {
        void started();
        void failed(ECCError error);
        void alreadyThere();
        void inProgress();
        void completed();
        void progress(ECLTransactionProgress eCLTransactionProgress);
    }

    interface TransactionAuthorizationListener {
        void allow();
        void disallow();
        void ignore();
    }

    interface TransactionCompletedListener {
        void completed();
    }

    interface TransactionFailedListener {
        void failed();
        void waitingForEmvResponse();
    }

    interface UpdateKeysStateListener {
        void updatedKeys(ECLCardReaderKeysResult eCLCardReaderKeysResult);
        void progress(ECLTransactionProgress eCLTransactionProgress);
        void completed();
        void failed(ECCError error);
        void started();
    }

    interface ValidateMacValueStateListener {
        void validatedMacValue(boolean valid);
        void completed();
        void failed(ECCError error);
        void started();
        void inProgress();
        void progress(ECLTransactionProgress progress);
        void alreadyThere();
    }


    interface TransactionStateListener {
        void started();
        void inProgress();
        void completed();
        void progress(ECLTransactionProgress progress);
        void transactionStarted(CardReaderTransaction transaction);
        void providedMagStripeCardData(CardReaderTransaction transaction, ECLMagStripeCardData magStripeCardData);
        void providedEMVCardData(CardReaderTransaction transaction, ECLEmvCardData emvCardData);
        void needsConfigurationSessionKeys(CardReaderTransaction transaction, EnumSet<ECLSessionKeyType> sessionKeyTypes);
        void gratuityAmountProvided(CardReaderTransaction transaction, ECLTransactionOutcome outcome, ECLMoney gratuity);
        void signatureRequired(CardReaderTransaction transaction, ECLCardTransactionOutcome outcome, ECLSignatureRequestReason reason);
        void signatureProvided(CardReaderTransaction transaction, ECLCardTransactionOutcome outcome, ECLSignatureData signature);
        void providedAuthorizationConfirmation(CardReaderTransaction transaction, ECLCardTransactionOutcome outcome);
        void transactionCompleted(CardReaderTransaction transaction, ECLCardTransactionOutcome outcome);
        void transactionFailed(CardReaderTransaction transaction, ECCError error);
        void transactionFailedFromExternal(CardReaderTransaction transaction, ECCError error);
        void cardReaderLanguageChanged(ECLLanguageInformation languageInformation);
        void handlingEmvTransactionOutcome();
        void cancelWhileWaitingForEmvResponse(ECLCardReaderTransactionInterface transaction, boolean shouldForceIfCancelFails);
        ECCError getError();
    }

    /** Operations whose progress the reader reports to the operation's own listener. */
    enum CardReaderOperation {
        TRANSACTION(EnumSet.allOf(ECLTransactionProgress.class));

        private final EnumSet<ECLTransactionProgress> handledProgress;

        CardReaderOperation(EnumSet<ECLTransactionProgress> handledProgress) {
            this.handledProgress = handledProgress;
        }

        public boolean isProgressHandled(ECLTransactionProgress progress) {
            return handledProgress.contains(progress);
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(CardReaderStateMachine.class);

    private final ECLDispatcher dispatcher;
    private final List<ECLCardReaderListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<ECLDeviceStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private volatile CardReaderState state = new CardReaderDisconnectedState();
    private TransactionListener transactionListener;

    public CardReaderStateMachine(ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    CardReaderState getState() {
        return state;
    }

    void setState(CardReaderState newState) {
        LOG.debug("card reader state {} -> {}", state.getClass().getSimpleName(), newState.getClass().getSimpleName());
        state = newState;
    }

    public boolean isConnectedAndInitialized() {
        return state.isInitialized();
    }

    private void post(Runnable runnable) {
        dispatcher.postRunnable(runnable);
    }

    private void eachConnectionListener(java.util.function.Consumer<ECLCardReaderListener> action) {
        for (ECLCardReaderListener listener : new ArrayList<>(connectionListeners)) {
            post(() -> action.accept(listener));
        }
    }

    public void addConnectionListener(ECLCardReaderListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ECLCardReaderListener listener) {
        connectionListeners.remove(listener);
    }

    public void addStatusListener(ECLDeviceStatusListener listener) {
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void removeStatusListener(ECLDeviceStatusListener listener) {
        statusListeners.remove(listener);
    }

    /** A state listener that leaves the outcome to the given callbacks. */
    private abstract static class BaseStateListener implements StateListener {
        @Override
        public void started() {
        }

        @Override
        public void inProgress() {
        }

        @Override
        public void alreadyThere() {
            completed();
        }

        @Override
        public void progress(ECLTransactionProgress progress) {
        }
    }

    // ---------------------------------------------------------------- connection

    /** Connects, then initializes; an update is run first when the reader needs one or it is asked for. */
    public void connectAndInitialize(final CardReader cardReader, final boolean updateFirst) {
        state.connect(cardReader, new BaseStateListener() {
            @Override
            public void started() {
                setState(new CardReaderConnectingState());
            }

            @Override
            public void completed() {
                setState(new CardReaderConnectedState());
                eachConnectionListener(l -> l.cardReaderConnectedAndWillInitialize(cardReader));
                initialize(cardReader);
            }

            @Override
            public void alreadyThere() {
                // A reader initialized, or initializing, is not initialized again; once initialized,
                // its listeners hear that it is ready.
                if (state.isInitialized()) {
                    eachConnectionListener(l -> state.notifyInitialized(cardReader, l));
                } else if (!(state instanceof CardReaderInitializingState)) {
                    completed();
                }
            }

            @Override
            public void failed(ECCError error) {
                setState(new CardReaderDisconnectedState());
                eachConnectionListener(l -> l.cardReaderConnectionOrInitializationError(cardReader, error));
            }
        });
    }

    private void initialize(final CardReader cardReader) {
        state.initialize(cardReader, new BaseStateListener() {
            @Override
            public void started() {
                setState(new CardReaderInitializingState());
            }

            @Override
            public void completed() {
                setState(new CardReaderInitializedState());
                eachConnectionListener(l -> state.notifyInitialized(cardReader, l));
            }

            @Override
            public void failed(ECCError error) {
                setState(new CardReaderConnectedState());
                eachConnectionListener(l -> l.cardReaderConnectionOrInitializationError(cardReader, error));
            }
        });
    }

    public void disconnect(final CardReader cardReader) {
        state.disconnect(cardReader, new BaseStateListener() {
            @Override
            public void started() {
                setState(new CardReaderDisconnectingState());
            }

            @Override
            public void completed() {
                setState(new CardReaderDisconnectedState());
                eachConnectionListener(l -> l.cardReaderDisconnected(cardReader, true));
            }

            @Override
            public void failed(ECCError error) {
                eachConnectionListener(l -> l.cardReaderConnectionOrInitializationError(cardReader, error));
            }
        });
    }

    /** The reader dropped the connection by itself. */
    void disconnected(final CardReader cardReader) {
        state.disconnected(cardReader, new DisconnectedStateListener() {
            @Override
            public void disconnected() {
                setState(new CardReaderDisconnectedState());
                eachConnectionListener(l -> l.cardReaderDisconnected(cardReader, false));
            }

            @Override
            public void disconnectAfterMagStripeResponse() {
                disconnected();
            }

            @Override
            public void disconnectAfterEmvResponse() {
                disconnected();
            }

            @Override
            public void disconnectAfterEmvConfirmation() {
                disconnected();
            }
        });
    }

    public void update(final CardReader cardReader, final boolean skipOldKeysCheck) {
        eachConnectionListener(l -> l.cardReaderWillUpdateConfiguration(cardReader));
        state.update(cardReader, new BaseStateListener() {
            @Override
            public void completed() {
                eachConnectionListener(l -> state.updateSucceeded(cardReader, l));
            }

            @Override
            public void failed(ECCError error) {
                eachConnectionListener(l -> state.updateFailed(cardReader, l, error));
            }
        }, skipOldKeysCheck);
    }

    public void reset(final CardReader cardReader) {
        eachConnectionListener(l -> l.cardReaderWillReset(cardReader));
        state.reset(cardReader, new BaseStateListener() {
            @Override
            public void completed() {
                eachConnectionListener(l -> l.cardReaderDidReset(cardReader));
            }

            @Override
            public void failed(ECCError error) {
                eachConnectionListener(l -> l.cardReaderResetError(cardReader, error));
            }
        });
    }

    public void reboot(final CardReader cardReader) {
        eachConnectionListener(l -> l.cardReaderWillReboot(cardReader));
        state.reboot(cardReader, new BaseStateListener() {
            @Override
            public void completed() {
                setState(new CardReaderDisconnectedState());
                eachConnectionListener(l -> l.cardReaderReconnect(cardReader));
            }

            @Override
            public void failed(ECCError error) {
                eachConnectionListener(l -> l.cardReaderRebootError(cardReader, error));
            }
        });
    }

    public void pair(final CardReader cardReader, final ECLDevicePairingListener listener) {
        state.pair(cardReader, new BaseStateListener() {
            @Override
            public void completed() {
                post(() -> listener.devicePaired(cardReader));
            }

            @Override
            public void failed(ECCError error) {
                post(() -> listener.devicePairingFailed(cardReader, error));
            }
        });
    }

    public void refreshStatus(final CardReader cardReader) {
        state.refreshStatus(cardReader, new DeviceStatusStateListener() {
            @Override
            public void providedDeviceStatus(CardReaderDeviceStatus status) {
                for (ECLDeviceStatusListener listener : statusListeners) {
                    post(() -> listener.deviceStatusChanged(cardReader, status));
                }
            }

            @Override
            public void started() {
            }

            @Override
            public void completed() {
            }

            @Override
            public void failed(ECCError error) {
                LOG.warn("refreshStatus failed: {}", error);
            }
        });
    }

    public void setDailyRebootTime(final CardReader cardReader, final ECLTime time, final ECLCardReaderSetDailyRebootTimeListener listener) {
        state.setDailyRebootTime(cardReader, time, new BaseStateListener() {
            @Override
            public void completed() {
                post(() -> listener.cardReaderSetDailyRebootTime(cardReader, time));
            }

            @Override
            public void failed(ECCError error) {
                post(() -> listener.cardReaderSetDailyRebootTimeError(cardReader, error));
            }
        });
    }

    // ---------------------------------------------------------------- transactions

    /** Runs one transaction on the reader and routes its events to the transaction listener. */
    private class TransactionListener implements TransactionStateListener {
        private final CardReader cardReader;
        private final ECLCardReaderTransactionListener listener;
        private ECCError error;
        private boolean completionNotified;

        TransactionListener(CardReader cardReader, ECLCardReaderTransactionListener listener) {
            this.cardReader = cardReader;
            this.listener = listener;
        }

        @Override
        public void started() {
        }

        @Override
        public void inProgress() {
        }

        @Override
        public void completed() {
            if (state instanceof CardReaderTransactionInProgressState) {
                setState(new CardReaderInitializedState());
            }
            cardReader.setActiveTransaction(null);
        }

        @Override
        public void progress(ECLTransactionProgress progress) {
            if (listener instanceof ECLCardReaderListener) {
                post(() -> ((ECLCardReaderListener) listener).cardReaderProgress(cardReader, progress));
            }
        }

        @Override
        public void transactionStarted(CardReaderTransaction transaction) {
            completionNotified = false;
            cardReader.setActiveTransaction(transaction);
            post(() -> listener.cardReaderTransactionStarted(cardReader, transaction));
        }

        @Override
        public void providedMagStripeCardData(CardReaderTransaction transaction, ECLMagStripeCardData data) {
            setState(new CardReaderMagStripeTransactionWaitingOnResponseState());
            post(() -> listener.cardReaderProvidedSwipeData(cardReader, transaction, data));
        }

        @Override
        public void providedEMVCardData(CardReaderTransaction transaction, ECLEmvCardData data) {
            setState(new CardReaderEmvTransactionWaitingOnResponseState());
            post(() -> listener.cardReaderProvidedEmvData(cardReader, transaction, data));
        }

        @Override
        public void needsConfigurationSessionKeys(CardReaderTransaction transaction, EnumSet<ECLSessionKeyType> types) {
            post(() -> listener.cardReaderConfigurationNeedsSessionKeys(cardReader, transaction, types));
        }

        @Override
        public void gratuityAmountProvided(CardReaderTransaction transaction, ECLTransactionOutcome outcome, ECLMoney gratuity) {
            post(() -> listener.cardReaderGratuityAmountProvided(cardReader, transaction, outcome, gratuity));
        }

        @Override
        public void signatureRequired(CardReaderTransaction transaction, ECLCardTransactionOutcome outcome, ECLSignatureRequestReason reason) {
            post(() -> listener.cardReaderSignatureRequired(cardReader, transaction, outcome, reason));
        }

        @Override
        public void signatureProvided(CardReaderTransaction transaction, ECLCardTransactionOutcome outcome, ECLSignatureData signature) {
            post(() -> listener.cardReaderSignatureProvided(cardReader, transaction, outcome, signature));
        }

        @Override
        public void providedAuthorizationConfirmation(CardReaderTransaction transaction, ECLCardTransactionOutcome outcome) {
            setState(new CardReaderEmvTransactionAuthorizationConfirmedState());
            transactionCompleted(transaction, outcome);
        }

        @Override
        public void transactionCompleted(CardReaderTransaction transaction, ECLCardTransactionOutcome outcome) {
            if (!completionNotified) {
                completionNotified = true;
                post(() -> listener.cardReaderTransactionCompleted(cardReader, transaction, outcome));
            }
        }

        @Override
        public void transactionFailed(CardReaderTransaction transaction, ECCError error) {
            this.error = error;
            post(() -> listener.cardReaderTransactionError(cardReader, transaction, error));
        }

        @Override
        public void transactionFailedFromExternal(CardReaderTransaction transaction, ECCError error) {
            transactionFailed(transaction, error);
        }

        @Override
        public void cardReaderLanguageChanged(ECLLanguageInformation languageInformation) {
            post(() -> listener.cardReaderLanguageChanged(cardReader, languageInformation));
        }

        @Override
        public void handlingEmvTransactionOutcome() {
            LOG.debug("handling EMV transaction outcome");
        }

        @Override
        public void cancelWhileWaitingForEmvResponse(ECLCardReaderTransactionInterface transaction, boolean force) {
            setState(new CardReaderCanceledEmvTransactionWaitingOnResponseState());
        }

        @Override
        public ECCError getError() {
            return error;
        }
    }

    public void startTransaction(final CardReader cardReader, final ECLCardReaderTransactionListener listener,
            final ECLCardReaderTransactionDetails details) {
        transactionListener = new TransactionListener(cardReader, listener);
        state.startTransaction(cardReader, transactionListener, details);
    }

    private TransactionStateListener currentTransactionListener() {
        return transactionListener;
    }

    public void receivedEmvOutcome(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLEmvCardTransactionOutcome outcome) {
        state.handleEmvOutcome(cardReader, transaction, outcome, currentTransactionListener());
    }

    public void receivedMagStripeOutcome(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLCardTransactionOutcome outcome) {
        state.handleMagStripeOutcome(cardReader, transaction, outcome, currentTransactionListener());
    }

    public void stopTransactionDueToError(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECCError error) {
        state.handleOutcomeError(cardReader, transaction, error, currentTransactionListener());
    }

    public void applicationSelected(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLEmvApplication application) {
        state.handleApplicationSelection(cardReader, transaction, application, currentTransactionListener());
    }

    public void retrievedAccountSessionKeys(CardReader cardReader, ECLCardReaderTransactionInterface transaction, List<ECLSessionKey> sessionKeys) {
        state.ignoreSessionKeys(cardReader, transaction, sessionKeys, currentTransactionListener());
    }

    public void cancelTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, boolean stopCommand, boolean shouldForceIfCancelFails) {
        state.cancelTransaction(cardReader, transaction, currentTransactionListener(), shouldForceIfCancelFails);
    }

    // ---------------------------------------------------------------- reader prompts

    public void retrieveCardData(final CardReader cardReader, EnumSet<ECLCardEntryType> entryTypes, final ECLCardReaderRetrieveCardDataListener listener) {
        state.retrieveCardData(cardReader, new RetrieveCardDataStateListener() {
            @Override
            public void providedMagStripeCardData(ECLMagStripeCardData data) {
                post(() -> listener.cardReaderProvidedMagStripeCardData(cardReader, data));
            }

            @Override
            public void providedEMVCardData(ECLEmvCardData data) {
                post(() -> listener.cardReaderProvidedEmvCardData(cardReader, data));
            }

            @Override
            public void completed() {
            }

            @Override
            public void failed(ECCError error) {
                post(() -> listener.cardReaderRetrieveCardDataError(cardReader, error));
            }

            @Override
            public void started() {
            }
        }, entryTypes);
    }

    public void cancelRetrieveCardData(final CardReader cardReader, final ECLCardReaderCancelRetrieveCardDataListener listener) {
        state.failRetrieveCardData(cardReader, new RetrieveCardDataStateListener() {
            @Override
            public void providedMagStripeCardData(ECLMagStripeCardData data) {
            }

            @Override
            public void providedEMVCardData(ECLEmvCardData data) {
            }

            @Override
            public void completed() {
                post(() -> listener.cardReaderCancelRetrieveCardDataDidSucceed(cardReader));
            }

            @Override
            public void failed(ECCError error) {
                post(() -> listener.cardReaderCancelRetrieveCardDataDidFail(cardReader, error));
            }

            @Override
            public void started() {
            }
        });
    }

    public void retrievePin(final CardReader cardReader, ECLMagStripeCardData cardData, final ECLCardReaderRetrievePinListener listener) {
        state.retrievePin(cardReader, new RetrievePinStateListener() {
            @Override
            public void providedPin(ECLCardReaderPin pin) {
                post(() -> listener.cardReaderProvidedPin(cardReader, pin));
            }

            @Override
            public void completed() {
            }

            @Override
            public void failed(ECCError error) {
                post(() -> listener.cardReaderRetrievePinError(cardReader, error));
            }

            @Override
            public void started() {
            }
        }, cardData);
    }

    public void retrieveSignature(final CardReader cardReader, final ECLCardReaderRetrieveSignatureListener listener) {
        state.retrieveSignature(cardReader, new RetrieveSignatureStateListener() {
            @Override
            public void providedSignature(ECLSignatureData signature) {
                post(() -> listener.cardReaderProvidedSignature(cardReader, signature));
            }

            @Override
            public void completed() {
            }

            @Override
            public void failed(ECCError error) {
                post(() -> listener.cardReaderRetrieveSignatureError(cardReader, error));
            }

            @Override
            public void started() {
            }
        });
    }

    public void confirmAmount(final CardReader cardReader, final ECLCardReaderConfirmAmountListener listener, ECLMoney amount, ECLTransactionType type) {
        state.confirmAmount(cardReader, new ConfirmAmountStateListener() {
            @Override
            public void providedResult(boolean confirmed) {
                post(() -> listener.cardReaderProvidedAmountConfirmationResult(cardReader,
                        confirmed ? ECLCardReaderAmountConfirmationResult.CONFIRMED : ECLCardReaderAmountConfirmationResult.REJECTED));
            }

            @Override
            public void completed() {
            }

            @Override
            public void failed(ECCError error) {
                post(() -> listener.cardReaderConfirmAmountError(cardReader, error));
            }

            @Override
            public void started() {
            }
        }, amount, type);
    }

    public void showForm(final CardReader cardReader, final ECLCardReaderShowFormListener listener, ECLCardReaderInterface.Form form) {
        state.showForm(cardReader, new BaseStateListener() {
            @Override
            public void completed() {
                post(() -> listener.cardReaderShowedForm(cardReader, form));
            }

            @Override
            public void failed(ECCError error) {
                post(() -> listener.cardReaderShowFormError(cardReader, error));
            }
        }, form);
    }

    public void updateKeys(final CardReader cardReader, List<ECLPublicKeyData> keys, String tmsUrl, final ECLCardReaderUpdateKeysListener listener) {
        state.updateKeys(cardReader, new UpdateKeysStateListener() {
            @Override
            public void updatedKeys(ECLCardReaderKeysResult result) {
                post(() -> listener.cardReaderUpdatedKeys(cardReader, result));
            }

            @Override
            public void progress(ECLTransactionProgress progress) {
                post(() -> listener.cardReaderProgress(cardReader, progress));
            }

            @Override
            public void completed() {
            }

            @Override
            public void failed(ECCError error) {
                post(() -> listener.cardReaderUpdateKeysError(cardReader, error));
            }

            @Override
            public void started() {
            }
        }, keys, tmsUrl);
    }

    public void loadSessionKeys(final CardReader cardReader, List<ECLSessionKey> keys, final ECLCardReaderLoadSessionKeysListener listener) {
        state.loadSessionKeys(cardReader, keys, new LoadSessionKeysStateListener() {
            @Override
            public void loadedSessionKeys() {
                post(() -> listener.cardReaderLoadedSessionKeys(cardReader));
            }

            @Override
            public void completed() {
            }

            @Override
            public void failed(ECCError error) {
                post(() -> listener.cardReaderLoadSessionKeysError(cardReader, error));
            }

            @Override
            public void started() {
            }
        });
    }

    public void calculateMacValue(final CardReader cardReader, ECLMacValueData.MacType macType, ECCSensitiveData initialVector,
            boolean last, final ECLCardReaderCalculateMacValueListener listener) {
        state.calculateMacValue(cardReader, macType, initialVector, last, new CalculateMacValueStateListener() {
            @Override
            public void failed(ECCError error) {
                post(() -> listener.cardReaderCalculateMacValueError(cardReader, error));
            }

            @Override
            public void completed() {
            }

            @Override
            public void inProgress() {
            }

            @Override
            public void started() {
            }

            @Override
            public void calculatedMacValue(ECLMacValueData value) {
                post(() -> listener.cardReaderCalculatedMacValue(cardReader, value));
            }

            @Override
            public void alreadyThere() {
            }

            @Override
            public void progress(ECLTransactionProgress progress) {
                post(() -> listener.cardReaderProgress(cardReader, progress));
            }
        });
    }

    public void validateMacValue(final CardReader cardReader, ECLMacValueData.MacType macType, ECCSensitiveData initialVector,
            boolean last, ECCSensitiveData macValue, final ECLCardReaderValidateMacValueListener listener) {
        state.validateMacValue(cardReader, macType, initialVector, last, macValue, new ValidateMacValueStateListener() {
            @Override
            public void validatedMacValue(boolean valid) {
                post(() -> listener.cardReaderValidatedMacValue(cardReader, valid));
            }

            @Override
            public void completed() {
            }

            @Override
            public void failed(ECCError error) {
                post(() -> listener.cardReaderValidateMacValueError(cardReader, error));
            }

            @Override
            public void started() {
            }

            @Override
            public void inProgress() {
            }

            @Override
            public void progress(ECLTransactionProgress progress) {
            }

            @Override
            public void alreadyThere() {
            }
        });
    }
}
