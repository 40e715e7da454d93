/*
 * Bundles the BtnOptions list with the separate card-entry button option.
 */
package com.bellera.app.top.uilayer.custom_view.txn_options.model;

import java.util.ArrayList;

public class OptionsData {
    private ArrayList<BtnOptions> btnOptionsArrayList = new ArrayList<>();
    private BtnOptions cardEntryBtnOption;

    public OptionsData(ArrayList<BtnOptions> btnOptionsArrayList, BtnOptions cardEntryBtnOption) {
        // Stores the caller's list by reference, replacing the empty default. A null argument
        // leaves the field null.
        this.btnOptionsArrayList = btnOptionsArrayList;
        this.cardEntryBtnOption = cardEntryBtnOption;
    }

    public ArrayList<BtnOptions> getBtnOptionsArrayList() {
        return btnOptionsArrayList;
    }

    public BtnOptions getCardEntryBtnOption() {
        return cardEntryBtnOption;
    }
}
