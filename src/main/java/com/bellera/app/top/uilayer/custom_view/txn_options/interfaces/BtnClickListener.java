/*
 * Callback for a button press, passed an OptionsFragment and an int position.
 */
package com.bellera.app.top.uilayer.custom_view.txn_options.interfaces;

import com.bellera.app.top.uilayer.custom_view.txn_options.fragments.OptionsFragment;

public interface BtnClickListener {

    void onBtnClicked(OptionsFragment optionsFragment, int position);
}
