/*
 * Handles requests for a card reader that has finished initializing, where device operations are
 * allowed. Most operations follow the same two steps: the listener hears started(), then the call
 * and its arguments go to cardReader.getImpl() together with that listener. Requests that need no
 * device work, connect and initialize, are answered with alreadyThere. A disconnect report goes to
 * the listener's plain disconnected callback.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTime;

import java.util.EnumSet;
import java.util.List;

class CardReaderInitializedState extends CardReaderState {

	@Override
	public void alreadyThereConnect(final CardReader cardReader, final CardReaderStateMachine.StateListener listener) {
		listener.alreadyThere();
	}

	/**
	 * The reader is initialized, so this error carries code ECLNone; the initializing state uses
	 * ECLCardReaderNotInitialized instead.
	 */
	@Override
	protected ECCError createNotInitializedError() {
		return new ECLCommerceError(ECLCommerceError.Codes.ECLNone);
	}

	@Override
	public boolean isInitialized() {
		return true;
	}

	@Override
	public void handleDisconnected(final CardReader cardReader, final CardReaderStateMachine.DisconnectedStateListener listener) {
		listener.disconnected();
	}
	
	/**
	 * Initializing again does no work and reports alreadyThere.
	 */
	@Override
	public void initialize(final CardReader cardReader, final CardReaderStateMachine.StateListener listener) {
		listener.alreadyThere();
	}

	/**
	 * started() is sent before the implementation is called, so the listener sees the start before
	 * anything the implementation reports on the same listener.
	 */
	@Override
	public void disconnect(final CardReader cardReader, final CardReaderStateMachine.StateListener listener) {
		listener.started();
		cardReader.getImpl().disconnect(listener);
	}

	/**
	 * The force flag is forwarded unchanged as forcedUpdate.
	 */
	@Override
	public void update(final CardReader cardReader, final CardReaderStateMachine.StateListener listener, final boolean forceUpdate) {
		listener.started();
		cardReader.getImpl().update(listener, forceUpdate);
	}

	/**
	 * Update success is announced before initialization, so an observer receives
	 * cardReaderUpdateSucceeded and then cardReaderInitialized.
	 */
	@Override
	public void notifyInitialized(final CardReader cardReader, final ECLCardReaderListener listener) {
		listener.cardReaderUpdateSucceeded(cardReader);
		listener.cardReaderInitialized(cardReader);
	}

	/**
	 * Update errors are passed straight to the listener here, while the initializing state drops
	 * them.
	 */
	@Override
	public void notifyUpdateError(final CardReader cardReader, final ECLCardReaderListener listener, final ECCError error) {
		listener.cardReaderUpdateError(cardReader, error);
	}

	/**
	 * The CardReader is passed on as well, because the implementation's startTransaction takes it.
	 */
	@Override
	public void startTransaction(final CardReader cardReader, final CardReaderStateMachine.TransactionStateListener listener, final ECLCardReaderTransactionDetails transactionDetails) {
		listener.started();
		cardReader.getImpl().startTransaction(cardReader, listener, transactionDetails);
	}

	@Override
	public void retrieveCardData(final CardReader cardReader, final CardReaderStateMachine.RetrieveCardDataStateListener listener, final EnumSet<ECLCardEntryType> validEntryTypes) {
		listener.started();
		cardReader.getImpl().retrieveCardData(listener, validEntryTypes);
	}

	/**
	 * No card read is running in this state, so failing one reports
	 * ECLCardReaderNoCardReadInProgress without touching the device.
	 */
	@Override
	public void failRetrieveCardData(final CardReader cardReader, final CardReaderStateMachine.RetrieveCardDataStateListener listener) {
		listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderNoCardReadInProgress));
	}

	@Override
	public void retrievePin(final CardReader cardReader, final CardReaderStateMachine.RetrievePinStateListener listener, final ECLMagStripeCardData magStripeCardData) {
		listener.started();
		cardReader.getImpl().retrievePin(listener, magStripeCardData);
	}

	@Override
	public void retrieveSignature(final CardReader cardReader, final CardReaderStateMachine.RetrieveSignatureStateListener listener) {
		listener.started();
		cardReader.getImpl().retrieveSignature(listener);
	}

	/**
	 * The amount and transaction type are forwarded as given; validation, if any, happens in the
	 * implementation.
	 */
	@Override
	public void confirmAmount(final CardReader cardReader, final CardReaderStateMachine.ConfirmAmountStateListener listener, final ECLMoney amount, ECLTransactionType transactionType) {
		listener.started();
		cardReader.getImpl().confirmAmount(listener, amount, transactionType);
	}

	@Override
	public void showForm(final CardReader cardReader, final CardReaderStateMachine.StateListener listener, final ECLCardReaderInterface.Form form) {
		listener.started();
		cardReader.getImpl().showForm(listener, form);
	}

	/**
	 * The public keys and TMS URL are forwarded unchanged.
	 */
	@Override
	public void updateKeys(final CardReader cardReader, final CardReaderStateMachine.UpdateKeysStateListener listener, final List<ECLPublicKeyData> publicKeyData, final String tmsUrl) {
		listener.started();
		cardReader.getImpl().updateKeys(listener, publicKeyData, tmsUrl);
	}

	/**
	 * The arguments are reordered for the implementation, which takes the listener last.
	 */
	@Override
	public void calculateMacValue(final CardReader cardReader, final ECLMacValueData.MacType macType, final ECCSensitiveData initialVector, final boolean last, final CardReaderStateMachine.CalculateMacValueStateListener listener) {
		listener.started();
		cardReader.getImpl().calculateMacValue(macType, initialVector, last, listener);
	}

	@Override
	public void validateMacValue(final CardReader cardReader, final ECLMacValueData.MacType macType, final ECCSensitiveData initialVector, final boolean last, final ECCSensitiveData macValue, final CardReaderStateMachine.ValidateMacValueStateListener listener) {
		listener.started();
		cardReader.getImpl().validateMacValue(macType, initialVector, last, macValue, listener);
	}

	@Override
	public void loadSessionKeys(final CardReader cardReader, final List<ECLSessionKey> secureSessionKeys, final CardReaderStateMachine.LoadSessionKeysStateListener listener) {
		listener.started();
		cardReader.getImpl().loadSessionKeys(secureSessionKeys, listener);
	}

	@Override
	public void reset(final CardReader cardReader, final CardReaderStateMachine.StateListener listener) {
		listener.started();
		cardReader.getImpl().reset(listener);
	}

	@Override
	public void reboot(final CardReader cardReader, final CardReaderStateMachine.StateListener listener) {
		listener.started();
		cardReader.getImpl().reboot(listener);
	}

	/**
	 * Unlike the other forwarded operations, pairing skips listener.started(); the initializing
	 * state does the same.
	 */
	@Override
	public void pair(final CardReader cardReader, final CardReaderStateMachine.StateListener listener) {
		cardReader.getImpl().pair(listener);
	}

	@Override
	public void refreshStatus(final CardReader cardReader, final CardReaderStateMachine.DeviceStatusStateListener listener) {
		listener.started();
		cardReader.getImpl().refreshStatus(listener);
	}

	/**
	 * The implementation takes the time first and the listener second.
	 */
	@Override
	public void setDailyRebootTime(final CardReader cardReader, final ECLTime dailyRebootTime, final CardReaderStateMachine.StateListener listener) {
		listener.started();
		cardReader.getImpl().setDailyRebootTime(dailyRebootTime, listener);
	}
}
