/*
 * Shared executor that sends one message to the card reader through CardReaderConnection. On IO,
 * timeout or not-connected errors it reconnects once and resends the message. For IP-based
 * connections it mutes connection notifications to outside listeners during the call and turns
 * them back on afterwards. It also disconnects if the final result is not success.
 */
package com.fenterio.terminal.ingenico.operation;

import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.commerce.rbaconnector.TagParamData;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.CardReaderConnection;
import com.ingenico.rba_sdk.ERROR_ID;
import com.ingenico.rba_sdk.MESSAGE_ID;

import java.util.List;

public class RbaCallExecutor {

	/**
	 * Only instance, since the constructor is private.
	 */
	public static final RbaCallExecutor INSTANCE = new RbaCallExecutor();
	
	private RbaCallExecutor() {
		
	}

	/**
	 * With attemptRetry false, the first result is returned as it is; execute always passes true.
	 */
	public ERROR_ID executeWithRetry(IngenicoRbaWrapper wrapper, MESSAGE_ID messageId, List<ParamData> input, List<TagParamData> tagInput, boolean attemptRetry) {
		
		// keep outside listeners from seeing connection changes while the call runs
		if (wrapper.getCurrentConnectivitySettings().isIPBased()) {
			wrapper.setAllowConnectionNotificationsForOutsideListeners(false);
		}
		
		ERROR_ID result = CardReaderConnection.INSTANCE.processMessage(messageId, input, tagInput);
		
		if (attemptRetry) {
			// on connection failures, reconnect and try once more
			switch (result) {
				case RESULT_ERROR_IO_COMMUNICATION:
				case RESULT_ERROR_TIMEOUT:
				case RESULT_ERROR_NOT_CONNECTED:
					// The message is resent only if the reconnect succeeds; otherwise the original
					// error is returned. Any other error code gets no retry.
					if (wrapper.disconnectAndConnectPinPad(true)) {
						result = CardReaderConnection.INSTANCE.processMessage(messageId, input, tagInput);
					}
					break;
			}
		}
		
		if (wrapper.getCurrentConnectivitySettings().isIPBased()) {
			// Notifications are turned back on before the disconnect that follows a failure, not
			// after it.
			wrapper.setAllowConnectionNotificationsForOutsideListeners(true);
			if (result != ERROR_ID.RESULT_SUCCESS) {
				wrapper.disconnect(false);
			}
		}
		
		return result;
	}
	
	public ERROR_ID execute(IngenicoRbaWrapper wrapper, MESSAGE_ID messageId, List<ParamData> input, List<TagParamData> tagInput) {
		return executeWithRetry(wrapper, messageId, input, tagInput, true);
	}

	/**
	 * Follows the same steps as executeWithRetry for a custom message sent by name, except that
	 * the retry on connection errors always happens.
	 */
	public ERROR_ID executeByName(IngenicoRbaWrapper wrapper, String messageName, Boolean capture) {
		
		if (wrapper.getCurrentConnectivitySettings().isIPBased()) {
			wrapper.setAllowConnectionNotificationsForOutsideListeners(false);
		}
		
		ERROR_ID result = CardReaderConnection.INSTANCE.sendCustomMessage(messageName, capture);
		
		switch (result) {
			case RESULT_ERROR_IO_COMMUNICATION:
			case RESULT_ERROR_TIMEOUT:
			case RESULT_ERROR_NOT_CONNECTED:
				if (wrapper.disconnectAndConnectPinPad(true)) {
					result = CardReaderConnection.INSTANCE.sendCustomMessage(messageName, capture);
				}
				break;
		}
		
		if (wrapper.getCurrentConnectivitySettings().isIPBased()) {
			wrapper.setAllowConnectionNotificationsForOutsideListeners(true);
			if (result != ERROR_ID.RESULT_SUCCESS) {
				wrapper.disconnect(false);
			}
		}
		
		return result;
	}

}
