package com.bellera.app.top.uilayer.custom_view.keyboard;

/**
 * An e-mail domain offered under the e-mail field, and whether it is selected.
 */
public class DomainModel {

    private String name;
    private boolean selected;

    public DomainModel(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
