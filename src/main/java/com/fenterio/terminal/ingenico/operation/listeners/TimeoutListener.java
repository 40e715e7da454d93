/*
 * Callback pair that reports either a timeout or a wrapper error.
 */
package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface TimeoutListener {
	void onTimeout();

	void onError(IngenicoRbaWrapperError e);
}
