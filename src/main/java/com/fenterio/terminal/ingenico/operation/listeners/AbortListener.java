/*
 * Callback pair that reports either an abort or a wrapper error.
 */
package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface AbortListener {
	void onAbort();

	void onError(IngenicoRbaWrapperError e);
}
