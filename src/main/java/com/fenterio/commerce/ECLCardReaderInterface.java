package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTime;

import java.util.EnumSet;
import java.util.List;

/**
 * Main interface to a card reader. This interface allows the developer to
 * perform a variety of functions on a card reader (see methods below).
 */
public interface ECLCardReaderInterface extends ECLDeviceInterface
{
	/**
	 * Screens that showForm can put on the reader. The listener passed with it reports the
	 * outcome.
	 */
	public enum Form { PROCESSING, THANK_YOU, WAIT, APPROVED, DECLINED, CANCELED }


	/**
	 * Add a device status listener.
	 *
	 * @param statusListener the listener
	 */
	@Override
	void addStatusListener(ECLDeviceStatusListener statusListener);


	/**
	 * Remove the device status listener.
	 *
	 * @param statusListener the listener
	 */
	@Override
	void removeStatusListener(ECLDeviceStatusListener statusListener);


	/**
	 * Refresh the status of the card reader.
	 */
	@Override
	void refreshStatus();


	/**
	 * Add a card reader connection listener.
	 *
	 * @param connectionListener the listener
	 */
	void addConnectionListener(ECLCardReaderListener connectionListener);


	/**
	 * Remove a card reader connection listener.
	 *
	 * @param connectionListener the listener
	 */
	void removeConnectionListener(ECLCardReaderListener connectionListener);


	/**
	 * Connects to and initializes the card reader.
	 * @param mustUpdate whether the card reader must update this time, to the latest configuration
	 */
	void connectAndInitialize(boolean mustUpdate);


	/**
	 * Disconnect the card reader once you are done using it.
	 */
	void disconnect();


	/**
	 * The name of the card reader.
	 *
	 * @return the name of the card reader
	 */
	String getName();


	/**
	 * @return whether or not the card reader is connected and initialized
	 */
	boolean isConnectedAndInitialized();


	/**
	 * Check whether an error indicates that the card reader cannot connect.
	 *
	 * @param error the error to check
	 * @return true if the error indicates that the card reader cannot connect
	 */
	boolean indicatesCannotConnect(ECCError error);


	/**
	 * Starts a new transaction.
	 * @param transactionListener to receive events during the transaction
	 * @param details the details of the transaction
	 */
	void startTransaction(ECLCardReaderTransactionListener transactionListener
			, ECLCardReaderTransactionDetails details);


	/**
	 * Cancel a running transaction.
	 * @param transaction the transaction to cancel
	 */
	void cancelTransaction(ECLCardReaderTransactionInterface transaction);


	/**
	 * Retrieve card data.
	 * @param cardDataListener to get the card data from
	 * @param cardEntryModes the card entry modes to use
	 */
	void retrieveCardData(ECLCardReaderRetrieveCardDataListener cardDataListener, EnumSet<ECLCardEntryType> cardEntryModes);


	/**
	 * Cancels the card data retrieval.
	 * @param listener to invoke when the card data retrieval has been cancelled
	 */
	void cancelRetrieveCardData(ECLCardReaderCancelRetrieveCardDataListener listener);


	/**
	 * Confirm the amount to the customer.
	 *
	 * @param confirmAmountListener the completion handler
	 * @param amount the amount to confirm
	 * @param transactionType the type of the transaction
	 */
	void confirmAmount(ECLCardReaderConfirmAmountListener confirmAmountListener, ECLMoney amount, ECLTransactionType transactionType);


	/**
	 * Request a signature from the customer.
	 * @param signatureListener to get the signature from
	 */
	void retrieveSignature(ECLCardReaderRetrieveSignatureListener signatureListener);


	/**
	 * Check to see if the card reader is up to date.
	 * @return true if the card reader is up to date and false if not
	 */
	boolean isUpToDate() throws ECLCommerceException;


	/**
	 * Stops a running transaction due to an error.
	 * <p>
	 * This is similar to {@link ECLCardReaderInterface#cancelTransaction(ECLCardReaderTransactionInterface)} except
	 * that this is called with a specific error.
	 * </p>
	 *
	 * @param transaction the transaction to stop
	 * @param error the error that caused the stop
	 */
	void stopTransactionDueToError(ECLCardReaderTransactionInterface transaction, ECCError error);


	/**
	 * Receive an EMV card transaction outcome.
	 *
	 * @param transaction the transaction to receive an outcome for
	 * @param outcome an EMV card transaction outcome
	 */
	void receivedEmvOutcomeForTransaction(ECLCardReaderTransactionInterface transaction
			, ECLEmvCardTransactionOutcome outcome);


	/**
	 * Receive a mag stripe card transaction outcome.
	 *
	 * @param transaction the transaction to receive an outcome for
	 * @param outcome a mag stripe card transaction outcome
	 */
	void receivedMagStripeOutcomeForTransaction(ECLCardReaderTransactionInterface transaction
			, ECLCardTransactionOutcome outcome);


	/**
	 * Passes the EMV application selected for a transaction to the card reader.
	 *
	 * @param transactionInterface the transaction the application was selected for
	 * @param application the selected EMV application
	 */
	void applicationSelectedForTransaction(ECLCardReaderTransactionInterface transactionInterface
			, ECLEmvApplication application);


	/**
	 * Asks the card reader to retrieve a PIN.
	 *
	 * @param pinListener to get the pin from
	 * @param cardData mag stripe card data
	 */
	void retrievePin(ECLCardReaderRetrievePinListener pinListener, ECLMagStripeCardData cardData);


	/**
	 * Shows the specified form on the card reader.
	 *
	 * @param displayFormFormListener to get the display form from
	 * @param form the form to display
	 */
	void showForm(ECLCardReaderShowFormListener displayFormFormListener, Form form);


	/**
	 * Calculate a MAC value.
	 *
	 * @param macType the type of MAC calc to use
	 * @param data the data to calculate the MAC with
	 * @param encrypt whether to encrypt the MAC
	 * @param calculateMacValueListener to receive the calculated MAC value from
	 */
	void calculateMacValue(ECLMacValueData.MacType macType, ECCSensitiveData data, boolean encrypt,
			ECLCardReaderCalculateMacValueListener calculateMacValueListener);


	/**
	 * Validate a MAC value.
	 *
	 * @param macType the type of MAC calc to use
	 * @param data the data to calculate the MAC with
	 * @param decrypt whether or not to decrypt the MAC
	 * @param macValue the actual MAC value
	 * @param macValueListener to receive from
	 */
	void validateMacValue(ECLMacValueData.MacType macType, ECCSensitiveData data, boolean decrypt
			, ECCSensitiveData macValue, ECLCardReaderValidateMacValueListener macValueListener);


	/**
	 * Updates the card reader's public keys.
	 *
	 * @param updateKeysListener to notify after the card reader keys have been updated
	 * @param keys the public keys
	 * @param version the version of the keys
	 */
	void updateKeys(ECLCardReaderUpdateKeysListener updateKeysListener, List<ECLPublicKeyData> keys
			, String version);


	/**
	 * Passes the retrieved account session keys for a transaction to the card reader.
	 *
	 * @param transaction the transaction that needs the session keys
	 * @param keysList     a list of currently active encryption session keys
	 */
	void retrievedAccountSessionKeysForTransaction(ECLCardReaderTransactionInterface transaction
			, List<ECLSessionKey> keysList);


	/**
	 * Instructs the reader to load its session keys.
	 *
	 * @param keyList the session keys to load
	 * @param listener to notify once the keys are loaded
	 */
	void loadSessionKeys(List<ECLSessionKey> keyList, ECLCardReaderLoadSessionKeysListener listener);


	/**
	 * Get the card reader configuration attributes for an initialized card reader.
	 * @param showAll true to show all config attributes on the card reader or false to show only configurable attributes
	 * @param attributesListener to call once the attributes are retrieved
	 */
	void getAttributesForInitializedCardReader(boolean showAll, ECLCardReaderGetAttributesForInitializedCardReaderListener attributesListener);


	/**
	 * Reboots the card reader.
	 */
	void reboot();


	/**
	 * Updates the card reader.
	 * @param mustUpdate whether the card reader must update
	 */
	void update(boolean mustUpdate);


	/**
	 * Perform a reset of the card reader.
	 */
	void reset();


	/**
	 * Gets the daily reboot time.
	 * @param rebootTimeListener to retrieve from.
	 */
	void getDailyRebootTime(ECLCardReaderGetDailyRebootTimeListener rebootTimeListener);


	/**
	 * Changes the daily reboot time for the card reader.
	 * @param dailyRebootTime the new daily reboot time
	 * @param rebootTimeListener to retrieve from.
	 */
	void setDailyRebootTime(ECLTime dailyRebootTime, ECLCardReaderSetDailyRebootTimeListener rebootTimeListener);


	/**
	 * Whether or not the device connection is Secured
	 * @return true if it is secured, false -- if not
	 */
	boolean isConnectionSecured();
}
