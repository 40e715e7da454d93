package com.bellera.app.top.uilayer.interfaces;

/**
 * The close button of the app update dialog was tapped.
 */
public interface UploadAppCancelListener {

    void onCloseClick();
}
