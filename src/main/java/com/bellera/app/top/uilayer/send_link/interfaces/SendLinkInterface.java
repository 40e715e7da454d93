/*
 * Callbacks that report an invalid token, or success or failure with message text.
 */
package com.bellera.app.top.uilayer.send_link.interfaces;

public interface SendLinkInterface  {
    void onInvalidToken();
    void onSendLinkSuccess(String successMessage);
    void onSendLinkFailure(String errorMessage);
}
