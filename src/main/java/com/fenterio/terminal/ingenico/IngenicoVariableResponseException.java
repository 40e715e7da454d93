/*
 * A checked exception whose only payload is an IngenicoVariableResponseStatus. It sets no message
 * or cause, so callers read the outcome through getVariableResponseStatus.
 */
package com.fenterio.terminal.ingenico;

public class IngenicoVariableResponseException extends Exception {

	private static final long serialVersionUID = 3507266837988493639L;

	private final IngenicoVariableResponseStatus variableResponseStatus;

	public IngenicoVariableResponseException(IngenicoVariableResponseStatus variableResponseStatus) {
		super();
		this.variableResponseStatus = variableResponseStatus;
	}

	public IngenicoVariableResponseStatus getVariableResponseStatus() {
		return this.variableResponseStatus;
	}
}
