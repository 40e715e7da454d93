/*
 * Immutable bundle of an EMV confirmation: the EMV transaction type, the confirmation response
 * code, an error response code and the TLV data, all fixed at construction and exposed by getters.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoConfirmationResponseCode;
import com.fenterio.terminal.ingenico.IngenicoEmvErrorResponseCode;
import com.fenterio.terminal.ingenico.IngenicoEmvTransactionType;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;

public class IngenicoEmvAuthorizationConfirmation {
	private final IngenicoEmvTransactionType emvTransactionType;
	private final IngenicoConfirmationResponseCode confirmationResponseCode;
	private final IngenicoEmvErrorResponseCode errorResponseCode;
	private final IngenicoTlvData tlvData;

	/**
	 * Stores the four given references unchanged and with no null checks, so any of them may come
	 * back null from its getter.
	 */
	public IngenicoEmvAuthorizationConfirmation( final IngenicoEmvTransactionType emvTransactionType, final IngenicoConfirmationResponseCode confirmationResponseCode, final IngenicoEmvErrorResponseCode errorResponseCode, final IngenicoTlvData tlvData ) {
		this.emvTransactionType = emvTransactionType;
		this.confirmationResponseCode = confirmationResponseCode;
		this.errorResponseCode = errorResponseCode;
		this.tlvData = tlvData;
	}

	public IngenicoEmvTransactionType getEmvTransactionType() {
		return emvTransactionType;
	}

	public IngenicoConfirmationResponseCode getConfirmationResponseCode() {
		return confirmationResponseCode;
	}

	public IngenicoEmvErrorResponseCode getErrorResponseCode() {
		return errorResponseCode;
	}

	/**
	 * Returns the same TLV object passed in, so changes to it made through another reference are
	 * visible here.
	 */
	public IngenicoTlvData getTlvData() {
		return tlvData;
	}
}
