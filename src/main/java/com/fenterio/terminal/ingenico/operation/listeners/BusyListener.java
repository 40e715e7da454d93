/*
 * Callback pair that reports either a busy state or a wrapper error.
 */
package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface BusyListener {
	void onBusy();

	void onError(IngenicoRbaWrapperError e);
}
