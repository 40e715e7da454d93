package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkChoice;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkPreferences;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A language or debit preference set by the application wins over the one the gateway sent. */
@RunWith(RobolectricTestRunner.class)
public class TerminalConfigurationOverrideTest {

    @Test
    public void overridesWinOverTheReceivedConfiguration() {
        ECLDebitNetworkPreferences received = new ECLDebitNetworkPreferences();
        received.setPreference(ECLCardBrand.VISA, ECLDebitNetworkChoice.fromString("US_COMMON_DEBIT"));
        ECLLanguageInformation english = ECLLanguageInformation.getLanguageFromString("en_US");
        ECLTerminalConfiguration configuration =
                new ECLTerminalConfiguration(english, ECLCountryCode.US, ECLCurrencyCode.USD, received);

        ECLDebitNetworkPreferences overriding = new ECLDebitNetworkPreferences();
        overriding.setPreference(ECLCardBrand.VISA, ECLDebitNetworkChoice.GLOBAL_NETWORK);
        configuration.overrideDebitNetworkPreferences(overriding);
        assertSame(overriding, configuration.getDebitNetworkPreferences());

        // The reader's configuration carries the overriding choice; a brand without one is UNSET.
        IngenicoTerminalConfiguration reader = new IngenicoTerminalConfiguration(ECLLanguageCode.ENGLISH,
                ECLLanguageCode.ENGLISH, configuration.getCountryCode(), configuration.getCurrencyCode(),
                configuration.getDebitNetworkPreferences());
        assertEquals(ECLDebitNetworkChoice.GLOBAL_NETWORK, reader.getDebitNetworkPreference(ECLCardBrand.VISA));
        assertEquals(ECLDebitNetworkChoice.UNSET, reader.getDebitNetworkPreference(ECLCardBrand.MASTERCARD));
        assertEquals(ECLDebitNetworkChoice.UNSET, ECLDebitNetworkChoice.fromString("no such network"));
    }
}
