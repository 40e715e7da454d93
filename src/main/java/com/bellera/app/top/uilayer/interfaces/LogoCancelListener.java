/*
 * Reports a click on the close control.
 */
package com.bellera.app.top.uilayer.interfaces;

public interface LogoCancelListener {
    void onCloseClick();
}
