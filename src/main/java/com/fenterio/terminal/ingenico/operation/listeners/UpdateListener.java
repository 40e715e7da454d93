/*
 * Callback pair that reports either an update or a wrapper error.
 */
package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface UpdateListener {
	void onUpdated();

	void onError(IngenicoRbaWrapperError e);
}
