package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoShowFormExitStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityQuickValueSelectionRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityQuickValueSelectionResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.gratuity.listener.QuickValueFlowListener;
import com.fenterio.terminal.ingenico.gratuity.listener.QuickValueSelectionListener;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.util.GratuityQuickValueUtil;
import com.ingenico.rba_sdk.MESSAGE_ID;
import com.ingenico.rba_sdk.PARAMETER_ID;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles gratuity quick value selection on the device.
 * 
 *
 */
public class QuickValueSelectionState extends BaseGratuityState implements QuickValueFlowListener {
	
	/**
	 * Logger named after this class, so the "Gratuity QVal" errors below are attributed to it.
	 */
	private static final Logger log = LoggerFactory.getLogger(QuickValueSelectionState.class);
	
	/**
	 * Receives every outcome of this state. It is set by start, which must run before onEnter or
	 * any device message, since both use it without a null check.
	 */
	private QuickValueSelectionListener listener = null;
	
	private ECLMoney amount = null;
	private final List<GratuityQuickValue> quickValues = new ArrayList<>();
	private boolean customAllowed = true;
	
	/**
	 * Created in start and registered so that request errors and the started event are routed back
	 * to this state.
	 */
	private IngenicoOperation transactionFlow = null;
	
	/**
	 * Binds this state to a device connection. Must be called before onEnter, because sendRequest
	 * and the message handlers use the operation and listener built here.
	 */
	public void start(IngenicoRbaWrapper rbaWrapper, QuickValueSelectionListener listener) {
		this.listener = listener;
		
		this.transactionFlow = new IngenicoOperation(rbaWrapper);
		this.transactionFlow.setGratuityQuickValueListener(this);
	}
	
	@Override
	public GratuityFlowState getState() {
		return GratuityFlowState.QUICK_VALUE_SELECTION;
	}
	
	@Override
	public void onEnter() {
		sendRequest();
	}
	
	public void setAmount(ECLMoney amount) {
		this.amount = amount;
	}
	
	/**
	 * Copies the given list, so later changes to the caller's list have no effect. Null or empty
	 * leaves the list empty, which makes sendRequest fall back to the default quick values.
	 */
	public void setQuickValues(List<GratuityQuickValue> quickValues) {
		this.quickValues.clear();
		
		if (quickValues != null && !quickValues.isEmpty())
			this.quickValues.addAll(quickValues);
	}
	
	public void setCustomAllowed(boolean customAllowed) {
		this.customAllowed = customAllowed;
	}
	
	@Override
	public void handleMessage(MESSAGE_ID msgId) {
		switch (msgId) {
		case M24_FORM_ENTRY:
			// The user interacted with the show form screen displayed on the device with the keypad buttons.
			handleFormEntry();
			break;
		case M35_MENU:
			// The user interacted with the menu screen displayed on the device and selected an option.
			// The provided options correspond to the quick value selections that were sent in the request.
			handleMenuResponse();
			break;
		default:
			handleUnhandled(msgId);
		}
	}
	
	/**
	 * Converts the text-based menu selection from the device into an enumerated {@link IngenicoGratuityQuickValueSelection} and returns it back to the caller.
	 */
	private void handleMenuResponse() {
		// Status "0" is a menu choice, "1" a button press and "2" a cancel. Any other status is
		// reported as a general error. A null status or choice id makes the String switch throw
		// NullPointerException.
		String status = RbaOperation.getStringParam(PARAMETER_ID.P35_RES_STATUS);
		String choiceId = RbaOperation.getStringParam(PARAMETER_ID.P35_RES_ID);
		
		switch (status) {
		case "0": {
			// a menu option was chosen
			switch (choiceId) {
			// Only choice ids 1 to 3 are mapped; any other id is reported as a cancellation.
			case "1":
				listener.onResponse(new IngenicoGratuityQuickValueSelectionResponse(IngenicoGratuityQuickValueSelection.OPTION_1));
				break;
				
			case "2":
				listener.onResponse(new IngenicoGratuityQuickValueSelectionResponse(IngenicoGratuityQuickValueSelection.OPTION_2));
				break;
				
			case "3":
				listener.onResponse(new IngenicoGratuityQuickValueSelectionResponse(IngenicoGratuityQuickValueSelection.OPTION_3));
				break;
				
			default:
				log.error("Gratuity QVal - unknown choice selected");
				
				listener.onError(IngenicoRbaWrapperError.GratuityFlowError.CancelledQuickValueSelectionOnDevice);
			}
			
			break;
		}
		case "1": {
			// a button was pressed
			switch (choiceId) {
				// In the menu, button "D" selects custom entry, while the form screen below uses
				// key "C" for the same choice.
				case "A":
					listener.onAccept();
					
					break;
					
				case "D":
					listener.onResponse(new IngenicoGratuityQuickValueSelectionResponse(IngenicoGratuityQuickValueSelection.CUSTOM));
					
					break;
					
				default:
					log.error("Gratuity QVal - unknown button selected");
					
					listener.onError(IngenicoRbaWrapperError.GratuityFlowError.CancelledQuickValueSelectionOnDevice);
			}
			
			break;
		}
		case "2": {
			// the menu was cancelled
			listener.onError(IngenicoRbaWrapperError.GratuityFlowError.CancelledQuickValueSelectionOnDevice);
			
			break;
		}
		default:
			listener.onError(IngenicoRbaWrapperError.GeneralError.GeneralError);
		}
	}
	
	/**
	 * Converts the text-based form selection from the device into an enumerated {@link IngenicoGratuityQuickValueSelection} and
	 * returns it back to the caller.
	 */
	private void handleFormEntry() {
		String exitType = RbaOperation.getStringParam(PARAMETER_ID.P24_RES_EXIT_TYPE);
		IngenicoShowFormExitStatus exitTypeEnum = IngenicoShowFormExitStatus.getExitStatusById(exitType);
		
		// Only a successful exit carries a key id; other exit types go to the error path without
		// reading it.
		if (exitTypeEnum == IngenicoShowFormExitStatus.SUCCESS) {
			String keyId = RbaOperation.getStringParam(PARAMETER_ID.P24_RES_KEYID);
			
			switch (keyId) {
			case "A":
				listener.onAccept();
				
				break;
				
			case "1":
				listener.onResponse(new IngenicoGratuityQuickValueSelectionResponse(IngenicoGratuityQuickValueSelection.OPTION_1));
				
				break;
				
			case "2":
				listener.onResponse(new IngenicoGratuityQuickValueSelectionResponse(IngenicoGratuityQuickValueSelection.OPTION_2));
				
				break;
				
			case "3":
				listener.onResponse(new IngenicoGratuityQuickValueSelectionResponse(IngenicoGratuityQuickValueSelection.OPTION_3));
				
				break;
				
			case "C":
				listener.onResponse(new IngenicoGratuityQuickValueSelectionResponse(IngenicoGratuityQuickValueSelection.CUSTOM));
				
				break;
				
			// Unrecognised keys are treated as a cancellation, as in the menu handler.
			default:
				listener.onError(IngenicoRbaWrapperError.GratuityFlowError.CancelledQuickValueSelectionOnDevice);
			}
		} else {
			// exit type 8 is reported as a general error
			if ("8".equals(exitType)) {
				listener.onError(IngenicoRbaWrapperError.GeneralError.GeneralError);
			} else {
				// Every non-success exit other than "8" is translated by the mapper.
				IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertShowFormErrorToWrapperError(exitTypeEnum);
				listener.onError(error);
			}
		}
	}
	
	/**
	 * Sends a request to provide gratuity quick value selection options to choose from on the device.
	 */
	private void sendRequest() {
		// Quick values given through setQuickValues take precedence. With none, the defaults from
		// GratuityQuickValueUtil are sent instead.
		IngenicoGratuityQuickValueSelectionRequest request = new IngenicoGratuityQuickValueSelectionRequest(amount, customAllowed);
		
		if (!this.quickValues.isEmpty())
			request.addQuickValueSelections(this.quickValues);
		else
			request.addQuickValueSelections(GratuityQuickValueUtil.getDefaultQuickValues());
		
		transactionFlow.startGratuityQuickValueSelection(request);
	}
	
	/**
	 * Errors raised by the operation are passed unchanged to the state's listener.
	 */
	@Override
	public void onError(IngenicoRbaWrapperError error) {
		listener.onError(error);
	}
	
	@Override
	public void onQuickValueEntryStarted() {
		listener.onStatus(IngenicoRbaWrapperStatus.GRATUITY_QUICK_VALUE_ENTRY_STARTED);
	}
	
}
