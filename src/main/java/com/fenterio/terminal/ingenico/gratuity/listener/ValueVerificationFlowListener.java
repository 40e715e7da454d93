package com.fenterio.terminal.ingenico.gratuity.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Implemented by ValueVerificationState so that IngenicoOperation can report errors and the start
 * of verification.
 */
public interface ValueVerificationFlowListener {
	
	/**
	 * This is called when an error is detected in the value verification state.
	 *
	 * @param error error enum value
	 */
	void onError(IngenicoRbaWrapperError error);
	
	/**
	 * This is called when the value verification state has been started on the device.
	 */
	void onValueVerificationStarted();
	
}
