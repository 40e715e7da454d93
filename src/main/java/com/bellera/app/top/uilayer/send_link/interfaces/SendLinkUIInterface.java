/*
 * A single callback that reports, as a boolean, whether the keyboard is expanded.
 */
package com.bellera.app.top.uilayer.send_link.interfaces;

public interface SendLinkUIInterface {
    void onKeyboardExpanded(boolean value);
}
