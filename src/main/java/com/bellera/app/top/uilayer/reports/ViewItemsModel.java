package com.bellera.app.top.uilayer.reports;

/**
 * A row of the tipped report list: "Header" or "Item", and its data.
 */
public class ViewItemsModel {

    private String type;
    private Object object;

    public ViewItemsModel(String type, Object object) {
        this.type = type;
        this.object = object;
    }

    public String getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }
}
