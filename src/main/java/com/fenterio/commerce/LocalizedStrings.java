/*
 * Pairs a locale with the resource bundle loaded for it and looks up strings by key from that
 * bundle. A key the bundle lacks makes getString throw MissingResourceException.
 */
package com.fenterio.commerce;

import java.util.Locale;
import java.util.ResourceBundle;

class LocalizedStrings {
    private final Locale locale;
    private final ResourceBundle bundle;

    public LocalizedStrings(Locale locale, ResourceBundle bundle) {
        this.locale = locale;
        this.bundle = bundle;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getString(String key) {
        return bundle.getString(key);
    }

}
