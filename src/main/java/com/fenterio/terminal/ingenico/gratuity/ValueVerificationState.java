/*
 * Runs the gratuity verification step on the device. The caller sets the original amount, the tip
 * and the total, then calls start with the wrapper and a listener; onEnter then builds one
 * verification request from those fields and hands it to an IngenicoOperation. Form-entry messages
 * from the device come in through handleMessage and become a yes/no response or an error on the
 * listener. Start and error events from the operation come back through this object, which
 * forwards them to the same listener. start must run before onEnter or handleMessage, because
 * listener and transactionFlow stay null until then.
 */
package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoShowFormExitStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityValueVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityValueVerificationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.gratuity.listener.ValueVerificationFlowListener;
import com.fenterio.terminal.ingenico.gratuity.listener.ValueVerificationListener;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.ingenico.rba_sdk.MESSAGE_ID;
import com.ingenico.rba_sdk.PARAMETER_ID;

import java.math.BigDecimal;

/**
 * Handles gratuity value verification on the device.
 * 
 *
 */
public class ValueVerificationState extends BaseGratuityState implements ValueVerificationFlowListener {
	/**
	 * Receives every result and status from this state; it is null until start runs.
	 */
	private ValueVerificationListener listener = null;
	
	/**
	 * These values are read only when onEnter sends the request, so the setters must be called
	 * before entering the state.
	 */
	private ECLMoney originalAmount = null;
	private ECLMoney tipAmount = null;
	private BigDecimal tipPercent = null;
	private ECLMoney totalAmount = null;
	
	private IngenicoOperation transactionFlow = null;
	
	public void start(IngenicoRbaWrapper rbaWrapper, ValueVerificationListener listener) {
		this.listener = listener;
		
		// Each start call makes a new operation and registers this state with it, so its started
		// and error events reach onValueVerificationStarted and onError.
		this.transactionFlow = new IngenicoOperation(rbaWrapper);
		this.transactionFlow.setGratuityVerificationListener(this);
	}
	
	@Override
	public GratuityFlowState getState() {
		return GratuityFlowState.VERIFY_VALUE;
	}
	
	@Override
	public void onEnter() {
		sendRequest();
	}
	
	public void setOriginalAmount(ECLMoney originalAmount) {
		this.originalAmount = originalAmount;
	}
	
	public void setTip(ECLMoney tipAmount, BigDecimal tipPercent) {
		this.tipAmount = tipAmount;
		this.tipPercent = tipPercent;
	}
	
	public void setTotalAmount(ECLMoney totalAmount) {
		this.totalAmount = totalAmount;
	}
	
	@Override
	public void handleMessage(MESSAGE_ID msgId) {
		// Only form-entry messages are acted on; the base class logs every other message at debug
		// level.
		if (msgId == MESSAGE_ID.M24_FORM_ENTRY) {
			String exitType = RbaOperation.getStringParam(PARAMETER_ID.P24_RES_EXIT_TYPE);
			IngenicoShowFormExitStatus exitTypeEnum = IngenicoShowFormExitStatus.getExitStatusById(exitType);
			
			if (exitTypeEnum == IngenicoShowFormExitStatus.SUCCESS) {
				String keyId = RbaOperation.getStringParam(PARAMETER_ID.P24_RES_KEYID);
				
				// Y and N are compared case-insensitively; any other key on a successful exit
				// produces no callback.
				if ("Y".equalsIgnoreCase(keyId))
					listener.onResponse(new IngenicoGratuityValueVerificationResponse(true));
				else if ("N".equalsIgnoreCase(keyId))
					listener.onResponse(new IngenicoGratuityValueVerificationResponse(false));
				else if ("\u001b".equalsIgnoreCase(keyId)) // escape key cancels the verification
					listener.onError(IngenicoRbaWrapperError.AmountVerificationError.CancelledOnDevice);
			} else if (!"8".equals(exitType)) {
				// Failed exits other than type 8 are mapped to a wrapper error; type 8 produces no
				// callback.
				IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertShowFormErrorToWrapperError(exitTypeEnum);
				listener.onError(error);
			}
		} else {
			handleUnhandled(msgId);
		}
	}
	
	/**
	 * Sends a request to verify a previous gratuity amount selected or entered.
	 */
	private void sendRequest() {
		// The fields are passed as they stand, including any that were never set.
		IngenicoGratuityValueVerificationRequest request = new IngenicoGratuityValueVerificationRequest(originalAmount, tipAmount, tipPercent, totalAmount);
		
		transactionFlow.startGratuityValueVerification(request);
	}
	
	@Override
	public void onError(IngenicoRbaWrapperError error) {
		listener.onError(error);
	}
	
	@Override
	public void onValueVerificationStarted() {
		listener.onStatus(IngenicoRbaWrapperStatus.GRATUITY_VALUE_VERIFICATION_STARTED);
	}
	
}
