/*
 * Reports whether the card read process has finished.
 */
package com.bellera.app.top.uilayer.interfaces;

public interface CardReadStatusListener {
    void cardStatus(boolean isCardReadProcessDone);
}
