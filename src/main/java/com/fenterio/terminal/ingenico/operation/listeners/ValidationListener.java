/*
 * Callback pair that reports either a passed validation or a wrapper error.
 */
package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface ValidationListener {
	void onValidated();

	void onError(IngenicoRbaWrapperError e);
}
