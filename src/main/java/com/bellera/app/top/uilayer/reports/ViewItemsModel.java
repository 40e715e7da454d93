package com.bellera.app.top.uilayer.reports;

/**
 * A row of the tipped report list: "Header" or "Item", and its data.
 */
public class ViewItemsModel {

    private String viewType;
    private Object data;

    public ViewItemsModel(String viewType, Object data) {
        this.viewType = viewType;
        this.data = data;
    }

    public String getViewType() {
        return viewType;
    }

    public Object getData() {
        return data;
    }
}
