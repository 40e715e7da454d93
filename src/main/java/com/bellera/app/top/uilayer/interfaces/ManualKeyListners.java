package com.bellera.app.top.uilayer.interfaces;

/**
 * Told when the manual key entry view is done.
 */
public interface ManualKeyListners {

    void onManualKeyListners();
}
