package com.fenterio.commerce.datatype.debit;

import com.fenterio.commerce.datatype.ECLCardBrand;
import java.util.EnumMap;
import java.util.Map;

/** The debit network preferred for each card brand. */
public class ECLDebitNetworkPreferences {
    private final Map<ECLCardBrand, ECLDebitNetworkChoice> preferences = new EnumMap<>(ECLCardBrand.class);

    public void setPreference(ECLCardBrand cardBrand, ECLDebitNetworkChoice choice) {
        preferences.put(cardBrand, choice);
    }

    /** The choice for a brand, or UNSET when none was given. */
    public ECLDebitNetworkChoice getPreference(ECLCardBrand cardBrand) {
        ECLDebitNetworkChoice choice = preferences.get(cardBrand);
        return choice != null ? choice : ECLDebitNetworkChoice.UNSET;
    }
}
