/*
 * Callback contract for completion, IngenicoStatusHolder results and file write status updates.
 */
package com.fenterio.terminal.ingenico;

public interface IngenicoStatusListener {

	void onCompleted();

	void onStatus(IngenicoStatusHolder statusHolder);

	void onWriteStatus(IngenicoFileWriteStatus status);
}
