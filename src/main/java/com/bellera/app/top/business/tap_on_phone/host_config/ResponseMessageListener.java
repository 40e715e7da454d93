/*
 * Callbacks for a declined result with its message, for approval, or for dialog text.
 */
package com.bellera.app.top.business.tap_on_phone.host_config;

public interface ResponseMessageListener {
    void onDeclineMessage(String msg);

    void onApproved();

    void onShowDialog(String msg);
}
