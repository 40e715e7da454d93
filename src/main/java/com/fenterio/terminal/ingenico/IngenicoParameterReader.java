/*
 * Fetches one response parameter as a string through RbaOperation and logs the raw value at debug
 * level. It returns null for both a null and an empty value.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.ingenico.rba_sdk.PARAMETER_ID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IngenicoParameterReader {

	private static final Logger log = LoggerFactory.getLogger(IngenicoParameterReader.class);

	public IngenicoParameterReader() {
		super();
	}

	public String readParameter(PARAMETER_ID parameterId) {
		String parameterValue = RbaOperation.getStringParam(parameterId);

		log.debug("[INGENICO] getParameter :: " +parameterId+" == "+parameterValue);
		// Folding empty into null lets callers test for null alone.
		if (parameterValue == null || parameterValue.isEmpty()) {
			parameterValue = null;
		}

		return parameterValue;
	}
}
