/*
 * Holds a name with two flags, bold and selected, for one entry, all set by the only constructor
 * and changeable through setters.
 */
package com.bellera.app.top.business.models;

public class FeelModel {
    boolean isBold = false;
    String feelName = null;
    boolean isSelected = false;

    public FeelModel(boolean isBold, String feelName, boolean isSelected) {
        this.isBold = isBold;
        this.feelName = feelName;
        this.isSelected = isSelected;
    }
    /**
     * Returns the isBold flag, and setFeelIcon writes that same flag.
     */
    public boolean getFeelIcon() {
        return isBold;
    }
    public void setFeelIcon(boolean isBold) {
        this.isBold = isBold;
    }
    public String getFeelName() {
        return feelName;
    }
    public void setFeelName(String feelName) {
        this.feelName = feelName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
