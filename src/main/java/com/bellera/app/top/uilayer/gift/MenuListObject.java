package com.bellera.app.top.uilayer.gift;

/**
 * A gift or loyalty menu entry: its name, the program it belongs to (GIFT, LOYALTY or GIFT_AND_LOYALTY), its colour and whether it needs an authentication id.
 */
public class MenuListObject {

    private String name;
    private String modeNameOfChoice;
    private int colorCode;
    private boolean authID;

    public MenuListObject(String name, String modeNameOfChoice, int colorCode, boolean authID) {
        this.name = name;
        this.modeNameOfChoice = modeNameOfChoice;
        this.colorCode = colorCode;
        this.authID = authID;
    }

    public String getName() {
        return name;
    }

    public String getModeNameOfChoice() {
        return modeNameOfChoice;
    }

    public int getColorCode() {
        return colorCode;
    }

    public boolean isAuthID() {
        return authID;
    }
}
