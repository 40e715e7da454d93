/*
 * Lists the device-level operations that the card reader states reach through
 * cardReader.getImpl(). These cover the connection lifecycle, firmware and key updates,
 * transaction progress and cancellation, card data, PIN, signature, amount confirmation, forms,
 * MAC values, session keys and display language. Most methods return void and take a state-machine
 * listener, which carries their outcome. The states choose the method; for example, each
 * transaction phase maps to its own cancel method.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTime;

import java.util.EnumSet;
import java.util.List;

interface CardReaderImplInterface {

	/**
	 * Callback pair for connection loss and device reconnection, registered and removed with the
	 * two methods that follow.
	 */
	interface DisconnectListener {

		void onDisconnect();

		void onReconnectingDevice();
	}

	void addDisconnectListener(final DisconnectListener listener);

	void removeDisconnectListener(final DisconnectListener listener);

	/**
	 * This is the only method here that declares ECLCommerceException, so callers must handle a
	 * failed check.
	 */
	boolean isUpToDate() throws ECLCommerceException;

	boolean isCapableOfPairing();

	boolean canUpdateWhileDisconnected();

	boolean isConnectionSecured();

	void deviceWillBeReleased();

    void setIsProduction(final boolean isProduction);

	void clearSessionKeys();

    /**
     * The reboot time comes before the listener here, while the state-level setDailyRebootTime
     * takes the listener last.
     */
    void setDailyRebootTime(final ECLTime dailyRebootTime, final CardReaderStateMachine.StateListener listener);

	ECLTime getDailyRebootTime();

	String getName();
	void initialize(final CardReaderStateMachine.StateListener listener);
	ECLCardReaderAttributes getAttributesForInitializedCardReader(final boolean refreshPropertiesFromDevice);
	void connect(final CardReaderStateMachine.StateListener listener);
	void pair(final CardReaderStateMachine.StateListener listener);
	void disconnect(final CardReaderStateMachine.StateListener listener);
	void reboot(final CardReaderStateMachine.StateListener listener);
	void reset(final CardReaderStateMachine.StateListener listener);
	void update(final CardReaderStateMachine.StateListener listener, final boolean forcedUpdate);
	void updateKeys(final CardReaderStateMachine.UpdateKeysStateListener listener, final List<ECLPublicKeyData> publicKeyData, final String tmsUrl);
	/**
	 * CardReaderInitializedState calls this after listener.started(). It is the only transaction
	 * method that also receives the CardReader itself.
	 */
	void startTransaction(final CardReader reader, final CardReaderStateMachine.TransactionStateListener listener, final ECLCardReaderTransactionDetails transactionDetails);
	void handleMagStripeTransactionOutcome(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction, final ECLCardTransactionOutcome cardTransactionOutcome);
	void handleMagStripeTransactionOutcomeError(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction, final ECCError error);
	/**
	 * Cancel has one method per phase. The waiting-for-start and after-authorization variants take
	 * no force flag, while the mag stripe and EMV waiting variants take shouldForceIfCancelFails.
	 */
	void cancelTransactionWaitingForStartOnCardReader(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction);
	void cancelTransactionWaitingOnMagStripeOutcome(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction, final boolean shouldForceIfCancelFails);
	void handleEmvTransactionOutcome(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction, final ECLEmvCardTransactionOutcome emvCardTransactionOutcome);
	void handleEmvApplicationSelection(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction, final ECLEmvApplication application);
	boolean indicatesCannotConnect(final ECCError error);
	/**
	 * Besides device errors, this also receives the ECLTransactionIncorrectContinuation error that
	 * the EMV waiting state builds when a mag stripe outcome arrives.
	 */
	void handleEmvTransactionOutcomeError(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction, final ECCError error);
	void handleErrorBeforeInteraction(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction, final ECCError error);
	/**
	 * Receives only errors that the EMV waiting state has already identified as
	 * ECLTransportCommunicationFailure.
	 */
	void handleEmvTransactionTransportCommunicationError(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction, final ECCError error);
	void handleEmvApplicationSelectionError(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction, final ECCError error);
	void cancelTransactionWaitingOnEmvOutcome(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction, final boolean shouldForceIfCancelFails);
	void cancelTransactionAfterEmvAuthorization(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction);
	/**
	 * Takes an explicit outcome, so the post-error state can pass one already tagged with the
	 * recorded error and reversed if it was approved.
	 */
	void cancelTransactionAfterEmvAuthorizationWithOutcome(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction, final ECLTransactionOutcome outcome);
	void cancelEmvApplicationSelection(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction);
	void refreshStatus(final CardReaderStateMachine.DeviceStatusStateListener listener);
	void retrieveCardData(final CardReaderStateMachine.RetrieveCardDataStateListener listener, final EnumSet<ECLCardEntryType> validEntryTypes);
	void cancelRetrieveCardData(final CardReaderStateMachine.RetrieveCardDataStateListener listener);
	void retrievePin(final CardReaderStateMachine.RetrievePinStateListener listener, final ECLMagStripeCardData magStripeCardData);
	void retrieveSignature(final CardReaderStateMachine.RetrieveSignatureStateListener listener);
	void confirmAmount(final CardReaderStateMachine.ConfirmAmountStateListener listener, final ECLMoney amount, final ECLTransactionType transactionType);
	void showForm(final CardReaderStateMachine.StateListener listener, final ECLCardReaderInterface.Form form);
	boolean supportStatusDuringCardRead();
	/**
	 * The MAC calls take the listener last, while the state-level calls take the CardReader first;
	 * validateMacValue adds the MAC value to compare.
	 */
	void calculateMacValue(final ECLMacValueData.MacType macType, final ECCSensitiveData initialVector, final boolean last, final CardReaderStateMachine.CalculateMacValueStateListener listener);
	void validateMacValue(final ECLMacValueData.MacType macType, final ECCSensitiveData initialVector, final boolean last, final ECCSensitiveData macValue, final CardReaderStateMachine.ValidateMacValueStateListener listener);
	/**
	 * The states pass the session key list through unchanged.
	 */
	void loadSessionKeys(final List<ECLSessionKey> sessionKeys, final CardReaderStateMachine.LoadSessionKeysStateListener listener);

	/**
	 * The three language methods return or act synchronously and take no state listener, unlike
	 * the operations above.
	 */
	ECLLanguageInformation resetCurrentLanguage();

	ECLLanguageInformation setCurrentLanguage(ECLLanguageInformation currentLanguage);

	void currentLanguageNotNeededAnymore();
}
