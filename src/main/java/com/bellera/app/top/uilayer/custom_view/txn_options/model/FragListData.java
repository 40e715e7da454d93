/*
 * Bundles a list of OptionsFragment objects with the separate card-entry button option.
 */
package com.bellera.app.top.uilayer.custom_view.txn_options.model;

import com.bellera.app.top.uilayer.custom_view.txn_options.fragments.OptionsFragment;

import java.util.ArrayList;

public class FragListData {
    private ArrayList<OptionsFragment> optionsFragmentArrayList = new ArrayList<>();
    private BtnOptions cardEntryBtnOption;

    public FragListData(ArrayList<OptionsFragment> optionsFragmentArrayList, BtnOptions cardEntryBtnOption) {
        // Replaces the empty default with the caller's list itself, not a copy. A null argument
        // leaves the field null, and the getter returns that same list, so changes made through
        // either side are shared.
        this.optionsFragmentArrayList = optionsFragmentArrayList;
        this.cardEntryBtnOption = cardEntryBtnOption;
    }

    public ArrayList<OptionsFragment> getOptionsFragmentArrayList() {
        return optionsFragmentArrayList;
    }

    public BtnOptions getCardEntryBtnOption() {
        return cardEntryBtnOption;
    }
}
