/*
 * Callbacks for an update prompt's outcomes, including a parameter download result with its
 * response code and message.
 */
package com.bellera.app.top.uilayer.tap_on_phone.interfaces;

public interface UpdateClickListener {
    void onDismissClicked();
    void onUpdateClicked();
    void onNothingRequired();
    void onParamDownloadSuccess();
    void onParamDownloadFailed(String responseCode, String responseMessage);
}
