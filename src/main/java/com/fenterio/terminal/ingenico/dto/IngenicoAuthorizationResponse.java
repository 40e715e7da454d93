/*
 * Immutable result of a card authorization, holding the strings passed to the constructor plus a
 * prompt derived from the response code when the object is built.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoAuthorizationResponsePrompt;

public class IngenicoAuthorizationResponse {
	private final int indexCode;
	private final String todaysDate;
	private final String responseCode;
	private final String approvalCode;
	private final String deviceSerialNumber;
	private final String posTransactionNumber;
	private final IngenicoAuthorizationResponsePrompt responsePrompt;

	public IngenicoAuthorizationResponse( final String todaysDate, final String responseCode, final String approvalCode, final String deviceSerialNumber, final String posTransactionNumber ) {
		indexCode = 0;
		this.todaysDate = todaysDate;
		this.responseCode = responseCode;
		this.approvalCode = approvalCode;
		this.deviceSerialNumber = deviceSerialNumber;
		this.posTransactionNumber = posTransactionNumber;
		// Derived once here, so the prompt always matches the response code the object was built
		// with.
		responsePrompt = parseResponsePrompt( responseCode );
	}

	public String getTodaysDate() {
		return todaysDate;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public String getApprovalCode() {
		return approvalCode;
	}

	public String getDeviceSerialNumber() {
		return deviceSerialNumber;
	}

	public String getPosTransactionNumber() {
		return posTransactionNumber;
	}

	public IngenicoAuthorizationResponsePrompt getResponsePrompt() {
		return responsePrompt;
	}

	/**
	 * Maps the response code without regard to case. Null gives DECLINED, "np" or "NP" gives
	 * REENTER_PIN, and any code starting with A gives APPROVED, e.g. "a1". Anything else, e.g.
	 * "05", stays DECLINED.
	 */
	private IngenicoAuthorizationResponsePrompt parseResponsePrompt( final String responseCode ) {
		IngenicoAuthorizationResponsePrompt responsePrompt = IngenicoAuthorizationResponsePrompt.DECLINED;

		if ( responseCode != null ) {
			final String responseCodeUpper = responseCode.toUpperCase();

			if ( responseCodeUpper.equals("NP") ) {
				responsePrompt = IngenicoAuthorizationResponsePrompt.REENTER_PIN;
			} else if ( responseCodeUpper.startsWith( "A" ) ) {
				responsePrompt = IngenicoAuthorizationResponsePrompt.APPROVED;
			}
		}

		return responsePrompt;
	}

	/**
	 * Returns the constant 0, the same value the constructor assigns to indexCode.
	 */
	public int getIndexCode() {
		return 0;
	}
}
