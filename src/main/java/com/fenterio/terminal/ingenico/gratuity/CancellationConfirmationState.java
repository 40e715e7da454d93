/*
 * Runs the device prompt that asks whether to cancel gratuity entry, and turns the device's
 * form-entry reply into a yes or no answer for the gratuity flow. start stores the listener and
 * builds an IngenicoOperation that reports back through this object's onStarted and onError.
 * onEnter then sends the prompt, so start has to come first. Device messages arrive later through
 * handleMessage, which reads the exit type and key id and sends either a cancellation response or
 * a mapped error to the same listener.
 */
package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoShowFormExitStatus;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listeners.GenericConfirmationListener;
import com.fenterio.terminal.ingenico.dto.IngenicoGenericConfirmationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityCancellationConfirmationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.gratuity.listener.CancellationConfirmationListener;
import com.ingenico.rba_sdk.MESSAGE_ID;
import com.ingenico.rba_sdk.PARAMETER_ID;

public class CancellationConfirmationState extends BaseGratuityState implements GenericConfirmationListener {


    /**
     * Receives every outcome of this state: a status when the prompt starts, a response for a
     * recognised key, or an error. It stays null until start is called.
     */
    private CancellationConfirmationListener callback = null;
    private IngenicoOperation operation = null;

    public void start(IngenicoRbaWrapper wrapper, CancellationConfirmationListener listener) {
        callback = listener;
        operation = new IngenicoOperation(wrapper);
        operation.setGenericConfirmationListener(this);
    }

    @Override
    public GratuityFlowState getState() {
        return GratuityFlowState.CANCELLATION_CONFIRMATION;
    }

    @Override
    public void onEnter() {
        showConfirmationPrompt();
    }

    @Override
    public void handleMessage(MESSAGE_ID messageId) {
		if (messageId == MESSAGE_ID.M24_FORM_ENTRY) {
			// Only form-entry messages carry this prompt's answer. The exit type is read first
			// because the key id is used only on a successful exit.
			String exitTypeId = RbaOperation.getStringParam(PARAMETER_ID.P24_RES_EXIT_TYPE);
			IngenicoShowFormExitStatus exitStatus = IngenicoShowFormExitStatus
					.getExitStatusById(exitTypeId);
			if (exitStatus == IngenicoShowFormExitStatus.SUCCESS) {
				String keyId = RbaOperation.getStringParam(PARAMETER_ID.P24_RES_KEYID);
				// Key id "R", in any case, means the cancellation was confirmed, so the response
				// carries true. "L" and the escape-character key both carry false, and any other
				// key id sends nothing.
				if ("R".equalsIgnoreCase(keyId)) {
					callback.onResponse(new IngenicoGratuityCancellationConfirmationResponse(true));
				} else if ("L".equalsIgnoreCase(keyId)) {
					callback.onResponse(new IngenicoGratuityCancellationConfirmationResponse(false));
				} else if ("\u001b"
						.equalsIgnoreCase(keyId)) {
					callback.onResponse(new IngenicoGratuityCancellationConfirmationResponse(false));
				}
			} else if (!"8".equals(exitTypeId)) {
				IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertShowFormErrorToWrapperError(exitStatus);
				callback.onError(error);
			}
		} else {
			handleUnhandled(messageId);
		}
	}

    /**
     * The prompt and both button labels are given as ids for the device to resolve, not as literal
     * text.
     */
    private void showConfirmationPrompt() {
        IngenicoGenericConfirmationRequest request = new IngenicoGenericConfirmationRequest();
        request.setPromptIdOrText("378");
        request.setButtonNegative("136");
        request.setButtonPositive("135");
        operation.startGenericConfirmation(request);
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        callback.onError(error);
    }

    @Override
    public void onStarted() {
        callback.onStatus(IngenicoRbaWrapperStatus.GRATUITY_CANCELLATION_CONFIRMATION_STARTED);
    }
}
