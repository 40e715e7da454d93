/*
 * Drives the device's numeric-entry screen for a custom gratuity amount and turns the reply into
 * money in the base amount's currency. start wires an IngenicoOperation back to this object,
 * setAmount supplies the base amount, and onEnter sends an entry request built from that amount.
 * Both start and setAmount must come before onEnter. handleMessage then reads the numeric-input
 * exit status and reports either the parsed amount or a mapped error to the listener.
 */
package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.terminal.ingenico.IngenicoNumericInputExitStatus;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityCustomValueEntryRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityCustomValueEntryResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.gratuity.listener.CustomValueEntryListener;
import com.fenterio.terminal.ingenico.gratuity.listener.GratuityCustomValueListener;
import com.ingenico.rba_sdk.MESSAGE_ID;
import com.ingenico.rba_sdk.PARAMETER_ID;

public class CustomValueEntryState extends BaseGratuityState implements GratuityCustomValueListener { 

	private CustomValueEntryListener callback = null;
	private ECLMoney amount = null;
	private IngenicoOperation operation = null;
	
	public void start(IngenicoRbaWrapper wrapper, CustomValueEntryListener listener) {
		callback = listener;
		operation = new IngenicoOperation(wrapper);
		operation.setGratuityCustomValueListener(this);
	}
	
	@Override
	public GratuityFlowState getState() {
		return GratuityFlowState.VALUE_CUSTOM_ENTRY;
	}

    @Override
    public void onEnter() {
        showCustomEntry();
    }
	
	/**
	 * The base amount is used twice: it builds the entry request, and it gives the parsed reply
	 * its currency code.
	 */
	public void setAmount(ECLMoney amount) {
		this.amount = amount;
	}

	@Override
	public void handleMessage(MESSAGE_ID messageId) {
		if (messageId == MESSAGE_ID.M21_NUMERIC_INPUT) {
			String gratuityCustomEntryExitTypeId = RbaOperation.getStringParam(PARAMETER_ID.P21_RES_EXIT_TYPE);
			IngenicoNumericInputExitStatus exitStatus = IngenicoNumericInputExitStatus.getExitStatusById(gratuityCustomEntryExitTypeId);
			// Both an Enter press and a base64-encoded input exit count as success. In the base64
			// case the input data is not read, so the amount falls back to zero.
			if ((exitStatus == IngenicoNumericInputExitStatus.ENTER_PRESSED || exitStatus == IngenicoNumericInputExitStatus.INPUT_BASE64_ENCODED)) {
			    String customAmount = null;
				if (exitStatus != IngenicoNumericInputExitStatus.INPUT_BASE64_ENCODED) {
					customAmount = RbaOperation.getStringParam(PARAMETER_ID.P21_RES_INPUT_DATA);
				}
				// Blank or missing input becomes zero. For example, an entry of "250" becomes an
				// ECLMoney of 250 with the base currency code. Non-digit input makes Long.valueOf
				// throw NumberFormatException out of this method.
				if (customAmount == null || customAmount.trim().isEmpty()) {
					customAmount = "0";
				}
				ECLMoney parsed = new ECLMoney(amount.getCurrencyCode(), Long.valueOf(customAmount));
				IngenicoGratuityCustomValueEntryResponse rsp = new IngenicoGratuityCustomValueEntryResponse(parsed);
				callback.onResponse(rsp);
			} else {
				// Every other exit status is passed to the mapper and reported to the listener as
				// an error.
				IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertNumericInputErrorToWrapperError(exitStatus);
				callback.onError(error);
			}
		} else {
			handleUnhandled(messageId);
		}
		
	}
	
	private void showCustomEntry() {
		IngenicoGratuityCustomValueEntryRequest request = new IngenicoGratuityCustomValueEntryRequest(amount);
		operation.startGratuityCustomValueEntry(request);
	}
	
	@Override
	public void onError(IngenicoRbaWrapperError error) {
		callback.onError(error);		
	}

	@Override
	public void onStarted() {
		callback.onStatus(IngenicoRbaWrapperStatus.GRATUITY_CUSTOM_VALUE_ENTRY_STARTED);	
	}
}
