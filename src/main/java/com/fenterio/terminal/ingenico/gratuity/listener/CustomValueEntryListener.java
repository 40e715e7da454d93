package com.fenterio.terminal.ingenico.gratuity.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoGratuityCustomValueEntryResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.BaseTransactionListener;

/**
 * Receives the result of a custom gratuity value entry on the device. Each request ends in either
 * a response or an error.
 */
public interface CustomValueEntryListener extends BaseTransactionListener {
	
	/**
	 * This is called when a valid response has been received for a custom value entry request.
	 *
	 * @param response object for custom value response
	 */
	void onResponse(IngenicoGratuityCustomValueEntryResponse response);

	/**
	 * This is called when an error has occurred with the amount request.
	 *
	 * @param error error enum constant
	 */
	void onError(IngenicoRbaWrapperError error);
	

    default void onDone() {}
}
