/*
 * Immutable holder for a MAC value string returned by a calculation.
 */
package com.fenterio.terminal.ingenico.dto;

public class IngenicoMacValueCalculationResponse {
	private final String macValue;

	public IngenicoMacValueCalculationResponse( final String macValue ) {
		this.macValue = macValue;
	}

	public String getMacValue() {
		return macValue;
	}
}
