/*
 * Holds one decoded snapshot of the terminal's EMV transaction state, as one enum value per status
 * flag plus the transaction type and the current step. Every field starts at its enum's UNKNOWN
 * constant, so a flag that is never assigned reads back as UNKNOWN rather than null.
 * IngenicoEmvStatusReader builds a new instance on each read and fills it through the
 * package-private setters. Code outside the package can only read the snapshot, except through
 * setTransactionType, which is public.
 */
package com.fenterio.terminal.ingenico;

public class IngenicoEmvStatus {

	/**
	 * Decoded from the transaction code parameter rather than a numbered flag field. Its setter is
	 * the only public one, so code anywhere can overwrite it after the reader has filled it.
	 */
	private IngenicoEmvTransactionType transactionType = IngenicoEmvTransactionType.UNKNOWN;
	/**
	 * Filled from response field F1 (chip card). The fields below follow the reader's F-numbered
	 * order, F2 through F28 and then F32 and F33. F29 to F31 are read but have no field here.
	 */
	private IngenicoEmvCardInsertedStatus cardInsertedStatus = IngenicoEmvCardInsertedStatus.UNKNOWN;
	private IngenicoEmvStartedStatus startedStatus = IngenicoEmvStartedStatus.UNKNOWN;
	private IngenicoEmvCompletedStatus completedStatus = IngenicoEmvCompletedStatus.UNKNOWN;
	private IngenicoEmvLanguageSelectedStatus languageSelectedStatus = IngenicoEmvLanguageSelectedStatus.UNKNOWN;
	private IngenicoEmvApplicationSelectedStatus applicationSelectedStatus = IngenicoEmvApplicationSelectedStatus.UNKNOWN;
	private IngenicoEmvApplicationConfirmedStatus applicationConfirmedStatus = IngenicoEmvApplicationConfirmedStatus.UNKNOWN;
	/**
	 * F7 and F8: reward request received and payment type received.
	 */
	private IngenicoEmvRewardReceivedStatus rewardReceivedStatus = IngenicoEmvRewardReceivedStatus.UNKNOWN;
	private IngenicoEmvPaymentTypeReceivedStatus paymentTypeReceivedStatus = IngenicoEmvPaymentTypeReceivedStatus.UNKNOWN;
	/**
	 * F9 to F12 cover amount confirmation, the last PIN try, offline PIN entry and account type
	 * selection.
	 */
	private IngenicoEmvAmountConfirmedStatus amountConfirmedStatus = IngenicoEmvAmountConfirmedStatus.UNKNOWN;
	private IngenicoEmvLastPinTryStatus lastPinTryStatus = IngenicoEmvLastPinTryStatus.UNKNOWN;
	private IngenicoEmvOfflinePinEnteredStatus offlinePinEnteredStatus = IngenicoEmvOfflinePinEnteredStatus.UNKNOWN;
	private IngenicoEmvAccountTypeSelectedStatus accountTypeSelectedStatus = IngenicoEmvAccountTypeSelectedStatus.UNKNOWN;
	/**
	 * F13 to F15 track the authorisation exchange: request sent, response received and
	 * confirmation sent, in that order.
	 */
	private IngenicoEmvAuthRequestSentStatus authRequestSentStatus = IngenicoEmvAuthRequestSentStatus.UNKNOWN;
	private IngenicoEmvAuthResponseReceivedStatus authResponseReceivedStatus = IngenicoEmvAuthResponseReceivedStatus.UNKNOWN;
	private IngenicoEmvAuthConfirmationSentStatus authConfirmationSentStatus = IngenicoEmvAuthConfirmationSentStatus.UNKNOWN;
	/**
	 * F16 to F21 are the failure flags: cancelled, card unreadable, card or application blocked,
	 * error detected, premature card removal and card not supported.
	 */
	private IngenicoEmvTransactionCancelledStatus transactionCancelledStatus = IngenicoEmvTransactionCancelledStatus.UNKNOWN;
	/**
	 * Set from the F17 parameter, which the SDK calls card-cannot-read, so the unreadable-card
	 * flag is stored here under the card-data-invalid name.
	 */
	private IngenicoEmvCardDataInvalidStatus cardDataInvalidStatus = IngenicoEmvCardDataInvalidStatus.UNKNOWN;
	private IngenicoEmvCardOrAppBlockedStatus cardOrAppBlockedStatus = IngenicoEmvCardOrAppBlockedStatus.UNKNOWN;
	private IngenicoEmvErrorDetectedStatus errorDetectedStatus = IngenicoEmvErrorDetectedStatus.UNKNOWN;
	private IngenicoEmvPrematureCardRemovalStatus prematureCardRemovalStatus = IngenicoEmvPrematureCardRemovalStatus.UNKNOWN;
	private IngenicoEmvCardNotSupportedStatus cardNotSupportedStatus = IngenicoEmvCardNotSupportedStatus.UNKNOWN;
	private IngenicoEmvMacVerifiedStatus macVerifiedStatus = IngenicoEmvMacVerifiedStatus.UNKNOWN;
	/**
	 * F23 to F27: post-confirmation wait, signature request, transaction preparation sent, flow
	 * suspended and online PIN requested.
	 */
	private IngenicoEmvPostConfirmationWaitStartedStatus postConfirmationWaitStartedStatus = IngenicoEmvPostConfirmationWaitStartedStatus.UNKNOWN;
	private IngenicoEmvSignatureRequestStatus signatureRequestStatus = IngenicoEmvSignatureRequestStatus.UNKNOWN;
	private IngenicoEmvTransactionPreparationSentStatus transactionPreparationSentStatus = IngenicoEmvTransactionPreparationSentStatus.UNKNOWN;
	private IngenicoEmvFlowSuspendedStatus flowSuspendedStatus = IngenicoEmvFlowSuspendedStatus.UNKNOWN;
	private IngenicoEmvOnlinePinRequestedStatus onlinePinRequestedStatus = IngenicoEmvOnlinePinRequestedStatus.UNKNOWN;
	/**
	 * Set from F28, the current EMV step. The same raw id string also feeds
	 * contactlessTransactionSuspendStep when a contactless transaction has started.
	 */
	private IngenicoEmvTransactionStep transactionStep = IngenicoEmvTransactionStep.UNKNOWN;
	/**
	 * Set from F32. Only the STARTED value makes the reader fill
	 * contactlessTransactionSuspendStep. F33's error flag is stored in the next field whatever
	 * this one holds.
	 */
	private IngenicoEmvContactlessTransactionStartedStatus contactlessTransactionStartedStatus = IngenicoEmvContactlessTransactionStartedStatus.UNKNOWN;
	private IngenicoEmvContactlessErrorFlagStatus contactlessErrorFlagStatus = IngenicoEmvContactlessErrorFlagStatus.UNKNOWN;
	/**
	 * Assigned only when contactlessTransactionStartedStatus is STARTED. For any other started
	 * status it keeps its UNKNOWN default, even though transactionStep has been set from the same
	 * F28 value.
	 */
	private IngenicoEmvContactlessTransactionSuspendStep contactlessTransactionSuspendStep = IngenicoEmvContactlessTransactionSuspendStep.UNKNOWN;

	/**
	 * Returns UNKNOWN until a setter has run. The same holds for every getter below.
	 */
	public IngenicoEmvTransactionType getTransactionType() {
		return this.transactionType;
	}

	/**
	 * Public, unlike every other setter in this class, so callers outside the package can change
	 * the transaction type after the reader has decoded it.
	 */
	public void setTransactionType(IngenicoEmvTransactionType transactionType) {
		this.transactionType = transactionType;
	}

	public IngenicoEmvCardInsertedStatus getCardInsertedStatus() {
		return this.cardInsertedStatus;
	}

	/**
	 * Package-private, like each remaining setter, so only classes in this package, such as
	 * IngenicoEmvStatusReader, can change the flags. Each setter stores its argument as given, so
	 * passing null replaces the UNKNOWN default with null.
	 */
	void setCardInsertedStatus(IngenicoEmvCardInsertedStatus cardInsertedStatus) {
		this.cardInsertedStatus = cardInsertedStatus;
	}

	public IngenicoEmvStartedStatus getStartedStatus() {
		return this.startedStatus;
	}

	void setStartedStatus(IngenicoEmvStartedStatus startedStatus) {
		this.startedStatus = startedStatus;
	}

	public IngenicoEmvCompletedStatus getCompletedStatus() {
		return this.completedStatus;
	}

	void setCompletedStatus(IngenicoEmvCompletedStatus completedStatus) {
		this.completedStatus = completedStatus;
	}

	public IngenicoEmvLanguageSelectedStatus getLanguageSelectedStatus() {
		return this.languageSelectedStatus;
	}

	void setLanguageSelectedStatus(IngenicoEmvLanguageSelectedStatus languageSelectedStatus) {
		this.languageSelectedStatus = languageSelectedStatus;
	}

	public IngenicoEmvApplicationSelectedStatus getApplicationSelectedStatus() {
		return this.applicationSelectedStatus;
	}

	void setApplicationSelectedStatus(IngenicoEmvApplicationSelectedStatus applicationSelectedStatus) {
		this.applicationSelectedStatus = applicationSelectedStatus;
	}

	public IngenicoEmvApplicationConfirmedStatus getApplicationConfirmedStatus() {
		return this.applicationConfirmedStatus;
	}

	void setApplicationConfirmedStatus(IngenicoEmvApplicationConfirmedStatus applicationConfirmedStatus) {
		this.applicationConfirmedStatus = applicationConfirmedStatus;
	}

	public IngenicoEmvRewardReceivedStatus getRewardReceivedStatus() {
		return this.rewardReceivedStatus;
	}

	void setRewardReceivedStatus(IngenicoEmvRewardReceivedStatus rewardReceivedStatus) {
		this.rewardReceivedStatus = rewardReceivedStatus;
	}

	public IngenicoEmvPaymentTypeReceivedStatus getPaymentTypeReceivedStatus() {
		return this.paymentTypeReceivedStatus;
	}

	void setPaymentTypeReceivedStatus(IngenicoEmvPaymentTypeReceivedStatus paymentTypeReceivedStatus) {
		this.paymentTypeReceivedStatus = paymentTypeReceivedStatus;
	}

	public IngenicoEmvAmountConfirmedStatus getAmountConfirmedStatus() {
		return this.amountConfirmedStatus;
	}

	void setAmountConfirmedStatus(IngenicoEmvAmountConfirmedStatus amountConfirmedStatus) {
		this.amountConfirmedStatus = amountConfirmedStatus;
	}

	public IngenicoEmvLastPinTryStatus getLastPinTryStatus() {
		return this.lastPinTryStatus;
	}

	void setLastPinTryStatus(IngenicoEmvLastPinTryStatus lastPinTryStatus) {
		this.lastPinTryStatus = lastPinTryStatus;
	}

	public IngenicoEmvOfflinePinEnteredStatus getOfflinePinEnteredStatus() {
		return this.offlinePinEnteredStatus;
	}

	void setOfflinePinEnteredStatus(IngenicoEmvOfflinePinEnteredStatus offlinePinEnteredStatus) {
		this.offlinePinEnteredStatus = offlinePinEnteredStatus;
	}

	public IngenicoEmvAccountTypeSelectedStatus getAccountTypeSelectedStatus() {
		return this.accountTypeSelectedStatus;
	}

	void setAccountTypeSelectedStatus(IngenicoEmvAccountTypeSelectedStatus accountTypeSelectedStatus) {
		this.accountTypeSelectedStatus = accountTypeSelectedStatus;
	}

	public IngenicoEmvAuthRequestSentStatus getAuthRequestSentStatus() {
		return this.authRequestSentStatus;
	}

	void setAuthRequestSentStatus(IngenicoEmvAuthRequestSentStatus authRequestSentStatus) {
		this.authRequestSentStatus = authRequestSentStatus;
	}

	public IngenicoEmvAuthResponseReceivedStatus getAuthResponseReceivedStatus() {
		return this.authResponseReceivedStatus;
	}

	void setAuthResponseReceivedStatus(IngenicoEmvAuthResponseReceivedStatus authResponseReceivedStatus) {
		this.authResponseReceivedStatus = authResponseReceivedStatus;
	}

	public IngenicoEmvAuthConfirmationSentStatus getAuthConfirmationSentStatus() {
		return this.authConfirmationSentStatus;
	}

	void setAuthConfirmationSentStatus(IngenicoEmvAuthConfirmationSentStatus authConfirmationSentStatus) {
		this.authConfirmationSentStatus = authConfirmationSentStatus;
	}

	public IngenicoEmvTransactionCancelledStatus getTransactionCancelledStatus() {
		return this.transactionCancelledStatus;
	}

	void setTransactionCancelledStatus(IngenicoEmvTransactionCancelledStatus transactionCancelledStatus) {
		this.transactionCancelledStatus = transactionCancelledStatus;
	}

	public IngenicoEmvCardDataInvalidStatus getCardDataInvalidStatus() {
		return this.cardDataInvalidStatus;
	}

	void setCardDataInvalidStatus(IngenicoEmvCardDataInvalidStatus cardDataInvalidStatus) {
		this.cardDataInvalidStatus = cardDataInvalidStatus;
	}

	public IngenicoEmvCardOrAppBlockedStatus getCardOrAppBlockedStatus() {
		return this.cardOrAppBlockedStatus;
	}

	void setCardOrAppBlockedStatus(IngenicoEmvCardOrAppBlockedStatus cardOrAppBlockedStatus) {
		this.cardOrAppBlockedStatus = cardOrAppBlockedStatus;
	}

	public IngenicoEmvErrorDetectedStatus getErrorDetectedStatus() {
		return this.errorDetectedStatus;
	}

	void setErrorDetectedStatus(IngenicoEmvErrorDetectedStatus errorDetectedStatus) {
		this.errorDetectedStatus = errorDetectedStatus;
	}

	public IngenicoEmvPrematureCardRemovalStatus getPrematureCardRemovalStatus() {
		return this.prematureCardRemovalStatus;
	}

	void setPrematureCardRemovalStatus(IngenicoEmvPrematureCardRemovalStatus prematureCardRemovalStatus) {
		this.prematureCardRemovalStatus = prematureCardRemovalStatus;
	}

	public IngenicoEmvCardNotSupportedStatus getCardNotSupportedStatus() {
		return this.cardNotSupportedStatus;
	}

	void setCardNotSupportedStatus(IngenicoEmvCardNotSupportedStatus cardNotSupportedStatus) {
		this.cardNotSupportedStatus = cardNotSupportedStatus;
	}

	public IngenicoEmvMacVerifiedStatus getMacVerifiedStatus() {
		return this.macVerifiedStatus;
	}

	void setMacVerifiedStatus(IngenicoEmvMacVerifiedStatus macVerifiedStatus) {
		this.macVerifiedStatus = macVerifiedStatus;
	}

	public IngenicoEmvPostConfirmationWaitStartedStatus getPostConfirmationWaitStartedStatus() {
		return this.postConfirmationWaitStartedStatus;
	}

	void setPostConfirmationWaitStartedStatus(IngenicoEmvPostConfirmationWaitStartedStatus postConfirmationWaitStartedStatus) {
		this.postConfirmationWaitStartedStatus = postConfirmationWaitStartedStatus;
	}

	public IngenicoEmvSignatureRequestStatus getSignatureRequestStatus() {
		return this.signatureRequestStatus;
	}

	void setSignatureRequestStatus(IngenicoEmvSignatureRequestStatus signatureRequestStatus) {
		this.signatureRequestStatus = signatureRequestStatus;
	}

	public IngenicoEmvTransactionPreparationSentStatus getTransactionPreparationSentStatus() {
		return this.transactionPreparationSentStatus;
	}

	void setTransactionPreparationSentStatus(IngenicoEmvTransactionPreparationSentStatus transactionPreparationSentStatus) {
		this.transactionPreparationSentStatus = transactionPreparationSentStatus;
	}

	public IngenicoEmvFlowSuspendedStatus getFlowSuspendedStatus() {
		return this.flowSuspendedStatus;
	}

	void setFlowSuspendedStatus(IngenicoEmvFlowSuspendedStatus flowSuspendedStatus) {
		this.flowSuspendedStatus = flowSuspendedStatus;
	}

	public IngenicoEmvOnlinePinRequestedStatus getOnlinePinRequestedStatus() {
		return this.onlinePinRequestedStatus;
	}

	void setOnlinePinRequestedStatus(IngenicoEmvOnlinePinRequestedStatus onlinePinRequestedStatus) {
		this.onlinePinRequestedStatus = onlinePinRequestedStatus;
	}

	public IngenicoEmvTransactionStep getTransactionStep() {
		return this.transactionStep;
	}

	/**
	 * Set by the reader from F28. The reader also decodes the same raw id into the contactless
	 * suspend step when contactless has started.
	 */
	void setTransactionStep(IngenicoEmvTransactionStep transactionStep) {
		this.transactionStep = transactionStep;
	}

	public IngenicoEmvContactlessTransactionStartedStatus getContactlessTransactionStartedStatus() {
		return this.contactlessTransactionStartedStatus;
	}

	void setContactlessTransactionStartedStatus(IngenicoEmvContactlessTransactionStartedStatus contactlessTransactionStartedStatus) {
		this.contactlessTransactionStartedStatus = contactlessTransactionStartedStatus;
	}

	public IngenicoEmvContactlessErrorFlagStatus getContactlessErrorFlagStatus() {
		return this.contactlessErrorFlagStatus;
	}

	void setContactlessErrorFlagStatus(IngenicoEmvContactlessErrorFlagStatus contactlessErrorFlagStatus) {
		this.contactlessErrorFlagStatus = contactlessErrorFlagStatus;
	}

	public IngenicoEmvContactlessTransactionSuspendStep getContactlessTransactionSuspendStep() {
		return this.contactlessTransactionSuspendStep;
	}

	/**
	 * The parameter is named contactlessTransactionSuspendedStep, but it sets the
	 * contactlessTransactionSuspendStep field. The reader calls this setter only inside its
	 * contactless-started branch.
	 */
	void setContactlessTransactionSuspendStep(IngenicoEmvContactlessTransactionSuspendStep contactlessTransactionSuspendedStep) {
		this.contactlessTransactionSuspendStep = contactlessTransactionSuspendedStep;
	}
}
