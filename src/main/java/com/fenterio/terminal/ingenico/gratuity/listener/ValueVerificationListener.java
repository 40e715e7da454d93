package com.fenterio.terminal.ingenico.gratuity.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoGratuityValueVerificationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.BaseTransactionListener;

/**
 * Outcomes of value verification: onResponse carries the yes or no answer, and onError reports an
 * escape cancellation or device failure.
 */
public interface ValueVerificationListener extends BaseTransactionListener {
	
	/**
	 * This is called when a valid response has been received for a gratuity amount verification input.
	 *
	 * @param response object for gratuity amount verification
	 */
	void onResponse(IngenicoGratuityValueVerificationResponse response);
	
	/**
	 * This is called when an error has occurred with the amount request.
	 *
	 * @param error error enum constant
	 */
	void onError(IngenicoRbaWrapperError error);
	

    default void onDone() {}
}
