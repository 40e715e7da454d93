/*
 * Callback pair that reports either a completed disconnect or a wrapper error.
 */
package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface DisconnectListener {
	void onDisconnected();

	void onError(IngenicoRbaWrapperError e);
}
