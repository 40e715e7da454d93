package com.fenterio.terminal.ingenico.gratuity.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoGratuityQuickValueSelectionResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.BaseTransactionListener;

/**
 * Outcomes of quick value selection: onAccept for the accept key, onResponse for a chosen option
 * or custom entry, and onError for a cancellation or device failure.
 */
public interface QuickValueSelectionListener extends BaseTransactionListener {
	
	/**
	 * This is called when the user accepts the quick value entry
	 */
	void onAccept();
	
	/**
	 * This is called when a valid response has been received for a gratuity quick value selection request.
	 *
	 * @param response object for quick value response
	 */
	void onResponse(IngenicoGratuityQuickValueSelectionResponse response);
	
	/**
	 * This is called when an error has occurred with the request.
	 *
	 * @param error error enum constant
	 */
	void onError(IngenicoRbaWrapperError error);
	

    default void onDone() {}
}
