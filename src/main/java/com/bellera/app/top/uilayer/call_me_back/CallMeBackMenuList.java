package com.bellera.app.top.uilayer.call_me_back;

/**
 * A call-me-back reason and its colour.
 */
public class CallMeBackMenuList {

    private String name;
    private int colorCode;

    public CallMeBackMenuList(String name, int colorCode) {
        this.name = name;
        this.colorCode = colorCode;
    }

    public String getName() {
        return name;
    }

    public int getColorCode() {
        return colorCode;
    }
}
