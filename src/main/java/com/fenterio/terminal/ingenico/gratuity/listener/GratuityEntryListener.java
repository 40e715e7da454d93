package com.fenterio.terminal.ingenico.gratuity.listener;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityEntryResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Unlike the other gratuity listeners here, this does not extend BaseTransactionListener and
 * declares its own onStatus. onBack, onShowEntry and onEntryDone are navigation signals that carry
 * no data.
 */
public interface GratuityEntryListener {
	
	/**
	 * This is called when the RBA triggers a tip entry status event.
	 */
	void onStatus(IngenicoRbaWrapperStatus status);
	
	/**
	 * This is called when a valid response has been received for a gratuity entry request.
	 *
	 * @param response object for gratuity response
	 */
	void onResponse(IngenicoGratuityEntryResponse response);
	
	/**
	 * This is called when an error has occurred with the request.
	 *
	 * @param error error enum constant
	 */
	void onError(IngenicoRbaWrapperError error);
	
	/**
	 * This is called when the user indicates they would like to navigate back one level in the gratuity flow.
	 */
	void onBack();
	
	/**
	 * This is called when the user indicates the a tip should be entered.
	 */
	void onShowEntry();
	
	/**
	 * This is called when a valid response has been received for a gratuity entry request signaling that the
	 * tip entry is complete.
	 */
	void onEntryDone();
	

    default void onGratuityRequested() {}
    default void onGratuityEntryAvailable(IngenicoGratuityEntryResponse response) {}
    default void onFailure(IngenicoRbaWrapperError error) {}
    default void onStateFinished() {}
}
