package com.bellera.app.top.business.models;

/**
 * A language choice: flag, name, language code and whether it is selected.
 */
public class LanguageModel {

    private int countryFlagIcon;
    private String countryName;
    private String languageCode;
    private boolean selected;

    public LanguageModel(int countryFlagIcon, String countryName, String languageCode, boolean selected) {
        this.countryFlagIcon = countryFlagIcon;
        this.countryName = countryName;
        this.languageCode = languageCode;
        this.selected = selected;
    }

    public int getCountryFlagIcon() {
        return countryFlagIcon;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
