package com.fenterio.commerce.datatype;

/**
 * A language with the country it is spoken in, and optionally the reader's own id for it.
 */
public class ECLLanguageInformation {
    private ECLLanguageCode languageCode;
    private ECLCountryCode countryCode;
    private String languageId;
    private String displayName;

    public ECLLanguageInformation(ECLLanguageCode languageCode, ECLCountryCode countryCode) {
        this(languageCode, countryCode, null, null);
    }

    public ECLLanguageInformation(ECLLanguageCode languageCode, ECLCountryCode countryCode, String languageId, String displayName) {
        this.languageCode = languageCode;
        this.countryCode = countryCode;
        this.languageId = languageId;
        this.displayName = displayName;
    }

    public ECLLanguageCode getLanguageCode() {
        return languageCode;
    }

    public ECLCountryCode getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(ECLCountryCode countryCode) {
        this.countryCode = countryCode;
    }

    public String getLanguageId() {
        return languageId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** "en_CA" style; the country part is left out when unset. */
    public String valueAsString() {
        String language = languageCode == null ? "" : languageCode.getValue();
        if (countryCode == null || countryCode == ECLCountryCode.UNSET || countryCode == ECLCountryCode.UNKNOWN) {
            return language;
        }
        return language + "_" + countryCode.name();
    }

    /** Parses "en", "en_CA" or "en-CA". */
    public static ECLLanguageInformation getLanguageFromString(String value) {
        if (value == null || value.trim().isEmpty()) {
            return new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);
        }
        String[] parts = value.trim().split("[_-]");
        ECLCountryCode country = ECLCountryCode.UNSET;
        if (parts.length > 1) {
            try {
                country = ECLCountryCode.valueOf(parts[1].toUpperCase(java.util.Locale.ROOT));
            } catch (IllegalArgumentException e) {
                country = ECLCountryCode.UNKNOWN;
            }
        }
        return new ECLLanguageInformation(ECLLanguageCode.getLanguageCodeFromString(parts[0]), country);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ECLLanguageInformation)) {
            return false;
        }
        ECLLanguageInformation other = (ECLLanguageInformation) o;
        return languageCode == other.languageCode && countryCode == other.countryCode;
    }

    @Override
    public int hashCode() {
        return (languageCode == null ? 0 : languageCode.hashCode()) * 31 + (countryCode == null ? 0 : countryCode.hashCode());
    }

    @Override
    public String toString() {
        return valueAsString();
    }

    public void setLanguageCode(ECLLanguageCode languageCode) {
        this.languageCode = languageCode;
    }
}
