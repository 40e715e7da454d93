package com.bellera.app.top.business.models;

/**
 * A theme choice: its colour, name and whether it is selected.
 */
public class ThemeModel {

    private int themeIcon;
    private String themeName;
    private boolean selected;

    public ThemeModel(int themeIcon, String themeName, boolean selected) {
        this.themeIcon = themeIcon;
        this.themeName = themeName;
        this.selected = selected;
    }

    public int getThemeIcon() {
        return themeIcon;
    }

    public String getThemeName() {
        return themeName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
