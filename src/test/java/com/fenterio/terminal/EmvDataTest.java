package com.fenterio.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.datatype.EmvTerminalCvmCapabilityType;
import com.fenterio.terminal.ingenico.CardholderValidationMethod;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvTerminalCapabilities;

import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The EMV values the reader and the flow exchange: cardholder verification codes and terminal capabilities. */
@RunWith(RobolectricTestRunner.class)
public class EmvDataTest {

    @Test
    public void verificationMethodIgnoresTheTopTwoBits() {
        assertEquals(CardholderValidationMethod.SIGNATURE,
                CardholderValidationMethod.getCardholderValidationMethodByHexString("5E"));
        assertEquals(CardholderValidationMethod.ENCIPHERED_PIN_VERIFICATION_ONLINE,
                CardholderValidationMethod.getCardholderValidationMethodByByte((byte) 0x42));
        assertEquals(CardholderValidationMethod.UNKNOWN,
                CardholderValidationMethod.getCardholderValidationMethodByBinaryString("12"));
    }

    @Test
    public void capabilitiesRoundTripThroughTheirByte() {
        IngenicoEmvTerminalCapabilities capabilities = new IngenicoEmvTerminalCapabilities();
        capabilities.setCvmCapabilities(EmvTerminalCvmCapabilityType.getTypesForHexValue((byte) 0x60));
        assertTrue(capabilities.getCvmCapabilities().contains(EmvTerminalCvmCapabilityType.ENCIPHERED_PIN_VERIFICATION_ONLINE));
        assertEquals((byte) 0x60, capabilities.getCvmCapabilitiesAsByte());
        assertEquals(EnumSet.noneOf(EmvTerminalCvmCapabilityType.class),
                EmvTerminalCvmCapabilityType.getTypesForHexValue((byte) 0));
    }
}
