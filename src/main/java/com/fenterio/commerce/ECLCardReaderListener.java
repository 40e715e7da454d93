package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Card reader listener to receive events from the card reader as it connects and initializes.
 * <p>See {@link ECLCardReaderInterface#connectAndInitialize(boolean)}</p>
 */
public interface ECLCardReaderListener
{

	/**
	 * <p>
	 *     <b>Completion listener</b> for {@link ECLCardReaderInterface#connectAndInitialize(boolean)}<br>
	 *     To confirm that the card reader has <b><i>successfully</i></b> connected and initialized.
	 * </p>
	 *
	 * @param cardReader The card reader instance that has been successfully initialized.
	 */
	void cardReaderInitialized(ECLCardReaderInterface cardReader);


  /**
   * <p>
   *     Invoked when the card reader has <b><i>successfully</i></b> connected and will initialize.
   * </p>
   *
   * @param cardReader The card reader instance that has connected.
   */
  void cardReaderConnectedAndWillInitialize(ECLCardReaderInterface cardReader);

  /**
   * <p>
   *     Called whenever the card reader gets disconnected
   * </p>
   *
   * @param cardReader The card reader instance that has been disconnected.
   * @param userCommanded true if the disconnection was caused by a call to disconnect
   */
  void cardReaderDisconnected(ECLCardReaderInterface cardReader, boolean userCommanded);

  /**
   * Invoked when the card reader fails to connect or to initialize.
   *
   * @param cardReader the card reader
   * @param error the failure error
   */
	void cardReaderConnectionOrInitializationError(ECLCardReaderInterface cardReader
      , ECCError error);


  /**
	 * <p>
	 *     <b>Event notification</b>
	 * </p>
	 * Invoked when the card reader will update its configuration.
	 */
	void cardReaderWillUpdateConfiguration(ECLCardReaderInterface cardReader);


	/**
	 * <p>
	 *     Invoked when the card reader update succeeded
	 * </p>
	 * @param cardReader the card reader
	 */
	void cardReaderUpdateSucceeded(ECLCardReaderInterface cardReader);

	/**
	 * <p>
	 *     Called when an error occurs updating the card reader.
	 * </p>
	 * @param cardReader the card reader
	 * @param error the update error
	 */
	void cardReaderUpdateError(ECLCardReaderInterface cardReader, ECCError error);


	/**
	 * <p>
	 *     <b>Completion Listener</b> for {@link ECLCardReaderInterface#reset()}<br/>
	 *     Invoked when the card reader has been reset
	 * </p>
	 * @param cardReader the card reader
	 */
	void cardReaderDidReset(ECLCardReaderInterface cardReader);


	/**
	 * <p>
	 *     <b>Event notification</b><br/>
	 *     Invoked when the reset is going to occur
	 * </p>
	 * @param cardReader the card reader
	 */
	void cardReaderWillReset(ECLCardReaderInterface cardReader);


	/**
	 * <p>
	 *     <b>Completion reset notification</b> for {@link ECLCardReaderInterface#reset()}<br/>
	 *     Invoked when the card reader encounters a reset error
	 * </p>
	 * @param cardReader the card reader
	 * @param error the reset error
	 */
	void cardReaderResetError(ECLCardReaderInterface cardReader, ECCError error);


	/**
	 * <p>
	 *     <b>Event notification</b><br/>
	 *     Invoked when the card reader will reboot.
	 * </p>
	 * @param cardReader the card reader
	 */
	void cardReaderWillReboot(ECLCardReaderInterface cardReader);


	/**
	 * <i>Invoked when the card reader should be rebooted manually</i>
	 */
	void cardReaderShouldManuallyReboot(ECLCardReaderInterface cardReader);


	/**
	 * <p>
	 *     <b>Reboot event notification</b> for {@link ECLCardReaderInterface#reboot()}<br/>
	 * </p>
	 * <i>Invoked when there is an error rebooting the card reader</i>
	 */
	void cardReaderRebootError(ECLCardReaderInterface cardReader, ECCError error);


	/**
	 * Instructs the client to reconnect to the card reader
	 */
	void cardReaderReconnect(ECLCardReaderInterface cardReader);


	/**
	 * Event Listener -- Invoked when the transaction progress is updated
	 */
	void cardReaderProgress(ECLCardReaderInterface cardReader
      , ECLTransactionProgress transactionProgress);

}
