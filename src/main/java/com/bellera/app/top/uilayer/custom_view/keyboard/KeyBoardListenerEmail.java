/*
 * Receives KeyboardViewEmail's key events: typed label text, done, single delete and clear-all on
 * a long press.
 */
package com.bellera.app.top.uilayer.custom_view.keyboard;

public interface KeyBoardListenerEmail {

    void onTyping(String number);

    void onDone();

    void onClearAll();

    void onDeleteText();
}
