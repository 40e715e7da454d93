/*
 * Holds user preference values, namely two beep switches, a menu password and a reset flag, under
 * an id that starts at 1 rather than 0.
 */
package com.bellera.app.top.business.models;

public class MyPreference {
    /**
     * Boolean wrappers default to null, so getKeyboardBeep and getTransactionBeep return null
     * until set, and unboxing that null throws NullPointerException.
     */
    public Boolean keyboardBeep;
    public int id = 1;
    public Boolean transactionBeep;

    public String menuPassword;
    /**
     * Primitive, so it starts false; setMenuPasswordReset writes it without this because its
     * parameter name lacks the is prefix.
     */
    public boolean isMenuPasswordReset;

    public Boolean getKeyboardBeep() {
        return keyboardBeep;
    }

    public void setKeyboardBeep(Boolean keyboardBeep) {
        this.keyboardBeep = keyboardBeep;
    }

    public Boolean getTransactionBeep() {
        return transactionBeep;
    }

    public void setTransactionBeep(Boolean transactionBeep) {
        this.transactionBeep = transactionBeep;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMenuPassword() {
        return menuPassword;
    }

    public void setMenuPassword(String menuPassword) {
        this.menuPassword = menuPassword;
    }

    public boolean isMenuPasswordReset() {
        return isMenuPasswordReset;
    }

    public void setMenuPasswordReset(boolean menuPasswordReset) {
        isMenuPasswordReset = menuPasswordReset;
    }
}
