/*
 * Callback pair that reports either a ready pin pad or a wrapper error.
 */
package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface PinPadListener {
	void onPinPadReady();

	void onError(IngenicoRbaWrapperError e);
}
