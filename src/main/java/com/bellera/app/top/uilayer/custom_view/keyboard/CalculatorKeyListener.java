/*
 * Callback contract for key events: typed text, an add action, done, clear-all and one-step
 * delete.
 */
package com.bellera.app.top.uilayer.custom_view.keyboard;

public interface CalculatorKeyListener {

    public void onTyping(String number);

    public void onAdd();

    public void onDone();

    public void onClearAll();

    public void onDeleteText();
}
