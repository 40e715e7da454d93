/*
 * Turns the terminal's raw PIN response into an IngenicoPinData. When the configured encryption
 * method is DUKPT it splits off a trailing KSN; otherwise it stores the raw string unchanged. Both
 * public overloads funnel into buildPinData; one fetches the PIN parameter itself, the other takes
 * it from the caller.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.ingenico.rba_sdk.PARAMETER_ID;

public class IngenicoPinDataBuilder {

	private final IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHolder.getConfigurationHelper();

	public IngenicoPinDataBuilder() {
		super();
	}

	public IngenicoPinData parsePinData(IngenicoRbaWrapper eventProcessor) {
		String rawPinData = RbaOperation.getStringParam(PARAMETER_ID.P31_RES_PIN_DATA);
		return buildPinData(eventProcessor, rawPinData);
	}

	public IngenicoPinData parsePinData(IngenicoRbaWrapper eventProcessor, String rawPinData) {
		return buildPinData(eventProcessor, rawPinData);
	}

	private IngenicoPinData buildPinData(IngenicoRbaWrapper eventProcessor, String rawPinData) {
		IngenicoPinData pinData = new IngenicoPinData();

		// The method id is looked up through the configuration helper on every build, not cached.
		String pinEncryptionMethodId = configurationHelper.readConfigurationParameter(eventProcessor,
				"6",
				"7");
		IngenicoPinEntryEncryptionMethod pinEncryptionMethod = IngenicoPinEntryEncryptionMethod.getMethodById(pinEncryptionMethodId);

		pinData.setEncryptionMethod(pinEncryptionMethod);

		if (pinEncryptionMethod == IngenicoPinEntryEncryptionMethod.DUKPT) {
			// the last 20 characters hold the KSN
			int ksnLength = 20;
			int rawPinLength = rawPinData.length();
			// For example, a 36-character raw string gives a pinDataLength of 16: characters 0 to
			// 15 are the PIN block and 16 to 35 are the KSN. Input shorter than 20 characters
			// makes substring throw.
			int pinDataLength = rawPinLength - ksnLength;
			String clearKsnData = rawPinData.substring(pinDataLength, rawPinLength);
			String clearPinData = rawPinData.substring(0, pinDataLength);

			pinData.setKsn(clearKsnData);
			pinData.setPinData(clearPinData);

		} else {

			pinData.setPinData(rawPinData);
		}

		return pinData;
	}

}
