/*
 * Callback for a print outcome: success, or failure with a message.
 */
package com.bellera.app.top.business.checkstatus;

public interface PrintListener {
    void onSuccess();

    void onFailure(String error);
}
