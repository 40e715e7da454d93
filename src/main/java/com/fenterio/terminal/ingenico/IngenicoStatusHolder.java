/*
 * Carries either an RBA ERROR_ID or a file write status. Each constructor fills one field and
 * leaves the other null until a setter changes it. getStatus returns the same field as
 * getWriteStatus, and getMessage turns the error id into text.
 */
package com.fenterio.terminal.ingenico;

import com.ingenico.rba_sdk.ERROR_ID;

public class IngenicoStatusHolder {

	private ERROR_ID errorId;
	private IngenicoFileWriteStatus writeStatus;

	public IngenicoStatusHolder(ERROR_ID errorId) {
		this.errorId = errorId;
	}

	public IngenicoStatusHolder(IngenicoFileWriteStatus writeStatus) {
		this.writeStatus = writeStatus;
	}

	public ERROR_ID getErrorId() {
		return this.errorId;
	}

	public void setErrorId(ERROR_ID errorId) {
		this.errorId = errorId;
	}

	public IngenicoFileWriteStatus getWriteStatus() {
		return this.writeStatus;
	}

	public void setWriteStatus(IngenicoFileWriteStatus writeStatus) {
		this.writeStatus = writeStatus;
	}

	/** The RBA error, when the holder carries one. */
	public String getMessage() {
		return this.errorId == null ? null : this.errorId.toString();
	}

	/** The file write status, when the holder carries one. */
	public IngenicoFileWriteStatus getStatus() {
		return this.writeStatus;
	}
}
