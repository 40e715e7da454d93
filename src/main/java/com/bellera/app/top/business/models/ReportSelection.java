package com.bellera.app.top.business.models;

/**
 * A report tab: title, whether selected and whether its menu is enabled.
 */
public class ReportSelection {

    private String title;
    private boolean selected;
    private boolean menuEnabled;

    public ReportSelection(String title, boolean selected, boolean menuEnabled) {
        this.title = title;
        this.selected = selected;
        this.menuEnabled = menuEnabled;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isMenuEnabled() {
        return menuEnabled;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
