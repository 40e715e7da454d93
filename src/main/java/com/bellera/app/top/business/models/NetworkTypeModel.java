package com.bellera.app.top.business.models;

/**
 * A network type tile: colour, icon, title, whether the device has it and whether selected.
 */
public class NetworkTypeModel {

    private int colorCode;
    private int icon;
    private String title;
    private boolean selected;
    private boolean deviceSupport;

    public NetworkTypeModel(int colorCode, int icon, String title, boolean deviceSupport, boolean selected) {
        this.colorCode = colorCode;
        this.icon = icon;
        this.title = title;
        this.selected = selected;
        this.deviceSupport = deviceSupport;
    }

    public int getColorCode() {
        return colorCode;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isDeviceSupport() {
        return deviceSupport;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
