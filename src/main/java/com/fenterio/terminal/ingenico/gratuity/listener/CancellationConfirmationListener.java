package com.fenterio.terminal.ingenico.gratuity.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoGratuityCancellationConfirmationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.BaseTransactionListener;

/**
 * Receives the outcome of a cancellation confirmation shown on the device. Each request ends in
 * either a response or an error.
 */
public interface CancellationConfirmationListener extends BaseTransactionListener {
	
	/**
	 * This is called when a valid response has been received for a cancellation request confirmation input.
	 *
	 * @param response object for confirmation response
	 */
	void onResponse(IngenicoGratuityCancellationConfirmationResponse response);

	/**
	 * This is called when an error has occurred with the cancellation confirmation request.
	 *
	 * @param error error enum constant
	 */
	void onError(IngenicoRbaWrapperError error);
	

    default void onDone() {}
}
