/*
 * Runs one card payment on the terminal as a chain of transaction-state objects. Each start method
 * builds a listener, installs a state with setState, starts it and enters it. The listener's
 * onStateFinished calls gotoNextState, which picks the next step from the finished state's id,
 * while errors go to startTransactionFailed. Terminal responses reach the flow through
 * RbaResponseHandler, registered via the message queue; they are either dispatched to the current
 * state or start EMV steps directly. Card data, amounts, approval and reader modes sit in shared
 * fields that later steps read, so the wrapper and flow listener have to be set before
 * startTransaction.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.EmvTerminalCvmCapabilityType;
import com.fenterio.terminal.ingenico.AuthorizationConfirmation;
import com.fenterio.terminal.ingenico.AuthorizationRequest;
import com.fenterio.terminal.ingenico.AuthorizationResponse;
import com.fenterio.terminal.ingenico.CardReadResponse;
import com.fenterio.terminal.ingenico.CardReaderModes;
import com.fenterio.terminal.ingenico.CardStatusEvent;
import com.fenterio.terminal.ingenico.CardholderValidationFailureAction;
import com.fenterio.terminal.ingenico.CardholderValidationMethod;
import com.fenterio.terminal.ingenico.CardholderValidationResult;
import com.fenterio.terminal.ingenico.CardholderValidationRule;
import com.fenterio.terminal.ingenico.CardholderVerification;
import com.fenterio.terminal.ingenico.Command;
import com.fenterio.terminal.ingenico.EmvInitiation;
import com.fenterio.terminal.ingenico.EmvPreparationResponse;
import com.fenterio.terminal.ingenico.EmvStatus;
import com.fenterio.terminal.ingenico.EmvTerminalCapabilities;
import com.fenterio.terminal.ingenico.EntryItem;
import com.fenterio.terminal.ingenico.EntryList;
import com.fenterio.terminal.ingenico.EventCallbackHandler;
import com.fenterio.terminal.ingenico.FormEntry;
import com.fenterio.terminal.ingenico.HardReset;
import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.IngenicoAuthorizationResponsePrompt;
import com.fenterio.terminal.ingenico.IngenicoBeepType;
import com.fenterio.terminal.ingenico.IngenicoCardData;
import com.fenterio.terminal.ingenico.IngenicoCardReaderMode;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoCardStatus;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHolder;
import com.fenterio.terminal.ingenico.IngenicoConfirmationResponseCode;
import com.fenterio.terminal.ingenico.IngenicoEmvApplicationConfirmedStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvApplicationSelectedStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvContactlessTransactionStartedStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvContactlessTransactionSuspendStep;
import com.fenterio.terminal.ingenico.IngenicoEmvFlowSuspendedStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvLanguageSelectedStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvOfflinePinEnteredStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvTransactionStep;
import com.fenterio.terminal.ingenico.IngenicoEmvTransactionType;
import com.fenterio.terminal.ingenico.IngenicoMessageQueue;
import com.fenterio.terminal.ingenico.IngenicoNonEmvTag;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoPinData;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoSetEmvTagDataCommandType;
import com.fenterio.terminal.ingenico.IngenicoSignatureRequestReason;
import com.fenterio.terminal.ingenico.IngenicoSoftResetType;
import com.fenterio.terminal.ingenico.IngenicoTransactionFlowSignatureRuleType;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.IngenicoVariables;
import com.fenterio.terminal.ingenico.NoOpResponseVisitor;
import com.fenterio.terminal.ingenico.NumericInput;
import com.fenterio.terminal.ingenico.OfflineResponse;
import com.fenterio.terminal.ingenico.PinEntry;
import com.fenterio.terminal.ingenico.ResponseMessage;
import com.fenterio.terminal.ingenico.SignatureResponse;
import com.fenterio.terminal.ingenico.TlvResponseBuilder;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoChangeLanguageResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvTerminalCapabilities;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvTransactionPreparation;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowProperties;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowSignatureRule;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.gratuity.GratuityQuickValue;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listeners.SetEmvTagDataListener;
import com.fenterio.terminal.ingenico.operation.listeners.SoftResetCallback;
import com.fenterio.terminal.ingenico.transaction.listener.AccountTypeSelectionListener;
import com.fenterio.terminal.ingenico.transaction.listener.AmountVerificationListener;
import com.fenterio.terminal.ingenico.transaction.listener.AuthRequestListener;
import com.fenterio.terminal.ingenico.transaction.listener.AuthResponseListener;
import com.fenterio.terminal.ingenico.transaction.listener.CardReadListener;
import com.fenterio.terminal.ingenico.transaction.listener.CardholderVerificationListener;
import com.fenterio.terminal.ingenico.transaction.listener.ChangeLanguageListener;
import com.fenterio.terminal.ingenico.transaction.listener.ConfigurationCheckerTransactionListener;
import com.fenterio.terminal.ingenico.transaction.listener.EmvConfirmationListener;
import com.fenterio.terminal.ingenico.transaction.listener.EmvInitListener;
import com.fenterio.terminal.ingenico.transaction.listener.EmvRequestListener;
import com.fenterio.terminal.ingenico.transaction.listener.EmvResponseListener;
import com.fenterio.terminal.ingenico.transaction.listener.EmvTerminalCapabilitiesListener;
import com.fenterio.terminal.ingenico.transaction.listener.EmvTransactionPreparationListener;
import com.fenterio.terminal.ingenico.gratuity.listener.GratuityEntryListener;
import com.fenterio.terminal.ingenico.transaction.listener.GratuityListener;
import com.fenterio.terminal.ingenico.transaction.listener.IngenicoDefaultTransactionFlowListener;
import com.fenterio.terminal.ingenico.transaction.listener.PaymentTypeSelectionListener;
import com.fenterio.terminal.ingenico.transaction.listener.PinEntryListener;
import com.fenterio.terminal.ingenico.transaction.listener.SetTransactionAmountListener;
import com.fenterio.terminal.ingenico.transaction.listener.SetTransactionPaymentTypeListener;
import com.fenterio.terminal.ingenico.transaction.listener.SetTransactionTypeListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionCompletedListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFailedListener;
import com.fenterio.terminal.ingenico.util.CvmUtil;
import com.fenterio.terminal.ingenico.util.IngenicoCurrencyFormatter;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;
import com.fenterio.terminal.ingenico.util.TextUtils;
import com.ingenico.rba_sdk.MESSAGE_ID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultTransactionFlow extends AbstractTransactionFlow {
	private static final Logger LOG = LoggerFactory.getLogger(DefaultTransactionFlow.class);

	/**
	 * Passed to every state and terminal operation. Set through setIngenicoRbaWrapper before a
	 * transaction starts, because the first step already reads it.
	 */
	private IngenicoRbaWrapper wrapper;
	/**
	 * Created in setTransactionFlowListener and added to the event handler. It is null before that
	 * and again after finishTransaction; while it is null, sendCommand only logs an error.
	 */
	private IngenicoMessageQueue messageQueue = null;

	private final TlvResponseBuilder tlvResponseBuilder = new TlvResponseBuilder();	// For building TLV Data.
	/**
	 * Shared terminal configuration. Language changes are written back into it, so it always holds
	 * the language last reported by the terminal or the card.
	 */
	private final IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHolder.getConfigurationHelper();

	private final EventCallbackHandler eventHandler;

	// State
	private IngenicoDefaultTransactionFlowListener listener = null;
	/**
	 * Current step; every transition goes through setState. Starting in the initial state lets
	 * startTransaction check isInterruptible before any step has run.
	 */
	private TransactionState state = new InitialTransactionState();
	/**
	 * True once this card read saw a contact or contactless chip. It is reset at each
	 * startCardRead, and gotoNextState and resumeCardRead use it to route to the EMV steps.
	 */
	private boolean chipCardRead = false;
	/**
	 * Set by retryChipRead, so a swiped chip card is asked for again at most once per flow.
	 */
	private boolean chipReadRetried = false;
	private ECLMoney transactionBaseAmount = null;
	private ECLMoney gratuityAmount = null;
	private boolean gratuityRequested = false;
	/**
	 * Extra data saved from a failed card read. The SET_TXN_AMOUNT case consumes it and clears it
	 * when it restarts the read.
	 */
	private Map<String, Object> transactionParams = null;

	// Transaction Properties
	private IngenicoTransactionType transactionType = null;
	/**
	 * When true, gratuity entry runs before the transaction type is set, and the entered gratuity
	 * is added to every amount built by getTransactionAmount.
	 */
	private boolean gratuityFlow = false;
	private List<GratuityQuickValue> gratuityQuickValues = new ArrayList<>();
	private boolean gratuityCustomEntryAllowed = false;
	private final List<IngenicoTransactionFlowSignatureRule> signatureRules = new ArrayList<>();
	/**
	 * Modes allowed for the whole transaction. They stay as given, so fallback decisions can still
	 * ask whether swipe was permitted.
	 */
	private CardReaderModes supportedModes = null;
	/**
	 * Working copy of the modes the card read uses now. Fallback, EMV-only mode and contactless
	 * removal edit this object only.
	 */
	private CardReaderModes activeModes = null;
	/**
	 * The TreeSet keeps payment types unique and sorted. When it is empty, credit and debit are
	 * offered.
	 */
	private final Set<IngenicoPaymentType> allowedPaymentTypes = new TreeSet<>();

	// EMV
	private IngenicoTlvData emvTlvData = null;
	/**
	 * Written through setTransactionPreparationResponseReceived and by the confirmation failure
	 * path. Volatile makes a write from one thread visible to reads on another.
	 */
	private volatile boolean preparationResponseReceived;
	/**
	 * Outcome of the latest authorization. It is set from the client's response, cleared when the
	 * terminal's confirmation is not accepted, and then decides between cardholder verification
	 * and completion.
	 */
	private boolean approved = false;

	// Fallback logic
	private boolean fallbackAllowed = true;
	/**
	 * Set when the reader is put back into EMV-only mode, or when a contactless read is restarted
	 * after confirmation. States can read it through isNonEmvDisabled.
	 */
	private boolean nonEmvDisabled;
	/**
	 * Set when contactless has to stop for this card. The authorization confirmation checks and
	 * clears it, and then restarts the read instead of confirming.
	 */
	private boolean proximityDisabled;
	/**
	 * Source reported by the last card-read response. It can differ from cardData's source because
	 * it is recorded before the state handles the response; clearCardSource resets it.
	 */
	private IngenicoCardSource cardSource;

	// User Data
	private IngenicoCardData cardData = null;
	private IngenicoPaymentType paymentType = null;
	private IngenicoAccountType accountType = null;
	private IngenicoPinData pinData = null;
	private IngenicoAuthorizationResponse authResponse = null;
	private EntryList entryList = null;
	private CardholderVerification cardholderVerification = null;

	/**
	 * Last EMV status seen, so handleEmvStatus reports language, application and PIN changes only
	 * when they differ from it.
	 */
	private IngenicoEmvStatus previousEmvStatus = null;
	/**
	 * Stays null on the deprecated start path. Only NO turns off the signature rules.
	 */
	private ECLTriState cardPresent;

	/**
	 * Answers given by doWhatWithCancel: the cancel key cannot act, it only cancels signature
	 * capture, or it cancels the whole transaction.
	 */
	public enum CancelAction {
		unableToCancel, cancelSignature, cancelTransaction,
	}

	/**
	 * The event handler is only stored here. The response processor is added later, in
	 * setTransactionFlowListener.
	 */
	public DefaultTransactionFlow(EventCallbackHandler eventHandler) {
		this.eventHandler = eventHandler;
	}

	boolean isNonEmvDisabled() {
		return nonEmvDisabled;
	}

	/**
	 * Inverse of the preparation flag, for callers asking whether the EMV preparation response is
	 * still outstanding.
	 */
	boolean isPreparationResponsePending() {
		return !preparationResponseReceived;
	}

	/**
	 * Switches the active modes to fallback and passes whether swipe is among the supported modes;
	 * returns use the refund variant. startTransaction must have built the modes first, or
	 * activeModes is null.
	 */
	void applyFallbackModes() {
		if (getTransactionType() == IngenicoTransactionType.RETURN) {
			activeModes.inRefundFallback(supportedModes.isIncluded(IngenicoCardReaderMode.SWIPE));
		}
		else {
			activeModes.inFallback(supportedModes.isIncluded(IngenicoCardReaderMode.SWIPE));
		}
	}

	/**
	 * Forgets the source of the last card-read response, so isSwipeAfterPreparation and the
	 * contactless checks stop matching it.
	 */
	void clearCardSource() {
		cardSource = null;
	}

	public void setIngenicoRbaWrapper(IngenicoRbaWrapper wrapper) {
		this.wrapper = wrapper;
	}

	/**
	 * Each call builds a new message queue around a new RbaResponseHandler and adds it to the
	 * event handler. Without this call no terminal response reaches the flow and sendCommand has
	 * no queue.
	 */
	public void setTransactionFlowListener(IngenicoDefaultTransactionFlowListener flowListener) {
		listener = flowListener;
		messageQueue = new IngenicoMessageQueue(new RbaResponseHandler());
		eventHandler.addProcessor(messageQueue);
	}

	/**
	 * The flow itself resets this to false when a swipe follows preparation, so that a new EMV
	 * initiation is accepted.
	 */
	public void setTransactionPreparationResponseReceived(boolean preparationResponseReceived) {
		this.preparationResponseReceived = preparationResponseReceived;
	}

	@Deprecated
	/** @deprecated use {@link #startTransaction(IngenicoTransactionFlowProperties)} instead */
	public void setTransactionType(IngenicoTransactionType transactionType) {
		this.transactionType = transactionType;
	}

	@Deprecated
	/** @deprecated use {@link #startTransaction(IngenicoTransactionFlowProperties)} instead */
	public void setTransactionBaseAmount(ECLMoney transactionBaseAmount) {
		this.transactionBaseAmount = transactionBaseAmount;
	}

	@Deprecated
	/**
	 * @deprecated use {@link #startTransaction(IngenicoTransactionFlowProperties)} instead
	 * This method is obsolete but as long as it's here, it begins a transaction using the properties set using the
	 * 2 deprecated methods above (if any).
	 */
	public void startTransaction() {
		// A null properties object keeps the type and amount from the deprecated setters and only
		// installs the default reader modes.
		startTransaction(null);
	}

	/**
	 * Runs through execute. A start while the current state is not interruptible is reported to
	 * the listener and otherwise ignored, so a transaction already running is left as it is.
	 */
	public void startTransaction(IngenicoTransactionFlowProperties transactionProperties) {
		execute(() -> {
			if (state.isInterruptible()) {
				applyTransactionProperties(transactionProperties);
				// Properties are applied before the started status and the first step, because
				// every later step reads them.
				notifyStatus(IngenicoRbaWrapperStatus.CARD_READER_TRANSACTION_STARTED);
				beginTransaction();
			}
			else {
				listener.onIgnoredEmvTransactionStart();
			}
		});
	}

	/**
	 * A retryable state has three outcomes. The state may consume the error itself. A persistent
	 * state, which awaits an auth response, gets an UNKNOWN response so the EMV steps continue on
	 * their normal response path. Otherwise the transaction fails with the abort flag set. States
	 * that are not retryable only report the ignored call.
	 */
	public void endTransactionWithError(IngenicoRbaWrapperError error) {
		execute(() -> {
			if (state.isRetryable()) {
				if(state.handleError(error)) {
					// the state will handle it
				}
				else {
					if(state.isPersistent()) {
						LOG.debug("endTransactionWithError - current state expects auth response - send an empty one");
						startEmvAuthResponse(new IngenicoEmvAuthorizationResponse(ECLTransactionAuthorizationResult.UNKNOWN));
					}
					else {
						startTransactionFailed(error, true);
					}
				}
			} else {
				listener.onIgnoredEmvTransactionEnd();
			}
		});
	}

	/**
	 * Accepted only while the current state is persistent, that is, while it awaits the client's
	 * EMV answer. Otherwise the response is dropped and the listener is told.
	 */
	public void sendEmvAuthResponse(IngenicoEmvAuthorizationResponse response) {
		execute(() -> {
			if (state.isPersistent()) {
				startEmvAuthResponse(response);
			}
			else {
				listener.onIgnoredAuthResponse();
			}
		});
	}

	/**
	 * Non-EMV answer from the client. Unlike the EMV variant there is no state check, so each call
	 * replaces the current state with an auth-response step.
	 */
	public void sendAuthResponse(IngenicoAuthorizationResponse response) {
		execute(() -> startAuthResponse(response));
	}

	// ----------------------------------------------------------------------
	// flow control
	// ----------------------------------------------------------------------

	/** Sets the transaction properties using the provided IngenicoTransactionFlowProperties object,
	 * if any, regardless of whether the deprecated methods were used or not.
	 */
	private void applyTransactionProperties(IngenicoTransactionFlowProperties properties) {
		// With a properties object, every setting comes from it. Signature rules and payment types
		// are added to whatever the collections already hold.
		if (null != properties) {
			transactionType = properties.getTransactionType();
			transactionBaseAmount = properties.getTransactionBaseAmount();
			allowedPaymentTypes.addAll(properties.getAllowedPaymentTypes());
			gratuityFlow = properties.useGratuityFlow();
			gratuityQuickValues = properties.getGratuityQuickValues();
			gratuityCustomEntryAllowed = properties.isGratuityCustomEntryAllowed();
			signatureRules.addAll(properties.getTransactionFlowSignatureRules());
			// Two separate objects are built from the same input, so edits to activeModes during
			// fallback or contactless removal leave supportedModes as given.
			supportedModes = buildCardReaderModes(properties);
			activeModes = buildCardReaderModes(properties);
			cardPresent = properties.getCardPresent();
		}
		else {
			// Deprecated path: only the modes are set. cardPresent stays null, and payment types
			// and rules keep their current contents.
			supportedModes = new CardReaderModes(IngenicoCardReaderMode.enumSetForDefaultCardReaderModes());
			activeModes = new CardReaderModes(IngenicoCardReaderMode.enumSetForDefaultCardReaderModes());
		}
	}

	/** Copies the supported card reader modes, or uses the default modes if none are given
	 */
	private CardReaderModes buildCardReaderModes(IngenicoTransactionFlowProperties properties) {
		// A null or empty mode set gives the default modes; otherwise a new CardReaderModes is
		// built from the given one.
		CardReaderModes supportedCardReaderModes = properties.getSupportedCardReaderModes();
		return null == supportedCardReaderModes || supportedCardReaderModes.isEmpty() ?
			new CardReaderModes(IngenicoCardReaderMode.enumSetForDefaultCardReaderModes()) :
			new CardReaderModes(supportedCardReaderModes);
	}

	private void sendCommand(Command command) {
		if (null != messageQueue) {
			messageQueue.addCommand(command);
		}
		else {
			LOG.error("no processor for command");
		}
	}

	private boolean isSwipeAfterPreparation() {
		// True only for a stripe read, from either swipe source, that arrives after the EMV
		// preparation response. A failed confirmation in that case starts a new EMV read instead
		// of fallback.
		return (cardSource == IngenicoCardSource.SWIPE || cardSource == IngenicoCardSource.SWIPE2) && preparationResponseReceived;
	}

	/** This is the entry point
	 */
	private void beginTransaction() {
		// The first step is the card-removed check, so a card left in the reader fails the
		// transaction before any amount is set.
		checkCardRemoved();
	}

	/** This moves the transaction flow from one state to the next
	 */
	private void gotoNextState() {
		LOG.debug("[INGENICO] - DefaultTransactionFlow :: gotoNextState :: currentState == {}",state.getStateId());

		// The switch runs on the id of the state that just finished. An id with no case here
		// starts no next step, and the flow waits for a terminal message or a client call.
		switch (state.getStateId()) {

		// Virtual State
		case CARD_READ:			resumeCardRead();				break;

		// Gratuity entry finished. If the gratuity screen was asked for, a language change runs
		// first and then returns to gratuity entry; otherwise the amount is set.
		case GRATUITY_INPUT:
			if(gratuityRequested) {
				startChangeLanguage(TransactionStateId.GRATUITY_INPUT, state.getExtraData(true));	// preserve transaction params
			}
			else {
				setTxnAmount();
			}
			break;

		case CHANGE_LANGUAGE:
			// The language-change state records which step it interrupted and, for a card read,
			// the card-read data to resume with.
			ChangeLanguageTransactionState cls = (ChangeLanguageTransactionState) state;
			switch(cls.getStateType()) {
			case CARD_READ:
				startCardRead(cls.getSavedState());
				break;

			case GRATUITY_INPUT:
				startGratuityEntry();
				break;

			default:
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: goToNextState - Failure: trying to go to "+cls.getStateType()+" from "+state.getStateId());
				break;
			}
			break;

		// A fresh transaction runs the removal check, then the configuration check, then gratuity
		// entry or the transaction type, then the amount, then the card read.
		case VERIFY_CARD_REMOVED_INITIALLY:			startConfigurationCheck();		break;
		case CONFIGURATION_CHECKER:
			if(gratuityFlow) {
				startGratuityEntry();
			}
			else {
				startSetTxnType();
			}
			break;

		// Debit goes through account type and PIN entry before amount verification. Every other
		// payment type goes straight to verification.
		case PAYMENT_TYPE_SELECTION:
			if (paymentType == IngenicoPaymentType.DEBIT) {
				// Ask to select account type
				startAccountTypeSelection();
			}
			else {
				// Ask to verify amount
				startAmountVerification();
			}
			break;
		case ACCOUNT_TYPE_SELECTION:	startPinEntry();				break;
		case PIN_ENTRY:					startAmountVerification();		break;
		case AMOUNT_VERIFICATION:
			// tell the client the amount, get an auth response back
			startAuthRequest();
			break;

		// --------------------------------------------------------------------------------
		case SET_TXN_TYPE:
			setTxnAmount();
			break;
		// Starts the card read with any params saved by a failed read, then clears them so a later
		// amount step starts clean.
		case SET_TXN_AMOUNT:
			startCardRead(transactionParams);
			transactionParams = null;
			break;
		case TXN_AUTH_RESPONSE:
			// we have the txn auth response - take the appropriate action
			handleAuthorizationResponse();
			break;
		// EMV states
		case EMV_TXN_PREP_RESPONSE:
			// Only a contact chip read moves on to the payment type step. For contactless or
			// non-chip reads nothing starts here, and the flow waits for the terminal's next EMV
			// message.
			if (chipCardRead && cardData.getCardSource() != IngenicoCardSource.CHIP_PROXIMITY) {
				startSetTxnPaymentType();
			}
			break;
		case EMV_TXN_AUTH_REQUEST:
			// wait for client to send auth response
			startEmvAuthWaitingResponse();
			break;
		case EMV_TXN_AUTH_RESPONSE:
			startEmvWaitingConfirmation();
			break;
		// For a chip read, the final-amount state is only installed with setState; neither start
		// nor enter is called on it here.
		case SET_TXN_PAYMENT_TYPE:
			if (chipCardRead) {
				startSetTxnFinalAmount();
			}
			break;
		// Both waiting states move on to the authorization confirmation step.
		case EMV_TXN_WAITING_CONFIRMATION:
		case EMV_TXN_AUTH_WAITING_RESPONSE:
			startEmvAuthConfirmation();
			break;
		// An approval whose CVM result asks for a signature on the device first prompts card
		// removal without a re-read, and the removal step then leads to cardholder verification. A
		// decline completes directly.
		case EMV_TXN_AUTH_CONFIRMATION:
			if (approved) {
				if (requiresSignatureOnDevice()) {
					startCardRemoval(false);
				}
				else {
					startCardholderVerification();
				}
			}
			else {
				completeEmvTransaction();
			}
			break;
		// A removal that asks for a new read goes back through the amount step, whose completion
		// starts the card read again.
		case EMV_TXN_REMOVE_CARD_INITIALLY:
			setTxnAmount();
			break;
		case EMV_TXN_REMOVE_CARD:
			if (approved) {
				startCardholderVerification();
			}
			else {
				completeEmvTransaction();
			}
			break;
		case CARDHOLDER_VERIFICATION:
			completeEmvTransaction();
			break;
		// Both completion and failure end in finishTransaction.
		case EMV_TXN_COMPLETE:
		case EMV_TXN_FAILED:
			finishTransaction();
			break;
		default:
			break;
		}
	}

	/**
	 * Detaches and stops the message queue so no more terminal responses reach this flow, then
	 * enters the finalized state. A second call finds the queue null and skips the teardown.
	 */
	private void finishTransaction() {
		if (null != messageQueue) {
			eventHandler.removeProcessor(messageQueue);
			messageQueue.stop();
			messageQueue = null;
		}
		FinalizedState finalizedState = new FinalizedState(wrapper);
		setState(finalizedState);
		finalizedState.enter();
	}

	// ----------------------------------------------------------------------
	// states
	// ----------------------------------------------------------------------
	private void startChangeLanguage(TransactionStateId from, Map<String, Object> params) {
		// The request flag is cleared before the language step. Otherwise, when the interrupted
		// step finishes again, gotoNextState would loop back into another language change.
		gratuityRequested = false;	// once only

		ChangeLanguageListener l = new ChangeLanguageListener() {

			@Override
			public void onLanguageChanged(IngenicoChangeLanguageResponse response) {
				notifyLanguageChanged(response.getSelectedLanguage());
				onStateFinished();
			}

			@Override
			public void onFailure(IngenicoRbaWrapperError error) {
				onStateFinished();
			}

			@Override
			public void onStatus(IngenicoRbaWrapperStatus status) {

				notifyStatus(status);
			}

			@Override
			public void onStateFinished() {

				// The completion status is sent after success and failure alike, and then the
				// interrupted step resumes through gotoNextState.
				onStatus(IngenicoRbaWrapperStatus.CHANGE_LANGUAGE_COMPLETED);
				gotoNextState();
			}
		};

		ChangeLanguageTransactionState state = new ChangeLanguageTransactionState(from, params);

		setState(state);
		// The languages offered come from the terminal configuration.
		state.start(wrapper, l, configurationHelper.getTerminalConfiguration().getSupportedLanguages());
		state.enter();
	}

	/**
	 * Sets up the card read from the active modes, writes the running total for sales and returns,
	 * and hands any saved params to the state. Results are routed by card source: chip reads mark
	 * the EMV path, a mobile read clears it, and other sources keep the flag false from the reset
	 * below.
	 */
	private void startCardRead(Map<String, Object> extraData) {
		IngenicoRbaWrapper rbaWrapper = wrapper;
		CardReadListener l = new CardReadListener() {

			@Override
			public void onLanguageChanged(ECLLanguageCode code) {

				notifyLanguageChanged(code);
			}

			@Override
			public void onGratuityRequested() {
				// gratuity requested from within card read state - this just changes what state we're in
				gratuityRequested = true;
				onStateFinished();
			}

			@Override
			public void onCardRead(IngenicoCardData cardData) {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateCardRead - Success");

				switch (cardData.getCardSource()) {
				case CHIP_CONTACT:{
					chipCardRead = true;	// this has to be kept so that we know we've already been in the emv flow
					break;
				}
				case CHIP_PROXIMITY:{
					chipCardRead = true;	// this has to be kept so that we know we've already been in the emv flow
					break;
				}
				// A mobile read does not count as a chip read, so resumeCardRead sends it to
				// payment type selection.
				case MOBILE:
					chipCardRead = false;
					break;
				default:
					break;
				}

				DefaultTransactionFlow.this.cardData = cardData;

				onStateFinished();
			}

			@Override
			public void onFailure(IngenicoRbaWrapperError error) {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateCardRead - Failure -> "+error);
				startTransactionFailed(error, false);
			}

			@Override
			public void onCardReadFailed(boolean tryAgain) {
				// keep the transaction params so that the card read can be restarted
				transactionParams = state.getExtraData(false);
				// With tryAgain the card is removed and read again. Otherwise the amount is set
				// again, and SET_TXN_AMOUNT restarts the read with the saved params.
				if(tryAgain) {
					startCardRemoval(true);
				}
				else {
					setTxnAmount();
				}
			}

			@Override
			public void onStatus(IngenicoRbaWrapperStatus status) {
				notifyStatus(status);
			}

			@Override
			public void onStateFinished() {
				// The soft reset is only started here. gotoNextState runs right after it without
				// waiting for the callbacks, which only log.
				IngenicoOperation.softResetTerminal(rbaWrapper, IngenicoSoftResetType.LINE_ITEMS_RESET, new SoftResetCallback() {

					@Override
					public void onTerminalSoftResetFailure(IngenicoRbaWrapperError error) {
						LOG.error("onStateCardRead :: onTerminalSoftResetFailure() {}", error);
					}

					@Override
					public void onTerminalSoftResetStarted() {
						LOG.info("onStateCardRead :: onTerminalSoftResetStarted()");
					}
				});
				gotoNextState();
			}
		};

		// Reset for each read, so a new attempt starts on the non-EMV path until its card source
		// says chip.
		chipCardRead = false;

		CardReadTransactionState state = new CardReadTransactionState();
		// Language selection on the reader is forbidden in the gratuity flow.
		state.setForbidLanguageSelection(gratuityFlow);

		setState(state);

		// The running total includes any gratuity: a base of 1000 plus a gratuity of 150 is shown
		// as 1150, formatted. Other transaction types leave the variable unchanged.
		if(transactionType == IngenicoTransactionType.SALE || transactionType == IngenicoTransactionType.RETURN) {
			String userRuntimeTotal = IngenicoCurrencyFormatter.formatMoney(getTransactionAmount());
			IngenicoVariables.setUserRuntimeTotal(wrapper, userRuntimeTotal);
		}

		// The state also gets this flow and whether swipe is among the supported modes. Params are
		// applied after start and before enter.
		state.start(wrapper, this, l, activeModes, supportedModes.isIncluded(IngenicoCardReaderMode.SWIPE));
		state.handleParams(extraData);
		state.enter();
	}

	/**
	 * Needs the card data from the read, since the PAN is given to the state before enter. A
	 * successful entry stores the PIN data for the auth request.
	 */
	private void startPinEntry() {
		PinEntryListener l = new PinEntryListener() {

			@Override
			public void onPinEntered(IngenicoPinData pinData) {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStatePinEntry - Success");
				DefaultTransactionFlow.this.pinData = pinData;
				onStateFinished();
			}

			@Override
			public void onFailure(IngenicoRbaWrapperError error) {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStatePinEntry - Failure -> "+error);
				startTransactionFailed(error, false);
			}

			@Override
			public void onStatus(IngenicoRbaWrapperStatus status) {

				notifyStatus(status);
			}

			@Override
			public void onStateFinished() {

				gotoNextState();
			}
		};

		PinEntryState state = new PinEntryState();

		setState(state);
		state.start(wrapper, l);
		state.setAccountNumber(cardData.getPan());
		state.enter();
	}

	// ----------------------------------------------------------------------
	// set amount
	// ----------------------------------------------------------------------

	private void setTxnAmount() {
		runSetTxnAmountState(new SetTxnAmountState());
	}

	/**
	 * The amount is taken from getTransactionAmount when the state is built, so a gratuity entered
	 * earlier is included.
	 */
	private void runSetTxnAmountState(SetTxnAmountState state) {
		SetTransactionAmountListener l = new SetTransactionAmountListener() {

			@Override
			public void onStatus(IngenicoRbaWrapperStatus status) {
				notifyStatus(status);
			}

			@Override
			public void onFailure(IngenicoRbaWrapperError error) {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateSetTransactionAmount - Failure -> "+error);
				startTransactionFailed(error, false);
			}

			@Override
			public void onSuccess() {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateSetTransactionAmount - Success");

				onStateFinished();
			}

			@Override
			public void onStateFinished() {

				gotoNextState();
			}
		};

		state.setAmount(getTransactionAmount());

		setState(state);
		state.start(wrapper, l);
		state.enter();
	}

	/**
	 * Only replaces the current state; nothing is started.
	 */
	private void startSetTxnFinalAmount() {
		setState(new SetTxnFinalAmountState());
	}

	/**
	 * Used at the start of a transaction and again when prepareEmvCardRead restarts the read.
	 * Success leads to SET_TXN_TYPE, then the amount, then the card read.
	 */
	private void startSetTxnType() {
		SetTransactionTypeListener l = new SetTransactionTypeListener() {

			@Override
			public void onStatus(IngenicoRbaWrapperStatus status) {
				notifyStatus(status);
			}

			@Override
			public void onFailure(IngenicoRbaWrapperError error) {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateSetTransactionType - onSetTransactionType - Failure -> "+error);
				startTransactionFailed(error, false);
			}

			@Override
			public void onSuccess() {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateSetTransactionType - onSetTransactionTypeSuccess");
				onStateFinished();
			}

			@Override
			public void onStateFinished() {

				gotoNextState();
			}
		};

		SetTxnTypeState state = new SetTxnTypeState();
		state.setTransactionType(getTransactionType());

		setState(state);
		state.start(wrapper, l);
		state.enter();
	}

	/**
	 * Reached after the EMV preparation response for a contact chip read. The state gets the full
	 * amount, gratuity included.
	 */
	private void startSetTxnPaymentType() {
		SetTransactionPaymentTypeListener l = new SetTransactionPaymentTypeListener() {

			@Override
			public void onStatus(IngenicoRbaWrapperStatus status) {

				notifyStatus(status);
			}

			@Override
			public void onFailure(IngenicoRbaWrapperError error) {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateSetTransactionPaymentType - Failure -> "+error);
				startTransactionFailed(error, false);
			}

			@Override
			public void onSuccess() {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateSetTransactionPaymentType - Success");

				onStateFinished();
			}

			@Override
			public void onStateFinished() {

				gotoNextState();
			}
		};

		PaymentTypeState state = new PaymentTypeState();
		state.setAmount(getTransactionAmount());

		setState(state);
		state.start(wrapper, l);
		state.enter();
	}

	/**
	 * Offers the allowed payment types, or credit and debit when none were configured. The chosen
	 * type is stored, and gotoNextState uses it to decide whether the debit steps follow.
	 */
	private void startPaymentTypeSelection() {
		PaymentTypeSelectionListener l = new PaymentTypeSelectionListener() {

			@Override
			public void onPaymentTypeSelected(IngenicoPaymentType paymentType) {
				LOG.info(String.format("[INGENICO] - DefaultTransactionFlow :: onStatePaymentTypeSelection - Success (Type: %s)", paymentType.getId()));
				DefaultTransactionFlow.this.paymentType = paymentType;
				onStatus(IngenicoRbaWrapperStatus.PAYMENT_TYPE_SELECTION_COMPLETED);
				onStateFinished();
			}

			@Override
			public void onFailure(IngenicoRbaWrapperError error) {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStatePaymentTypeSelection - Failure -> "+error);
				startTransactionFailed(error, false);
			}

			@Override
			public void onStatus(IngenicoRbaWrapperStatus status) {

				notifyStatus(status);
			}

			@Override
			public void onStateFinished() {

				gotoNextState();
			}
		};

		PaymentTypeSelectionState state = new PaymentTypeSelectionState();
		Set<IngenicoPaymentType> paymentTypes = new TreeSet<>();

		if (!allowedPaymentTypes.isEmpty()) {
			paymentTypes.addAll(allowedPaymentTypes);
		}
		else {
			paymentTypes.add(IngenicoPaymentType.CREDIT);
			paymentTypes.add(IngenicoPaymentType.DEBIT);
		}
		state.addPaymentTypes(paymentTypes);

		setState(state);
		state.start(wrapper, l);
		state.enter();
	}

	/**
	 * Offers checking and savings; the TreeSet keeps them in enum order. The chosen type goes into
	 * the auth request.
	 */
	private void startAccountTypeSelection() {
		AccountTypeSelectionListener l = new AccountTypeSelectionListener() {

			@Override
			public void onAccountTypeSelected(IngenicoAccountType accountType) {
				LOG.info(String.format("[INGENICO] - DefaultTransactionFlow :: onStateAccountTypeSelection - Success (Type: %s)", accountType.getId()));
				DefaultTransactionFlow.this.accountType = accountType;
				onStatus(IngenicoRbaWrapperStatus.ACCOUNT_TYPE_SELECTION_COMPLETED);
				onStateFinished();
			}

			@Override
			public void onFailure(IngenicoRbaWrapperError error) {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateAccountTypeSelection - Failure -> "+error);
				startTransactionFailed(error, false);
			}

			@Override
			public void onStatus(IngenicoRbaWrapperStatus status) {
				notifyStatus(status);
			}

			@Override
			public void onStateFinished() {
				gotoNextState();
			}
		};

		AccountTypeSelectionState state = new AccountTypeSelectionState();
		Set<IngenicoAccountType> accountTypes = new TreeSet<>();

		accountTypes.add(IngenicoAccountType.CHECKING);
		accountTypes.add(IngenicoAccountType.SAVINGS);

		state.addAccountTypes(accountTypes);

		setState(state);
		state.start(wrapper, l);
		state.enter();
	}

	/**
	 * The callback gets whether a card is still inserted. If it is, the transaction fails with
	 * CardMustBeRemoved; if not, the flow moves on to the configuration check.
	 */
	private void checkCardRemoved() {
		CardRemovedCheckState.CardStatusCallback c = cardInserted -> {
			if(cardInserted) {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: Failure -> " + IngenicoRbaWrapperError.CardReadError.CardMustBeRemoved);
				startTransactionFailed(IngenicoRbaWrapperError.CardReadError.CardMustBeRemoved, false);
			}
			else {
				gotoNextState();
			}
		};

		CardRemovedCheckState state = new CardRemovedCheckState(wrapper, c);

		setState(state);
		state.enter();
	}

	/**
	 * The need for session keys is passed to the listener without finishing the state. Only
	 * success or failure moves the flow on.
	 */
	private void startConfigurationCheck() {
		ConfigurationCheckerTransactionListener l = new ConfigurationCheckerTransactionListener() {

			@Override
			public void onStatus(IngenicoRbaWrapperStatus status) {
				notifyStatus(status);
			}

			@Override
			public void onFailure(IngenicoRbaWrapperError error) {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onConfigurationCheckerFailed - Failure -> "+error);
				startTransactionFailed(error, false);
			}

			@Override
			public void onSuccess() {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onConfigurationCheckerCompleted - Success");
				onStateFinished();
			}

			@Override
			public void onSessionKeysRequired(EnumSet<ECLSessionKeyType> requiredSessionKeyTypes) {
				listener.onConfigurationRequiresSessionKeys(requiredSessionKeyTypes);
			}

			@Override
			public void onStateFinished() {
				gotoNextState();
			}
		};

		ConfigurationCheckerTransactionState state = new ConfigurationCheckerTransactionState();
		setState(state);
		state.start(wrapper, l, eventHandler);
		state.enter();
	}

	/**
	 * Entry uses the base amount, the quick values and whether a custom amount may be typed. A
	 * failure still advances, so gratuityAmount stays null and later counts as zero.
	 */
	private void startGratuityEntry() {
		GratuityListener l = new GratuityListener() {

			@Override
			public void onGratuityRequested() {
				gratuityRequested = true;
				onStateFinished();
			}

			@Override
			public void onGratuityEntryAvailable(IngenicoGratuityEntryResponse response) {
				LOG.info("[INGENICO] - DefaultTransactionFlow :: onGratuityEntryAvailable - Amount: "+response.getGratuityAmount().getAmount());
				gratuityAmount = response.getGratuityAmount();
				listener.onGratuityEntryAvailable(response);

				notifyStatus(IngenicoRbaWrapperStatus.GRATUITY_ENTRY_COMPLETED);
				onStateFinished();
			}

			@Override
			public void onFailure(IngenicoRbaWrapperError error) {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onGratuityEntryFailure - Failure -> "+error);
				onStateFinished();
			}

			@Override
			public void onStatus(IngenicoRbaWrapperStatus status) {

				notifyStatus(status);
			}

			@Override
			public void onStateFinished() {

				gotoNextState();
			}
		};

		GratuityEntryState state = new GratuityEntryState();

		setState(state);
		state.start(wrapper, transactionBaseAmount, l, eventHandler);
		state.setQuickValues(gratuityQuickValues);
		state.setCustomEntryAllowed(gratuityCustomEntryAllowed);
		state.enter();
	}

	// ----------------------------------------------------------------------
	// amount verification
	// ----------------------------------------------------------------------
	private void startAmountVerification() {
		// Declining the amount on the device fails the transaction with CancelledOnDevice, and
		// accepting it moves on to the auth request. The completed status is sent in both cases.
		AmountVerificationListener l = new AmountVerificationListener() {

			@Override
			public void onAmountVerified(IngenicoAmountVerificationResponse response) {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateAmountVerification - Accepted? "+response.didAcceptAmount());
				onStatus(IngenicoRbaWrapperStatus.AMOUNT_CONFIRMATION_COMPLETED);
				if (response.didAcceptAmount()) {
					onStateFinished();
				}
				else {
					startTransactionFailed(IngenicoRbaWrapperError.AmountVerificationError.CancelledOnDevice, false);
				}
			}

			@Override
			public void onFailure(IngenicoRbaWrapperError error) {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateAmountVerification - Failure -> "+error);
				startTransactionFailed(error, false);
			}

			@Override
			public void onStatus(IngenicoRbaWrapperStatus status) {

				notifyStatus(status);
			}

			@Override
			public void onStateFinished() {

				gotoNextState();
			}
		};

		AmountVerificationState state = new AmountVerificationState();

		setState(state);
		state.start(wrapper, l);
		state.setTransactionType(transactionType);
		state.setAmount(getTransactionAmount());
		state.enter();
	}

	/**
	 * Builds the non-EMV authorization request from the fields gathered so far and hands it to the
	 * client. The flow then waits for sendAuthResponse.
	 */
	private void startAuthRequest() {
		AuthRequestListener l = new AuthRequestListener() {

			@Override
			public void onAuthRequestDataAvailable() {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateAuthRequest - onAuthRequestDataAvailable");

				IngenicoTransactionFlowAuthorizationRequest request = new IngenicoTransactionFlowAuthorizationRequest();

				request.setTransactionType(transactionType);
				request.setAccountType(accountType);
				request.setPaymentType(paymentType);
				request.setCardData(cardData);
				request.setPinData(pinData);
				// The entry mode follows the card source. A swipe flagged as fallback is reported
				// as chip fallback, and any source not listed, such as a chip read, maps to
				// NO_MATCH.
				ECLPosEntryMode posEntryMode;
				switch(cardData.getCardSource()) {
				case MSD_PROXIMITY:
					posEntryMode = ECLPosEntryMode.MSD_PROXIMITY;
					break;
				case MANUAL_ENTRY:
					posEntryMode = ECLPosEntryMode.MANUAL_ENTRY_PRESENCE_UNKNOWN;
					break;
				case SWIPE:
				case SWIPE2:
					posEntryMode = cardData.isFallback() ? ECLPosEntryMode.EMV_CHIP_MSR_FALLBACK : ECLPosEntryMode.SWIPED;
					break;
				default:
					posEntryMode = ECLPosEntryMode.NO_MATCH;
					break;
				}
				request.setPosEntryMode(posEntryMode);
				request.setTransactionBaseAmount(transactionBaseAmount);
				// In the gratuity flow a missing gratuity is stored as zero in the base currency,
				// so the request carries a gratuity amount.
				if(gratuityFlow) {
					if(gratuityAmount == null) { gratuityAmount = new ECLMoney(transactionBaseAmount.getCurrencyCode(), 0L); }
					request.setTransactionGratuityAmount(gratuityAmount);
				}

				// the auth amount is the base amount plus any gratuity
				request.setTransactionAuthAmount(getTransactionAmount());
				request.setTransactionLanguage(IngenicoVariables.getCurrentLanguageInformation(wrapper));

				listener.onAuthRequestDataAvailable(request);

				onStateFinished();
			}

			@Override
			public void onFailure(IngenicoRbaWrapperError error) {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateAuthRequest - Failure -> "+error);
				startTransactionFailed(error, false);
			}

			@Override
			public void onStatus(IngenicoRbaWrapperStatus status) {

				notifyStatus(status);
			}

			@Override
			public void onStateFinished() {

				gotoNextState();
			}
		};

		AuthRequestState state = new AuthRequestState();

		setState(state);
		state.start(wrapper, l);
		state.enter();
	}

	/**
	 * Only APPROVED and DECLINED change approved; any other prompt keeps the earlier value. The
	 * state then advances to handleAuthorizationResponse.
	 */
	private void startAuthResponse(IngenicoAuthorizationResponse response) {
		AuthResponseListener l = new AuthResponseListener() {

			@Override
			public void onAuthResponseDataAvailable(IngenicoAuthorizationResponse response) {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateAuthResponse - Data Available");
				authResponse = response;
				IngenicoAuthorizationResponsePrompt responsePrompt = authResponse.getResponsePrompt();
				switch (responsePrompt) {
				case APPROVED:	approved = true;	break;
				case DECLINED:	approved = false;	break;
				default:		break;
				}
				onStateFinished();
			}

			@Override
			public void onFailure(IngenicoRbaWrapperError error) {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateAuthResponse - Failure -> "+error);
				startTransactionFailed(error, false);
			}

			@Override
			public void onStatus(IngenicoRbaWrapperStatus status) {

				notifyStatus(status);
			}

			@Override
			public void onStateFinished() {
				gotoNextState();
			}
		};

		AuthResponseState state = new AuthResponseState();

		setState(state);
		state.start(wrapper, l);
		state.setResponse(response);
		state.enter();
	}

	/** No step of this flow takes the reader offline during a card read, so an offline message is never expected. */
	boolean isOfflineMessageExpected() {
		return false;
	}

	/**
	 * Only logs; no step is started from here.
	 */
	void onCardReadRequested() {
		LOG.debug("[INGENICO] - DefaultTransactionFlow :: card read requested");
	}

	/** The card read went into fallback: the active modes follow. */
	void onFallbackStarted() {
		applyFallbackModes();
	}

	/** A chip card that was swiped is asked for again once, by removal and a new read. */
	boolean canRetryChipRead() {
		return !chipReadRetried;
	}

	/**
	 * Marks the single retry as used before the removal step, which then restarts the read.
	 */
	void retryChipRead() {
		chipReadRetried = true;
		startCardRemoval(true);
	}

	/**
	 * Picks the step after a card read. A gratuity request changes the language first, and a
	 * contact chip read starts EMV initiation. A contactless chip read starts nothing here and
	 * waits for the terminal's EMV messages; any other read goes to payment type selection.
	 */
	private void resumeCardRead() {
		// gratuity may have been requested from within the card read - change the language first
		if(gratuityRequested) {
			startChangeLanguage(TransactionStateId.CARD_READ, state.getExtraData(true));
		}
		else if (chipCardRead) {
			if (cardData.getCardSource() == IngenicoCardSource.CHIP_CONTACT) {
				startEmvInit();
			}
		}
		else {
			startPaymentTypeSelection();
		}
	}

	/**
	 * On approval, the signature rules are checked against the base amount, so gratuity is not
	 * counted. If a signature is needed, the flow builds a one-item signature CVM and goes to
	 * verification; otherwise it completes. A decline completes, and any other prompt starts
	 * nothing.
	 */
	private void handleAuthorizationResponse() {
		IngenicoAuthorizationResponsePrompt responsePrompt = authResponse.getResponsePrompt();
		switch (responsePrompt) {
		case APPROVED:
			if (isSignatureRequired(signatureRules, transactionBaseAmount)) {
				// Ask for the signature here...
				EntryItem entryItem = new EntryItem(
					CardholderValidationMethod.SIGNATURE,
					CardholderValidationRule.APPLY_ALWAYS_IF_SUPPORTED_BY_TERMINAL,
					CardholderValidationFailureAction.FAIL_CVM);
				entryList = new EntryList(Collections.singletonList(entryItem));
				cardholderVerification = new CardholderVerification(
					CardholderValidationMethod.SIGNATURE,
					CardholderValidationRule.APPLY_ALWAYS_IF_SUPPORTED_BY_TERMINAL,
					CardholderValidationFailureAction.FAIL_CVM,
					CardholderValidationResult.RESULT_UNKNOWN);
				startCardholderVerification();
			}
			else {
				completeEmvTransaction();
			}
			break;
		case DECLINED:
			completeEmvTransaction();
			break;
		default:
			break;
		}
	}

	/**
	 * Needs emvTlvData from the preparation step. Without it the provider is UNKNOWN and the
	 * answer is false.
	 */
	private boolean isJcbReturn() {
		if(transactionType == IngenicoTransactionType.RETURN) {
			ECLEmvApplicationProviderRid provider = resolveApplicationProvider(emvTlvData);
			if(ECLEmvApplicationProviderRid.JCB == provider) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A card marked not present never needs a signature, while unknown presence is still checked.
	 * The first rule that applies returns true: the credit rule only for credit payments, the
	 * plain rule always, and the limit rule when the amount is at or above the limit. Other rule
	 * types are skipped. With a limit of 5000, an amount of 5000 needs a signature and 4999 does
	 * not.
	 */
	private boolean isSignatureRequired(List<IngenicoTransactionFlowSignatureRule> rules, ECLMoney transactionAmount) {
		if (cardPresent == ECLTriState.NO) {
			LOG.debug("[INGENICO] - DefaultTransactionFlow :: isSignatureRequiredByTransactionProperties? NO because card is not present.");
			return false;
		}
		if (null != rules && !rules.isEmpty()) {
			boolean signatureRequired = false;
			for (IngenicoTransactionFlowSignatureRule signatureRule : rules) {
				IngenicoTransactionFlowSignatureRuleType ruleType = signatureRule.getRuleType();
				if (ruleType == IngenicoTransactionFlowSignatureRuleType.NON_EMV_CREDIT_SIGNATURE_REQUIRED) {
					if (paymentType != IngenicoPaymentType.CREDIT) {
						continue;
					}
				}
				else if (ruleType != IngenicoTransactionFlowSignatureRuleType.NON_EMV_SIGNATURE_REQUIRED) {
					if (ruleType != IngenicoTransactionFlowSignatureRuleType.NON_EMV_TRANSACTION_AMOUNT_LIMIT_ON_SIGNATURE) {
						continue;
					}
					ECLMoney transactionAmountLimit = signatureRule.getTransactionAmountLimit();
					if (transactionAmount.getAmount() < transactionAmountLimit.getAmount()) {
						continue;
					}
				}
				signatureRequired = true;
				break;
			}
			LOG.debug("[INGENICO] - DefaultTransactionFlow :: isSignatureRequiredByTransactionProperties? " + signatureRequired);
			return signatureRequired;
		}
		LOG.debug("[INGENICO] - DefaultTransactionFlow :: isSignatureRequiredByTransactionProperties? NO because no rules present.");
		return false;
	}

	// ----------------------------------------------------------------------
	// EMV
	// ----------------------------------------------------------------------
	private void startEmvInit() {
		// For returns, the init state records READ_APPLICATION_DATA_PAN_READY before enter. In
		// handleEmvStatus, a status suspended at that step triggers handleRefundFallback.
		EmvInitListener l = new EmvInitListener() {

			@Override
			public void onStatus(IngenicoRbaWrapperStatus status) {

				notifyStatus(status);
			}

			@Override
			public void onFailure(IngenicoRbaWrapperError error) {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onEmvInit - Failure -> "+error);
				startTransactionFailed(error, false);
			}

			@Override
			public void onSuccess() {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onEmvInit - Success");
				onStateFinished();
			}

			@Override
			public void onStateFinished() {

				gotoNextState();
			}
		};

		EmvInitState state = new EmvInitState();

		setState(state);
		state.start(wrapper, l);
		if(getTransactionType() == IngenicoTransactionType.RETURN) {
			state.recordStep(IngenicoEmvTransactionStep.READ_APPLICATION_DATA_PAN_READY);
		}
		state.enter();
	}

	/**
	 * Every EMV status is first passed to the wrapper. A started contactless transaction that is
	 * suspended goes to handleContactlessSuspend; other statuses turn changes into notifications.
	 * In every branch the status is kept as previousEmvStatus at the end.
	 */
	private void handleEmvStatus(EmvStatus emvStatus) {
		IngenicoEmvStatus emvTransactionStatus = emvStatus.getConfig();
		IngenicoEmvTransactionStep currentEmvStep = emvTransactionStatus.getTransactionStep();
		boolean suspendFlag = emvTransactionStatus.getFlowSuspendedStatus() == IngenicoEmvFlowSuspendedStatus.SUSPENDED;

		LOG.debug("[INGENICO] - DefaultTransactionFlow :: onEmvStatusResponse - currentEmvStep == {}", currentEmvStep);
		wrapper.actUponEmvTransactionStep(currentEmvStep);

		// Contactless suspend steps other than the four listed are ignored.
		if (emvTransactionStatus.getContactlessTransactionStartedStatus() == IngenicoEmvContactlessTransactionStartedStatus.STARTED && suspendFlag) {
			IngenicoEmvContactlessTransactionSuspendStep stepType = emvTransactionStatus.getContactlessTransactionSuspendStep();
			switch(stepType) {
			case ONLINE_PIN_ENTRY:
			case MESSAGE_DISPLAY:
			case RETAP_REQUIRED:
			case DATA_BEFORE_TRANSACTION_RESULT:
				handleContactlessSuspend(emvTransactionStatus);
				break;
			default:
				// ignored
				break;
			}
		}
		else {
			switch (currentEmvStep) {

			case LANGUAGE_SELECTION:
			case APPLICATION_SELECTION:
			case APPLICATION_SELECTION_CONFIRMATION:
			case APPLICATION_FINAL_SELECTION:
				// The first status fires every selection notification. After that, only fields
				// that changed since the last status are reported, so repeated statuses give no
				// repeated notifications.
				if (previousEmvStatus == null) {
					notifyLanguageSelected(emvTransactionStatus);
					notifyApplicationSelected(emvTransactionStatus);
					notifyApplicationConfirmed(emvTransactionStatus);
				}
				else {
					if (previousEmvStatus.getLanguageSelectedStatus() != emvTransactionStatus.getLanguageSelectedStatus()) {
						notifyLanguageSelected(emvTransactionStatus);
					}
					if (previousEmvStatus.getApplicationSelectedStatus() != emvTransactionStatus.getApplicationSelectedStatus()) {
						notifyApplicationSelected(emvTransactionStatus);
					}
					if (previousEmvStatus.getApplicationConfirmedStatus() != emvTransactionStatus.getApplicationConfirmedStatus()) {
						notifyApplicationConfirmed(emvTransactionStatus);
					}
				}
				break;
			// An entered offline PIN is reported once online authorization is under way, either on
			// the first status or when the PIN field changes.
			case ONLINE_AUTHORIZATION_IN_PROGRESS:
				if (previousEmvStatus == null) {
					notifyOfflinePinEntered(emvTransactionStatus);
				}
				else {
					if (previousEmvStatus.getOfflinePinEnteredStatus() != emvTransactionStatus.getOfflinePinEnteredStatus()) {
						notifyOfflinePinEntered(emvTransactionStatus);
					}
				}
				break;
			case READ_APPLICATION_DATA_PAN_READY:
				if(suspendFlag) {
					handleRefundFallback(emvTransactionStatus);
				}
				break;
			default:
				break;
			}
		}
		previousEmvStatus = emvTransactionStatus;
	}

	/**
	 * Runs when a transaction is suspended at the PAN-ready step. Statuses whose EMV type is not
	 * REFUND send nothing.
	 */
	private void handleRefundFallback(IngenicoEmvStatus emvTransactionStatus) {
		if(emvTransactionStatus != null) {
			if (emvTransactionStatus.getTransactionType() == IngenicoEmvTransactionType.REFUND) {
				// a JCB return is cancelled, any other refund resumes
				sendSetEmvTagData(isJcbReturn() ? IngenicoSetEmvTagDataCommandType.CANCEL_TRANSACTION : IngenicoSetEmvTagDataCommandType.RESUME_AND_RUN_BUILTIN_SCREEN);
			}
		}
	}

	/**
	 * Cancels by default. A contactless card is resumed only while contactless is still active and
	 * isJcbReturn is false. Otherwise both proximity modes are removed and proximityDisabled is
	 * set, which later makes the authorization confirmation restart the read. Sources other than
	 * contactless chip are cancelled.
	 */
	private void handleContactlessSuspend(IngenicoEmvStatus emvTransactionStatus) {
		if(emvTransactionStatus != null) {
			IngenicoSetEmvTagDataCommandType commandType = IngenicoSetEmvTagDataCommandType.CANCEL_TRANSACTION;
			if(cardSource == IngenicoCardSource.CHIP_PROXIMITY) {
				if(activeModes.isIncluded(IngenicoCardReaderMode.CHIP_PROXIMITY) && !isJcbReturn()) {
					commandType = IngenicoSetEmvTagDataCommandType.RESUME_AND_RUN_BUILTIN_SCREEN;
				}
				else {
					proximityDisabled = true;
					activeModes.removeMode(IngenicoCardReaderMode.CHIP_PROXIMITY);
					activeModes.removeMode(IngenicoCardReaderMode.MSD_PROXIMITY);
				}
			}
			sendSetEmvTagData(commandType);
		}
	}

	/**
	 * Only the failure callback affects the flow, by failing the transaction; the started callback
	 * just logs.
	 */
	private void sendSetEmvTagData(IngenicoSetEmvTagDataCommandType commandType) {
		IngenicoOperation operation = new IngenicoOperation(wrapper);
		operation.setEmvTagData(commandType, new SetEmvTagDataListener() {

			@Override
			public void onSetEmvTagDataFailure(IngenicoRbaWrapperError error) {
				LOG.error("sendSetEmvTagData :: onSetEmvTagDataFailure - [{}] - Setting CommandType to [{}]", error.getCode(), commandType.getId());
				startTransactionFailed(error, false);
			}

			@Override
			public void onSetEmvTagDataStarted() {
				LOG.info("sendSetEmvTagData :: onSetEmvTagDataStarted - Setting CommandType to [{}]", commandType.getId());
			}
		});
	}

	/**
	 * Reads the language now active on the terminal and stores it in the configuration before
	 * reporting how it was chosen. Other selection statuses store it without a notification.
	 */
	private void notifyLanguageSelected(IngenicoEmvStatus emvTransactionStatus) {
		ECLLanguageCode languageCode = IngenicoVariables.getCurrentLanguageCode(wrapper);
		configurationHelper.getTerminalConfiguration().setCurrentLanguageCode(languageCode);
		if (emvTransactionStatus.getLanguageSelectedStatus() == IngenicoEmvLanguageSelectedStatus.MANUALLY_SELECTED) {
			notifyStatus(IngenicoRbaWrapperStatus.LANGUAGE_SELECTED_MANUALLY);
		}
		else if (emvTransactionStatus.getLanguageSelectedStatus() == IngenicoEmvLanguageSelectedStatus.AUTOMATICALLY_SELECTED) {
			notifyStatus(IngenicoRbaWrapperStatus.LANGUAGE_SELECTED_AUTOMATICALLY);
		}
	}

	private void notifyApplicationSelected(IngenicoEmvStatus emvTransactionStatus) {
		if (emvTransactionStatus.getApplicationSelectedStatus() == IngenicoEmvApplicationSelectedStatus.MANUALLY_SELECTED) {
			notifyStatus(IngenicoRbaWrapperStatus.APPLICATION_SELECTED_MANUALLY);
		}
		else if (emvTransactionStatus.getApplicationSelectedStatus() == IngenicoEmvApplicationSelectedStatus.AUTOMATICALLY_SELECTED) {
			notifyStatus(IngenicoRbaWrapperStatus.APPLICATION_SELECTED_AUTOMATICALLY);
		}
	}

	private void notifyApplicationConfirmed(IngenicoEmvStatus emvTransactionStatus) {
		if (emvTransactionStatus.getApplicationConfirmedStatus() == IngenicoEmvApplicationConfirmedStatus.CONFIRMATION_ACCEPTED) {
			notifyStatus(IngenicoRbaWrapperStatus.APPLICATION_SELECTION_ACCEPTED);
		}
		else if (emvTransactionStatus.getApplicationConfirmedStatus() == IngenicoEmvApplicationConfirmedStatus.CONFIRMATION_REJECTED) {
			notifyStatus(IngenicoRbaWrapperStatus.APPLICATION_SELECTION_REJECTED);
		}
	}

	/**
	 * Only an entered offline PIN is reported.
	 */
	private void notifyOfflinePinEntered(IngenicoEmvStatus emvTransactionStatus) {
		if (emvTransactionStatus.getOfflinePinEnteredStatus() == IngenicoEmvOfflinePinEnteredStatus.OFFLINE_PIN_ENTERED) {
			notifyStatus(IngenicoRbaWrapperStatus.PIN_ENTRY_OFFLINE_ACCEPTED);
		}
	}


	/**
	 * Both waiting states use gotoNextState as their listener, which starts the authorization
	 * confirmation. Here the state is entered before setState installs it.
	 */
	private void startEmvWaitingConfirmation() {
		EmvWaitingConfirmationState.ConfirmationListener confirmationListener = this::gotoNextState;

		EmvWaitingConfirmationState state = new EmvWaitingConfirmationState(confirmationListener);
		state.enter();
		setState(state);
	}


	private void startEmvAuthWaitingResponse() {
		EmvAuthWaitingResponseState.AuthConfirmationListener confirmationListener = this::gotoNextState;
		EmvAuthWaitingResponseState state = new EmvAuthWaitingResponseState(confirmationListener);
		state.enter();
		setState(state);
	}

	/**
	 * If contactless was turned off for this card in the meantime, the terminal action is stopped
	 * with a soft reset and the state does not change. Otherwise the EMV auth request state
	 * collects the data for the client.
	 */
	private void startEmvAuthRequest() {
		if(cardSource == IngenicoCardSource.CHIP_PROXIMITY && !activeModes.isIncluded(IngenicoCardReaderMode.CHIP_PROXIMITY)) {
			// contactless is no longer allowed - stop the current action
			proximityDisabled = true;
			activeModes.removeMode(IngenicoCardReaderMode.CHIP_PROXIMITY);
			activeModes.removeMode(IngenicoCardReaderMode.MSD_PROXIMITY);
			// Both callbacks only log, so after ACTION_STOP the flow stays in its current state.
			IngenicoOperation.softResetTerminal(wrapper, IngenicoSoftResetType.ACTION_STOP, new SoftResetCallback() {
				@Override
				public void onTerminalSoftResetFailure(IngenicoRbaWrapperError error) {
					LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvAuthRequest - onTerminalSoftResetFailure");
				}

				@Override
				public void onTerminalSoftResetStarted() {
					LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvAuthRequest - onTerminalSoftResetStarted");
				}
			});
		}
		else {
			EmvRequestListener l = new EmvRequestListener() {

				@Override
				public void onEmvAuthRequestDataAvailable(IngenicoEmvAuthorizationRequest request) {
					LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvAuthRequest - onEmvAuthRequestDataAvailable");

					// The provider is taken from the request's own TLV data here, not from the
					// preparation data.
					ECLEmvApplicationProviderRid provider = resolveApplicationProvider(request.getTlvData());

					// 9F39 holds the POS entry mode
					final String posEntryModeKey = "9F39";
					String posEntryMode = request.getTlvData().getEmvTagValue(posEntryModeKey);
					if(TextUtils.isNotBlank(posEntryMode)) {
						request.setRawPosEntryMode(posEntryMode);
					}
					// The parsed mode is set even when the tag is blank, while the raw value is
					// set only when it is present.
					ECLPosEntryMode result = ECLPosEntryMode.fromCode(posEntryMode);
					request.setPosEntryMode(result);

					String key8e = "8E";	// CVM list
					String value8e = request.getTlvData().getEmvTagValue(key8e);
					// The card's CVM list becomes the entry list used during cardholder
					// verification.
					entryList = new EntryList(CvmUtil.parseCvmList(value8e));

					// contactless cards without CVM results only use them for some providers
					boolean useCvmResults = true;
					// A contactless read without CVM results keeps using them only for the three
					// listed providers. Other providers rely on the terminal's signature flag
					// instead.
					if(cardData.getCardSource() == IngenicoCardSource.CHIP_PROXIMITY && !request.getTlvData().getEmvTags().contains("9F34")) {
						switch (provider) {
						case MASTERCARD:
						case AMEX:
						case INTERAC:
							break;
						default:
							useCvmResults = false;
							break;
						}
					}
					if (useCvmResults) {
						String key9f34 = "9F34"; // Cardholder Verification Method Results
						String value9f34 = request.getTlvData().getEmvTagValue(key9f34);
						CardholderVerification cv = CvmUtil.parseCvmResults(value9f34);
						cardholderVerification = cv;
					}
					else {
						CardholderValidationMethod cardholderValidationMethod = CardholderValidationMethod.UNKNOWN;
						CardholderValidationRule cardholderValidationRule = CardholderValidationRule.UNKNOWN;
						CardholderValidationFailureAction cardholderValidationFailureAction = CardholderValidationFailureAction.UNKNOWN;
						CardholderValidationResult cardholderValidationResult = CardholderValidationResult.UNKNOWN;
						String signatureFlag = request.getTlvData().getNonEmvTagHexValueAsString(IngenicoNonEmvTag.SIGNATURE_REQUIRED_FLAG.getTagId());
						// A flag of exactly "1" asks for a signature; any other value, or no
						// value, leaves all four fields UNKNOWN.
						if(signatureFlag != null && signatureFlag.compareTo("1")==0) {
							cardholderValidationMethod = CardholderValidationMethod.SIGNATURE;
							cardholderValidationRule = CardholderValidationRule.APPLY_ALWAYS_IF_SUPPORTED_BY_TERMINAL;
							cardholderValidationFailureAction = CardholderValidationFailureAction.APPLY_NEXT_METHOD;
							cardholderValidationResult = CardholderValidationResult.RESULT_UNKNOWN;
						}
						cardholderVerification = new CardholderVerification(cardholderValidationMethod, cardholderValidationRule, cardholderValidationFailureAction, cardholderValidationResult);
					}

					// The request's TLV is merged with the preparation TLV. Encryption, PIN block
					// and key date fields are then copied from the request onto the merged object,
					// so they follow the auth request data.
					IngenicoTlvData cachedTlvData = tlvResponseBuilder.mergeTlvData(request.getTlvData(), emvTlvData);
					cachedTlvData.setEncryptionKsn(request.getTlvData().getEncryptionKsn());
					cachedTlvData.setTrackAllEncrypted(request.getTlvData().getTrackAllEncrypted());
					cachedTlvData.setEncryptedPinBlockKsn(request.getTlvData().getEncryptedPinBlockKsn());
					cachedTlvData.setEncryptedPinBlock(request.getTlvData().getEncryptedPinBlock());

					request.setCardSource(cardData.getCardSource());
					request.setTransactionBaseAmount(transactionBaseAmount);
					if (gratuityFlow) {
						if (gratuityAmount == null) {
							gratuityAmount = new ECLMoney(transactionBaseAmount.getCurrencyCode(), 0L);
						}
						request.setTransactionGratuityAmount(gratuityAmount);
					}
					// the auth amount is the base amount plus any gratuity
					request.setTransactionAuthAmount(getTransactionAmount());

					cachedTlvData.setEmvKeyDate(request.getTlvData().getEmvKeyDate());
					request.setTlvData(cachedTlvData);

					ECLLanguageInformation languageInformation = cachedTlvData.getTransactionLanguage();

					// An unset card language falls back to the terminal's current language, while
					// a set one is stored in the configuration.
					if (languageInformation.getLanguageCode() == ECLLanguageCode.UNSET) {
						languageInformation = IngenicoVariables.getCurrentLanguageInformation(wrapper);
					}
					else {
						configurationHelper.getTerminalConfiguration().setCurrentLanguageCode(languageInformation.getLanguageCode());
					}

					request.setTransactionLanguage(languageInformation);

					listener.onEmvAuthRequestDataAvailable(request);
					onStateFinished();
				}

				@Override
				public void onFailure(IngenicoRbaWrapperError error) {
					LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvAuthRequest - Failure -> " + error);
					startTransactionFailed(error, false);
				}

				@Override
				public void onStatus(IngenicoRbaWrapperStatus status) {
					notifyStatus(status);
				}

				@Override
				public void onStateFinished() {
					gotoNextState();
				}
			};

			fallbackAllowed = false; // no card read fallback once the authorization was requested
			EmvAuthRequestState state = new EmvAuthRequestState();

			setState(state);
			state.setup(wrapper, l, getTransactionType());
			state.enter();
		}
	}

	/**
	 * Started by the terminal's preparation message. It keeps the preparation TLV for later merges
	 * and provider checks, then checks the card's expiry before advancing to
	 * EMV_TXN_PREP_RESPONSE.
	 */
	private void startEmvTransactionPreparation() {
		EmvTransactionPreparationListener l = new EmvTransactionPreparationListener() {

			@Override
			public void onEmvTransactionPreparationDataAvailable(IngenicoEmvTransactionPreparation preparationData) {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvTransactionPreparation - onEmvTransactionPreparationDataAvailable");
				emvTlvData = preparationData.getTlvData();

				// the expiry date in the track 2 equivalent data must match the application expiration date
				String track2EquivValue = emvTlvData.getEmvTagValue("57");
				String applicationExpirationDateValue = emvTlvData.getEmvTagValue("5F24");
				if (track2EquivValue != null && !track2EquivValue.isEmpty()
					&& applicationExpirationDateValue != null && !applicationExpirationDateValue.isEmpty()) {
					// In EMV track 2 equivalent data the expiry follows the D separator as YYMM,
					// and tag 5F24 also starts with YYMM, so four characters of each are compared.
					int index = track2EquivValue.toUpperCase().indexOf("D") + 1;    // skip the separator character
					if (track2EquivValue.substring(index, index + 4).equalsIgnoreCase(applicationExpirationDateValue.substring(0, 4))) {
						onStateFinished();
					}
					else {
						startTransactionFailed(IngenicoRbaWrapperError.EmvError.CardDataInvalid, false);
					}
				}
				else if(transactionType == IngenicoTransactionType.RETURN) {
					onStateFinished();
				}
				else {
					startTransactionFailed(IngenicoRbaWrapperError.EmvError.CardDataInvalid, false);
				}
			}

			@Override
			public void onFailure(IngenicoRbaWrapperError error) {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvTransactionPreparation - Failure -> " + error);
				startTransactionFailed(error, false);
			}

			@Override
			public void onStatus(IngenicoRbaWrapperStatus status) {

				notifyStatus(status);
			}

			@Override
			public void onStateFinished() {

				gotoNextState();
			}
		};

		EmvTransactionPreparationState state = new EmvTransactionPreparationState();

		setState(state);
		state.start(wrapper, l);
		state.enter();
	}

	/**
	 * When the terminal country code is ECLCountryCode.CA, online enciphered PIN is removed from
	 * the CVM capabilities and a new capabilities object is built with the other fields copied.
	 * Otherwise the terminal's values are sent back unchanged. The state then advances.
	 */
	private void startEmvTerminalCapabilities() {
		EmvTerminalCapabilitiesListener l = new EmvTerminalCapabilitiesListener() {
			@Override
			public void onEmvTerminalCapabilitiesDataAvailable(IngenicoEmvTerminalCapabilities capabilities) {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvTerminalCapabilities - onEmvTerminalCapabilitiesDataAvailable");

				String aid = capabilities.getAid();
				Set<EmvTerminalCvmCapabilityType> cvmCapabilities = null;
				if (configurationHelper.getTerminalCountryCode() == ECLCountryCode.CA) {
					cvmCapabilities = capabilities.getCvmCapabilities();
					cvmCapabilities.remove(EmvTerminalCvmCapabilityType.ENCIPHERED_PIN_VERIFICATION_ONLINE);
				}

				if(cvmCapabilities != null) {
					IngenicoEmvTerminalCapabilities newCapabilities = new IngenicoEmvTerminalCapabilities();
					newCapabilities.setAid(aid);
					newCapabilities.setCardInputCapabilities(capabilities.getCardInputCapabilities());
					newCapabilities.setCvmCapabilities(cvmCapabilities);
					newCapabilities.setSecurityCapabilities(capabilities.getSecurityCapabilities());
					capabilities = newCapabilities;	// swap them out
				}

				IngenicoOperation operation = new IngenicoOperation(wrapper);
				operation.sendEmvTerminalCapabilities(capabilities);

				onStateFinished();
			}

			@Override
			public void onEmvTerminalCapabilitiesFailure() {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvTerminalCapabilities - onEmvTerminalCapabilitiesFailure");

			}

			@Override
			public void onStatus(IngenicoRbaWrapperStatus status) {

				notifyStatus(status);
			}

			@Override
			public void onStateFinished() {

				gotoNextState();
			}
		};

		EmvTerminalCapabilitiesState state = new EmvTerminalCapabilitiesState();

		setState(state);
		state.start(wrapper, l);
		state.enter();
	}

	/**
	 * Handles the terminal's confirmation after authorization. It checks the approval against the
	 * terminal's response code, fills in CVM data if still missing, and passes the confirmation to
	 * the client before advancing.
	 */
	private void startEmvAuthConfirmation() {
		EmvConfirmationListener l = new EmvConfirmationListener() {

			@Override
			public void onEmvAuthConfirmationDataAvailable(IngenicoEmvAuthorizationConfirmation confirmation) {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvAuthConfirmation - onEmvAuthConfirmationDataAvailable");

				if (DefaultTransactionFlow.this.approved) {
					// A response code other than APPROVED or COMPLETED, or no code at all, turns
					// the approval into a reversal. gotoNextState then completes the transaction
					// instead of verifying the cardholder.
					if (isConfirmationApproved(confirmation)) {
						if (entryList == null) {
							String tlvKey9F34 = "9F34";
							String cvm_9f34_Value = confirmation.getTlvData().getEmvTagValue(tlvKey9F34);
							entryList = new EntryList(CvmUtil.parseCvmList(cvm_9f34_Value));
						}
						if (cardholderVerification == null) {
							String key9f34 = "9F34";
							String value9f34 = confirmation.getTlvData().getEmvTagValue(key9f34);
							cardholderVerification = CvmUtil.parseCvmResults(value9f34);
						}
					}
					else {
						notifyStatus(IngenicoRbaWrapperStatus.SMARTCARD_REVERSING);
						approved = false; // deemed not approved as a reversal will be performed
					}
				}

				listener.onEmvAuthConfirmationDataAvailable(confirmation);

				onStateFinished();
			}

			// Reads the terminal's non-EMV response code tag; a missing tag counts as not
			// approved.
			private boolean isConfirmationApproved(IngenicoEmvAuthorizationConfirmation confirmation) {
				boolean commandSucceeded = false;
				String encodedCodeBytes = confirmation.getTlvData().getNonEmvTagHexValueAsString(IngenicoNonEmvTag.CONFIRMATION_RESPONSE_CODE.getTagId());
				if (null != encodedCodeBytes) {
					IngenicoConfirmationResponseCode code = IngenicoConfirmationResponseCode.getByCode(encodedCodeBytes);
					if (code == IngenicoConfirmationResponseCode.APPROVED || code == IngenicoConfirmationResponseCode.COMPLETED)
					{
						commandSucceeded = true;
					}
				}
				return commandSucceeded;
			}

			// A swipe after preparation restarts the EMV read. Otherwise CardNotSupported and
			// CardDataInvalid fall back to another read while fallback is still allowed, and any
			// other error fails the transaction.
			@Override
			public void onFailure(IngenicoRbaWrapperError error) {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvAuthConfirmation - Failure -> " + error);
				if(isSwipeAfterPreparation()) {
					preparationResponseReceived = false;	// so new 33 00 will be allowed
					prepareEmvCardRead();
				}
				else {
					if(error == IngenicoRbaWrapperError.EmvError.CardRemoved) {
						notifyStatus(IngenicoRbaWrapperStatus.CARD_REMOVED);
					}
					if(fallbackAllowed && isFallbackError(error)) {
						applyFallbackModes();
						startCardRemoval(true);
					}
					else {
						startTransactionFailed(error, false);
					}
				}
			}

			@Override
			public void onStatus(IngenicoRbaWrapperStatus status) {

				notifyStatus(status);
			}

			@Override
			public void onStateFinished() {

				gotoNextState();
			}
		};

		EmvAuthConfirmationState state = new EmvAuthConfirmationState();

		setState(state);
		state.setup(wrapper, l);
		state.enter();
	}

	/**
	 * Only these two EMV errors lead to fallback.
	 */
	private boolean isFallbackError(IngenicoRbaWrapperError error) {
		return (error == IngenicoRbaWrapperError.EmvError.CardNotSupported || error == IngenicoRbaWrapperError.EmvError.CardDataInvalid);
	}

	/**
	 * Puts the reader back into EMV-only modes and the ready state. Once the reset starts, it
	 * beeps and restarts at the transaction-type step, which leads through the amount to a new
	 * card read.
	 */
	void prepareEmvCardRead() {
		LOG.debug("[INGENICO] - DefaultTransactionFlow::putCardReaderInReadyToStartModeAndThenSetTransactionTypeForEmvCardRead - enter");
		// Disable non-emv interfaces
		nonEmvDisabled = true;
		LOG.debug("[INGENICO] - DefaultTransactionFlow :: putCardReaderInReadyToStartModeAndThenSetTransactionTypeForEmvCardRead - disable non-emv interfaces");
		activeModes.inEMVMode();
		SoftResetCallback callback = new SoftResetCallback() {

			@Override
			public void onTerminalSoftResetFailure(IngenicoRbaWrapperError error) {
				LOG.error("[INGENICO] - DefaultTransactionFlow::putCardReaderInReadyToStartModeAndThenSetTransactionTypeForEmvCardRead {}", error);
			}

			@Override
			public void onTerminalSoftResetStarted() {
				LOG.info("[INGENICO] - DefaultTransactionFlow::putCardReaderInReadyToStartModeAndThenSetTransactionTypeForEmvCardRead::onTerminalSoftResetStarted()");
				IngenicoOperation.playBeep(wrapper, IngenicoBeepType.ATTENTION_REQUESTED_NON_ERROR);
				startSetTxnType();
			}
		};
		IngenicoOperation.putCardReaderInReadyToStartModeWithListener(wrapper, callback);
	}


	/**
	 * The listener learns of the error only through onFailure. Both results finish the state, and
	 * the failed state leads to finishTransaction. bAbortTransaction is passed to the state as it
	 * is.
	 */
	private void startTransactionFailed(IngenicoRbaWrapperError error, boolean bAbortTransaction) {
		TransactionFailedListener l = new TransactionFailedListener() {

			@Override
			public void onStatus(IngenicoRbaWrapperStatus status) {

				notifyStatus(status);
			}

			@Override
			public void onStateFinished() {

				gotoNextState();
			}

			@Override
			public void onFailure(IngenicoRbaWrapperError error) {

				listener.onEmvTransactionFailed(error);

				onStateFinished();
			}

			@Override
			public void onSuccess() {

				onStateFinished();
			}

		};

		TransactionFailedState state = new TransactionFailedState();

		setState(state);
		state.start(wrapper, l, error, bAbortTransaction);
		state.enter();
	}

	/**
	 * On success it reports completion and tells the client, then finishes; the completed state
	 * leads to finishTransaction.
	 */
	private void completeEmvTransaction() {
		TransactionCompletedListener l = new TransactionCompletedListener() {

			@Override
			public void onStatus(IngenicoRbaWrapperStatus status) {

				notifyStatus(status);
			}

			@Override
			public void onSuccess() {
				DefaultTransactionFlow.this.notifyStatus(IngenicoRbaWrapperStatus.CARD_READER_TRANSACTION_COMPLETED);

				listener.onEmvTransactionCompleted();

				onStateFinished();
			}

			@Override
			public void onStateFinished() {

				gotoNextState();
			}

		};

		TransactionCompletedState state = new TransactionCompletedState();

		setState(state);
		state.start(l);
		state.enter();
	}

	/**
	 * approved is taken from the client's result before the state runs, so the confirmation step
	 * sees the client's decision.
	 */
	private void startEmvAuthResponse(IngenicoEmvAuthorizationResponse response) {
		EmvResponseListener l = new EmvResponseListener() {

			@Override
			public void onStatus(IngenicoRbaWrapperStatus status) {

				notifyStatus(status);
			}

			@Override
			public void onFailure(IngenicoRbaWrapperError error) {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvAuthResponse - Failure -> " + error);
				startTransactionFailed(error, false);
			}

			@Override
			public void onSuccess() {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvAuthResponse - Success");
				onStateFinished();
			}

			@Override
			public void onStateFinished() {

				gotoNextState();
			}
		};

		EmvAuthResponseState state = new EmvAuthResponseState();

		setState(state);
		approved = ECLTransactionAuthorizationResult.isApproved(response.getTransactionAuthorizationResult());
		state.setup(wrapper, l);
		state.setResponse(response);
		state.enter();
	}

	// gratuity is kept separate from the base amount - the complete amount is their sum
	private ECLMoney getTransactionAmount() {
		// Builds a new money object from the base, so the result is separate from the field. The
		// gratuity is added only in the gratuity flow and only once entered: a base of 2000 with a
		// gratuity of 300 gives 2300, and outside the gratuity flow the result is 2000.
		ECLMoney result = new ECLMoney(transactionBaseAmount.getCurrencyCode(), transactionBaseAmount.getAmount());
		if(gratuityFlow && gratuityAmount != null) {
			result = ECLMoneyUtil.add(result, gratuityAmount);
		}
		return result;
	}

	private IngenicoTransactionType getTransactionType() {
		return transactionType;
	}

	/**
	 * The removal prompt status is sent first, and with bRetryCardRead the re-read variant is
	 * used. Either way gotoNextState picks the follow-up from the removal state's id.
	 */
	private void startCardRemoval(boolean bRetryCardRead) {
		notifyStatus(IngenicoRbaWrapperStatus.CARD_REMOVE_PROMPTED);
		EmvRemoveCardState.CardRemovedListener l = this::gotoNextState;

		EmvRemoveCardState state;

		if (bRetryCardRead == true) {
			state = new EmvRemoveCardAndReadAgainState(wrapper, l);
		}
		else {
			state = new EmvRemoveCardState(wrapper, l);
		}

		setState(state);
		state.enter();

	}

	/**
	 * False until cardholderVerification has been parsed from the card or built for a signature.
	 */
	private boolean requiresSignatureOnDevice() {
		return cardholderVerification != null && cardholderVerification.requiresSignatureOnDevice();
	}

	/**
	 * Runs verification with the method chosen earlier and the card data. Signature events go
	 * straight to the client, and a failure carries its own abort flag into
	 * startTransactionFailed.
	 */
	private void startCardholderVerification() {
		CardholderVerificationListener l = new CardholderVerificationListener() {

			@Override
			public void onSuccess() {

				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateCardholderVerification - Success");
				onStateFinished();
			}

			@Override
			public void onFailure(IngenicoRbaWrapperError error, boolean bAbortTransaction) {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateCardholderVerification - Failure -> " + error);
				startTransactionFailed(error, bAbortTransaction);
			}

			@Override
			public void onStatus(IngenicoRbaWrapperStatus status) {

				notifyStatus(status);
			}

			@Override
			public void onStateFinished() {

				gotoNextState();
			}

			@Override
			public void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse signatureCaptureData) {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateCardholderVerification - onSignatureCaptureDataAvailable");
				listener.onSignatureCaptureDataAvailable(signatureCaptureData);
			}

			@Override
			public void onSignatureRequired(IngenicoSignatureRequestReason signatureRequestReason) {
				LOG.debug("[INGENICO] - DefaultTransactionFlow :: onStateCardholderVerification - onSignatureRequired");
				listener.onSignatureRequired(signatureRequestReason);
			}

		};

		CardholderVerificationTransactionState state = new CardholderVerificationTransactionState();

		setState(state);
		state.start(wrapper, l, cardholderVerification, cardData);
		state.enter();
	}

	// ----------------------------------------------------------------------
	// utils
	// ----------------------------------------------------------------------

	private void notifyStatus(IngenicoRbaWrapperStatus status) {
		// Null-guarded, unlike the other listener calls in this class.
		if (listener != null) {
			listener.onStatusUpdate(status);
		}
	}

	/**
	 * Stores the language in the configuration even without a listener. The listener receives it
	 * paired with the terminal country code.
	 */
	private void notifyLanguageChanged(ECLLanguageCode languageCode) {
		configurationHelper.getTerminalConfiguration().setCurrentLanguageCode(languageCode);

		if (listener != null) {
			listener.onLanguageChangedOnCardReader(new ECLLanguageInformation(languageCode, configurationHelper.getTerminalCountryCode()));
		}
	}

	/**
	 * The outgoing state's onResume is called before it is replaced. A null state is logged but
	 * still set.
	 */
	private void setState(TransactionState state) {
		if (this.state == null) {
			LOG.error("unexpected null");
		}
		else {
			this.state.onResume();
		}
		if (state == null) {
			LOG.error("setting to null");
		}
		LOG.debug("set state to {} from {}", state == null ? "null" : state.getStateId().toString(), this.state != null ? this.state.getStateId().toString() : "null");
		this.state = state;
	}

	// dispatch a message to the current state
	private void dispatchMessage(MESSAGE_ID messageId) {
		state.handleMessage(messageId);
	}

	/**
	 * See what the cancel button can do with this state
	 */
	public CancelAction doWhatWithCancel(boolean hasConfirmation) {
		// A null state means cancelling the transaction, and so does any state that matches no
		// case.
		CancelAction result = CancelAction.cancelTransaction;
		if (state != null) {
			TransactionStateId stateId = state.getStateId();
			LOG.info("[INGENICO] - doWhatWithCancel (state: {})", stateId);
			// states are told apart by their position in TransactionStateId
			switch (stateId.ordinal()) {
			// Inserting or reordering TransactionStateId constants changes which states these
			// numbers select. In this first group, cancel works only when hasConfirmation is true.
			case 12:
			case 14:
			case 18:
			case 20:
				result = hasConfirmation ? CancelAction.cancelTransaction : CancelAction.unableToCancel;
				break;
			case 21:
			case 28:
			case 29:
			case 30:
				result = CancelAction.unableToCancel;
				break;
			case 27:
				result = CancelAction.cancelSignature;
				break;
			default:
				break;
			}
		}
		return result;
	}

	/**
	 * Visitor for the terminal responses taken from the message queue. Screen and input messages
	 * go to the current state by message id. Preparation, auth request and capabilities messages
	 * start their states directly, whatever the current state is.
	 */
	private class RbaResponseHandler extends NoOpResponseVisitor {

		@Override
		public void visitOffline(OfflineResponse response) {
			dispatchMessage(MESSAGE_ID.M00_OFFLINE);
		}

		/**
		 * A removed card is reported as a status; the event is then forwarded to the current
		 * state, even when its status is null.
		 */
		@Override
		public void visitSetAllowedPayment(CardStatusEvent response) {
			IngenicoCardStatus status = response.getCardStatus();
			if (status != null) {
				LOG.debug("RbaResponseHandler::handleCardStatus - status = {}", status);

				if (status == IngenicoCardStatus.REMOVED) {
					notifyStatus(IngenicoRbaWrapperStatus.CARD_REMOVED);
				}
			}
			else {
				LOG.debug("RbaResponseHandler::handleCardStatus - NULL status");
			}

			state.onEvent(response);
		}

		/**
		 * A hard reset of the device fails the transaction from any state.
		 */
		@Override
		public void visitHardReset(HardReset hardreset) {
			startTransactionFailed(IngenicoRbaWrapperError.DeviceError.DeviceHardReset, false);
		}

		@Override
		public void visitAmount(ResponseMessage response) {
			dispatchMessage(MESSAGE_ID.M13_AMOUNT);
		}

		@Override
		public void visitSignature(SignatureResponse response) {
			dispatchMessage(MESSAGE_ID.M20_SIGNATURE);
		}

		@Override
		public void visitNumericInput(NumericInput input) {
			dispatchMessage(MESSAGE_ID.M21_NUMERIC_INPUT);
		}

		@Override
		public void visitFormEntry(FormEntry formEntry) {
			dispatchMessage(MESSAGE_ID.M24_FORM_ENTRY);
		}

		/**
		 * The source is recorded before the state sees the response, because
		 * isSwipeAfterPreparation and the contactless checks read it. Over an IP connection a
		 * swipe shows a wait message at once.
		 */
		@Override
		public void visitCardRead(CardReadResponse cardReadResponse) {
			cardSource = cardReadResponse.getCardSource();
			if (wrapper != null && wrapper.getCurrentConnectivitySettings().isIPBased()) {
				if (cardSource == IngenicoCardSource.SWIPE || cardSource == IngenicoCardSource.SWIPE2) {
					IngenicoShowPredefinedMessageRequest request = new IngenicoShowPredefinedMessageRequest();
					request.setPredefinedMessageType(IngenicoPredefinedMessageType.WAIT_PLEASE);
					IngenicoOperation.showPredefinedMessage(wrapper, request, null);
				}
			}
			state.handleResponse(cardReadResponse);
		}

		@Override
		public void visitPinEntry(PinEntry pinEntryResponse) {
			dispatchMessage(MESSAGE_ID.M31_PIN_ENTRY);
		}

		@Override
		public void visitEmvInitiation(EmvInitiation emvInitiation) {
			dispatchMessage(MESSAGE_ID.M33_00_EMV_TRANSACTION_INITIATION);
		}

		@Override
		public void visitEmvStatus(EmvStatus response) {
			handleEmvStatus(response);
		}

		@Override
		public void visitEmvPreparation(EmvPreparationResponse response) {
			startEmvTransactionPreparation();
		}

		@Override
		public void visitAuthorizationRequest(AuthorizationRequest authorizationRequest) {
			startEmvAuthRequest();
		}

		@Override
		public void visitAuthorizationResponse(AuthorizationResponse authorizationResponse) {
			dispatchMessage(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE);
		}

		/**
		 * Handled only when the current state is ready. When isJcbReturn is true, the modes switch
		 * to non-EMV without MSD contactless. After contactless was disabled, or when isJcbReturn
		 * is true, the read restarts: a contact card by removal and a new read, a contactless card
		 * through the ready state and the amount step. Any other source, and the normal case, go
		 * to the confirmation step.
		 */
		@Override
		public void visitAuthorizationConfirmation(AuthorizationConfirmation confirmation) {
			if(state.isReady()) {
				if (isJcbReturn()) {
					activeModes.inNonEMVMode();
					activeModes.removeMode(IngenicoCardReaderMode.MSD_PROXIMITY);
				}
				if(proximityDisabled || isJcbReturn()) {
					proximityDisabled = false;
					switch (cardData.getCardSource()) {
					case CHIP_CONTACT:
						startCardRemoval(true);
						break;
					case CHIP_PROXIMITY:
						nonEmvDisabled = true;
						SoftResetCallback callback = new SoftResetCallback() {
							@Override
							public void onTerminalSoftResetFailure(IngenicoRbaWrapperError error) {
								LOG.error("[INGENICO] - DefaultTransactionFlow::handleEmvAuthorizationConfirmation {}", error);
							}

							@Override
							public void onTerminalSoftResetStarted() {
								LOG.info("[INGENICO] - DefaultTransactionFlow::handleEmvAuthorizationConfirmation::onTerminalSoftResetStarted()");
								IngenicoOperation.playBeep(wrapper, IngenicoBeepType.ATTENTION_REQUESTED_NON_ERROR);
								setTxnAmount();
							}
						};
						IngenicoOperation.putCardReaderInReadyToStartModeWithListener(wrapper, callback);
						break;
					default:
						startEmvAuthConfirmation();
						break;
					}
				}
				else {
					startEmvAuthConfirmation();
				}
			}
			else {
				LOG.debug("ignored 33.05 while in {}", state.getStateId());
			}
		}

		@Override
		public void visitEmvTerminalCapabilities(EmvTerminalCapabilities emvTerminalCapabilities) {
			startEmvTerminalCapabilities();
		}

	}

	/**
	 * Collects each tag's value into a map for provider detection; missing data gives UNKNOWN.
	 */
	private ECLEmvApplicationProviderRid resolveApplicationProvider(IngenicoTlvData tlvData) {
		if (tlvData == null || tlvData.getEmvTags() == null) {
			return ECLEmvApplicationProviderRid.UNKNOWN;
		}

		Map<String, String> data = new HashMap<>();
		for (String emvTag : tlvData.getEmvTags()) {
			data.put(emvTag, tlvData.getEmvTagValue(emvTag));
		}

		return ECLEmvApplicationProviderRid.determineApplicationProviderFromTlvDataMap(data);
	}

}
