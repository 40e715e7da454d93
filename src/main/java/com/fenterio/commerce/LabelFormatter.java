package com.fenterio.commerce;

import java.util.Locale;

/**
 * Receipt text for an enum value: the string table's entry keyed by the value's name, or the name
 * itself when the table has none.
 */
class LabelFormatter {

    static String localize(Locale locale, Enum<?> value) {
        if (value == null) {
            return "";
        }
        String text = LocaleStrings.lookup(locale, value.name());
        return text != null ? text : value.name();
    }
}
