package com.bellera.app.top.uilayer.interfaces;

/**
 * Button callbacks of the library's pop-up dialogs.
 */
public interface DialogListener {

    void onPositiveButtonClicked();

    void onNegativeButtonClicked();

    void onNeutralButtonClicked();
}
