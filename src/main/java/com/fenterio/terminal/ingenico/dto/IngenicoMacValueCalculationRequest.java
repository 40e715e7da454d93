/*
 * Parameters for computing a MAC over macData, with a flag saying whether the data is already
 * encoded.
 */
package com.fenterio.terminal.ingenico.dto;

public class IngenicoMacValueCalculationRequest {
	/**
	 * The two-argument constructor leaves the key index at -1 and the session key null; only the
	 * four-argument constructor sets them.
	 */
	private int macKeyIndex = -1;
	private String sessionKey = null;
	private final String macData;
	private final boolean dataPreEncoded;

	public IngenicoMacValueCalculationRequest( final String macData, final boolean dataPreEncoded ) {
		this.macData = macData;
		this.dataPreEncoded = dataPreEncoded;
	}

	public IngenicoMacValueCalculationRequest( final int macKeyIndex, final String sessionKey, final String macData, final boolean dataPreEncoded ) {
		this.macKeyIndex = macKeyIndex;
		this.sessionKey = sessionKey;
		this.macData = macData;
		this.dataPreEncoded = dataPreEncoded;
	}

	public int getMacKeyIndex() {
		return macKeyIndex;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public String getMacData() {
		return macData;
	}

	public boolean isDataPreEncoded() {
		return dataPreEncoded;
	}
}
