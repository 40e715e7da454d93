/*
 * Pulls the EMV status response from the terminal one parameter at a time and decodes it into a
 * new IngenicoEmvStatus. Each value comes through IngenicoParameterReader, which fetches a string
 * by PARAMETER_ID and turns empty strings into null. That string is then mapped to an enum by the
 * enum's id lookup and stored through the matching package-private setter. Reads run in the order
 * of the response's numbered fields. The contactless suspend step comes last, derived from the
 * current-step id, and only for a started contactless transaction.
 */
package com.fenterio.terminal.ingenico;

import com.ingenico.rba_sdk.PARAMETER_ID;

/**
 * Holds no state. Every call builds its own status and parameter reader, so calls share nothing
 * through this class.
 */
public class IngenicoEmvStatusReader {

	/**
	 * Returns a filled snapshot. contactlessTransactionSuspendStep stays UNKNOWN unless the
	 * contactless-started branch runs.
	 */
	public IngenicoEmvStatus readEmvStatus() {
		IngenicoEmvStatus emvStatus = new IngenicoEmvStatus();
		// A new reader per call. It has no state beyond its static logger.
		IngenicoParameterReader parameterReader = new IngenicoParameterReader();
		// The status, packet number and packet type are read and then dropped. Each call still
		// writes a debug log line in IngenicoParameterReader, and nothing below depends on these
		// values.
		parameterReader.readParameter(PARAMETER_ID.P33_01_RES_STATUS);
		parameterReader.readParameter(PARAMETER_ID.P33_01_RES_EMVH_CURRENT_PACKET_NBR);
		parameterReader.readParameter(PARAMETER_ID.P33_01_RES_EMVH_PACKET_TYPE);

		// Each block from here follows one pattern: read the raw id (null when absent or empty),
		// map it to an enum, and store it. Adding a flag needs all three steps here plus a field
		// and setter in IngenicoEmvStatus.
		String transactionTypeId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_TRANSACTION_CODE);
		// The transaction type uses getTransactionTypeById, while the flag enums below use
		// getStatusById.
		IngenicoEmvTransactionType transactionType = IngenicoEmvTransactionType.getTransactionTypeById(transactionTypeId);
		emvStatus.setTransactionType(transactionType);

		String cardInsertedStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F1_CHIP_CARD);
		IngenicoEmvCardInsertedStatus cardInsertedStatus = IngenicoEmvCardInsertedStatus.getStatusById(cardInsertedStatusId);
		emvStatus.setCardInsertedStatus(cardInsertedStatus);

		String startedStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F2_EMV_STARTED);
		IngenicoEmvStartedStatus startedStatus = IngenicoEmvStartedStatus.getStatusById(startedStatusId);
		emvStatus.setStartedStatus(startedStatus);

		String completedStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F3_EMV_COMPLETED);
		IngenicoEmvCompletedStatus completedStatus = IngenicoEmvCompletedStatus.getStatusById(completedStatusId);
		emvStatus.setCompletedStatus(completedStatus);

		String languageSelectedStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F4_LANGUAGE_SELECTED);
		IngenicoEmvLanguageSelectedStatus languageSelectedStatus = IngenicoEmvLanguageSelectedStatus.getStatusById(languageSelectedStatusId);
		emvStatus.setLanguageSelectedStatus(languageSelectedStatus);

		String applicationSelectedStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F5_APP_SELECTED);
		IngenicoEmvApplicationSelectedStatus applicationSelectedStatus = IngenicoEmvApplicationSelectedStatus.getStatusById(applicationSelectedStatusId);
		emvStatus.setApplicationSelectedStatus(applicationSelectedStatus);

		String applicationConfirmedStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F6_APP_CONFIRMED);
		IngenicoEmvApplicationConfirmedStatus applicationConfirmedStatus = IngenicoEmvApplicationConfirmedStatus.getStatusById(applicationConfirmedStatusId);
		emvStatus.setApplicationConfirmedStatus(applicationConfirmedStatus);

		String rewardReceivedStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F7_REWARD_REQ_RECEIVED);
		IngenicoEmvRewardReceivedStatus rewardReceivedStatus = IngenicoEmvRewardReceivedStatus.getStatusById(rewardReceivedStatusId);
		emvStatus.setRewardReceivedStatus(rewardReceivedStatus);

		String paymentTypeReceivedStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F8_PAYMENT_TYPE_RECEIVED);
		IngenicoEmvPaymentTypeReceivedStatus paymentTypeReceivedStatus = IngenicoEmvPaymentTypeReceivedStatus.getStatusById(paymentTypeReceivedStatusId);
		emvStatus.setPaymentTypeReceivedStatus(paymentTypeReceivedStatus);

		String amountConfirmedStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F9_AMOUNT_CONFIRMED);
		IngenicoEmvAmountConfirmedStatus amountConfirmedStatus = IngenicoEmvAmountConfirmedStatus.getStatusById(amountConfirmedStatusId);
		emvStatus.setAmountConfirmedStatus(amountConfirmedStatus);

		String lastPinTryStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F10_LAST_PIN_TRY);
		IngenicoEmvLastPinTryStatus lastPinTryStatus = IngenicoEmvLastPinTryStatus.getStatusById(lastPinTryStatusId);
		emvStatus.setLastPinTryStatus(lastPinTryStatus);

		String offlinePinEnteredStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F11_OFFLINE_PIN_ENTERED);
		IngenicoEmvOfflinePinEnteredStatus offlinePinEnteredStatus = IngenicoEmvOfflinePinEnteredStatus.getStatusById(offlinePinEnteredStatusId);
		emvStatus.setOfflinePinEnteredStatus(offlinePinEnteredStatus);

		String accountTypeSelectedStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F12_ACCOUNT_TYPE_SELECTED);
		IngenicoEmvAccountTypeSelectedStatus accountTypeSelectedStatus = IngenicoEmvAccountTypeSelectedStatus.getStatusById(accountTypeSelectedStatusId);
		emvStatus.setAccountTypeSelectedStatus(accountTypeSelectedStatus);

		// The local names spell out authorisation, but they feed the AuthRequestSent,
		// AuthResponseReceived and AuthConfirmationSent fields, from F13 to F15 in turn.
		String authorisationRequestSentStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F13_AUTH_REQ_SENT);
		IngenicoEmvAuthRequestSentStatus authorisationRequestSentStatus = IngenicoEmvAuthRequestSentStatus
				.getStatusById(authorisationRequestSentStatusId);
		emvStatus.setAuthRequestSentStatus(authorisationRequestSentStatus);

		String authorisationResponseReceivedStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F14_AUTH_RES_RECEIVED);
		IngenicoEmvAuthResponseReceivedStatus authorisationResponseReceivedStatus = IngenicoEmvAuthResponseReceivedStatus
				.getStatusById(authorisationResponseReceivedStatusId);
		emvStatus.setAuthResponseReceivedStatus(authorisationResponseReceivedStatus);

		// Read from the confirmation-response parameter, but stored as the auth confirmation
		// status.
		String confirmationResponseSentStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F15_CONFIRMATION_RES_SENT);
		IngenicoEmvAuthConfirmationSentStatus confirmationResponseSentStatus = IngenicoEmvAuthConfirmationSentStatus
				.getStatusById(confirmationResponseSentStatusId);
		emvStatus.setAuthConfirmationSentStatus(confirmationResponseSentStatus);

		String transactionCancelledStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F16_TRANSACTION_CANCELLED);
		IngenicoEmvTransactionCancelledStatus transactionCancelledStatus = IngenicoEmvTransactionCancelledStatus.getStatusById(transactionCancelledStatusId);
		emvStatus.setTransactionCancelledStatus(transactionCancelledStatus);

		// F17 is the card-cannot-read parameter; its value is stored as the card-data-invalid
		// flag.
		String cardDataInvalidStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F17_CARD_CANNOT_READ);
		IngenicoEmvCardDataInvalidStatus cardDataInvalidStatus = IngenicoEmvCardDataInvalidStatus.getStatusById(cardDataInvalidStatusId);
		emvStatus.setCardDataInvalidStatus(cardDataInvalidStatus);

		String cardOrApplicationBlockedStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F18_CARD_OR_APP_BLOCKED);
		IngenicoEmvCardOrAppBlockedStatus cardOrApplicationBlockedStatus = IngenicoEmvCardOrAppBlockedStatus.getStatusById(cardOrApplicationBlockedStatusId);
		emvStatus.setCardOrAppBlockedStatus(cardOrApplicationBlockedStatus);

		String errorDetectedStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F19_ERROR_DETECTED);
		IngenicoEmvErrorDetectedStatus errorDetectedStatus = IngenicoEmvErrorDetectedStatus.getStatusById(errorDetectedStatusId);
		emvStatus.setErrorDetectedStatus(errorDetectedStatus);

		String prematureCardRemovalStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F20_PREMATURE_CARD_REMOVAL);
		IngenicoEmvPrematureCardRemovalStatus prematureCardRemovalStatus = IngenicoEmvPrematureCardRemovalStatus.getStatusById(prematureCardRemovalStatusId);
		emvStatus.setPrematureCardRemovalStatus(prematureCardRemovalStatus);

		String cardNotSupportedStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F21_CARD_NOT_SUPPORTED);
		IngenicoEmvCardNotSupportedStatus cardNotSupportedStatus = IngenicoEmvCardNotSupportedStatus.getStatusById(cardNotSupportedStatusId);
		emvStatus.setCardNotSupportedStatus(cardNotSupportedStatus);

		String macVerifiedStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F22_MAC_VERIFICATION);
		IngenicoEmvMacVerifiedStatus macVerifiedStatus = IngenicoEmvMacVerifiedStatus.getStatusById(macVerifiedStatusId);
		emvStatus.setMacVerifiedStatus(macVerifiedStatus);

		String postConfirmationWaitStartedStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F23_POST_CONFIRM_START_TO_WAIT);
		IngenicoEmvPostConfirmationWaitStartedStatus postConfirmationWaitStartedStatus = IngenicoEmvPostConfirmationWaitStartedStatus
				.getStatusById(postConfirmationWaitStartedStatusId);
		emvStatus.setPostConfirmationWaitStartedStatus(postConfirmationWaitStartedStatus);

		String signatureRequestStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F24_SIGNATURE_REQUEST);
		IngenicoEmvSignatureRequestStatus signatureRequestStatus = IngenicoEmvSignatureRequestStatus.getStatusById(signatureRequestStatusId);
		emvStatus.setSignatureRequestStatus(signatureRequestStatus);

		String transactionPreparationSentStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F25_TRANSACTION_PREPARATION_SENT);
		IngenicoEmvTransactionPreparationSentStatus transactionPreparationSentStatus = IngenicoEmvTransactionPreparationSentStatus
				.getStatusById(transactionPreparationSentStatusId);
		emvStatus.setTransactionPreparationSentStatus(transactionPreparationSentStatus);

		String flowSuspendedStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F26_EMV_FLOW_SUSPENDED);
		IngenicoEmvFlowSuspendedStatus flowSuspendedStatus = IngenicoEmvFlowSuspendedStatus.getStatusById(flowSuspendedStatusId);
		emvStatus.setFlowSuspendedStatus(flowSuspendedStatus);

		String onlinePinRequestedStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F27_ONLINE_PIN_REQUESTED);
		IngenicoEmvOnlinePinRequestedStatus onlinePinRequestedStatus = IngenicoEmvOnlinePinRequestedStatus.getStatusById(onlinePinRequestedStatusId);
		emvStatus.setOnlinePinRequestedStatus(onlinePinRequestedStatus);

		// transactionStepId stays in scope because the contactless branch below decodes the same
		// string a second time.
		String transactionStepId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F28_CURRENT_EMV_STEP);
		IngenicoEmvTransactionStep transactionStep = IngenicoEmvTransactionStep.getTransactionStepById(transactionStepId);
		emvStatus.setTransactionStep(transactionStep);

		/*
		 * Fields 29 to 31 are read but not used
		 */
		parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F29_RESERVED);

		parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F30_RESERVED);

		parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F31_EMV_CASHBACK);

		// F32 decides whether the suspend step is derived further down.
		String contactlessTransactionStartedStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F32_CONTACTLESS_STATUS);
		IngenicoEmvContactlessTransactionStartedStatus contactlessTransactionStartedStatus = IngenicoEmvContactlessTransactionStartedStatus
				.getStatusById(contactlessTransactionStartedStatusId);
		emvStatus.setContactlessTransactionStartedStatus(contactlessTransactionStartedStatus);

		// The contactless error flag is stored whatever F32 held, so it is filled for contact
		// transactions too.
		String contactlessErrorFlagStatusId = parameterReader.readParameter(PARAMETER_ID.P33_01_RES_F33_CONTACTLESS_ERROR);
		IngenicoEmvContactlessErrorFlagStatus contactlessErrorFlagStatus = IngenicoEmvContactlessErrorFlagStatus
				.getStatusById(contactlessErrorFlagStatusId);
		emvStatus.setContactlessErrorFlagStatus(contactlessErrorFlagStatus);

		// An enum identity check: any value other than STARTED, including UNKNOWN, skips the
		// branch. For example, if F32 decodes to STARTED and F28 holds a step id, that id is
		// decoded again by the suspend-step enum and stored, while transactionStep keeps its own
		// decoding of it.
		if (contactlessTransactionStartedStatus == IngenicoEmvContactlessTransactionStartedStatus.STARTED) {
			IngenicoEmvContactlessTransactionSuspendStep contactlessTransactionSuspendStep = IngenicoEmvContactlessTransactionSuspendStep
					.getTransactionStepById(transactionStepId);
			emvStatus.setContactlessTransactionSuspendStep(contactlessTransactionSuspendStep);
		}

		// The caller gets a new object on each call; snapshots from earlier calls are never
		// updated.
		return emvStatus;
	}

}
