package com.fenterio.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityQuickValueSelectionRequest;
import com.fenterio.terminal.ingenico.gratuity.GratuityConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the gratuity entry state hands to the gratuity flow and the pad. */
@RunWith(RobolectricTestRunner.class)
public class GratuityRequestTest {

    @Test
    public void configurationAndRequestKeepTheirSettings() {
        ECLMoney base = new ECLMoney(ECLCurrencyCode.USD, 2500);
        GratuityConfig config = new GratuityConfig(base);
        config.setCustomAllowed(true);
        config.setQuickValuesEnabled(true);
        assertEquals(base, config.getBaseAmount());
        assertTrue(config.isCustomAllowed());

        IngenicoGratuityQuickValueSelectionRequest request =
                new IngenicoGratuityQuickValueSelectionRequest(base, config.isCustomAllowed());
        request.addQuickValueSelections(null);
        assertTrue(request.isCustomEntryAllowed());
        assertTrue(request.getQuickValueSelections().isEmpty());
    }
}
