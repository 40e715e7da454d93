/*
 * Holds one option button's tag, amount text, style and disabled flag, and can make a copy of
 * itself whose style can be changed independently.
 */
package com.bellera.app.top.uilayer.custom_view.txn_options.model;

public class BtnOptions {
    String tag;
    String amount;
    BtnStyle btnStyle;
    /**
     * The constructor does not set this, so a new option starts enabled (false) until setDisabled
     * is called.
     */
    boolean disabled;

    public BtnOptions(String tag, String amount, BtnStyle btnStyle) {
        this.tag = tag;
        this.amount = amount;
        this.btnStyle = btnStyle;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }


    public void setBtnStyle(BtnStyle btnStyle) {
        this.btnStyle = btnStyle;
    }

    public BtnStyle getBtnStyle() {
        return btnStyle;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Builds a new BtnStyle holding the same four ints, so changing the copy's style leaves this
     * one alone. Tag and amount strings are shared. Disabled is set separately because the
     * constructor does not take it. A null style stays null.
     */
    public BtnOptions copyForSnapshot() {
        BtnStyle copiedStyle = null;
        if (btnStyle != null) {
            copiedStyle = new BtnStyle();
            copiedStyle.setTitle(btnStyle.getTitle());
            copiedStyle.setTitleColor(btnStyle.getTitleColor());
            copiedStyle.setIcon(btnStyle.getIcon());
            copiedStyle.setCardColor(btnStyle.getCardColor());
        }
        BtnOptions copy = new BtnOptions(tag, amount, copiedStyle);
        copy.setDisabled(disabled);
        return copy;
    }
}
