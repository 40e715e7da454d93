package com.fenterio.terminal.ingenico.gratuity.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Implemented by a state so that IngenicoOperation can report errors and the start of quick value
 * entry.
 */
public interface QuickValueFlowListener {
	
	/**
	 * This is called when an error is detected in the quick value selection state.
	 *
	 * @param error error enum value
	 */
	void onError(IngenicoRbaWrapperError error);

	/**
	 * This is called when the quick value state has been started on the device.
	 */
	void onQuickValueEntryStarted();

}
