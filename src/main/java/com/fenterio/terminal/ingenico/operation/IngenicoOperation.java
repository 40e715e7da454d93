/*
 * Drives a payment terminal through the RBA SDK by building a request for each screen or command
 * and reading back the outcome. Most instance methods assemble a list of ParamData fields,
 * sometimes with TagParamData EMV tags or a raw form string separated by FS characters. They run
 * it once through RbaCallExecutor against the wrapper given at construction and turn the returned
 * ERROR_ID into a success or onError callback on a listener. Listener fields must be set through
 * the setters before the matching start method runs, because a null listener makes the method do
 * its terminal call without reporting anything. Response values are read with
 * RbaOperation.getStringParam right after the execute call that produced them. The static methods
 * take the wrapper as an argument, and putCardReaderInReadyToStartMode chains going offline into a
 * line-items soft reset.
 */
package com.fenterio.terminal.ingenico.operation;

import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionProcessingResponseFlag;
import com.fenterio.commerce.datatype.EmvTerminalCardInputCapabilityType;
import com.fenterio.commerce.datatype.EmvTerminalCvmCapabilityType;
import com.fenterio.commerce.datatype.EmvTerminalSecurityCapabilityType;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.commerce.rbaconnector.TagParamData;
import com.fenterio.terminal.ingenico.IngenicoBeepType;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHolder;
import com.fenterio.terminal.ingenico.IngenicoEmvStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvStatusReader;
import com.fenterio.terminal.ingenico.IngenicoMacValueCalculationResponseStatus;
import com.fenterio.terminal.ingenico.IngenicoNonEmvTag;
import com.fenterio.terminal.ingenico.IngenicoParameterReader;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoPinEntryResponseStatus;
import com.fenterio.terminal.ingenico.IngenicoPinSessionKeyLoadResponseStatus;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperOperationListener;
import com.fenterio.terminal.ingenico.IngenicoSetEmvTagDataCommandType;
import com.fenterio.terminal.ingenico.IngenicoSoftResetType;
import com.fenterio.terminal.ingenico.IngenicoStatusIndicator;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.IngenicoVariables;
import com.fenterio.terminal.ingenico.RbaWrapperException;
import com.fenterio.terminal.ingenico.dto.IngenicoAccountTypeSelectionRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoChangeLanguageRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvTerminalCapabilities;
import com.fenterio.terminal.ingenico.dto.IngenicoGenericConfirmationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGetStatusResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityCustomValueEntryRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityQuickValueSelectionRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityValueVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoPaymentTypeSelectionRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoPinSessionKeyLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.gratuity.GratuityQuickValue;
import com.fenterio.terminal.ingenico.gratuity.listener.GratuityCustomValueListener;
import com.fenterio.terminal.ingenico.gratuity.listener.QuickValueFlowListener;
import com.fenterio.terminal.ingenico.gratuity.listener.ValueVerificationFlowListener;
import com.fenterio.terminal.ingenico.operation.listeners.AbortListener;
import com.fenterio.terminal.ingenico.operation.listeners.BusyListener;
import com.fenterio.terminal.ingenico.operation.listeners.CardReadCallback;
import com.fenterio.terminal.ingenico.operation.listeners.ChangeLanguageCallback;
import com.fenterio.terminal.ingenico.operation.listeners.AccountTypeSelectionStartListener;
import com.fenterio.terminal.ingenico.operation.listeners.DisconnectListener;
import com.fenterio.terminal.ingenico.operation.listeners.EmvAuthorizationListener;
import com.fenterio.terminal.ingenico.operation.listeners.GenericConfirmationListener;
import com.fenterio.terminal.ingenico.operation.listeners.HardResetListener;
import com.fenterio.terminal.ingenico.operation.listeners.MacValueCalculationListener;
import com.fenterio.terminal.ingenico.operation.listeners.MacValueVerificationListener;
import com.fenterio.terminal.ingenico.operation.listeners.NumericInputListener;
import com.fenterio.terminal.ingenico.operation.listeners.PinPadListener;
import com.fenterio.terminal.ingenico.operation.listeners.PinSessionKeyLoadListener;
import com.fenterio.terminal.ingenico.operation.listeners.RetryListener;
import com.fenterio.terminal.ingenico.operation.listeners.PaymentTypeSelectionStartListener;
import com.fenterio.terminal.ingenico.operation.listeners.SetEmvTagDataListener;
import com.fenterio.terminal.ingenico.operation.listeners.SignatureCallback;
import com.fenterio.terminal.ingenico.operation.listeners.SoftResetCallback;
import com.fenterio.terminal.ingenico.operation.listeners.StatusQueryListener;
import com.fenterio.terminal.ingenico.operation.listeners.TerminalOfflineListener;
import com.fenterio.terminal.ingenico.operation.listeners.TimeoutListener;
import com.fenterio.terminal.ingenico.operation.listeners.ValidationListener;
import com.fenterio.terminal.ingenico.util.DataEncoder;
import com.fenterio.terminal.ingenico.util.GratuityCalculator;
import com.fenterio.terminal.ingenico.util.HexDataUtil;
import com.fenterio.terminal.ingenico.util.IngenicoCurrencyFormatter;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;
import com.fenterio.terminal.ingenico.util.TextUtils;
import com.ingenico.rba_sdk.ERROR_ID;
import com.ingenico.rba_sdk.MESSAGE_ID;
import com.ingenico.rba_sdk.PARAMETER_ID;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance wraps one terminal connection: every instance call goes through the same wrapper,
 * and each operation reports to its own listener field, or to a listener passed per call for the
 * EMV tag, MAC and session key methods.
 */
public class IngenicoOperation {

	private static final Logger LOGGER = LoggerFactory.getLogger(IngenicoOperation.class);

	/**
	 * Raw form strings are built as "24.<form file>" followed by FS-separated element entries such
	 * as "Bbtn1,S", then sent whole through executeByName.
	 */
	private static final char FS = 0x1C; // field separator
	
	private final IngenicoRbaWrapper wrapper;
	/**
	 * The helper is captured once when the object is built and is used here for the device branch,
	 * the MAC session key and clearing session keys. The card-read and gratuity language counts
	 * instead fetch the helper from the holder on each call.
	 */
	private final IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHolder.getConfigurationHelper();
	private ValidationListener validationListener;
	
	/**
	 * Each listener below is read by one operation method at the moment it finishes. A null value,
	 * which is the default, lets the terminal call go ahead but drops both the success and the
	 * error notification.
	 */
	private ChangeLanguageCallback languageListener = null;
	private CardReadCallback cardReadListener = null;
	private PinPadListener pinEntryListener = null;
	private TimeoutListener transactionInitiationListener = null;
	private EmvAuthorizationListener emvAuthorizationListener  = null;
	private DisconnectListener amountVerificationListener = null;
	private AbortListener amountListener = null;
	private RetryListener transactionTypeListener = null;
	private PaymentTypeSelectionStartListener paymentTypeListener = null;
	private AccountTypeSelectionStartListener accountTypeListener = null;
	private BusyListener paymentListener = null;
	private SignatureCallback signatureListener = null;
	private QuickValueFlowListener gratuityQuickValueListener = null;
	private GratuityCustomValueListener gratuityCustomValueListener = null;
	private ValueVerificationFlowListener gratuityVerificationListener = null;
	private GenericConfirmationListener genericConfirmationListener = null;
	
	/**
	 * The wrapper is handed unchanged to every RbaCallExecutor call made by the instance methods.
	 */
	public IngenicoOperation(IngenicoRbaWrapper wrapper){
		this.wrapper = wrapper;
	}
	
	/**
	 * Like the other setters, this only replaces the field. The new listener takes effect for
	 * calls made afterwards, and passing null silences that operation's callbacks.
	 */
	public void setLanguageListener(ChangeLanguageCallback languageListener) {
		this.languageListener = languageListener;
	}
	
	public void setCardReadListener(CardReadCallback cardReadListener) {
		this.cardReadListener = cardReadListener;
	}
	
	public void setPinEntryListener(PinPadListener pinEntryListener) {
		this.pinEntryListener = pinEntryListener;
	}
	
	public void setTransactionInitiationListener(TimeoutListener transactionInitiationListener) {
		this.transactionInitiationListener = transactionInitiationListener;
	}

	public void setEmvAuthorizationListener(EmvAuthorizationListener emvAuthorizationListener) {
		this.emvAuthorizationListener = emvAuthorizationListener;
	}

	public void setAmountVerificationListener(DisconnectListener amountVerificationListener) {
		this.amountVerificationListener = amountVerificationListener;
	}

	public void setAmountListener(AbortListener amountListener) {
		this.amountListener = amountListener;
	}

	public void setTransactionTypeListener(RetryListener transactionTypeListener) {
		this.transactionTypeListener = transactionTypeListener;
	}
	
	public void setPaymentListener(BusyListener paymentListener) {
		this.paymentListener = paymentListener;
	}
	
	public void setPaymentTypeListener(PaymentTypeSelectionStartListener paymentTypeListener) {
		this.paymentTypeListener = paymentTypeListener;
	}

	public void setAccountTypeListener(AccountTypeSelectionStartListener accountTypeListener) {
		this.accountTypeListener = accountTypeListener;
	}

	public void setSignatureListener(SignatureCallback signatureListener) {
		this.signatureListener = signatureListener;
	}

	public void setGratuityQuickValueListener(QuickValueFlowListener gratuityQuickValueListener) {
		this.gratuityQuickValueListener = gratuityQuickValueListener;
	}

	public void setGratuityCustomValueListener(GratuityCustomValueListener gratuityCustomValueListener) {
		this.gratuityCustomValueListener = gratuityCustomValueListener;
	}

	public void setGratuityVerificationListener(ValueVerificationFlowListener gratuityVerificationListener) {
		this.gratuityVerificationListener = gratuityVerificationListener;
	}
	
	public void setGenericConfirmationListener(GenericConfirmationListener genericConfirmationListener) {
		this.genericConfirmationListener = genericConfirmationListener;
	}

	/**
	 * Puts the terminal into Read operation
	 * @param cardReadRequest specific parameters about the card request
	 */
	public void startCardRead(IngenicoCardReadRequest cardReadRequest) {

		// When the request is null the list stays null, so M23 is sent with no parameters and the
		// terminal falls back to its own device and prompt settings.
		ArrayList<ParamData> paramList = null;
		if (cardReadRequest != null) {
			paramList = new ArrayList<>();

			// Letters are appended in the fixed order C, H, M, S, so each combination has exactly
			// one spelling for the switches to match. For example, swipe plus contact chip gives
			// "MS". Either proximity flag produces the same "C".
			StringBuilder enableString = new StringBuilder(5); // at most "CHMS"
			if (cardReadRequest.isMsdProximityEnabled() || cardReadRequest.isChipProximityEnabled()) {
				enableString.append	("C");
			}
			if (cardReadRequest.isManualEntryEnabled()) {
				enableString.append	("H");
			}
			if (cardReadRequest.isSwipeEnabled()) {
				enableString.append	("M");
			}
			if (cardReadRequest.isChipContactEnabled()) {
				enableString.append	("S");
			}

			// Enable devices and prompt index are sent only when at least one letter is present.
			// An empty string leaves both to the terminal, while still reaching the form-name
			// lookup below.
			if (enableString.length() > 0) {
				paramList.add(new ParamData(PARAMETER_ID.P23_REQ_ENABLE_DEVICES,
						enableString.toString(), 0));

				// Override prompt if enable string given,
				// but leave unspecified if no enable string
				String replaceStandardPromptIndex;
				// The prompt index is matched on the exact combination string. Any combination
				// that includes manual entry "H" falls to the default and sends an empty index.
				// For example, "CMS" sends "312", while "CHM" sends "".
				switch (enableString.toString()) {
					case "C":
						replaceStandardPromptIndex = "388";
						break;
					case "M":
						replaceStandardPromptIndex = "387";
						break;
					case "S":
						replaceStandardPromptIndex = "357";
						break;
					case "CM":
						replaceStandardPromptIndex = "166";
						break;
					case "CS":
						replaceStandardPromptIndex = "389";
						break;
					case "MS":
						replaceStandardPromptIndex = "311";
						break;
					case "CMS":
						replaceStandardPromptIndex = "312";
						break;
					default:
						replaceStandardPromptIndex = "";
						break;
				}
				paramList.add(new ParamData(PARAMETER_ID.P23_REQ_PROMPT_INDEX,
						replaceStandardPromptIndex, 0));
			}

			// Add form name for language selection, if needed
			final boolean languageSelectionForbidden = cardReadRequest.isLanguageSelectionForbidden();
			// The form is chosen from the supported language count, the same enable string and the
			// forbid flag. It yields null, and so no form-name parameter, for one language, for a
			// forbidden selection, or for any combination with "H".
			final String cardInputFormName = getCardInputFormName(
					IngenicoConfigurationHolder.getConfigurationHelper().getSupportedLanguagesCount(), enableString.toString(),
					languageSelectionForbidden);
			if (cardInputFormName != null) {
				paramList.add(new ParamData(PARAMETER_ID.P23_REQ_FORM_NAME,
						cardInputFormName, 0));
			}
		}

		// Card data is not read here. A RESULT_SUCCESS only triggers onCardRead, and any other
		// ERROR_ID is mapped to a wrapper error for onError.
		ERROR_ID errorId = RbaCallExecutor.INSTANCE.execute(wrapper, MESSAGE_ID.M23_CARD_READ, paramList, null);

		if (errorId == ERROR_ID.RESULT_SUCCESS){
			if (cardReadListener != null){
				cardReadListener.onCardRead();
			}
		}else{
			if (cardReadListener != null){
				IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
				cardReadListener.onError(error);
			}
		}

	}
	
	/**
	 * Starts PIN entry on the PED.
	 * @param pinEntryRequest specific request parameters for sending pin entry request
	 */
	public void startPinEntry(IngenicoPinEntryRequest pinEntryRequest) {
		
		// The account number must be non-blank after trimming. A null request, a null number or a
		// whitespace-only number reports AccountNumberNotProvided without contacting the terminal.
		// The number itself is sent untrimmed.
		if (pinEntryRequest != null && pinEntryRequest.getAccountNumber() != null &&
				!pinEntryRequest.getAccountNumber().trim().isEmpty()){
			
			ArrayList<ParamData> paramList = new ArrayList<>();
			paramList.add(new ParamData(PARAMETER_ID.P31_REQ_CUSTOMER_ACC_NUM,pinEntryRequest.getAccountNumber(), 0));
			// Key type and encryption configuration are both sent as "*", and the prompt index is
			// fixed at "14", whatever the request contains.
			paramList.add(new ParamData(PARAMETER_ID.P31_REQ_SET_KEY_TYPE,"*", 0));
			paramList.add(new ParamData(PARAMETER_ID.P31_REQ_SET_ENCRYPTION_CONFIGURATION,"*", 0));
			paramList.add(new ParamData(PARAMETER_ID.P31_REQ_PROMPT_INDEX_NUMBER, "14", 0));

			// On RESULT_SUCCESS only onPinPadReady fires. The entry outcome is read later through
			// getPinEntryStatus.
			ERROR_ID errorId = RbaCallExecutor.INSTANCE.execute(wrapper, MESSAGE_ID.M31_PIN_ENTRY, paramList, null);
					
			if (errorId == ERROR_ID.RESULT_SUCCESS){
				if (pinEntryListener != null){
					pinEntryListener.onPinPadReady();
				}
			}else{
				if (pinEntryListener != null){
					IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
					pinEntryListener.onError(error);
				}
			}	
		}else{
			if (pinEntryListener != null){
				pinEntryListener.onError(IngenicoRbaWrapperError.PinEntryError.AccountNumberNotProvided);
			}
		}
	}
	
	/**
	 * Collects the EMV tags returned for M33.07 into an IngenicoTlvData and fills the AID from tag
	 * 84. The three capability groups, however, are decoded from a fixed hex constant, not from
	 * the tags read.
	 */
	public IngenicoEmvTerminalCapabilities readEmvTerminalCapabilities(){
		IngenicoTlvData tlvData = new IngenicoTlvData();
		ByteArrayOutputStream tlv_nv = new ByteArrayOutputStream();
		
		// getTagParam returns the next tag id as a positive step and writes its value into tlv_nv.
		// The loop stores each value under Integer.toHexString of the low 16 bits, so step 0x84 is
		// stored as "84". The buffer is reset each time so values do not run together.
		int step = RbaOperation.getTagParam(MESSAGE_ID.M33_07_EMV_TERMINAL_CAPABILITIES, tlv_nv);
		
		while (step > 0) {
			tlvData.putEmvTagValue(Integer.toHexString((int)step&0xFFFF), HexDataUtil.byteArrayToHexString(tlv_nv.toByteArray()));
			tlv_nv.reset();
			step = RbaOperation.getTagParam(MESSAGE_ID.M33_07_EMV_TERMINAL_CAPABILITIES, tlv_nv);
		}
		// Tag reading for M33.07 is reset once the loop has drained it, matching the reset done
		// before sending in sendEmvTerminalCapabilities.
		RbaOperation.resetTagParam(MESSAGE_ID.M33_07_EMV_TERMINAL_CAPABILITIES, -1);
		
		IngenicoEmvTerminalCapabilities ingenicoEmvCapabilities = new IngenicoEmvTerminalCapabilities();
		// The lookup key "84" matches how the loop stored it, because toHexString yields lowercase
		// and this id has only digits.
		ingenicoEmvCapabilities.setAid(tlvData.getEmvTagValue("84"));
		
		// The constant is split byte by byte: byte 0 becomes the card input set, byte 1 the CVM
		// set and byte 2 the security set. The length check keeps the indexing inside the array.
		String capabilities = "E0F8C8";
		byte[] capabilitiesArray = HexDataUtil.hexStringToByteArray(capabilities);
		if (capabilitiesArray != null && capabilitiesArray.length == 3){
			ingenicoEmvCapabilities.setCardInputCapabilities(EmvTerminalCardInputCapabilityType.getTypesForHexValue(capabilitiesArray[0]));
			ingenicoEmvCapabilities.setCvmCapabilities(EmvTerminalCvmCapabilityType.getTypesForHexValue(capabilitiesArray[1]));
			ingenicoEmvCapabilities.setSecurityCapabilities(EmvTerminalSecurityCapabilityType.getTypesForHexValue(capabilitiesArray[2]));				
		}
		
		return ingenicoEmvCapabilities;
	}
	
	public void sendEmvTerminalCapabilities(IngenicoEmvTerminalCapabilities emvTerminalCapabilities){

		// The status "00", packet number "0" and packet type "0" header is the same one sent by
		// the other M33 requests in this class.
		ArrayList<ParamData>	streamList = new ArrayList<>();

		streamList.add(new ParamData(PARAMETER_ID.P33_07_RES_STATUS, "00", 0));
		streamList.add(new ParamData(PARAMETER_ID.P33_07_RES_EMVH_CURRENT_PACKET_NBR, "0", 0));
		streamList.add(new ParamData(PARAMETER_ID.P33_07_RES_EMVH_PACKET_TYPE, "0", 0));

		ArrayList<TagParamData> emvList = null;
		// With null capabilities emvList stays null, so only the three header fields are sent.
		if (emvTerminalCapabilities != null){

			// The three sets are packed in the same order that readEmvTerminalCapabilities splits
			// them (card input, CVM, security) and sent as the single tag 0x9F33.
			byte[] capabilitiesArray = new byte[3];
			capabilitiesArray[0] = emvTerminalCapabilities.getCardInputCapabilitiesAsByte();
			capabilitiesArray[1] = emvTerminalCapabilities.getCvmCapabilitiesAsByte();
			capabilitiesArray[2] = emvTerminalCapabilities.getSecurityCapabilitiesAsByte();

			emvList = new ArrayList<>();
			emvList.add(new TagParamData(MESSAGE_ID.M33_07_EMV_TERMINAL_CAPABILITIES, 0x9f33, capabilitiesArray, 2));
		}

		RbaOperation.resetTagParam(MESSAGE_ID.M33_07_EMV_TERMINAL_CAPABILITIES, -1);

		ERROR_ID error = RbaCallExecutor.INSTANCE.execute(wrapper, MESSAGE_ID.M33_07_EMV_TERMINAL_CAPABILITIES, streamList, emvList);

		// Success and failure are reported to validationListener, the only place in this class
		// where that field is read.
		if (error == ERROR_ID.RESULT_SUCCESS){
			if (validationListener != null){
				validationListener.onValidated();
			}
		}else{
			if (validationListener != null){
				IngenicoRbaWrapperError errorDTO = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(error);
				validationListener.onError(errorDTO);
			}
		}	
		
	}

	/**
	 * Reads the P31 status left by the most recent response, so it is meaningful only after an M31
	 * PIN entry exchange has completed.
	 */
	public IngenicoPinEntryResponseStatus getPinEntryStatus(){
		final String statusId = RbaOperation.getStringParam(PARAMETER_ID.P31_RES_STATUS);
		return IngenicoPinEntryResponseStatus.getStatusById(statusId);
	}

	public void startEmvTransactionInitiation(Collection<String> suspendEmvStepList){
		
		ArrayList<ParamData>	streamList = new ArrayList<>();

		streamList.add(new ParamData(PARAMETER_ID.P33_00_REQ_STATUS, "00", 0));
		streamList.add(new ParamData(PARAMETER_ID.P33_00_REQ_EMVH_CURRENT_PACKET_NBR, "0", 0));
		streamList.add(new ParamData(PARAMETER_ID.P33_00_REQ_EMVH_PACKET_TYPE, "0", 0));
		// The resend timer "5000" and the update step list covering letters A through T are fixed
		// for every initiation.
		streamList.add(new ParamData(PARAMETER_ID.P33_00_REQ_RESEND_TIMER, "5000", 0));
		streamList.add(new ParamData(PARAMETER_ID.P33_00_REQ_UPDATE_STEP_LIST, "ABCDEFGHIJKLMNOPQRST", 0));
		
		// Suspend steps are joined in the collection's iteration order with no separator, so ["C",
		// "F"] becomes "CF". A null or empty collection leaves the parameter out.
		if (suspendEmvStepList != null && !suspendEmvStepList.isEmpty()){
			StringBuilder suspendStepListBuilder = new StringBuilder(32);
			for (final String step : suspendEmvStepList){
				suspendStepListBuilder.append(step);
			}
			streamList.add(new ParamData(PARAMETER_ID.P33_00_REQ_SUSPEND_STEP_LIST, suspendStepListBuilder.toString(), 0));
		}

		ERROR_ID error = RbaCallExecutor.INSTANCE.execute(wrapper, MESSAGE_ID.M33_00_EMV_TRANSACTION_INITIATION, streamList, null);

		// A successful initiation calls onTimeout on transactionInitiationListener, and a failed
		// one calls onError with the mapped error.
		if (error == ERROR_ID.RESULT_SUCCESS){
			if (transactionInitiationListener != null){
				transactionInitiationListener.onTimeout();
			}
		}else{
			if (transactionInitiationListener != null){
				IngenicoRbaWrapperError errorDTO = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(error);
				transactionInitiationListener.onError(errorDTO);
			}
		}
		
	}

	/**
	 * Reports to the listener passed in rather than to a field. commandType must be non-null
	 * because its id is read before anything is sent.
	 */
	public void setEmvTagData(IngenicoSetEmvTagDataCommandType commandType, SetEmvTagDataListener listener){

		ArrayList<ParamData>	streamList = new ArrayList<>();

		streamList.add(new ParamData(PARAMETER_ID.P33_09_REQ_STATUS, "00", 0));
		streamList.add(new ParamData(PARAMETER_ID.P33_09_REQ_EMVH_CURRENT_PACKET_NBR, "0", 0));
		streamList.add(new ParamData(PARAMETER_ID.P33_09_REQ_EMVH_PACKET_TYPE, "0", 0));
		streamList.add(new ParamData(PARAMETER_ID.P33_09_REQ_COMMAND_TYPE, commandType.getId(), 0));

		ERROR_ID errorId = RbaCallExecutor.INSTANCE.execute(wrapper, MESSAGE_ID.M33_09_EMV_SET_DATA, streamList, null);

		if (errorId == ERROR_ID.RESULT_SUCCESS){
			if (listener != null){
				listener.onSuccess();
			}
		}else{
			if (listener != null){
				IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
				listener.onError(error);
			}
		}

	}

	public void sendEmvAuthorizationResponse(IngenicoEmvAuthorizationResponse emvAuthorizationResponse){
		
		// The set holds uppercase tag ids already placed in emvList, so the catch-all loop below
		// never sends a tag twice.
		Set<String> processedTags = new TreeSet<>();
		ArrayList<ParamData>	streamList = new ArrayList<>();
		ArrayList<TagParamData>	emvList = new ArrayList<>();
		
		emvList.add(new TagParamData(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, -1, null, 1));

		streamList.add(new ParamData(PARAMETER_ID.P33_04_RES_STATUS,"00",0));
		streamList.add(new ParamData(PARAMETER_ID.P33_04_RES_EMVH_CURRENT_PACKET_NBR,"0",0));
		streamList.add(new ParamData(PARAMETER_ID.P33_04_RES_EMVH_PACKET_TYPE,"0",0));

		// Tag 8A is sent as the UTF-8 bytes of its text, while 91, 71 and 72 are hex-decoded. A
		// value "00" therefore becomes bytes 0x30 0x30 for 8A, but a single 0x00 byte for 91.
		if (emvAuthorizationResponse.hasEmvTag("8A")) {
			emvList.add(new TagParamData(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 0x8a, emvAuthorizationResponse.getEmvTagValue("8A").getBytes(Charset.forName("UTF8")), 2));
			processedTags.add("8A");
		}

		if (emvAuthorizationResponse.hasEmvTag("91")) {
			emvList.add(new TagParamData(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 0x91, HexDataUtil.hexStringToByteArray(emvAuthorizationResponse.getEmvTagValue("91")), 2));
			processedTags.add("91");
		}

		// Add ECR_RESPONSE_AVAILABLE 0x1004 = 4100, set to 1
		emvList.add(new TagParamData(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 0x1004, "1".getBytes(Charset.forName("UTF8")), 2));
		// The non-EMV tag's id is recorded so that the loop below skips it if the response object
		// also carries that id.
		processedTags.add(IngenicoNonEmvTag.ECR_RESPONSE_AVAILABLE.getTagId());

		if (emvAuthorizationResponse.hasEmvTag("71")) {
			emvList.add(new TagParamData(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 0x71, HexDataUtil.hexStringToByteArray(emvAuthorizationResponse.getEmvTagValue("71")), 2));
			processedTags.add("71");
		}
		if (emvAuthorizationResponse.hasEmvTag("72")) {
			emvList.add(new TagParamData(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 0x72, HexDataUtil.hexStringToByteArray(emvAuthorizationResponse.getEmvTagValue("72")), 2));
			processedTags.add("72");
		}

		// Remaining tags are compared in uppercase, so "8a" counts as already sent. Each tag id is
		// parsed as hex, so "9f27" becomes 0x9F27, and its value goes out as UTF-8 text bytes, not
		// hex-decoded. A tag id that is not valid hex throws NumberFormatException out of this
		// method before anything is sent.
		Set<String> allTags = emvAuthorizationResponse.getEmvTags();
		for (String tag :  allTags){
			if (!processedTags.contains(tag.toUpperCase())){
				emvList.add(new TagParamData(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, Integer.valueOf(tag, 16), emvAuthorizationResponse.getEmvTagValue(tag).getBytes(Charset.forName("UTF8")), 2));
				processedTags.add(tag.toUpperCase());
				LOGGER.debug("gonna process this extra tag that was in the emvAuthorizationResponse object: {}", tag);
			}
		}

		for (String tag : processedTags){
			LOGGER.debug("gonna process this tag: {}", tag);
		}

		// The flag set must be non-null. A MAC validation failure flag clears the stored session
		// keys before the response is sent. Every other flag is only logged.
		EnumSet<ECLTransactionProcessingResponseFlag> flags = emvAuthorizationResponse.getAuthorizationResponseFlags();
		if (!flags.isEmpty()) {
			for (ECLTransactionProcessingResponseFlag flag : flags) {
				LOGGER.debug("EMV Auth Response - Received Flag :: {}", flag.name());

				if (flag == ECLTransactionProcessingResponseFlag.AUTH_REQUEST_MAC_VALIDATION_FAILED) {
					configurationHelper.clearSessionKeys();
				} else {
					LOGGER.debug("EMV Auth Response - Received UNHANDLED Flag :: {}", flag.name());
				}
			}
		}

		// Tags go out in list order: the leading entry, then 8A and 91 if present, then the
		// response-available tag, then 71 and 72, then any extras.
		ERROR_ID error = RbaCallExecutor.INSTANCE.execute(wrapper, MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, streamList, emvList);

		LOGGER.debug("emv_auth_response result: {}", error);
		
		if (error == ERROR_ID.RESULT_SUCCESS){
			if (emvAuthorizationListener != null){
				emvAuthorizationListener.onEmvAuthorizationSent();
			}
		}else{
			if (emvAuthorizationListener != null){
				IngenicoRbaWrapperError errorDTO = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(error);
				emvAuthorizationListener.onError(errorDTO);
			}
		}
	}
	
	public void startAmountVerification(IngenicoAmountVerificationRequest amountVerificationRequest){
		// The request must be non-null, since its amount is read before any check.
		ECLMoney finalAmount = amountVerificationRequest.getFinalAmount();
		IngenicoTransactionType transactionType = amountVerificationRequest.getTransactionType();
		
		// A null amount, a zero amount or a null transaction type makes this a silent no-op, with
		// no terminal call and no callback.
		if (finalAmount != null && finalAmount.getAmount() != 0 && transactionType != null){
			String transactionMessage;
			
			// Return, void and void-return each get their own prompt index. Every other
			// transaction type shares the default "390".
			switch (transactionType){
				case RETURN:
					transactionMessage = "392";
					break;
				case VOID:
					transactionMessage = "391";
					break;
				case VOID_RETURN:
					transactionMessage = "393";
					break;
				default:
					transactionMessage = "390";
					break;
			}
			
			ArrayList<ParamData>	paramList = new ArrayList<>();
			// Two element/value pairs follow the form number: PROMPTLINE1 gets the transaction
			// prompt index and PROMPTLINE2 gets the formatted amount text.
			paramList.add(new ParamData(PARAMETER_ID.P24_REQ_FORM_NUMBER, "FENTERIO_AMTV.K3Z", 0));
			
			paramList.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, "PROMPTLINE1",0));
			paramList.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, transactionMessage,0));
			
			final String amountToDisplay = IngenicoCurrencyFormatter.formatMoney(finalAmount);
			paramList.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, "PROMPTLINE2",2));
			paramList.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, amountToDisplay,2));
			
			ERROR_ID error = RbaCallExecutor.INSTANCE.execute(wrapper, MESSAGE_ID.M24_FORM_ENTRY, paramList, null);
			LOGGER.debug("[INGENICO] startConfirmAmount :: {}", error);
			
			// On success the DisconnectListener field receives onDisconnected, and on failure it
			// receives onError.
			if (error == ERROR_ID.RESULT_SUCCESS){
				if (amountVerificationListener != null){
					amountVerificationListener.onDisconnected();
				}
			}else{
				if (amountVerificationListener != null){
					IngenicoRbaWrapperError errorDTO = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(error);
					amountVerificationListener.onError(errorDTO);
				}
			}
		}
	}
	
	public void startPaymentTypeSelection(IngenicoPaymentTypeSelectionRequest paymentTypeSelectionRequest){

		// Prep button IDs
		StringBuilder formContentData = new StringBuilder(96);
		formContentData.append("24."); 
		formContentData.append("FENTERIO_PAY1.K3Z");
		formContentData.append(FS);
		formContentData.append(String.format("TPROMPT6,%s", "6"));

		for (final IngenicoPaymentType type : paymentTypeSelectionRequest.getAllowedPaymentTypes()){
			formContentData.append(FS);
			formContentData.append(String.format("Bbtn%s,S", type.getId().toLowerCase()));
		}

		// The whole layout travels in the form string, and the outcome is reported only through
		// paymentTypeListener.
		ERROR_ID error = sendForm(formContentData.toString(), "FENTERIO_PAY1");

		LOGGER.debug("[INGENICO] startPaymentTypeSelection :: {}", error);

		if (error == ERROR_ID.RESULT_SUCCESS){
			if (paymentTypeListener != null){
				paymentTypeListener.onPaymentTypeSelectionStarted();
			}
		}else{
			if (paymentTypeListener != null){
				IngenicoRbaWrapperError errorDTO = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(error);
				paymentTypeListener.onError(errorDTO);
			}
		}
	}

	public void startAccountTypeSelection(IngenicoAccountTypeSelectionRequest accountTypeSelectionRequest){

		// The account-type screen has a fixed layout: buttons btn1 and btn3 are shown, and nothing
		// from the request changes the string.
		ERROR_ID error = sendForm("24."+"FENTERIO_ACCT.K3Z"+FS+
                "Bbtn1,S"+FS+
                "Bbtn3,S", "FENTERIO_ACCT");

		LOGGER.debug("[INGENICO] startAccountTypeSelection :: {}", error);

		if (error == ERROR_ID.RESULT_SUCCESS){
			if (accountTypeListener != null){
				accountTypeListener.onAccountTypeSelectionStarted();
			}
		}else{
			if (accountTypeListener != null){
				IngenicoRbaWrapperError errorDTO = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(error);
				accountTypeListener.onError(errorDTO);
			}
		}
	}

	public void startGratuityQuickValueSelection(IngenicoGratuityQuickValueSelectionRequest quickValueSelectionRequest){

		// The device check picks between two form layouts. The legacy one sends positional fields,
		// and the other sends named elements with per-button show or hide flags.
		if (configurationHelper.isISC250()) {
			startIscGratuityQuickValueSelection(quickValueSelectionRequest);
		} else {
			startLegacyGratuityQuickValueSelection(quickValueSelectionRequest);
		}
	}

	/**
	 * The entry form logic for devices other than the ISC250.
	 */
	private void startLegacyGratuityQuickValueSelection(IngenicoGratuityQuickValueSelectionRequest quickValueSelectionRequest) {

		// More than one supported language selects the language-capable form variants in
		// getGratuityFormId.
		boolean multipleLanguages = IngenicoConfigurationHolder.getConfigurationHelper()
				.getSupportedLanguagesCount() > 1;

		StringBuilder formContentData = new StringBuilder(96);
		// The legacy layout uses the "35." prefix with a form file from getGratuityFormFileName,
		// while the other branch uses "24.".
		formContentData.append("35.").append( getGratuityFormFileName(multipleLanguages, quickValueSelectionRequest.isCustomEntryAllowed()) );

		//add TBASEAMOUNT
		formContentData.append(FS).append(IngenicoCurrencyFormatter.formatMoney(quickValueSelectionRequest.getBaseAmount()));

		// Generate Gratuity Value and incorporate into the TQUICKVALUEDESC
		List<GratuityQuickValue> quickValues = quickValueSelectionRequest.getQuickValueSelections();
		// When no quick values were supplied, the defaults are added to the list returned by the
		// request, and those are then shown.
		if(quickValues.isEmpty()) {
			quickValues.addAll(GratuityCalculator.getDefaultQuickValues());
		}

		//add count of QUICKVALUE options, capped at 2
		int numValues = quickValues.size();
		// The count field tops out at "2" even though up to three slots are filled below. Three
		// values send "2", and one value sends "1".
		formContentData.append(FS).append((numValues >= 2) ? "2" : String.valueOf(numValues));

		// Percentages are formatted in the default locale with zero or one fraction digit, so 0.2
		// shows as "20%" and 0.183 as "18.3%".
		NumberFormat percentageFormatter = NumberFormat.getPercentInstance();
		percentageFormatter.setMinimumFractionDigits(0);
		percentageFormatter.setMaximumFractionDigits(1);

		StringBuilder dataHolder = new StringBuilder(32);
		StringBuilder percentString = new StringBuilder(8);

		//add QUICKVALUEn for n in [1,2,3]
		for(int i = 0; i < 3; i++) {
			// Exactly three slots are sent. Slots past the number of values, or past three, hold a
			// single space, so the field positions never shift.
			if(i < numValues) {
				// The percentage is rounded to one decimal place with HALF_UP and then divided by
				// 100 for the percent formatter. So 18.25 becomes 18.3, then 0.183, then "18.3%".
				// The slot text then reads "18.3% = " followed by the formatted gratuity amount.
				GratuityQuickValue gratuityQuickValue = quickValues.get(i);

				// Get the percentage string to display
				percentString.append(percentageFormatter.format(GratuityCalculator.calculateGratuityPercentage(gratuityQuickValue, quickValueSelectionRequest.getBaseAmount()).setScale(1, RoundingMode.HALF_UP).divide(BigDecimal.valueOf(100))));
				dataHolder.append(percentString);

				// Add the = value sign here
				dataHolder.append(" = ");

				// Then the dollar amount here
				dataHolder.append(IngenicoCurrencyFormatter.formatMoney(GratuityCalculator.calculateGratuityAmount(gratuityQuickValue, quickValueSelectionRequest.getBaseAmount())));
			} else {
				dataHolder.append(" ");
				percentString.append(" ");
			}

			//append data to form
			formContentData.append(FS).append(dataHolder);

			//reset variables for next step in loop, since no need to create new ones
			dataHolder.setLength(0);
			// Both builders are emptied at the end of each pass so the next slot starts blank.
			percentString.setLength(0);
		}

		// Trailing field separator
		formContentData.append(FS);

		// The form id comes from the same language and custom-entry inputs as the file name, so
		// the two stay paired.
		ERROR_ID error = sendForm(formContentData.toString(), getGratuityFormId(multipleLanguages, quickValueSelectionRequest.isCustomEntryAllowed()));
		LOGGER.debug("[INGENICO] startGratuityQuickValueSelection :: {}", error);

		if (error == ERROR_ID.RESULT_SUCCESS) {
			if (gratuityQuickValueListener != null) {
				gratuityQuickValueListener.onQuickValueEntryStarted();
			}
		} else {
			if (gratuityQuickValueListener != null) {
				IngenicoRbaWrapperError errorDTO = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(error);
				gratuityQuickValueListener.onError(errorDTO);
			}
		}

	}

	/**
	 * The logic that works with ISC250 hardware.
	 */
	private void startIscGratuityQuickValueSelection(IngenicoGratuityQuickValueSelectionRequest quickValueSelectionRequest) {

		// The language count here only controls whether the language button BbtnA is shown.
		boolean multipleLanguages = IngenicoConfigurationHolder.getConfigurationHelper()
				.getSupportedLanguagesCount() > 1;

		StringBuilder formContentData = new StringBuilder(96);
		// On this branch getGratuityFormFileName yields E_GRAT_Q.K3Z, because getGratuityFormId
		// checks the same device flag.
		formContentData.append("24.").append( getGratuityFormFileName(multipleLanguages, quickValueSelectionRequest.isCustomEntryAllowed()) );

		//add TBASEAMOUNT
		formContentData.append(FS)
				.append("TBASEAMOUNT,")
				.append(IngenicoCurrencyFormatter.formatMoney(quickValueSelectionRequest.getBaseAmount()));

		// Generate Gratuity Value and incorporate into the TQUICKVALUEDESC
		List<GratuityQuickValue> quickValues = quickValueSelectionRequest.getQuickValueSelections();
		// As in the legacy branch, an empty selection list is filled with the calculator's
		// defaults.
		if(quickValues.isEmpty()) {
			quickValues.addAll(GratuityCalculator.getDefaultQuickValues());
		}

		NumberFormat percentageFormatter = NumberFormat.getPercentInstance();
		percentageFormatter.setMinimumFractionDigits(0);
		percentageFormatter.setMaximumFractionDigits(1);

		int numValues = quickValues.size();

		StringBuilder labelData = new StringBuilder(32);
		StringBuilder percentString = new StringBuilder(8);

		//add TQUICKVALUEDESCn for n in [1,2,3]
		for(int i = 0; i < 3; i++) {
			// Each slot n = i + 1 adds four fields: QUICKVALUEDESCn, "TQUICKVALUEDESCn,<percent>
			// <amount>", "Bbtnn,S" or "Bbtnn,H", and "Bbtnn,<percent>". Unlike the legacy form
			// there is no cap at two, so up to three values appear and any beyond three are
			// ignored.
			boolean enableGratuityButton = false;
			if(i < numValues) {
				GratuityQuickValue gratuityQuickValue = quickValues.get(i);

				// Get the % string
				percentString.append(percentageFormatter.format(GratuityCalculator.calculateGratuityPercentage(gratuityQuickValue, quickValueSelectionRequest.getBaseAmount()).setScale(1, RoundingMode.HALF_UP).divide(BigDecimal.valueOf(100))));
				// The percentage uses the same one-decimal HALF_UP rounding and division by 100 as
				// the legacy branch. It is kept in its own builder because it is sent again as the
				// button value.
				labelData.append(percentString);

				// Put a space to set the amount
				labelData.append(" ");

				// Add the amount
				labelData.append(IngenicoCurrencyFormatter.formatMoney(GratuityCalculator.calculateGratuityAmount(gratuityQuickValue, quickValueSelectionRequest.getBaseAmount())));

				// Button should be enabled
				enableGratuityButton = true;
			} else {
				// An empty slot gets a space label and a hidden button, because
				// enableGratuityButton stays false.
				labelData.append(" ");
				percentString.append(" ");
			}

			//append the QUICKVALUEDESC[n] (n in 1-3)
			formContentData.append(FS).append("QUICKVALUEDESC").append(i+1);

			//append the TQUICKVALUEDESC[n],<data> to form, and erase the label data
			formContentData.append(FS)
					.append("TQUICKVALUEDESC").append(i+1).append(",")
					.append(labelData);
			// The label is cleared right after use. percentString is cleared later, only after it
			// has also been written as the button value.
			labelData.delete(0, labelData.length());

			// Add the Button Id field
			formContentData.append(FS)
					.append("Bbtn").append(i+1).append(",")
					.append(enableGratuityButton ? "S" : "H");

			// Add the BbtnX,<value> in percentage
			formContentData.append(FS)
					.append("Bbtn").append(i+1).append(",")
					.append(percentString);
			percentString.delete(0, percentString.length()); // And erase for next item

		}

		// Button 4 is added only when custom entry is allowed. Otherwise the string has no btn4
		// entry at all.
		if (quickValueSelectionRequest.isCustomEntryAllowed()) { // Show the custom entry button
			formContentData.append(FS)
					.append("Bbtn").append(4).append(",")
					.append("S");
		}

		// Button A is shown only when multiple languages are supported
		formContentData.append(FS)
				.append("BbtnA").append(",")
				.append(multipleLanguages ? "S" : "H");


		// The form id is fixed here and matches what getGratuityFormId returns on this device.
		ERROR_ID error = sendForm(formContentData.toString(), "E_GRAT_Q");
		LOGGER.debug("[INGENICO] startGratuityQuickValueSelection :: {}", error);

		if (error == ERROR_ID.RESULT_SUCCESS) {
			if (gratuityQuickValueListener != null) {
				gratuityQuickValueListener.onQuickValueEntryStarted();
			}
		} else {
			if (gratuityQuickValueListener != null) {
				IngenicoRbaWrapperError errorDTO = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(error);
				gratuityQuickValueListener.onError(errorDTO);
			}
		}

	}
		
	public void startChangeLanguage(IngenicoChangeLanguageRequest languageRequest) {

		// Each language button is shown ("S") or hidden ("H") according to the request. English,
		// Spanish and French map to buttons 1, 2 and 3.
		ERROR_ID error = sendForm("24.E_LANG.K3Z"+
						FS+(languageRequest.isLanguageSupported(ECLLanguageCode.ENGLISH) ? "Bbtn1,S" : "Bbtn1,H")+
						FS+(languageRequest.isLanguageSupported(ECLLanguageCode.SPANISH) ? "Bbtn2,S" : "Bbtn2,H")+
						FS+(languageRequest.isLanguageSupported(ECLLanguageCode.FRENCH) ? "Bbtn3,S" : "Bbtn3,H"), "E_LANG");

		LOGGER.debug("[INGENICO] startChangeLanguage :: {}", error);

		// onLanguageChanged fires when the language form is sent successfully. The customer's
		// choice is not read in this method.
		if (error == ERROR_ID.RESULT_SUCCESS){
			if (languageListener != null){
				languageListener.onLanguageChanged();
			}
		}else{
			if (languageListener != null){
				IngenicoRbaWrapperError errorDTO = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(error);
				languageListener.onError(errorDTO);
			}
		}
	}
	
	public void startGratuityCustomValueEntry(IngenicoGratuityCustomValueEntryRequest customValueEntryRequest){
		
		// The anonymous listener forwards numeric-input results to gratuityCustomValueListener,
		// reading that field when the callback runs. Input length runs from 0 to 10 characters.
		startNumericInput( new NumericInputListener() {
			
			@Override
			public void onSuccess() {
				if (gratuityCustomValueListener != null){
					gratuityCustomValueListener.onCustomValueEntered();
				}
			}
			
			@Override
			public void onError(IngenicoRbaWrapperError error) {
				if (gratuityCustomValueListener != null){
					gratuityCustomValueListener.onError(error);
				}
			}
			
		}, "19",
		"22", 
		0, 10, "E_GRAT_CUS.K3Z");
	}
	
	public void startGratuityValueVerification(IngenicoGratuityValueVerificationRequest verifyRequest){
		
		ECLMoney baseAmount = verifyRequest.getBaseAmount();
		ECLMoney gratuityAmount = verifyRequest.getGratuityAmount();
		BigDecimal gratuityPercentage = verifyRequest.getGratuityPercentage();
		ECLMoney finalAmount = verifyRequest.getFinalAmount();
		
		// All four values must be present. If any is null, InvalidOperationParameters is reported
		// and no form is sent.
		if (baseAmount != null && gratuityAmount != null && gratuityPercentage != null && finalAmount != null){
			
			NumberFormat percentageFormatter = NumberFormat.getPercentInstance();
			percentageFormatter.setMinimumFractionDigits(0);
			percentageFormatter.setMaximumFractionDigits(1);
			
			String formName = "E_GRAT_CNF.K3Z";
			
			// The form is filled with element/value pairs in this order: base amount, total with
			// gratuity, gratuity amount, then gratuity percentage.
			ArrayList<ParamData>	paramList = new ArrayList<>();

			//****
			// base amount
			//****
			paramList.add(new ParamData(PARAMETER_ID.P24_REQ_FORM_NUMBER, formName, 0));
			
			paramList.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, "BASEAMOUNT",2));
			String baseAmountStr = IngenicoCurrencyFormatter.formatMoney(baseAmount);
			paramList.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, baseAmountStr,2));
			
			//****
			// total amount
			//****
			paramList.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, "AMOUNTTOTALWITHGRATUITY",2));
			String amountTotalWithGratuity = IngenicoCurrencyFormatter.formatMoney(finalAmount);
			paramList.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, amountTotalWithGratuity,2));
			
			//****
			// gratuity amount
			//****
			
			String gratuityAmountStr = String.format("%s", IngenicoCurrencyFormatter.formatMoney(gratuityAmount));
			paramList.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, "AMOUNTGRATUITY",2));			
			paramList.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, gratuityAmountStr,2));
			
			//****
			// gratuity percentage
			//****
			
			String gratuityPercentageStr = String.format("%s", percentageFormatter.format(gratuityPercentage.divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_UP)));
			// The percentage is divided by 100 at scale 4 with HALF_UP and then formatted to at
			// most one fraction digit. So 18.333 becomes 0.1833 and shows "18.3%", and 20 becomes
			// 0.2000 and shows "20%".
			paramList.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, "PERCENTAGEGRATUITY",2));			
			paramList.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, gratuityPercentageStr,2));				
			
			ERROR_ID error = RbaCallExecutor.INSTANCE.execute(wrapper, MESSAGE_ID.M24_FORM_ENTRY, paramList, null);
			LOGGER.debug("[INGENICO] startGratuityValueVerification :: {}", error);
			
			if (error == ERROR_ID.RESULT_SUCCESS){
				if (gratuityVerificationListener != null){
					gratuityVerificationListener.onValueVerificationStarted();
				}
			}else{
				if (gratuityVerificationListener != null){
					IngenicoRbaWrapperError errorDTO = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(error);
					gratuityVerificationListener.onError(errorDTO);
				}
			}
		} else {
			if (gratuityVerificationListener != null){
				gratuityVerificationListener.onError(IngenicoRbaWrapperError.GeneralError.InvalidOperationParameters);
			}
		}
	}
		
	public IngenicoEmvStatus getEmvStatus(){
		ArrayList<ParamData>	streamList = new ArrayList<>();

		// Same three-field header as the other M33 requests.
		streamList.add(new ParamData(PARAMETER_ID.P33_01_REQ_STATUS,"00",2));
		streamList.add(new ParamData(PARAMETER_ID.P33_01_REQ_EMVH_CURRENT_PACKET_NBR,"0",2));
		streamList.add(new ParamData(PARAMETER_ID.P33_01_REQ_EMVH_PACKET_TYPE,"0",2));

		ERROR_ID error = RbaCallExecutor.INSTANCE.execute(wrapper, MESSAGE_ID.M33_01_EMV_STATUS, streamList, null);
		
		// The status is parsed by IngenicoEmvStatusReader only after a successful M33.01. On
		// failure an empty IngenicoEmvStatus is returned instead of null, so callers cannot tell
		// failure apart by a null check.
		if (error == ERROR_ID.RESULT_SUCCESS){
			IngenicoEmvStatusReader emvStatusReader = new IngenicoEmvStatusReader();
			return emvStatusReader.readEmvStatus();
		}
		
		return new IngenicoEmvStatus();
	}
	
	/**
	 * Static so it can run without an instance, for example from the ready-to-start chain. The
	 * reason code is fixed at "0000".
	 */
	public static void setTerminalOffline(IngenicoRbaWrapper wrapper, TerminalOfflineListener listener){
		ArrayList<ParamData>	streamList = new ArrayList<>();
		streamList.add(new ParamData(PARAMETER_ID.P00_REQ_REASON_CODE,"0000",0));
		
		ERROR_ID error = RbaCallExecutor.INSTANCE.execute(wrapper, MESSAGE_ID.M00_OFFLINE, streamList, null);

		if (error == ERROR_ID.RESULT_SUCCESS){
			if (listener != null){
				listener.onSuccess();
			}
		}else{
			if (listener != null){
				IngenicoRbaWrapperError errorDTO = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(error);
				listener.onError(errorDTO);
			}
		}
	}
	
	/**
	 * Sends M10 with the clear-line-display field set to "1". The listener is passed per call.
	 */
	public void hardResetTerminal(HardResetListener listener){
		ArrayList<ParamData>	streamList = new ArrayList<>();
		streamList.add(new ParamData(PARAMETER_ID.P10_REQ_CLEAR_LINE_DISPLAY, "1", 0));
		
		ERROR_ID error = RbaCallExecutor.INSTANCE.execute(wrapper, MESSAGE_ID.M10_HARD_RESET, streamList, null);

		if (error == ERROR_ID.RESULT_SUCCESS){
			if (listener != null){
				listener.onSuccess();
			}
		}else{
			if (listener != null){
				IngenicoRbaWrapperError errorDTO = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(error);
				listener.onError(errorDTO);
			}
		}
	}
	
	/**
	 * softResetType must be non-null, because its id is read. A line-items reset also clears the
	 * user runtime variable through IngenicoVariables before M15 is sent. Other reset types skip
	 * that step.
	 */
	public static void softResetTerminal(IngenicoRbaWrapper wrapper, IngenicoSoftResetType softResetType, SoftResetCallback listener){

		if (softResetType == IngenicoSoftResetType.LINE_ITEMS_RESET){
			IngenicoVariables.clearUserRuntimeVariable(wrapper);
		}
		
		ArrayList<ParamData>	streamList = new ArrayList<>();
		streamList.add(new ParamData(PARAMETER_ID.P15_REQ_RESET_TYPE, softResetType.getId(), 0));

		ERROR_ID error = RbaCallExecutor.INSTANCE.execute(wrapper, MESSAGE_ID.M15_SOFT_RESET, streamList, null);

		if (error == ERROR_ID.RESULT_SUCCESS){
			if (listener != null){
				listener.onSuccess();
			}
		}else{
			if (listener != null){
				IngenicoRbaWrapperError errorDTO = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(error);
				listener.onError(errorDTO);
			}
		}
		
	}
	
	/**
	 * M11 is sent with no parameters. Undefined_Empty is returned unless the call succeeds, in
	 * which case the indicator is looked up from the P11 status field.
	 */
	public IngenicoStatusIndicator getStatusIndicator(){
		
		IngenicoStatusIndicator indicator = IngenicoStatusIndicator.Undefined_Empty;
		
		ERROR_ID error = RbaCallExecutor.INSTANCE.execute(wrapper, MESSAGE_ID.M11_STATUS, null, null);
		
		if (error == ERROR_ID.RESULT_SUCCESS){
			indicator = IngenicoStatusIndicator.getStatusIndicatorById(RbaOperation.getStringParam(PARAMETER_ID.P11_RES_STATUS_INDICATOR));
		}
		
		return indicator;
		
	}
	
	public void startAmountEntry(long amount){
		
		// %03d pads to at least three digits, so 5 becomes "005" and 12345 stays "12345". Amounts
		// of 1,000,000,000 or more exceed nine characters and are rejected as AmountTooLarge
		// without a terminal call.
		String amountStr = String.format("%03d", Long.valueOf(amount));
		long numberOfCharacters = amountStr.length();
		
		if (numberOfCharacters < 3){
			if (amountListener != null){
				amountListener.onError(IngenicoRbaWrapperError.AmountVerificationError.AmountTooSmall);
			}
		}else if (numberOfCharacters > 9){
			if (amountListener != null){
				amountListener.onError(IngenicoRbaWrapperError.AmountVerificationError.AmountTooLarge);
			}
		}else{
			ArrayList<ParamData>	streamList = new ArrayList<>();
			streamList.add(new ParamData(PARAMETER_ID.P13_REQ_AMOUNT, null, 1));
			streamList.add(new ParamData(PARAMETER_ID.P13_REQ_AMOUNT, amountStr, 0));
			// Cashback is always sent as "0000".
			streamList.add(new ParamData(PARAMETER_ID.P13_REQ_CASHBACK, "0000", 0));
			
			ERROR_ID error = RbaCallExecutor.INSTANCE.execute(wrapper, MESSAGE_ID.M13_AMOUNT, streamList, null);
			
			// The AbortListener field receives onAbort when the amount is accepted, and onError
			// otherwise.
			if (error == ERROR_ID.RESULT_SUCCESS){
				if (amountListener != null){
					amountListener.onAbort();
				}
			}else{
				if (amountListener != null){
					IngenicoRbaWrapperError errorDTO = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(error);
					amountListener.onError(errorDTO);
				}
			}
		}
	}
	
	public void setTransactionType(IngenicoTransactionType transactionType){
		LOGGER.info("IngenicoOperation::setTransactionType - Setting to value [{}]", transactionType);
		
		// A null type reports TransactionTypeInvalidOrNotSpecified without contacting the
		// terminal. On success the RetryListener field receives onRetry.
		if (transactionType != null){
			ArrayList<ParamData>	streamList = new ArrayList<>();
			streamList.add(new ParamData(PARAMETER_ID.P14_REQ_TXN_TYPE, transactionType.getId(), 0));
			
			ERROR_ID error = RbaCallExecutor.INSTANCE.execute(wrapper, MESSAGE_ID.M14_SET_TXN_TYPE, streamList, null);
			
			if (error == ERROR_ID.RESULT_SUCCESS){
				if (transactionTypeListener != null){
					transactionTypeListener.onRetry();
				}
			}else{
				if (transactionTypeListener != null){
					IngenicoRbaWrapperError errorDTO = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(error);
					transactionTypeListener.onError(errorDTO);
				}
			}
		} else {
			if (transactionTypeListener != null){
				transactionTypeListener.onError(IngenicoRbaWrapperError.TransactionError.TransactionTypeInvalidOrNotSpecified);
			}
		}
	}
	
	public void setPaymentType(IngenicoPaymentType paymentType, ECLMoney requestAmount, boolean allowPaymentTypeOverride){
		ArrayList<ParamData>	streamList = new ArrayList<>();
		streamList.add(new ParamData(PARAMETER_ID.P04_REQ_PAYMENT_TYPE, paymentType.getId(), 0));
		// Allowing override sends force flag "0", and forbidding it sends "1". The amount is sent
		// as the raw minor-unit long, so 1234 becomes "1234", without the padding used in
		// startAmountEntry. Both paymentType and requestAmount must be non-null.
		streamList.add(new ParamData(PARAMETER_ID.P04_REQ_FORCE_PAYMENT_TYPE, allowPaymentTypeOverride ? "0" : "1", 0));
		streamList.add(new ParamData(PARAMETER_ID.P04_REQ_AMOUNT, Long.toString(requestAmount.getAmount()), 0));
		
		ERROR_ID error = RbaCallExecutor.INSTANCE.execute(wrapper, MESSAGE_ID.M04_SET_PAYMENT_TYPE, streamList, null);
		
		if (error == ERROR_ID.RESULT_SUCCESS){
			if (paymentListener != null){
				paymentListener.onBusy();
			}
		}else{
			if (paymentListener != null){
				IngenicoRbaWrapperError errorDTO = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(error);
				paymentListener.onError(errorDTO);
			}
		}
	}
	
	public void startSignature(){
		ArrayList<ParamData>	streamList = new ArrayList<>();
		// Prompt index "165" and form SIGN.K3Z are fixed. The signature data itself is not read
		// here.
		streamList.add(new ParamData(PARAMETER_ID.P20_REQ_PROMPT_INDEX,"165",0));
		streamList.add(new ParamData(PARAMETER_ID.P20_REQ_FORM_NAME,"SIGN.K3Z",0));
		
		ERROR_ID error = RbaCallExecutor.INSTANCE.execute(wrapper, MESSAGE_ID.M20_SIGNATURE, streamList, null);
		
		if (error == ERROR_ID.RESULT_SUCCESS){
			if (signatureListener != null){
				signatureListener.onSignatureReady();
			}
		}else{
			if (signatureListener != null){
				IngenicoRbaWrapperError errorDTO = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(error);
				signatureListener.onError(errorDTO);
			}
		}
	}
	
	public static void showPredefinedMessage(IngenicoRbaWrapper wrapper, IngenicoShowPredefinedMessageRequest showPredefinedMessageRequest, IngenicoRbaWrapperOperationListener listener){

		if (showPredefinedMessageRequest != null && showPredefinedMessageRequest.getPredefinedMessageType() != null){

			// "2" is the index used by PROCESSING and any unlisted type, which fall through to the
			// default case.
			String textIndex = "2";
			Integer displayTime;

			String formName = "MSG.K3Z";

			// Each message type picks its prompt index and its own default display time.
			// DEVICE_UPDATING also switches to MSGTHICK.K3Z and puts literal text in place of an
			// index.
			switch (showPredefinedMessageRequest.getPredefinedMessageType()){
				case REMOVE_CARD:
					textIndex =	"292";
					displayTime = IngenicoPredefinedMessageType.REMOVE_CARD.getDisplayTime();
					break;
				case TXN_CANCELLED:
					textIndex =	"23";
					displayTime = IngenicoPredefinedMessageType.TXN_CANCELLED.getDisplayTime();
					break;
				case TXN_APPROVED:
					textIndex =	"21";
					displayTime = IngenicoPredefinedMessageType.TXN_APPROVED.getDisplayTime();
					break;
				case TXN_DECLINED:
					textIndex =	"22";
					displayTime = IngenicoPredefinedMessageType.TXN_DECLINED.getDisplayTime();
					break;
				case WAIT_PLEASE:
					textIndex =	"172";
					displayTime = IngenicoPredefinedMessageType.WAIT_PLEASE.getDisplayTime();
					break;
				case AUTHORIZING:
					textIndex =	"309";
					displayTime = IngenicoPredefinedMessageType.AUTHORIZING.getDisplayTime();
					break;
				case THANK_YOU:
					textIndex =	"394";
					displayTime = IngenicoPredefinedMessageType.THANK_YOU.getDisplayTime();
					break;
				case DEVICE_UPDATING:
					formName = "MSGTHICK.K3Z";
					textIndex = "Update in Progress... Do Not Disconnect!";
					displayTime = IngenicoPredefinedMessageType.DEVICE_UPDATING.getDisplayTime();
					break;
				case PROCESSING:
				default:
					displayTime = IngenicoPredefinedMessageType.PROCESSING.getDisplayTime();
					break;
			}

			// A display time in the request, when non-null, overrides the type's default.
			Integer reqDisplayTime = showPredefinedMessageRequest.getDisplayTime();
			if (reqDisplayTime != null){
				displayTime = reqDisplayTime;
			}

			// A display time of -1 is sent as "0", and any other value as its decimal string.
			// TXN_APPROVED with a time of 3 produces "24.MSG.K3Z<FS>TPROMPTLINE1,21<FS>t,3".
			final String tParam = displayTime == -1 ? "0" : displayTime.toString();
			final String formattedString = new StringBuilder("24.")
											.append(formName)
											.append(FS)
											.append("TPROMPTLINE1,")
											.append(textIndex)
											.append(FS)
											.append("t,")
											.append(tParam)
					.toString();
			ERROR_ID error = RbaCallExecutor.INSTANCE.executeByName(wrapper, formattedString, false);

			// Results reach the listener as onShowPredefinedMessageSuccess or
			// onShowPredefinedMessageFailure. A null request or message type is reported as
			// MessageTypeNotProvided.
			if (listener != null){
				if (error != ERROR_ID.RESULT_SUCCESS){
					listener.onShowPredefinedMessageFailure(IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(error));
				}else {
					listener.onShowPredefinedMessageSuccess();
				}
			}	

		}else{
			if (listener != null){
				listener.onShowPredefinedMessageFailure(IngenicoRbaWrapperError.PredefinedMessageError.MessageTypeNotProvided);
			}	
		}
	}
	
	public static void playBeep(IngenicoRbaWrapper wrapper, IngenicoBeepType beepType){
		ArrayList<ParamData>	streamList = new ArrayList<>();
		streamList.add(new ParamData(PARAMETER_ID.P51_REQ_TONE, beepType.getTone(), 0));
		streamList.add(new ParamData(PARAMETER_ID.P51_REQ_TIME, beepType.getDuration(), 0));
		// The returned ERROR_ID is not inspected, so a failed beep goes unreported.
		RbaCallExecutor.INSTANCE.execute(wrapper, MESSAGE_ID.M51_BEEP, streamList, null);
	}
	
	public void startGenericConfirmation(IngenicoGenericConfirmationRequest genericConfirmationRequest){
		
		StringBuilder formContentData = new StringBuilder(100);
		// TPROMPTLINE1 carries whatever getPromptIdOrText returns, either a prompt index or
		// literal text.
		formContentData.append("24.E_GEN_CNF.K3Z").append(FS).append("TPROMPTLINE1").append(',').append(genericConfirmationRequest.getPromptIdOrText());

		// Buttons are appended in the map's key iteration order, each as "Bbtn<id>,<value>". A map
		// entry "2" to "S" adds FS + "Bbtn2,S".
		for (final String buttonId : genericConfirmationRequest.getButtonIdToPromptMap().keySet()){
			formContentData.append(FS).append(String.format("Bbtn%s,%s", buttonId, genericConfirmationRequest.getButtonIdToPromptMap().get(buttonId)));		
		}

		ERROR_ID error = sendForm(formContentData.toString(), "E_GEN_CNF");

		LOGGER.debug("[INGENICO] showGenericConfirmation :: {}", error);

		// onConfirmed signals only that the form was sent. The button actually pressed is not read
		// here.
		if (error == ERROR_ID.RESULT_SUCCESS){
			if (genericConfirmationListener != null){
				genericConfirmationListener.onConfirmed();
			}
		}else{
			if (genericConfirmationListener != null){
				IngenicoRbaWrapperError errorDTO = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(error);
				genericConfirmationListener.onError(errorDTO);
			}
		}
	}
	
	private void startNumericInput(NumericInputListener numericInputListener, String promptIdx, String formatSpecifier, int minCharacters, int maxCharacters, String formSpecificIdx){
		
		ArrayList<ParamData>	streamList = new ArrayList<>();
		streamList.add(new ParamData(PARAMETER_ID.P21_REQ_PROMPT_INDEX, promptIdx, 0));
		streamList.add(new ParamData(PARAMETER_ID.P21_REQ_FORMAT_SPECIFIER, formatSpecifier, 0));
		// Minimum and maximum lengths are zero-padded to two digits, so 0 becomes "00" and 10
		// becomes "10". A value of 100 or more yields three digits.
		streamList.add(new ParamData(PARAMETER_ID.P21_REQ_MIN_INPUT_LENGTH, String.format("%02d", Integer.valueOf(minCharacters)), 0));
		streamList.add(new ParamData(PARAMETER_ID.P21_REQ_MAX_INPUT_LENGTH, String.format("%02d", Integer.valueOf(maxCharacters)), 0));
		streamList.add(new ParamData(PARAMETER_ID.P21_REQ_DISPLAY_CHAR, "0", 0));
		
		// The form-specific index is optional. Passing null leaves the parameter out.
		if (formSpecificIdx != null){
			streamList.add(new ParamData(PARAMETER_ID.P21_REQ_FORM_SPECIFIC_INDEX, formSpecificIdx, 0));
		}
		
		ERROR_ID error = RbaCallExecutor.INSTANCE.execute(wrapper, MESSAGE_ID.M21_NUMERIC_INPUT, streamList, null);
		
		if (error == ERROR_ID.RESULT_SUCCESS){
			if (numericInputListener != null){
				numericInputListener.onSuccess();
			}
		}else{
			if (numericInputListener != null){
				IngenicoRbaWrapperError errorDTO = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(error);
				numericInputListener.onError(errorDTO);
			}
		}
	}
	
	/**
	 * All form-based screens go through executeByName with false, and formData must already hold
	 * the "24." or "35." prefix, the form file and the FS-separated entries.
	 */
	private ERROR_ID sendForm(String formData, String formName){
		return RbaCallExecutor.INSTANCE.executeByName(wrapper, formData, false);
	}
	
	/**
	 * onStarted fires before the M11 request, which asks for the current form name with "01". On
	 * success the form name, display text and status indicator are read and combined into one
	 * IngenicoGetStatusResponse.
	 */
	private void queryStatus(StatusQueryListener listener) {
		if (listener != null) {
			listener.onStarted();
		}

		ArrayList<ParamData> paramList = new ArrayList<ParamData>();
		paramList.add(new ParamData(PARAMETER_ID.P11_REQ_GET_CURRENT_FORM_NAME, "01", 0));

		ERROR_ID error = RbaCallExecutor.INSTANCE.execute(wrapper, MESSAGE_ID.M11_STATUS, paramList, null);

		if (error == ERROR_ID.RESULT_SUCCESS) {
			if (listener != null) {
				String formName = RbaOperation.getStringParam(PARAMETER_ID.P11_RES_CURRENT_FORM_NAME);
				String statusText = RbaOperation.getStringParam(PARAMETER_ID.P11_RES_CURRENT_DISPLAY_TEXT);
				IngenicoStatusIndicator indicator = IngenicoStatusIndicator.getStatusIndicatorById(RbaOperation.getStringParam(PARAMETER_ID.P11_RES_STATUS_INDICATOR));
				IngenicoGetStatusResponse resp = new IngenicoGetStatusResponse(indicator, formName, statusText);
				listener.onStatusReceived(resp);
			}
		} else {
			if (listener != null) {
				listener.onError(IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(error));
			}
		}
	}
	
	/**
	 * Reports in two stages: the ERROR_ID of the exchange first, then the P80 status. The MAC
	 * value is read only when that status is SUCCESS, and any other status maps to a MAC-specific
	 * error. Key problems detected before sending come back as RbaWrapperException and reach
	 * onError with that exception's error.
	 */
	public void startMacValueCalculation(IngenicoMacValueCalculationRequest request, MacValueCalculationListener listener) {
		if (listener != null) {
			listener.onStarted();
		}

		try {
			final ERROR_ID error = doMacValueCalculation(request.getMacKeyIndex(), request.getSessionKey(), request.getMacData(), request.isDataPreEncoded());

			LOGGER.debug("[INGENICO] startMacValueCalculation :: {}", error);

			if (error == ERROR_ID.RESULT_SUCCESS) {
				if (listener != null) {
					final String statusId = RbaOperation.getStringParam(PARAMETER_ID.P80_RES_STATUS);
					IngenicoMacValueCalculationResponseStatus status = IngenicoMacValueCalculationResponseStatus.getStatusById(statusId);
					if (status == IngenicoMacValueCalculationResponseStatus.SUCCESS) {
						String value = RbaOperation.getStringParam(PARAMETER_ID.P80_RES_MAC_VALUE);
						IngenicoMacValueCalculationResponse resp = new IngenicoMacValueCalculationResponse(value);
						listener.onSuccess(resp);
					} else {
						listener.onError(IngenicoRbaErrorMapper.convertMacValueCalculationErrorToWrapperError(status));
					}
				}
				
			} else {
				if (listener != null){
					listener.onError(IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(error));
				}
			}
		} catch (RbaWrapperException ex) {
			if (listener != null) {
				listener.onError(ex.getError());
			}
		}
	}
	
	public void startMacValueVerification(IngenicoMacValueVerificationRequest request, MacValueVerificationListener listener) {
		if (listener != null) {
			listener.onStarted();
		}

		// A blank original MAC stops the method with OriginalMacValueNotInvalid before any
		// terminal call. onStarted has already fired by then.
		if (!TextUtils.isNotBlank(request.getOriginalMacValue())) {
			if (listener != null) {
				listener.onError(IngenicoRbaWrapperError.MacSecurityError.OriginalMacValueNotInvalid);
			}

			return;
		}
		try {
			final ERROR_ID error = doMacValueCalculation(request.getMacKeyIndex(), request.getSessionKey(), request.getMacData(), request.isDataPreEncoded());

			LOGGER.debug("[INGENICO] startMacValueCalculation :: {}", error);

			if (error == ERROR_ID.RESULT_SUCCESS) {
				if (listener != null) {
					final String statusId = RbaOperation.getStringParam(PARAMETER_ID.P80_RES_STATUS);
					IngenicoMacValueCalculationResponseStatus status = IngenicoMacValueCalculationResponseStatus.getStatusById(statusId);
					if (status == IngenicoMacValueCalculationResponseStatus.SUCCESS) {
						String value = RbaOperation.getStringParam(PARAMETER_ID.P80_RES_MAC_VALUE);

						// Comparison is exact and case-sensitive, so "AB12" and "ab12" do not
						// match. A mismatch is still delivered through onSuccess with verified set
						// to false.
						boolean verified = request.getOriginalMacValue().equals(value);
						IngenicoMacValueVerificationResponse resp = new IngenicoMacValueVerificationResponse(verified);
						listener.onSuccess(resp);
					} else {
						listener.onError(IngenicoRbaErrorMapper.convertMacValueCalculationErrorToWrapperError(status));
					}
				}

			} else {
				if (listener != null) {
					listener.onError(IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(error));
				}
			}
		} catch (RbaWrapperException ex) {
			if (listener != null) {
				listener.onError(ex.getError());
			}
		}
	}
	
	public void startPinSessionKeyLoad(IngenicoPinSessionKeyLoadRequest request, PinSessionKeyLoadListener listener) {
		if (listener != null) {
			listener.onStarted();
		}

		// A blank session key is rejected with InvalidOperationParameters before anything is sent.
		if (!TextUtils.isNotBlank(request.getSessionKey())) {
			if (listener != null) {
				listener.onError(IngenicoRbaWrapperError.GeneralError.InvalidOperationParameters);
			}

			return;
		}

		ArrayList<ParamData> paramList = new ArrayList<ParamData>();
		paramList.add(new ParamData(PARAMETER_ID.P03_REQ_SESSION_KEY, request.getSessionKey(), 0));

		ERROR_ID error = RbaCallExecutor.INSTANCE.execute(wrapper, MESSAGE_ID.M03_SET_SESSION_KEY, paramList, null);

		LOGGER.debug("[INGENICO] startPinSessionKeyLoad :: {}", error);

		if (error == ERROR_ID.RESULT_SUCCESS) {
			if (listener != null) {
				final String statusId = RbaOperation.getStringParam(PARAMETER_ID.P03_RES_SESSION_KEY_STATUS);
				IngenicoPinSessionKeyLoadResponseStatus status = IngenicoPinSessionKeyLoadResponseStatus.getStatusById(statusId);
				// Only a SUCCESS status counts as loaded. Any other status id, including one the
				// enum lookup does not recognize, is reported as LoadFailure.
				if (status == IngenicoPinSessionKeyLoadResponseStatus.SUCCESS) {
					listener.onKeyLoaded();
				} else {
					listener.onError(IngenicoRbaWrapperError.PinSecurityError.LoadFailure);
				}
			}
			
		} else {
			if (listener != null){
				listener.onError(IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(error));
			}
		}
	}
	
	private ERROR_ID doMacValueCalculation(int macKeyIndex, String sessionKey, String macData, boolean isDataPreEncoded) throws RbaWrapperException {
		// keyLength starts at -1 and becomes 1 or 2 once the hex key's length has been checked.
		int keyLength = -1;

		// -1 = the value wasn't set, assume key index 9 is valid and supported
		if (macKeyIndex == -1) {
			macKeyIndex = 9;
		}

		// A session key was not given, this is OK as long as it has been previously loaded
		if (!TextUtils.isNotBlank(sessionKey)) {
			// With no key in the request, the previously loaded MAC session key is used. If none
			// is loaded, the method throws MacSessionKeyNotLoaded before building any request.
			if (!configurationHelper.isMacSessionKeyLoaded()) {
				throw new RbaWrapperException(IngenicoRbaWrapperError.MacSecurityError.MacSessionKeyNotLoaded);
			}

			sessionKey = configurationHelper.getMacSessionKey();
		}

		// Check that the hex-encoded string representing the key is the correct size
		if (TextUtils.isNotBlank(sessionKey)) {
			// Length is counted in hex characters: 16 characters is an 8-byte key and 32 is a
			// 16-byte key. Any other length, such as 24, throws MacSessionKeyLengthInvalid.
			switch (sessionKey.length()) {
				case 16:
					keyLength = 1; // single length
					break;
				case 32:
					keyLength = 2; // double length
					break;
				default:
					throw new RbaWrapperException(IngenicoRbaWrapperError.MacSecurityError.MacSessionKeyLengthInvalid);
			}
		}

		ArrayList<ParamData> paramList = new ArrayList<ParamData>();
		paramList.add(new ParamData(PARAMETER_ID.P80_REQ_MASTER_KEY_IDX, Integer.toString(macKeyIndex), 0));
		paramList.add(new ParamData(PARAMETER_ID.P80_REQ_ENCR_MAC_SESSION_KEY, sessionKey, 0));
		paramList.add(new ParamData(PARAMETER_ID.P80_REQ_SESSION_KEY_LENGTH, Integer.toString(keyLength), 0));

		// encode the data unless it is already encoded
		if (!isDataPreEncoded) {
			// Raw data is converted to UTF-8 bytes and run through DataEncoder.encode with false.
			// Data flagged as pre-encoded is sent exactly as given.
			macData = DataEncoder.encode(macData.getBytes(Charset.forName("UTF-8")), false);
		}
		
		paramList.add(new ParamData(PARAMETER_ID.P80_REQ_MAC_DATA, macData, 0));

		// Only the ERROR_ID is returned. Callers read the P80 status and MAC value from the
		// response right after this call.
		ERROR_ID error = RbaCallExecutor.INSTANCE.execute(wrapper, MESSAGE_ID.M80_MAC_CALCULATION, paramList, null);
		LOGGER.debug("[INGENICO] doMacValueCalculation :: {}", error);
		return error;
	}

	/**
	 * Obtain the appropriate card input form name, given the number of languages supported
	 * and the device types in use.
	 *
	 * @param languagesSupported we only load select card input forms if more than 1 language is supported
	 * @param refId specifies the ID (string) of the card device(s) in use, e.g., used as "CHM"
	 * @return the name of the card input form to use, or Null if the form should not be used
	 */
	private String getCardInputFormName(final int languagesSupported, final String refId, final boolean
			languageSelectionForbidden) {

		// If forbidden, simply return null
		if (languageSelectionForbidden) {
			return null;
		}

		// If less than two languages, there's no need for a form
		if (languagesSupported <= 1) {
			return null; // not needed, so return null
		}

		// Return form name for supported card types
		String formName;
		// Each form name depends on the exact enable string. For example, two languages with "CS"
		// give E_LCSCOD.K3Z. Any string containing "H", the empty string and any other combination
		// return null, so no form parameter is sent.
		switch (refId) {
			case "C": formName = "E_LCCOD.K3Z"; break;
			case "S": formName = "E_LSCOD.K3Z"; break;
			case "M": formName = "E_LSWIPE.K3Z"; break;
			case "CS": formName = "E_LCSCOD.K3Z"; break;
			case "CM": formName = "E_CLSWIPE.K3Z"; break;
			case "MS": formName = "E_ELSWIPE.K3Z"; break;
			case "CMS": formName = "E_CELSWIPE.K3Z"; break;
			case "CH": // Fall through
			case "CHM": // Fall through
			case "CHS": // Fall through
			case "CHMS": // Fall through
			case "HS": // Fall through
			case "H": // Fall through
			default: // Fall through
				formName = null; // not needed, so return null
		}

		return formName;
	}

	/**
	 * Returns the name of the gratuity <em>form file</em> (in Ingenico parlance), based on
	 * whether there are multiple languages and if custom amount entry is allowed, as well
	 * as the currently attached Ingenico device (either legacy units or ISC250).
	 */
	private String getGratuityFormFileName(final boolean multipleLanguages, final boolean customEntryAllowed) {

		// Adds the ".K3Z" extension to the id, so the legacy single-language, no-custom-entry case
		// gives E_GRAT_Q_B.K3Z.
		return getGratuityFormId(multipleLanguages, customEntryAllowed) + ".K3Z";
	}

	/**
	 * Returns the base name of the gratuity <em>form file</em>, based on whether there
	 * are multiple languages and if custom amount entry is allowed.
	 */
	private String getGratuityFormId(final boolean multipleLanguages, final boolean customEntryAllowed) {

		// The ISC250 processes gratuity selection quite differently
		if (configurationHelper.isISC250()) {
			// On this device the same id is used for all four language and custom-entry
			// combinations.
			return "E_GRAT_Q";

		} else {
			// The legacy ids cover four cases: multi-language with custom entry gives E_GRAT_Q_A,
			// multi-language without it gives E_GRAT_Q_L, single language with custom entry gives
			// E_GRAT_Q_O, and single language without it gives E_GRAT_Q_B.
			if (multipleLanguages) {
				return customEntryAllowed ? "E_GRAT_Q_A" : "E_GRAT_Q_L";
			} else {
				return customEntryAllowed ? "E_GRAT_Q_O" : "E_GRAT_Q_B";
			}
		}
	}

	/**
	 * Attempts to return the card reader to the state where it is ready to accept transactions:
	 * sets the terminal offline and then performs a line items soft reset, logging the outcome.
	 */
	public static synchronized void putCardReaderInReadyToStartMode(final IngenicoRbaWrapper wrapper) {

		// Both static synchronized entry points lock the class monitor. The nested call to the
		// listener variant re-enters the same lock, and enableRefreshStatus runs again there.
		wrapper.enableRefreshStatus();

		// The supplied callback only logs the soft reset outcome, so callers of this method learn
		// nothing about success or failure.
		putCardReaderInReadyToStartModeWithListener(wrapper, new SoftResetCallback() {
			@Override
			public void onError(IngenicoRbaWrapperError error) {
				LOGGER.error( "IngenicoOperation::putCardReaderInReadyToStartMode::onTerminalSoftResetFailure() {}", error);

			}

			@Override
			public void onSuccess() {
				LOGGER.info( "IngenicoOperation::putCardReaderInReadyToStartMode::onTerminalSoftResetStarted()" );
			}
		});
	}

	/**
	 * Use this to soft reset the card reader, but provide a {@link SoftResetCallback} if you want
	 * to know whether the soft reset failed or not.
	 *
	 * @param listener a notification when the soft reset completes.
	 */
	public static synchronized void putCardReaderInReadyToStartModeWithListener(final IngenicoRbaWrapper wrapper, final SoftResetCallback listener) {

		wrapper.enableRefreshStatus();

		// The soft reset runs from both the success and the error branch, so failing to go offline
		// does not stop the reset. The callbacks run synchronously inside setTerminalOffline, so
		// the whole chain finishes under the class lock.
		setTerminalOffline(wrapper, new TerminalOfflineListener() {
			@Override
			public void onError(IngenicoRbaWrapperError error) {
				LOGGER.error( "IngenicoOperation::putCardReaderInReadyToStartMode::onSetTerminalOfflineFailure() {}", error);

				softResetTerminal(wrapper, IngenicoSoftResetType.LINE_ITEMS_RESET, listener);
			}

			@Override
			public void onSuccess() {
				LOGGER.info( "IngenicoOperation::putCardReaderInReadyToStartMode::onSetTerminalOfflineStarted()" );

				softResetTerminal(wrapper, IngenicoSoftResetType.LINE_ITEMS_RESET, listener);
			}
		});
	}

	public static void registerResponseParameters(final MESSAGE_ID message){
		int startIndex = -1;
		int endIndex = -1;
		
		// Each listed message maps to an inclusive range of PARAMETER_ID ordinals. The range
		// covers whatever constants are declared between the two bounds, so changing the enum
		// order changes which parameters are read. M10 uses a single-parameter range.
		switch (message){
		case M04_SET_PAYMENT_TYPE:
			startIndex = PARAMETER_ID.P04_RES_FORCE_PAYMENT_TYPE.ordinal();
			endIndex = PARAMETER_ID.P04_RES_AMOUNT.ordinal();
			break;
		case M09_SET_ALLOWED_PAYMENT:
			startIndex = PARAMETER_ID.P09_RES_CARD_TYPE.ordinal();
			endIndex = PARAMETER_ID.P09_RES_CARD_STATUS.ordinal();
			break;
		case M10_HARD_RESET:
			startIndex = PARAMETER_ID.P10_RES_DESTINATION.ordinal();
			endIndex = PARAMETER_ID.P10_RES_DESTINATION.ordinal();
			break;
		case M20_SIGNATURE:
			startIndex = PARAMETER_ID.P20_RES_STATUS.ordinal();
			endIndex = PARAMETER_ID.P20_RES_DATA.ordinal();
			break;
		case M21_NUMERIC_INPUT:
			startIndex = PARAMETER_ID.P21_RES_EXIT_TYPE.ordinal();
			endIndex = PARAMETER_ID.P21_RES_INPUT_DATA.ordinal();
			break;
		case M23_CARD_READ:
			startIndex = PARAMETER_ID.P23_RES_EXIT_TYPE.ordinal();
			endIndex = PARAMETER_ID.P23_RES_TRACK3.ordinal();
			break;
		case M24_FORM_ENTRY:
			startIndex = PARAMETER_ID.P24_RES_EXIT_TYPE.ordinal();
			endIndex = PARAMETER_ID.P24_RES_BUTTON_STATE.ordinal();
			break;
		case M31_PIN_ENTRY:
			startIndex = PARAMETER_ID.P31_RES_STATUS.ordinal();
			endIndex = PARAMETER_ID.P31_RES_PIN_DATA.ordinal();
			break;
		case M33_00_EMV_TRANSACTION_INITIATION:
			startIndex = PARAMETER_ID.P33_00_RES_STATUS.ordinal();
			endIndex = PARAMETER_ID.P33_00_RES_EMVH_PACKET_TYPE.ordinal();
			break;
		case M33_02_EMV_TRANSACTION_PREPARATION_RESPONSE:
			startIndex = PARAMETER_ID.P33_02_RES_STATUS.ordinal();
			endIndex = PARAMETER_ID.P33_02_RES_EMV_TAG.ordinal();
			break;
		case M33_04_EMV_AUTHORIZATION_RESPONSE:
			startIndex = PARAMETER_ID.P33_04_RES_STATUS.ordinal();
			endIndex = PARAMETER_ID.P33_04_RBA_EMVH_PACKET_TYPE.ordinal();
			break;
		case M33_05_EMV_AUTHORIZATION_CONFIRMATION:
			startIndex = PARAMETER_ID.P33_05_RES_STATUS.ordinal();
			endIndex = PARAMETER_ID.P33_05_RES_EMV_TAG.ordinal();
			break;
		case M33_06_EMV_TERMINATE:
			startIndex = PARAMETER_ID.P33_06_RES_STATUS.ordinal();
			endIndex = PARAMETER_ID.P33_06_RES_ERROR_NBR.ordinal();
			break;
		case M33_07_EMV_TERMINAL_CAPABILITIES:
			startIndex = PARAMETER_ID.P33_07_RES_STATUS.ordinal();
			endIndex = PARAMETER_ID.P33_07_RES_EMV_TAG.ordinal();
			break;
		case M33_08_EMV_SET_VARIABLES:
			startIndex = PARAMETER_ID.P33_08_RES_STATUS.ordinal();
			endIndex = PARAMETER_ID.P33_08_RES_EMVH_PACKET_TYPE.ordinal();
			break;
		case M33_09_EMV_SET_DATA:
			startIndex = PARAMETER_ID.P33_09_RES_STATUS.ordinal();
			endIndex = PARAMETER_ID.P33_09_RES_EMVH_PACKET_TYPE.ordinal();
			break;
		case M33_10_EMV_GET_DATA:
			startIndex = PARAMETER_ID.P33_10_RES_STATUS.ordinal();
			endIndex = PARAMETER_ID.P33_10_RES_EMV_TAG.ordinal();
			break;
		case M35_MENU:
			startIndex = PARAMETER_ID.P35_RES_STATUS.ordinal();
			endIndex = PARAMETER_ID.P35_RES_ID.ordinal();
			break;
		case M50_AUTHORIZATION:
			startIndex = PARAMETER_ID.P50_RES_PIN_PAD_SERIAL_NUM.ordinal();
			endIndex = PARAMETER_ID.P50_RES_PROMPT_INDEX_NUM.ordinal();
			break;
		case M58_DISCOVER_DEVICES:
			startIndex = PARAMETER_ID.P58_RES_SERIAL_NUMBER.ordinal();
			endIndex = PARAMETER_ID.P58_RES_IP_ADDRESS.ordinal();
			break;
		case RAW_PINPAD_RESPONSE:
			startIndex = PARAMETER_ID.RAW_REQUEST_DATA.ordinal();
			endIndex = PARAMETER_ID.RAW_PINPAD_RESPONSE_DATA.ordinal();
			break;
		default:
			break;
		}
		
		// Unlisted messages keep both bounds at -1 and read nothing. The index check keeps the
		// loop inside values().
		if (startIndex != -1 && endIndex != -1){
			IngenicoParameterReader parameterReader = new IngenicoParameterReader();
			PARAMETER_ID[] parameterIds = PARAMETER_ID.values();
			
			for (int i = startIndex; i <= endIndex; i++){
				if (i >= 0 && i < parameterIds.length){
					parameterReader.readParameter(parameterIds[i]);
				}
			}	
		}	

	}
	
	public static ByteArrayOutputStream retrieveFile(IngenicoRbaWrapper wrapper, String fileName) {

		MESSAGE_ID messageId = MESSAGE_ID.M65_RETRIEVE_FILE;

		int totalBlocks	= 0;
		// nCurBlock is -1 until the first response, so the first request sends record type "1" and
		// every later request sends "0".
		int nCurBlock	= -1;

		ByteArrayOutputStream fileData = new ByteArrayOutputStream();

		boolean bIssueRequest = true;

		while (bIssueRequest) {
			ArrayList<ParamData>	streamList = new ArrayList<ParamData>();
			// The requested file name is always prefixed with "/HOST/".
			streamList.add(new ParamData(PARAMETER_ID.P65_REQ_FILE_NAME,	"/HOST/" + fileName, 0));
			streamList.add(new ParamData(PARAMETER_ID.P65_REQ_DATA_TYPE,	"0", 0));
			streamList.add(new ParamData(PARAMETER_ID.P65_REQ_RECORD_TYPE,	nCurBlock == -1 ? "1" : "0", 0));

			// The loop ends unless the next block is explicitly requested below. A failed execute
			// or a result other than "0" stops it and returns the blocks gathered so far, possibly
			// none.
			bIssueRequest = false;

			ERROR_ID error = RbaCallExecutor.INSTANCE.execute(wrapper, messageId, streamList, null);

			if (error == ERROR_ID.RESULT_SUCCESS) {
				String result	= RbaOperation.getStringParam(PARAMETER_ID.P65_RES_RESULT);
				String data		= RbaOperation.getStringParam(PARAMETER_ID.P65_RES_DATA);
				// Both block counters are parsed with Integer.parseInt, so a non-numeric value
				// throws NumberFormatException out of this method.
				totalBlocks		= Integer.parseInt(RbaOperation.getStringParam(PARAMETER_ID.P65_RES_TOTAL_NUMBER_OF_BLOCKS));
				nCurBlock		= Integer.parseInt(RbaOperation.getStringParam(PARAMETER_ID.P65_RES_BLOCK_NUMBER));
				RbaOperation.getStringParam(PARAMETER_ID.P65_RES_CRC);
				RbaOperation.getStringParam(PARAMETER_ID.P65_RES_DATA_TYPE);

				if (result.compareTo("0") == 0) {
					try {
						// The block text is converted with the platform default charset before
						// being appended.
						fileData.write( data.getBytes() );
					}
					catch (IOException e) {
						e.printStackTrace();
						// On an IOException the method returns null rather than partial data.
						fileData = null;
						break;
					}

					// Fetching continues while the reported block number differs from the total.
					// With 3 total blocks, blocks 1 and 2 trigger another request and block 3 ends
					// the loop.
					if (totalBlocks != nCurBlock)
						bIssueRequest = true;
				}
			}
		}

		return fileData;
	}
}
