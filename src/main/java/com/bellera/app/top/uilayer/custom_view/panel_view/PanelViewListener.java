/*
 * Callback fired when the row of a PanelView is tapped.
 */
package com.bellera.app.top.uilayer.custom_view.panel_view;

public interface PanelViewListener {
    void onPanelClicked();
}
