/*
 * Callbacks for the user's choice to inquire a transaction's status or abort it.
 */
package com.bellera.app.top.uilayer.pinpad;

public interface PinpadStatusListener {

    void onInquireBtnClick(boolean confirm);

    void onAbortBtnClick();


}
