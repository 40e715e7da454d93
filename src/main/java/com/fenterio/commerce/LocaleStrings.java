/*
 * Loads one string table per supported locale from the "strings" resource bundle and serves keyed
 * lookups from them, falling back to en-US. loadStringTables has to run before lookup can find
 * anything; it appends a LocalizedStrings per locale to the shared static list. localeFor turns an
 * ECLLanguageInformation language and country pair into one of the eight supported locales. lookup
 * replaces a null or unsupported locale with the default before findTable picks the matching
 * table.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LocaleStrings {

    private static final String bundleName = "strings";
    private static final Logger logger = LoggerFactory.getLogger(LocaleStrings.class);
    /**
     * Shared across all callers and filled only by loadStringTables; a second call appends another
     * set, and findTable then returns the first match it meets.
     */
    private static final List<LocalizedStrings> loadedTables = new ArrayList<LocalizedStrings>();
    private static final Locale usLocale = new Locale("en", "US");
    private static final Locale caLocale = new Locale("en", "CA");
    private static final Locale ieLocale = new Locale("en", "IE");
    private static final Locale gbLocale = new Locale("en", "GB");
    private static final Locale frCaLocale = new Locale("fr", "CA");
    private static final Locale plLocale = new Locale("pl", "PL");
    private static final Locale esLocale = new Locale("es", "ES");
    private static final Locale deLocale = new Locale("de", "DE");
    private static final List<Locale> supportedLocales = Arrays.asList(
            usLocale,
            caLocale,
            gbLocale,
            ieLocale,
            frCaLocale,
            plLocale,
            esLocale,
            deLocale
    );
    private static final Locale defaultLocale = usLocale;

    /**
     * Returns null on success, or an ECLStringTablesNotFound error when any locale's bundle fails
     * to load.
     */
    public static ECCError loadStringTables () {
        ECLCommerceError error = new ECLCommerceError(ECLCommerceError.Codes.ECLStringTablesNotFound);
        for (Locale locale : supportedLocales) {
            try {
                ResourceBundle bundle = ResourceBundle.getBundle(bundleName,
                        locale,
                        new PropertiesBundleControl());
                LocalizedStrings lstrs = new LocalizedStrings(locale, bundle);
                loadedTables.add(lstrs);
            }
            catch (Exception ex) {
                logger.error("Problem loading string tables for: {}", locale.getDisplayName());
                logger.debug("exception: {}", ex);
                // Loading stops at the first failure, so later locales are never tried while
                // tables already added stay in the list.
                return error;
            }
        }
        logger.debug("loaded string tables successfully");
        return null;
    }

    private static LocalizedStrings findTable(Locale locale) {
        if (locale == null)
            return null;
        for (LocalizedStrings s : loadedTables) {
            // Tables match on language and country alone; any variant on the requested locale is
            // ignored.
            if (locale.getLanguage().equals(s.getLocale().getLanguage()) &&
                    locale.getCountry().equals(s.getLocale().getCountry()))
                return s;
        }
        return null;
    }

    public static String lookup(Locale locale, String key) {
        // An unsupported locale such as fr-FR becomes en-US rather than another table with the
        // same language.
        if (locale == null || !supportedLocales.contains(locale))
            locale = getDefaultLocale();
        if (key == null || key.trim().isEmpty())
            return null;
        // When the tables were never loaded, findTable returns null and the resulting
        // NullPointerException is swallowed here, so lookup answers null, as it does for any other
        // exception from getString.
        try {
            LocalizedStrings strs = findTable(locale);
            return strs.getString(key);
        }
        catch (Exception ex) {
            // silent
        }
        return null;
    }

    public static Locale getDefaultLocale() {
        return defaultLocale;
    }

    public static Locale localeFor(ECLLanguageInformation languageInfo) {
        // Both codes are needed; if either one is null the result is en-US.
        if (languageInfo == null || languageInfo.getLanguageCode() == null || languageInfo.getCountryCode() == null)
            return getDefaultLocale();

        ECLLanguageCode languageCode = languageInfo.getLanguageCode();
        ECLCountryCode countryCode = languageInfo.getCountryCode();
        // Each language accepts only the listed countries; for example FRENCH with country FR
        // yields en-US, not a French table.
        switch (languageCode) {
            case ENGLISH:
                switch (countryCode) {
                    case CA:
                        return caLocale;
                    case IE:
                        return ieLocale;
                    case GB:
                        return gbLocale;
                    default:
                        return getDefaultLocale();
                }
            case FRENCH:
                if (countryCode == ECLCountryCode.CA)
                    return frCaLocale;
                return getDefaultLocale();
            case SPANISH:
                if (countryCode == ECLCountryCode.ES)
                    return esLocale;
                return getDefaultLocale();
            case GERMAN:
                if (countryCode == ECLCountryCode.DE)
                    return deLocale;
                return getDefaultLocale();
            case POLISH:
                // A POLISH pair with any country other than PL falls through into the default
                // branch and gets en-US.
                if (countryCode == ECLCountryCode.PL)
                    return plLocale;
            default:
                return getDefaultLocale();
        }
    }
}
