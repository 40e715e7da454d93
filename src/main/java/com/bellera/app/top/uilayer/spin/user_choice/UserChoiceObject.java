package com.bellera.app.top.uilayer.spin.user_choice;

/**
 * A choice offered by the POS: its name, colour and whether it is selected.
 */
public class UserChoiceObject {

    private String name;
    private int colorCode;
    private boolean selected;

    public UserChoiceObject(String name, int colorCode, boolean selected) {
        this.name = name;
        this.colorCode = colorCode;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public int getColorCode() {
        return colorCode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
