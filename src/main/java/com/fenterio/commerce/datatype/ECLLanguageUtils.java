package com.fenterio.commerce.datatype;

/**
 * Which language and country pairs the SDK has strings for, and what to use instead of the rest.
 */
public class ECLLanguageUtils {

    public static boolean isLanguageSupported(ECLLanguageInformation info) {
        if (info == null || info.getLanguageCode() == null) {
            return false;
        }
        ECLCountryCode country = info.getCountryCode();
        switch (info.getLanguageCode()) {
            case ENGLISH:
                return country == ECLCountryCode.US || country == ECLCountryCode.CA
                        || country == ECLCountryCode.GB || country == ECLCountryCode.IE;
            case FRENCH:
                return country == ECLCountryCode.CA;
            case SPANISH:
                return country == ECLCountryCode.ES;
            case GERMAN:
                return country == ECLCountryCode.DE;
            case POLISH:
                return country == ECLCountryCode.PL;
            default:
                return false;
        }
    }

    /** A supported pair is kept; otherwise the country's own language, and English in the US by default. */
    public static ECLLanguageInformation getFallbackLanguage(ECLLanguageCode languageCode, ECLCountryCode countryCode) {
        ECLLanguageInformation info = new ECLLanguageInformation(languageCode, countryCode);
        if (isLanguageSupported(info)) {
            return info;
        }
        if (countryCode == null || countryCode == ECLCountryCode.UNSET || countryCode == ECLCountryCode.UNKNOWN) {
            countryCode = ECLCountryCode.US;
        }
        switch (countryCode) {
            case ES:
                return new ECLLanguageInformation(ECLLanguageCode.SPANISH, countryCode);
            case DE:
                return new ECLLanguageInformation(ECLLanguageCode.GERMAN, countryCode);
            case PL:
                return new ECLLanguageInformation(ECLLanguageCode.POLISH, countryCode);
            default:
                return new ECLLanguageInformation(ECLLanguageCode.ENGLISH, countryCode);
        }
    }

    public static ECLLanguageInformation getFallbackLanguage(ECLLanguageInformation info) {
        if (info == null) {
            return getFallbackLanguage(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);
        }
        return getFallbackLanguage(info.getLanguageCode(), info.getCountryCode());
    }
}
