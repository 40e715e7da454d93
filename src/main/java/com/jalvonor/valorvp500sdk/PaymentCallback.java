/*
 * UI contract for a payment flow; the methods with return values hand a confirmation, menu index,
 * input check or input Packet back to the caller.
 */
package com.jalvonor.valorvp500sdk;

public interface PaymentCallback {

    public void showInsertCard();

    public void onCancel();

    public void showDone();

    public void hideProgress();

    public void dismiss();

    public void showFinish();

    public boolean confirm(boolean first, boolean second);

    public void showText(String text);

    public Packet readInput(boolean masked, int length);

    public boolean checkInput(String input);

    public int showMenu(String[] items);

    public void showMessage(boolean flag, String message, int code);

}
