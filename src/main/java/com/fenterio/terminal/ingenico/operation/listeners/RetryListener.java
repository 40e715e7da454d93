/*
 * Callback pair that reports either a retry or a wrapper error.
 */
package com.fenterio.terminal.ingenico.operation.listeners;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface RetryListener {
	void onRetry();

	void onError(IngenicoRbaWrapperError e);
}
