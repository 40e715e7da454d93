/*
 * Callbacks that hand over four AppCompatEditText fields, all together and one at a time through
 * p1 to p4.
 */
package com.bellera.app.top.uilayer.dialogs;

import androidx.appcompat.widget.AppCompatEditText;

public interface FocusedEditTextListner {
    void allEditText(AppCompatEditText editText1, AppCompatEditText editText2, AppCompatEditText editText3, AppCompatEditText editText4);
    void p1(AppCompatEditText editText1);
    void p2(AppCompatEditText editText2);
    void p3(AppCompatEditText editText3);
    void p4(AppCompatEditText editText4);

}
