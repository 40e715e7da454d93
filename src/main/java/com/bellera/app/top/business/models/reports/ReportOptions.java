package com.bellera.app.top.business.models.reports;

/**
 * A report option: its name, the API key it asks for and whether it is selected.
 */
public class ReportOptions {

    private String optionName;
    private String apiKey;
    private boolean selected;

    public ReportOptions(String optionName, String apiKey, boolean selected) {
        this.optionName = optionName;
        this.apiKey = apiKey;
        this.selected = selected;
    }

    public String getOptionName() {
        return optionName;
    }

    public String getApiKey() {
        return apiKey;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
