package com.bellera.app.top.uilayer.custom_view.fan_menu;

/**
 * Fan menu events: an item tapped, the menu closed.
 */
public interface FanMenuListener {

    void onItemClicked(int item);

    void onClosed(boolean isCloseBtnVisible);
}
