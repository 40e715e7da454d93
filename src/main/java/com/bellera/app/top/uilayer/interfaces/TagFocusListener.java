/*
 * Reports focus changes of the tag edit field.
 */
package com.bellera.app.top.uilayer.interfaces;

public interface TagFocusListener {
    void onTagEdtFocused(boolean hasFocus);
}
