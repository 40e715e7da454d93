/*
 * Holds one selectable filter entry as a mutable bean: a type and value pair, a selection flag and
 * an int color code, set together by the constructor and changed later through the setters.
 */
package com.bellera.app.top.business.models.batch_filter;

public class BatchFilter {
    /**
     * Fields are package-private, so code in the same package can read or write them without going
     * through the accessors.
     */
    String filterType;
    String filterValue;
    boolean isSelected;
    int colorCode;

    public BatchFilter(String filterType, String filterValue, boolean isSelected, int colorCode) {
        this.filterType = filterType;
        this.filterValue = filterValue;
        this.isSelected = isSelected;
        this.colorCode = colorCode;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }



    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getColorCode() {
        return colorCode;
    }

    public void setColorCode(int colorCode) {
        this.colorCode = colorCode;
    }

    public String getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }
}
