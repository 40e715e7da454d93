/*
 * Callback contract for key events: typed text, done, clear-all and one-step delete.
 */
package com.bellera.app.top.uilayer.custom_view.keyboard;

public interface KeyBoardListener {

    public void onTyping(String number);

    public void onDone();

    public void onClearAll();

    public void onDeleteText();
}
