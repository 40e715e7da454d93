package com.bellera.app.top.uilayer.tip_adjust.adjust_pager;

/**
 * Listener handed to each tip-adjust page to report tip edits and changes in entry focus.
 */
public interface TipAdjustInterface {

    /**
     * Method which is called while a tip value is being adjusted
     *
     * @param value the adjusted value
     */
    void onTipAdjusting(String value);

    /**
     * Method which is called when the focus of the tip entry changes
     *
     * @param isFocusOnEditText whether the tip entry is focused
     */
    void onTipEntryFocused(boolean isFocusOnEditText);
}
