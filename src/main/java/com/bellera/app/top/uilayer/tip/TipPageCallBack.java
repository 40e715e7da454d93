package com.bellera.app.top.uilayer.tip;

/**
 * Hands back data read for a page (tip settings, cash data ...).
 */
public interface TipPageCallBack {

    void getData(Object object);
}
