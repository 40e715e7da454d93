package com.bellera.app.top.business.models;

/**
 * A filter value (card or transaction type) of the batch filter, and whether it is checked.
 */
public class FilterType {

    private String filterType;
    private String type;
    private boolean selected;

    public FilterType(String filterType, String type, boolean selected) {
        this.filterType = filterType;
        this.type = type;
        this.selected = selected;
    }

    public String getFilterType() {
        return filterType;
    }

    public String getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
